package au.jalrara.app.util;

import java.util.Comparator;
import java.util.Vector;

/**
 * Static search, interpolation and sort helpers. Methods prefixed mi search ascending data and
 * those prefixed md search descending data, as the increasing flag in the dispatchers shows.
 */
public class ArrayUtilities {
	/** threshold to drop back to insertion sort */
	private static final int INSERTION_THRESHOLD = 16;

	/** threshhold below which two values are considered identical */
	private static final double EPS = 1.0e-8;

	/**
	 * Method miConvertValueToIndex.
	 * @param data
	 * @param v
	 * @return int
	 */
	public static int miConvertValueToIndex(double[] data, double v) {
		// Returns the index of the entry nearest v, or -1 when v lies outside data[0]..data[N-1].
		// An empty array throws on data[0].
		final int N = data.length;
		
		if (v < data[0]) {
			return -1;
		}
		
		if (v > data[N - 1]) {
			return -1;
		}

		int mid = Integer.MIN_VALUE;
		int lo = 0;
		int hi = N - 1;

		// Keeps data[lo] <= v <= data[hi] and stops when the two are neighbours, after about
		// log2(N) steps.
		while ((hi - lo) > 1) {
			mid = (hi + lo) / 2;
			if (v >= data[mid]) { 
				lo = mid;
			} else {
				hi = mid;
			}
		}

		// The nearer neighbour wins and ties go to lo. Example: data {0, 10, 20}, v = 14 gives lo
		// 1, hi 2; 4 <= 6, so the result is 1.
		return (v - data[lo] <= data[hi] - v) ? lo : hi;
	}

	/**
	 * Method miConvertValueToIndex.
	 * 
	 * @param data
	 * @param col
	 * @param v
	 * @return int
	 */
	public static int miConvertValueToIndex(double[][] data, int col, double v) {
		// Same search, but a value outside the column's range clamps to the first or last row
		// instead of returning -1.
		final int N = data.length;
		if (v <= data[0][col]) {
			return 0;
		}
		
		if (v >= data[N-1][col]) {
			return N-1;
		}

		int mid = Integer.MIN_VALUE;
		int lo = 0;
		int hi = N - 1;

		while ((hi - lo) > 1) {
			mid = (hi + lo) / 2;
			if (v >= data[mid][col]) {
				lo = mid;
			} else {
				hi = mid;
			}
		}

		return (v - data[lo][col] <= data[hi][col] - v) ? lo : hi;
	}

	/**
	 * Method miConvertValueToFractionalIndex.
	 * 
	 * @param data
	 * @param v
	 * @return double
	 */
	public static double miConvertValueToFractionalIndex(double[] data, double v) {
		// A value outside the range throws rather than returning -1. A value equal to either end
		// passes.
		if ((v < data[0]) || (v > data[data.length - 1])) {
			throw new ArrayIndexOutOfBoundsException("Could not convert value beyond data range.");
		}

		final int N = data.length;
		// After the range check, this test only catches v equal to the first entry, and the next
		// test only catches v equal to the last.
		if (v <= data[0]) {
			return 0.0;
		}
		
		if (v >= data[N-1]) {
			return N-1;
		}

		int mid = Integer.MIN_VALUE;
		int lo = 0;
		int hi = N - 1;

		while ((hi - lo) > 1) {
			mid = (hi + lo) / 2;
			if (v >= data[mid]) {
				lo = mid;
			} else {
				hi = mid;
			}
		}

		// Linear interpolation within the bracketing pair. Example: data {0, 10, 20}, v = 15 gives
		// lo 1, hi 2 and 1 + 5/10 = 1.5.
		final double diff = (data[hi] - data[lo]);

		// Equal neighbours would give 0/0, so lo is returned in that case.
		return (diff == 0.0) ? (double) (lo) : (double) (lo) + (((v - data[lo])) / diff);
	}
	
	/**
	 * Method miConvertValueToFractionalIndex.
	 * <p>
	 * Scans forward from the index <code>start</code> for the interval containing the value;
	 * returns NaN if none is found.
	 * 
	 * @param data
	 * @param start
	 * @param v
	 * @return double
	 */
	public static double miConvertValueToFractionalIndex(double[] data, double start, double v) {
		// This is a linear scan, so data need not be monotonic. It returns the first interval at
		// or after (int) start whose end points enclose v. Passing an earlier result as start
		// resumes from that interval.
		final int N = data.length;

		int mid = Integer.MIN_VALUE;
		int lo = 0;
		int hi = N - 1;

		lo = (int)start;
		// Bounds are inclusive, so a v on a shared end point matches the earlier interval.
		// Example: data {0, 10, 20, 30}, start 1.7, v = 25 moves lo from 1 to 2 and returns 2.5.
		while (lo < N-1 && !(data[lo] <= v && v <= data[lo+1])) {
			lo++;
		}	
		
		hi = lo + 1;
		// The scan ran off the end without finding an enclosing interval.
		if (hi == N) {
			return Double.NaN;
		}

		final double diff = (data[hi] - data[lo]);

		return (diff == 0.0) ? (double) (lo) : (double) (lo) + (((v - data[lo])) / diff);
	}

	/**
	 * Method miConvertValueToFractionalIndex.
	 * 
	 * @param data
	 * @param col
	 * @param v
	 * @return double
	 */
	public static double miConvertValueToFractionalIndex(double[][] data, int col, double v) {
		if ((v < data[0][col]) || (v > data[data.length - 1][col])) {
			throw new ArrayIndexOutOfBoundsException("Could not convert value beyond data range.");
		}

		final int N = data.length;
		if (v <= data[0][col]) {
			return 0.0;
		}
		
		if (v >= data[N-1][col]) {
			return N-1;
		}

		int mid = Integer.MIN_VALUE;
		int lo = 0;
		int hi = N - 1;

		while ((hi - lo) > 1) {
			mid = (hi + lo) / 2;
			if (v >= data[mid][col]) {
				lo = mid;
			} else {
				hi = mid;
			}
		}

		final double diff = (data[hi][col] - data[lo][col]);

		return (diff == 0.0) ? (double) (lo) : (double) (lo) + (((v - data[lo][col])) / diff);
	}

	/**
	 * Method mdConvertValueToIndex.
	 * @param data
	 * @param v
	 * @return int
	 */
	public static int mdConvertValueToIndex(double[] data, double v) {
		// Descending counterpart, where data[0] is the largest entry. Unlike the ascending
		// version, v equal to either end also returns -1.
		final int N = data.length;
		
		if (v >= data[0]) {
			return -1;
		}
		
		if (v <= data[N - 1]) {
			return -1;
		}

		int mid = Integer.MIN_VALUE;
		int lo = 0;
		int hi = N - 1;

		// Keeps data[lo] >= v >= data[hi].
		while ((hi - lo) > 1) {
			mid = (hi + lo) / 2;
			if (v <= data[mid]) {
				lo = mid;
			} else {
				hi = mid;
			}
		}

		// Both differences are non-positive here, so the larger one marks the nearer neighbour;
		// ties go to lo. Example: data {20, 10, 0}, v = 14: -6 >= -4 fails, giving 1.
		return (v - data[lo] >= data[hi] - v) ? lo : hi;
	}

	/**
	 * Method mdConvertValueToIndex.
	 * @param data
	 * @param col
	 * @param v
	 * @return int
	 */
	public static int mdConvertValueToIndex(double[][] data, int col, double v) {
		// Clamps to row 0 or N-1 outside the column's range; a v equal to an end also maps to that
		// row.
		final int N = data.length;
		
		if (v >= data[0][col]) {
			return 0;
		}
		
		if (v <= data[N - 1][col]) {
			return N-1;
		}

		int mid = Integer.MIN_VALUE;
		int lo = 0;
		int hi = N - 1;

		while ((hi - lo) > 1) {
			mid = (hi + lo) / 2;
			if (v <= data[mid][col]) {
				lo = mid;
			} else {
				hi = mid;
			}
		}

		return (v - data[lo][col] >= data[hi][col] - v) ? lo : hi;
	}

	/**
	 * Method mdConvertValueToFractionalIndex.
	 * @param data
	 * @param v
	 * @return double
	 */
	public static double mdConvertValueToFractionalIndex(double[] data, double v) {
		// Example: data {20, 10, 0}, v = 15 gives lo 0, hi 1 and 0 + (-5)/(-10) = 0.5.
		if ((v > data[0]) || (v < data[data.length - 1])) {
			throw new ArrayIndexOutOfBoundsException("Could not convert value beyond data range.");
		}

		final int N = data.length;
		if (v >= data[0]) {
			return 0.0;
		}
		
		if (v <= data[N - 1]) {
			return N-1;
		}

		int mid = Integer.MIN_VALUE;
		int lo = 0;
		int hi = N - 1;

		while ((hi - lo) > 1) {
			mid = (hi + lo) / 2;
			if (v <= data[mid]) {
				lo = mid;
			} else {
				hi = mid;
			}
		}

		final double diff = (data[hi] - data[lo]);

		return (diff == 0.0) ? (double) (lo) : (double) (lo) + (((v - data[lo])) / diff);
	}
	
	/**
	 * Method mdConvertValueToFractionalIndex.
	 * <p>
	 * Scans forward from the index <code>start</code> for the interval containing the value;
	 * returns NaN if none is found.
	 * 
	 * @param data
	 * @param start
	 * @param v
	 * @return double
	 */
	public static double mdConvertValueToFractionalIndex(double[] data, double start, double v) {
		// Same forward scan as the ascending version, with the enclosing test reversed for
		// descending pairs.
		final int N = data.length;

		int mid = Integer.MIN_VALUE;
		int lo = (int)start;
		int hi = N - 1;
		
		while (lo < N-1 && !(data[lo] >= v && v >= data[lo+1])) {
			lo++;
		}	
		
		hi = lo + 1;
		if (hi == N) {
			return Double.NaN;
		}

		final double diff = (data[hi] - data[lo]);

		return (diff == 0.0) ? (double) (lo) : (double) (lo) + (((v - data[lo])) / diff);
	}
	
	/**
	 * Method mdConvertValueToFractionalIndex.
	 * @param data
	 * @param col
	 * @param v
	 * @return double
	 */
	public static double mdConvertValueToFractionalIndex(double[][] data, int col, double v) {
		if ((v > data[0][col]) || (v < data[data.length - 1][col])) {
			throw new ArrayIndexOutOfBoundsException("Could not convert value beyond data range.");
		}

		final int N = data.length;
		if (v >= data[0][col]) {
			return 0.0;
		}
		
		if (v <= data[N - 1][col]) {
			return N-1;
		}

		int mid = Integer.MIN_VALUE;
		int lo = 0;
		int hi = N - 1;

		while ((hi - lo) > 1) {
			mid = (hi + lo) / 2;
			if (v <= data[mid][col]) {
				lo = mid;
			} else {
				hi = mid;
			}
		}

		final double diff = (data[hi][col] - data[lo][col]);

		return (diff == 0.0) ? (double) (lo) : (double) (lo) + (((v - data[lo][col])) / diff);
	}

	/**
	 * Method convertValueToIndex.
	 * @param data
	 * @param increasing
	 * @param v
	 * @return int
	 */
	public static int convertValueToIndex(double[] data, boolean increasing, double v) {
		// The increasing flag picks the ascending or descending search. The two treat end values
		// differently.
		return (increasing) ? miConvertValueToIndex(data, v) : mdConvertValueToIndex(data, v);
	}

	/**
	 * Method convertValueToIndex.
	 * 
	 * @param data
	 * @param col
	 * @param increasing
	 * @param v
	 * @return int
	 */
	public static int convertValueToIndex(double[][] data, int col, boolean increasing, double v) {
		return (increasing) ? miConvertValueToIndex(data, col, v) : mdConvertValueToIndex(data, col, v);
	}

	/**
	 * Method convertValueToFractionalIndex.
	 * @param data
	 * @param increasing
	 * @param v
	 * @return double
	 */
	public static double convertValueToFractionalIndex(double[] data, boolean increasing, double v) {
		// The result can be passed to convertFractionalIndexToValue to read another array or
		// column at the same position.
		return (increasing) ? miConvertValueToFractionalIndex(data, v) : mdConvertValueToFractionalIndex(data, v);
	}
	
	/**
	 * Method convertValueToFractionalIndex.
	 * @param data
	 * @param increasing
	 * @param start
	 * @param v
	 * @return double
	 */
	public static double convertValueToFractionalIndex(double[] data, boolean increasing, double start, double v) {
		return (increasing) ? miConvertValueToFractionalIndex(data, start, v) : mdConvertValueToFractionalIndex(data, start, v);
	}

	/**
	 * Method convertValueToFractionalIndex.
	 * @param data
	 * @param col
	 * @param increasing
	 * @param v
	 * @return double
	 */
	public static double convertValueToFractionalIndex(double[][] data, int col, boolean increasing, double v) {
		return (increasing) ? miConvertValueToFractionalIndex(data, col, v) : mdConvertValueToFractionalIndex(data, col, v);
	}

	/**
	 * Method convertValueToFractionalIndex.
	 * @param data
	 * @param col
	 * @param increasing
	 * @param start
	 * @param v
	 * @return double
	 */
	public static double convertValueToFractionalIndex(double[][] data, int col, boolean increasing, double start, double v) {
		return convertValueToFractionalIndex(columnOf(data, col), increasing, start, v);
	}

	/**
	 * Copies one column of a table into a new array.
	 * @param data
	 * @param col
	 * @return double[]
	 */
	private static double[] columnOf(double[][] data, int col) {
		final double[] column = new double[data.length];
		for (int i = 0; i < data.length; i++) {
			column[i] = data[i][col];
		}
		return column;
	}

	/**
	 * Use an index to obtain a value from a position on an array within a numeric column.
	 * @param data
	 * @param index
	 * @return double
	 */
	public static double convertFractionalIndexToValue(double[] data, double index) {
		// Inverse of the fractional lookups: linear interpolation between the two entries around
		// index.
		final int imax = data.length - 1;
		
		if (index < 0.0 || index > imax) {
			throw new ArrayIndexOutOfBoundsException();
		}
		
		final int i = (int) index;
		// A whole index returns its entry directly. This also keeps index == imax from reading
		// data[imax + 1].
		if (index == i) {
			return data[i];
		}
		
		// Example: data {0, 10, 20}, index 1.5 gives 10 + 0.5 * 10 = 15.
		return data[i] + (index - i)*(data[i+1]- data[i]);
	}

	/**
	 * Use an index to obtain a value from a position on an array within a 2D fixed length table 
	 * based on the given column.
	 * <p>
	 * Typically used to look up values from a curve or surface after a search.
	 * 
	 * @param data
	 * @param col
	 * @param index
	 * @return double
	 */
	public static double convertFractionalIndexToValue(double[][] data, int col, double index) {
		final int imax = data.length - 1;
		
		if (index < 0.0 || index > imax) {
			throw new ArrayIndexOutOfBoundsException();
		}
		
		final int i = (int) index;
		if (index == i) {
			return data[i][col];
		}
		
		return data[i][col] + (index - i)*(data[i+1][col]- data[i][col]);
	}

	/**
	 * Method isMonotonic.
	 * 
	 * @param data
	 * @param increasing
	 * @return boolean
	 */
	public static boolean isMonotonic(double[] data, boolean increasing) {
		// A step against the direction is tolerated when it is smaller than EPS. This is an
		// absolute tolerance, whatever the magnitude of the values. Arrays with fewer than two
		// entries pass. Example: 1.0 followed by 0.999999995 passes as increasing.
		if (increasing) {
			for (int i = 1; i < data.length; i++) {
				if (data[i] < data[i - 1]) {
					if (Math.abs(data[i - 1] - data[i]) < EPS) {
						;
					} else {
						return false;
					}
				}
			}
			return true;
		}

		for (int i = 1; i < data.length; i++) {
			if (data[i] > data[i - 1]) {
				if (Math.abs(data[i] - data[i - 1]) < EPS) {
					;
				} else {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Method isMonotonic.
	 * 
	 * @param data
	 * @param col
	 * @param increasing
	 * @return boolean
	 */
	public static boolean isMonotonic(double[][] data, int col, boolean increasing) {
		if (increasing) {
			for (int i = 1; i < data.length; i++) {
				if (data[i][col] < data[i - 1][col]) {
					if (Math.abs(data[i - 1][col] - data[i][col]) < EPS) {
						;
					} else {
						return false;
					}
				}
			}
			return true;
		}

		for (int i = 1; i < data.length; i++) {
			if (data[i][col] > data[i - 1][col]) {
				if (Math.abs(data[i][col] - data[i - 1][col]) < EPS) {
					;
				} else {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Method isMonotonic.
	 * 
	 * @param data
	 * @return boolean
	 */
	public static boolean isMonotonic(double[] data) {
		// True if either direction holds. A constant array passes both.
		if (isMonotonic(data, true)) {
			return true;
		}

		return isMonotonic(data, false);
	}

	/**
	 * Method isMonotonic.
	 * 
	 * @param data
	 * @return boolean
	 */
	public static boolean isMonotonic(double[][] data) {
		// Directions come from the end points of the first row and first column, and equal end
		// points count as decreasing. Every row must then follow the horizontal direction and
		// every column the vertical one. data[0].length is taken as the column count.
		final boolean increaseH = data[0][0] < data[0][data[0].length - 1];
		final boolean increaseV = data[0][0] < data[data.length - 1][0];

		for (int i = 0; i < data.length; i++) {
			if (!isMonotonic(data[i], increaseH)) {
				return false;
			}
		}

		for (int i = 0; i < data[0].length; i++) {
			if (!isMonotonic(data, i, increaseV)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Method sort.
	 * 
	 * @param objects
	 * @param c
	 */
	public static final void sort(Object[] objects, Comparator c) {

		// Null, empty and single-element arrays are left unchanged.
		if ((objects == null) || (objects.length < 2)) {
			return;
		}

		// minStop bounds the sentinel search in insertionSort and is kept below the array length.
		int minStop = INSERTION_THRESHOLD;
		if (minStop >= objects.length) {
			minStop = objects.length - 1;
		}

		// Quicksort leaves unsorted runs of at most INSERTION_THRESHOLD entries, each bounded by
		// pivots already in place. The smallest entry therefore lies within the first
		// INSERTION_THRESHOLD + 1 positions, and one insertion pass over the whole range finishes
		// the sort.
		restrictedQuickSort(objects, 0, objects.length - 1, c);
		insertionSort(objects, 0, objects.length - 1, minStop, c);
	}

	/**
	 * Method findIndex.
	 * 
	 * @param o
	 * @param objects
	 * @param c
	 * @return int
	 */
	public static final int findIndex(Object o, Object[] objects, Comparator c) {
		// Arrays with fewer than four entries are scanned, returning the first match. Longer
		// arrays use a binary search, which needs objects sorted by the same comparator. Returns
		// -1 for null, empty or no match.
		if ((objects != null) && (objects.length != 0)) {
			
			if (objects.length < 4) {
				for (int i = 0; i < objects.length; i++) {
					if (c.compare(o, objects[i]) == 0) {
						return i;
					}
				}
			} else {
				return bsearchArray(o, objects, 0, objects.length - 1, c);
			}
		}
		return -1;
	}

	/**
	 * Method sort.
	 * 
	 * @param objects
	 * @param c
	 */
	public static final void sort(Vector objects, Comparator c) {

		// Vector version of the array sort, with the same sentinel bound.
		if ((objects == null) || (objects.size() < 2)) {
			return;
		}

		int minStop = INSERTION_THRESHOLD;
		if (minStop >= objects.size()) {
			minStop = objects.size() - 1;
		}

		restrictedQuickSort(objects, 0, objects.size() - 1, c);
		insertionSort(objects, 0, objects.size() - 1, minStop, c);
	}

	/**
	 * Method findIndex.
	 * 
	 * @param o
	 * @param objects
	 * @param c
	 * @return int
	 */
	public static final int findIndex(Object o, Vector objects, Comparator c) {
		// Vector counterpart of the array findIndex.
		if ((objects != null) && (objects.size() != 0)) {
			
			if (objects.size() < 4) {
				for (int i = 0; i < objects.size(); i++) {
					if (c.compare(o, objects.elementAt(i)) == 0) {
						return i;
					}
				}
			} else {
				return bsearchArray(o, objects, 0, objects.size() - 1, c);
			}
		}
		return -1;
	}

	/**
	 * Quicksort that stops partitioning small ranges, leaving them for the insertion sort.
	 * 
	 * @param objects
	 * @param l
	 * @param r
	 * @param c
	 */
	private static final void restrictedQuickSort(Object[] objects, int l, int r, Comparator c) {

		// The middle entry is ordered against the last and then moved to l as the pivot.
		// Afterwards objects[r] >= pivot, which stops the upward scan at r, and objects[l] is the
		// pivot, which stops the downward scan at l. Neither scan needs a bounds check.
		boolean finished = false;
		int i = l + (r - l) / 2;

		if (c.compare(objects[i], objects[r]) > 0) {
			swap(objects, i, r);
		}

		swap(objects, l, i);

		final Object item = objects[l];
		i = l;
		int k = r;

		while (!finished) {
			// find values bigger than the item on the left
			do {
				i++;
			} 
			while (c.compare(objects[i], item) < 0);
			
			// find values smaller than the item on the right
			do {
				k--;
			} while (c.compare(objects[k], item) > 0);

			if (i < k) {
				swap(objects, i, k);
			} else {
				finished = true;
			}
		}

		// The pivot moves to k, its final position, with entries <= pivot to its left and entries
		// >= pivot to its right.
		swap(objects, l, k);

		// Ranges of INSERTION_THRESHOLD entries or fewer are left for the insertion sort.
		if (k > l + INSERTION_THRESHOLD) {
			restrictedQuickSort(objects, l, k - 1, c);
		}

		if (r > k + INSERTION_THRESHOLD) {
			restrictedQuickSort(objects, k + 1, r, c);
		}
	}

	/**
	 * Insertion sort; the minimum of the first elements is moved to the front as a sentinel.
	 * 
	 * @param objects
	 * @param l
	 * @param r
	 * @param minStop
	 * @param c
	 */
	private static final void insertionSort(Object[] objects, int l, int r, int minStop, Comparator c) {

		// Requires the minimum of the whole range to lie within l..minStop, as sort arranges. It
		// is swapped to l as a sentinel.
		int min = l;

		for (int i = l + 1; i <= minStop; i++) {

			if (c.compare(objects[i], objects[min]) < 0) {
				min = i;
			}
		}

		swap(objects, min, l);

		// A two-entry range is already sorted by the sentinel swap.
		if (r == (l + 1)) {
			return;
		}

		for (int i = l + 2; i <= r; i++) {

			min = i - 1;

			// This loop has no lower bound check. objects[l] is the minimum, so the strict test
			// stops there at the latest. Equal entries keep their current order.
			while (c.compare(objects[i], objects[min]) < 0) {
				min--;
			}

			min++;

			// Shifts the block min..i-1 one place right and drops the entry into the gap.
			if (i != min) {
				final Object tmp = objects[i];
				int p = i;
				int q = i - 1;

				while (p > min) {
					objects[p] = objects[q];
					p--;
					q--;
				}

				objects[min] = tmp;
			}
		}
	}

	/**
	 * Method swap.
	 * 
	 * @param objects
	 * @param i
	 * @param j
	 */
	private static final void swap(Object[] objects, int i, int j) {
		Object tmp;
		tmp = objects[i];
		objects[i] = objects[j];
		objects[j] = tmp;
	}

	/**
	 * Method bsearchArray.
	 * 
	 * @param match
	 * @param objects
	 * @param sindex
	 * @param eindex
	 * @param c
	 * 
	 * @return int
	 */
	private static final int bsearchArray(Object match, Object[] objects, int sindex, int eindex, Comparator c) {

		// hindex halves the span. Both halves keep the middle entry, so the range shrinks until at
		// most two candidates remain, and these are checked directly. Example: sindex 0, eindex 9
		// probes index 4, then searches 0..4 or 4..9.
		final int indexDiff = eindex - sindex;
		final int hindex = indexDiff >> 1;

		// handle small index difference here
		if (indexDiff < 2) {
			if (c.compare(objects[sindex], match) == 0) {
				return sindex;
			}

			if (c.compare(objects[eindex], match) == 0) {
				return eindex;
			}

			return -1;
		}

		// Only a strictly greater middle entry sends the search left. An equal one goes right,
		// where the middle entry is kept.
		if (c.compare(objects[sindex + hindex], match) > 0) {
			return bsearchArray(match, objects, sindex, sindex + hindex, c);
		}

		return bsearchArray(match, objects, sindex + hindex, eindex, c);
	}

	/**
	 * Quicksort that stops partitioning small ranges, leaving them for the insertion sort.
	 * 
	 * @param objects
	 * @param l
	 * @param r
	 * @param c
	 */
	private static final void restrictedQuickSort(Vector objects, int l, int r, Comparator c) {

		// Vector mirror of the array quicksort, with the same pivot and sentinel reasoning.
		boolean finished = false;
		int i = l + (r - l) / 2;

		if (c.compare(objects.elementAt(i), objects.elementAt(r)) > 0) {
			swap(objects, i, r);
		}

		swap(objects, l, i);

		final Object item = objects.elementAt(l);
		i = l;
		int k = r;

		while (!finished) {
			// find values bigger than the item on the left
			do {
				i++;
			} while (c.compare(objects.elementAt(i), item) < 0);
			
			// find values smaller than the item on the right
			do {
				k--;
			} while (c.compare(objects.elementAt(k), item) > 0);

			if (i < k) {
				swap(objects, i, k);
			} else {
				finished = true;
			}
		}

		swap(objects, l, k);

		if (k > l + INSERTION_THRESHOLD) {
			restrictedQuickSort(objects, l, k - 1, c);
		}

		if (r > k + INSERTION_THRESHOLD) {
			restrictedQuickSort(objects, k + 1, r, c);
		}
	}

	/**
	 * Insertion sort; the minimum of the first elements is moved to the front as a sentinel.
	 * 
	 * @param objects
	 * @param l
	 * @param r
	 * @param minStop
	 * @param c
	 */
	private static final void insertionSort(Vector objects, int l, int r, int minStop, Comparator c) {

		// Vector mirror of the array insertion sort. It needs the same minimum within l..minStop.
		int min = l;

		for (int i = l + 1; i <= minStop; i++) {

			if (c.compare(objects.elementAt(i), objects.elementAt(min)) < 0) {
				min = i;
			}
		}

		swap(objects, min, l);

		if (r == (l + 1)) {
			return;
		}

		for (int i = l + 2; i <= r; i++) {

			min = i - 1;

			while (c.compare(objects.elementAt(i), objects.elementAt(min)) < 0) {
				min--;
			}

			min++;

			if (i != min) {
				final Object tmp = objects.elementAt(i);
				int p = i;
				int q = i - 1;

				while (p > min) {
					objects.setElementAt(objects.elementAt(q), p);
					p--;
					q--;
				}

				objects.setElementAt(tmp, min);
			}
		}
	}

	/**
	 * Method swap.
	 * 
	 * @param objects
	 * @param i
	 * @param j
	 */
	private static final void swap(Vector objects, int i, int j) {
		Object tmp;
		tmp = objects.elementAt(i);
		objects.setElementAt(objects.elementAt(j), i);
		objects.setElementAt(tmp, j);
	}

	/**
	 * Method bsearchArray.
	 * 
	 * @param match
	 * @param objects
	 * @param sindex
	 * @param eindex
	 * @param c
	 * 
	 * @return int
	 */
	private static final int bsearchArray(Object match, Vector objects, int sindex, int eindex, Comparator c) {

		// Vector mirror of the array binary search.
		final int indexDiff = eindex - sindex;
		final int hindex = indexDiff >> 1;

		// handle small index difference here
		if (indexDiff < 2) {
			if (c.compare(objects.elementAt(sindex), match) == 0) {
				return sindex;
			}

			if (c.compare(objects.elementAt(eindex), match) == 0) {
				return eindex;
			}

			return -1;
		}

		if (c.compare(objects.elementAt(sindex + hindex), match) > 0) {
			return bsearchArray(match, objects, sindex, sindex + hindex, c);
		}

		return bsearchArray(match, objects, sindex + hindex, eindex, c);
	}

	/**
	 * Method elementAt
	 * 
	 * @param source
	 * @param target
	 * 
	 * @return int
	 */
	public static int elementAt(int[] source, int target) {
		// Returns the first index holding target, or -1 for null, empty or absent.
		if ((source == null) || (source.length == 0)) {
			return -1;
		}

		for (int i = 0; i < source.length; i++) {
			if (source[i] == target) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Method elementAt
	 * 
	 * @param source
	 * @param target
	 * 
	 * @return int
	 */
	public static int elementAt(double[] source, double target) {
		// Matching uses exact ==, so NaN is never found and 0.0 and -0.0 match each other.
		if ((source == null) || (source.length == 0)) {
			return -1;
		}

		for (int i = 0; i < source.length; i++) {
			if (source[i] == target) {
				return i;
			}
		}

		return -1;
	}
}
