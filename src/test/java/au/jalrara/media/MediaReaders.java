/*
 * Builds solid-colour test frames and PNG files, and reads written GIF, AVI and SWF files back
 * into small holder classes that the tests query. For GIF it uses ImageIO's own reader and keeps
 * each frame together with its native metadata tree. For AVI it walks the little-endian RIFF
 * chunks recursively. For SWF it inflates the body when needed and parses the header RECT, the
 * frame rate and count, and the tag codes by hand.
 */
package au.jalrara.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.InflaterInputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

/**
 * Test frames, and readers for the written animations that do not go through the libraries that
 * wrote them: GIF through ImageIO, AVI and SWF from their file layout.
 */
public final class MediaReaders {

    /**
     * Holds only static members, so it is never instantiated.
     */
    private MediaReaders() {
    }

    /** Writes one PNG frame a colour, named prefix0.png, prefix1.png, ..., of 40x30 pixels. */
    public static List<File> writeFrames(File dir, String prefix, Color... colours) throws Exception {
        List<File> files = new ArrayList<File>();
        for (int i = 0; i < colours.length; i++) {
            File f = new File(dir, prefix + i + ".png");
            // The frames use TYPE_INT_RGB, so the PNG files have no alpha channel.
            ImageIO.write(frame(40, 30, BufferedImage.TYPE_INT_RGB, colours[i]), "png", f);
            files.add(f);
        }
        return files;
    }

    /**
     * Fills the whole image with one colour through a Graphics2D; the type argument decides
     * whether the image has alpha, which the GIF tests rely on.
     */
    public static BufferedImage frame(int w, int h, int type, Color c) {
        BufferedImage img = new BufferedImage(w, h, type);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return img;
    }

    /** Compares colours within the loss of a JPEG frame. */
    public static boolean near(Color expected, int rgb) {
        // Building the Color from an int ignores the alpha byte; each channel must differ by less
        // than 8, so a difference of 7 passes and 8 fails.
        Color c = new Color(rgb);
        return Math.abs(c.getRed() - expected.getRed()) < 8 && Math.abs(c.getGreen() - expected.getGreen()) < 8
                && Math.abs(c.getBlue() - expected.getBlue()) < 8;
    }

    /** A GIF read back: its frames and each frame's GIF metadata. */
    public static final class Gif {
        /**
         * frames and metadata run in parallel: index i in each list belongs to the same frame.
         */
        public final List<BufferedImage> frames = new ArrayList<BufferedImage>();
        public final List<IIOMetadataNode> metadata = new ArrayList<IIOMetadataNode>();

        /** The first frame's NETSCAPE2.0 loop count, or null when it has none. */
        public Integer loops() {
            // Only the first frame's tree is searched, since that is where the loop extension is
            // expected.
            IIOMetadataNode apps = child(metadata.get(0), "ApplicationExtensions");
            for (int i = 0; apps != null && i < apps.getLength(); i++) {
                IIOMetadataNode app = (IIOMetadataNode) apps.item(i);
                if ("NETSCAPE".equals(app.getAttribute("applicationID"))) {
                    byte[] b = (byte[]) app.getUserObject();
                    // The user object holds the extension's data bytes, with the loop count in
                    // bytes 1 and 2, low byte first; for example {1, 3, 0} gives 3.
                    return (b[1] & 0xff) | (b[2] & 0xff) << 8;
                }
            }
            return null;
        }

        public String control(int frame, String attribute) {
            // child returns null for a frame without a GraphicControlExtension, so reading an
            // attribute then throws a NullPointerException.
            return child(metadata.get(frame), "GraphicControlExtension").getAttribute(attribute);
        }

        /**
         * Searches only the direct children and returns the first one whose name matches, or null
         * if none does.
         */
        private static IIOMetadataNode child(IIOMetadataNode n, String name) {
            for (int i = 0; i < n.getLength(); i++)
                if (n.item(i).getNodeName().equals(name))
                    return (IIOMetadataNode) n.item(i);
            return null;
        }
    }

    public static Gif readGif(File f) throws Exception {
        Gif gif = new Gif();
        // Uses the first GIF reader that ImageIO has registered.
        ImageReader r = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(f)) {
            r.setInput(in);
            // Passing true makes the reader scan the whole stream to count the frames.
            int n = r.getNumImages(true);
            for (int i = 0; i < n; i++) {
                gif.frames.add(r.read(i));
                IIOMetadata m = r.getImageMetadata(i);
                // The native format tree holds the GraphicControlExtension and
                // ApplicationExtensions nodes that control and loops search for.
                gif.metadata.add((IIOMetadataNode) m.getAsTree(m.getNativeMetadataFormatName()));
            }
        } finally {
            // Releases the reader even if reading fails; the stream itself is closed by the try
            // block.
            r.dispose();
        }
        return gif;
    }

    /** An AVI read from its RIFF chunks: the main header and the video chunks of the movi list. */
    public static final class Avi {
        public int microSecPerFrame, totalFrames, width, height;
        public final List<byte[]> videoChunks = new ArrayList<byte[]>();
    }

    public static Avi readAvi(File f) throws Exception {
        byte[] d = Files.readAllBytes(f.toPath());
        ByteBuffer b = ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN);
        // Bytes 4 to 7 hold the RIFF size and are not checked; the chunk walk starts at 12, just
        // after the form type.
        if (!"RIFF".equals(new String(d, 0, 4, "US-ASCII")) || !"AVI ".equals(new String(d, 8, 4, "US-ASCII")))
            throw new AssertionError("not an AVI file: " + f);
        Avi avi = new Avi();
        walk(b, 12, d.length, avi);
        return avi;
    }

    private static void walk(ByteBuffer b, int p, int end, Avi avi) throws Exception {
        // Stops once fewer than 8 bytes remain, too few for a chunk id and size.
        while (p + 8 <= end) {
            String id = new String(b.array(), p, 4, "US-ASCII");
            // The size is little-endian and does not include the 8-byte chunk header.
            int size = b.getInt(p + 4);
            if (id.equals("LIST"))
                walk(b, p + 12, p + 8 + size, avi);
            else if (id.equals("avih")) {
                // The main header fields are read at offsets 0, 16, 32 and 36 into the chunk data:
                // microseconds per frame, total frames, width and height.
                avi.microSecPerFrame = b.getInt(p + 8);
                avi.totalFrames = b.getInt(p + 8 + 16);
                avi.width = b.getInt(p + 8 + 32);
                avi.height = b.getInt(p + 8 + 36);
            } else if (id.endsWith("dc") || id.endsWith("db")) {
                byte[] chunk = new byte[size];
                System.arraycopy(b.array(), p + 8, chunk, 0, size);
                avi.videoChunks.add(chunk);
            }
            // Chunks are padded to an even length; for example, a size of 5 advances 8 + 5 + 1 =
            // 14 bytes.
            p += 8 + size + (size & 1);
        }
    }

    public static BufferedImage decode(byte[] image) throws Exception {
        // ImageIO.read returns null when no reader recognises the bytes.
        return ImageIO.read(new ByteArrayInputStream(image));
    }

    /** A SWF read from its header and tag list. */
    public static final class Swf {
        public int width, height, frameCount;
        public float frameRate;
        /** Tag codes in file order (1 ShowFrame, 12 DoAction, 20/36 lossless bitmaps, ...). */
        public final List<Integer> tags = new ArrayList<Integer>();

        /**
         * Counts how many tags carry the given code, for example how many ShowFrame tags (code 1)
         * there are.
         */
        public int count(int code) {
            int n = 0;
            for (int t : tags)
                if (t == code)
                    n++;
            return n;
        }
    }

    public static Swf readSwf(File f) throws Exception {
        byte[] d = Files.readAllBytes(f.toPath());
        String sig = new String(d, 0, 3, "US-ASCII");
        byte[] body;
        // After the 3-byte signature come a version byte and a 4-byte file length, so the body
        // starts at byte 8 in both cases, and for CWS it is zlib-compressed.
        if (sig.equals("FWS"))
            body = java.util.Arrays.copyOfRange(d, 8, d.length);
        else if (sig.equals("CWS")) {
            InputStream in = new InflaterInputStream(new ByteArrayInputStream(d, 8, d.length - 8));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            body = out.toByteArray();
        } else
            throw new AssertionError("not a SWF file: " + f);

        Swf swf = new Swf();
        // frame size: a RECT of 4 signed fields of nbits each, in twips (20 to the pixel)
        int nbits = (body[0] & 0xff) >> 3;
        int[] rect = new int[4];
        // The four fields are read most significant bit first, starting after the 5 bits that give
        // nbits; for example, a 64-pixel width stored as Xmin 0 and Xmax 1280 twips gives (1280 -
        // 0) / 20 = 64.
        for (int i = 0, bit = 5; i < 4; i++)
            for (int k = 0; k < nbits; k++, bit++)
                rect[i] = rect[i] << 1 | ((body[bit / 8] >> (7 - bit % 8)) & 1);
        swf.width = (rect[1] - rect[0]) / 20;
        swf.height = (rect[3] - rect[2]) / 20;
        ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        // Skips past the RECT, rounding up to a whole byte; for example, nbits 15 takes 5 + 60 =
        // 65 bits, which is 9 bytes.
        int p = (5 + 4 * nbits + 7) / 8;
        // The rate is an 8.8 fixed-point number, so 12.5 is stored as 3200 and 3200 / 256 = 12.5.
        swf.frameRate = (b.getShort(p) & 0xffff) / 256f;
        swf.frameCount = b.getShort(p + 2) & 0xffff;
        p += 4;
        while (p < body.length) {
            // The upper 10 bits of a tag header hold the code and the lower 6 hold the length; a
            // ShowFrame header of 0x0040 gives code 1 and length 0.
            int header = b.getShort(p) & 0xffff;
            int length = header & 0x3f;
            p += 2;
            // A length field of 0x3f means a 32-bit length follows the header.
            if (length == 0x3f) {
                length = b.getInt(p);
                p += 4;
            }
            // Code 0 is the End tag; it ends the loop and is not recorded.
            if (header >> 6 == 0)
                break;
            swf.tags.add(header >> 6);
            p += length;
        }
        return swf;
    }
}
