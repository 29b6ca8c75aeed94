/*
 * Writes small GeoTIFF files with the JDK TIFF writer and reads them back through GeoTiffReader.
 * The tests check the bounding box worked out from pixel scale and tie point or from a
 * transformation matrix, the decoded image and its pixels, and that files without georeferencing,
 * or not in TIFF form at all, raise IOException. Readers are built with the third argument both
 * true and false, and both give the image.
 */
package au.jalrara.dmpl.geom.readers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import au.jalrara.dmpl.geom.GeoExtent;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.GeoTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeoTiffReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 4x2 RGB image with the given GeoTIFF fields (tag number, doubles). */
    private File tiff(String name, Object... fields) throws Exception {
        // Two pixels at opposite corners are coloured, so the pixel checks can tell where the
        // image was read from.
        BufferedImage img = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, 0xff0000);
        img.setRGB(3, 1, 0x00ff00);
        ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
        IIOMetadata md = w.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img), w.getDefaultWriteParam());
        // The writer's default metadata is turned into a TIFFDirectory so that GeoTIFF fields can
        // be added, then back into metadata for the write.
        TIFFDirectory dir = TIFFDirectory.createFromMetadata(md);
        for (int i = 0; i < fields.length; i += 2) {
            // fields alternate tag number and value array; each array is stored as TIFF doubles
            // under the GeoTIFF tag with that number.
            double[] v = (double[]) fields[i + 1];
            TIFFTag tag = GeoTIFFTagSet.getInstance().getTag((Integer) fields[i]);
            dir.addTIFFField(new TIFFField(tag, TIFFTag.TIFF_DOUBLE, v.length, v));
        }
        File f = tmp.newFile(name);
        f.delete();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(f)) {
            w.setOutput(out);
            w.write(new IIOImage(img, null, dir.getAsMetadata()));
        }
        w.dispose();
        return f;
    }

    private static void assertExtent(GeoExtent e, double x, double y, double w, double h) {
        assertEquals(e.toString(), x, e.getX(), 1e-6);
        assertEquals(e.toString(), y, e.getY(), 1e-6);
        assertEquals(e.toString(), w, e.getWidth(), 1e-6);
        assertEquals(e.toString(), h, e.getHeight(), 1e-6);
    }

    @Test
    public void readsTheBoundingBoxAndTheImageOfAGeoTiff() throws Exception {
        // The tie point puts pixel (0, 0) at (147, -42); with scales 0.5 and 0.25 the 4x2 image is
        // 2 wide and 0.5 high with y falling, so the box is x 147..149 and y -42.5..-42.
        File f = tiff("geo.tif", GeoTIFFTagSet.TAG_MODEL_PIXEL_SCALE, new double[] { 0.5, 0.25, 0 },
                GeoTIFFTagSet.TAG_MODEL_TIE_POINT, new double[] { 0, 0, 0, 147, -42, 0 });
        // no shape reader takes it, so DataLayerUIAdaptor falls through to the GeoTIFF reader
        assertEquals(null, ShapeReaderFactory.getInstance().getShapeReader(f.getPath()));
        GeoTiffReader header = new GeoTiffReader(f, null, true);
        assertExtent(header.getBoundingBox(), 147, -42.5, 2, 0.5);
        GeoTiffReader r = new GeoTiffReader(f, null, false);
        BufferedImage img = r.getTIFFImage();
        assertEquals(4, img.getWidth());
        assertTrue(img.getData() instanceof WritableRaster);
        BufferedImage copy = new BufferedImage(img.getColorModel(), (WritableRaster) img.getData(), true, null);
        // A new image built on the copied raster still has the green pixel at (3, 1); getRGB adds
        // the opaque alpha byte.
        assertEquals(0xff00ff00, copy.getRGB(3, 1));
        assertEquals(0xff00ff00, header.getTIFFImage().getRGB(3, 1));
    }

    @Test
    public void theTransformationMatrixAndATiePointOffTheCornerAreUsed() throws Exception {
        File m = tiff("matrix.tif", GeoTIFFTagSet.TAG_MODEL_TRANSFORMATION,
                new double[] { 2, 0, 0, 100, 0, -3, 0, 50, 0, 0, 0, 0, 0, 0, 0, 1 });
        assertExtent(new GeoTiffReader(m, null, true).getBoundingBox(), 100, 44, 8, 6);
        File t = tiff("tie.tif", GeoTIFFTagSet.TAG_MODEL_PIXEL_SCALE, new double[] { 1, 1, 0 },
                GeoTIFFTagSet.TAG_MODEL_TIE_POINT, new double[] { 2, 1, 0, 10, 20, 0 });
        assertExtent(new GeoTiffReader(t, null, true).getBoundingBox(), 8, 19, 4, 2);
    }

    @Test
    public void filesWithoutGeoreferencingOrNotTiffAreRefused() throws Exception {
        // A TIFF with no GeoTIFF fields and a text file named .tif must both fail with
        // IOException.
        File plain = tiff("plain.tif");
        File text = tmp.newFile("text.tif");
        Files.write(text.toPath(), "not a tiff".getBytes());
        for (File f : new File[] { plain, text }) {
            try {
                new GeoTiffReader(f, null, true);
                fail(f.getName());
            } catch (IOException expected) {
            }
        }
    }
}
