/*
 * Maps AWT points to GeoPoint coordinates and back unscaled; toDevice truncates each coordinate
 * through a short.
 */
package au.jalrara.dmpl.util;

import au.jalrara.dmpl.geom.GeoPoint;

import java.awt.Point;

public class Screen 
{
	public static final GeoPoint toLogical(Point p)					  { return new GeoPoint(p.x,p.y); }
	public static final Point toDevice(GeoPoint p2d)       { return new Point((short)p2d.getX(), (short)p2d.getY()); }

}
