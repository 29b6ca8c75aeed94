package au.jalrara.dmpl.geom.readers;

import java.io.IOException;
import java.text.ParseException;

/**
 * Base interface for all shapefile readers.
 *
 */
public interface ShapeReader extends ShapeManager {
	
	/**
	 * Opening can fail on content that cannot be parsed or on I/O, and callers must handle both.
	 */
	public void open(String file) throws ParseException, IOException;
	public void close();
	
	//return descriptions of file
	public String getFileType();
	public String getSource();

}
