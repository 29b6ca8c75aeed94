/*
 * Iterates a Vector whose elements must all be PlotKey, casting each returned element to that
 * type.
 */
package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.util.containers.VectorIterator;

import java.util.Vector;

public class PlotKeyIterator extends VectorIterator
{
    public PlotKeyIterator(Vector v)
    {
        super(v);
    }
    
    public PlotKey nextPlotKey()
    {
        return (PlotKey) next();
    }
}
