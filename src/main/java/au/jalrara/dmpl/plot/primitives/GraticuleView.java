/*
 * Lets a graticule be attached to a view for one orientation.
 */
package au.jalrara.dmpl.plot.primitives;

public interface GraticuleView {
	public void setGraticule(int orient, Graticule g);
}
