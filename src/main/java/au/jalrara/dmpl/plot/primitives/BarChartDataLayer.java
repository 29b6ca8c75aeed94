package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.symbols.Symbol;
import au.jalrara.app.ui.symbols.Symbols;
import au.jalrara.app.util.Assert;
import au.jalrara.app.util.event.StateEvent;

import java.awt.Color;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Data layer for plotting a bar chart.   The data is supplied as a double
 * array of N categories.  The plot must have a PlotAxis with exactly N 
 * steps.
 *
 */
public class BarChartDataLayer extends DataLayer 
										implements ComputableExtents,PropertyChangeListener {
	/**
	 * The number of bins in the axis
	 */
	protected int nBins;
	
	/**
	 * The data this layer plots
	 */
	protected double [][] data;
	
	/**
	 * The data set labels
	 */
	protected String [] labels;
	
	/**
	 * The colours used by this barchart
	 */
	protected Color [] colours;
	
	/**
	 * The bars can be horizontal (2, bins on the y axis) or vertical
	 * (3, bins on the x axis)
	 */
	protected int orientation = HORIZONTAL;
	
	/**
	 * The bin axis
	 */
	protected PlotAxis binAxis;
	
	/**
	 * The border space as a fraction of a bar
	 */
	protected double barBorder	= 0.02;
	
	/**
	 * The colour to use for the border.
	 */
	protected Color borderColour = Color.black;
	
	/**
	 * The plot key for the chart
	 */
	protected SymbolPlotKey plotKey		= null;
	
	/**
	 * Construct and initialise a BarChartDataLayer.  
	 */
	public BarChartDataLayer() {
		this(null,null,null,null);
	} //	end constructor

	/**
	 * Construct and initialise a BarChartDataLayer with a given binAxis
	 * 
	 * @param binAxis		The binAxis.
	 */
	public BarChartDataLayer(PlotAxis binAxis) {
		this(null,null,null,binAxis);
	} //	end constructor

	/**
	 * Construct an initialise with the supplied data.
	 */
	public BarChartDataLayer(double [][] data, 
							 				 Color [] colours, 
							 				 String [] labels,
							 				 PlotAxis binAxis) {
		
		//	Ensure that any changes in the binAxis extent are observed
		this.binAxis = binAxis;
		// The layer listens to the bin axis so that a change in the number of bins clears the
		// data; see propertyChange.
		if (binAxis != null)
			this.binAxis.addPropertyChangeListener(this);
		// Read after binAxis is assigned, since numberBins depends on it.
		nBins = (binAxis != null) ? numberBins() : 0;
		
		//	Record the data, colours and labels
		this.data 		= data;
		this.colours 	= colours;
		this.labels		= labels;
	} //	end constructor
	
	/**
	 * Make sure we unbind 
	 */
	public void finalize() {
		// Removes the listener registered in the constructor.
		if (binAxis != null)
			binAxis.removePropertyChangeListener(this);
	} //	end	finalize
	
	/**
	 * Internal method for returning the number of bins in the binAxis
	 * for this graph.
	 * 
	 * @return	The number of bins used in the axis.
	 */
	public int numberBins() {
		// The bin count is the upper bound truncated to an int, and the lower bound is ignored. An
		// upper bound of 5.7 gives 5 bins.
		return ((int)binAxis.getAxisExtent().getUpper());
	} //	end	numberBins
	
    /**
     * Obtain the number of sets in the data collection used by this data layer.
     *
     * @return  The number of sets.
     */
	public int numberSets() {
		// A null data array counts as zero sets.
		return (data != null ? data.length : 0);
	} //	end	numberSets
    
    /**
     * Obtain the number of sets in the data collection used by this data layer.
     *
     * @return  The number of sets.
     */
	public int getNumberSets() {return (data != null ? data.length : 0);} 
    
    /**
     * Obtain the data associated with set 'setIndex'.
     *
     * @param	setIndex	The index of the set whose data we are returning
     * @return  The data set.
     */
    public final double [] getDataByIndex(int setIndex) {
    	Assert.that(data != null);
    	Assert.that((setIndex >= 0) && (setIndex < data.length));
    	// The stored row itself is returned, so changes made through it bypass listener
    	// notification.
    	return (data[setIndex]);         
    } //  end getDataByIndex

    /**
     * Set the category data for some category.
     *
     * @param	setIndex	The index of the set whose data we are assigning
     * @param	catData		The data for this set
     */
    public void setDataByIndex(int setIndex, double [] catData) {
    	Assert.that(data != null);
    	Assert.that((setIndex >= 0) && (setIndex < data.length));
    	// Copies into the existing row rather than replacing it. A catData longer than the row
    	// throws, and a shorter one leaves the trailing values unchanged.
    	System.arraycopy(catData,0,data[setIndex],0,catData.length);
    	notifyDataLayerListeners(StateEvent.CHANGED);
    } //  end setDataByIndex

    /**
     * Obtain the category data.
     *
     * @return      the data.
     */
    public double [][] getData() {
    	return (data);
    } //  end getData

    /**
     * Set the category data.
     *
     * @param data      the data to set.
     */
    public void setData(double [][] data) {
		// Colours and labels are per set, so they are dropped when data is cleared or the number
		// of sets changes. numberSets() here still counts the old data.
		if ((data == null) || (data.length != numberSets())) {
			colours	= null;
			labels	= null;
		} //	end if
		// The array is kept by reference, not copied.
		this.data = data;
		updateKey();
    	notifyDataLayerListeners(StateEvent.CHANGED);
    } //  end setData

    /**
     * Obtain the colour associated with set 'setIndex'.
     *
     * @param	setIndex	The index of the set whose colour we are obtaining
     * @return  The colour for this set
     */
    public Color getColour(int setIndex) {
    	if (colours == null) {
    		Color c[] = PlotUtilities.getColourSequence();
    		// Set indices wrap around the palette: with five colours, set 6 takes colour 1.
    		return (c[setIndex % c.length]);
    	} //	end if
    	return (colours[setIndex % colours.length]);
    } //  end getColour

    /**
     * Obtain the entire set of colours.
     *
     * @return	The colours.
     */
    public Color [] getColours() {
    	return (colours);
    } //  end getColours

    /**
     * Set the entire set of colours.
     *
     * @param	colours	The colours to use.
     */
    public void setColours(Color[] colours) {
    	// The length check applies only when both data and colours are present.
    	if (data != null && colours != null)
    		Assert.that(colours.length == data.length);
    	this.colours = colours;
		updateKey();
    	notifyDataLayerListeners(StateEvent.CHANGED);
    } //	end setColours

    /**
     * Obtain the entire set of labels.
     *
     * @return	The labels.
     */
    public String [] getLabels() {
    	return (labels);
    } //	end	getLabels

    /**
     * Set the entire set of labels
     *
     * @param labels    the set of labels.
     */
    public void setLabels(String [] labels) {
    	if (data != null && labels != null)
    		Assert.that(labels.length == data.length);
		this.labels		= labels;
		updateKey();
		notifyDataLayerListeners(StateEvent.CHANGED);
    } //	end setLabels

	/**
	 * Obtain a PlotKey that describes this dataLayer,  The plot key provides
	 * a two column text/symbol entry for each class the layer represents.
	 * 
	 * @return	A PlotKey for this layer.
	 */
	public PlotKey getPlotKey() {
		// The key is built on first request, and updateKey calls made before that do nothing.
		if (plotKey == null) {
			plotKey = new SymbolPlotKey(this,
									  RIGHT,
									  TOP,
									  false);
			updateKey(); 	//	Ensure that the key is correct
		} //	end if
		return (plotKey);
	} //	end getPlotKey
	
	/**
	 * Update the plot key for this plot layer.
	 */
	protected void updateKey() {
		if (plotKey != null) {
			// The key is hidden when there are no labels, and sets with a null label get no row.
			plotKey.setVisible(labels != null);	//	Don't show if no labels
			plotKey.clearRows();
			int nCat = numberSets();
			for(int i = 0; (labels != null) && (i < nCat); i++) 
				if (labels[i] != null) {
					//	Create a paired symbol
					plotKey.addKeyRow(labels[i],
											new Symbol[] {
													Symbols.getStandardSymbol(Symbols.FILLED_SQUARE),
										  			Symbols.getStandardSymbol(Symbols.OPEN_SQUARE),
										  		},
										  		new float[]{
													10,10,
												},
												new Color[]{
													getColour(i),
													borderColour
												},0,null);
				} //	end for
		} //	end if
	} //	end	updateKey

	/**
	 * Policy for doing stuff when added to a PlotRegion, in this case it is
	 * important we know if the bin axis matches either the x or y axis as
	 * this needs accounting for when calculating the axis extents.
	 * 
	 * @param pr	The PlotRegion this DataLayer is being added to
	 */
	public void added(PlotRegion pr) {
		// The bin axis must be one of the region's axes. Bins on the x axis give vertical bars
		// (3); bins on the y axis give horizontal bars (2).
		Assert.that((pr.getXPlotAxis() == binAxis) ||
				    (pr.getYPlotAxis() == binAxis));
		if (pr.getXPlotAxis() == binAxis)
			orientation = VERTICAL;
		else if (pr.getYPlotAxis() == binAxis)
			orientation = HORIZONTAL;
	} //	end	added
	
	/**
	 * We don't change the data layer in response to binAxis extent changes
	 * however if a its number of bins changes we must force recalculation
	 * of the axis extents.
	 * 
	 * @param	e	The property change event.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		// An extent change that keeps the same truncated upper bound leaves the data alone. A new
		// bin count discards it, because the rows were sized for the old count.
		int nb = numberBins();
		if (nb != nBins) {
			data = null;
			nBins = nb;
	    	notifyDataLayerListeners(StateEvent.CHANGED);
		} //	end if
	} //	end	propertyChange

    /**
     * If the data layer has computeable extents then this method should
     * compute the extent for the X axis.
     */
    public AxisExtent computeXAxisExtent() {
    	// The bin axis runs from 0 to nBins, one unit per bin; the value axis takes the data
    	// range.
    	if (orientation == VERTICAL)
    		return (new AxisExtent(0,nBins));
    	return (getDataRange());
    } //	end	computeXAxisExtent
	
    /**
     * If the data layer has computeable extents then this method should
     * compute the extent for the Y axis.
     */
	public AxisExtent computeYAxisExtent() {
		if (orientation == HORIZONTAL)
    		return (new AxisExtent(0,nBins));
    	return (getDataRange());
	} //	end	computeYAxisExtent

	/**
	 * Draw the contents of this data layer transformed using the associated 
	 * plot region accessed via the supplied PlotGraphics object.   This is
	 * ultimately called from the plot region.
	 *
	 * @param g		The Graphics object on which to draw.
	 * @param prg	The plot region graphics for graphics transformation.
	 */
	public synchronized void drawData(Graphics g, PlotRegionGraphics prg) 
															throws PlotException {
		
		//	Do nothing if no data to plot
		if (data == null)
			return;
		
		//	Plot the data
		double x[]	= new double[4];
		double y[]	= new double[4];
		// Sets sit side by side within each bin. With 2 sets and a border of 0.02, each bar is
		// 0.48 wide; in bin 3, set 0 spans 3.02 to 3.50 and set 1 spans 3.50 to 3.98.
		for(int i = 0;i < data.length; i++) {
			for(int j = 0; j < data[i].length; j++) {
				
				//	Ignore if the data is NaN
				if (Double.isNaN(data[i][j]))
					continue;
				
				//	Determine location
				double width	= (1.0 / (double)data.length) * 
									(1.0 - (barBorder * 2.0));
				double offset	= j + (i * width) + barBorder;
				switch (orientation) {
				case HORIZONTAL :
					x[0]	= 0;	y[0]	= offset;
					x[1]	= 0; 	y[1]	= offset + width;
					// Bars run from zero to the value, so negative values extend below or to the
					// left of zero.
					x[2]	= data[i][j];
					y[2]	= offset + width;
					x[3]	= data[i][j];
					y[3]	= offset;
					break;
				case VERTICAL :
					x[0]	= offset; 				y[0]	= 0;
					x[1]	= offset + width;		y[1]	= 0;
					x[2]	= offset + width; 		y[2]	= data[i][j];
					x[3]	= offset;				y[3]	= data[i][j];
					break;
				} //	end switch
				
				//	Draw the polygon
				g.setColor(getColour(i));
				// The fill is drawn first, so the outline in the border colour sits on top.
				prg.drawPolygon(	g,		//	The graphics context
													x,		//	The X axis values
													y,		//	The Y axis values
													4,		//	Number of points
													true);	//	Fill
				
				//	Draw border
				g.setColor(borderColour);
				prg.drawPolygon(	g,		//	The graphics context
													x,		//	The X axis values
													y,		//	The Y axis values
													4,		//	Number of points
													false);	//	Draw
			} //	end for
		} //	end for
	} //	end drawData
	
	/**
	 * Determine the data range.
	 * 
	 * @return	The AxisExtent.
	 */
	private AxisExtent getDataRange() {
		
		//	No extent if no data.
		if (data == null)
			return (null);
		
		//	Find the maximum of the data, the extent starts at zero.
		double l = 0;
		// The lower bound is fixed at 0. The upper bound starts at the first finite value and
		// grows to the largest, so the initial 1 is replaced whenever any finite value exists. If
		// all values are negative, the extent runs from 0 down to the largest of them.
		double u = 1;
		boolean allNaN	= true;
		boolean first	= true;
		for(int i = 0;i < data.length;i++) {
			for(int j = 0; j < data[i].length; j++) {
				if (Double.isNaN(data[i][j]) ||
					Double.isInfinite(data[i][j]))
						continue;
				if (first) {
					u = data[i][j];
					first = false;
				} //	end if
				else if (data[i][j] > u)
					u = data[i][j];
				// Cleared only for finite values, so data that is entirely NaN or infinite returns
				// null.
				allNaN = false;
			} //	end for
		} //	end for
		
		//	All data NaN
		if (allNaN)
			return (null);

		//	Round the extent
		return (PlotUtilities.roundExtent(new AxisExtent(l,u)));
	} //	end getDataRange
} //	end class BarChartDataLayer
