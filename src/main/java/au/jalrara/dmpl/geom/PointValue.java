/*
 * Holds a point's x and y with one value.
 */
package au.jalrara.dmpl.geom;

class PointValue {
	public double x, y, val;
}
