/*
 * Reads a text file of x, y, z points into one 3D polygon, with a single "points" dimension sized
 * by the point count. init reads the file in one pass. Lines starting with "#" are preamble, and a
 * "# projection" line sets the map projection. A header line of variable names sets the column
 * order and the z variable's name, and every other line is parsed as a point. init runs only once,
 * and getVariableData works only after setDatavariables has supplied the variable list.
 */
package au.jalrara.dmpl.data.accessors;

import au.jalrara.data.AttributeInfoList;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DataVariableList;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.DimensionInfoList;
import au.jalrara.dmpl.data.DataHandlerUtilities;
import au.jalrara.dmpl.geom.GeoPoint3D;
import au.jalrara.dmpl.geom.GeoPolygon3D;
import au.jalrara.dmpl.proj.MapProjection;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/******
 * Accessor for files of x,y,z point data.
 */
public class XYZDataAccessor extends DataAccessorAdaptor {

	/**
	 * Serves as the default variable name until a header line names a z column.
	 */
	private static String VAR = "height";

	private String[] variables = { VAR };

	/**
	 * Entry j gives the axis (0 for x, 1 for y, 2 for z) of column j and is passed to
	 * GeoPoint3D.parsePoint.
	 */
	private int[] order = { 0, 1, 2 };

	DataVariableList datavariables;

	private String datasource;

	private MapProjection projection = null;

	private Vector<GeoPoint3D> rawPoints = new Vector<GeoPoint3D>();

	private GeoPolygon3D geom;

	protected DimensionInfoList dims;

	/**
	 * Set only at the end of a successful init, so later calls return at once.
	 */
	boolean initialised = false;

	public XYZDataAccessor(String source) {
		super(source);
	}

	@Override
	public DataVariable createVariable(String n) {
		return new XYZDataVariable(n);
	}

	@Override
	public VariableAccessor createVariableAccessor() {
		return null;
	}

	@Override
	public DimensionInfoList getDimensions() throws DataException {
		return dims;
	}

	@Override
	public AttributeInfoList getGlobalAttributes() throws DataException {

		return null;
	}

	@Override
	public int getRecords() {
		return 1;
	}

	@Override
	public DataVariable getVariableByName(String n) {
		return null;
	}

	@Override
	public String[] getVariableNames() throws DataException {
		return variables;
	}

	@Override
	public void init() throws DataException {
		if (initialised)
			return;

		BufferedReader reader = null;
		try {
			reader =
					new BufferedReader(new FileReader(getDataSourceName()));
			String line;

			while ((line = reader.readLine()) != null) {
				if (line.startsWith("#")) {
					// deal with preamble
					try {
						if (line.startsWith("# projection")) {
							// Takes the text after the first "=", and a line without "=" throws
							// here; that exception is passed to error.
							line = line.split("=")[1];
							this.projection =
									MapProjection.getProjection(line);
						}
					} catch (Exception e) {
						error(e);
					}

					continue;
				} else if (DataHandlerUtilities.isXYZVariable(line)) {
					String[] vars = parseVars(line);

					// A header with fewer than three names leaves the previous order unchanged.
					if (vars.length >= 3) {
						int newOrder[] = new int[3];

						// For example, if column 0 is recognised as y and column 1 as x, newOrder
						// starts {1, 0, ...}. An unrecognised column keeps the value 0.
						for (int j = 0; j < vars.length && j < newOrder.length; j++) {
							if (DataHandlerUtilities.isXVariable(vars[j])) {
								newOrder[j] = 0;
							} else if (DataHandlerUtilities.isYVariable(vars[j])) {
								newOrder[j] = 1;
							} else if (DataHandlerUtilities.isZVariable(vars[j])) {
								newOrder[j] = 2;
								this.variables = new String[] { vars[j] };
							}
						}
						order = newOrder;
					}
				} else {
					// A line that fails to parse is passed to error and adds no point.
					this.parsePoint(line);
				}
			}
		} catch (IOException ie) {
			error(ie);
			// On a read failure, geom and dims stay unset and initialised stays false, so a later
			// init reads the file again.
			return;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
			}
		}

		this.geom = new GeoPolygon3D(rawPoints.toArray(new GeoPoint3D[0]));

		this.dims = new DimensionInfoList();
		// One dimension whose size is the number of points parsed.
		this.dims.add(new DimensionInfo("points", geom.npoints));
		initialised = true;

	}

	protected void parsePoint(String line) {
		try {
			GeoPoint3D p = (GeoPoint3D) GeoPoint3D.parsePoint(line, order);
			rawPoints.add(p);
		} catch (Exception e) {
			error(e);
		}
	}

	/**
	 * Strips one leading "[" and one trailing "]", then splits on commas. If that gives fewer than
	 * three parts, it splits on single spaces instead, so "[x,y,z]" and "x y z" both yield three
	 * names.
	 */
	private String[] parseVars(String line) {
		int trims = 0;
		int trime = 0;

		if (line.trim().startsWith("["))
			trims++;
		if (line.trim().endsWith("]"))
			trime++;

		String values =
				line.trim().substring(trims, line.trim().length() - trime);

		String[] nv = values.split(",");

		if (nv.length < 3)
			nv = values.split(" ");
		return nv;
	}

	protected class XYZDataVariable extends DataVariable.DataVariableImpl {

		protected XYZDataVariable(String name) {
			super(name);
			setDescriptiveName(name);
		}

		XYZDataVariable(XYZDataVariable d) {
			super(d);
		}

		@Override
		public Object clone() {
			return new XYZDataVariable(this);
		}

	}

	public static void main(String[] args) {
	}

	public MapProjection getProjection() {
		return this.projection;
	}

	public double[] getVariableData(String var) {
		// datavariables is null until setDatavariables is called.
		if (this.datavariables.contains(var))
			return this.geom.getZ(0);

		return null;
	}

	/*******
	 * Returns the underlying geometry
	 * 
	 * @return the geometry built from the points
	 */
	public GeoPolygon3D getGeometry() {
		return geom;
	}

	/**
	 * Only the first line that is not a comment or a header decides the result. It needs at least
	 * three columns, split on spaces or else on commas, and its first three columns must parse as
	 * doubles.
	 */
	public static boolean isValidType(String datasource) {

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(datasource));
			String line;

			// Read up to the first data record, checking it doesn't error
			while ((line = reader.readLine()) != null) {

				// Ignore comments
				if (!valid(line) || line.startsWith("#")) {
					continue;
				}

				// Check the number of columns in the file
				String[] columns = line.split(" ");
				if (columns.length < 3) {
					columns = line.split(",");
				}
				if (columns.length < 3) {
					return false;
				}

				// A header line of variable names is skipped, and the next line is checked
				// instead.
				if (!DataHandlerUtilities.isXYZVariable(columns[0])) {

					// Check the record contains a valid numeric point
					for (int i = 0; i < 3; i++) {
						Double.valueOf(columns[i]);
					}

					// The first record is a valid point, so its a valid file
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
			}
		}

		// No data records were found
		return false;
	}

	/**
	 * @return the datavariables
	 */
	public DataVariableList getDatavariables() {
		return datavariables;
	}

	/**
	 * @param datavariables the datavariables to set
	 */
	public void setDatavariables(DataVariableList datavariables) {
		this.datavariables = datavariables;
	}
}
