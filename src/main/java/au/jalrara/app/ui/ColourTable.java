package au.jalrara.app.ui;

import au.jalrara.app.Args;
import au.jalrara.app.text.StringSupport;

import java.awt.Color;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Vector;

/**
 * Maps a value to a colour by interpolating between entries of a table. Each entry pairs a value
 * with red, green, blue and alpha components in the range 0.0 to 1.0.
 */
public class ColourTable
{
  /** colour table - purple to red. */
  public static final String P2R = "Purple to Red";
  /** colour table - blue to red. */
  public static final String B2R = "Blue to Red";
  /** colour table - black to white. */
  public static final String B2W = "Black to White";
  /** colour table - black to transparent. */
  public static final String B2T = "Black to Transparent";
  /** colour table - red, white and blue. */
  public static final String RWB = "Red, White and Blue";
  /** colour table - blue, white, purple. */
  public static final String BWP = "Blue, White and Purple";
  /** colour table - cyclic. */
  public static final String CYCLIC = "Cyclic";
  /** colour table - blue to orange. */
  public static final String B2O = "Blue to Orange";
  /** colour table - typical red/orange/yellow to green */
  public static final String TRAFFIC_LIGHT = "Traffic light";
  /** colour table - typical bathymetry shading */
  public static final String BATHY = "Bathymetry";
  /** colour table - typical topographic shading */
  public static final String TOPO = "Topography";

  /** alpha values - black to transparent. */
  private static double[] alphaBT =
  {
    1.0, 0.0
  };
  /** alpha values - colour table with 2 entries. */
  private static double[] alpha2 =
  {
    1.0, 1.0
  };
  /** alpha values - colour table with 3 entries. */
  private static double[] alpha3 =
  {
    1.0, 1.0, 1.0
  };
  /** alpha values - colour table with 4 entries. */
  private static double[] alpha4 =
  {
    1.0, 1.0, 1.0, 1.0
  };
  /** alpha values - colour table with 5 entries. */
  private static double[] alpha5 =
  {
    1.0, 1.0, 1.0, 1.0, 1.0
  };
  /** alpha values - colour table with 6 entries. */
  private static double[] alpha6 =
  {
    1.0, 1.0, 1.0, 1.0, 1.0, 1.0
  };
  /** alpha values - colour table with 7 entries. */
  private static double[] alpha7 =
  {
    1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0
  };
  /** alpha values - colour table with 8 entries. */
  private static double[] alpha8 =
  {
    1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0
  };
  /** alpha values - colour table with 9 entries. */
  private static double[] alpha9 =
  {
    1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0
  };

  /** purple to red - values. */
  private static double[] p2rValues =
  {
    0.0, 0.07, 0.27, 0.52, 0.62, 0.77, 0.95, 1.0
  };
  /** purple to red - red. */
  private static double[] p2rRed =
  {
    0.5, 0.0, 0.0, 0.0, 0.666, 1.0, 1.0, 0.666
  };
  /** purple to red - green. */
  private static double[] p2rGreen =
  {
    0.0, 0.0, 1.0, 1.0, 1.0, 1.0, 0.0, 0.0
  };
  /** purple to red - blue. */
  private static double[] p2rBlue =
  {
    0.75, 1.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0
  };

  /** blue to red - values. */
  private static double[] b2rValues =
  {
    0.0, 0.05, 0.25, 0.5, 0.6, 0.75, 0.95, 1.0
  };
  /** blue to red - red. */
  private static double[] b2rRed =
  {
    0.0, 0.0, 0.0, 0.0, 0.666, 1.0, 1.0, 0.666
  };
  /** blue to red - green. */
  private static double[] b2rGreen =
  {
    0.0, 0.0, 1.0, 1.0, 1.0, 1.0, 0.0, 0.0
  };
  /** blue to red - blue. */
  private static double[] b2rBlue =
  {
    0.666, 1.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0
  };

  /** black to white/transparent - values. */
  private static double[] b2wValues =
  {
    0.0, 1.0
  };
  /** black to white/transparent - red. */
  private static double[] b2wRed =
  {
    0.0, 1.0
  };
  /** black to white/transparent - green. */
  private static double[] b2wGreen =
  {
    0.0, 1.0
  };
  /** black to white/transparent - blue. */
  private static double[] b2wBlue =
  {
    0.0, 1.0
  };

  /** red white and blue - values. */
  private static double[] rwbValues =
  {
    0.0, 0.5, 1.0
  };
  /** red white and blue - red. */
  private static double[] rwbRed =
  {
    0.0, 1.0, 1.0
  };
  /** red white and blue - green. */
  private static double[] rwbGreen =
  {
    0.0, 1.0, 0.0
  };
  /** red white and blue - blue. */
  private static double[] rwbBlue =
  {
    1.0, 1.0, 0.0
  };

  /** blue white and purple - values. */
  private static double[] bwpValues =
  {
    0.0, 0.5, 1.0
  };
  /** blue white and purple - red. */
  private static double[] bwpRed =
  {
    0.0, 1.0, 1.0
  };
  /** blue white and purple - green. */
  private static double[] bwpGreen =
  {
    0.0, 1.0, 0.0
  };
  /** blue white and purple - blue. */
  private static double[] bwpBlue =
  {
    1.0, 1.0, 1.0
  };

  /** cyclic - values. */
  private static double[] cycValues =
  {
    0.0, 0.0574, 0.2214, 0.4264, 0.5080, 0.6314, 0.8200, 0.9020, 1.0
  };
  /** cyclic - red. */
  private static double[] cycRed =
  {
    0.5, 0.0, 0.0, 0.0, 0.666, 1.0, 1.0, 0.666, 0.5
  };
  /** cyclic - green. */
  private static double[] cycGreen =
  {
    0.0, 0.0, 1.0, 1.0, 1.0, 1.0, 0.0, 0.0, 0.0
  };
  /** cyclic - blue. */
  private static double[] cycBlue =
  {
    0.75, 1.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.75
  };

  /** blue to orange - values. */
  private static double[] b2oValues =
  {
    0.0, 0.296875, 0.5625, 0.859375, 1.0
  };
  /** blue to orange - red. */
  private static double[] b2oRed =
  {
    0.0, 0.0, 0.0, 1.0, 1.0
  };
  /** blue to orange - green. */
  private static double[] b2oGreen =
  {
    0.2, 1.0, 1.0, 1.0, 0.6
  };
  /** blue to orange - blue. */
  private static double[] b2oBlue =
  {
    1.0, 1.0, 0.0, 0.0, 0.0
  };

  /** traffic light - values. */
  private static double[] tlValues =
  {
    0.0, 0.1667, 0.4, 0.5, 0.6, 0.8333, 1.0
  };
  /** traffic light - reds. */
  private static double[] tlRed = {0.3, 0.3, 1.0, 1.0, 1.0, 1.0, 1.0};
  /** traffic light - greens. */
  private static double[] tlGreen = {1.0, 1.0, 0.6, 0.6, 0.6, 0.0, 0.0};
  /** traffic light - blues. */
  private static double[] tlBlue = {0.3, 0.3, 0.0, 0.0, 0.0, 0.0, 0.0};

  /** bathymetry - values. */
  private static double[] bathyValues = {0.0, 0.5469, 0.9438, 1.0};
  /** bathymetry - reds. */
  private static double[] bathyRed = {0.0, 0.3725, 0.5559, 0.7059};
  /** bathymetry - greens. */
  private static double[] bathyGreen = {0.0, 0.5725, 0.7027, 0.8627};
  /** bathymetry - blues. */
  private static double[] bathyBlue = {0.5608, 1.0, 1.0, 1.0};

  /** topography - values. */
  private static double[] topoValues = {0.0, 0.1270, 0.3651, 0.7460, 0.9048, 1.0};
  /** topography - reds. */
  private static double[] topoRed = {1.0, 0.0980, 0.1451, 0.7098, 0.4314, 1.0};
  /** topography - greens. */
  private static double[] topoGreen = {0.9647, 0.6745, 0.3961, 0.4196, 0.2784, 1.0};
  /** topography - blues. */
  private static double[] topoBlue = {0.4588, 0.0078, 0.0353, 0.2824, 0.0392, 1.0};

  /** Colour table name. */
  private String name = P2R;
  /** Colour table values. */
  private double[] values;
  /** Colour table red component values. */
  private double[] red;
  /** Colour table green component values. */
  private double[] green;
  /** Colour table blue component values. */
  private double[] blue;
  /** Optional colour table alpha component values. */
  private double[] alpha;
  /** Default alpha setting for all colour components. */
  private double alpha1 = 1.0;

  /** Create a ColourTable based on the default colour table. */
  public ColourTable()
  {
    this(P2R);
  }
  
  /** Create a ColourTable out of a defined array of colours. */
  public ColourTable(Color [] colors) {
    red = new double[colors.length];
    green = new double[colors.length];
    blue = new double[colors.length];
    alpha = new double[colors.length];
    values = new double[colors.length];
    for(int i = 0; i < colors.length; i++) {
      // Entries are placed at 0, 1, 2 and so on. With three colours, v 1.5 lies halfway between
      // the second and third.
      values[i] = i;
      // Components are stored in the range 0.0 to 1.0.
      red[i] = colors[i].getRed() / 255.0;
      green[i] = colors[i].getGreen() / 255.0;
      blue[i] = colors[i].getBlue() / 255.0;
      alpha[i] = colors[i].getAlpha() / 255.0;
    }
  }

  /**
   * Create a ColourTable specified by the given name.
   *
   * @param name the name of the colour table to be created
  */
  public ColourTable(String name)
  {
    // Names match ignoring case. An unrecognised name leaves values and all components null, and
    // the name stays P2R.
    if(name.equalsIgnoreCase(P2R))
    {
      this.name = name;
      this.values = p2rValues;
      this.red = p2rRed;
      this.green = p2rGreen;
      this.blue = p2rBlue;
      // Shared static alpha arrays come only for lengths 2 to 9; any other length gets null, which
      // getColour accepts when blending.
      this.alpha = getConstantAlpha(blue.length);
    }
    else if(name.equalsIgnoreCase(B2R))
    {
      this.name = name;
      this.values = b2rValues;
      this.red = b2rRed;
      this.green = b2rGreen;
      this.blue = b2rBlue;
      this.alpha = getConstantAlpha(blue.length);
    }
    else if(name.equalsIgnoreCase(B2W))
    {
      this.name = name;
      this.values = b2wValues;
      this.red = b2wRed;
      this.green = b2wGreen;
      this.blue = b2wBlue;
      this.alpha = getConstantAlpha(blue.length);
    }
    else if(name.equalsIgnoreCase(B2T))
    {
      this.name = name;
      this.values = b2wValues;
      this.red = b2wRed;
      this.green = b2wGreen;
      this.blue = b2wBlue;
      // Black to Transparent reuses the black-to-white components and fades alpha from 1.0 to 0.0.
      this.alpha = alphaBT;
    }
    else if(name.equalsIgnoreCase(RWB))
    {
      this.name = name;
      this.values = rwbValues;
      this.red = rwbRed;
      this.green = rwbGreen;
      this.blue = rwbBlue;
      this.alpha = getConstantAlpha(blue.length);
    }
    else if(name.equalsIgnoreCase(BWP))
    {
      this.name = name;
      this.values = bwpValues;
      this.red = bwpRed;
      this.green = bwpGreen;
      this.blue = bwpBlue;
      this.alpha = getConstantAlpha(blue.length);
    }
    else if(name.equalsIgnoreCase(CYCLIC))
    {
      this.name = name;
      this.values = cycValues;
      this.red = cycRed;
      this.green = cycGreen;
      this.blue = cycBlue;
      this.alpha = getConstantAlpha(blue.length);
    }
    else if(name.equalsIgnoreCase(B2O))
    {
      this.name = name;
      this.values = b2oValues;
      this.red = b2oRed;
      this.green = b2oGreen;
      this.blue = b2oBlue;
      this.alpha = getConstantAlpha(blue.length);
    }
    else if(name.equalsIgnoreCase(TRAFFIC_LIGHT))
    {
      this.name = name;
      this.values = tlValues;
      this.red = tlRed;
      this.green = tlGreen;
      this.blue = tlBlue;
      this.alpha = getConstantAlpha(blue.length);
    }
    else if(name.equalsIgnoreCase(BATHY))
    {
      this.name = name;
      this.values = bathyValues;
      this.red = bathyRed;
      this.green = bathyGreen;
      this.blue = bathyBlue;
      this.alpha = getConstantAlpha(blue.length);
    }
    else if(name.equalsIgnoreCase(TOPO))
    {
      this.name = name;
      this.values = topoValues;
      this.red = topoRed;
      this.green = topoGreen;
      this.blue = topoBlue;
      this.alpha = getConstantAlpha(blue.length);
    }
  }

  /**
   * Parses the input RandomAccessFile for a ColourTable.
   *
   * @param file an opened file connection to parse for the ColourTable
   */
  public ColourTable(RandomAccessFile file)
    throws IOException,
    ParseException
  {
    String line;
    int ntvals = 0;
    // The first pass only counts data lines, skipping blank lines and those starting with '#', so
    // the arrays can be sized before the second pass.
    while((line = file.readLine()) != null)
    {
      if((line.length() != 0) && (line.charAt(0) != '#'))
      {
        ntvals++;
      }
    }

    if(ntvals < 1)
    {
      throw new ParseException(
        "Insufficient number of colour values in '" + name + "'.", 0);
    }

    this.values = new double[ntvals];
    this.red = new double[ntvals];
    this.green = new double[ntvals];
    this.blue = new double[ntvals];
    this.alpha = new double[ntvals];

    // Rewinds to read the same lines again, this time parsing them.
    file.seek(0L);
    for(int i = 0; (line = file.readLine()) != null;)
    {
      if((line.length() == 0) || (line.charAt(0) == '#'))
      {
        continue;
      }

      String [] fields;

      // Each data line holds value, red, green and blue, plus an optional alpha. Fewer than four
      // fields is rejected.
      fields = StringSupport.split(line, 5);
      if(fields.length < 4)
      {
        throw new ParseException(
          "Incorrect colour value specification in file '" + name + "'.", 0);
      }

      try
      {
        this.values[i] = (new Double(fields[0])).doubleValue();
        this.red[i] = (new Double(fields[1])).doubleValue();
        this.green[i] = (new Double(fields[2])).doubleValue();
        this.blue[i] = (new Double(fields[3])).doubleValue();
        if(fields.length > 4)
        {
          this.alpha[i] = (new Double(fields[4])).doubleValue();
        }
        else
        {
          // Alpha defaults to opaque when the line gives none.
          this.alpha[i] = 1.0;
        }
      }
      catch(NumberFormatException e)
      {
        // Number errors are reported as ParseException with offset 0, so callers handle a single
        // exception type.
        throw new ParseException(e.getMessage(), 0);
      }

      // Stops once every counted line has been stored.
      if(++i >= ntvals)
      {
        break;
      }
    }

    // Values must be strictly increasing. Equal neighbours would make the interpolation divide by
    // zero, and out-of-order values would break the binary search.
    for(int i = 1; i < ntvals; i++)
    {
      if(this.values[i] <= this.values[i - 1])
      {
        throw new ParseException("Colour table value out of order.", 0);
      }
    }
  }

  /**
   * Returns the Colour that corresponds to a specified
   * colour value.
   * @param v the colour value
   * @return A Colour containing the colour components
   * corresponding to the specified colour value.
  */
  public Color getColour(double v)
  {
    double r = 0.0;
    double g = 0.0;
    double b = 0.0;
    double a = 1.0;
    // Values at or beyond either end take the colour components of the first or last entry.
    if(v <= this.values[0])
    {
      r = this.red[0];
      g = this.green[0];
      b = this.blue[0];
      if(this.alpha != null)
      {
        a = this.alpha[0];
      }
    }
    else if(v >= this.values[values.length - 1])
    {
      r = this.red[values.length - 1];
      g = this.green[values.length - 1];
      b = this.blue[values.length - 1];
      if(this.alpha != null)
      {
        a = this.alpha[values.length - 1];
      }
    }
    else
    {
      int ilow = 0;
      int ihigh = this.values.length - 1;
      // Binary search keeps values[ilow] <= v < values[ihigh]. It ends with the two entries that
      // bracket v, which the clamping above guarantees exist.
      while((ihigh - ilow) > 1)
      {
        int imid = (ilow + ihigh) / 2;
        if(v >= this.values[imid])
        {
          ilow = imid;
        }
        else
        {
          ihigh = imid;
        }
      }
      // The fraction of the way v lies from ilow to ihigh. For Blue to Red at v 0.55 it is (0.55 -
      // 0.5) / 0.1 = 0.5, so red becomes 0.0 * 0.5 + 0.666 * 0.5 = 0.333.
      double frac = (v - this.values[ilow]) / 
                    (this.values[ihigh] - this.values[ilow]);
      
      // Large tables take the nearest entry instead of interpolating,
      // giving a discrete lookup of the colour table.
      if(values.length >= 100) {
        int index = frac <= 0.5 ? ilow : ihigh;
        r = red[index];
        g = green[index];
        b = blue[index];
        a = alpha[index];
      }
      else {
        r = this.red[ilow] * (1.0 - frac) + this.red[ihigh] * frac;
        g = this.green[ilow] * (1.0 - frac) + this.green[ihigh] * frac;
        b = this.blue[ilow] * (1.0 - frac) + this.blue[ihigh] * frac;
        if(this.alpha != null)
        {
          a = this.alpha[ilow] * (1.0 - frac) + this.alpha[ihigh] * frac;
        }
      }
    }

    // Components held as 0.0 to 1.0 are scaled to 0 to 255 and truncated, so 0.333 becomes 84.
    return(
      Draw.createColour(
        (int) (255.0 * r), 
        (int) (255.0 * g), 
        (int) (255.0 * b), 
        (int) (255.0 * a)));
  }

  /**
   * Returns an alpha array with constant 1.0 values.
   *
   * @param l number of entries in the alpha array to get
   */
  private static double[] getConstantAlpha(int l)
  {
    // The same static arrays are handed to every table of that length, so they must never be
    // modified.
    switch (l) {
    case 2:
        return alpha2;
    case 3:
        return alpha3;
    case 4:
        return alpha4;
    case 5:
        return alpha5;
    case 6:
        return alpha6;
    case 7:
        return alpha7;
    case 8:
        return alpha8;
    case 9:
        return alpha9;      
    default:
        return null;
    }
  }

  /**
   * Set the default alpha component for all colour table entries to be used when
   * a ColourTable alpha component array is not specified.
   *
   * @param alpha The alpha component (between 0.0 and 1.0)
   */
  public void setAlpha(double alpha)
  {
    this.alpha1 = alpha;
  }

  /** Return the default alpha component to be applied, if applicable, to all colours. */
  public double getAlpha()
  {
    return (this.alpha1);
  }

  /** Return the name of this colour table. */
  public String getName()
  {
    return (this.name);
  }

  /** Get the list of built in colour tables. */
  public static String [] getColourTableNames() {
    // This list omits BATHY and TOPO, though the name constructor accepts both.
    return(new String[] {
        B2O,
        B2R,
        B2W,
        B2T,
        CYCLIC,
        P2R,
        RWB,
        BWP,
        TRAFFIC_LIGHT
    });
  }
  
  /**
   * Return the set of colours used by this ColourTable corresponding to a 
   * specified array of colour table values.
   *
   * @param vals The set of colour table values.
   * @param inverted if true the order of colours is flipped.
   */
  public Color [] getColourArray (double [] vals, boolean inverted) {
    Color[] c = new Color[vals.length];
    for (int i=0; i<vals.length; i++) {
      if (inverted) {
        // Inverting fills from the end, so the first value's colour lands in the last slot.
        c[vals.length-i-1] = getColour(vals[i]);
      } else {
        c[i] = getColour(vals[i]);
      }
    }
    return c;
  }

  /**
   * Print the complete ColourTable (all indices with corresponding rgb) to stdout
   *
   * @param args arguments
   * 
   * -min &lt;min&gt; - minimum value (read but not used)
   * -max &lt;max&gt; - if 1 or less the components are printed as fractions, otherwise as integers
   * -range &lt;range&gt; - number of colours to print
   * -ct &lt;colourTable&gt;; - name of colourTable (eg "Traffic Light"). See constants in ColourTable for names
   * 
   */
  public static void main(String[] args)
  {
    // min is read but never used. A max above 1 switches the output from fractions to integer
    // components.
    int min = 0;
    int max = 1;
    int range = 256;
    String ct = ColourTable.P2R;

    Args arguments = null;
    if (args != null) {
      try {
        arguments = new Args(args);
        if (arguments.contains("-min")) min = arguments.getInteger("-min");
        if (arguments.contains("-max")) max = arguments.getInteger("-max");
        if (arguments.contains("-range")) range = arguments.getInteger("-range");
        if (arguments.contains("-ct")) ct = arguments.getString("-ct");
      } catch(Exception e) {
        // Keep the values read so far and the defaults for the rest.
      }

      ColourTable table = new ColourTable(ct);

      // Steps cover 0 up to, but not including, 1.0. With range 256 the last sample is 255/256.
      double increment = 1.0 / (double)range;
      if (max <= 1) {    // we must be within 0-1 band

        DecimalFormat DECIMALFORMATTER = new DecimalFormat("##0.0000");

        for (int i = 0; i < range; ++i) {
          Color c = table.getColour(i*increment);
          System.out.println(
                             DECIMALFORMATTER.format((double)c.getRed()/(double)255) +
                             " " + DECIMALFORMATTER.format((double)c.getGreen()/(double)255) +
                             " " + DECIMALFORMATTER.format((double)c.getBlue()/(double)255));
        }
      } else{
        for (int i = 0; i < range; ++i) {
          Color c = table.getColour(i*increment);
          System.out.println("[" + c.getRed() + "," +
                             c.getGreen() + "," +
                             c.getBlue() + "]");
        }
      }
    }
  }
  
  /**
   * A colour table whose colours are cyclic and pre-defined.
   * The colours are selected by using the value as an index 
   * into the list, assumed to cycle.
   */
  public static class StaticColourTable extends ColourTable {
    Vector<Color> colours;
    
    /** Create a colour table from an array of colour specifications. */
    public StaticColourTable(String [] cc) {
      parse(cc);
    }
    
    /** Create a colour table from a list of colours. */
    public StaticColourTable(Vector<Color> cc) {
      // The given vector is kept, not copied, so later changes to it alter the table.
      colours = cc;
    }
    
    /** Create a colour table from a list of colours. */
    public StaticColourTable(Color [] cc) {
      colours = new Vector<Color>();
      for(int i = 0; i < cc.length; i++) {
        colours.addElement(cc[i]);
      }
    }
    
    /** Create a colour table from a series of colour specifications in a single string. */
    public StaticColourTable(String cc) {
      // Splits on commas with optional surrounding whitespace or on runs of whitespace, so "red,
      // blue  green" gives three specifications.
      parse(cc.split("[\\s]*,[\\s]*|\\s+"));
    }
    
    protected void parse(String [] cc) {
      colours = new Vector<Color>();
      for(int i = 0; i < cc.length; i++) {
        try {
          // Each entry is tried as a named plot colour first, then as a numeric colour. Entries
          // failing both are printed and skipped, so the list can be shorter than the input.
          colours.add(PlotColours.getColour(cc[i]));
        } catch (ParseException pe) {
          try {
            colours.add(Color.decode(cc[i]));
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
    
    /**
    * Returns the Colour that corresponds to a specified
    * colour value.  In the StaticColourTable the colours are taken in order
    * of the list, using v as the index.  This is a cyclic table.
    * If v is beyond the number of colours then the colour is selected based on 
    * MOD(v, n) where 'n' is the number of colours.
    * @param v the colour value
    * @return A Colour containing the colour components
    * corresponding to the specified colour value.
    */
    public Color getColour(double v) {
      // The value wraps by the colour count and is then truncated to an index. With 5 colours, 7.3
      // becomes 2.3 and selects entry 2. Only values of at least the count are wrapped.
      while(colours.size() > 0 && v >= colours.size()) {
        v -= colours.size();
      }
      return(colours.elementAt((int) v));
    }
  }
}
