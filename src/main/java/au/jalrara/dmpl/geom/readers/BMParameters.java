package au.jalrara.dmpl.geom.readers;

import au.jalrara.app.Loggable;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPolygon;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.text.param.GroupParameter;
import au.jalrara.dmpl.text.param.Parameter;
import au.jalrara.dmpl.text.param.ParameterException;
import au.jalrara.dmpl.text.param.ParameterFile;
import au.jalrara.dmpl.text.param.ParameterFileTemplate;
import au.jalrara.dmpl.text.param.ParameterList;
import au.jalrara.dmpl.text.param.SimpleParameter;
import au.jalrara.dmpl.text.param.StructureParameter;

import java.io.IOException;
import java.text.ParseException;
import java.util.Vector;

/**
 * BMParameters reads geometry parameters of Benthic Metabolism modelling area
 * 
 * <P>
 * Objects of this class read geometry of Benthic Metabolism boxes; read the
 * bounding box and reproject from a map to lon/lat
 * <P>
 * 
 */
public class BMParameters extends Loggable {

	/**
	 * number boxes
	 */
	protected int nBoxes = 0;

	/**
	 * boxes labels
	 */
	protected String boxLabels[] = null;

	/**
	 * BM boxes geometry
	 */
	protected GeoPolygon boxes[] = null;

	/**
	 * boxes centers
	 */
	protected GeoPoint centers[] = null;

	/**
	 * boxes botz values
	 */
	protected double botz[] = null;

	/**
	 * bounding box
	 */
	protected GeoPolygon boundBox = null;

	/**
	 * A 2D map projection suitable for the model area or null
	 */
	protected MapProjection projection = null;

	/**
	 * flag for geographical coordinates
	 */
	protected boolean isGeog = false;

	/**
	 * Read parameters from BM geometry files and prepare geometry data
	 * 
	 * @param gfname
	 *            geometry file or null
	 */
	public BMParameters(String gfname) throws IOException, ParseException,
			ParameterException {
		this(null, gfname);
	}

	/**
	 * Read parameters from BM geometry files and prepare geometry data
	 * 
	 * @param tfname
	 *            a template file or null
	 * @param gfname
	 *            geometry file or null
	 */
	public BMParameters(String tfname, String gfname) throws IOException,
			ParseException, ParameterException {

		// With no geometry file given, the reader falls back to "bm.geom" in the working
		// directory.
		if (gfname == null) {
			gfname = new String("bm.geom");
		}
		ParameterFileTemplate template;
		if (valid(tfname)) {
			template = new ParameterFileTemplate(tfname);
		} else {
			template = new ParameterFileTemplate(BM_DEFAULT_TEMPLATE);
		}
		ParameterFile parameter = new ParameterFile(gfname, template);
		StructureParameter boxStructureParameter = null;
		GroupParameter boundGroup = null;
		//
		// BM objects:
		//
		Vector topParams = parameter.getParentParameters();
		{
			for (int i = 0; i < topParams.size(); ++i) {
				Parameter param = (Parameter) topParams.elementAt(i);
				// Top-level parameters are matched by their DESCRIPTION text, ignoring case, so
				// these strings must agree with the template's descriptions. Unmatched parameters
				// are ignored.
				if (param.getDescription().equalsIgnoreCase("BM POLYGONS")) {
					if (!(param instanceof StructureParameter)) {
						throw new ParameterException(
								"Boxes must be described by a STRUCTURE parameter");
					}
					boxStructureParameter = (StructureParameter) param;
				} else if (param.getDescription().equalsIgnoreCase(
						"BM BOUNDING POLYGON")) {
					if (!(param instanceof GroupParameter)) {
						throw new ParameterException(
								"Bounding box must be described by a GROUP parameter");
					}
					boundGroup = (GroupParameter) param;
				}
				else if (param.getDescription().equalsIgnoreCase("BM PROJECTION"))
				{
					// The projection is lowercased before comparison. "none" leaves isGeog false
					// and projection null. Any other value sets isGeog. Only a value not starting
					// with "geographic" builds a projection; otherwise the coordinates are used as
					// lon/lat unchanged.
					String projStr = ((SimpleParameter) param).getValue().toLowerCase();
					if (!projStr.equals("none"))
					{
						isGeog = true;
						if (!projStr.startsWith("geographic"))
							projection = MapProjection.getProjection(projStr);
					}
				}
			}
		}
		if (boxStructureParameter == null) {
			throw new ParameterException(
					"Could not find a template for BM boxes");
		}
		// Box coordinates are converted only after every top-level parameter has been scanned, so
		// the projection is known whatever its position in the file.
		nBoxes = boxStructureParameter.numberElements();
		if (nBoxes == 0) {
			throw new ParameterException("No polygons to read");
		}
		/*
		 * allocate space
		 */
		boxLabels = new String[nBoxes];
		boxes = new GeoPolygon[nBoxes];
		centers = new GeoPoint[nBoxes];
		botz = new double[nBoxes];
		// A single easting/northing holder is reused for every center. It is only read by
		// inverse(), which writes each result into a new GeoPoint.
		GeoPoint en = new GeoPoint();
		for (int i = 0; i < nBoxes; ++i) { // read BM boxes and convert it to
											// lon/lat
			ParameterList element = boxStructureParameter.getElement(i);
			for (int j = 0; j < element.numberParameters(); ++j) {
				Parameter boxParam = element.getParameter(j);
				if (boxParam.getDescription().equalsIgnoreCase(
						"BM POLYGON LABEL")) {
					if (!(boxParam instanceof SimpleParameter)) {
						throw new ParameterException(
								"Box labels must be described by SIMPLE parameter");
					}
					// If a box gives a label, center or vertex group more than once, the last one
					// read wins.
					boxLabels[i] = new String(
							((SimpleParameter) boxParam).getValue());
				} else if (boxParam.getDescription().equalsIgnoreCase(
						"BM POLYGON CENTER")) {
					if (!(boxParam instanceof GroupParameter)) {
						throw new ParameterException(
								"Polygon Centers must be descibed by GROUP parameter");
					}
					if (projection != null)
					{
						// Only the first row of the center group is used: column 0 is easting (or
						// lon), column 1 is northing (or lat).
						en.x = ((GroupParameter) boxParam).doubleValue(0, 0);
						en.y = ((GroupParameter) boxParam).doubleValue(0, 1);
						centers[i] = new GeoPoint();
						projection.inverse(en, centers[i]);
					}
					else
						centers[i] = new GeoPoint(
							((GroupParameter) boxParam).doubleValue(0, 0),
							((GroupParameter) boxParam).doubleValue(0, 1));
				} else if (boxParam.getDescription().equalsIgnoreCase(
						"BM POLYGON VERTEX")) {
					if (!(boxParam instanceof GroupParameter)) {
						throw new ParameterException(
								"Polygon Vertices must be described by GROUP parameter");
					}
					boxes[i] = groupParameterToPolygon((GroupParameter) boxParam);
				}
				else if (boxParam.getDescription().equalsIgnoreCase(
						"BM POLYGON BOTZ"))
				{
					// A box without a BM POLYGON BOTZ entry keeps the array default of 0.0,
					// because the checks below never test botz.
					botz[i] = new Double(((SimpleParameter) boxParam).getValue());
				}
			}
		}
		if (boundGroup == null) {
			throw new ParameterException(
					"Could not find a template for BM bounding box");
		}
		// The bounding polygon goes through the same projection as the boxes, so both end up in
		// the same coordinate system.
		boundBox = groupParameterToPolygon(boundGroup);
		// end of BM objects
		//
		// verify read BM parameters
		//
		for (int i = 0; i < nBoxes; ++i) {
			if (boxLabels[i] == null) {
				throw new ParameterException("BM geometry: box No." + i
						+ ": label missing");
			}
			if (boxes[i] == null) {
				throw new ParameterException("BM geometry: box No." + i
						+ ": polygon not created");
			}
			if (centers[i] == null) {
				throw new ParameterException("BM geometry: box No." + i
						+ " inner point missing");
			}
		}
		if (boundBox == null) {
			throw new ParameterException("BM geometry: bound box not created");
		}

	}

	/**
	 * Convert group parameter to polygon
	 * 
	 * @param group
	 *            group parameter
	 * @return polygon
	 */
	private GeoPolygon groupParameterToPolygon(GroupParameter group) {
		// Each row is one vertex: column 0 is x (easting or lon), column 1 is y (northing or lat).
		// The vertex count equals the row count.
		int n = group.numberRows();
		double[] vertices_x = new double[n];
		double[] vertices_y = new double[n];
		if (projection != null)
		{ // convert from projected easting/northing
			GeoPoint en = new GeoPoint();
			GeoPoint ll = new GeoPoint();
			for (int k = 0; k < n; k++) {
				en.x = group.doubleValue(k, 0);
				en.y = group.doubleValue(k, 1);
				projection.inverse(en, ll);
				vertices_x[k] = ll.x;
				vertices_y[k] = ll.y;
			}
		}
		else
		{
			for (int k = 0; k < n; k++) 
			{
				vertices_x[k] = group.doubleValue(k, 0);
				vertices_y[k] = group.doubleValue(k, 1);
			}
		}
		return new GeoPolygon(vertices_x, vertices_y, n);
	}

	/**
	 * Get a number of BM boxes
	 * 
	 * @return number of boxes
	 */
	public int numberBoxes() {
		return nBoxes;
	}

	/**
	 * Get box lables
	 * 
	 * @return array of strings containing box labels
	 */
	public String[] getBoxLabels() {
		// The getters return the arrays held by this object, so changes made by a caller are seen
		// by every other user.
		return boxLabels;
	}

	/**
	 * Get BM boxes
	 * 
	 * @return array of polygons containing BM boxes (polygons' coordinates are
	 *         converted to lon/lat).
	 */
	public GeoPolygon[] getBoxes() {
		return boxes;
	}

	/**
	 * Get BM boxes centers
	 * 
	 * @return array of BM boxes centers
	 */
	public GeoPoint[] getBoxCentres() {
		return centers;
	}

	/**
	 * Get a model domain bounding box
	 * 
	 * @return polygon (converted to lon/lat)
	 */
	public GeoPolygon getBoundBox() {
		return boundBox;
	}

	/**
	 * Get boxes bathymetry
	 * 
	 * @return an array containing BM boxes bathymetry
	 */
	public double[] getBathymetry(){
		return botz;
	}
	
	/**
	 * True for any projection value other than "none", including projected ones, where the stored
	 * coordinates have already been converted to lon/lat.
	 */
	public boolean isGeographic()
	{
		return isGeog;
	}
	
	/**
	 * Null when the projection is absent, "none", or starts with "geographic".
	 */
	public MapProjection getProjection()
	{
		return projection;
	}

	/**
	 * default parameter template to read a BM structure parameters file
	 */
	public static final String BM_DEFAULT_TEMPLATE[] = {
	"CASE_INSENSITIVE=TRUE ",
			"NPARAMETERS=7",
			"",
			"PARAM0.TAG=nbox" + "",
			"PARAM0.DESCRIPTION=BM Polygons",
			"PARAM0.TYPE=STRUCTURE" + "",
			"PARAM0.PREFIX=box" + "",
			"PARAM0.MANDATORY=FALSE", // mandatory
			"",
			"PARAM1.TAG=label",
			"PARAM1.DESCRIPTION=BM Polygon Label",
			"PARAM1.TYPE=SIMPLE",
			"PARAM1.DATATYPE=STRING",
			"PARAM1.PARENT=box",
			"PARAM1.MANDATORY=TRUE",
			"",
			"PARAM2.TAG=inside",
			"PARAM2.DESCRIPTION=BM Polygon Center",
			"PARAM2.TYPE=GROUP",
			"PARAM2.COLUMNS=DOUBLE DOUBLE",
			"PARAM2.HEADINGS=Lon Lat",
			"PARAM2.PARENT=box",
			"PARAM2.MANDATORY=TRUE",
			"",
			"PARAM3.TAG=vert",
			"PARAM3.DESCRIPTION=BM Polygon Vertex",
			"PARAM3.TYPE=GROUP",
			"PARAM3.COLUMNS=DOUBLE DOUBLE",
			"PARAM3.HEADINGS=Lon Lat",
			"PARAM3.PARENT=box",
			"PARAM3.MANDATORY=TRUE",
			"",
			"PARAM4.TAG=bnd_vert",
			"PARAM4.DESCRIPTION=BM Bounding Polygon",
			"PARAM4.TYPE=GROUP",
			"PARAM4.COLUMNS=DOUBLE DOUBLE",
			"PARAM4.HEADINGS=Lon Lat",
			"",
			"PARAM5.TAG=projection",
			"PARAM5.DESCRIPTION=BM Projection",
			"PARAM5.TYPE=SIMPLE",
			"PARAM5.DATATYPE=STRING",
			"PARAM5.MANDATORY=FALSE",
			"",
			"PARAM6.TAG=botz",
			"PARAM6.DESCRIPTION=BM Polygon Botz",
			"PARAM6.TYPE=SIMPLE",
			"PARAM6.DATATYPE=DOUBLE",
			"PARAM6.PARENT=box",
			"PARAM6.MANDATORY=FALSE",
									};
}
