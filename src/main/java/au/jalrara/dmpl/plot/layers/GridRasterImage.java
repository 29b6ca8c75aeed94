/*
 * Loads a GMT-style NetCDF grid and turns it into a colour-mapped raster image. The constructor
 * reads only grid metadata: the layout, the cell-edge bounds, the size, the fill value and the
 * number of decimals to show. It then sets up a ScaledColourTable from properties under a key
 * prefix and closes the file. createImage reopens the file, reads the z values, maps them through
 * the colour table into an 8-bit indexed or an RGB/ARGB BufferedImage, and caches the result in
 * image_ for getImage. data_ and index_ are set only in createImage, so getData needs an image to
 * have been created first.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.ui.ScaledColourTable;
import au.jalrara.dmpl.geom.GeoBounds;

import java.awt.Container;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Properties;

import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedImageAdapter;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import ucar.ma2.Array;
import ucar.ma2.ArrayDouble;
import ucar.ma2.ArrayInt;
import ucar.ma2.Index;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * A Raster Image based on a grid file that contains raster data
 * (netcdf format).
 *
 */
public class GridRasterImage extends RasterImage {
    /**
     * Codes kept in fileFormat_. UNKNOWN left after construction makes the constructor throw.
     * GMT4_0 marks the flat layout with a 'side' dimension, and GMT4_1 marks the 2-D x/y or
     * lon/lat layout.
     */
    public static final int UNKNOWN=0; // file format types (for their conversion to common format)
    public static final int GMT4_0=40;
    public static final int GMT4_1=41;

    /**
     * Grid values read by createImage. They are 1-D for GMT4_0 and 2-D (row, column) for GMT4_1,
     * which is why getData sets index_ differently for each format.
     */
    protected Array data_;
    /**
     * One index object that every getData call repositions and then reads through.
     */
    protected Index index_;
    protected int  width_;
    protected int  height_;
    /**
     * When true, getDataString also shows the value less 64 as a dB figure; it starts false.
     */
    protected boolean dB_=false;
    /**
     * Fill value taken from the z variable's _FillValue, and cells equal to it become transparent.
     * Left as NaN, it matches nothing by ==, so NaN cells are caught separately with isNaN.
     */
    protected double gridNaN_=Double.NaN;
    protected NumberFormat format_;
    protected ScaledColourTable ctable_;
    protected boolean indexColor_=true;
    /**
     * Number of colour steps. Data map to indices 0..126 and index 128 marks no data, so the
     * palette has 129 entries and fits the 8-bit model.
     */
    protected int indexSize_=127;
    protected int fileFormat_;

    public GridRasterImage(File file, Properties selection,
                           String prefix) throws IOException {
        this.file_=file;
        fileFormat_=UNKNOWN;
        format_=NumberFormat.getInstance();
        format_.setMaximumFractionDigits(2);
        NetcdfFile nc=NetcdfFile.open(file.getPath());
        try {
        // The presence of a 'side' dimension is what selects the GMT4_0 layout.
        Dimension s=nc.findDimension("side");
        if (s != null) {
            fileFormat_=GMT4_0;
            // trimesh grid, read in the geobounds
            Variable latitudeVar=nc.findVariable("y_range");
            ArrayDouble.D1 latitudeArray=
                (ArrayDouble.D1)latitudeVar.read();
            Variable longitudeVar=nc.findVariable("x_range");
            ArrayDouble.D1 longitudeArray=
                (ArrayDouble.D1)longitudeVar.read();
            Variable spacingVar=nc.findVariable("spacing");
            ArrayDouble.D1 spacingArray=
                (ArrayDouble.D1)spacingVar.read();
            // Half the grid spacing, used to widen each range by half a cell on both sides. For
            // example, x_range 0..10 with spacing 1 gives bounds of -0.5..10.5.
            double xcell=spacingArray.get(0)/2.0;
            double ycell=spacingArray.get(1)/2.0;
            this.bounds_=new GeoBounds(
                longitudeArray.get(0)-xcell, longitudeArray.get(1)+xcell,
                latitudeArray.get(0)-ycell, latitudeArray.get(1)+ycell);
            Variable sizeVar=nc.findVariable("dimension");
            ArrayInt.D1 sizeArray=(ArrayInt.D1)sizeVar.read();
            // The 'dimension' variable holds the column count first and the row count second.
            this.width_=sizeArray.get(0);
            this.height_=sizeArray.get(1);
        } else {
            String x="x";
            String y="y";
            Dimension xdim=nc.findDimension(x);
            Dimension ydim=nc.findDimension(y);
            // lon/lat are tried only when neither x nor y exists. If just one of x or y is
            // present, the file stays UNKNOWN.
            if (xdim==null && ydim==null) {
                x="lon";
                y="lat";
                xdim=nc.findDimension(x);
                ydim=nc.findDimension(y);
            }
            if (xdim!=null && ydim!=null) {
                fileFormat_=GMT4_1;
                this.width_=xdim.getLength();
                this.height_=ydim.getLength();
                Variable latitudeVar=nc.findVariable(y);
                Array latitudeArray=latitudeVar.read();
                Index latitudeIndex=latitudeArray.getIndex();
                double y0=latitudeArray.getDouble(latitudeIndex.set(0));
                double y1=latitudeArray.getDouble(latitudeIndex.set(height_-1));
                // Half a cell, taken as the span over twice the count. For example, y from 0 to 9
                // over 10 rows gives 9/20 = 0.45, and a descending axis gives a negative value.
                double ycell=(y1-y0)/(height_*2);
                Variable longitudeVar=nc.findVariable(x);
                Array longitudeArray=longitudeVar.read();
                Index longitudeIndex=longitudeArray.getIndex();
                double x0=longitudeArray.getDouble(longitudeIndex.set(0));
                double x1=longitudeArray.getDouble(longitudeIndex.set(width_-1));
                double xcell=(x1-x0)/(width_*2);
                Variable dataVar=nc.findVariable("z");
                Attribute fill=dataVar.findAttribute("_FillValue");
                if (fill!=null) {
                    gridNaN_=fill.getNumericValue().doubleValue();
                }
                Attribute range=dataVar.findAttribute("actual_range");
                if (range!=null) {
                    // Small data maxima get more decimals: a max below 1 gives 10 digits, below 10
                    // gives 6, and otherwise the 2 set earlier stays.
                    double max=range.getNumericValue(1).doubleValue();
                    if (max < 1.0)
                        format_.setMaximumFractionDigits(10);
                    else if (max < 10.0)
                        format_.setMaximumFractionDigits(6);
                }
                // Unlike GMT4_0, the y pair is passed last coordinate first. For latitudes stored
                // ascending, the first y bound is therefore the larger one, and main uses this to
                // flip such images.
                this.bounds_=new GeoBounds(x0-xcell, x1+xcell,
                                           y1+ycell, y0-ycell);
            }
        }
        } finally {
            nc.close();
        }
        // Checked only after the file is closed, so a file matching neither layout is rejected
        // without leaking the handle.
        if (fileFormat_ == UNKNOWN) {
            throw new IOException(
                "Don't recognise file - couldn't find dimension \"side\"");
        } 
        // Colour settings come from keys made of the prefix plus table, min, max, auto and log.
        // With none set, the range is 0 to 1, auto is on and the scale is linear.
        String tableP=
            selection.getProperty(prefix+"table");
        if (tableP==null)
            ctable_=new ScaledColourTable();
        else
            ctable_=new ScaledColourTable(tableP);
        // get any optional properties
        double min=0;
        String prop=selection.getProperty(prefix+"min");
        if (prop!=null)
            min=Double.parseDouble(prop);
        double max=1;
        prop=selection.getProperty(prefix+"max");
        if (prop!=null)
            max=Double.parseDouble(prop);
        boolean auto=true;
        prop=selection.getProperty(prefix+"auto");
        if (prop!=null)
            auto="true".equalsIgnoreCase(prop);
        boolean log=false;
        prop=selection.getProperty(prefix+"log");
        if (prefix!=null)
            log="true".equalsIgnoreCase(prop);
        // With auto on, createImage colours by the range read from the file instead of these
        // min/max values.
        ctable_.enableDataRange(auto);
        ctable_.setRange(min, max, log);
    }

    @Override
    public String toString() {
        return file_.getName();
    }

    @Override
    public PlanarImage getImage() throws InterruptedException {
        // Returns the cached image if there is one; otherwise the file is read again.
        if (image_==null)
            return createImage();
        else
            return image_;
    }

    @Override
    public PlanarImage createImage() throws InterruptedException {
        // If the file has moved since construction, the user is asked to find it. The chosen file
        // replaces file_, and cancelling returns null while leaving the cached image untouched.
        if (!file_.isFile()) {
            JFileChooser chooser=
                new JFileChooser(file_.getParentFile());
            chooser.setDialogTitle(
                "Please locate file: "+file_.getName());
            int returnVal=chooser.showOpenDialog(null);
            if(returnVal==JFileChooser.APPROVE_OPTION)
                file_=chooser.getSelectedFile();
            else
                return null;
        }
        // Cleared before reading, so if an error is caught below the method returns null and a
        // later getImage call tries again.
        image_=null;
        try {
            NetcdfFile nc=NetcdfFile.open(file_.getPath());
            double min;double max;
            try {
            switch (fileFormat_) {
            case GMT4_0:
                // GMT4_0 takes the data range from the z_range variable.
                Variable rangeVar=nc.findVariable("z_range");
                ArrayDouble.D1 rangeArray=
                    (ArrayDouble.D1)rangeVar.read();
                min=rangeArray.get(0);
                max=rangeArray.get(1);
                Variable dataVar=nc.findVariable("z");
                data_=dataVar.read();
                break;
            case GMT4_1: default:
                dataVar=nc.findVariable("z");
                // GMT4_1 uses the actual_range attribute when present, and otherwise the colour
                // table's range.
                Attribute range=dataVar.findAttribute("actual_range");
                if (range!=null) {
                    min=range.getNumericValue(0).doubleValue();
                    max=range.getNumericValue(1).doubleValue();
                } else {
                    min=ctable_.getMin();
                    max=ctable_.getMax();
                }
                data_=dataVar.read();
                break;
            }
            } finally {
                nc.close();
            }
            index_=data_.getIndex();
            // Flat row-major copy of the grid; the cast requires z to be stored as floats.
            float[] fdata=(float[])data_.copyTo1DJavaArray();
            // A size mismatch is only printed to standard output and is not treated as an error.
            if (fdata.length != width_*height_) {
                System.out.println((fdata.length)+" != "+
                                   (width_)+" * "+(height_));
            }
            if (indexColor_) {
                // With auto range off, the colour table's fixed min/max override the range read
                // from the file.
                if (!ctable_.useDataRange()) {
                    min=ctable_.getMin();
                    max=ctable_.getMax();
                }
                int[] bdata=new int[fdata.length];
                // Maps data linearly onto indexSize_ steps. With min 0 and max 100 the scale is
                // 1.27, so 50 gives (int)63.5 = 63. Values at or below min give 0, and values at
                // or above max give 126.
                double scale=(indexSize_)/(max-min);
                for (int i=0;i<fdata.length;i++) {
                    if (Float.isNaN(fdata[i]) ||
                        gridNaN_ == fdata[i]) {
                        bdata[i]=indexSize_+1; // transparent by default
                    } else if (fdata[i] <= min) {
                        bdata[i]=0;
                    } else if (fdata[i] >= max) {
                        bdata[i]=indexSize_-1;
                    } else {
                        bdata[i]=(int)((fdata[i]-min)*scale);
                    }
                }
                // two entries past the colours, NaN: index indexSize_+1 is the transparent one
                double[] values=new double[indexSize_+2];
                java.util.Arrays.fill(values, Double.NaN);
                // Each colour index gets the data value at its step, so index 0 is min and index
                // 126 is max. With a range of 0..100, index 63 gets 63*100/126 = 50.
                for (int i=0;i<indexSize_;i++) {
                    values[i]=min+i*(max-min)/(indexSize_-1);
                }
                // Three arrays are used as RGB with index 128 transparent, and four as RGBA with
                // the table's own alpha. Any other count builds a grey model from the first array.
                byte[][] colorVals=ctable_.getColourArrays(values);
                IndexColorModel icm;
                if (colorVals.length == 3) {
                    icm=new IndexColorModel(8,values.length,
                                            colorVals[0],
                                            colorVals[1],
                                            colorVals[2],
                                            indexSize_+1);
                } else if (colorVals.length == 4) {
                    icm=new IndexColorModel(8,values.length,
                                            colorVals[0],
                                            colorVals[1],
                                            colorVals[2],
                                            colorVals[3]);
                } else {
                    icm=new IndexColorModel(8,values.length,
                                            colorVals[0],
                                            colorVals[0],
                                            colorVals[0],
                                            indexSize_+1);
                }
                BufferedImage bImage=
                    new BufferedImage(width_, height_,
                                      BufferedImage.TYPE_BYTE_INDEXED,
                                      icm);
                WritableRaster wr=bImage.getRaster();
                // Writes one palette index per pixel, with rows in file order and the first row at
                // the top.
                wr.setPixels(0, 0, width_, height_, bdata);
                image_=new RenderedImageAdapter(bImage);
            } else {
                BufferedImage bImage;
                // Without an index model, the colour table turns each value into a packed colour,
                // and the image type follows whether the table has alpha.
                if (ctable_.hasAlpha())
                    bImage= new BufferedImage(width_, height_,
                                              BufferedImage.TYPE_INT_ARGB);
                else
                    bImage= new BufferedImage(width_, height_,
                                              BufferedImage.TYPE_INT_RGB);
                WritableRaster wr=bImage.getRaster();
                wr.setPixels(0, 0, width_, height_, ctable_.getColourInts(fdata));
                image_=new RenderedImageAdapter(bImage);
            }
            // When the system property verbosity is above 3, the new image is shown in a window
            // for inspection.
            if (image_!=null &&
                Integer.getInteger("verbosity", 0).intValue() > 3) {
                JFrame frame=new JFrame("Image loaded");
                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                JLabel label=new JLabel(new ImageIcon(image_.getAsBufferedImage()));
                frame.getContentPane().add(label);
                frame.pack();
                frame.setVisible(true);
            }
        } catch (NoClassDefFoundError ncdfe) {
            // A missing library class shows up as NoClassDefFoundError. The user is told, and the
            // method returns image_, which is null unless an image was built.
            ncdfe.printStackTrace();
            JOptionPane.showMessageDialog(null,"Could not load image "+
                                          file_.getPath()+"\n"+
                                          ncdfe+"\n\n",
                                          "Required library not found",
                                          JOptionPane.ERROR_MESSAGE);
        } catch (OutOfMemoryError oome) {
            // A collection is requested and the user is advised to free memory or raise the heap
            // limit.
            System.gc();
            System.err.println("RasterImage: unable to load image: "+
                               file_.getPath());
            oome.printStackTrace();
            JOptionPane.showMessageDialog(null,"Could not load image "+
                                          file_.getPath()+"\n"+
                                          "out of memory.\n\n"+
                                          "Try removing unwanted datasets or\n"+
                                          "restarting with -Xmx1000m or larger.",
                                          "Out of Memory",
                                          JOptionPane.ERROR_MESSAGE);
        } catch(java.io.IOException ioe) {
            // Read errors are only printed, so the caller gets a null image.
            ioe.printStackTrace();
        }
        return image_;
    }

    @Override
    public GeoBounds getBounds() {
        return bounds_;
    }

    @Override
    public int getWidth() {
        return width_;
    }

    @Override
    public int getHeight() {
        return height_;
    }

    public int compareTo(RasterImage o) {
        // Orders images by file path, and a null argument sorts after this image.
        if (o==null)
            return -1;
        if (o instanceof RasterImage)
            return file_.getPath().compareTo(o.file_.getPath());
        else
            return file_.getPath().compareTo(o.toString());
    }

    @Override
    public void store(Properties properties, String prefix) {
        // Only the file path is saved; the colour settings read in the constructor are not written
        // to the properties.
        properties.setProperty(prefix+"file",
                               file_.getPath());
    }

    @Override
    public double getData(int x,int y) {
        // Coordinates outside the grid give NaN.
        if (x >=0 && x < width_ &&
            y >=0 && y < height_) {
            // GMT4_0 data form one flat array, so (x, y) becomes y*width+x; for example, x=3, y=2
            // on a 10-wide grid is element 23. GMT4_1 data are indexed by (row, column).
            if (fileFormat_==GMT4_0)
                index_.set(y*width_+x);
            else
                index_.set(y, x);
            return data_.getDouble(index_);
        } else {
            return Double.NaN;
        }
    }

    @Override
    public String getDataString(int x,int y) {
        double data=getData(x,y);
        if (dB_) {
            // For example, a value of 100 shows as 100(36 dB).
            return format_.format(data)+"("+
                format_.format((data-64))+" dB)";
        } else {
            return format_.format(data);
        }
    }

    /**
     * Static method to test this.
     */
    public static void main(String[] args) {
        for (int i=0;i<args.length;i++) {
            try {
                // Empty properties and a null prefix give the default colour-table settings.
                GridRasterImage gri=new GridRasterImage(new File(args[i]), new Properties(), null);
                BufferedImage im=gri.getImage().getAsBufferedImage();
                // Rows stored south first (GMT 4.1, whose bounds then have south above north) are
                // turned over, so the window shows the grid north up as a map plot does.
                if (gri.getBounds().getSouth() > gri.getBounds().getNorth()) {
                    BufferedImage north=new BufferedImage(im.getWidth(), im.getHeight(),
                                                          BufferedImage.TYPE_INT_ARGB);
                    // Swapping the source y corners (height to 0) mirrors the rows as they are
                    // drawn.
                    north.getGraphics().drawImage(im, 0, 0, im.getWidth(), im.getHeight(),
                                                  0, im.getHeight(), im.getWidth(), 0, null);
                    im=north;
                }
                JFrame frame=new JFrame(args[i]);
                Container pane=frame.getContentPane();
                pane.add(new JLabel(new ImageIcon(im)));
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.pack();
                frame.setSize(1000,700);
                frame.setVisible(true);
            } catch(java.io.IOException ioe) {
                ioe.printStackTrace();
            } catch(InterruptedException ie) {
                // An interrupted load is skipped silently and the next file is tried.
                ;
            }
        }
    }
}
