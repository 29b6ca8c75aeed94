/*
 * Contract for components that display a PlotAxis. It covers binding and querying the axis,
 * forwarding extent changes that may be vetoed, and keeping a title and units. It also covers
 * linking views so that property changes in one reach the others through
 * sharedAxisPropertyChanged.
 */
package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.PropertyEditorControls;

import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

public interface PlotAxisView extends PropertyEditorControls
{
    public boolean            contains(PlotAxis a);
    
    public PlotAxis        getPlotAxis();
    public void             setPlotAxis(PlotAxis a);
    
    public AxisExtent    getAxisExtent();
    
    public void                setAxisExtent(AxisExtent e)    throws PropertyVetoException;
    public void                setAxisExtent(double l, double u)        throws PropertyVetoException;

    public String            getTitle();
    public void                setTitle(String t);
    
    public String            getUnits();
    public void                setUnits(String u);

    /**
     * PlotPanelAxisView makes this link in both directions and ignores a view that is already
     * linked, which stops the reciprocal call from recursing.
     */
    public void                shareAxisProperties(PlotAxisView pav);
    public void        dontShareAxisProperties(PlotAxisView pav);
    
    public void            addPropertyChangeListener(PropertyChangeListener l);
    public void        removePropertyChangeListener(PropertyChangeListener l);
    
    public void            addVetoableChangeListener(VetoableChangeListener l);
    public void        removeVetoableChangeListener(VetoableChangeListener l);
    
    public void            sharedAxisPropertyChanged(PlotAxisView pav, String prop);
}
