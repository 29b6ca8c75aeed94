/*
 * Contract for writers that build one animation file from images. BatchExporter sets the output,
 * rate, size, delay, loops and length, calls init(), adds the frames, calls close(), and prints
 * getDescription().
 */
package au.jalrara.media;

import au.jalrara.app.exceptions.ApplicationException;

import java.awt.Color;
import java.awt.image.BufferedImage;

public interface MediaExportInterface
    {
    /**
     * Milliseconds between frames; BatchExporter passes 1000 divided by the frame rate.
     */
    public void setDelay(int msec);

    public void setTransparent(Color c);

    public void addFrame(BufferedImage image) throws ApplicationException;

    public void close() throws ApplicationException;
    
    public void setSize(int width, int height);
    
    public int getWidth();
    
    public void setWidth(int width);
    
    public int getHeight();

    public void setHeight(int height);
    
    public void setLength(int length);

    public void setLoops(int loops);
    
    public void setOutputFile(String fileName);
    
    public double getFrameRate();
    
    public void setFrameRate(double frameRate);
    
    public void init() throws ApplicationException;

    public String getDescription();
    }
