package au.jalrara.dmpl.geom.readers;

import au.jalrara.app.Loggable;
import au.jalrara.data.DataException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;

public class ShapeReaderFactory extends Loggable {
	private static ShapeReaderFactory _THIS = null;

	/**
	 * Prevent external creation of this object
	 */
	private ShapeReaderFactory() {
	}

	/**
	 * Returns the instance of this singleton
	 * 
	 * @return The singleton instance.
	 */
	public static ShapeReaderFactory getInstance() {
		// Created on the first call and reused by later calls.
		return ShapeReaderFactory._THIS == null ? ShapeReaderFactory._THIS = new ShapeReaderFactory()
				: ShapeReaderFactory._THIS;
	}

	/**
	 * Returns a reader for the given shapefile, or null if its type is not recognised.
	 * 
	 * @param filename
	 *            The name of the shapefile
	 * 
	 * @return The reader for the shapefile
	 */
	public ShapeReader getShapeReader(String filename) throws DataException, IOException {

		ShapeReader reader = null;

		try {
		
			// ssf etc files over DODS
			if (isDODSFile(filename))
			{
			// no reader for DODS files
			} else {
	
				//file exist?
				if(!fileExists(filename)) {
					throw new FileNotFoundException("Unable to locate file: " + filename);
				}
				
				//request parser objects, passing shapetype filter
				else {
					// SFF is tested before ESRI, so a file that both accept gets an SFF reader.
					if (SFFReader.isValid(filename)) {
						reader = new SFFReader(filename);
					} else if (ESRIShapeReader.isValid(filename)) {
						try
						{
							// Any failure while building the ESRI reader yields null instead of an
							// exception.
							reader = new ESRIShapeReader(filename);
						} catch (Exception e)
						{ 
							reader = null;
						}
						}

				}
			}
			
		
			return reader;
		} catch (ParseException ex) {
			error(ex);
			reader = null;
			throw new DataException(ex);
		}

	} // getShapeReader

	public ShapeReader getShapeReader(String filename, String styleFile) throws DataException, IOException {

		ShapeReader reader = null;

		try {
			
			// ssf etc files over DODS
			if (isDODSFile(filename))
			{
			// no reader for DODS files
			} else {
				
			
			
				//file exist?
				if(!fileExists(filename)) {
					throw new FileNotFoundException("Unable to locate file: " + filename);
				}
	
				//request parser objects, passing shapetype filter
				else {
					// SFFV2 is tested first. styleFile affects only the SFF reader, and ESRI
					// construction errors propagate here, unlike in the one-argument form.
					if(SFFV2Reader.isValid(filename)) {
						reader = new SFFV2Reader(filename);
					} else if (SFFReader.isValid(filename)) {
						FileReader fileReader = new FileReader(filename);
						try {
							reader = new SFFReader(fileReader, new StyleReader(styleFile));
						} finally {
							fileReader.close();
						}
					} else if (ESRIShapeReader.isValid(filename)) {
						reader = new ESRIShapeReader(filename);
					}
				}
			}
			
			return reader;
		} catch (ParseException ex) {
			error(ex);
			reader = null;
			throw new DataException(ex);
		}

	} // getShapeReader

	/**
	 * returns true if the specified file exists
	 * 
	 * @param fileName
	 *            name of the file
	 */
	private boolean fileExists(String fileName) throws IOException {
		boolean exists = false;
		try {
			// Names starting with "http" are checked by connecting, and only a 200 response counts
			// as existing. A malformed URL counts as missing, while other I/O errors propagate.
			if (fileName.startsWith("http")) {
				URL url = new URL(fileName);
				URLConnection connection = url.openConnection();
				if (connection instanceof HttpURLConnection) {
					HttpURLConnection httpConnection = (HttpURLConnection) connection;
					try {
						httpConnection.connect();
						exists = (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK);
					} finally {
						httpConnection.disconnect();
					}
				}
			} else {
				File file = new File(fileName);
				exists = file.exists();
			}
		} catch (MalformedURLException ex) {
		}
		return exists;
	}

	private boolean isDODSFile(String fileName) {
		return (fileName.startsWith("dods://"));
	}
}
