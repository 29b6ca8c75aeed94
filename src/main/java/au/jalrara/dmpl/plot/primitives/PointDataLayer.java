package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.symbols.Symbol;
import au.jalrara.app.ui.symbols.Symbols;
import au.jalrara.app.util.Assert;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPointSet;
import au.jalrara.dmpl.util.Screen;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
 * 	Data layer for points.
 * 
 */
public class PointDataLayer extends DataLayer implements ComputableExtents, 
															MouseListener, MouseMotionListener{
	///	Points to plot.
	protected Vector<GeoPointSet> points;
	///	Labels.
	protected String[] labels;
	///	Colours.
	protected Color[] colours;
	///	Symbols.
	protected Symbol[] symbols;
	
	///	Symbol size.
	protected float symSize = 8;
	
	///	Internal plot key.
	protected SymbolPlotKey plotKey=null;
	
	/**
	 * 	Create a point data layer.
	 * 
	 * 
	 */
	public PointDataLayer(){
		// The casts pick between the array and Vector constructors, since a bare null would be
		// ambiguous.
		this((GeoPointSet[])null, (Color[])null, (String[])null, (Symbol[])null);
	}
	/**
	 * 	Create a point data layer.
	 * 
	 * 	@param points		Points to plot.
	 * 	@param colours		Point colours (may be <CODE>null</CODE>).
	 * 	@param labels		Labels (may be <CODE>null</CODE>).
	 * 	@param symbols		Symbols (may be <CODE>null</CODE>).
	 */
	public PointDataLayer(GeoPointSet[] points, Color[] colours, String[] labels,
																	Symbol[] symbols){
		// Labels, when given, must pair one-to-one with the point sets.
		if (points != null && labels != null)
			Assert.that(points.length == labels.length);
		// The array form builds its own Vector, so a null array gives an empty layer.
		this.points = new Vector<GeoPointSet>();
		if (points != null)
			for (int i=0; i<points.length; i++)
				this.points.add(points[i]);
		this.colours = colours;
		this.labels = labels;
		this.symbols = symbols;
	}
	/**
	 * 	Create a point data layer.
	 * 
	 * 	@param points		Points to plot.
	 * 	@param colours		Point colours (may be <CODE>null</CODE>).
	 * 	@param labels		Labels (may be <CODE>null</CODE>).
	 * 	@param symbols		Symbols (may be <CODE>null</CODE>).
	 */
	public PointDataLayer(Vector<GeoPointSet> points, Color[] colours, String[] labels,
																	Symbol[] symbols){
		if (points != null && labels != null)
			Assert.that(points.size() == labels.length);
		// The Vector form keeps the caller's Vector itself. Later changes to it show up here, and
		// a null leaves points null.
		this.points = points;
		this.colours = colours;
		this.labels = labels;
		this.symbols = symbols;
	}
	/**
	 * 	Get the number of point sets.
	 * 
	 * 	@return					The number of point sets.
	 */
	public int numberSets(){return points != null?points.size():0;}
	/**
	 * 	Get the number of point sets.
	 * 
	 * 	@return					The number of point sets.
	 */
	public int getNumberSets(){return points != null?points.size():0;}
	/**
	 * 	Get a point set.
	 * 	
	 * 	@param setIndex			The set index.
	 * 	@return					The point set.
	 */
	public final GeoPointSet getPointSet(int setIndex){
		Assert.that(points != null);
		Assert.that(setIndex >= 0 && setIndex < points.size());
		return points.elementAt(setIndex);
	}
	/**
	 * 	Set a point set.
	 * 	
	 * 	@param setIndex			The set index.
	 * 	@param point			The point set.
	 * 	
	 */
	public void setPointSet(int setIndex, GeoPointSet point){
		Assert.that(points != null);
		Assert.that(setIndex >= 0 && setIndex < points.size());
		points.setElementAt(point, setIndex);
		notifyDataLayerListeners(StateEvent.CHANGED);
	}
	/**
	 * 	Get point sets.
	 * 
	 * 	@return					The point sets.
	 */
	public GeoPointSet[] getPointSets(){
		if (points == null)
			return new GeoPointSet[0];
		return points.toArray(new GeoPointSet[0]);
	}	
	/**
	 * 	Set point sets.
	 */
	public void setPointSets(GeoPointSet[] points){
		// This clears the current Vector in place, which may be the one a caller passed in.
		if (this.points != null)
			this.points.removeAllElements();
		else
			this.points = new Vector<GeoPointSet>();
		
		for (GeoPointSet p:points)
			this.points.add(p);

		// Old labels may no longer match the new set count. They are dropped before updateKey so
		// the key is hidden.
		labels = null;
		updateKey();
		
		notifyDataLayerListeners(StateEvent.CHANGED);
	}
	/**
	 * 	Get a colour.
	 * 
	 * 	@param index		Colour index.
	 * 	@return				The colour.
	 */
	public Color getColour(int index){
		if (colours == null){
			Color c[] = PlotUtilities.getColourSequence();
			// Index wraps, so with the 13 defaults index 13 reuses red. An empty colours array
			// makes the modulo throw ArithmeticException.
			return c[index%c.length];
		}
		return colours[index%colours.length];
	}
	/**
	 * 	Get colours.
	 * 
	 * 	@return					The colours.
	 */
	public Color[] getColours(){
		return colours;
	}	
	/**
	 * 	Set colours.
	 * 
	 */
	public void setColours(Color[] colours){
		this.colours = colours;
		updateKey();
		
		notifyDataLayerListeners(StateEvent.CHANGED);
	}
	/**
	 * 	Get labels.
	 * 
	 * 	@return					The labels.
	 */
	public String[] getLabels(){
		return labels;
	}	
	/**
	 * 	Set labels.
	 * 
	 */
	public void setLabels(String[] labels){
		// The label count must equal the set count at the time of the call.
		if (points != null && labels != null)
			Assert.that(labels.length == points.size());
		this.labels = labels;
		updateKey();
		
		notifyDataLayerListeners(StateEvent.CHANGED);
	}
	/**
	 * 	Get a symbol.
	 * 
	 * 	@return					The symbol.
	 */
	public Symbol getSymbol(int index){
		if (symbols == null){
			// Like getColour, the index wraps around the available symbols.
			return Symbols.getStandardSymbol(index%Symbols.NUMBER_SYMBOLS);
		}
		return (symbols[index%symbols.length]);
	}
	/**
	 * 	Get symbols.
	 * 
	 * 	@return					The symbols.
	 */
	public Symbol[] getSymbols(){
		return symbols;
	}	
	/**
	 * 	Set symbols.
	 * 
	 */
	public void setSymbols(Symbol[] symbols){
		this.symbols = symbols;
		updateKey();
		
		notifyDataLayerListeners(StateEvent.CHANGED);
	}
	/**
	 * 	Get symbol size.
	 * 
	 */
	public float getSymbolSize(){
		return symSize;
	}
	/**
	 * 	Set symbols size.
	 * 
	 */
	public void setSymbolSize(float symSize){
		this.symSize = symSize;
		updateKey();
		
		notifyDataLayerListeners(StateEvent.CHANGED);
	}
	/**
	 * 	Get point by index. 
	 * 
	 * 	@param index			Integer array index into the point matrix.
	 * 	@return					The point.
	 */
	public GeoPoint getPointByIndex(int[] index){
		// index[0] selects the set and index[1] the point, matching findNearestGeoPoint's result.
		return points.elementAt(index[0]).toArray()[index[1]];
	}
	/**
	 * 	Get plot key.
	 * 
	 * 	@return					The key.
	 */
	public PlotKey getPlotKey(){
		// The key is built lazily. updateKey does nothing until then, so earlier setter calls only
		// take effect here.
		if (plotKey == null){
			plotKey = new SymbolPlotKey(this, RIGHT, TOP, false);
			updateKey();
		}
		return plotKey;
	}
	/**
	 * 	Update key.
	 */
	protected void updateKey(){
		if (plotKey != null){
			// The key shows only while labels exist.
			plotKey.setVisible(labels != null);
			plotKey.clearRows();
			for (int i=0; labels!=null && i<labels.length; i++){
				// A null label gets no row, but row i still uses colour and symbol i, so the key
				// matches the drawn sets.
				if (labels[i] == null)
					continue;
				Symbol sym = getSymbol(i);
				Symbol[] symArray = sym != null? new Symbol[]{sym}:null; 
				plotKey.addKeyRow(labels[i], symArray, 
											new float[]{symSize}, 
											new Color[]{getColour(i)}, 
											0, null);
			}
		}
	   
	}
	/**
	 * 	Compute the range of the X axis.
	 */
	public AxisExtent computeXAxisExtent(){
		if (points == null)
			return null;
		// Find range of x values.
		double l=-.5, u=.5;
		// NaN and infinite coordinates are skipped. The first finite value seeds both bounds, so
		// the -.5/.5 start values are never returned.
		boolean allNaN = true;
		boolean first = true;
		for (int i=0; i<points.size(); i++){
			GeoPoint[] pls = points.elementAt(i).toArray();
			for (int j=0; j<pls.length; j++){
				double c = pls[j].getX();
				if (!Double.isNaN(c) && !Double.isInfinite(c)){
					if (first){
						l = c;
						u = c;
						first = false;
					}else{
						if (c < l)
							l = c;
						if (c > u)
							u = c;
					}
					allNaN = false;
				}
			}
		}
		// There are no points or no finite x values. A single finite x gives a zero range, which
		// roundExtent returns unrounded.
		if (allNaN)
			return null;
		else
			return PlotUtilities.roundExtent(new AxisExtent(l,u));
	}
	/**
	 * 	Compute the range of the Y axis.
	 */
	public AxisExtent computeYAxisExtent(){
		if (points == null)
			return null;
		// Find range of y values
		double l=-.5, u=.5;
		boolean allNaN = true;
		boolean first = true;
		for (int i=0; i<points.size(); i++){
			GeoPoint[] pls = points.elementAt(i).toArray();
			for (int j=0; j<pls.length; j++){
				double c = pls[j].getY();
				if (!Double.isNaN(c) && !Double.isInfinite(c)){
					if (first){
						l = c;
						u = c;
						first = false;
					}else{
						if (c < l)
							l = c;
						if (c > u)
							u = c;
					}
					allNaN = false;
				}
			}
		}
		// Same rules as computeXAxisExtent, applied to y.
		if (allNaN)
			return null;
		else{
			return PlotUtilities.roundExtent(new AxisExtent(l,u));
		}
	}
	/**
	 * 	Render into the graphics.
	 * 
	 *  @param g				Graphics context.
	 *  @param prg				Drawing area to render into.
	 *  
	 *  @exception PlotException		Thrown if an error occurs in rendering the plot data. 
	 */
	public void drawData(Graphics g, PlotRegionGraphics prg) throws PlotException {
		if (points == null)
			return;

		for (int i=0; i<points.size(); i++){
			// Set i is drawn with colour i and symbol i, the same pairing updateKey uses.
			g.setColor(getColour(i));
			Symbol s = getSymbol(i);
			
			GeoPointSet pointset = points.elementAt(i);
			int n = pointset.numberPoints();
			double[] x = new double[n];
			double[] y = new double[n];
			for (int j=0; j<n; j++){
				GeoPoint ps = pointset.getPoint(j);
				x[j] = ps.getX();
				y[j] = ps.getY();
			}
			prg.drawSymbols(g, x, y, n, s, symSize);
		}
	}
	/**
	 * 	Notification that plot region has been attached. 
	 * 
	 * 	@param pr			The plot region.
	 */
	public void added(PlotRegion pr){
	   	// These listeners must be removed in removed(), or events keep reaching a detached layer.
	   	pr.getDrawingComponent().addMouseMotionListener(this);
		pr.getDrawingComponent().addMouseListener(this);
		super.added(pr);
	}
	/**
	 * 	Notification that plot region has been removed. 
	 * 
	 * 	@param pr			The plot region.
	 */
	public void removed(PlotRegion pr){
	   	pr.getDrawingComponent().removeMouseMotionListener(this);
		pr.getDrawingComponent().removeMouseListener(this);
		super.removed(pr);
	}
	/**
	 * 	Find the index of the nearest point.
	 * 
	 * 	@param p		The location.
	 * 	@param radius	The radius around which to look.
	 * 	@return			The index of the near point, or <CODE>null</CODE>.
	 */
	public int[] findNearestPoint(Point p, float radius){
		// In screen coordinates.
		return findNearestGeoPoint(Screen.toLogical(p), radius);
	}
	/**
	 * 	Find the index of the nearest point.
	 * 
	 * 	@param point	The location.
	 * 	@param radius	The radius around which to look.
	 * 	@return			The index of the near point, or <CODE>null</CODE>.
	 */
	public int[] findNearestGeoPoint(GeoPoint point, float radius){
		PlotRegion pr = getPlotRegion();
		if (pr == null || points == null)
			return null;
		int setIndex = -1, pointIndex = -1;
		// Squared distances avoid a square root. A radius of 8 gives a threshold of 64, and only
		// points strictly inside it match.
		double lastDist = radius*radius;
		for (int i=0; i<points.size(); i++){
			int n = points.elementAt(i).numberPoints();
			for (int j=0; j<n; j++){
				// Try and do comparison in screen coordinates.
				GeoPoint screenPoint = nativeToScreen(pr, points.elementAt(i).getPoint(j));
				double dx = screenPoint.getX()-point.getX(), 
								dy = screenPoint.getY()-point.getY();
				double d = dx*dx + dy*dy;
				// The strict comparison means ties keep the earliest set and point. A zero radius
				// never matches.
				if (d < lastDist){
					lastDist = d;
					setIndex = i;
					pointIndex = j;
				}
			}
		}
		if (setIndex < 0 || pointIndex < 0)
			return null;
		return new int[]{setIndex, pointIndex};
	}	
	/**
	 * 	Translate from native coordinates to physical screen coordinates.
	 * 
	 *  @param pr				Plot region.
	 * 	@return					Transformed.
	 */
	protected GeoPoint nativeToScreen(PlotRegion pr, GeoPoint point){
		return pr.toScreen(point);
	}
	/**
	 * 	Pass a mouse move back up as a DataSelectionListener event.
	 * 
	 *  @param e 				The mouse move.
	 */
	public void mouseMoved(MouseEvent e) {
		// Symbol size serves as the pick radius, and nothing is sent when no point is within it.
		int[] index = findNearestPoint(e.getPoint(), symSize);
		if (index != null){
			notifyDataSelectionListeners(new IndexSelectionEvent(this, e, true, (new int[][]{index})));
		}
	}
	/**
	 * 	Ignore.
	 * 	@param e		Event.
	 */
	public void mouseDragged(MouseEvent e) {}
	/**
	 * 	Ignore.
	 * 	@param e			Event.
	 */
	public void mouseReleased(MouseEvent e) {}
	/**
	 * 	Pass the action back up as a DataSelectionListener event.
	 * 
	 *  @param e 				The mouse click.
	 */
	public void mouseClicked(MouseEvent e) {
		int[] index = findNearestPoint(e.getPoint(), symSize);
		if (index != null)
			notifyDataSelectionListeners(new IndexSelectionEvent(this, e, false,  (new int[][]{index})));
	}
	/**
	 * 	Ignore.
	 * 	@param e		Event.
	 */
	public void mouseEntered(MouseEvent e) {}
	/**
	 * 	Ignore.
	 * 	@param e		Event.
	 */
	public void mouseExited(MouseEvent e) {}
	/**
	 * 	Ignore.
	 * 	@param e		Event.
	 */
	public void mousePressed(MouseEvent e) {}
}
