package au.jalrara.dmpl.data.containers;

import au.jalrara.app.util.event.BusyListener;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.IndexSet;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoImage;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPolygon;
import au.jalrara.dmpl.geom.GeoRectangle;
import au.jalrara.dmpl.geom.GeoShape;
import au.jalrara.dmpl.geom.GeometryUtilities;
import au.jalrara.dmpl.plot.primitives.ColourAxis;
import au.jalrara.dmpl.plot.primitives.TransformFunction;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.proj.Mercator;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * A GeoDataImage is used to encapsulte a georectified image, and the image's location.
 * 
 */
public class GeoDataImage implements GeoImage {

	protected Image cachedImage;
	protected ImageData imageData;
	protected GeoRectangle region;
	protected MapProjection proj;
	protected ColourAxis colourAxis;
	protected TransformFunction transform;
	protected String name;
	private DataVariable dataVariable;

	/**
	 * Uses a null projection, so remap takes region coordinates as already geographic.
	 */
	public GeoDataImage(ImageData imageData, DataVariable dataVariable, ColourAxis colourAxis, GeoRectangle region) {
		this(imageData, dataVariable, colourAxis, region, null);
	}

	/**
	 * dataVariable and colourAxis must be non-null. When colourAxis auto-scales, a new axis is
	 * built from the valid pixel range and only the colour table is taken from the given one.
	 * Otherwise the given axis is kept as is.
	 */
	public GeoDataImage(ImageData imageData, DataVariable dataVariable, ColourAxis colourAxis, GeoRectangle region,
			MapProjection proj) {
		this.imageData = imageData;
		this.dataVariable = dataVariable;
		this.region = region;
		this.proj = proj;

		short l = 13;
		short u = -15;
		boolean validValueFound = false;

		// Only the attribute value "log" selects LOG10. Any other value, or no attribute, leaves
		// values untransformed.
		String fileTransform = null;
		transform = TransformFunction.NO_TRANSFORM;
		if (dataVariable.getAttribute("transform") != null)
			fileTransform = dataVariable.getAttribute("transform").getStringValue();

		if (fileTransform != null && fileTransform.equals("log"))
			transform = TransformFunction.LOG10;
		short[][] data = imageData.getData();
		short missingValue = imageData.getMissing();
		short lower = imageData.getLower();
		short upper = imageData.getUpper();

		int width = imageData.getWidth();
		int height = imageData.getHeight();

		// Scan through pixels looking for min/max of image
		if (colourAxis.isAutoScaling()) {
			for (int j = 0; j < height; j++) {
				for (int i = 0; i < width; i++) {
					// A pixel counts only if it is not the missing value and lies within
					// lower..upper inclusive. If none qualifies, l and u keep their initial
					// values.
					if (data[j][i] != missingValue && data[j][i] >= lower && data[j][i] <= upper) {
						short v = data[j][i];
						if (!validValueFound) {
							l = u = v;
							validValueFound = true;
						} else {
							if (v < l)
								l = v;
							if (v > u)
								u = v;
						}
					}
				}
			}
			// Raw bounds become physical values as raw * scale + offset before the inverse
			// transform. For example, raw 250 with scale 0.02 and offset 1 gives 6.0.
			this.colourAxis = new ColourAxis(transform.inverse(l * imageData.getScale() + imageData.getOffset()),
					transform.inverse(u * imageData.getScale() + imageData.getOffset()));

			this.colourAxis.setColourTable(colourAxis.getColourTable());
		} else {
			this.colourAxis = colourAxis;
		}
	}

	public ImageData getImageData() {
		return imageData;
	}

	/**
	 * Get the transform function
	 * 
	 * @return the transform function.
	 */
	public TransformFunction getTransformFunction() {
		return transform;
	}

	/**
	 * Get the colour table.
	 * 
	 * @return the colour table.
	 */
	public ColourAxis getColourAxis() {
		return colourAxis;
	}

	/**
	 * Returns the rectangular region occupied by this image.
	 * 
	 * @return the bounding rectangle of this geo image
	 * @see #getProjection
	 */
	public GeoRectangle getRegion() {
		return region;
	}

	/**
	 * Returns the centre of the rectangular region occupied by the underlying image.
	 * 
	 * @return the geographic centre of the image (assuming the region has been rectified)
	 */
	public GeoPoint getRegionCentre() {
		return new GeoPoint(region.getCenterX(), region.getCenterY());
	}

	/**
	 * Given a point on the surface of the earth, find the centre of the nearest pixel.
	 * 
	 * @return the location of the centre of the nearest pixel or <code>null</code> if the point is not in the region of
	 *         the image.
	 */
	public GeoPoint getRegionCellCentre(GeoPoint p) {
		GeoPoint ij = XYtoIJ(p.x, p.y);
		if (ij == null)
			return null;
		// Spacing divides by width - 1. A 10-unit region with 11 columns gives dx 1, and the
		// returned point sits 0.5 past the cell's lower edge.
		double dx = region.getWidth() / (imageData.getWidth() - 1);
		double dy = region.getHeight() / (imageData.getHeight() - 1);
		return new GeoPoint(region.getMinX() + ij.x * dx + dx / 2, ij.y * dy + dy / 2 + region.getMinY());
	}

	/**
	 * Return the map projection.
	 */
	public MapProjection getProjection() {
		return proj;
	}

	/**
	 * Remaps the image to a different projection.
	 * 
	 * @param newProj
	 *            the new projection
	 */
	public GeoDataImage remap(MapProjection newProj) {
		GeoExtent geogExtent = GeometryUtilities.getGeogExtent(getRegion(), getProjection());
		GeoExtent newExtent = GeometryUtilities.getProjExtent(geogExtent, newProj);
		short[][] origPixels = getImageData().getData();
		int width = imageData.getWidth();
		int height = imageData.getHeight();

		short[][] remappedPixels = new short[height][width];

		// Projections match when they are the same object, or both non-null with equal toString. A
		// match returns this unchanged.
		if (getProjection() != newProj
				&& (getProjection() == null || newProj == null || !getProjection().toString().equals(newProj.toString()))) {

			// Between two Mercator projections the region is only shifted by the difference in
			// where each maps the point (0, 0). Pixels are reused without resampling.
			if (getProjection() != null && newProj != null && getProjection() instanceof Mercator
					&& newProj instanceof Mercator) {
				Mercator op = (Mercator) getProjection();
				GeoPoint oen = new GeoPoint();
				op.forward(new GeoPoint(0.0, 0.0), oen);
				Mercator np = (Mercator) newProj;
				GeoPoint nen = new GeoPoint();
				np.forward(new GeoPoint(0.0, 0.0), nen);
				GeoRectangle oe = getRegion();
				GeoExtent ne = new GeoExtent(oe.getX() + (nen.getX() - oen.getX()), oe.getY() + (nen.getY() - oen.getY()),
						oe.getWidth(), oe.getHeight());
				return new GeoDataImage(imageData, dataVariable, getColourAxis(), ne, newProj);
			}

			// Each source pixel is projected forward onto a grid of the same width and height
			// covering newExtent. Cells that no pixel lands on stay missing, and a later pixel
			// overwrites an earlier one in the same cell.
			GeoRectangle origExtent = getRegion();

			double[] ox = new double[width];
			double[] oy = new double[width];
			double[] tx = new double[width];
			double[] ty = new double[width];
			double[] tlat = new double[width];
			double[] tlon = new double[width];

			// Column = (x - minX) * width / extentWidth. With minX 0, extent width 100 and 50
			// columns, x = 40 gives column 20. Rows run the same way, so y = minY falls on row 0,
			// as in getImage and XYtoIJ.
			double xgrad = width / newExtent.getWidth();
			double xoff = -newExtent.getMinX() * xgrad;
			double ygrad = height / newExtent.getHeight();
			double yoff = -newExtent.getMinY() * ygrad;

			double dx = origExtent.getWidth() / width;
			double dy = origExtent.getHeight() / height;

			short mv = imageData.getMissing();

			for (int j = 0; j < height; j++)
				for (int i = 0; i < width; i++)
					remappedPixels[j][i] = mv;

			for (int i = 0; i < width; i++)
				ox[i] = origExtent.getMinX() + i * dx;

			// Source rows start at the bottom of the region; each row is sampled at its centre.
			double y = origExtent.getMinY() + dy / 2;

			for (int j = 0; j < height; j++, y += dy) {
				for (int i = 0; i < width; i++)
					oy[i] = y;

				double[] lon = ox;
				double[] lat = oy;

				// A null projection on either side leaves the coordinates unchanged for that step.
				if (getProjection() != null) {
					getProjection().inverse(ox, oy, width, tlon, tlat);
					lon = tlon;
					lat = tlat;
				}

				double[] nx = lon;
				double[] ny = lat;

				if (newProj != null) {
					newProj.forward(lon, lat, width, tx, ty);
					nx = tx;
					ny = ty;
				}

				for (int i = 0; i < width; i++) {
					// The int cast truncates toward zero, so values just below 0 still land in
					// column or row 0.
					int ii = (int) (nx[i] * xgrad + xoff);
					int jj = (int) (ny[i] * ygrad + yoff);
					if (ii >= 0 && ii <= width - 1 && jj >= 0 && jj <= height - 1)
						remappedPixels[jj][ii] = origPixels[j][i];
				}
			}

			// Filling writes to a copy and reads only remappedPixels, so filled cells never feed
			// their neighbours.
			short[][] newPixels = new short[height][width];

			for (int j = 0; j < height; j++)
				System.arraycopy(remappedPixels[j], 0, newPixels[j], 0, width);

			// Now apply 3x3 filter to undo decimation
			short[] values = new short[9];
			for (int j = 0; j < height; j++) {
				for (int i = 0; i < width; i++) {
					// A missing cell takes the valid 3x3 neighbour closest to the integer mean of
					// those neighbours, so the result is always an existing sample. For example,
					// neighbours 10, 20 and 90 have mean 40 and give 20. Ties go to the first in
					// scan order. Cells with no valid neighbour stay missing.
					if (remappedPixels[j][i] == mv) {
						int nn = 0;
						for (int jj = -1; jj <= 1; jj++) {
							int jjj = j + jj;
							if (jjj >= 0 && jjj <= height - 1) {
								for (int ii = -1; ii <= 1; ii++) {
									int iii = i + ii;
									if (iii >= 0 && iii <= width - 1) {
										short pixel = remappedPixels[jjj][iii];
										if (pixel != mv)
											values[nn++] = pixel;
									}
								}
							}
						}
						if (nn != 0) {
							if (nn == 1) {
								newPixels[j][i] = values[0];
							} else {
								int v = 0;
								for (int k = 0; k < nn; k++)
									v += values[k];
								v /= nn;
								int closest = -1;
								int min_dist = 0x1000000;
								for (int k = 0; k < nn; k++) {
									int rd = v - values[k];
									if (rd < 0)
										rd = -rd;
									int d = rd;
									if (d < min_dist) {
										min_dist = d;
										closest = k;
									}
								}
								newPixels[j][i] = values[closest];
							}
						}
					}
				}
			}

			// Keeps the missing value, range, scale and offset, and takes the resampled array.
			ImageData newImageData = new ImageData(imageData);
			newImageData.setData(newPixels);
			return new GeoDataImage(newImageData, dataVariable, getColourAxis(), newExtent, newProj);
		} else {
			return this;
		}
	}

	@Override
	public GeoImage remap(MapProjection newProj, BusyListener blistener) {
		// TODO Allow busy notifications
		return remap(newProj);
	}

	/**
	 * Returns the image, possibly cached behind the scenes.
	 * 
	 * @return the image represented by this geo image
	 * @see #flush
	 */
	public Image getImage() {
		// The default contrast covers raw values -32000 to 32000, converted with scale and offset
		// and the inverse transform.
		return getImage(transform.inverse(-32000 * imageData.getScale() + imageData.getOffset()),
				transform.inverse(32000 * imageData.getScale() + imageData.getOffset()));
	}

	/**
	 * Returns the image with the specified contrast range, possibly cached behind the scenes.
	 * 
	 * @param displayLower
	 *            the constrast lower bound
	 * @param displayUpper
	 *            the contrast upper bound
	 * @return the image represented by this geo image
	 * @see #flush
	 */
	public Image getImage(double displayLower, double displayUpper) {
		// Each call builds a new image and releases the previous one.
		flush();

		short[][] data = imageData.getData();
		short missingValue = imageData.getMissing();
		short lower = imageData.getLower();
		short upper = imageData.getUpper();
		double scale = imageData.getScale();
		double offset = imageData.getOffset();
		int width = imageData.getWidth();
		int height = imageData.getHeight();
		short smin = -15;
		short smax = 13;

		// Set lower and upper such that the display contrast is
		// covered by the range described by lower and upper i.e
		// are saturated.. this limits the size of the colour map

		double sdl = (transform.forward(displayLower) - offset) / scale;
		double sdu = (transform.forward(displayUpper) - offset) / scale;

		double slower = (double) lower;
		double supper = (double) upper;

		// When both bounds fall on the same side outside lower..upper, the two are swapped so that
		// no pixel passes and the image is fully transparent. Otherwise both are clamped into the
		// range, with upper kept at or above lower.
		if (sdl < slower && sdu < (double) lower || sdl > supper && sdu > supper) {
			lower = (short) supper;
			upper = (short) slower;
		} else {
			lower = (short) Math.min(Math.max(sdl, (double) lower), upper);
			upper = (short) Math.max(Math.min(sdu, (double) upper), lower);
		}

		int[] newPixels = new int[width * height];
		// The table samples every 64th raw value. For any short, (v >> 6) + 1024 lies in
		// 512..1535, within the 2048 entries.
		int[] colourIndex = new int[2048];
		int j = 0;
		// Excluded pixels are drawn in fully transparent white.
		Color c = new Color(255, 255, 255, 0);
		int missingPackedColour = c.getAlpha() << 24 | c.getRed() << 16 | c.getGreen() << 8 | c.getBlue();

		for (int i = -1024; i <= 1023; i++, j++) {
			if (transform == TransformFunction.NO_TRANSFORM)
				c = colourAxis.getColour(((double) (i << 6)) * scale + offset);
			else
				c = colourAxis.getColour(transform.inverse(((double) (i << 6)) * scale + offset));
			colourIndex[j] = c.getAlpha() << 24 | c.getRed() << 16 | c.getGreen() << 8 | c.getBlue();
		}

		int k = 0;
		// Rows are written from the last data row to the first, so data row 0 becomes the bottom
		// of the image.
		for (j = height - 1; j >= 0; j--)
			for (int i = 0; i < width; i++)
				if (data[j][i] == missingValue || data[j][i] < lower || data[j][i] > upper)
					newPixels[k++] = missingPackedColour;
				else
					newPixels[k++] = colourIndex[(data[j][i] >> 6) + 1024];

		// TYPE_INT_ARGB matches the packed alpha-red-green-blue ints.
		cachedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		((BufferedImage) cachedImage).setRGB(0, 0, width, height, newPixels, 0, width);
		return cachedImage;
	}

	/**
	 * Flush any cached image information.
	 * 
	 * @see #getImage
	 */
	public void flush() {
		if (cachedImage != null) {
			cachedImage.flush();
			cachedImage = null;
		}
	}

	/**
	 * Return the value at a grid point i, j
	 */
	public final double getValueByIJ(int i, int j) {
		// Returns NaN outside the grid or for the missing value. Otherwise returns raw * scale +
		// offset, without checking lower and upper.
		if (i < 0 || i >= imageData.getWidth() || j < 0 || j >= imageData.getHeight())
			return Double.NaN;
		if (imageData.getData()[j][i] == imageData.getMissing())
			return Double.NaN;
		return (double) imageData.getData()[j][i] * imageData.getScale() + imageData.getOffset();
	}

	/**
	 * Return the value at a location using the geographical area of this image to scale the projection of the location
	 * on to grid points. This method should work if the remap() method has been called because the area of the image
	 * will be rectified. For best results , the geographic area should be computed from ethe getRegion() method or the
	 * area can be computed by the getExtent() method.
	 */

	public final double getValueByXY(double x, double y) {
		// Maps linearly across width - 1 columns and truncates. For example, x = 4.7 in a region
		// 0..10 with 11 columns gives column 4. Row 0 is at the region's minimum y.
		double x0 = region.getX();
		double y0 = region.getY();
		double x1 = x0 + region.getWidth();
		double y1 = y0 + region.getHeight();
		int i = (int) ((imageData.getWidth() - 1) * (x - x0) / (x1 - x0));
		int j = (int) ((imageData.getHeight() - 1) * (y - y0) / (y1 - y0));
		return getValueByIJ(i, j);
	}

	public final GeoPoint XYtoIJ(double x, double y) {
		double x0 = region.getX();
		double y0 = region.getY();
		double x1 = x0 + region.getWidth();
		double y1 = y0 + region.getHeight();
		int i = (int) ((imageData.getWidth() - 1) * (x - x0) / (x1 - x0));
		int j = (int) ((imageData.getHeight() - 1) * (y - y0) / (y1 - y0));
		// Negative indices, or indices at or past the width or height, give null.
		if (i >= 0 && j >= 0 && i < imageData.getWidth() && j < imageData.getHeight())
			return new GeoPoint(i, j);
		else
			return null;
	}

	/**
	 * Returns the extent of the rectangular region occupied by this image.
	 *
	 * @return the extent of this image's region
	 */
	public GeoExtent getExtent() {
		return new GeoExtent(getRegion());
	}

	/**
	 * Returns the boundary of the geo image.
	 * 
	 * @return the geographic boundary of the image
	 */
	public GeoPolygon getBoundary() {
		return getRegion().getBoundary();
	}

	/**
	 * Computes the area of the geo image.
	 * <p>
	 * Note this value is not the accurate area but rather a repeatable (i.e. comparable) area for the purpose of computing
	 * convex hulls.
	 * 
	 * @return a repeatable measure of the area of the geo image
	 */
	public double calculateArea() {
		GeoRectangle rect = getRegion();
		return rect.getWidth() * rect.getHeight();
	}

	/**
	 * Returns the rank of this image, which is always 2.
	 * 
	 * @return 2
	 */
	@Override
	public int rank() {
		return 2;
	}

	@Override
	/**
	 * Return references to dimensions.
	 * 
	 * @return references to dimensions
	 */
	public DimensionInfo[] getDimensions() {
		// e1 is the column count and e2 the row count.
		DimensionInfo e1DimInfo = new DimensionInfo("e1", imageData.getWidth());
		DimensionInfo e2DimInfo = new DimensionInfo("e2", imageData.getHeight());
		return new DimensionInfo[] { e1DimInfo, e2DimInfo };
	}

	public String toString() {
		return name != null ? name : "ImageData";
	}

	public void setColourAxis(ColourAxis colourAxis) {
		this.colourAxis = colourAxis;
	}

	@Override
	public GeoShape createIntersection(GeoExtent limits) {
		return null;
	}

	@Override
	public IndexSet[] extractInidces(GeoShape subset) {
		return null;
	}
}
