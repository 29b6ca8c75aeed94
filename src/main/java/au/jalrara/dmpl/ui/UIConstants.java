/*
 * Shared constants for the plotting UI, inherited along with DMPLConstants by any type that
 * implements this interface. It holds default display values, property keys, vector component
 * codes, and bit-valued codes for plot types, model views and menus. UIProperties stores plot
 * types here and tests them bit by bit.
 */
package au.jalrara.dmpl.ui;

import au.jalrara.dmpl.DMPLConstants;

/**
 * Commonly used constants
 * 
 */
public interface UIConstants extends DMPLConstants {

	// arrow scaling/density for vector plots
	public static final double ARROW_SCALE = 30.;
	/**
	 * Default arrow scale and density, read under the grid.vector property keys below.
	 */
	public static final double ARROW_DENSITY = 20.;

	/**
	 * Default colour axis range runs from -1 to 1.
	 */
	public static final double COLOUR_AXIS_LOWER = -1;
	public static final double COLOUR_AXIS_UPPER = 1;

	/**
	 * Default contour level range, also -1 to 1.
	 */
	public static final double CONTOUR_LEVEL_LOWER = -1;
	public static final double CONTOUR_LEVEL_UPPER = 1;

	// vector components to display
	public static final int VECTOR_COMPONENT_EAST = 1;
	/**
	 * Plain sequential codes 1 to 4, not bit flags, so only one component is chosen at a time;
	 * UIProperties defaults to VECTOR_MAGNITUDE.
	 */
	public static final int VECTOR_COMPONENT_NORTH = 2;
	public static final int VECTOR_MAGNITUDE = 3;
	public static final int VECTOR_DIRECTION = 4;

	// properties ids
	public static final String PROPERTY_COLOUR_EXTENT = "grid.scalar.colour.extent";
	/**
	 * Keys for scalar grid display properties, each under the grid.scalar prefix.
	 */
	public static final String PROPERTY_COLOUR_TABLE = "grid.scalar.colour.table";
	public static final String PROPERTY_INVERTED = "grid.scalar.inverted";
	public static final String PROPERTY_MAP_AUTO_SCALING = "grid.scalar.map.auto.scaling";
	public static final String PROPERTY_POINTS_KEEP_TRACK = "grid.scalar.keep.track";
	public static final String PROPERTY_POINTS_TAIL_LENGTH = "grid.scalar.tail.length";
	public static final String PROPERTY_POINTS_SHOW_WAYPOINTS = "grid.scalar.show.waypoints";
	public static final String PROPERTY_MAP_USE_SECTION_EXTENTS = "grid.scalar.map.use.section";

	public static final String PROPERTY_CONTOUR_LEVELS = "grid.scalar.contour.levels";
	public static final String PROPERTY_CONTOUR_AUTO_SCALING = "grid.scalar.contour.auto.scaling";

	public static final String PROPERTY_ARROW_SCALE = "grid.vector.arrow.scale";
	public static final String PROPERTY_ARROW_DENSITY = "grid.vector.arrow.density";
	public static final String PROPERTY_VECTOR_COMPONENT = "grid.vector.component";

	// plot types for data handlers
	public static final int PLOT_TYPE_COLOUR_MAP = 0x0001;
	/**
	 * Single bits 1, 2, 4 and 8, so plot types can be combined with OR and tested with AND.
	 */
	public static final int PLOT_TYPE_CONTOUR = 0x0002;
	public static final int PLOT_TYPE_VECTOR = 0x0004;
	public static final int PLOT_TYPE_POINT = 0x0008;

	// applicable views for variable
	public static final int OCEAN_MODEL_VIEW = 0x0001;
	public static final int SEDIMENT_MODEL_VIEW = 0x0002;
	public static final int ATMOS_MODEL_VIEW = 0x0004;
	/**
	 * 0x0003 equals OCEAN_MODEL_VIEW | SEDIMENT_MODEL_VIEW, so an AND test for either of those
	 * also matches it.
	 */
	public static final int EPIBENTHOS_MODEL_VIEW = 0x0003;

	// menu types
	public static final int EXTENT_MENU = 0x0008;
	public static final int EXTRACT_MENU = 0x0010;
	public static final int SUBSET_MENU = 0x0020;

	// custom menus
	public static final int REMOVE_MENU = 0x0001;
	public static final int EDIT_MENU = 0x0002;
	public static final int CUSTOM_MENU = 0x0004;

	// sub menus
	public static final int FITTOEXTENT_MENU = EXTENT_MENU | 0x0004;
	/**
	 * Each dimension code ORs the 0x1000 base with its own bit, e.g. X is 0x1010 and VALUE is
	 * 0x1100, so (code & CHANGE_DIMENSION) != 0 matches the whole group.
	 */
	public static final int CHANGE_DIMENSION = 0x1000;
	public static final int CHANGE_DIMENSION_X = CHANGE_DIMENSION | 0x0010;
	public static final int CHANGE_DIMENSION_Y = CHANGE_DIMENSION | 0x0020;
	public static final int CHANGE_DIMENSION_Z = CHANGE_DIMENSION | 0x0040;
	public static final int CHANGE_DIMENSION_TIME = CHANGE_DIMENSION | 0x0080;
	public static final int CHANGE_DIMENSION_VALUE = CHANGE_DIMENSION | 0x0100;

}
