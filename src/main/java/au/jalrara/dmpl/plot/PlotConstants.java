/*
 * Shared constants for the plotting code: border sides, layout kinds, command codes, display
 * locations, rounding flags, axis limits, level values, context flags and ordering command
 * strings. Classes implementing this interface reach them unqualified, together with everything
 * from UIConstants. The int command codes are bit sets: SELECT_AREA 65 is AREA 64 plus SELECT 1,
 * ZOOM_IN 68 is AREA plus 4 and ZOOM_OUT 66 is AREA plus 2. Groups reuse the same small numbers
 * (LEFT, NONE and FIND_IN_XY are all 0), so a value has meaning only within its own group.
 */
package au.jalrara.dmpl.plot;

import au.jalrara.dmpl.ui.UIConstants;

public interface PlotConstants extends UIConstants
{
   //orientations, borders  
   public static final int LEFT=0, RIGHT=1, BOTTOM=2, TOP=3;

   //layout types
   public static final int TILE=1, HORIZONTAL=2, VERTICAL=3, CUSTOM=4;

   //command types
   public static final int SELECT=1, PANNING=128, AREA=64, SELECT_AREA=65, ZOOM_IN=68, ZOOM_OUT=66;
   
   //display locations
   public static final int BOTTOM_LEFT=1,BOTTOM_CENTRE=2,BOTTOM_RIGHT=3;
   /**
    * Values 1 to 9 run left to right, then bottom to top, over a three by three grid, so the row
    * is (n-1)/3 and the column (n-1)%3; CENTRE 5 gives row 1, column 1.
    */
   public static final int CENTRE_LEFT=4,CENTRE=5,CENTRE_RIGHT=6;
   public static final int TOP_LEFT=7,TOP_CENTRE=8,TOP_RIGHT=9;
      
   //roundoff
   public static final int NONE=0, DEGREES=1, MINUTES=2, SECONDS=4, HUNDTHSEC=8, 
      FIND_IN_XY=0, FIND_IN_X=1,FIND_IN_Y=2;
   
   //geographic positves and negatives
   public static final int POSITIVE=0, NEGATIVE=1;

   //axis lims
   public static final double MINVALUE=-20000.0, MAXVALUE=20000.0;

   /**
    * DEFAULT_LEVEL and PRIMARY_LEVEL share the value 4, and GRATICULE_LEVEL is 64000, higher than
    * every other level here.
    */
   public static final int DEFAULT_LEVEL=4;
   public static final int GRATICULE_LEVEL=4*16000;
   public static final int DEFAULT_STABLE_LEVEL=0;
   /**
    * Integer.MIN_VALUE compares lower than any other int level.
    */
   public static final int NO_LEVEL=Integer.MIN_VALUE;
   public static final int PRIMARY_LEVEL=4;
   public static final int COASTLINE_LEVEL=1000; 
   public static final int SHAPE_LEVEL=2000; 
   public static final int MARKER_LEVEL=3000; 
   public static final int TOPO_LEVEL = 2;
   public static final int BATHY_LEVEL = 1;
   
   //context types
   
   public static final int HORIZONTAL_CONTEXT = 4;
   /**
    * Context types are distinct powers of two, so they can be combined into one mask, for example
    * TIME_CONTEXT | DEPTH_CONTEXT is 96.
    */
   public static final int VERTICAL_CONTEXT = 2;
   public static final int RECORD_CONTEXT = 1;
   public static final int TIME_CONTEXT = 32;
   public static final int DEPTH_CONTEXT = 64;
   public static final int X_CONTEXT = 128;
   public static final int Y_CONTEXT = 256;
   public static final int Z_CONTEXT = 512;
   
   
   //ordering commands
   public static final String SEND_TO_BACK = "send_to_back", 
   BRING_TO_FRONT = "bring_to_front", 
   SEND_BACKWARDS = "send_backwards", 
   BRING_FORWARDS = "bring_forwards";

   /**
    * These three end in a colon, which the bare ordering command names above do not.
    */
   public static final String MOVE_TO = "move_to:";
   public static final String SORT_AS = "sort_as:";
   public static final String FIT2EXTENTS = "fit2extents:";
   
   /**
    * The first five names match the int command types by name; the edit, remove and none names
    * have no int counterpart.
    */
   public static final String COMMAND_SELECT="select", COMMAND_PAN="pan",
      COMMAND_ZOOM_IN="zoom_in", COMMAND_ZOOM_OUT="zoom_out",
      COMMAND_SELECT_AREA="select_area",
      COMMAND_EDIT_POINT="edit_point", COMMAND_REMOVE_POINT="remove_point",
      COMMAND_EDIT_LABEL="edit_label",COMMAND_NONE="none";
   
   //region width in km for distance display
   public static final int DISPLAY_AS_KM=3000;
}
