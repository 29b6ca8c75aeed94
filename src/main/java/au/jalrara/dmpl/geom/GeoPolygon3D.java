package au.jalrara.dmpl.geom;

import au.jalrara.dmpl.data.VerticalExtent;

/**
 * Each vertex carries an array of z values, one per layer.
 */
public class GeoPolygon3D extends GeoPolygon implements Geometry3D{
	
	/**
	 * <code>asVertixDepth</code> is a flag indicating if there are equal number
	 * of vertices and their depth (z) values.
	 */
	private boolean asVertixDepth = false;

	/**
	 * <code>height</code> holds the depth values; each entry is an array of
	 * depths, one per layer.
	 */
	private double[][] height;
	
	private VerticalExtent vextent;
	private ZArray[][] zarrays = null;
	private GeoPoint3D[] originalData = null;

	public GeoPolygon3D(){
		super();
	}
	
	public GeoPolygon3D(double[] x, double[] y, double[][] z){
		super(x, y, x.length);
		// Set only when z has exactly one row per vertex.
		if(x.length == z.length)
			asVertixDepth = true;
		height = z;
	}
	
	public GeoPolygon3D(GeoPoint3D[] points){
		super(points);
		asVertixDepth = true;
		// Each point contributes a single layer.
		height = new double[points.length][1];
		for (int i = 0; i < points.length; i++) {
			height[i][0] = points[i].getZ();
		}
		originalData = points;
	}
	
	public GeoPolygon3D(GeoPointSet<GeoPoint3D> points){
		super(points.toArray());
		asVertixDepth = true;
		// Each point contributes a single layer.
		Object[] data = points.toArray();
		height = new double[data.length][1];
		for (int i = 0; i < data.length; i++) {
			height[i][0] = ((GeoPoint3D) data[i]).getZ();
		}
	}
	
	public VerticalExtent getVerticalExtent(){
		if(vextent == null)
			vextent = new VerticalExtent(height[0]);
		return vextent;
	}
	
	public ZArray getZArray(int index){
		if(height!=null)
			return new ZArray(height[index]);
		return null;
	}
	
	public ZArray getZArray(double x, double y){
		int i = findIndex(x, y);
		if(i>-1) return getZArray(i);
		return null;
	}
	
	public double getZ(double x, double y, int layer){
		int i = findIndex(x, y);
		// An unknown vertex or a missing layer yields 0.
		if(i>-1 && height[i].length > layer) return height[i][layer];
		return 0;
	}
	
	public double getHeight(int i, int k){
		if(i>-1 && i<height.length){
			if(height[i].length > k) return height[i][k];
			// A single-layer vertex answers for any layer index.
			if(height[i].length == 1) return height[i][0];
		}
		return 0;
	}
	
	public ZArray getZArray(int i, int j){
		if(i > -1) return getZArray(i);
		return null;
	}
	
	public ZArray[][] getZArrays(){
		if(height!=null && height.length>=1){
			if(zarrays==null){
				// Built once and reused on later calls.
				zarrays = new ZArray[height.length][1];
				for(int i=0 ; i<height.length ; i++)
					zarrays[i][0] = getZArray(i);
			}
			return zarrays ;
		}
		return null;
	}

	public double[] getZ(double x, double y){
		int i = findIndex(x, y);
		if(i>-1) return height[i];
		return null;
	}

	/**
	 * Get an array of values of depth at specified layer from all points.
	 * <code>null</code> is returned if the layer index is not smaller than the
	 * number of layers of the first point.
	 * 
	 * @param layer
	 * @return
	 */
	public double[] getZ(int layer){
		// The layer count is taken from the first vertex. A shorter row elsewhere throws
		// ArrayIndexOutOfBoundsException.
		if(layer >= height[0].length) return null;
		double[] layerdata = new double[height.length];
		for (int i = 0; i < height.length; i++) {
			layerdata[i] = height[i][layer];
		}
		return layerdata;
	}

	public double[] getHeights(int layer){
		if(layer>=0 && layer<height[0].length){
			double[] heights = new double[height.length];
			for(int i=0 ; i<height.length ; i++)
				heights[i] = height[i][layer];
			return heights;
		}
		return null;
	}

	/**
	 * Returns the array of points in this polygon. If the array was not created
	 * before, this will be created on the fly.
	 * 
	 * @return The array of points in this polygon
	 */
	public GeoPoint3D[] getPoints(){
		if(originalData == null){
			// One point is made per entry of xpoints, using the array length rather than npoints.
			originalData = new GeoPoint3D[xpoints.length];
			for (int i = 0; i < xpoints.length; i++) {
				originalData[i] = new GeoPointProfile(xpoints[i], ypoints[i], getZArray(i));
			}
		}
		return originalData;
	}

}
