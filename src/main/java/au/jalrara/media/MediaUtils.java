/*
 * Static image helpers: bicubic rescaling by a factor or to a fixed size, and rendering an AWT
 * component into an image.
 */
package au.jalrara.media;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

public class MediaUtils
    {
    private MediaUtils()
        {
        }

    /**
     * The new size is truncated, so 101x50 at scale 0.5 gives 50x25. The result is TYPE_INT_RGB,
     * so any transparency in the source is lost.
     */
    public static BufferedImage scaleImage(BufferedImage img, double scale)
        /*
            Scale an image
         */
        {
        int                 oldw = img.getWidth();
        int                 oldh = img.getHeight();
        BufferedImage       scaledImage = new BufferedImage((int) (oldw * scale), (int) (oldh * scale), BufferedImage.TYPE_INT_RGB);
        Graphics2D          graphics2D = scaledImage.createGraphics();
        AffineTransform     xform = AffineTransform.getScaleInstance(scale, scale);

        graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        graphics2D.drawImage(img, xform, null);
        graphics2D.dispose();
        return scaledImage;
        }

    /**
     * Each axis gets its own factor, so the aspect ratio is not kept: 200x100 scaled to 100x100
     * scales x by 0.5 and y by 1.0.
     */
    public static BufferedImage scaleImage(BufferedImage img, int width, int height)
        /*
            Scale an image
         */
        {
        int                 oldw = img.getWidth();
        int                 oldh = img.getHeight();
        BufferedImage       scaledImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D          graphics2D = scaledImage.createGraphics();
        AffineTransform     xform = AffineTransform.getScaleInstance((double) width / oldw, (double) height / oldh);

        graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        graphics2D.drawImage(img, xform, null);
        graphics2D.dispose();
        return scaledImage;
        }

    public static BufferedImage exportComponent(Component c)
        {
        // Uses the component's current size. A component not yet laid out has size 0, and
        // BufferedImage rejects a zero width or height with IllegalArgumentException.
        BufferedImage       img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D          g = img.createGraphics();

        // paintAll also paints the child components.
        c.paintAll(g);
        g.dispose();
        return img;
        }
    }
