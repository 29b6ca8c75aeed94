package au.jalrara.dmpl.geom;

/** node of a binary subdivision of a grid index range
 */
class Leaf
{
	/**
	 * Holds an index range [mini..maxi] by [minj..maxj], its boundary, and its two halves.
	 */
	GeoPolygon boundary;
	int mini;
	int maxi;
	int minj;
	int maxj;
	Leaf half1;
	Leaf half2;
}
