package au.jalrara.dmpl.ui;

import au.jalrara.app.util.ParserUtils;

/**
 * Bean class for the UI properties specific to the plot data 
 * 
 */
public class UIProperties {
	
	/**
	 * Image based plot
	 */
	boolean imagePlot = false;

	/**
	 * Contour plot
	 */
	boolean contourPlot = false;

	/**
	 * Vector plot
	 */
	boolean vectorPlot = false;

	/**
	 * Point plot
	 */
	boolean pointPlot = false;

	/**
	 * show the main map plot display
	 */
	boolean showMapPlot;

	/**
	 * show the vertical profile plot
	 */
	boolean showProfilePlot;

	/**
	 * show the time series plot
	 */
	boolean showTSPlot;

	/**
	 * show colourmap key for the plot
	 */
	boolean showMapPlotKey;

	/**
	 * show the axis for the profile plot
	 */
	boolean showProfilePlotAxis;

	/**
	 * show the axis for the time series plot
	 */
	boolean showTSPlotAxis;

	/**
	 * vector component to display
	 */
	int vectorComponent = UIConstants.VECTOR_MAGNITUDE;

	/**
	 * show tracks of animated points
	 */
	boolean showTracks = false;
	
	/**
	 * Plot type (see constants defined in UIConstants)
	 */

	private int plotType = UIConstants.PLOT_TYPE_COLOUR_MAP;
	
	/**
	 * can be vars on sediment/atmos
	 */
	private int viewType = UIConstants.OCEAN_MODEL_VIEW;
	
	/**
	 * Constructor
	 * @param vt - view type
	 * @param pt - plot type
	 */
	public UIProperties(String vt, String pt) {
		// this() runs init() first, so every flag starts from its default before the plot type is
		// applied. If pt is not valid, parsePlotType gives -1, which matches no case in
		// setPlotType, so plotType becomes -1 and all four plot flags stay false.
		this();
		setPlotType(parsePlotType(pt));
		// An invalid vt gives the ocean view; a non-empty string that is not recognised gives 0.
		setViewType(parseViewType(vt));
	}
	
	/**
	 * Constructor
	 */
	public UIProperties() {
		// init() does not touch plotType or viewType; those keep their field defaults.
		init();
	}
	
	/**
	 * Set up defaults
	 */
	public void init() {
		// clear the plot type flags
		imagePlot = false;
		contourPlot = false;
		vectorPlot = false;
		pointPlot = false;

		// view related properties
		showMapPlot = true;
		showProfilePlot = true;
		showTSPlot = true;
		showMapPlotKey = false;
		showProfilePlotAxis = true;
		showTSPlotAxis = true;

		// default vector component
		vectorComponent = UIConstants.VECTOR_MAGNITUDE;

		// default display settings for point plots
		showTracks = false;
	}
	
	/**
	 * @param plotType the plotType to set
	 */
	public void setPlotType(int plotType) {
		// Only the four single constants are handled. Any other value (0, -1, a combination) is
		// still stored in plotType, but the boolean flags keep their previous values.
		// PLOT_TYPE_POINT sets both imagePlot and pointPlot.
		this.plotType = plotType;
		switch (this.plotType) {
		case UIConstants.PLOT_TYPE_COLOUR_MAP:
			imagePlot = true;
			contourPlot = false;
			vectorPlot = false;
			pointPlot = false;
			break;
		case UIConstants.PLOT_TYPE_CONTOUR:
			contourPlot = true;
			imagePlot = false;
			vectorPlot = false;
			pointPlot = false;
			break;
		case UIConstants.PLOT_TYPE_VECTOR:
			vectorPlot = true;
			imagePlot = false;
			contourPlot = false;
			pointPlot = false;
			break;
		case UIConstants.PLOT_TYPE_POINT:
			vectorPlot = false;
			imagePlot = true;
			pointPlot = true;
			contourPlot = false;
			break;
		}
	}

	/**
	 * @return the plotType
	 */
	public int getPlotType() {
		return plotType;
	}

	/**
	 * Unlike init(), this turns every show flag off. plotType and viewType are left as they are.
	 */
	public void resetDefaults() {
		// clear the plot type flags
		imagePlot = false;
		contourPlot = false;
		vectorPlot = false;
		pointPlot = false;

		// view related properties
		showMapPlot = false;
		showProfilePlot = false;
		showTSPlot = false;
		showMapPlotKey = false;
		showProfilePlotAxis = false;
		showTSPlotAxis = false;

		// default vector component
		vectorComponent = UIConstants.VECTOR_MAGNITUDE;

		// default display settings for point plots
		showTracks = false;
	}
	
	
	
	/**
	 * Equality test 
	 */
	@Override
	public boolean equals(Object o) {
		// A null argument fails instanceof and returns false. viewType is not part of the
		// comparison.
		if (!(o instanceof UIProperties)) {
			return false;
		}
		UIProperties props = (UIProperties) o;
		boolean isEqual = false;
		if (this.imagePlot == props.imagePlot
				&& this.contourPlot == props.contourPlot
				&& this.pointPlot == props.pointPlot
				&& this.vectorPlot == props.vectorPlot
				&& this.plotType == props.plotType
				&& this.showMapPlot == props.showMapPlot
				&& this.showProfilePlot == props.showProfilePlot
				&& this.showTSPlot == props.showTSPlot
				&& this.showMapPlotKey == props.showMapPlotKey
				&& this.showProfilePlotAxis == props.showProfilePlotAxis
				&& this.showTSPlotAxis == props.showTSPlotAxis
				&& this.vectorComponent == props.vectorComponent
				&& this.showTracks == props.showTracks) {
			isEqual = true;
		}
		return isEqual;
	}

	/**
	 * Hash code, consistent with equals
	 */
	@Override
	public int hashCode() {
		int h = plotType;
		h = 31 * h + vectorComponent;
		boolean[] flags = { imagePlot, contourPlot, pointPlot, vectorPlot,
				showMapPlot, showProfilePlot, showTSPlot, showMapPlotKey,
				showProfilePlotAxis, showTSPlotAxis, showTracks };
		for (boolean f : flags) {
			h = 31 * h + (f ? 1 : 0);
		}
		return h;
	}
	
	/**
	 * Copy method
	 * @param props
	 */
	public void copy(UIProperties props) {
	    // viewType is not copied, so the target keeps its own view type.
	    this.imagePlot = props.imagePlot;
		this.contourPlot = props.contourPlot;
        this.pointPlot = props.pointPlot;
		this.vectorPlot = props.vectorPlot;

		this.showMapPlot = props.showMapPlot;
		this.showProfilePlot = props.showProfilePlot;
		this.showTSPlot = props.showTSPlot;
		this.showMapPlotKey = props.showMapPlotKey;
		this.showProfilePlotAxis = props.showProfilePlotAxis;
		this.showTSPlotAxis = props.showTSPlotAxis;
		this.vectorComponent = props.vectorComponent;
		this.showTracks = props.showTracks;
		this.plotType = props.plotType;
	}
	
	
	/**
	 * Clone method
	 * @return the clone
	 */
	public Object clone() {
		// The clone gets its viewType from the field default, OCEAN_MODEL_VIEW, not from this
		// object.
		UIProperties clone = new UIProperties();
		clone.copy(this);
		return clone;
	}
	

	/**
	 * Check if the plot types specific to the data handlers
	 * have been modified.
	 * @param props
	 * @return true if modified
	 */
	public boolean isPlotTypeModified(UIProperties props) {
		// Only plotType and the four plot flags count. Show flags and the vector component are
		// ignored.
		boolean isModified = false;
		if (this.plotType != props.plotType
				||
				this.contourPlot != props.contourPlot
				||
				this.imagePlot != props.imagePlot
				||
				this.pointPlot != props.pointPlot
				||
				this.vectorPlot != props.vectorPlot) {
			isModified = true;
		}
		return isModified;
	}
	
	
	/**
	 * @return the contourPlot
	 */
	public boolean isContourPlot() {
		// This reads plotType, not the contourPlot flag, so setContourPlot() has no effect on the
		// result.
		if (plotType == UIConstants.PLOT_TYPE_CONTOUR) {
			return true;
		}
		return false;
	}

	/**
	 * @param contourPlot the contourPlot to set
	 */
	public void setContourPlot(boolean contourPlot) {
		// Only the flag changes; isContourPlot() and plotType are unaffected.
		this.contourPlot = contourPlot;
	}

	
	/**
	 * @return true if the plot type includes the colour map
	 */
	public boolean isColourPlot() {
		if (ParserUtils.isTrue(plotType, UIConstants.PLOT_TYPE_COLOUR_MAP)) {
			return true;
		}
		return false;
	}
	
	/**
	 * @return true if the plot type includes points
	 */
	public boolean isPointPlot() {
		
		if (ParserUtils.isTrue(plotType, UIConstants.PLOT_TYPE_POINT)) { 
			return true;
		}
		return false;
	}

	/**
	 * @param plot the imagePlot to set
	 */
	public void setImagePlot(boolean plot) {
		this.imagePlot = plot;
	}
	
	/**
	 * @return the vectorPlot
	 */
	public boolean isVectorPlot() {		
		// Like isContourPlot(), this tests plotType for equality and ignores the vectorPlot flag.
		if (plotType == UIConstants.PLOT_TYPE_VECTOR) {
			return true;
		}
		return false;
	}

	/**
	 * @param plot the vectorPlot to set
	 */
	public void setVectorPlot(boolean plot) {
		this.vectorPlot = plot;
	}
	
	/**
	 * @param plot the pointPlot to set
	 */
	public void setPointPlot(boolean plot) {
		this.pointPlot = plot;
	}

	/**
	 * @return the showMapPlot
	 */
	public boolean isShowMapPlot() {
		return showMapPlot;
	}
	/**
	 * @param showMapPlot the showMapPlot to set
	 */
	public void setShowMapPlot(boolean showMapPlot) {
		this.showMapPlot = showMapPlot;
	}
	/**
	 * @return the showMapPlotKey
	 */
	public boolean isShowMapPlotKey() {
		return showMapPlotKey;
	}
	/**
	 * @param showMapPlotKey the showMapPlotKey to set
	 */
	public void setShowMapPlotKey(boolean showMapPlotKey) {
		this.showMapPlotKey = showMapPlotKey;
	}
	/**
	 * @return the showProfilePlot
	 */
	public boolean isShowProfilePlot() {
		return showProfilePlot;
	}
	/**
	 * @param showProfilePlot the showProfilePlot to set
	 */
	public void setShowProfilePlot(boolean showProfilePlot) {
		this.showProfilePlot = showProfilePlot;
	}
	/**
	 * @return the showProfilePlotAxis
	 */
	public boolean isShowProfilePlotAxis() {
		return showProfilePlotAxis;
	}
	/**
	 * @param showProfilePlotAxis the showProfilePlotAxis to set
	 */
	public void setShowProfilePlotAxis(boolean showProfilePlotAxis) {
		this.showProfilePlotAxis = showProfilePlotAxis;
	}
	/**
	 * @return the showTracks
	 */
	public boolean isShowTracks() {
		return showTracks;
	}
	/**
	 * @param showTracks the showTracks to set
	 */
	public void setShowTracks(boolean showTracks) {
		this.showTracks = showTracks;
	}
	/**
	 * @return the showTSPlot
	 */
	public boolean isShowTSPlot() {
		return showTSPlot;
	}
	/**
	 * @param showTSPlot the showTSPlot to set
	 */
	public void setShowTSPlot(boolean showTSPlot) {
		this.showTSPlot = showTSPlot;
	}
	/**
	 * @return the showTSPlotAxis
	 */
	public boolean isShowTSPlotAxis() {
		return showTSPlotAxis;
	}
	/**
	 * @param showTSPlotAxis the showTSPlotAxis to set
	 */
	public void setShowTSPlotAxis(boolean showTSPlotAxis) {
		this.showTSPlotAxis = showTSPlotAxis;
	}
	/**
	 * @return the vectorComponent
	 */
	public int getVectorComponent() {
		return vectorComponent;
	}
	/**
	 * @param vectorComponent the vectorComponent to set
	 */
	public void setVectorComponent(int vectorComponent) {
		this.vectorComponent = vectorComponent;
	}
	/**
	 * @return the viewType
	 */
	public int getViewType() {
		return viewType;
	}
	/**
	 * @param viewType the viewType to set
	 */
	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
	
	/**
	 * Parse the view type
	 * @param vt
	 * @return the view type; ocean model if none is given
	 */
	public static int parseViewType(String vt) {
		// "ocean" gives 1 through type++, which equals OCEAN_MODEL_VIEW. Matching is exact and
		// case-sensitive.
		int type = 0;
		if (!ParserUtils.valid(vt)) {
			return UIConstants.OCEAN_MODEL_VIEW;
		}
		
		if (vt.equals("ocean")) {
			type++;
		}
		else if (vt.equals("atmos")) {
			type += UIConstants.ATMOS_MODEL_VIEW;
		}
		else if (vt.equals("sed")) {
			type += UIConstants.SEDIMENT_MODEL_VIEW;
		}
		return type;
	}

	
	
	/**
	 * Parse the plot type
	 * @param vt
	 * @return the plot type; -1 if none is given
	 */
	public static int parsePlotType(String vt) {
		// Matching is exact, so at most one branch applies. For example, "point" gives 8 and
		// "image" gives 1 (PLOT_TYPE_COLOUR_MAP, through type++). An unknown string gives 0.
		int type = 0;
		if (!ParserUtils.valid(vt)) {
			return -1; 
		}
		if (vt.equals("point")) {
			type += UIConstants.PLOT_TYPE_POINT;
		}
		
		if (vt.equals("image")) {
			type++;
		}
		else if (vt.equals("contour")) {
			type += UIConstants.PLOT_TYPE_CONTOUR;
		}
		else if (vt.equals("vector")) {
			type += UIConstants.PLOT_TYPE_VECTOR;
		}

		return type;
	}
}
