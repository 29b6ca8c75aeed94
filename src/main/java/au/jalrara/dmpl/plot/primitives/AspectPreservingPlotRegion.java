package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.dmpl.geom.GeoPoint;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.io.Serializable;

/**
 * A PlotRegion that guarentees to maintain the aspect between the x and y
 * axes.   This is a non-independent axes plot region.
 */
public class AspectPreservingPlotRegion extends  PlotRegion implements 
			ComponentListener, Serializable {
	/**
	 * The justification for the region (5 is centred)
	 */
	protected int justification	= CENTRE;
	
	/**
	 * The imaginary point that is the origin for the plot
	 */
	protected GeoPoint origin 	= new GeoPoint(0,0);
	
	/**
	 * The scale factor between screen to world units
	 */
	protected double scalef		= 1;
	
	/**
	 * The screen width
	 */
	protected transient int swidth;
	
	/**
	 * The screen height
	 */
	protected transient int sheight;

	/**
	 * The offset coordinates
	 */
	protected transient double xoff,yoff;
	
	/**
	 * Construct an initialise a new AspectPreservingLayer using defaults
	 */
	public AspectPreservingPlotRegion() {
		super(new PlotAxis(),new PlotAxis());
		initialise(justification,origin,scalef);
	} //	end	AspectPreservingPlotRegion

	/**
	 * Construct and initialise a new AspectPreservingLayer using the supplied
	 * parameters.  
	 * 
	 * @param j		The justification
	 * @param o		The origin
	 * @param sf	The scale factor
	 */
	public AspectPreservingPlotRegion(int j, GeoPoint o, double sf) {
		super(new PlotAxis(),new PlotAxis());
		initialise(j,o,sf);
	} //	end	AspectPreservingPlotRegion
	
	/**
	 * Construct and initialise a new AspectPreservingPlotregion.  
	 * 
	 * @param xa	The x axis
	 * @param ya	The y axis
	 * @param j		The justification
	 * @param o		The origin
	 * @param sf	The scale factor
	 */
	public AspectPreservingPlotRegion(PlotAxis xa, PlotAxis ya, 
												 			   int j, GeoPoint o, double sf) {
		super(xa,ya);
		initialise(j,o,sf);
	} //	end	AspectPreservingPlotRegion

	/**
	 * Only stores the values; no extents are computed until a plot panel is attached and
	 * internalSetExtent can act on them.
	 */
	protected void initialise(int j, GeoPoint o, double sf) {
		justification 	= j;
		origin			= o;
		scalef			= sf;
	} //	end	initialise
	
    /**
     * This method is called when the plot panel has been initialised.   
     * 
     * @param pp	The PlotPanel this component is attached to.
     */
    protected void setPlotPanel(PlotPanel pp) {
    	// The superclass call must come first, because internalSetExtent does nothing until
    	// getPlotPanel() returns a panel.
    	super.setPlotPanel(pp);		//	We first allow the super class to deal with it
    	if (pp != null) {	//	Then make sure the extent is valid
    		internalSetExtent(justification,origin,scalef);

    		//	And the following forces the size of axis views to be recalculated
    		getDrawingComponent().addComponentListener(this);
    	}
    } //	end	setPlotPanel

	/**
	 * Set the justification, origin and scaleFactor for this layer.  At least
	 * one axis is packed so that if the aspect requires that then it will fill 
	 * over all or part of the other axes.
	 * <p>
	 * The justification defines how the non-axis packed will be aligned if
	 * fully packed.
	 * 
	 * @param j		The justification to use
	 * @param o		The origin of the packed axes
	 * @param sf	The scale factor
	 */
	public void setExtent(int j, GeoPoint o, double sf) {
		// Takes effect only once a plot panel is attached; before that internalSetExtent ignores
		// the call and none of the three values is stored.
		internalSetExtent(j,o,sf);
	} //	end	setExtent

    /**
     * Obtain the scaling factor this plot region is using to map world units 
     * to screen Coordinates.
     *		
     * @return 	The scale factor.
     */
	public double getScaleFactor() {
		return (scalef);
	} //	end	getScaleFactor

    /**
     * Set the scaling factor this plot region is using to map world units 
     * to screen Coordinates.
     *		
     * @param sf 	The scale factor factor.
     */
	public void setScaleFactor(double sf) {
		internalSetExtent(justification,origin,sf);
	} //	end	setScaleFactor

	/**
	 * Obtain the origin used by this region.
	 * 
	 * @return	The origin used in the transformation.
	 */
	public GeoPoint getOrigin() {
		return (origin);
	} //	end	getOrigin
	
    /**
     * Set the origin this plot region is using to map world units 
     * to screen Coordinates.
     *		
     * @param o 	The origin.
     */
	public void setOrigin(GeoPoint o) {
		internalSetExtent(justification,o,scalef);
	} //	end	setOrigin

	/**
	 * Obtain the justification used by this plot region.
	 * 
	 * @return	The justification.
	 */
	public int getJustification() {
		return(justification);
	} //	end	getJustification
	
    /**
     * Set the justification this plot region is using.
     *		
     * @param j 	The justification.
     */
	public void setJustification(int j) {
		internalSetExtent(j,origin,scalef);
	} //	end	setJustification
	
	/**
	 * Return true if this plot region allows the self-scaling of axes. For
	 * example the x axis and y axis can have step's sized independently.
	 * 
	 * @return	true if the axes independent.
	 */
	public boolean independentAxes() {
		// Returning false means both axes share one scale, the rule that fitToExtents and the axis
		// setters keep.
		return (false);
	} //	end	independentAxes
	
	/**
	 * Validation of the components done here because the absolute size of the
	 * drawing component may have changed.
	 */
	public void validate() {
		
		//	Reapply the extent
		internalSetExtent(justification,origin,scalef);
		super.validate();
	} //	end	validate

	/**
	 * Set the justification, origin and scaleFactor for this layer.  At least
	 * one axis is packed so that if the aspect requires that then it will fill 
	 * over all or part of the other axes.
	 * 
	 * @param j		The justification to use
	 * @param o		The origin of the packed axes
	 * @param sf	The scale factor
	 */
	protected void internalSetExtent(int j, GeoPoint o, double sf) {
		
		//	Check if the DrawingComponent has been initialised
		if (getPlotPanel() != null) {

			//	Obtain the panel size
			Dimension d = getSize();

			//	Set up the packing parameters
			justification 	= j;
			// A copy is stored because fitToExtents and the axis setters move origin in place with
			// setLocation, which would otherwise alter the caller's point.
			origin			= new GeoPoint(o.getX(),o.getY());
			scalef			= sf;
			
			//	Now set up the two extents
			computeAndSetExtents(d.width,d.height);
		} //	end if
	} //	end	internalSetExtent
	
	/**
	 * Internal method for computing the axes extents given the width and
	 * height of the plot panel area.
	 * 
	 * @param width		The width of the plot panel
	 * @param height	The height of the plot panel
	 */
	protected void computeAndSetExtents(int width, int height) {
		
		//	Store the screen width and height
		swidth	= width;
		// The size is stored even when zero, so fitToExtents and the axis setters, which check
		// these fields, also skip their work until a real size arrives.
		sheight	= height;

		//	Do nothing if the width or height are zero
		if ((swidth == 0) || (sheight == 0))
			return;
		
		//	Determine the screen offsets in world coordinates
		xoff = getXOffset() * swidth;
		// Screen position of the world origin, measured from the left and from the bottom. With
		// justification 5 and a 400 x 300 area, xoff is 200 and yoff is 150, so the origin sits at
		// the centre.
		yoff = getYOffset() * sheight;
		
		//	Determine the origin
		GeoPoint ll = fromScreen(new GeoPoint(0,sheight));
		// Screen y grows downwards, so (0, sheight) is the lower left corner and (swidth, 0) the
		// upper right.
		GeoPoint ur = fromScreen(new GeoPoint(swidth,0));
		
		//	Set up the extents
		fitToExtents(
			new AxisExtent(ll.getX(),ur.getX()),
			new AxisExtent(ll.getY(),ur.getY()));
		
	} //	end	computeAndSetExtents

	/**
	 * Should assign the extents based those supplied in the parameters.  This
	 * is used where axes are independent.
	 * 
	 * @param xe	The XAxis extent
	 * @param ye	The YAxis extent
	 */
	public synchronized void fitToExtents(AxisExtent xe, AxisExtent ye) {

		//	Don't do anything if we are already carrying out an
		//	update
		if (changeInProgress)
			return;
		// Both sizes are divisors below.
		if ((swidth == 0) || (sheight == 0))
			return;
		
		//	Set flag
		changeInProgress 	= true;
		
		// A null extent leaves that axis with a scale of 1 and its current origin coordinate.
		double scalex		= 1;
		double xorg			= origin.x;
		double yorg			= origin.y;
		if (xe != null) {
			// World units per pixel, with the origin placed at the justification fraction along
			// the extent. For 0..100 over 200 pixels, centred, this gives 0.5 and an origin x of
			// 50.
			scalex	= xe.getRange() / (double)swidth;
			xorg	= getXOffset() * xe.getRange() + xe.getLower();
		} //	end if
		
		double scaley		= 1;
		if (ye != null) {
			scaley	= ye.getRange() / (double)sheight;
			yorg	= getYOffset() * ye.getRange() + ye.getLower();
		} //	end if
		
		//	Determine the scale factor
		scalef = scalex > scaley ? scalex : scaley;
		// The larger scale is kept so both requested extents fit, and the other axis then shows
		// more than asked. With x 0..100 over 200 pixels (0.5) and y 0..100 over 100 pixels (1.0),
		// scalef is 1.0 and the x axis spans 200 units.
		origin.setLocation(xorg,yorg);
		
		//	Determine the origin
		GeoPoint ll = fromScreen(new GeoPoint(0,sheight));
		// The corners are recomputed from the single chosen scale, so both axes share it.
		GeoPoint ur = fromScreen(new GeoPoint(swidth,0));

		//	Now set up the extents, this should result in propetyChange() method
		//	being invoked.
		try {
			// changeInProgress is already set, so the property change these calls raise returns
			// from setXAxisExtent or setYAxisExtent without recursing.
			xaxis.setAxisExtent(ll.getX(),ur.getX());
			yaxis.setAxisExtent(ll.getY(),ur.getY());
		} //	end try
		catch (PropertyVetoException ex) {
			// A vetoed extent is reported to the user, and the flag is still cleared below.
			GUIUtilities.displayException(ex);
		} //	end catch
		
		//	Reset flag
		changeInProgress = false;
		
	} //	end	fitToExtents

	/**
	 * Set the passed x axis extent, any change in the axis results in the 
	 * axis extents being correctly recomputed
	 * 
	 * @param e		The new XAxisExtent
	 */
	protected synchronized void setXAxisExtent(AxisExtent e) {
		
		//	Don't do anything if we are already carrying out an
		//	update
		if (changeInProgress)
			return;
		if (swidth == 0)
			return;
		
		//	Set flag
		changeInProgress 	= true;
		
		//	Determine the scale factor
		scalef = e.getRange() / (double)swidth;
		// Only the x origin follows the new extent; the y origin is kept and the y axis is
		// re-derived from the new scale.
		origin.setLocation(getXOffset() * e.getRange() +
										 e.getLower(),origin.getY());
		
		//	Determine the origin
		GeoPoint ll = fromScreen(new GeoPoint(0,sheight));
		GeoPoint ur = fromScreen(new GeoPoint(swidth,0));

		//	Now set up the extents, this should result in propetyChange() method
		//	being invoked.
		try {
			// The y axis is recalculated from the new scale, while the x axis receives the extent
			// exactly as given.
			yaxis.setAxisExtent(ll.getY(),ur.getY());
			xaxis.setAxisExtent(e);
		} //	end try
		catch (PropertyVetoException ex) {
			GUIUtilities.displayException(ex);
		} //	end catch
			
		//	Reset flag
		changeInProgress = false;
	} //	end	setXAxisExtent

	/**
	 * Set the passed y axis extent, any change in the axis results in the 
	 * axis extents being correctly recomputed
	 * 
	 * @param e		The new YAxisExtent
	 */
	protected synchronized void setYAxisExtent(AxisExtent e) {
		
		//	Don't do anything if we are already carrying out an
		//	update
		if (changeInProgress)
			return;
		if (sheight == 0)
			return;
		
		//	Set flag
		changeInProgress 	= true;
		
		//	Determine the scale factor
		scalef = e.getRange() / (double)sheight;
		// Mirror of setXAxisExtent, with the roles of the axes swapped.
		origin.setLocation(origin.getX(),getYOffset() * e.getRange() + 
														e.getLower());
		
		//	Determine the origin
		GeoPoint ll = fromScreen(new GeoPoint(0,sheight));
		GeoPoint ur = fromScreen(new GeoPoint(swidth,0));

		//	Now set up the extents, this should result in propetyChange() method
		//	being invoked.
		try {
			xaxis.setAxisExtent(ll.getX(),ur.getX());
			yaxis.setAxisExtent(e);
		} //	end try
		catch (PropertyVetoException ex) {
			GUIUtilities.displayException(ex);
		} //	end catch

		//	Reset flag
		changeInProgress = false;
	} //	end	setYAxisExtent

	/**
	 * Method called when a property being monitored has changed.
	 * 
     * @param pce   The property change event.
	 */
	public void propertyChange(PropertyChangeEvent pce) {
		
		//	Extract relevant vales from the property change event
		String propName	 = pce.getPropertyName();
		
		//	If the property name is the axis extent we update the end points of
		//	the axis
		if (propName.equals("plot.axis.extent")) {
			// Events with this name are assumed to come from a PlotAxis; any other source would
			// fail the cast.
			PlotAxis pa = (PlotAxis)pce.getSource();

			//	Now obtain the unit interval for the x and y axis, etc
			if (pa.equals(xaxis))
				setXAxisExtent(xaxis.getAxisExtent());
			else if (pa == yaxis)
				setYAxisExtent(yaxis.getAxisExtent());
		} //	end if ...

		//	Ensure that axis views get to process the change also also
		super.propertyChange(pce);
	} //	end	propertyChange

	/**
	 * Convert a screen position to a true location in coordinate space.
	 * 
	 * @param p		The screen position
	 * @return		The coordinate.
	 */
	public GeoPoint fromScreen(GeoPoint p) {
		// Inverse of toScreen. With a 400 x 300 area, justification 5, scalef 0.5 and origin (10,
		// 20), screen point (0, 300) maps to (-90, -55).
		return (new GeoPoint(	(p.getX() - xoff) * scalef	+ origin.getX(),
								(sheight - p.getY() - yoff) * scalef	+ origin.getY())
		);
	} //	end fromScreen

	/**
	 * Convert a collection of screen location/vectors to coordinate/vectors.
	 * 
	 * @param sx		The x screen locations/vectors
	 * @param sy		The y screen locations/vectors
	 * @param n			The number of locations/vectors
	 * @param cx		The x coordinate array
	 * @param cy		The y coordinate array
	 */
	public void fromScreen(float [] sx, float [] sy,int n,
					  					  double [] cx, double [] cy) {
		// Only the first n entries are read or written, so all four arrays must hold at least n.
		for(int i = 0; i < n; i++) {
			cx[i] = (sx[i] - xoff) * scalef	+ origin.getX();
			cy[i] = (sheight - sy[i] - yoff) * scalef + origin.getY();
		}
	} //	end fromScreen

	/**
	 * Convert a coordinate position to a screen position
	 * @param c	The coordinate
	 * @return  A screen point.
	 */
	public GeoPoint toScreen(GeoPoint c) {
		double v 	= (c.getX() - origin.getX()) / scalef + xoff;
		// Pixel values are clamped to plus or minus 20000, so points far outside the view,
		// including the infinities a zero scalef produces, stay bounded. NaN is not clamped.
		float nx	= (float)(v < -20000? -20000 : (v > 20000? 20000 : v));
		v 			= (c.getY() - origin.getY()) / scalef + yoff;
		// The clamp is applied before the flip, so y ends up between sheight - 20000 and sheight +
		// 20000.
		float ny	= (float)sheight - 
						(float)(v < -20000 ? -20000 : (v > 20000? 20000 : v));
		return (new GeoPoint(nx,ny));
	} //	end	toScreen
	
	/**
	 * Convert a collection of coordinates to screen positions.
	 * @param cx	The x coordinate array
	 * @param cy	The y coordinate array
	 * @param n			The number of locations/vectors
	 * @param sx		The x screen locations/vectors
	 * @param sy		The y screen locations/vectors
	 */
	public void toScreen(double [] cx, double [] cy, int n, 
								 		 float sx[], float [] sy) {
		for(int i = 0; i < n; i++) {
			// Same transform and clamping as the single point toScreen.
			double v	= (cx[i] - origin.getX()) / scalef	+ xoff;
					 sx[i]		= (float)(v < -20000? -20000 : 
									  					(v > 20000? 20000 : v));
					 v 			= (cy[i] - origin.getY()) / scalef	+ yoff;
					 sy[i]		= (float)(sheight - 
					 	 			(v < -20000 ? -20000 : 
									   (v > 20000? 20000 : v)));
		} //	end for
	} //	end toScreen
	
	/**
	 * Obtain a string description of the plot region.
	 * 
	 * @return	A string description of the plot region.
	 */
	public String toString() {
		return ("Aspect preserving plot region");
	} //	end	toString
		
    /**
     * Obtain the offset in units (0.0 -> 1.0) for the x origin.
     *
     * @return  the offset.
     */
    public double getXOffset() {
        double offset = 0.0;
        // Justification is a 3 x 3 grid numbered 1 to 9 from the lower left: 1, 4 and 7 align
        // left, 2, 5 and 8 centre, and 3, 6 and 9 right. Any other value behaves like 1.
        switch (justification) {
        case BOTTOM_CENTRE :
        case CENTRE :
        case TOP_CENTRE :
            offset = 0.5;
            break;
        case BOTTOM_RIGHT :
        case CENTRE_RIGHT :
        case TOP_RIGHT :
            offset = 1.0;
            break;
        } //  end switch
        return (offset);
    } //  end getXOffset

    /**
     * Obtain the offset in units (0.0 -> 1.0) for the y origin.
     *
     * @return  the offset.
     */
    public double getYOffset() {
        double offset = 0.0;
        // 1, 2 and 3 align to the bottom, 4, 5 and 6 to the middle, and 7, 8 and 9 to the top,
        // because yoff is measured up from the bottom edge.
        switch (justification) {
        case CENTRE_LEFT :
        case CENTRE :
        case CENTRE_RIGHT :
            offset = 0.5;
            break;
        case TOP_LEFT :
        case TOP_CENTRE :
        case TOP_RIGHT :
            offset = 1.0;
            break;
        } //  end switch
        return (offset);
    } //  end getYOffset

	/**
 	 * Called when a component is resized, if the drawing component has been
 	 * resized by updating the plot panel then it is automatically resized
 	 * 
     * @param e     the component event.
 	 */
	public void componentResized(ComponentEvent e) {

		//	Obtain the panel size
		Dimension d = getSize();

		//	Now set up the two extents
		computeAndSetExtents(d.width,d.height);

	} //	end	componentResized

	/**
	 * Not relevent
	 * 
     * @param e     the component event.
	 */
	public void componentMoved(ComponentEvent e) {} //	end componentMoved

	/**
	 * Not relevent
	 * 
     * @param e     the component event.
	 */
	public void componentHidden(ComponentEvent e) {} //	end componentHidden

	/**
	 * Not relevent
	 * 
     * @param e     the component event.
	 */
	public void componentShown(ComponentEvent e) {} //	end componentShown

} //	end	class AspectPreservingPlotRegion
