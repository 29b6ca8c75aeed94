/*
 * Shared string keys for the library: property names, default registry keys, unit map names and
 * short lists of format tags. Extending DataConstants lets an implementing class see both sets of
 * keys unqualified.
 */
package au.jalrara.dmpl;

import au.jalrara.data.DataConstants;

public interface DMPLConstants extends DataConstants {
	final String DMPL_CONTEXT = "dmpl-context";
	// Property definitions 
	final String MAPTILEREADER_SOURCES	 = "maptiles-sources";
	final String COASTLINE_SOURCES		 = "coast-lines-sources";
	final String SHAPE_SOURCES			 = "shape-sources";
	final String COMMAND_MAPTILEREADERS	 = "maptile-readers";
	final String COMMAND_DOMAINCENTRE	 = "domain-centre";
	final String COMMAND_PROJECTION		 = "projection";
	/**
	 * These double-underscore keys are the names DMPLFeatureManager looks up when a caller asks
	 * for the default map-tile, coastline or topography reader.
	 */
	final String DEFAULT_MAPTILEREADER	 = "__DEFAULT_MAPTILEREADER";
	final String DEFAULT_COASTLINEREADER = "__DEFAULT_COASTLINEREADER";
	final String DEFAULT_TOPOGRAPHY		 = "__DEFAULT_TOPOGRAPHY";	
	final String GRIDBATHY_CONTEXT		 = "gridbathy-context";
	final String GRIDBATHY_TEMPDIR		 = "gridbathy-tmp-directory";
	final String GRIDBATHY_EXEC			 = "gridbathy-executable";
	final String DATA_TOPOLOGY			 = "data-topo-file";
	
	final String LATLONG_FORMAT		  	= "latlong-format";
	final String EASTINGNORTHING_FORMAT 	= "easingnorthing-format";
	final String DEFAULT_TIMEZONE		= "default-timezone";
	final String WIND_VECTOR_FORMAT		= "wind-vector-format"; 
	final String GRID_TYPE				= "type";
	
	/**
	 * Used by DMPLFeatureManager as the names of its unit maps, and as the listener context for
	 * changes to each map.
	 */
	final String DMPL_TIME				= "DMPL_TIME";
	final String DMPL_TIMEZONE			= "DMPL_TIMEZONE";
	final String DMPL_DISTANCE			= "DMPL_DISTANCE";
	final String DMPL_SPEED				= "DMPL_SPEED";
	final String DMPL_HEIGHT			= "DMPL_HEIGHT";
	final String DMPL_PLOT				= "DMPL_PLOT";
	final String[] DMPLFORMATS			= {"nc", "mnc", "cff", "sff", "shp", "htf"};
	final String[] ASCII_FORMATS		= {"csv", "txt"};
}
