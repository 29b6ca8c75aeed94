/*
 * Holds constants for HTF data files in an interface extending Constants: the separator characters
 * ':' and '=' and the keyword strings HEADER, END OF, HTF, POLYGON, SOUNDING, DATA and NUMBER OF.
 */
package au.jalrara.dmpl.data.readers;

import au.jalrara.app.Constants;

/**
 * HTF Data file constants.
 */
public interface HTFDataConstants extends Constants {
	public static final char HEADER_SEPARATOR = ':';
	public static final char DATA_SEPARATOR = '=';
	public static final String HEADER_POSTSTART = "HEADER";
	public static final String HEADER_POSTEND = "END OF";
	public static final String HEADER_PREEND = "HEADER";
	public static final String HTF_HEADER = "HTF";
	public static final String POLYGON_HEADER = "POLYGON";
	public static final String SOUNDING_HEADER = "SOUNDING";
	public static final String DATA = "DATA";
	public static final String HEADER_ITEMS_PREFIX = "NUMBER OF";
}
