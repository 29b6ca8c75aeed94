package au.jalrara.dmpl.plot.primitives;

import java.beans.PropertyVetoException;

/**
 * An axis view that also supplies the spacing for major and minor grid lines.
 */
public interface Graticule extends PlotAxisView {
	
	// property names
	public static final String MAJOR_STEP = "graticule.major.step";
	/**
	 * Names of the properties that listeners on this graticule can observe.
	 */
	public static final String MAJOR_BINS = "graticule.major.bins";
	public static final String MAJOR_GRATICULE_VISIBLE = "graticule.major.visible";
	public static final String MINOR_BINS = "graticule.minor.bins";
	public static final String MINOR_GRATICULE_VISIBLE = "graticule.minor.visible";

	public boolean getMajorGraticuleVisible();
	public void setMajorGraticuleVisible(boolean visible);
		
	public boolean getMinorGraticuleVisible();
	public void setMinorGraticuleVisible(boolean visible);
		
	public void addGraticuleView(GraticuleView gv);
	public void removeGraticuleView(GraticuleView gv);
	
	/**
	 * Returns true if we're using a major step spacing for this graticule 
	 */
	public boolean usesMajorStep();

	/**
	 * Returns the current major step interval. If the graticule is not using 
	 * this step interval, a value of zero is returned.
	 * 
	 * @return Major step interval or zero 
	 */
	public double getMajorStep();

	/**
	 * Set the major interval step. 
	 * @param step The step interval
	 * @throws {@link PropertyVetoException} if the value is illegal
	 */
	public void setMajorStep(double step) throws PropertyVetoException;

	/**
	 * Returns the number of bins for the major intervals.
	 */
	public int getMajorBins();

	/**
	 * Set the graticule bins for the major intervals.
	 * @param bins 
	 * @throws {@link PropertyVetoException} if the value is illegal
	 */
	public void setMajorBins(int bins) throws PropertyVetoException;
	
	/**
	 * Returns the number of bins for the minor intervals.
	 */
	public int getMinorBins();

	/**
	 * Set the graticule bins for the minor intervals.
	 * @param bins 
	 * @throws {@link PropertyVetoException} if the value is illegal
	 */
	public void setMinorBins(int bins) throws PropertyVetoException;

	/**
	 * The major iterator returns each step as an AxisExtent, and that extent is passed to the
	 * minor iterator to subdivide it.
	 */
	public AxisIterator getMajorAxisIterator(AxisExtent extent);
	public AxisIterator getMinorAxisIterator(AxisExtent extent);
}
