package au.jalrara.dmpl.geom;

/**
 * GridOutOfBoundsException may be thrown during various routines of the grid
 * package.
 */

public class GridOutOfBoundsException extends GeometryException {

	/**
	 * Declared by the GridDataLayer handle builders, which map grid indices to coordinates.
	 */
	public GridOutOfBoundsException(String text) {
		super(text);
	}
}
