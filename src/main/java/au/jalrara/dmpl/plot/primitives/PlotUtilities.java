package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.math.MoreMath;
import au.jalrara.app.ui.PlotColours;

import java.awt.Color;
import java.text.ParseException;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

/**
 * 	Utility methods and data.
 *
 */
public class PlotUtilities {

	/**
	 * 	Polymarker colours (used when no colours specified by the user). 
	 */
	public final static Color[] colourSeq = new Color[]{Color.red, Color.blue, Color.orange, Color.green, Color.magenta,
															Color.lightGray, Color.black, Color.cyan, Color.yellow, Color.pink,
															Color.darkGray, Color.white, Color.gray};
	/**
	 * 	Get Colour sequence.
	 */
	final public static Color[] getColourSequence(){
		// This returns the shared static array itself, so writing into it changes the default
		// colours for every layer that has no colours of its own.
		return colourSeq;
	}
	/**
	 * 	Get Colour name.
	 */
	final public static String getColourName(Color c){
		return PlotColours.getColourName(c);
	}
	/**
	 * 	Get Colour from name.
	 */
	final public static Color getColour(String name) throws ParseException{
			return PlotColours.getColour(name);
	}
	
	/**
	 * 	Get a suitable rounded extent.
	 * 
	 * 	@param e		Extent.
	 */
	public static AxisExtent roundExtent(AxisExtent e){
		// The result is always a new extent; e itself is not changed.
		AxisExtent ne = new AxisExtent(e);
		// A range above 1 snaps to whole numbers, e.g. 0.3..7.6 becomes 0..8.
		if (e.getRange() > 1){
			ne.setLower(Math.floor(e.getLower()));
			ne.setUpper(Math.ceil(e.getUpper()));
		}else if (e.getRange() > 0){
			// A range in (0,1] is widened outward to multiples of a step based on a quarter of the
			// range. A zero or negative range comes back with its values unchanged.
			double step = MoreMath.getFloor(e.getRange()/4);
			ne.setLower(step*(Math.floor(e.getLower()/step)));
			ne.setUpper(step*(Math.ceil(e.getUpper()/step)));
		}
		return ne; 
	}
	public static void markCompletelyDirty (JComponent c){
		RepaintManager manager = RepaintManager.currentManager(c);
		manager.markCompletelyDirty(c);
	}
}
