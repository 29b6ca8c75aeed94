/*
 * Command-line tool that turns a sequence of images into one animation file. The constructor reads
 * the options and builds the ordered list of frame files, then calls export(). The list comes from
 * a list file, from a comma-separated argument, or from one wildcard pattern matched inside a
 * single directory. export() picks an exporter from ExportFactory by the output file's suffix and
 * takes the size from the first frame when none was given. It then configures the exporter, feeds
 * it the frames in list order and closes it. Each error path reports the problem and stops,
 * usually through usage() or shutdown().
 */
package au.jalrara.media;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.LoggableApp;
import au.jalrara.app.exceptions.ApplicationException;
import au.jalrara.app.text.StringSupport;
import au.jalrara.app.util.NetIOUtils;
import au.jalrara.app.util.RegexFilanameFilter;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;

public class BatchExporter extends LoggableApp
    {
    DecimalFormat   progressFormat = new DecimalFormat("0.#%");

    File            outfile = null;
    File            infile = null;
    String[]        filelist = null;
    MediaExportInterface   mediaExpInterface = null;

    /**
     * Used both as the exporter's frame rate and, as 1000 divided by the rate, as its per-frame
     * delay in milliseconds.
     */
    double          frames_sec = 20;
    /**
     * -1, or any value below 1 in either dimension, makes export() take both dimensions from the
     * first frame.
     */
    int             width = -1;
    int             height = -1;
    /**
     * Passed unchanged to the exporter; the usage text gives 0 as loop forever and -1 as no
     * looping.
     */
    int             loops = 0;

    public BatchExporter(String args[])
        {
        super(args);

        if(getParameters().contains("-o"))
            outfile = new File(getParameters().getProperty("-o"));

        if(getParameters().contains("-i"))
            infile = new File(getParameters().getProperty("-i"));

        // A bad numeric value stops construction: usage() shuts the app down and export() is never
        // reached.
        if(getParameters().contains("-r"))
            {
            try
                {
                frames_sec = Double.valueOf(getParameters().getProperty("-r"));
                }
            catch(Exception e)
                {
                error("Frame Rate not a number");
                usage();
                return ;
                }
            }

        if(getParameters().contains("-w"))
            {
            try
                {
                // Parsed as a double and truncated, so '320.9' gives 320.
                width = Double.valueOf(getParameters().getProperty("-w")).intValue();
                }
            catch(Exception e)
                {
                error("Width not a number");
                usage();
                return ;
                }
            }

        if(getParameters().contains("-h"))
            {
            try
                {
                height = Double.valueOf(getParameters().getProperty("-h")).intValue();
                }
            catch(Exception e)
                {
                error("Height not a number");
                usage();
                return ;
                }
            }

        if(getParameters().contains("-l"))
            {
            try
                {
                loops = Double.valueOf(getParameters().getProperty("-l")).intValue();
                }
            catch(Exception e)
                {
                error("Loop not a number");
                usage();
                return ;
                }
            }

        // A list file takes precedence over the open argument: each line, blank ones included,
        // becomes one frame path, in file order.
        if(infile != null)
            {
            try
                {
                BufferedReader   reader = new BufferedReader(new FileReader(infile));
                Vector<String>         list = new Vector<String>();
                String              line = null;

                while((line = reader.readLine()) != null)
                    list.add(line);

                reader.close();
                filelist = list.toArray(new String[0]);
                }
            catch(Exception e)
                {
                error(e);
                shutdown();
                return ;
                }
            }
        else
            {
            if(getParameters().getOpenArgument() == null)
                {
                error("No File List provided!");
                usage();
                return ;
                }

            // Two or more comma-separated names are used as given, in the order written, without
            // sorting.
            String[]  list = getParameters().getOpenArgument().split(",");

            if(list != null && list.length >= 2)
                filelist = list;
            else
                {
                // single argument: treat it as a wildcard pattern inside a directory
                File     f = new File(getParameters().getOpenArgument());
                String   absPath = f.getAbsolutePath();
                // The directory is everything before the last separator that comes before the
                // first '*', or before the last separator of all when there is no '*'. For
                // '/img/frame*.png' that is '/img', and the name part 'frame*.png' becomes the
                // filename regex.
                int      iwc = absPath.indexOf("*") < 0 ? absPath.length() : absPath.indexOf("*");
                int      ifdel = absPath.lastIndexOf(ApplicationManager.FILE_SEPARATOR, iwc);
                File     pf = new File(absPath.substring(0,ifdel));

                if(pf == null)
                    {
                    error("Last argument doesn't result in image file list.");
                    usage();
                    return ;
                    }

                // File.list returns null when the directory can't be read; filelist then stays
                // null and export() reports that there is no file list.
                filelist = pf.list(new RegexFilanameFilter(StringSupport.fixRegPattern(f.getName(), "*")));

                // The names come back bare and in no set order: put the directory before each
                // and sort them, so the frames are found and follow in name order.
                for(int i=0;filelist != null && i<filelist.length;i++)
                    filelist[i] = new File(pf, filelist[i]).getPath();

                if(filelist != null)
                    Arrays.sort(filelist);
                }
            }

        export();
        }

    /**
     * Needs outfile and filelist from the constructor; whether the export succeeds or an
     * ApplicationException is caught, it ends with shutdown().
     */
    protected void export()
            {
            if(outfile == null)
                {
                error("No output file!");
                usage();
                return ;
                }

            if(filelist == null)
                {
                error("No File list!");
                usage();
                return ;
                }

            try
                {
                String     filename = outfile.getName();
                String     fullPathFileName = outfile.getAbsolutePath();
                String     ext = null;
                
                // With no dot in the name, '.gif' is appended and the GIF exporter is used, so
                // 'anim' becomes 'anim.gif'. Otherwise the text after the last dot is the key, so
                // 'clip.avi' gives 'avi'. The lookup is an exact string match, so 'GIF' does not
                // find the 'gif' exporter.
                if(filename.lastIndexOf(".") < 0)
                    {
                    fullPathFileName += ".gif";
                    ext = "gif";
                    }
                else
                    ext = filename.substring(filename.lastIndexOf(".")+1, filename.length());

                // Null when no loaded exporter is registered for the suffix, including when its
                // class failed to load.
                mediaExpInterface = ExportFactory.getInstance().getMediaExporter(ext);
                
                if(mediaExpInterface == null)
                    {
                    error("Can't create animations for files of type '" + ext + "'");
                    shutdown();
                    return ;
                    }

                // no usable size given: take it from the first image
                if(width < 1 || height < 1)
                    {
                    // If only one of -w and -h was valid, both are still replaced by the first
                    // frame's size.
                    try
                        {
                        // Each path is tried first as a classpath resource relative to this class
                        // and only then as a file on disk, so a matching resource wins over a file
                        // with the same name.
                        URL        imgURL = getClass().getResource(filelist[0]);

                        if(imgURL == null)
                            imgURL = new URL(NetIOUtils.prependProtocol("file", new File(filelist[0]).getAbsolutePath()));

                        if(imgURL != null)
                            {
                            BufferedImage   bimage = ImageIO.read(imgURL);

                            // ImageIO.read returns null instead of throwing when no installed
                            // reader handles the format; turning that into an IOException sends it
                            // to the error path.
                            if(bimage == null)
                                throw new IOException("Unknown image format: " + filelist[0]);

                            width = bimage.getWidth();
                            height = bimage.getHeight();
                            }
                        }
                    catch(IOException e)
                        {
                        error(e);
                        shutdown();
                        return ;
                        }
                    }

                mediaExpInterface.setOutputFile(fullPathFileName);
                mediaExpInterface.setFrameRate(frames_sec);
                mediaExpInterface.setSize(width, height);
                // Delay in milliseconds, truncated: 20 fps gives 50 and 3 fps gives 333. A rate of
                // 0 gives Infinity, which the cast turns into Integer.MAX_VALUE.
                mediaExpInterface.setDelay((int) (1000 / frames_sec));
                mediaExpInterface.setLoops(loops);
                
                mediaExpInterface.setLength(filelist.length);

                // All settings, including the frame count, are passed before init(); frames are
                // only added after it, and close() follows the last one.
                mediaExpInterface.init();

                for(int i=0;i< filelist.length;i++)
                    {
                    // An unreadable or unknown-format frame is reported and skipped, and the
                    // export goes on. An ApplicationException from addFrame instead leaves the
                    // loop and is caught below, so close() is then not called.
                    try
                        {
                        // Same two-step lookup as the size probe above.
                        URL        imgURL = getClass().getResource(filelist[i]);

                        if(imgURL == null)
                            imgURL = new URL(NetIOUtils.prependProtocol("file", new File(filelist[i]).getAbsolutePath()));

                        if(imgURL != null)
                            {
                            BufferedImage   bimage = ImageIO.read(imgURL);

                            if(bimage == null)
                                throw new IOException("Unknown image format: " + filelist[i]);

                            mediaExpInterface.addFrame(bimage);
                            }

                        // One dot per frame added, as a progress trace.
                        System.out.print(".");
                        }
                    catch(IOException ie)
                        {
                        error(ie);
                        }
                    }

                mediaExpInterface.close();

                // The count is the number of listed files, including any that were skipped above.
                System.out.println("Finished, added  "+filelist.length+" image files to: "+mediaExpInterface.getDescription());
                }
            catch(ApplicationException e)
                {
                error(e);
                }

            shutdown();
            }

    public static void main (String args[])
        {
        new BatchExporter(args);
        }

    /**
     * Prints the option summary and shuts the app down, so every caller returns straight after it.
     */
    private void usage()
        {
        System.out.println("Usage: [-oirwhl]");
        System.out.println("where: -o outputfile, -i input file containing filenames, -r frame rate, -w width, -h height, -l loop[0== forever, -1 == not]");
        System.out.println("Supported input file formats: any standard java can read");
        System.out.println("Supported output formats (extracted from suffix): animated gif, avi, swf");
        shutdown();
        }
    }
