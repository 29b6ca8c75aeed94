/*
 * Writes frames as an AVI movie with a single Motion-JPEG track through the Monte Media AVIWriter.
 * The calls must come in order: the setters first, then init, then addFrame for each image, then
 * close. init removes any old file and opens the library writer. It then adds the track, with its
 * size, rate and encoding fixed from the fields at that moment. addFrame converts each image to
 * the track's size and type when needed and appends it, and close finishes the file.
 */
package au.jalrara.media;

import au.jalrara.app.exceptions.ApplicationException;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.monte.media.Format;
import org.monte.media.FormatKeys;
import org.monte.media.VideoFormatKeys;
import org.monte.media.math.Rational;

/**
 * Writes the frames as an AVI movie with one Motion-JPEG video track, through the Monte Media
 * library's AVI writer. The frame rate sets the timing, so the delay is not used.
 */
public class AVIWriter implements MediaExportInterface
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
     * Counts the frames written since init. getDescription reports it, and it numbers a failing
     * frame from 1.
     */
    int                 frames = 0;
    /**
     * Holds the track index returned by addTrack in init; it is -1 until then.
     */
    int                 track = -1;
    /**
     * Stays null until init, so calling addFrame or close before init throws NullPointerException.
     */
    org.monte.media.avi.AVIWriter   writer = null;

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
            File   file = new File(outputFile);

            // Resets the count so that a second init on the same object starts again from 0.
            frames = 0;
            // the library writes into the file in place, so an older, longer file must go first
            file.delete();
            writer = new org.monte.media.avi.AVIWriter(file);
            // Width, height and frameRate go into the track here. Changing them after init leaves
            // the track as it is, although addFrame then scales to the new width and height.
            track = writer.addTrack(new Format(FormatKeys.MediaTypeKey, FormatKeys.MediaType.VIDEO,
                                               FormatKeys.EncodingKey, VideoFormatKeys.ENCODING_AVI_MJPG,
                                               FormatKeys.FrameRateKey, Rational.valueOf(frameRate),
                                               VideoFormatKeys.WidthKey, width,
                                               VideoFormatKeys.HeightKey, height,
                                               VideoFormatKeys.DepthKey, 24,
                                               VideoFormatKeys.QualityKey, 0.9f));
            }
        catch(IOException e)
            {
            throw new ApplicationException("Can't create AVI movie " + outputFile, e);
            }
        }

    public void addFrame(BufferedImage image) throws ApplicationException
        {
        BufferedImage   frame = image;

        // the track has one size, and the JPEG codec takes RGB images
        if(image.getWidth() != width || image.getHeight() != height || image.getType() != BufferedImage.TYPE_INT_RGB)
            frame = MediaUtils.scaleImage(image, width, height);

        try
            {
            // Each image gets a duration of 1 in the track's time units, which is one frame at
            // frameRate.
            writer.write(track, frame, 1);
            frames++;
            }
        catch(IOException e)
            {
            // frames counts only the frames already written, so frames + 1 is the number of the
            // failing one: after 3 good frames the message names frame 4.
            throw new ApplicationException("Can't add frame " + (frames + 1) + " to " + outputFile, e);
            }
        }

    public void close() throws ApplicationException
        {
        try
            {
            writer.close();
            }
        catch(IOException e)
            {
            throw new ApplicationException("Can't finish AVI movie " + outputFile, e);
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
        // For example, 12 frames at 640x480 and 20 frames/s give "AVI movie out.avi (12 frames,
        // 640x480, 20.0 frames/s)".
        return "AVI movie " + outputFile + " (" + frames + " frames, " + width + "x" + height + ", " + frameRate + " frames/s)";
        }
    }
