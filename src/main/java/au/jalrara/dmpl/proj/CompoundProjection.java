package au.jalrara.dmpl.proj;

/**
 * This class is used to provide forward and inverse 
 * transformations by combining two supplied transformations 
 * in a sequence.
 * 
 */

public class CompoundProjection extends MapProjection
{
	protected MapProjection proj1_;
	protected MapProjection proj2_;
	/**
	 * When set, that stage runs its inverse during forward and its forward during inverse.
	 */
	protected boolean invert1_ = false;
	protected boolean invert2_ = false;

	/**
	 * Creates a new compound projection from the specified 
	 * pair of projections.
	 * 
	 * @param p1
	 * @param p2
	 */
	public CompoundProjection(MapProjection p1, MapProjection p2)
	{	
		proj1_ = p1;
		proj2_ = p2;
	}
	
	/**
	 * Creates a new compound projection from the specified 
	 * pair of projections.
	 * 
	 * @param p1
	 * @param p2
	 * @param invertp1
	 *            whether the first projection is applied inverted
	 */
	public CompoundProjection(MapProjection p1, MapProjection p2, boolean invertp1)
	{	
		proj1_ = p1;
		proj2_ = p2;
		invert1_ = invertp1;
	}

	public void forward(double[] lons, double[] lats, int numcoords, double[] eastings, double[] northings)
	{	
		forward(lons, lats, numcoords, 0, 0, eastings, northings);
	}

	public void inverse(double[] eastings, double[] northings, int numcoords, double[] lons, double[] lats)
	{
		inverse(eastings, northings, numcoords, 0, 0, lons, lats);
	}

	public void inverse(double[] eastings, double[] northings, int numcoords, int sfrom, double[] lons, double[] lats)
	{
		// Uses one offset for both source and target arrays.
		inverse(eastings, northings, numcoords, sfrom, sfrom, lons, lats);
	}

	public void forward(double[] lons, double[] lats, int numcoords, int sfrom, double[] eastings, double[] northings)
	{
		forward(lons, lats, numcoords, sfrom, sfrom, eastings, northings);
	}

	public void forward(double[] lons, double[] lats, int numcoords, int sfrom, int tfrom, double[] eastings, double[] northings)
	{
		// The intermediate buffers are indexed from 0. Only sfrom applies to the caller's input
		// arrays and only tfrom to the output arrays. numcoords of 0 gives empty buffers.
		double[] x = new double[numcoords];
		double[] y = new double[numcoords];
		if (invert1_)
		{
			proj1_.inverse(lons, lats, numcoords, sfrom, 0, x, y);
		}
		else
		{
			proj1_.forward(lons, lats, numcoords, sfrom, 0, x, y);
		}
		if (invert2_)
		{
			proj2_.inverse(x, y, numcoords, 0, tfrom, eastings, northings);
		}
		else
		{
			proj2_.forward(x, y, numcoords, 0, tfrom, eastings, northings);
		}
	}

	public void inverse(double[] eastings, double[] northings, int numcoords, int sfrom, int tfrom, double[] lons, double[] lats)
	{
		double[] x = new double[numcoords];
		double[] y = new double[numcoords];
		// Undoes the stages in reverse order, proj2_ then proj1_, each run in the opposite
		// direction to forward.
		if (invert2_)
		{
			proj2_.forward(eastings, northings, numcoords, sfrom, 0, x, y);
		}
		else
		{
			proj2_.inverse(eastings, northings, numcoords, sfrom, 0, x, y);
		}
		if (invert1_)
		{
			proj1_.forward(x, y, numcoords, 0, tfrom, lons, lats);
		}
		else
		{
			proj1_.inverse(x, y, numcoords, 0, tfrom, lons, lats);
		}
	}
}
