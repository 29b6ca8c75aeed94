package au.jalrara.dmpl.data.containers;

/**
 * The binary representation of an {@link GeoImage}.
 */
public class ImageData {
	/**
	 * Pixels are indexed [row][column]. GeoDataImage reads physical values as raw * scale +
	 * offset.
	 */
	private short[][] data = null;
	private short missing;
	private short lower;
	private short upper;
	private double scale;
	private double offset;

	/**
	 * Construct an image data representation.
	 * 
	 * @param data
	 *          the image or <code>null</code> if the data is not available.
	 * @param missing
	 *          the missing value
	 * @param lower
	 *          the lower range
	 * @param upper
	 *          the upper range
	 * @param scale
	 *          the scale
	 * @param offset
	 *          the offset
	 */
	public ImageData(short[][] data, short missing, short lower, short upper, double scale, double offset) {
		this.data = data;
		this.missing = missing;
		this.lower = lower;
		this.upper = upper;
		this.scale = scale;
		this.offset = offset;
	}

	/**
	 * Construct a light copy of ImageData
	 * 
	 * @param from
	 *          source image data
	 */
	public ImageData(ImageData from) {
		// The pixel array is shared, so element changes show in both objects. Calling setData on
		// either replaces only that object's own reference.
		this.data = from.data;
		this.missing = from.missing;
		this.lower = from.lower;
		this.upper = from.upper;
		this.scale = from.scale;
		this.offset = from.offset;
	}

	/**
	 * Get the image data - may be <code>null</code>
	 * 
	 * @return the image data array
	 */
	public short[][] getData() {
		return data;
	}

	/**
	 * Set the image data
	 * 
	 * @param data
	 *          the image data array
	 */
	public void setData(short[][] data) {
		this.data = data;
	}

	/**
	 * Get the missing value
	 * 
	 * @return the missing value
	 */
	public short getMissing() {
		return missing;
	}

	/**
	 * Get the lower range
	 * 
	 * @return the lower range
	 */
	public short getLower() {
		return lower;
	}

	/**
	 * Get the upper range
	 * 
	 * @return the upper range
	 */
	public short getUpper() {
		return upper;
	}

	/**
	 * Get the offset
	 * 
	 * @return the offset
	 */
	public double getOffset() {
		return offset;
	}

	/**
	 * Get the scale
	 * 
	 * @return the scale
	 */
	public double getScale() {
		return scale;
	}

	/**
	 * @return the image width
	 */
	public final int getWidth() {
		// Width is taken from row 0, so non-null data needs at least one row. Null data gives 0
		// for both width and height.
		return data != null ? data[0].length : 0;
	}

	/**
	 * @return the image height
	 */
	public final int getHeight() {
		return data != null ? data.length : 0;
	}

	public String toString() {
		return new StringBuilder("ImageData[").append(missing).append(", ").append(lower).append(", ").append(upper)
				.append(", ").append(scale).append(", ").append(offset).append(", ").append(getWidth()).append(", ")
				.append(getHeight()).append("]").toString();
	}
}
