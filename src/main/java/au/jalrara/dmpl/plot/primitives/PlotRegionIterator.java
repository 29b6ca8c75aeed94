/*
 * Iterates a Vector of plot regions; nextPlotRegion casts each element from next() to PlotRegion.
 */
package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.util.containers.VectorIterator;

import java.util.Vector;

/**
 * <p>Title: PlotRegionIterator</p>
 */
public class PlotRegionIterator extends VectorIterator {

  public PlotRegionIterator(Vector v) {
    super(v);
  }

  public PlotRegion nextPlotRegion(){
    return (PlotRegion) next();
  }
}
