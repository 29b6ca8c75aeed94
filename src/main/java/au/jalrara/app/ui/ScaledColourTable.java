/*
 * Maps numbers to colours by linear interpolation through one of the named built-in tables or a
 * caller-supplied one. A table is a list of colour entries of 1, 3 or 4 channels plus optional
 * control positions between 0 and 1; without controls the entries are evenly spaced. setRange
 * fixes min_, max_ and scale_, optionally in log space, and getColourValues normalizes each value
 * with them, finds the bracketing pair of entries and blends them. The array methods can first
 * derive that range from their own input when data ranging is on, so the range is shared, mutable
 * state that changes between calls.
 */
package au.jalrara.app.ui;

import java.awt.Color;

public class ScaledColourTable extends ColourTable
{
  /* Constants */
  public final static String COLOURTABLE_NAME[] =
                              {"Haxby"
                              ,"CARIS Earth"
                              ,"Purple to red"
                              ,"Blue to red"
                              ,"Black to white"
                              ,"White to black"
                              ,"Red, White and Blue"
                              ,"Blue, White and Purple"
                              ,"Cyclic"
                              ,"Blue to Orange"
                              ,"Traffic light"
                              ,"Haxby 10k"
                              ,"CARIS Earth to 6k"
                              ,"Black to transparent"
                              ,"3 colour GYR"
                              ,"Simrad echogram"
                              };
  /**
   * Entries of the first named table; each row holds one colour's channel values, and row order is
   * the order the colours are blended in.
   */
  public final static int HAXBY[][] =
           {
           {255,255,255},
           {255,235,235},
           {255,215,215},
           {255,196,196},
           {245,179,174},
           {255,158,158},
           {255,124,124},
           {255,90,90},
           {238,80,78},
           {244,117,75},
           {255,160,69},
           {255,189,87},
           {247,215,104},
           {240,236,121},
           {223,245,141},
           {205,255,162},
           {172,245,168},
           {138,236,174},
           {124,235,200},
           {106,235,225},
           {97,225,240},
           {68,202,255},
           {50,190,255},
           {25,175,255},
           {13,129,248},
           {26,102,240},
           {0,40,224},
           {0,25,212},
           {0,10, 200},
           {20, 5, 175},
           {40, 0, 150},
           {10, 0, 121}
          };

  public final static int EARTH[][] =
           {{252, 252, 248},
            {206, 207, 128},
            {205, 106, 105},
            {240, 238, 90},
            {88, 123, 75},
            {147, 217, 219},
            {63, 62, 175},
            {99, 63, 133},
            {66, 65, 66}
           };

  /**
   * Indexed in step with COLOURTABLE_NAME and CONTROLS, so an entry added to one must go at the
   * same index in all three. Single-value rows form one-channel grey ramps and four-value rows
   * carry an alpha channel, as getColour reads them.
   */
  public final static int[][][] COLOURTABLES = {
    HAXBY,
    EARTH,
    {{128, 0, 192}, {0, 0, 255}, {0, 255, 255}, {0, 255, 0}, {170, 255, 0}, {255, 255, 0}, {255, 0, 0}, {170, 0, 0}}, // purple to red
    {{0, 0, 170}, {0, 0, 255}, {0, 255, 255}, {0, 255, 0}, {170, 255, 0}, {255, 255, 0}, {255, 0, 0}, {170, 0, 0}}, // blue to red
    {{0}, {255}}, //black to white
    {{255}, {0}},
    {{0, 0, 255}, {255, 255, 255}, {255, 0, 0}}, // Red, white and blue
    {{128, 0, 192}, {255, 255, 255}, {0, 0, 255}}, // Blue, white and purple
    {{128, 0, 192}, {0, 0, 255}, {0, 255, 255}, {0, 255, 0}, {170, 255, 0}, {255, 255, 0}, {255, 0, 0}, {170, 0, 0}, {128, 0, 192}}, // cyclic
    {{0,51,255}, {0,255,255}, {0,255,0}, {255,255,0}, {255,154,0}}, // Blue to orange
    {{0,255,77}, {43,255,77}, {102,154,0}, {128,154,0}, {153,154,0}, {212,0,0}, {255,0,0}}, // traffic lights
    HAXBY,
    EARTH,
    {{0, 0, 0, 255}, {255, 255, 255, 0}},
    {{0, 255, 0}, {255, 255, 0}, {255, 255, 0}, {255, 0, 0}},  // 3 colour GYR
    {{255, 255, 255},
	  {153,0,255},
	  {153,0,255},
	  {0,153,255},
	  {0,153,255},
	  {0,0,255},
	  {0,0,255},
	  {102,204,204},
	  {102,204,204},
	  {0,255,255},
	  {0,255,255},
	  {64,192,64},
	  {64,192,64},
	  {0,255,0},
	  {0,255,0},
	  {204,204,102},
	  {204,204,102},
	  {255,255,0},
	  {255,255,0},
	  {255,166,0},
	  {255,166,0},
	  {255,115,0},
	  {255,115,0},
	  {204,102,204},
	  {204,102,204},
	  {255,0,255},
	  {255,0,255},
	  {192,64,64},
	  {192,64,64},
	  {255,0,0},
	  {255,0,0},
	  {128,128,128},
	  {128,128,128},
	  {0,0,0}
	 } // Simrad echogram
    };

  /**
   * Positions, in the normalized range 0 to 1, at which each colour of the matching COLOURTABLES
   * entry sits; null means evenly spaced. Repeated positions, as in {0,0,1,1}, pair up duplicated
   * colours so the table gives flat bands with hard steps instead of a blend.
   */
  public final static double CONTROLS[][] =
   {null,
    null,
    {0, 0.07, 0.27, 0.52, 0.62, 0.77, 0.95, 1},
    {0, 0.05, 0.25, 0.5, 0.6, 0.75, 0.95, 1},
    {0, 1},
    {0, 1},
    {0, 0.5, 1},
    {0, 0.5, 1},
    {0, 0.0574, 0.2214, 0.4264, 0.508, 0.6314, 0.82, 0.902, 1},  // cyclic
    {0, 0.296875, 0.5625, 0.859375, 1},
    {0, 0.1667, 0.4, 0.5, 0.6, 0.8333, 1}, // traffic lights
    {0, 0.001, 0.002,0.005, 0.01, 0.012, 0.015, 0.02, 0.03,0.04, 0.05, 0.06, 0.07, 0.08, 0.09, 0.1, 0.12, 0.15, 0.2, 0.25, 0.3,0.35,0.4,0.45,0.5,0.55,0.6,0.65,0.7,0.8,0.9,1},
    {0, 1/60., 2/60., 4/60., 7/60., 1/6., 1/4., 5/12., 1},
    null,
    {0,0,1,1},
    {0, 0, 0.06, 0.06, 0.12, 0.12, 0.18, 0.18,
      0.24, 0.24, 0.3, 0.3, 0.36,0.36,0.42,0.42,0.48,0.48,
      0.54, 0.54, 0.6, 0.6, 0.66,0.66,0.72,0.72,0.78,0.78,0.84,0.84,0.92,0.92,1,1}

};
  /* Data members */
  protected double min_ = 0.0;
  /**
   * Lower and upper ends of the current range, stored as logarithms when logScale_ is set; min_
   * defaults to 0 and max_ to 1.
   */
  protected double max_ = 1.0;
  /**
   * Reciprocal of max_ minus min_, so (v - min_) * scale_ maps the range onto 0 to 1.
   */
  protected double scale_ = 1.0;
  /**
   * When true, the array methods and setDataRange update the range; when false the range stays as
   * last set by setRange.
   */
  protected boolean useData_ = true;
  protected boolean logScale_ = false;
  /**
   * Whether zeros may become the minimum when a range is taken from data; by default zeros are
   * skipped.
   */
  protected boolean include_zero_ = false;
  protected String name_;
  protected int[][] colours_;
  /**
   * Control positions for colours_, or null for even spacing.
   */
  protected double values_[] = null;
  protected int channels_;
  /**
   * Number of colours used for interpolation; one less than colours_.length when the last control
   * is NaN, leaving that last colour for NaN input.
   */
  protected int size_;
  protected boolean hasNaN_;
  /**
   * Opacity factor applied when useAlpha_ is set; setAlpha only stores values from 0 to 1.
   */
  protected double alpha_ = 1.0;
  protected boolean useAlpha_ = false;

  /* Constructor */

  public ScaledColourTable(String name)
  {
    // Linear search of the names; an unknown name leaves colours_ null, so reading the channel
    // count below throws NullPointerException.
    for (int i=0; i<COLOURTABLE_NAME.length;i++)
    {
      if (COLOURTABLE_NAME[i].equals(name))
      {
        name_ = COLOURTABLE_NAME[i];
        colours_ = COLOURTABLES [i];
        values_ = CONTROLS [i];
      }
    }
    // Built-in controls may repeat a value, since only a decrease is rejected; a length mismatch
    // falls back to even spacing instead of failing.
    if (values_!=null)
    {
      if (values_.length == colours_.length)
      {
        for (int i=1;i<values_.length;i++)
        {
          if (values_[i-1]>values_[i])
          throw new IllegalArgumentException("Programming error, corrupt colour table, values must be increaing");
        }
      }
      else
      {
        System.out.println("Programming error, ScaledColourTable.colours_.length != ScaledColourTable.values_.length: "+colours_.length+" "+values_.length);
        values_ = null;
      }
    }
    // The channel count is taken from the first row, so every row is expected to have that many
    // entries.
    channels_ = colours_[0].length;
    size_ = colours_.length;
    // A NaN last control marks the last colour as the one returned for NaN input, so it is taken
    // out of the interpolated range.
    if (values_ != null && Double.isNaN(values_[values_.length - 1]))
    {
        size_--;
        hasNaN_ = true;
    }
  }

  /**
   * Used for user defined colour tables.
   *
   */
  public ScaledColourTable(String name,int[][] colours, double values[])
  {
      name_ = name;
      colours_ = colours;
      values_ = values;
      // A null colour list becomes a one-channel ramp from 0 to 255.
      if (colours_==null)
      {
    	  colours_ = new int[][] {{0},{255}};
      }
      // A single colour is repeated so interpolation has two entries, giving that colour for every
      // value; any controls are dropped.
      if (colours_.length==1)
      {
          colours_ = new int[][]{colours[0], colours[0]};
          values_ = null;
      }
      if (values_!=null)
      {
          if (values_.length != colours_.length)
        	  throw new IllegalArgumentException("Values and Colours must have the same length");
          else
          {
            for (int i=1;i<values_.length;i++)
            {
              // Unlike the built-in tables, user controls must be strictly increasing.
              if (values_[i-1]>=values_[i])
            	  throw new IllegalArgumentException("values must be increaing");
            }
          }
      }

    channels_ = colours_[0].length;
    size_ = colours_.length;
    if (values != null && Double.isNaN(values[values.length - 1]))
    {
        size_--;
        hasNaN_ = true;
    }

  }

  public ScaledColourTable()
  {
    // Uses the first name, Haxby.
    this(COLOURTABLE_NAME[0]);
  }


  /**
   * Return a colour for the underlying value,
   *
   * @param v the value to look up in the colour table.
   */
  public Color getColour(double v)
  {
    byte[] col = getColourValues(v);
    // The bytes are signed, so & 255 recovers 0 to 255; one channel becomes a grey, four channels
    // include alpha, and any other count returns null.
    switch (col.length)
    {
      case 3:
        return new Color(col[0]&255, col[1]&255, col[2]&255);
      case 1:
        return new Color(col[0]&255, col[0]&255, col[0]&255);
      case 4:
        return new Color(col[0]&255, col[1]&255, col[2]&255, col[3]&255);
      default:
        return null;
    }
  }

  public byte[] getColourValues(double v)
  {
    int val;
    double weight;
    byte[] retval;
    // With alpha on, the output has four channels so the alpha byte can be set below.
    if (useAlpha_)
      retval = new byte[4];
    else
      retval = new byte[channels_];
    if (Double.isNaN(v))
    {
      // NaN input takes the reserved colour at index size_, just past the interpolated entries.
      if (hasNaN_)
      {
        for (int i = 0; i < channels_; i++)
            retval[i] = (byte)colours_[size_][i];
        return retval;
      }
      else
      {
        // Without a reserved colour, NaN gives -1 in every channel, which is 255 once masked, with
        // alpha zero when there is an alpha byte.
        for (int i = 0; i < channels_; i++)
          retval[i] = -1;
        if (retval.length == 4)
          retval[3] = 0;
        return retval;
      }
    }
    // In log mode v is compared with log(min) and log(max); non-positive values are set to 0, the
    // log of 1, before normalizing.
    if (logScale_)
    {
      if (v <= 0.0)
        v = 0;
      else
         v = Math.log(v);
    }
    // scale to the colour table
    v = (v - min_) * scale_;
    // Binary search keeps values_[low] <= v < values_[high] until the two are adjacent. Example
    // for Blue to red, controls {0, 0.05, 0.25, ...}: v = 0.15 ends with low 1, high 2 and weight
    // (0.15 - 0.05) / 0.2 = 0.5.
    if (values_ != null)
    {
      int low = 0;
      int high = size_ - 1;
      while (high - low > 1)
      {
        int mid = (low + high) / 2;
        if (v < values_[mid])
          high = mid;
        else
          low = mid;
      }
      val = low;
      weight = (v - values_[low]) / (values_[high] - values_[low]);
    }
    else
    {
      // Even spacing: for the 32 Haxby colours v = 0.5 gives 0.5 * 31 = 15.5, so val 15 and weight
      // 0.5; clamping to size_ - 2 keeps val + 1 a valid index.
      val = (int) (v * (size_ - 1));
      if (val > size_ - 2)
        val = size_ - 2;
      if (val < 0)
        val = 0;
      weight = (v * (size_ - 1) - val);
    }
    // Values outside the range get the end colours because weight is limited to 0 to 1.
    if (weight < 0.0)
      weight = 0.0;
    if (weight > 1.0)
      weight = 1.0;
    if (val > size_ - 1)
      System.out.println(""+val + " " + weight + " " + v);
    // Blending truncates toward zero, so halfway between 0 and 255 gives 127; results above 127
    // wrap to negative bytes, which readers undo with & 255.
    for (int i = 0; i < channels_; i++)
    {
      retval[i] = (byte)(colours_[val][i] +
      (int)(weight * ( (double) colours_[val + 1][i] - colours_[val][i])));
    }
    if (useAlpha_)
    {
      // One channel is copied to all three colour bytes; a four-channel table has its own alpha
      // scaled by alpha_ rather than replaced.
      switch (channels_)
      {
        case 1:
          retval[1] = retval[2] = retval[0];
          retval[3] = (byte)(255 * alpha_);
          break;
        case 3:
          retval[3] = (byte)(255 * alpha_);
          break;
        case 4:
          retval[3] = (byte)((retval[3] & 255) * alpha_);
      }
    }
    return retval;
  }

  public Color[] getColourArray(double[] vals)
  {
    // Keeps the output in input order.
    return getColourArray(vals,false);
  }

  public Color[] getColourArray(double[] vals, boolean inverted)
  {
    // The data's own extremes become the range; zeros are left out of the minimum unless
    // include_zero_ is set, and NaN entries fail both tests. This changes the shared range for
    // later calls too.
    if (useData_)
    {
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        for (int i = 0; i < vals.length; i++)
        {
            if (vals[i] > max)
                max = vals[i];
            if ((vals[i] < min)&&
                (include_zero_||vals[i]!=0.0))
                min = vals[i];
        }
        // Empty input leaves max at -Double.MAX_VALUE, which setRange ignores, so the previous
        // range stays.
        setRange(min, max);
    }
    Color[] retval = new Color[vals.length];
    for (int i = 0; i < vals.length; i++)
    {
        // inverted writes the colours in reverse order.
        if (inverted)
            retval[vals.length-i-1] = getColour(vals[i]);
        else
            retval[i] = getColour(vals[i]);
    }
    return retval;
  }
  public byte[][] getColourArrays(double[] vals)
  {
    if (useData_)
    {
      double max = -Double.MAX_VALUE;
      double min = Double.MAX_VALUE;
      for (int i = 0; i < vals.length; i++)
      {
        if (vals[i] > max)
          max = vals[i];
        if ((vals[i] < min)&&
        (include_zero_||vals[i]!=0.0))
          min = vals[i];
      }
      setRange(min, max);
    }
    byte[][] retval;
    // Channel-major: retval[c][i] is channel c of value i.
    if (useAlpha_)
      retval = new byte[4][vals.length];
    else
      retval = new byte[channels_][vals.length];
    for (int i = 0; i < vals.length; i++)
    {
      byte[] cv = getColourValues(vals[i]);
      for (int c = 0; c < cv.length; c++)
        retval[c][i] = cv[c];
    }
    return retval;
  }
  public int[] getColourInts(double[] vals)
  {
    if (useData_)
    {
      double max = -Double.MAX_VALUE;
      double min = Double.MAX_VALUE;
      for (int i = 0; i < vals.length; i++)
      {
        if (vals[i] > max)
          max = vals[i];
        if ((vals[i] < min)&&
        (include_zero_||vals[i]!=0.0))
          min = vals[i];
      }
      setRange(min, max);
    }
    int[] retval = new int[vals.length];
    for (int i = 0; i < vals.length; i++)
    {
      byte[] cv = getColourValues(vals[i]);
      for (int c = 0; c < cv.length; c++)
        retval[i] |= (cv[c]&255)<<(8*c);
    }
    return retval;
  }
  /**
   * Same as the double version, for float data.
   */
  public int[] getColourInts(float[] vals)
  {
    if (useData_)
    {
      double max = -Double.MAX_VALUE;
      double min = Double.MAX_VALUE;
      for (int i = 0; i < vals.length; i++)
      {
        if (vals[i] > max)
          max = vals[i];
        if ((vals[i] < min)&&
        (include_zero_||vals[i]!=0.0f))
          min = vals[i];
      }
      setRange(min, max);
    }
    int[] retval = new int[vals.length];
    for (int i = 0; i < vals.length; i++)
    {
      byte[] cv = getColourValues(vals[i]);
      for (int c = 0; c < cv.length; c++)
        retval[i] |= (cv[c]&255)<<(8*c);
    }
    return retval;
  }
  public void setRange(double min, double max, boolean log)
  {
    // The log flag is kept even when setRange then rejects the bounds.
    logScale_ = log;
    setRange(min,max);
  }

  public void setRange(double min, double max)
  {
    // NaN bounds, an empty span and the empty-data sentinel leave the range unchanged.
    if (Double.isNaN(min)||Double.isNaN(max))
      return;
    if (min == max) //Hmm this should really do something
      return;
    if (max==-Double.MAX_VALUE) //Hmm this should really do something
          return;
    if (logScale_)
    {
        // Log mode needs both bounds positive; they are stored as logarithms.
        if (min<=0.0||max<=0.0)
          return;
        min = Math.log(min);
        max = Math.log(max);
    }
    min_ = min;
    max_ = max;
    // Example: min 10 and max 20 give scale_ 0.1, so v = 15 normalizes to 0.5.
    scale_ = 1/(max-min);
  }

  /**
  * Set the range of values the colour table is to scale to
  *
  * @param min the minimum value for the scale
  * @param max the maximum value for the scale
  * @param log scale the log of the data (inclusive of this range);
  **/
  public void setDataRange(double min, double max, boolean log)
  {
    if (useData_)
      setRange(min,max,log);
  }

  /**
   * Returned as stored, so in log mode these are logarithms of the bounds.
   */
  public double getMin(){return min_;}
  public double getMax(){return max_;}

  /**
  * Set the range of values the colour table is to scale to
  *
  * @param min the minimum value for the scale
  * @param max the maximum value for the scale
  **/
  public void setDataRange(double min, double max)
  {
    if (useData_)
    setRange(min,max);
  }

  /**
   * Turns both setDataRange and automatic ranging in the array methods on or off.
   */
  public void enableDataRange(boolean enable){useData_ = enable;}
  public boolean useDataRange(){return useData_;}

  public void setAlpha(double alpha)
  {
    // An alpha outside 0 to 1 is not stored, but useAlpha_ still follows the argument, so any
    // value other than 1 turns alpha output on.
    if (alpha>=0&&alpha<=1)
      alpha_ = alpha;
    useAlpha_ = (alpha!=1.0);
  }
  public double getAlpha(){ return alpha_;}
  public boolean hasAlpha()
  {
    // True when output carries alpha, either added through setAlpha or built into a four-channel
    // table.
    if (useAlpha_||channels_ == 4)
      return true;
    else
      return false;
  }
  public String getName()
  {
      return name_;
  }
  public static String[] getColourTableNames()
  {
      // Returns the same array the name constructor searches.
      return COLOURTABLE_NAME;
  }
}
