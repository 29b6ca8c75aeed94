package au.jalrara.dmpl.data.accessors;

import au.jalrara.app.util.NetIOUtils;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.readers.ColumnFileReader;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPolyline;

import java.io.BufferedReader;
import java.io.IOException;

public class SparseCFFDataAccessor extends ColumnFileAccessor implements SparseDataAccessorInterface {

	public SparseCFFDataAccessor(String name) {
		super(name);
	}

	/*****
	 * Tests to see if the name file is of this type.
	 * Looks for a magic 'version:Spot' tag, and otherwise calls
	 * 'isValidColumnFile' and looks for a spot convention attribute
	 */
	public static boolean isValidType(String fileName) throws IOException {

		String line = null;
		boolean isValid = false;

		// Check that this is a valid columnfile
		BufferedReader br = null;
		try {
			line = null;
			br = NetIOUtils.openReader(fileName);
			if (br != null) {
				// A first line carrying the version:Spot-1 tag is enough on its own.
				line = br.readLine();
				if (line != null)
					isValid = (line.trim().indexOf("version:Spot-1") != -1);
				// Otherwise scanning resumes at the second line of the same reader, once the
				// column file check has passed.
				if (!isValid && ColumnFileReader.isValidColumnFile(fileName)) {
					line = br.readLine();
					// The convention must appear in the header, before the first line containing
					// data:.
					while (line != null &&
						// Under no circumstances should we continue past this point
						(line.indexOf("data:") == -1)) {

						// Check for the magic attribute
						if (line.indexOf("info:convention") != -1) {
							// The value is taken from the line after info:convention; if the file
							// ends there, trim fails and the exception makes the result false.
							line = br.readLine().trim();
							if (line.indexOf("columnfile/spot") != -1) {
								isValid = true;
								break;
							}
						}
						line = br.readLine();
					}
				}
			}
		} catch (Exception ex) {
			// An unreadable file is not of this type
			isValid = false;
		} finally {
			// A failure while closing propagates as IOException, even though read failures were
			// turned into false.
			if (br != null)
				br.close();
		}

		return isValid;
	}

	@Override
	public GeoPolyline getTrackGeometry() {

		return null;
	}

	@Override
	public Object getData(String variableName, int record) throws DataException {

		return null;
	}

	@Override
	public GeoExtent getGeoExtent() {

		return null;
	}

	@Override
	public GeoPoint[] getPoints(int record) {

		return null;
	}

	@Override
	public GeoPoint[] getPoints() {

		return null;
	}

}
