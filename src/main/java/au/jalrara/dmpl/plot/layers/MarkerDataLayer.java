/*
 * Abstract data layer whose subclasses accept marker positions together with a matching array of
 * colours.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.plot.primitives.DataLayer;

import java.awt.Color;

public abstract class  MarkerDataLayer extends DataLayer {

	public abstract void setMarkers(GeoPoint[] ps, Color[] pc);
}
