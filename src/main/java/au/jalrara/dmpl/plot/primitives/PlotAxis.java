/*
 * Holds one plot axis's numeric range along with its auto-scaling, margin, inversion and transform
 * settings, and announces changes through bean events keyed by the string constants. Extent and
 * auto-scaling changes are first offered to vetoable listeners, so a veto leaves the old value in
 * place. Margin, inversion and transform changes only notify. The listener supports are transient
 * and are rebuilt on deserialisation, so a restored axis starts with no listeners.
 */
package au.jalrara.dmpl.plot.primitives;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class PlotAxis implements Serializable
{
    public static final String EXTENT = "plot.axis.extent";
    public static final String AUTO_SCALING = "plot.axis.auto.scaling";
    public static final String AUTO_SCALE_MARGIN = "plot.axis.auto.scale.margin";
    public static final String INVERTED = "plot.axis.inverted";
    public static final String TRANSFORM_FUNCTION = "plot.axis.transform.function";
    
    protected AxisExtent extent = new AxisExtent();
    protected boolean autoScale = false;
    protected  double autoScaleMargin = 1.02;
    protected  boolean inverted = false;
    protected TransformFunction transformFunction = TransformFunction.NO_TRANSFORM; 
    
    protected transient PropertyChangeSupport changes = new PropertyChangeSupport(this);
    protected transient VetoableChangeSupport vetos = new VetoableChangeSupport(this);

    /**
     * Default field reading leaves the transient supports null, so they are recreated before any
     * setter can fire; listeners registered before serialisation are not restored.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        changes = new PropertyChangeSupport(this);
        vetos = new VetoableChangeSupport(this);
    }

    /** Create a plot axis with range 0 -> 1 and no autoscaling. */
        public PlotAxis()
        {
            this(0.0,1.0,false,false);
        }
    
        public PlotAxis(boolean as)
        {
            this(0.0,1.0,as,false);
        }

    /** Create an axis with given extent and no autoscaling */
        public PlotAxis(AxisExtent e)
        {
            this(e.getLower(),e.getUpper(),false,false);
        }
        
        public PlotAxis(AxisExtent e, boolean as)
        {
            this(e.getLower(),e.getUpper(),as,false);
        }
    
        public PlotAxis(double l, double u)
        {
            this(l,u,false,false);
        }
        
        public PlotAxis(double l, double u, boolean as)
        {
            this(l,u,as,false);
        }
        
        public PlotAxis(double l, double u, boolean as, boolean inverted)
        {
            // On a fresh axis no vetoable listener has been registered yet, so this catch only
            // satisfies the checked exception from setAxisExtent.
            try {
                setAxisExtent(l,u);
                this.autoScale = as;
                this.inverted = inverted;
            }
            catch (PropertyVetoException pve) {
            }
        }

    /**
     * Returns the live extent object, not a copy, so changing it directly skips the veto and
     * change events.
     */
    public AxisExtent getAxisExtent()            { return extent; }
    /**
     * Builds a new extent from both bounds passed through the current transform's forward mapping;
     * the stored extent is untouched.
     */
    public AxisExtent getTransformedAxisExtent()    { 
    	return new AxisExtent(
    			transformFunction.forward(extent.getLower()),
    			transformFunction.forward(extent.getUpper())); 
    }
    public final double getLower()                { return extent.getLower(); }
    public final double getUpper()                { return extent.getUpper(); }
    
    public void setAxisExtent(AxisExtent e) throws PropertyVetoException
    {
        setAxisExtent(e.getLower(), e.getUpper());
    }
    
    /** Set the axis extent to lower and upper bounds. If lower and upper
        are the same, then the axis is widened by one unit each way. */
        public void setAxisExtent(double l, double u) throws PropertyVetoException
        {
        	// Locks on the extent object itself so that concurrent setters cannot interleave the
        	// lower and upper writes.
        	synchronized (extent) {
	    
	            // Compares the requested bounds before any widening, so equal inputs such as (5,5)
	            // never match a stored widened extent (4,6) and are processed again.
	            if ((extent.getLower() == l) && (extent.getUpper() == u)) {
	                return;
	            }
	        																						
	            // Copies the old bounds because extent is mutated in place below.
	            AxisExtent oldValue = new AxisExtent(extent);
	            // Equal bounds would give a zero-width range, so for example (5,5) becomes (4,6).
	            if (l == u) {
	                l = l - 1;
	                u = u + 1;
	            }
	            // A veto throws here, before either bound is written, so the stored range stays as
	            // it was.
	            vetos.fireVetoableChange(
	                EXTENT, oldValue,
	                new  AxisExtent(l,u));
	            
	                extent.setLower(l);
	                extent.setUpper(u);
	                // The new value passed to listeners is the live extent instance, not a
	                // snapshot.
	                changes.firePropertyChange(
	                        EXTENT, oldValue, extent);
        	}
        }
    
    public boolean isAutoScaling()            { return autoScale; }
    public boolean getAutoScaling()            { return autoScale; }
    
    public void setAutoScaling(boolean as) throws PropertyVetoException {
    
    	if (autoScale == as) {
	        return;
	    }
        
        Boolean oldValue = Boolean.valueOf(autoScale);
        Boolean newValue = Boolean.valueOf(as);
        // Like the extent, this change can be rejected by vetoable listeners before the flag is
        // written.
        vetos.fireVetoableChange(AUTO_SCALING,oldValue,newValue);
        autoScale = as;
        changes.firePropertyChange(AUTO_SCALING, oldValue, newValue);
    }
    
    public double getAutoScaleMargin()        {    return autoScaleMargin; }
    
    public void setAutoScaleMargin(double asm) {
        if (autoScaleMargin == asm) {
            return;
        }
        Double oldValue = new Double(autoScaleMargin);
        Double newValue = new Double(asm);
        // Not vetoable: the new margin is stored first and then reported.
        autoScaleMargin = asm;
        changes.firePropertyChange(AUTO_SCALE_MARGIN, oldValue, newValue);
    }
    
    public boolean isInverted()         {        return inverted; }
    public boolean getInverted()         {        return inverted; }
    
    public void setInverted(boolean inv) {
        if (inverted == inv) {
            return;
        }
        Boolean oldValue = Boolean.valueOf(inverted);
        Boolean newValue = Boolean.valueOf(inv);
        inverted = inv;
        changes.firePropertyChange(INVERTED, oldValue, newValue);
    }
    
    public void setTransformFunction(TransformFunction tf) {
    	if (transformFunction == tf) {
    		return;
    	}
    	TransformFunction oldValue = transformFunction;
    	// A null argument is stored as NO_TRANSFORM, so neither the field nor the event's new
    	// value is left null.
    	transformFunction = (tf==null)?TransformFunction.NO_TRANSFORM:tf;
    	changes.firePropertyChange(TRANSFORM_FUNCTION, oldValue, transformFunction);
    }
    
    public TransformFunction getTransformFunction() {
    	return transformFunction;
    }
    
    public String toString()
    {
        return "Plot axis";
    }
    
    public void addPropertyChangeListener(PropertyChangeListener pcl)
    {
        changes.addPropertyChangeListener(pcl);
    }
    
    public void        removePropertyChangeListener(PropertyChangeListener pcl)
    {
        changes.removePropertyChangeListener(pcl);
    }
    
    public void        addVetoableChangeListener(VetoableChangeListener vcl)
    {
        vetos.addVetoableChangeListener(vcl);
    }
    
    public void        removeVetoableChangeListener(VetoableChangeListener vcl)
    {
        vetos.removeVetoableChangeListener(vcl);
    }
    
}
