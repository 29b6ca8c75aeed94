/*
 * Writes frames as one animated GIF through the JDK's ImageIO GIF writer, in the order init,
 * addFrame for each image, then close. init opens the file stream and starts a write sequence.
 * addFrame scales the image when a size is set and maps the transparent colour to alpha 0. It then
 * builds the frame's GraphicControlExtension from delay and transparency, and gives the first
 * frame alone the loop block. close ends the sequence and then releases the streams and the
 * writer.
 */
package au.jalrara.media;

import au.jalrara.app.exceptions.ApplicationException;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes the frames as one animated GIF through the JDK's GIF writer: each frame carries its
 * delay, and the first one the NETSCAPE2.0 loop count (none for loops < 0, so it plays once).
 */
public class AnimatedGIFEncoder implements MediaExportInterface
    {
    int                 delay = 50;
    Color               transparent = null;
    int                 width = -1;
    int                 height = -1;
    int                 length = 0;
    int                 loops = 0;
    String              outputFile = null;
    double              frameRate = 20;

    /**
     * Holds the count of frames written since init. A value of 0 marks the first frame, the only
     * one that carries the loop block.
     */
    int                 frames = 0;
    OutputStream        fileStream = null;
    ImageOutputStream   imageStream = null;
    ImageWriter         writer = null;

    public void setDelay(int msec)
        {
        delay = msec;
        }

    public void setTransparent(Color c)
        {
        transparent = c;
        }

    public void init() throws ApplicationException
        {
        try
            {
            frames = 0;
            // If the JDK has no GIF writer, next() throws NoSuchElementException, which is not an
            // IOException, so this catch does not handle it.
            writer = ImageIO.getImageWritersByFormatName("gif").next();
            fileStream = new FileOutputStream(outputFile);
            imageStream = ImageIO.createImageOutputStream(fileStream);
            writer.setOutput(imageStream);
            writer.prepareWriteSequence(null);
            }
        catch(IOException e)
            {
            // If the FileOutputStream cannot be opened, both streams are still null, and release
            // then only disposes the writer.
            release();
            throw new ApplicationException("Can't create animated GIF " + outputFile, e);
            }
        }

    public void addFrame(BufferedImage image) throws ApplicationException
        {
        BufferedImage   frame = image;

        // Scaling is skipped while width or height is unset (-1 or 0), so frames keep their own
        // size. Once both are set, an image of any other size is scaled.
        if(width > 0 && height > 0 && (image.getWidth() != width || image.getHeight() != height))
            frame = MediaUtils.scaleImage(image, width, height);

        // pixels of the transparent colour get alpha 0; the writer gives them a transparent index
        if(transparent != null)
            {
            BufferedImage   argb = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_ARGB);

            for(int y=0;y<frame.getHeight();y++)
                for(int x=0;x<frame.getWidth();x++)
                    {
                    int   rgb = frame.getRGB(x, y);

                    // Pixels are compared on their RGB bits only. A match becomes 0, fully
                    // transparent, and every other pixel has its alpha byte forced to 0xff, so
                    // partial alpha in the source is lost.
                    argb.setRGB(x, y, (rgb & 0xffffff) == (transparent.getRGB() & 0xffffff) ? 0 : rgb | 0xff000000);
                    }
            frame = argb;
            }

        try
            {
            // The default metadata is made for the frame's own type, after any ARGB copy, and read
            // as the writer's native tree so that GIF nodes can be edited by name.
            IIOMetadata       meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(frame), null);
            String            format = meta.getNativeMetadataFormatName();
            IIOMetadataNode   root = (IIOMetadataNode) meta.getAsTree(format);
            IIOMetadataNode   gce = child(root, "GraphicControlExtension");

            // a transparent frame must not show the one before it through its holes
            gce.setAttribute("disposalMethod", transparent != null ? "restoreToBackgroundColor" : "none");
            gce.setAttribute("userInputFlag", "FALSE");
            // GIF counts the delay in hundredths of a second
            gce.setAttribute("delayTime", Integer.toString(Math.round(delay / 10f)));

            if(frames == 0 && loops >= 0)
                {
                IIOMetadataNode   ext = new IIOMetadataNode("ApplicationExtension");

                ext.setAttribute("applicationID", "NETSCAPE");
                ext.setAttribute("authenticationCode", "2.0");
                // Writes sub-block 1 and then the loop count as a little-endian 16-bit number:
                // loops 300 gives the bytes 1, 44, 1. Counts above 65535 lose their high bits.
                ext.setUserObject(new byte[]{1, (byte) (loops & 0xff), (byte) ((loops >> 8) & 0xff)});
                child(root, "ApplicationExtensions").appendChild(ext);
                }

            meta.setFromTree(format, root);
            writer.writeToSequence(new IIOImage(frame, null, meta), null);
            frames++;
            }
        catch(IOException e)
            {
            // frames is incremented only after a successful write, so frames + 1 is the 1-based
            // number of the frame that failed.
            throw new ApplicationException("Can't add frame " + (frames + 1) + " to " + outputFile, e);
            }
        }

    /**
     * Returns the first child of root with the given name, or appends a new empty one, so callers
     * can set attributes without checking whether it exists.
     */
    private static IIOMetadataNode child(IIOMetadataNode root, String name)
        {
        for(int i=0;i<root.getLength();i++)
            if(root.item(i).getNodeName().equals(name))
                return (IIOMetadataNode) root.item(i);

        IIOMetadataNode   node = new IIOMetadataNode(name);

        root.appendChild(node);
        return node;
        }

    public void close() throws ApplicationException
        {
        try
            {
            // endWriteSequence writes the GIF's ending to imageStream, so it must run before the
            // streams close. The file stream closes after the image stream that wraps it.
            writer.endWriteSequence();
            imageStream.close();
            fileStream.close();
            writer.dispose();
            }
        catch(IOException e)
            {
            // A failure part way through can leave streams open; release closes whatever remains
            // and ignores further errors.
            release();
            throw new ApplicationException("Can't finish animated GIF " + outputFile, e);
            }
        }

    /**
     * Callers reach this only after init has set writer, since dispose is called on it without a
     * null check.
     */
    private void release()
        {
        try { if(imageStream != null) imageStream.close(); } catch(IOException e) { }
        try { if(fileStream != null) fileStream.close(); } catch(IOException e) { }
        writer.dispose();
        }

    public void setSize(int width, int height)
        {
        this.width = width;
        this.height = height;
        }

    public int getWidth()
        {
        return width;
        }

    public void setWidth(int width)
        {
        this.width = width;
        }

    public int getHeight()
        {
        return height;
        }

    public void setHeight(int height)
        {
        this.height = height;
        }

    public void setLength(int length)
        {
        this.length = length;
        }

    public void setLoops(int loops)
        {
        this.loops = loops;
        }

    public void setOutputFile(String fileName)
        {
        outputFile = fileName;
        }

    public double getFrameRate()
        {
        return frameRate;
        }

    public void setFrameRate(double frameRate)
        {
        this.frameRate = frameRate;
        }

    public String getDescription()
        {
        return "animated GIF " + outputFile + " (" + frames + " frames, " + width + "x" + height + ")";
        }
    }
