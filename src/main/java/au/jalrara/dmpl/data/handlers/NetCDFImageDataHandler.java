/*
 * Turns a two-dimensional NetCDF variable into a short-valued image with missing value, valid
 * range, scale and offset, and decides whether a dataset can be drawn as an image. getImageData
 * takes its attributes from getVariable and its data from coordDataHandler. getRegion builds a
 * bounding rectangle from the first two values of each coordinate variable and keeps it in the
 * region field. isValidType builds a temporary handler and calls init on it, then checks the
 * dimension count, data types, projection and grid spacing. Once region is set, later getRegion
 * calls return it for any variable passed in.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.data.AttributeInfo;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DataVariableList;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.IndexSet;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.containers.Data2D;
import au.jalrara.dmpl.containers.DataComponent2D;
import au.jalrara.dmpl.containers.DataContainer;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.accessors.MultiFileNetCDFAccessor;
import au.jalrara.dmpl.data.containers.ImageData;
import au.jalrara.dmpl.data.conventions.NetCDFCoordConvention;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.geom.GeoRectangle;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.proj.Mercator;

public class NetCDFImageDataHandler extends NDimDataHandler {

	public NetCDFImageDataHandler(DataAccessor dataAccessor){
		super(dataAccessor);
	}
	
	/**
	 * Cached result of getRegion; null until a rectangle has been computed, and nothing in this
	 * class clears it.
	 */
	private GeoRectangle region = null;
	
	/**
	 * Reads the requested slice through coordDataHandler and uses only the first data container
	 * and its first component. The defaults are missing = Short.MIN_VALUE, a range covering the
	 * rest of short, scale 1 and offset 0, and the variable's attributes override them. If the
	 * container is not Data2D, imageData stays null and an ImageData is still built from the
	 * defaults.
	 */
	public ImageData getImageData(DataViewRequest dvRequest) throws DataException
	{
		short[][] imageData = null;
		DataRecordContainer drc = null;
		short missing = Short.MIN_VALUE;
		short lowerRange = Short.MIN_VALUE+1;
		short upperRange = Short.MAX_VALUE;
		double scale = 1.;
		double offset = 0.;
		DataVariable dv = getVariable(dvRequest.getVariableName());
		
		drc = coordDataHandler.extractData(dvRequest.getVariableName(), dvRequest.getRecordSet(),
		        dvRequest.getDimSets());
		DataContainer dc = drc.getDataContainer(0);
		
		AttributeInfo vr = dv.getAttribute("valid_range");
		AttributeInfo mv = dv.getAttribute("missing_value");
		AttributeInfo sf = dv.getAttribute("scale_factor");
		AttributeInfo ao = dv.getAttribute("add_offset");
		
		// scale_factor and add_offset are read before the type switch so that the byte branch can
		// divide the scale further.
		if(AttributeInfo.isValid(sf)){
			scale = sf.getNumericValue().doubleValue();	
		}
		if(AttributeInfo.isValid(ao)){
			offset = ao.getNumericValue().doubleValue();
			
		}
		//Expect Data2D or subclass
		if (dc instanceof Data2D) {
			switch (dc.getDataType()) {
				case BYTE: {
					// byte values are shifted into the upper byte of a short
					byte[][] data = ((DataComponent2D) dc.getComponent(0)).getByte();
					imageData = new short[data.length][data[0].length];
					for (int i = 0; i < data.length; i++) {
						for (int j = 0; j < data[0].length; j++) {
							// Each byte is sign-extended to int before the shift: 18 becomes 4608
							// and -1 becomes -256.
							imageData[i][j] = (short) (data[i][j] << 8);
						}
					}
					if(AttributeInfo.isValid(vr) && vr.isArray()){
						// The range and the missing value get the same 8-bit shift so that they
						// stay comparable with the shifted pixels.
						lowerRange = (short)(vr.getNumericValue(0).byteValue() << 8);
						upperRange = (short)(vr.getNumericValue(1).byteValue() << 8);
					}
					if(AttributeInfo.isValid(mv)){
						missing = (short)(mv.getNumericValue().byteValue() << 8);
					}
					// Offsets the 8-bit shift: a stored 4608 times (scale / 256) equals the
					// original 18 times the original scale.
					scale /= 256;
					break;
				}
				case SHORT: {
					// Short data is used as returned by the component; no conversion is needed.
					imageData = ((DataComponent2D) dc.getComponent(0)).getShort();
					if(AttributeInfo.isValid(vr) && vr.isArray()){
						lowerRange = vr.getNumericValue(0).shortValue();
						upperRange = vr.getNumericValue(1).shortValue();
					}
					if(AttributeInfo.isValid(mv)){
						missing = mv.getNumericValue().shortValue();
					}
					break;
				}
				case DOUBLE: {
					double[][] ddata = ((DataComponent2D) dc.getComponent(0)).getDouble();
					imageData = new short[ddata.length][ddata[0].length];
					for (int i = 0; i < ddata.length; i++) {
						for (int j = 0; j < ddata[0].length; j++) {
							// The cast truncates toward zero, and values outside short keep only
							// their low 16 bits: 40000.7 becomes 40000 and then -25536, and NaN
							// becomes 0.
							imageData[i][j] = (short)ddata[i][j];
						}
					}
					if(AttributeInfo.isValid(vr) && vr.isArray()){
						// valid_range and missing_value are narrowed with shortValue, so they
						// match the converted pixels only when they fit in a short.
						lowerRange = vr.getNumericValue(0).shortValue();
						upperRange = vr.getNumericValue(1).shortValue();
					}
					if(AttributeInfo.isValid(mv)){
						missing = mv.getNumericValue().shortValue();
					}
					break;
				}
				case FLOAT: {
					float[][] fdata = ((DataComponent2D) dc.getComponent(0)).getFloat();
					imageData = new short[fdata.length][fdata[0].length];
					for (int i = 0; i < fdata.length; i++) {
						for (int j = 0; j < fdata[0].length; j++) {
							// Same narrowing as the double branch: truncate to int, then keep the
							// low 16 bits.
							imageData[i][j] = (short)fdata[i][j];
						}
					}
					if(AttributeInfo.isValid(vr) && vr.isArray()){
						lowerRange = vr.getNumericValue(0).shortValue();
						upperRange = vr.getNumericValue(1).shortValue();
					}
					if(AttributeInfo.isValid(mv)){
						missing = mv.getNumericValue().shortValue();
					}
					break;
				}
				default:
					// Any data type not handled by the branches above ends the call with a
					// DataException.
					throw new DataException("Unsupported image data-type (not byte or short).");
			}
		}
		return new ImageData(imageData, missing, lowerRange, upperRange, scale, offset);
	}

	/**
	 * The origin is the first x and y value, and the step is the difference between the first two
	 * values. Width is dx times the size of the x variable's first dimension, and height is
	 * computed the same way for y. For example, x values 100, 110, … with 50 points give origin
	 * 100 and width 500. The result passes through testValidRange and is cached. Returns null if
	 * either coordinate name is null; if either coordinate variable is missing, it returns
	 * whatever is already cached.
	 */
	public GeoRectangle getRegion(DataVariable dataVar) throws DataException {
	    
		// Only record 0 of the coordinate data is read.
		IndexSet recordSet = new RangeSet(0); // assume only one (first) record here
		if (region == null) {
			NetCDFCoordConvention coordConv = (NetCDFCoordConvention)coordDataHandler.getCoordConvention(); 
			DataVariable xDataVar = coordConv.getXCoordinate(dataVar);
			DataVariable yDataVar = coordConv.getYCoordinate(dataVar);
			if(xDataVar != null && yDataVar != null){
			String xName = xDataVar.getName();
			String yName = yDataVar.getName();
			IndexSet[] xdimSets = DimensionInfo.getIndexSets(xDataVar.getDimensions());
			IndexSet[] ydimSets = DimensionInfo.getIndexSets(yDataVar.getDimensions());
			if (xName == null || yName == null) {
				return null;
			}
			
			DataContainer x = coordDataHandler.extractData(xName, recordSet, xdimSets).getDataContainer(0);
			DataContainer y = coordDataHandler.extractData(yName, recordSet, ydimSets).getDataContainer(0);
			// Each axis needs at least two values; with fewer, the index [1] below throws
			// ArrayIndexOutOfBoundsException.
			double x00 = x.getDouble1D(0)[0];
			double y00 = y.getDouble1D(0)[0];
			double dx = x.getDouble1D(0)[1]-x00;
			double dy = y.getDouble1D(0)[1]-y00;
			region = new GeoRectangle(x00, y00, dx*xDataVar.getDimensions().dimensionAt(0).getSize(), dy*yDataVar.getDimensions().dimensionAt(0).getSize());
			// The cast requires testValidRange to hand back a GeoRectangle.
			region = (GeoRectangle)coordDataHandler.testValidRange(xDataVar, yDataVar, region);
			}
		}
		return region;
	}
	
	/**
	 * Returns false for a multi-file accessor, on any exception, when there are more than two
	 * dimensions besides time, or when a selection variable is neither byte nor short. It also
	 * returns false when a variable's x coordinate does not start with "lon" and its projection is
	 * not Mercator. The first variable with both coordinates decides the result through the
	 * spacing test. If no variable has both coordinates, the method falls through and returns
	 * asImage.
	 */
	public static boolean isValidType(DataAccessor dataAccessor) {	    
		boolean asImage = true;
		if(dataAccessor instanceof MultiFileNetCDFAccessor) 
			return false;
		DataHandler dataHandler = new NetCDFImageDataHandler(dataAccessor);
		try {
			dataHandler.init();
			NetCDFCoordinateDataHandler coordDH = (NetCDFCoordinateDataHandler)dataHandler.getCoordinateDataHandler();
			NetCDFCoordConvention coordConv = (NetCDFCoordConvention)coordDH.getCoordConvention();
			// Example: time, lat and lon give 3 dimensions, minus the time variable gives 2, so
			// the data can still count as an image.
			int numDims = coordDH.getDimensions().size();
			if(coordConv.getTimeVariable() != null){
				numDims--;
			}
			if(numDims > 2){
				asImage = false;
			}
			DataVariable var;
			DataVariableList vars;
			MapProjection proj;
			DataVariable xCoord = null;
			DataVariable yCoord = null;
			if(asImage){
				vars = dataHandler.getSelectionDataVariables();
				
				for(int i = 0; i < vars.size(); i++){
					asImage = true;
					var = vars.dataVariableAt(i);
					if(!validDataType(var)) {
						
						return false;
					}
					xCoord = coordConv.getXCoordinate(var);
					yCoord = coordConv.getYCoordinate(var);
					// An x coordinate whose name starts with "lon" is accepted without looking at
					// its projection.
					if(xCoord != null && !xCoord.getName().startsWith("lon")){
						proj = coordConv.getProjection(var);
						if(!(proj instanceof Mercator)){
						    asImage = false;
						    return asImage;
						}
					}
					// both axes must be evenly spaced (within EPS)
					if (xCoord != null && yCoord != null){
						double xs[], ys[];
						// EPS is an absolute tolerance in coordinate units: each step may differ
						// from the step before it by less than 1000.
						double dx, dy, d, EPS = 1000.;
						IndexSet recordSet = new RangeSet(0);
						IndexSet[] xdimSets = DimensionInfo.getIndexSets(xCoord.getDimensions()); 
						DataContainer x = coordDH.extractData(xCoord.getName(), recordSet,xdimSets).getDataContainer(0);
						xs = x.getDouble1D(0);
						dx = Double.NaN;
						// A null array, or one with fewer than two values, leaves asImage true.
						for(int j = 0; asImage && xs!= null && j < xs.length-1; j++){
							d = xs[j+1]-xs[j];
							// dx holds the latest step, not the first one, so gradual drift
							// passes: steps 100, 900 and 1700 are all accepted because each
							// differs from the previous one by 800.
							if(Double.isNaN(dx) || Math.abs(dx- d) < EPS){							
								dx=d;
							}
							else asImage = false;
						}
						
						// abort here if already failed the X axis ....
						if(!asImage) 
						    return asImage;
						
						IndexSet[] ydimSets = DimensionInfo.getIndexSets(yCoord.getDimensions());
						DataContainer y = coordDH.extractData(yCoord.getName(),recordSet,ydimSets).getDataContainer(0);
						ys = y.getDouble1D(0);
						dy = Double.NaN;
						for(int j = 0; asImage && ys != null && j < ys.length-1; j++){
							d = ys[j+1]-ys[j];
							if(Double.isNaN(dy) || Math.abs(dy - d) < EPS){
								dy=d;
							}
							else{
								asImage = false;
							}
						}
						// Returns right after the first variable that has both coordinates; later
						// variables are not examined.
						return asImage;
					}
				}
			}
		} catch (DataException e) {
			// A DataException is logged and returns false. Any other
			// exception returns false.
			log(NetCDFImageDataHandler.class, "isValidType","Exception:", e, false, ERROR);
			return false;
			
		} 
		catch (Exception ee) {
			
			// This also catches the ClassCastException raised if the coordinate handler or
			// convention is not a NetCDF one.
			return false;
		}
		return asImage;
	}
	
	

	/**
	 * Called for each selection variable in isValidType, where one failing variable rejects the
	 * whole accessor.
	 */
	protected static boolean validDataType(DataVariable var) {
            // only byte (6) and short (3) data are accepted
            if(var.getDataType() != BYTE &&
                    var.getDataType() != SHORT){
                                
                    return false;
            }
            return true;
	}
    

}
