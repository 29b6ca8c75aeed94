/*
 * Builds a Flash movie in memory with the Flagstone Transform library and writes it to the file
 * only in close. init makes the header, giving the frame rate and the frame size in twips from
 * width and height, and adds a white background. Each addFrame scales the image to width by height
 * if needed and defines it as a bitmap plus a shape that fills it. It then puts that shape on
 * display layer 1 and shows a frame. The order must be setters, init, addFrame, close, since movie
 * is null before init.
 */
package au.jalrara.media.external;

import au.jalrara.app.exceptions.ApplicationException;
import au.jalrara.media.MediaExportInterface;
import au.jalrara.media.MediaUtils;

import com.flagstone.transform.Background;
import com.flagstone.transform.DoAction;
import com.flagstone.transform.Movie;
import com.flagstone.transform.MovieHeader;
import com.flagstone.transform.Place2;
import com.flagstone.transform.ShowFrame;
import com.flagstone.transform.action.BasicAction;
import com.flagstone.transform.datatype.Bounds;
import com.flagstone.transform.datatype.HorizontalAlign;
import com.flagstone.transform.datatype.VerticalAlign;
import com.flagstone.transform.datatype.WebPalette;
import com.flagstone.transform.image.ImageTag;
import com.flagstone.transform.util.image.BufferedImageDecoder;
import com.flagstone.transform.util.image.ImageShape;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Writes the frames as a Flash (SWF) movie through the Flagstone Transform library: each frame
 * is a lossless bitmap shown in a rectangle of the movie's size, replacing the one before it. The
 * movie is held in memory and written out by close(). Flash players loop a movie by themselves;
 * loops < 0 stops it on the last frame.
 */
public class FlashWriter implements MediaExportInterface
    {
    /** Flash measures lengths in twips, 20 to the pixel. */
    private static final int   TWIPS = 20;

    int                 delay = 50;
    Color               transparent = null;
    int                 width = -1;
    int                 height = -1;
    int                 length = 0;
    int                 loops = 0;
    String              outputFile = null;
    double              frameRate = 20;

    int                 frames = 0;
    /**
     * Holds the last object identifier used. Each frame takes two new ones, bitmap then shape, so
     * frame n (counted from 1) uses 2n-1 and 2n.
     */
    int                 uid = 0;
    Movie               movie = null;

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
        MovieHeader   header = new MovieHeader();

        frames = 0;
        uid = 0;
        // the bitmaps are compressed already; a plain file is also what more readers take
        header.setCompressed(false);
        header.setFrameRate((float) frameRate);
        // For example, 640 by 480 pixels gives a frame of 12800 by 9600 twips.
        header.setFrameSize(new Bounds(0, 0, width * TWIPS, height * TWIPS));
        movie = new Movie();
        movie.add(header);
        movie.add(new Background(WebPalette.WHITE.color()));
        }

    public void addFrame(BufferedImage image) throws ApplicationException
        {
        BufferedImage   frame = image;

        // Any image that is not exactly width by height goes through scaling, so the size must be
        // set before the first frame.
        if(image.getWidth() != width || image.getHeight() != height)
            frame = MediaUtils.scaleImage(image, width, height);

        try
            {
            BufferedImageDecoder   decoder = new BufferedImageDecoder();
            ImageShape             shape = new ImageShape();

            decoder.read(frame);

            // The bitmap and the shape need distinct ids: the pre-increments give the bitmap the
            // next id and the shape the one after it.
            ImageTag               bitmap = decoder.defineImage(++uid);
            int                    shapeId = ++uid;

            // Top-left registration makes the shape's origin its top-left corner, so placing it at
            // (0, 0) fills the frame.
            shape.setRegistration(HorizontalAlign.LEFT, VerticalAlign.TOP);
            movie.add(bitmap);
            movie.add(shape.defineShape(shapeId, bitmap));
            // The first frame places the shape on layer 1 at (0, 0). Each later frame swaps in its
            // new shape on layer 1, which keeps the placement set earlier.
            movie.add(frames == 0 ? Place2.show(shapeId, 1, 0, 0) : Place2.replace(shapeId, 1));
            // ShowFrame ends the frame, and the display list as it now stands is shown for one
            // frame at the movie's rate.
            movie.add(ShowFrame.getInstance());
            frames++;
            }
        catch(Exception e)
            {
            throw new ApplicationException("Can't add frame " + (frames + 1) + " to " + outputFile, e);
            }
        }

    public void close() throws ApplicationException
        {
        // The STOP action goes just before the final ShowFrame, so it runs on the last frame. With
        // no frames there is no ShowFrame to put it before.
        if(loops < 0 && frames > 0)
            movie.getObjects().add(movie.getObjects().size() - 1, new DoAction().add(BasicAction.STOP));

        try
            {
            // All tags are encoded here, and until this call every frame stays in memory.
            movie.encodeToFile(new File(outputFile));
            }
        catch(Exception e)
            {
            throw new ApplicationException("Can't write Flash movie " + outputFile, e);
            }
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
        return "Flash movie " + outputFile + " (" + frames + " frames, " + width + "x" + height + ", " + frameRate + " frames/s)";
        }
    }
