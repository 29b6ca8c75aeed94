/*
 * Opens a NetCDF-based BM data file and builds a BMPolygonPatch3D from a template file and the
 * geometry file named in the file's global attributes, recording the water and sediment layer
 * counts. The second dimension holds water layers followed by sediment layers. forwardIndiceMap
 * and inverseIndiceMap shift and shrink that dimension so callers see one compartment, chosen by
 * isWaterColumn. Both maps read layer counts from bmRegion, which init creates. isValidType
 * accepts a file only when it opens and holds a nominal_dz variable.
 */
package au.jalrara.dmpl.data.accessors;

import au.jalrara.app.text.StringSupport;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.util.Assert;
import au.jalrara.app.util.NetIOUtils;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.AttributeInfoList;
import au.jalrara.data.DataException;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.DimensionInfoList;
import au.jalrara.data.IndexSet;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.geom.BMPolygonPatch3D;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import ucar.nc2.NetcdfFile;
import ucar.nc2.dataset.NetcdfDataset;

/* Implementation of a DataAccessor for BM data files.
 * 
 */
public class BMDataAccessor extends NetCDFAccessor {

	// config entries
	public static String TEMPLATE = "bmTemplate";

	protected final static String wcLayer = "Water column";
	protected final static String sedLayer = "Sediment";

	protected BMPolygonPatch3D bmRegion = null;
	protected String gfname = "bm.bgm";
	protected String tfname = "bm.tpl";
	/**
	 * Selects the compartment the index maps expose; true means water-column layers starting at
	 * index 0.
	 */
	protected boolean isWaterColumn = true;

	protected boolean initialised = false;

	public BMDataAccessor() {
	}

	public BMDataAccessor(String datafile, String bmtemplate)
			throws DataException {
		super(datafile);
		setTemplate(bmtemplate);
	}

	public void setTemplate(String tname) {

		if (tname != null)
			tfname = tname;
	}

	public void init() throws DataException {
		// The superclass is initialised on every call; only the BM-specific setup below is skipped
		// once it is done.
		super.init();

		if (initialised)
			return;

		try {

			AttributeInfoList atts = getGlobalAttributes();

			int nWaterLayers = 0;
			int nSedimentLayers = 0;

			fireBusyEvent(true, "Opening file...", true, 10);

			// find the grid file
			AttributeInfo ai = atts.getAttribute("geometry");
			if (AttributeInfo.isValid(ai)) {
				// ad hoc solution below for chars stored as bytes
				String str = new String((String) ai.getValue());
				str = StringSupport.removeTailZero(str);
				// Absolute paths are used as given; relative ones are resolved against the data
				// file's directory, or against the current directory when the file has none.
				if (str.startsWith("/")) {
					gfname = str;
				} else {
					String parent = new File(getDataSourceName()).getParent();
					if (parent == null)
						parent = ".";

					gfname = NetIOUtils.conformPath(parent,
							str);
				}
			}
			fireBusyEvent(true, "Opening file...", true, 70);

			// see if we have two layers
			ai = atts.getAttribute("wcnz");
			if (AttributeInfo.isValid(ai)) {
				try {
					// A missing or non-numeric count leaves zero.
					nWaterLayers = ai.getNumericValue().intValue();
				} catch (Exception e) {
				}
			}
			ai = atts.getAttribute("sednz");

			fireBusyEvent(true, "Opening file...", true, 80);

			if (AttributeInfo.isValid(ai)) {
				try {
					nSedimentLayers = ai.getNumericValue().intValue();
				} catch (Exception e) {
				}
			}

			// tfname keeps its bm.tpl default when setTemplate was given null.
			bmRegion = new BMPolygonPatch3D(tfname, gfname);
			bmRegion.nWaterLayers = nWaterLayers;
			bmRegion.nSedimentLayers = nSedimentLayers;

			// by default use the first box
			bmRegion.setCurrentBox(0);

			fireBusyEvent(true, "Opening file...", true, 100);

		} catch (DataException ex) {
			fireBusyEvent(false);// just in case
			throw ex;
		} catch (Exception ex) {
			GUIUtilities.displayException(ex);
			error(ex, true);
			fireBusyEvent(false);// just in case
			panic(ex);
		}

		fireBusyEvent(false);

		// A DataException skips this, so the next call retries the setup.
		initialised = true;

	}

	public DimensionInfoList getDimensions() throws DataException {

		// The first result is kept in vdims and returned on later calls.
		if (vdims != null)
			return vdims;
		vdims = super.getDimensions();

		return vdims;
	}

	/**
	 * Turns each column's layer thicknesses into layer-boundary levels, starting at minus the
	 * total thickness and stepping up to zero. Thicknesses {2, 3} give {-5, -3, 0}, and an empty
	 * column gives {0}.
	 */
	public double[][] createZGrids(double dz[][]) {

		double[][] zLayers = new double[dz.length][];

		for (int i = 0; i < dz.length; i++) {

			int nLayers = dz[i].length;
			zLayers[i] = new double[nLayers + 1];

			// set bottom of column to minus the total height
			double btmDepth = 0;
			for (int j = 0; j < dz[i].length; j++) {
				btmDepth -= dz[i][j];
			}
			zLayers[i][0] = btmDepth;

			for (int j = 1; j < zLayers[i].length; j++) {
				zLayers[i][j] = zLayers[i][j - 1] + dz[i][j - 1];
			}

		}

		return zLayers;
	}

	public String toString() {
		return (new String("cmr.apps.olive.BMDataAccessor"));
	}

	public BMPolygonPatch3D getBMRegion() {
		return bmRegion;
	}

	/**
	 * Forward map virtual index into real array
	 * 
	 * @param dimSet
	 *            request dimset
	 * @return new dimset
	 */
	protected IndexSet[] forwardIndiceMap(IndexSet[] dimSet) {

		// Any request that is not exactly two index sets is returned as the same array.
		IndexSet[] newDimSet = dimSet;

		if (dimSet != null && dimSet.length == 2) {

			newDimSet = new IndexSet[2];

			// first set should be plist
			newDimSet[0] = dimSet[0];

			// second set is only ever one range
			Assert.that(dimSet[1] instanceof RangeSet);
			RangeSet ors = (RangeSet) dimSet[1];

			// Sediment indices sit after the water layers: with 10 water layers, a request for
			// 0..2 becomes 10..12. In water-column mode bmRegion is not read.
			int offset = isWaterColumn ? 0 : bmRegion.nWaterLayers;
			newDimSet[1] = new RangeSet(ors.start() + offset, ors.end()
					+ offset, ors.stride());
		}

		return newDimSet;

	}

	/**
	 * Inverse map dimsets
	 * 
	 * @param dimSet
	 *            real dimset
	 * @return view dimset
	 */
	protected DimensionInfoList inverseIndiceMap(DimensionInfoList dimSet) {

		DimensionInfoList newDimSet = (DimensionInfoList) dimSet.clone();

		if (dimSet != null && dimSet.size() == 2) {

			DimensionInfo info = dimSet.dimensionAt(1);
			// The view hides the other compartment's layers: a size of 15 with 5 sediment layers
			// shows 10 in water-column mode.
			int nOtherLayers = isWaterColumn ? bmRegion.nSedimentLayers
					: bmRegion.nWaterLayers;
			newDimSet.setDimensionAt(1, new DimensionInfo(info.getName(), info
					.getSize()
					- nOtherLayers));
		}

		return newDimSet;
	}

	public static boolean isValidType(String fileName) {

		boolean isValid = false;

		boolean exists = false;

		String dodsString = "/cgi-bin/nph-dods/";
		String newFileName = null;

		try {
			if (fileName.startsWith("dods://")) {
				// Only for the existence check, the dods scheme becomes http and the DODS CGI
				// prefix is dropped, keeping host and port; the open below still uses the original
				// name.
				newFileName = fileName.replaceAll("dods://", "http://");
				URL url = new URL(newFileName);
				// Strip the /cgi-bin/nph-dods/ from the path
				String host = url.getHost();
				String path = url.getPath();
				if (path.indexOf(dodsString) != -1)
					path = path.replaceAll(dodsString, "/");

				String port = url.getPort() != -1 ? ":" + url.getPort() : "";
				exists = NetIOUtils.fileExists("http://" + host + port + path);
			} else {
				exists = NetIOUtils.fileExists(fileName);
			}

			if (!exists)
				throw new FileNotFoundException(
						"Unable to locate file: " + fileName);

			NetcdfFile file = NetcdfDataset.openFile(fileName, null);

			try {
				// A BM file is recognised by having a nominal_dz variable.
				ucar.nc2.Variable var = file.findVariable("nominal_dz");

				if (var != null) {
					isValid = true;
				} else
					isValid = false;
			} finally {
				file.close();
			}
		} catch (IllegalArgumentException | IOException e) {
		}

		// Missing files, malformed URLs and open failures all land in the catch and report false.
		return isValid;

	}

}
