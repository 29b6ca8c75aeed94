package au.jalrara.app.ui;

import au.jalrara.app.text.StringSupport;

import java.awt.Color;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Stack;

/**
 * This class maintains a set of plotting colours.
 */
public class PlotColours
{
    /** alternating row table colour 0 */
    public static final Color ROW_HIGHLIGHT = new Color(240,247,255);
    /** alternating row table colour 1 */
    public static final Color ROW_NOHIGHLIGHT = java.awt.Color.white;

	/** Maintains an instance of this class */
	private static PlotColours plotColours = null;
	
	

	/**
	 * Pool of prefered drawing colours.
	 */
	private int colourIndex = 0;
    /**
     * This is a stack, so the most recently pushed or recycled colour is handed out next.
     */
    private Stack<Color> colorPool = new Stack<Color>();
	private Hashtable<Color, float[]> lineMap = new Hashtable<Color, float[]>();


	/**
	 * ctor.
	 */
	public PlotColours()
	{
		super();

        // Added in reverse order so that red is popped first
        colorPool.add(Color.darkGray);
		colorPool.add(Color.orange);
		colorPool.add(Color.magenta);
		colorPool.add(Color.cyan);
		colorPool.add(Color.pink);
		colorPool.add(Color.green);
		colorPool.add(Color.black);
		colorPool.add(Color.blue);
		colorPool.add(Color.red);

		// Each of the nine base colours maps to its own entry of Draw.LS_OPTIONS, which must hold
		// at least nine entries.
		lineMap.put(Color.red, Draw.LS_OPTIONS[0]);
		lineMap.put(Color.blue, Draw.LS_OPTIONS[1]);
		lineMap.put(Color.black, Draw.LS_OPTIONS[2]);
		lineMap.put(Color.green, Draw.LS_OPTIONS[3]);
		lineMap.put(Color.pink, Draw.LS_OPTIONS[4]);
		lineMap.put(Color.cyan, Draw.LS_OPTIONS[5]);
		lineMap.put(Color.magenta, Draw.LS_OPTIONS[6]);
		lineMap.put(Color.orange, Draw.LS_OPTIONS[7]);
		lineMap.put(Color.darkGray, Draw.LS_OPTIONS[8]);
	}

	/**
	 * Get a reference to the instance of this class.
	 * @return PlotColours
	 */
	public static PlotColours getInstance()
	{
		// The instance is created on the first call. The public constructor still allows other,
		// independent instances.
		if (plotColours == null)
		{
			plotColours = new PlotColours();
		}

		return plotColours;
	}

	/**
	 * Get the line drawing data for the specified color.
	 * @param c Color
	 * @return float[]
	 */
	public float[] getLineDataForColor(Color c)
	{
		// Only the nine base colours have line data. Shaded colours from getColour() or the seed
		// methods return null, because Color equality compares exact RGBA.
		if (c != null && lineMap.containsKey(c))
		{
			return lineMap.get(c);
		}
		
		return null;
	}
	
	/**
	 * Return the specified colour to the pool.
	 * @param c Color
	 */
	public void recycleColour(Color c)
	{
		if (c != null)
		{
			// Recycled colours go on top and are returned by the next getColour(). Duplicates are
			// not checked.
			colorPool.push(c);
		}
	}
	
	/**
	 * Get a colour. This method will get the next colour in the colour pool.
	 * If the pool is empty it is refilled with shaded variants of the standard colours.
	 * @return Color
	 */
	public Color getColour()
	{
        // If there's a colour available, then use it
		if (!colorPool.isEmpty())
		{
		    return colorPool.pop();
		}
		else  // if there's no colours left, then add some more to recycle
		{
            // The pool is refilled with shaded variants in the same order. These variants have no
            // entry in lineMap.
            colorPool.add(Color.darkGray.darker());
            colorPool.add(Color.orange.darker());
            colorPool.add(Color.magenta.darker());
            colorPool.add(Color.cyan.darker());
            colorPool.add(Color.pink.darker());
            colorPool.add(Color.green.brighter());
            colorPool.add(Color.black.brighter());
            colorPool.add(Color.blue.brighter());
            colorPool.add(Color.red.brighter());
		    return colorPool.pop();
		}

	}
	
	/**
	 * Call this to make the current pool of colours one-shade darker.
	 */
	public void seedDarker()
	{
	    Color c;
	    // Every colour still in the pool is replaced in place, including recycled ones.
	    for (int i = 0; i < colorPool.size(); i++)
	    {
	        c = colorPool.elementAt(i);
	        colorPool.set(i, c.darker());
	    }
	}
	
	/**
	 * Call this to make the current pool of colours one-shade brighter.
	 */
	public void seedLighter()
	{
	    Color c;
	    for (int i = 0; i < colorPool.size(); i++)
	    {
	        c = colorPool.elementAt(i);
	        colorPool.set(i, c.brighter());
	    }
	}
		
	/**
	 * Get the string representation of a Color object.
	 * @param c Color
	 * @return String
	 */
	public static final String getColourName(Color c)
	{
		//
		// Check grey scales.
		//
		if (c.equals(Color.white)) return "white";
		// Matches use exact RGBA, so a named colour with non-default alpha falls through to the
		// numeric form.
		if (c.equals(Color.gray)) return "gray";
		if (c.equals(Color.darkGray)) return "darkGray";
		if (c.equals(Color.black)) return "black";
		
		//
		// Check other named colours.
		//
		if (c.equals(Color.red)) return "red";
		if (c.equals(Color.pink)) return "pink"; 
		if (c.equals(Color.orange)) return "orange";
		if (c.equals(Color.yellow)) return "yellow";
		if (c.equals(Color.green)) return "green";
		if (c.equals(Color.magenta)) return "magenta";
		if (c.equals(Color.cyan)) return "cyan";
		if (c.equals(Color.blue)) return "blue";
		
		//
		// Return colour as RGBA string.
		//
		return c.getRed() + ", " + c.getGreen() + ", " + c.getBlue() + ", " + c.getAlpha();
	}
	
	/**
	 * Get an instance of the specified Color.
	 * @param name String
	 * @return Color
	 */
	public static final Color getColour(String name) throws ParseException
	{
		Color c = Color.black;
		
		// A null name throws NullPointerException, and name matching ignores case.
		if (name.equalsIgnoreCase("white"))
		{
			c = Color.white;
		}
		else if (name.equalsIgnoreCase("gray"))
		{
			c = Color.gray;
		}
		else if (name.equalsIgnoreCase("darkGray"))
		{
			c = Color.darkGray;
		}
		else if (name.equalsIgnoreCase("black"))
		{
			c = Color.black;
		}
		else if (name.equalsIgnoreCase("red"))
		{
			c = Color.red;
		}
		else if (name.equalsIgnoreCase("pink"))
		{
			c = Color.pink;
		}
		else if (name.equalsIgnoreCase("orange"))
		{
			c = Color.orange;
		}
		else if (name.equalsIgnoreCase("yellow"))
		{
			c = Color.yellow;
		}
		else if (name.equalsIgnoreCase("green"))
		{
			c = Color.green;
		}
		else if (name.equalsIgnoreCase("magenta"))
		{
			c = Color.magenta;
		}
		else if (name.equalsIgnoreCase("cyan"))
		{
			c = Color.cyan;
		}
		else if (name.equalsIgnoreCase("blue"))
		{
			c = Color.blue;
		}
		else
		{
			try
			{
				// This accepts the numeric form getColourName produces, for example "10, 20, 30,
				// 255". Alpha is optional and defaults to 255.
				String[] cs = StringSupport.split(name, " ,\t\n\r", 4);
				
				int r = Integer.valueOf(cs[0]).intValue();
				int g = Integer.valueOf(cs[1]).intValue();
				int b = Integer.valueOf(cs[2]).intValue();
				int a = 255;
				if (cs.length > 3)
				{
					a = Integer.valueOf(cs[3]).intValue();
				}
				c = Draw.createColour(r, g, b, a);
			}
			catch (Exception ex)
			{
				// Any failure, such as too few parts or a non-numeric value, is reported as a
				// ParseException at offset 0.
				throw new ParseException(name + ": Invalid colour definition", 0);
			}				
		}
		return c;
	}
}
