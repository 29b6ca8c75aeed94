/*
 * Masks and rescales numeric grids in place, for one, two and three dimensional float and double
 * arrays. Each value equal to the filter's missing value, below its lower range or above its upper
 * range becomes NaN. It is then multiplied by the scale and has the offset added. Any filter
 * setting equal to -1 is skipped, so -1 cannot serve as a real threshold, scale or offset.
 */
package au.jalrara.dmpl.data.containers;

public class FilterData {

	/**
	 * Requires a BasicFilter; any other Filter throws ClassCastException at the cast. Scale is
	 * applied before offset, so with scale 2 and offset 5 a kept value of 10 becomes 25.
	 */
	public static double[] applyFilter(double[] data, Filter filter) {
		BasicFilter bf = (BasicFilter) filter;
		for (int i = 0; i < data.length; i++) {
			// The three checks run in order. Once a value is NaN, the later comparisons are false
			// and leave it alone.
			if (bf.getMissingValue() != -1 && data[i] == bf.getMissingValue())
				data[i] = Double.NaN;
			if (bf.getLowerRange() != -1 && data[i] < bf.getLowerRange())
				data[i] = Double.NaN;
			if (bf.getUpperRange() != -1 && data[i] > bf.getUpperRange())
				data[i] = Double.NaN;
			if (data[i] != Double.NaN) {
				// A value already turned into NaN stays NaN through the multiply and add.
				if (bf.getScale() != -1)
					data[i] *= bf.getScale();
				if (bf.getOffset() != -1)
					data[i] += bf.getOffset();
			}
		}
		// The caller's own array is returned, so its original values are overwritten.
		return data;
	}

	public static double[][] applyFilter(double[][] data, Filter filter) {
		BasicFilter bf = (BasicFilter) filter;
		for (int i = 0; i < data.length; i++) {
			// Row length is taken from the first row. Shorter rows throw an index error, and
			// longer rows have their extra elements left untouched.
			for (int j = 0; j < data[0].length; j++) {
				if (bf.getMissingValue() != -1 && data[i][j] == bf.getMissingValue())
					data[i][j] = Double.NaN;
				if (bf.getLowerRange() != -1 && data[i][j] < bf.getLowerRange())
					data[i][j] = Double.NaN;
				if (bf.getUpperRange() != -1 && data[i][j] > bf.getUpperRange())
					data[i][j] = Double.NaN;
				if (data[i][j] != Double.NaN) {
					if (bf.getScale() != -1)
						data[i][j] = data[i][j] * bf.getScale();
					if (bf.getOffset() != -1)
						data[i][j] = data[i][j] + bf.getOffset();
				}
			}
		}
		return data;
	}

	public static float[] applyFilter(float[] data, Filter filter) {
		BasicFilter bf = (BasicFilter) filter;

		for (int i = 0; i < data.length; i++) {
			if (bf.getMissingValue() != -1 && data[i] == bf.getMissingValue())
				data[i] = Float.NaN;
			if (bf.getLowerRange() != -1 && data[i] < bf.getLowerRange())
				data[i] = Float.NaN;
			if (bf.getUpperRange() != -1 && data[i] > bf.getUpperRange())
				data[i] = Float.NaN;
			if (data[i] != Double.NaN) {
				if (bf.getScale() != -1)
					data[i] *= new Float(bf.getScale()).floatValue();
				if (bf.getOffset() != -1)
					data[i] += new Float(bf.getOffset()).floatValue();
			}
		}
		return data;
	}

	public static float[][] applyFilter(float[][] data, Filter filter) {
		BasicFilter bf = (BasicFilter) filter;
		for (int i = 0; i < data.length; i++) {
			for (int j = 0; j < data[0].length; j++) {
				if (bf.getMissingValue() != -1 && data[i][j] == bf.getMissingValue())
					data[i][j] = Float.NaN;
				if (bf.getLowerRange() != -1 && data[i][j] < bf.getLowerRange())
					data[i][j] = Float.NaN;
				if (bf.getUpperRange() != -1 && data[i][j] > bf.getUpperRange())
					data[i][j] = Float.NaN;
				if (data[i][j] != Double.NaN) {
					if (bf.getScale() != -1)
						data[i][j] = data[i][j] * new Float(bf.getScale()).floatValue();
					if (bf.getOffset() != -1)
						data[i][j] = data[i][j] + new Float(bf.getOffset()).floatValue();
				}
			}
		}
		return data;
	}

	public static float[][][] applyFilter(float[][][] data, Filter filter) {
		BasicFilter bf = (BasicFilter) filter;
		for (int i = 0; i < data.length; i++) {
			for (int j = 0; j < data[0].length; j++) {
				// Depth comes from data[0][0], so each innermost array must be at least that long.
				for (int k = 0; k < data[0][0].length; k++) {
					if (bf.getMissingValue() != -1 && data[i][j][k] == bf.getMissingValue())
						data[i][j][k] = Float.NaN;
					if (bf.getLowerRange() != -1 && data[i][j][k] < bf.getLowerRange())
						data[i][j][k] = Float.NaN;
					if (bf.getUpperRange() != -1 && data[i][j][k] > bf.getUpperRange())
						data[i][j][k] = Float.NaN;
					if (data[i][j][k] != Double.NaN) {
						if (bf.getScale() != -1)
							data[i][j][k] = data[i][j][k] * new Float(bf.getScale()).floatValue();
						if (bf.getOffset() != -1)
							data[i][j][k] = data[i][j][k] + new Float(bf.getOffset()).floatValue();
					}
				}
			}
		}
		return data;
	}

	/**
	 * Same steps as the three dimensional float version, but in double precision.
	 */
	public static double[][][] applyFilter(double[][][] data, Filter filter) {
		BasicFilter bf = (BasicFilter) filter;
		for (int i = 0; i < data.length; i++) {
			for (int j = 0; j < data[0].length; j++) {
				for (int k = 0; k < data[0][0].length; k++) {
					if (bf.getMissingValue() != -1 && data[i][j][k] == bf.getMissingValue())
						data[i][j][k] = Double.NaN;
					if (bf.getLowerRange() != -1 && data[i][j][k] < bf.getLowerRange())
						data[i][j][k] = Double.NaN;
					if (bf.getUpperRange() != -1 && data[i][j][k] > bf.getUpperRange())
						data[i][j][k] = Double.NaN;
					if (data[i][j][k] != Double.NaN) {
						if (bf.getScale() != -1)
							data[i][j][k] = data[i][j][k] * bf.getScale();
						if (bf.getOffset() != -1)
							data[i][j][k] = data[i][j][k] + bf.getOffset();
					}
				}
			}
		}
		return data;
	}

}
