/*
 * Defines the shared names and numbers that describe user interface elements for anything
 * implementing this interface, which also inherits Constants. String keys are built as "ui" + ":"
 * + name, so ATTR_UI_WIDTH is "ui:width". Component kinds are int bit flags. Modifier bits run
 * from 2^10 to 2^18 and base kinds from 2^19 to 2^28, and compound kinds OR a base with modifiers.
 * The interface also holds default frame, button and column sizes, and icon file names resolved
 * against DEFAULT_IMAGE_PATH.
 */
package au.jalrara.app.ui;

import au.jalrara.app.Constants;

/**
 *
 * UIConstants are the constants used to describe user interface
 * elements: attribute names, component type flags, default sizes
 * and positions, and default icon names.
 */
public  interface UIConstants extends Constants {


  /**
   * Names for the three Java UI toolkits, held as upper-case strings.
   */
  public static final String SWT="SWT";
  public static final String SWING="SWING";
  public static final String AWT="AWT";
   /**
    * Namespace prefix for UI attribute keys, joined to a name by PREFIX_SEPARATOR.
    */
   public static final String   UI_PREFIX="ui";
  public static final String   REF_PREFIX="ref";

   public static final String     PREFIX_SEPARATOR=":";

   /**
    * Evaluates to "ui:width". Concatenations of string constants are compile-time constants and
    * are inlined into callers, so a change to UI_PREFIX or PREFIX_SEPARATOR needs those callers
    * recompiled.
    */
   public static final String     ATTR_UI_WIDTH=UI_PREFIX+PREFIX_SEPARATOR+"width";
      /**
       * Appends "w" to the width key, giving "ui:widthw"; the height weight key below spells its
       * parts out to give "ui:heightw".
       */
      public static final String     ATTR_UI_WIDTHWEIGHT=ATTR_UI_WIDTH+"w";
      public static final String     ATTR_UI_HEIGHTWEIGHT=UI_PREFIX+PREFIX_SEPARATOR+"height"+"w";
     public static final String     ATTR_UI_HEIGHT=UI_PREFIX+PREFIX_SEPARATOR+"height";
     public static final String     ATTR_UI_COLS=UI_PREFIX+PREFIX_SEPARATOR+"cols";
      public static final String     ATTR_UI_ROWS=UI_PREFIX+PREFIX_SEPARATOR+"rows";
      public static final String     ATTR_UI_XPOS=UI_PREFIX+PREFIX_SEPARATOR+"xpos";
      public static final String     ATTR_UI_YPOS=UI_PREFIX+PREFIX_SEPARATOR+"ypos";
      public static final String     ATTR_UI_PARENT=UI_PREFIX+PREFIX_SEPARATOR+"parent";
      public static final String     ATTR_UI_TYPE=UI_PREFIX+PREFIX_SEPARATOR+"type";
     public static final String ATTR_UI_INDEX=UI_PREFIX+PREFIX_SEPARATOR+"index";
     public static final String ATTR_UI_SCROLL=UI_PREFIX+PREFIX_SEPARATOR+"scroll";

     /**
      * These suffixes are upper case, so "ui:EDIT" differs from lower-case keys such as "ui:ref"
      * and must be matched with that exact spelling.
      */
     public static final String     ATTR_UI_EDIT=UI_PREFIX+PREFIX_SEPARATOR+"EDIT";
     public static final String     ATTR_UI_LIST=UI_PREFIX+PREFIX_SEPARATOR+"LIST";
      public static final String    ATTR_UI_TREE=UI_PREFIX+PREFIX_SEPARATOR+"TREE";
      public static final String     ATTR_UI_PANE=UI_PREFIX+PREFIX_SEPARATOR+"PANE";
      public static final String     ATTR_UI_TARGET=UI_PREFIX+PREFIX_SEPARATOR+"TARGET";
      public static final String     ATTR_UI_INDEXED=UI_PREFIX+PREFIX_SEPARATOR+"INDEXED";
      public static final String     ATTR_UI_PATH=UI_PREFIX+PREFIX_SEPARATOR+"PATH";
      public static final String     ATTR_UI_REF=UI_PREFIX+PREFIX_SEPARATOR+"ref";

     /**
      * Bare attribute names with no "ui:" prefix.
      */
     public static final String      ATTR_NAME="name";
     public static final String      ATTR_CONTEXT="context";
     public static final String      ATTR_CONTENT="content";
     public static final String      ATTR_DEFAULT="default";
     public static final String      ATTR_TYPE="type";
     public static final String      ATTR_DESCRIPTION="description";
     public static final String      ATTR_UNIT="unit";
     public static final String      ATTR_NICENAME="nicename";
     public static final String      ATTR_SEPARATOR="separator";
     public static final String ATTR_INDEXER="indexer";

     /**
      * Concatenated around a unit string these give, for example, "[kg]".
      */
     public static final String  UNIT_PREFIX="[";
     public static final String  UNIT_POSTFIX="]";




     /**
      * Bit position of the lowest flag; bits 0 to 9 are left clear by every flag below.
      */
     public static final int          UI_OFFSET=10;
      /**
       * Math.pow returns a double, cast here to an exact int: 2^10 = 1024. Because a method call
       * is involved, none of these flags are compile-time constants, so they cannot serve as
       * switch case labels.
       */
      public static final int          UI_OFFSET_ABSOLUTE=(int)Math.pow(2,UI_OFFSET);
        /**
         * Modifier bits: EDITABLE 2^11 = 2048, MULTIPLE 2^12 = 4096, INMUTABLE 2^13, EXCLUSIVE
         * 2^14, TOGGLE 2^15, PROTOTYPE 2^16, COLLECTION 2^17, ORDERED 2^18. Declaration order here
         * differs from bit order.
         */
        public static final int          UI_MULTIPLE=(int)Math.pow(2,UI_OFFSET+2);
    public static final int          UI_EDITABLE=(int)Math.pow(2,UI_OFFSET+1);
     public static final int          UI_INMUTABLE=(int)Math.pow(2,UI_OFFSET+3);
     public static final int          UI_EXCLUSIVE=(int)Math.pow(2,UI_OFFSET+4);
      public static final int          UI_TOGGLE=(int)Math.pow(2,UI_OFFSET+5);
      public static final int          UI_PROTOTYPE=(int)Math.pow(2,UI_OFFSET+6);
       public static final int          UI_COLLECTION=(int)Math.pow(2,UI_OFFSET+7);
       public static final int          UI_ORDERED=(int)Math.pow(2,UI_OFFSET+8);

    /**
     * Base kinds start at 2^19. The highest, UI_TEXT at 2^28 = 268435456, still fits below
     * Integer.MAX_VALUE. A kind is tested with (flags & UI_BUTTON) != 0.
     */
    public static final int          UI_BUTTON=(int)Math.pow(2,UI_OFFSET+9);
    /**
     * Checkbox is button plus multiple: 524288 | 4096 = 528384. Radio and radio group reuse the
     * button bit with exclusive or toggle instead.
     */
    public static final int          UI_CHECKBOX=UI_BUTTON|UI_MULTIPLE;

    public static final int          UI_RADIO=UI_BUTTON|UI_EXCLUSIVE;
     public static final int          UI_RADIOGROUP=UI_BUTTON|UI_TOGGLE;

      /**
       * Same value as UI_MULTIPLE alone, with no base kind bit, so it matches any flag set that
       * carries MULTIPLE.
       */
      public static final int          UI_GROUP=UI_MULTIPLE;

    public static final int          UI_LIST=(int)Math.pow(2,UI_OFFSET+10);
      public static final int          UI_MLIST=UI_LIST|UI_MULTIPLE;
      /**
       * Carries the LIST, MULTIPLE and COLLECTION bits: 1048576 | 4096 | 131072 = 1183744.
       */
      public static final int          UI_LIMTED_LIST=UI_MLIST|UI_COLLECTION;

    public static final int          UI_SELECTION=UI_LIST|UI_EXCLUSIVE;

     public static final int          UI_TREE=(int)Math.pow(2,UI_OFFSET+11);
      public static final int          UI_MTREE=UI_TREE|UI_MULTIPLE;
      /**
       * TPANE and SPLITPANE share the pane base and differ only in EXCLUSIVE versus MULTIPLE.
       */
      public static final int          UI_PANE=(int)Math.pow(2,UI_OFFSET+12);
      public static final int         UI_TPANE=UI_PANE|UI_EXCLUSIVE;
      public static final int          UI_SPLITPANE=UI_PANE|UI_MULTIPLE;
    public static final int          UI_MENU=(int)Math.pow(2,UI_OFFSET+13);
      /**
       * Popup menu is the menu base plus the toggle bit.
       */
      public static final int          UI_POPMENU=UI_MENU|UI_TOGGLE;
    public static final int          UI_DIALOG=(int)Math.pow(2,UI_OFFSET+14);
      public static final int          UI_COMPLEX=(int)Math.pow(2,UI_OFFSET+15);
      public static final int          UI_TABLE=(int)Math.pow(2,UI_OFFSET+16);
      public static final int     UI_LIMTED_TABLE=UI_TABLE|UI_COLLECTION;
      public static final int     UI_LIFTOUT_TABLE=UI_TABLE|UI_MULTIPLE;
      public static final int          UI_SUMMARY=(int)Math.pow(2,UI_OFFSET+17);
    public static final int          UI_TEXT=(int)Math.pow(2,UI_OFFSET+18);
    public static final int          UI_TEXTAREA=UI_TEXT|UI_MULTIPLE;
    public static final int          UI_TTEXT=UI_TEXT|UI_TOGGLE;
    /**
     * Built from the LIST base, not TEXT, so (UI_ENUMTEXT & UI_TEXT) is 0. It equals
     * UI_LIMTED_LIST without the MULTIPLE bit.
     */
    public static final int          UI_ENUMTEXT=UI_LIST|UI_COLLECTION;

    /**
     * Default frame geometry: 600 by 650 at position (200, 100).
     */
    public static final int          DEFAULT_FRAMEWIDTH=600;
    public static final int          DEFAULT_FRAMEHEIGHT=650;
    public static final int          DEFAULT_FRAME_XPOS=200;
     public static final int          DEFAULT_FRAME_YPOS=100;
     public static final int          DEFAULT_SCREEN_XOFFSET=40;
     public static final int          DEFAULT_SCREEN_YOFFSET=60;

    /**
     * Default button size, 80 by 22.
     */
    public static final int          DEFAULT_BUTTONWIDTH=80;
    public static final int          DEFAULT_BUTTONHEIGHT=22;
    /**
     * Default cap on the number of columns shown.
     */
    public static final int          DEFAULT_COLUMN_DISPLAYLIMIT=10;

    /**
     * Icon names below are relative to this path. Its trailing slash lets a name be appended
     * directly, e.g. "/au/jalrara/images/save.png".
     */
    public static final String       DEFAULT_IMAGE_PATH="/au/jalrara/images/";
    /**
     * Icon file names, each appended to DEFAULT_IMAGE_PATH.
     */
    public static final String   DEFAULT_ALPHAMODE_ICON="alpha_mode.png";
    public static final String   DEFAULT_STOP_ICON="stop_nav.png";
    public static final String  DEFAULT_CLOSE_ICON="close_view.png";
     public static final String   DEFAULT_COPYEDIT_ICON="copy_edit.png";
      public static final String   DEFAULT_CUTEDIT_ICON="cut_edit.png";
     public static final String   DEFAULT_EDIT_ICON="edited_ov.png";
      public static final String   DEFAULT_COPY_ICON="copy.png";
       public static final String  DEFAULT_PASTE_ICON="paste.png";
     public static final String  DEFAULT_RUN_ICON="exec.png";
     public static final String  DEFAULT_CUT_ICON="cut.png";
     public static final String   DEFAULT_UNDO_ICON="undo.png";
      public static final String   DEFAULT_REDO_ICON="redo.png";
      public static final String   DEFAULT_EXCLAM_ICON="exclam.png";
          public static final String   DEFAULT_TICK_ICON="green_tick.png";
          /**
           * Same file as DEFAULT_EXCLAM_ICON, so both show the same image.
           */
          public static final String   DEFAULT_ATTN_ICON="exclam.png";
          public static final String   DEFAULT_TICKCHECKBX_ICON="check2.png";
           public static final String   DEFAULT_NEWFILE_ICON="new_file.png";
           public static final String   DEFAULT_NEWFOLDER_ICON="new_folder.png";
           public static final String   DEFAULT_SEARCH_ICON="search.png";
           public static final String   DEFAULT_SEARCHLOCAL_ICON="search_local.png";
           public static final String   DEFAULT_SAVE_ICON="save.png";
          public static final String   DEFAULT_SAVEAS_ICON="saveas.png";
         public static final String   DEFAULT_SAVEALL_ICON="saveall.png";
         public static final String  DEFAULT_PRINT_ICON="print.png";
          public static final String   DEFAULT_QUESTION_ICON="questionmark.png";
           public static final String   DEFAULT_INVALID_ICON="invalid.png";
            public static final String   DEFAULT_MANDATORY_ICON="mandatory.png";
            public static final String   DEFAULT_MANDATORYADD_ICON="mandatory_add.png";
             public static final String   DEFAULT_MANDATORYDEL_ICON="mandatory_del.png";
         /**
          * These seven names all resolve to the same file as DEFAULT_STOP_ICON.
          */
         public static final String   DEFAULT_NAVBACK_ICON="stop_nav.png";
          public static final String   DEFAULT_NAVFORE_ICON="stop_nav.png";
          public static final String   DEFAULT_NAVDOWN_ICON="stop_nav.png";
          public static final String   DEFAULT_NAVUP_ICON="stop_nav.png";
         public static final String   DEFAULT_DELETE_ICON="stop_nav.png";
         public static final String   DEFAULT_EXCLAMBOX_ICON="stop_nav.png";
         public static final String   DEFAULT_NEWTOPIC_ICON="stop_nav.png";
         public static final String   DEFAULT_ARROWLEFT_ICON="yel_left_arrow.png";
         public static final String   DEFAULT_ARROWRIGHT_ICON="yel_right_arrow.png";
          public static final String   DEFAULT_ARROWDOWN_ICON="yel_down_arrow.png";
          public static final String   DEFAULT_ARROWUP_ICON="yel_up_arrow.png";
          /**
           * Holds an icon file name like the entries above.
           */
          public static final String   DEFAULT_DESCRIPTION="import_obj.png";



         /**
          * Default width for boolean table columns.
          */
         public static final int     TABEL_BOOLEAN_COLUMN_WIDTH=60;
      }
