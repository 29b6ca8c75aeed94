/*
 * Collects depth point sets and depth grids from a DataBlock, shows them over the domain grids in
 * two map panels, and interpolates the enabled sources onto the first grid. The right panel shows
 * coarse data and one point layer per data entry; the left panel shows the interpolated result,
 * its 0.5, 0 and -0.5 contours and the editable manual points. One ColourAxis colours every grid
 * layer, and minMax widens its extent as each new grid arrives. Imports come back through
 * stateChanged, are flattened to GeoPoint3D vectors stored in the block, and are listed in
 * dataSourceEnabledMap, which the DataSourcePanel table edits and evaluate reads back. Closing
 * sends a FINISHED event carrying the interpolated matrix to the registered listeners.
 */
package au.jalrara.dmpl.ui;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.text.MatrixVerificator;
import au.jalrara.app.text.NumberVerificator;
import au.jalrara.app.ui.ColourTable;
import au.jalrara.app.ui.ComponentPublisher;
import au.jalrara.app.ui.DefaultTableMenu;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.ui.JInfoToolBar;
import au.jalrara.app.ui.JXLoggableFrame;
import au.jalrara.app.ui.PlotColours;
import au.jalrara.app.ui.SwingWindowHandler;
import au.jalrara.app.ui.clipboard.TableClipboardAdaptor;
import au.jalrara.app.ui.swing.JLoggableTable;
import au.jalrara.app.ui.swing.SimpleSelectTablePanel;
import au.jalrara.app.ui.symbols.Symbol;
import au.jalrara.app.util.NumUtils;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.app.util.containers.TypedProperties;
import au.jalrara.app.util.event.BusyListener;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.app.util.event.StateListener;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.DataBlock;
import au.jalrara.data.DataVariable;
import au.jalrara.data.Range;
import au.jalrara.dmpl.DMPLFeatureManager;
import au.jalrara.dmpl.coast.CoastlineReader;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.geom.GeoGrid;
import au.jalrara.dmpl.geom.GeoGrid3D;
import au.jalrara.dmpl.geom.GeoGridBase;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPoint3D;
import au.jalrara.dmpl.geom.GeoPointSet;
import au.jalrara.dmpl.geom.GeoPolygonPatch;
import au.jalrara.dmpl.geom.GeoPolyline;
import au.jalrara.dmpl.geom.GeoRectangularGrid;
import au.jalrara.dmpl.geom.Geometry;
import au.jalrara.dmpl.geom.GeometryUtilities;
import au.jalrara.dmpl.geom.GridContour;
import au.jalrara.dmpl.geom.GridDataLayer;
import au.jalrara.dmpl.geom.GridOutOfBoundsException;
import au.jalrara.dmpl.geom.GridUtilities;
import au.jalrara.dmpl.geom.PointEditDataLayer;
import au.jalrara.dmpl.geom.PointLabel;
import au.jalrara.dmpl.math.BathyProfileManager;
import au.jalrara.dmpl.math.GridInterpolationFactory;
import au.jalrara.dmpl.plot.GridPanel;
import au.jalrara.dmpl.plot.PlotConstants;
import au.jalrara.dmpl.plot.layers.ColourPropertyPanel;
import au.jalrara.dmpl.plot.primitives.ColourAxis;
import au.jalrara.dmpl.plot.primitives.ColourBarKey;
import au.jalrara.dmpl.plot.primitives.ContourDataLayer;
import au.jalrara.dmpl.plot.primitives.DataLayerInterface;
import au.jalrara.dmpl.plot.primitives.GeogPointDataLayer;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.proj.MapProjection;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXDialog;
import org.jdesktop.swingx.JXStatusBar;

/**
 * Dialog to edit and generate bathymetry data in a domain.
 */
public class BathyDialog extends JXLoggableFrame implements StatusPresenterInterface, StateListener, PlotConstants {
	private static String TOOLS_PANE = "TOOLS";
	/**
	 * Card names for the tool panel; the same strings are the combo box items, so setToolsPanel
	 * can show a card and select the matching item with one name. MANUAL_PANE is also the data key
	 * under which the manual point labels are stored.
	 */
	private static String RESULTS_PANE = "Coarse Data Map";
	private static String APPLIED_PANE = "Applied Datasets";
	private static String PROFILE_PANE = "Add Beach Profile";
	private static String MANUAL_PANE = "Manual Points";
	/**
	 * Key for a single point vector passed to a constructor, and also the event context that
	 * stateChanged treats as user-imported points to append to the manual points.
	 */
	private static String USER_DATA="USER_BATHY_DATA";
	private static String BATHY_BACKUP_FILE="bathyDMPLDialog";	
	private static String BATHY_BACKUP_FILE_suffix=".cff";
	/**
	 * Layer name for the interpolated data layers
	 */
	public static final String DATA_LAYER="DATA";
	/**
	 * Default layer name for grid layers
	 */
	public static final String GRID_LAYER="GRID";
	/**
	 * Name prefix for point data layers
	 */
	public static final String GZ_COAST_LAYER="DZ-DL";
	/**
	 * Layer name for additional data
	 */
	public static final String GZ_ADD_LAYER="ADD-DL";
	/**
	 * Layer name for topography
	 */
	public static final String TOPO_LAYER="TOPO_LAYER";
	//layer ordering for group point layers
	protected static int POINT_LAYER_GROUP=12;
	//layer ordering for group grid layers
	protected static int GRID_LAYER_GROUP=6;
	
	
	/**
	 * the isobaths to plot. value 0 sets the coastline.
	 */
	public static final double[] COUNTOUR_LEVELS={0.5,0,-0.5};

	/**
	 * Running lower and upper bounds of every grid shown so far; updateExtents only widens it and
	 * then copies it into the colour axis. For example -40..5 merged with -60..3 gives -60..5.
	 */
	double[] minMax=null;
	
	/**
	 * Static, so every dialog shares it; the constructors that set its NaN symbol make NaN print
	 * as "NaN". The pattern gives three decimals, e.g. -12.3456 prints as "-12.346".
	 */
	private static DecimalFormat DEPTH_FORMAT=new DecimalFormat("#0.000");
	private static String TOOS_INSTRUCTIONS="Several different tools can be applied to add depth data to the domain. "+
			"Select a tool and follow the instructions. To see or remove applied tools select '"+APPLIED_PANE+"'";
	
	JXStatusBar statusBar;
	
	/**
	 * Main panels used to modulate the process of comparing both water depths
	 */
	JPanel content;
	/**
	 * The left panel holds the interpolated colour and contour layers and the manual edit layer;
	 * the right panel holds coarse data and the imported point layers, and is also the
	 * RESULTS_PANE card of the tool panel.
	 */
	BathyPanel before;
	BathyPanel after;
	ButtonPane buttons;
	
	/**
	 * the grid to map the depths onto
	 */
	GeoGridBase[] grids;
	
	/**
	 * inflated copy of the first grid, its extent bounds data imports
	 */
	GeoRectangularGrid interpolationgrid;
	
	/**
	 * keep track of data sources and provenances.
	 */
	IndexedProperties dataSourceMap=new IndexedProperties(); 
	TypedProperties dataSourceEnabledMap=new TypedProperties();
	
	/**
	 * The current map projection (grid cells are drawn with their grid's own projection)
	 */
	MapProjection projection;
	
	/**
	 * Display the current activity status.
	 */
	JLabel statusLabel=new JLabel(" ");
	
	/**
	 * card panel holding the tool views
	 */
	JPanel toolPanel;
	
	/**
	 * Tool bar holding the editing tools
	 *
	 */
	JToolBar toolbar;
	/**
	 * Lists the card names; its item listener and setToolsPanel keep it and the visible card in
	 * step.
	 */
	JComboBox toolsCombo;
	/**
	 * Holds the interpolated water depths for the overall grid
	 */
   	double[][] newdata=null;
   	/**
   	 * Holds the coarse water depths for the overall grid
   	 */
   	double[][] coarseData=null;
   	/**
   	 * Holds the proposed water depths for the overall grid computed previously
   	 */
  	double[][] proposedData=null;
   	
   	/**
   	 * coarse grid points as data source.
   	 */
   	Vector<GeoPoint3D> coarseGridPoints=null;
   	
   	/**
   	 * Core data object for dropped entries
   	 */
   	DataBlock data;
   	
   	/**
   	 * creates unique colors for each data layer. 
   	 */
   	PlotColours colourFactory=new PlotColours();
   	
   	/**
   	 * Shared by all ColouredGridDataLayers and the colour bar key, so changing its extent or table
   	 * recolours both panels. It is made from the first grid data found, or given a default in
   	 * init.
   	 */
   	ColourAxis ca=null;
   	
   	/**
   	 * The import wizard currently open; stateChanged clears it once that wizard reports a finished
   	 * result.
   	 */
   	DataSubsetWizard dsw=null;
   	
   	/**
   	 * Table of source names with on/off flags; evaluate reads its content back into
   	 * dataSourceEnabledMap.
   	 */
   	DataSourcePanel dsPanel;
   	
   	/**
   	 * counter used to name imported datasets. 
   	 */
   	int imported=0; 
   	int imgExported=0; 

   	/**
   	 * Listeners notified of state events
   	 */
   	Vector<StateListener> listeners=null;
   	
	/**
	 * the default dimenion for a panel
	 */
	private static int PANEl_WIDTH_HEIGHT=410;

	/**
	 * Constructor taking the grid region to interpolate 
	 * onto, the set of user generated data points, and a
	 * set of grid data (i.e. proposed and coarse data)  	 
	 * @param projection the current map projection (planar to arc- reprojection)
	 * @param grid the region to interpolate onto. 
	 * @param data
	 */
	public BathyDialog(MapProjection projection,GeoRectangularGrid grid,Vector<GeoPoint3D> data){
		// Passes no refined or coarse arrays, and the new block holds only the point vector, so
		// init shows the grid outlines and that one point layer.
		this(projection,grid,data,null,null);
	}
	/**
	* Constructor taking the grid region to interpolate 
	* onto, the set of user generated data points, and a
	* set of grid data (i.e. proposed and coarse data)  	 
	* @param projection the current map projection (planar to arc- reprojection)
	* @param grid the region to interpolate onto. 
	* @param data
	* @param refineddata
	* @param coarsedata
	*/
	public BathyDialog(MapProjection projection,GeoRectangularGrid grid,Vector<GeoPoint3D> data,double[][] refineddata,double[][] coarsedata){
		// Wrapping the single grid makes grids[0] and grids[grids.length-1] the same grid, so the
		// interpolation target and the coarse/proposed layers share it.
		this.grids=new GeoGridBase[]{grid};
		this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		this.coarseData=coarsedata;
		this.proposedData=refineddata;
		this.projection=projection;
		// The NaN symbol is set on the static format, so it applies to every dialog after the
		// first one built this way.
		DecimalFormatSymbols ds = DEPTH_FORMAT.getDecimalFormatSymbols();
		ds.setNaN("NaN");
		DEPTH_FORMAT.setDecimalFormatSymbols(ds);
		// A new empty block receives the point vector under USER_DATA, so init turns it into one
		// point layer named GZ_COAST_LAYER plus USER_DATA.
		this.data=new DataBlock((IndexMap)new TypedProperties());
		this.data.setData(data, USER_DATA);
	    // Called last because it reads grids, coarseData, proposedData and data, all set above.
	    init();
	}
	/**
	* Constructor taking the grid region to interpolate 
	* onto, the set of user generated data points, and a
	* set of grid data (i.e. proposed and coarse data)  	 
	* @param projection the current map projection (planar to arc- reprojection)
	* @param grid the region to interpolate onto. 
	* @param data
	*/
	public BathyDialog(MapProjection projection,GeoRectangularGrid grid,IndexMap<String,Vector<GeoPoint3D>> data){
		this(projection,grid,data,null,null);
	}
	/**
	* Constructor taking the grid region to interpolate 
	* onto, the set of user generated data points, and a
	* set of grid data (i.e. proposed and coarse data)  	 
	* @param projection the current map projection (planar to arc- reprojection)
	* @param grid the region to interpolate onto. 
	* @param data
	* @param refineddata
	* @param coarsedata
	*/
	public BathyDialog(MapProjection projection,GeoRectangularGrid grid,IndexMap<String,Vector<GeoPoint3D>> data,double[][] refineddata,double[][] coarsedata){
		this.grids=new GeoGridBase[]{grid};
		this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		this.coarseData=coarsedata;
		this.proposedData=refineddata;
		this.projection=projection;
		DecimalFormatSymbols ds = DEPTH_FORMAT.getDecimalFormatSymbols();
		ds.setNaN("NaN");
		DEPTH_FORMAT.setDecimalFormatSymbols(ds);
		// The caller's map becomes the block directly; init makes a separate point layer for each
		// key whose value is a non-empty GeoPoint3D vector.
		this.data=new DataBlock((IndexMap)data);
	    init();
	}
	
	/**
	* Constructor taking the grid region to interpolate 
	* onto, the set of user generated data points, and a
	* set of grid data (i.e. proposed and coarse data)  	 
	* @param projection the current map projection (planar to arc- reprojection)
	* @param grid the region to interpolate onto. 
	* @param data
	*/
	public BathyDialog(MapProjection projection,GeoGridBase[] grid,Vector<GeoPoint3D> data){
		this(projection,grid,data,null,null);
	}
	/**
	* Constructor taking the grid region to interpolate 
	* onto, the set of user generated data points, and a
	* set of grid data (i.e. proposed and coarse data)  	 
	* @param projection the current map projection (planar to arc- reprojection)
	* @param grid the region to interpolate onto. 
	* @param data
	* @param refineddata
	* @param coarsedata
	*/
	public BathyDialog(MapProjection projection,GeoGridBase[] grid,Vector<GeoPoint3D> data,double[][] refineddata,double[][] coarsedata){
	   	// The array is used as given: grids[0] is the interpolation target and init casts its
	   	// clone to GeoRectangularGrid, so the first element must clone to that type.
	   	this.grids=grid;
		this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		this.coarseData=coarsedata;
		this.proposedData=refineddata;
		this.projection=projection;
		this.data=new DataBlock((IndexMap)new TypedProperties());
		this.data.setData(data, USER_DATA);
	    init();
	}
	/**
	* Constructor taking the grid region to interpolate 
	* onto and the data block holding point and grid data.
	* @param projection the current map projection (planar to arc- reprojection)
	* @param grid the region to interpolate onto. 
	* @param data
	* @param listener
	*/
	public BathyDialog(MapProjection projection,GeoGridBase[] grid,DataBlock data,StateListener listener){
	    // With a ready block, coarse and proposed arrays come from its "coarse" and "proposed"
	    // entries inside init rather than from arguments.
	    this.grids=grid;
		this.data=data;
		this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		this.data=data;
		this.projection=projection;
		// Registered before init so the listener also gets the ERRORED event if the first evaluate
		// run by init fails.
		addStateListener(listener);
	    init();
	}
	
	/**
	* Constructor taking the grid region to interpolate 
	* onto, the set of user generated data points, and a
	* set of grid data (i.e. proposed and coarse data)  	 
	* @param projection the current map projection (planar to arc- reprojection)
	* @param grid the region to interpolate onto. 
	* @param data
	*/
	public BathyDialog(MapProjection projection,GeoGridBase[] grid,IndexMap<String,Vector<GeoPoint3D>> data){
		this(projection,grid,data,null,null);
	}
	/**
	* Constructor taking the grid region to interpolate 
	* onto, the set of user generated data points, and a
	* set of grid data (i.e. proposed and coarse data)  	 
	* @param projection the current map projection (planar to arc- reprojection)
	* @param grid the region to interpolate onto. 
	* @param data
	* @param refineddata
	* @param coarsedata
	*/
	public BathyDialog(MapProjection projection,GeoGridBase[] grid,IndexMap<String,Vector<GeoPoint3D>> data,double[][] refineddata,double[][] coarsedata){
	   	this.grids=grid;
		this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		this.coarseData=coarsedata;
		this.proposedData=refineddata;
		this.projection=projection;
		// Same as the single-grid map constructor but with a grid array, and without setting the
		// NaN symbol of the shared format.
		this.data=new DataBlock((IndexMap)data);
	    init();
	}
	
	/**
	 * Builds everything in a fixed order: panels, coarse and proposed layers, grid outlines, one
	 * layer per data entry, the inflated import grid, the layout, then the tool cards. Any
	 * exception in that sequence is reported and the rest of the layout is skipped, after which an
	 * initial interpolation runs if no proposed grid was found.
	 */
	protected void init(){
		content=new JPanel();
		toolbar=new JInfoToolBar();
		colourFactory.seedDarker();
		this.setToolBar( toolbar );
		toolbar.setFloatable(false);
		
		try {
			// Both panels draw the same coastline, but each gets a different topography tile
			// source.
			before=new BathyPanel(DMPLFeatureManager.getInstance().getCoastlineReader());
			after=new BathyPanel(DMPLFeatureManager.getInstance().getCoastlineReader());
			before.setTopograhy(DMPLFeatureManager.getInstance().getMapTileReader("data-topo-file"));
			after.setTopograhy(DMPLFeatureManager.getInstance().getMapTileReader("__DEFAULT_TOPOGRAPHY"));
			toolPanel=new JPanel();
			toolPanel.setLayout(new CardLayout());
			// A coarse array given to the constructor sets the colour axis to its own min and max
			// and is drawn on the last grid at layer order 3.
			if(coarseData!=null){
				minMax=NumUtils.minMax2D(coarseData, null);
				ca=new ColourAxis(minMax[0],minMax[1]);
				ColouredGridDataLayer dl=new ColouredGridDataLayer("COARSEDATA",grids[grids.length-1],coarseData,ca);
				try {
					after.addDataLayer(dl,3);
				} catch (PlotException pe) {
					error(pe,true);
				}
			}
			else if(data.hasData("coarse")){
				Object co=data.getData("coarse");
				coarseData=(double[][])co;
				GeoGrid grid=(GeoGrid) grids[grids.length-1];
				if(data.hasGeometry("coarse")){
					grid=(GeoGrid)data.getGeometry("coarse");
				}
				if(co instanceof double[][]) {
					minMax=NumUtils.minMax2D(coarseData, null);
					ca=new ColourAxis(minMax[0],minMax[1]);
					ColouredGridDataLayer dl=new ColouredGridDataLayer("COARSEDATA",grid,coarseData,ca);
					try {
						after.addDataLayer(dl,GRID_LAYER_GROUP);
					} catch (PlotException pe) {
						error(pe,true);
					}					
				}
			}
			// Proposed data widens an existing axis instead of replacing it: coarse -40..5 and
			// proposed -50..2 give -50..5, and minMax is then copied from the axis.
			if(proposedData!=null){
				double[] minmax=NumUtils.minMax2D(proposedData, null);
				if(ca!=null){
					ca.setAxisExtent(minmax[0]<ca.getLower()?minmax[0]:ca.getLower(),
							minmax[1]>ca.getUpper()?minmax[1]:ca.getUpper()); 
				}
				else {
					ca=new ColourAxis(minmax[0],minmax[1]);
				}
				if(minMax==null) minMax=new double[2];
				minMax[0]=ca.getLower();
				minMax[1]=ca.getUpper();
				GeoGrid grid=(GeoGrid)grids[grids.length-1];
				ColouredGridDataLayer dl=new ColouredGridDataLayer(DATA_LAYER+"_colour",grid,proposedData,ca);
				// Contours are traced on cell centres at the three COUNTOUR_LEVELS; the 0 level
				// marks the coastline.
				ContourDataLayer cdl=new ContourDataLayer(DATA_LAYER+"_contour",
						   GridContour.trace(grid.getXCentres(),grid.getYCentres(),proposedData,COUNTOUR_LEVELS,true)
						   );				
				try {
					before.addDataLayer(dl,GRID_LAYER_GROUP);
					before.addDataLayer(cdl,4);
				} catch (PlotException pe) {
					error(pe,true);
				}
			}
			else if(data.hasData("proposed")){
				Object co=data.getData("proposed");
				proposedData=(double[][])co;
				double[] minmax=NumUtils.minMax2D(proposedData, null);
				if(ca!=null){
					ca.setAxisExtent(minmax[0]<ca.getLower()?minmax[0]:ca.getLower(),
							minmax[1]>ca.getUpper()?minmax[1]:ca.getUpper()); 
				}
				else {
					ca=new ColourAxis(minmax[0],minmax[1]);
				}
				if(minMax==null) minMax=new double[2];
				minMax[0]=ca.getLower();
				minMax[1]=ca.getUpper();
				GeoGrid grid=(GeoGrid)grids[grids.length-1];
				ColouredGridDataLayer dl=new ColouredGridDataLayer(DATA_LAYER+"_colour",grid,proposedData,ca);
				ContourDataLayer cdl=new ContourDataLayer(DATA_LAYER+"_contour",
						   GridContour.trace(grid.getXCentres(),grid.getYCentres(),proposedData,COUNTOUR_LEVELS,true)
						   );				
				dataSourceMap.add(DATA_LAYER+"_contour", "proposed");
				dataSourceMap.add(DATA_LAYER+"_colour", "proposed");
				dataSourceEnabledMap.setBoolean("proposed", true);					
				try {
					before.addDataLayer(dl,GRID_LAYER_GROUP);
					before.addDataLayer(cdl,4);
				} catch (PlotException pe) {
					error(pe,true);
				}
			}

			// Each grid outline gets one colour from the factory and that same colour in both
			// panels; a grid whose name fails valid() is named GRID_LAYER.
			for(int i=0;grids!=null && i<grids.length;i++){
				Color c=colourFactory.getColour();
				before.addGridLayer(valid(grids[i].getName())?grids[i].getName():GRID_LAYER,grids[i],22,false,c);
				boolean z=grids[i] instanceof GeoGrid3D;
				after.addGridLayer(valid(grids[i].getName())?grids[i].getName():GRID_LAYER,grids[i],22,false,c);
			}
		//collect water depths for the user defined point layers and grid layers 
			int ds=data.getDataSize();
		    for(int j=0;j<ds;j++){
		    	String dname=data.getDataKeyAt(j);
		    	Object o=data.getDataAt(j);
		    	// Only non-empty vectors whose first element is a GeoPoint3D count as point data;
		    	// empty vectors add nothing.
		    	if(o instanceof Vector && !((Vector<?>)o).isEmpty() && ((Vector<?>)o).firstElement() instanceof GeoPoint3D){
		    		//adding point layer for each vector
		    		Vector<GeoPoint3D> dd=((Vector<GeoPoint3D>)o);
		    		// Depths are copied from each point's Z in point order, so
		    		// GeoPointZDataLayer.getDepth(i) matches point i.
		    		double[] depths=new double[dd.size()];
		    		for(int i=0;i<dd.size();i++){
		    			GeoPoint3D p=dd.get(i);
		    			depths[i]=p.getZ();
		    		}
		    		after.addDataLayer(new GeoPointZDataLayer(GZ_COAST_LAYER+dname,dd,depths,colourFactory.getColour()),POINT_LAYER_GROUP);
		    		// Each point entry is registered under its data name and enabled, so evaluate
		    		// includes it unless the user unticks it.
		    		dataSourceMap.add(GZ_COAST_LAYER+dname, dname);
		    		dataSourceEnabledMap.setBoolean(dname, true);
		    	}
		    	else if(o instanceof double[][] && data.hasGeometry(dname)){
		    		Object g=data.getGeometry(dname);
		    		if(!(g instanceof GeoGrid)){
		    			error("Unknown geomery! ["+g+"]");
		    		}
		    		else {
		    			double[][] dd=(double[][])o;
		    			// The first grid found creates the axis from its own range; later grids
		    			// only widen it through updateExtents.
		    			if(ca==null) {
		    				minMax=NumUtils.minMax2D(dd, null);
		    				ca=new ColourAxis(minMax[0],minMax[1]);
		    			}
		    			else {
		    				//compute extents
		    				updateExtents(dd);
		    			}
		    			ColouredGridDataLayer dl=new ColouredGridDataLayer(dname,(GeoGrid)g,dd,ca);
		    			after.addDataLayer(dl,GRID_LAYER_GROUP);
		    		}
		    	}
		    }
			// The interpolationgrid is a copy of the first grid, inflated to include edge values
			interpolationgrid=(GeoRectangularGrid)grids[0].cloneGrid();
			double offsetx=interpolationgrid.getExtent().getWidth()/-20.0;
			double offsety=interpolationgrid.getExtent().getHeight()/-20.0;
			interpolationgrid.move(offsetx,offsety);
			interpolationgrid.setE1(interpolationgrid.getE1()+(int)(Math.abs(offsetx)*2.0/interpolationgrid.getDx()));
			interpolationgrid.setE2(interpolationgrid.getE2()+(int)(Math.abs(offsety)*2.0/interpolationgrid.getDy()));
			before.setEnableStatus(true);
			// Grid bag layout: left panel in columns 0-2, colour key in column 3, tool cards in
			// columns 4-6, then the buttons and status bar each spanning all 7 columns on rows
			// below.
			content.setLayout(new GridBagLayout());
			GridBagConstraints constr=new GridBagConstraints();
			constr.insets=new Insets(2,2,2,2);
			constr.anchor=constr.NORTHEAST;
			//vertical stacking
			constr.fill=constr.HORIZONTAL;
			constr.gridx=0;
			constr.gridy=0;
			before.setSize(PANEl_WIDTH_HEIGHT,PANEl_WIDTH_HEIGHT);
			before.setPreferredSize(before.getSize());
			after.setSize(PANEl_WIDTH_HEIGHT,PANEl_WIDTH_HEIGHT);
			after.setPreferredSize(after.getSize());
			before.setStatusPresenter(this);
			after.setStatusPresenter(this);
			constr.fill=constr.BOTH;
			constr.gridx=0;
			constr.insets=new Insets(2,20,2,10);
			constr.gridwidth=3;
			content.add(before,constr);
			//adding colour axis
			if(ca==null) ca=new ColourAxis();
			ColourBarKey pkey=new ColourBarKey("Height",ca);
			constr.gridwidth=1;
			constr.gridx=3;
			content.add(pkey,constr);
			// A popup trigger on the key opens the colour settings for the shared axis.
			pkey.addMouseListener(new ColourBarMouseListener(pkey));
			constr.gridwidth=3;
			constr.gridx=4;
			constr.anchor=constr.NORTHWEST;
			toolPanel.setSize(PANEl_WIDTH_HEIGHT,PANEl_WIDTH_HEIGHT);
			toolPanel.setPreferredSize(toolPanel.getSize());
			content.add(toolPanel,constr);
			toolPanel.add(after, RESULTS_PANE);
			constr.insets=new Insets(2,2,2,2);
			//add the lower ui elements
			buttons=new ButtonPane();
			constr.gridx=0;
			constr.gridy++;
			constr.gridwidth=7;
			constr.fill=constr.HORIZONTAL;
			constr.anchor=constr.SOUTH;
			content.add(buttons,constr);
			//status bar
			constr.gridx=0;
			constr.gridy++;
			constr.gridwidth=7;
			constr.fill=constr.HORIZONTAL;
			constr.anchor=constr.SOUTH;
			statusBar = new JXStatusBar();
			content.add(statusBar,constr);
			add(content);
			// 2*410+200 = 1020 wide and 410+120 = 530 high; this is also the minimum size, and
			// resizing is turned off.
			setSize(PANEl_WIDTH_HEIGHT+PANEl_WIDTH_HEIGHT+200,PANEl_WIDTH_HEIGHT+120);
			setMinimumSize(getSize());
			setPreferredSize(getSize());
			// Must follow the creation of toolPanel and the right panel, since it adds both as
			// cards and creates toolsCombo, which setToolsPanel needs.
			setupTools(toolPanel);
			statusBar.add( statusLabel, new JXStatusBar.Constraint( 500 ) );
			setResizable(false);
		} catch (Exception e) {
			error(e,true);
		}
		loadPrivateData();
		
	   	// With nothing proposed, an interpolation runs at once and the tool panel switches to
	   	// RESULTS_PANE.
	   	if(proposedData==null){
	   		evaluate();
	   	}
	}
	
	/**
	 * @return the tool bar as busy listener
	 */
	protected BusyListener getBusyListener(){
		// Safe cast only because init creates toolbar as a JInfoToolBar.
		return (JInfoToolBar)toolbar;
	}
	
	/**
	 * Shows the card and selects the same name in the combo. The combo's listener calls back here
	 * on SELECTED, but reselecting the current item fires no event, so the round trip stops after
	 * one pass.
	 */
	protected void setToolsPanel(String name){
		 CardLayout cl=((CardLayout)toolPanel.getLayout());
		 cl.show(toolPanel,name);
		 toolsCombo.setSelectedItem(name);
	}
	
	/**
	 * Builds the APPLIED_PANE card (instructions, tool chooser and source table) and adds the
	 * results and manual cards under their names.
	 */
	protected void setupTools(JPanel container) {
		JPanel p=new JPanel();
		p.setLayout(new GridBagLayout());
		GridBagConstraints constr=new GridBagConstraints();
		JTextArea instructions=new JTextArea(TOOS_INSTRUCTIONS);
		instructions.setEditable(false);
		instructions.setFocusable(false);				
		instructions.setWrapStyleWord(true);
		instructions.setLineWrap(true);	
		instructions.setDisabledTextColor(Color.black);
		instructions.setBackground(this.getBackground());
		constr.gridy=0;constr.gridwidth=2;constr.gridx=0;constr.fill=constr.BOTH;
		constr.anchor=constr.NORTH;
		p.add(instructions,constr);
		
		constr.gridx=0;constr.gridy=1;constr.gridwidth=1;
		p.add(new JLabel("Please select:"),constr);
		// Only three of the card names are offered, so the user can switch only between those
		// cards.
		toolsCombo=new JComboBox<String>();
		toolsCombo.addItem(APPLIED_PANE);
		toolsCombo.addItem(RESULTS_PANE);
		toolsCombo.addItem(MANUAL_PANE);
		toolsCombo.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange()==e.SELECTED){
					 setToolsPanel((String)e.getItem());
				}
			}
		});
		constr.gridx=1;
		p.add(toolsCombo,constr);	
		p.setSize(PANEl_WIDTH_HEIGHT,PANEl_WIDTH_HEIGHT);
		constr.gridx=0;constr.gridy=2;constr.gridwidth=2;
		// Must exist before ManualPanel below, whose constructor calls syncDataSourceMap.
		dsPanel=new DataSourcePanel(dataSourceEnabledMap);
		p.add(dsPanel,constr);
		container.add(p, APPLIED_PANE);
		container.add(after, RESULTS_PANE);	
		// Building ManualPanel adds its edit layer to the left panel and registers MANUAL_PANE as
		// an enabled source.
		container.add(new ManualPanel(),MANUAL_PANE);	
	}	

	/**
	 * Pushes the current flags to the table; new sources appear only after this call.
	 */
	protected void syncDataSourceMap() {
		dsPanel.setContent(dataSourceEnabledMap);
	}	
	/**
	 * Handles results of the import wizard, the profile manager and user data imports.
	 */
    public void stateChanged(StateEvent e) {
    	if(e.getSource() instanceof DataSubsetWizard || (e.hasContext() && "DATA_EXTRACTION".equals(e.getContext())) ){
	    	// Progress or other events from the wizard are ignored; only a finished result carries
	    	// a block.
	    	if(!e.isFinished()) return;		
			DataBlock b=(DataBlock)e.getNewObject();
			if (b!=null && b.hasData()) {
	    		Vector<GeoPoint3D> importedPoints=new Vector<GeoPoint3D>();
	    		//process source data and add them to the imported points
	    		double[] d; 
	    		for(int i=0;i<b.getDataVariableList().size();i++){
	    			DataVariable dv=b.getDataVariableList().dataVariableAt(i);
	    			Object data=b.getData(dv.getName());
	    			Geometry geom=(Geometry)b.getGeometry(dv.getName());
	    			// polarity handling
	    			int direction=1;
	       			 AttributeInfo info=dv.getAttribute("positive");
	       			 if(info!=null && "down".equalsIgnoreCase(info.getStringValue())){
	       				 direction=-1;
	       			 }
	       			 
	    			// Rank-1 values pair with polyline vertices or point set points by index, so
	    			// the value array must be at least as long as the point list.
	    			if(b.getRank(dv.getName())==1){
		    			d=(double[])data;
			    		if(geom instanceof GeoPolyline){
		    				GeoPolyline pset=(GeoPolyline)geom;
		    				for(int pi=0;pi<pset.numberPoints();pi++){
		    					importedPoints.add(new GeoPoint3D(pset.getVertex(pi),d[pi]*direction));
		    				}
		    			} //station
			    		else if(geom instanceof GeoPointSet) {
		    				GeoPointSet pset=(GeoPointSet)geom;
		    				for(int pi=0;pi<pset.size();pi++){
		    					importedPoints.add(new GeoPoint3D(pset.getPoint(pi),d[pi]*direction));
		    				}
		    			}
	    			}
	    			else if(b.getRank(dv.getName())==2){
		    			double[][] d2d=(double[][])data;
			    		if(geom instanceof GeoGrid){
			    			GeoGrid grid=(GeoGrid)geom;
			    			double[][] xc=grid.getXCoords();
			    			double[][] yc;
			    			if(xc.length<=d2d.length && xc[0].length<=d2d[0].length){
			    				//use data points
			    				yc=grid.getYCoords();
			    			}
			    			else {
			    				//use centre points
			    				xc=grid.getXCentres();
			    				yc=grid.getYCentres();
			    			}
			    		}
		    		} 
	    			else if(b.getRank(dv.getName())==3){
		    			boolean z=geom instanceof GeoGrid3D;
	    			} 
	    		}
	    		// Stored under the block's name, or "importedN" from the counter (the third
	    		// unnamed import is "imported3"), and registered as disabled, so evaluate ignores
	    		// it until it is ticked in the table.
	    		if(!importedPoints.isEmpty()) {
	    			String nam="imported"+(++imported);
	    			if(valid(b.getName())) nam=b.getName();
	    			data.setData(importedPoints, nam);
	    			dataSourceEnabledMap.setBoolean(nam, false);
	    			syncDataSourceMap();
	    		}
			}
			dsw=null;
    	}
    	else if(e.getSource() instanceof BathyProfileManager){
			// Cancelling the profile tool returns to the applied datasets card; a created profile
			// only shows a message built from its map entries.
			if(e.isCancelled()) {
				setToolsPanel(APPLIED_PANE);
			}
			else if(e.isCreated()){
				IndexMap map=(IndexMap)e.getNewObject();
				GUIUtilities.displayMessage("Bathy Dialog", "Received: "+map.get("BATHY_NAME")+" with profile: "+map.get("BATHY_PROFILE_")+" with spread: "+map.get("BATHY_SPREAD")+" with distance: "+map.get("BATHY_DISTANCE"));
			}
    	} 
    	//imported data
    	else if(e.hasContext() && USER_DATA.equals(e.getContext())){
	    	// Unlike the wizard branch, unfinished or empty results return at once here.
	    	if(!e.isFinished()) return;
			DataBlock b=(DataBlock)e.getNewObject();
			if (b==null || !b.hasData()) return;
    		Vector<GeoPoint3D> importedPoints=new Vector<GeoPoint3D>();
    		//process source data and add them to the imported points
    		double[] d; 
    		for(int i=0;i<b.getDataVariableList().size();i++){
    			DataVariable dv=b.getDataVariableList().dataVariableAt(i);
    			Object data=b.getData(dv.getName());
    			Geometry geom=(Geometry)b.getGeometry(dv.getName());
    			// polarity handling
    			int direction=1;
       			 AttributeInfo info=dv.getAttribute("positive");
       			 if(info!=null && "down".equalsIgnoreCase(info.getStringValue())){
       				 direction=-1;
       			 }
       			 
    			// Points are collected the same way as in the wizard branch, with the same sign
    			// handling.
    			if(b.getRank(dv.getName())==1){
	    			d=(double[])data;
		    		if(geom instanceof GeoPolyline){
	    				GeoPolyline pset=(GeoPolyline)geom;
	    				for(int pi=0;pi<pset.numberPoints();pi++){
	    					importedPoints.add(new GeoPoint3D(pset.getVertex(pi),d[pi]*direction));
	    				}
	    			} //station
		    		else if(geom instanceof GeoPointSet) {
	    				GeoPointSet pset=(GeoPointSet)geom;
	    				for(int pi=0;pi<pset.size();pi++){
	    					importedPoints.add(new GeoPoint3D(pset.getPoint(pi),d[pi]*direction));
	    				}
	    			}
    			}
    			else if(b.getRank(dv.getName())==2){
	    			double[][] d2d=(double[][])data;
		    		if(geom instanceof GeoGrid){
		    			GeoGrid grid=(GeoGrid)geom;
		    			double[][] xc=grid.getXCoords();
		    			double[][] yc;
		    			if(xc.length<=d2d.length && xc[0].length<=d2d[0].length){
		    				//use data points
		    				yc=grid.getYCoords();
		    			}
		    			else {
		    				//use centre points
		    				xc=grid.getXCentres();
		    				yc=grid.getYCentres();
		    			}
		    		}
	    		} 
    			else if(b.getRank(dv.getName())==3){
	    			boolean z=geom instanceof GeoGrid3D;
    			} 
    		}
    		if(!importedPoints.isEmpty()) {
    			// New points are appended to the stored manual labels; any stored value there that
    			// is not a Vector throws IllegalStateException.
    			if(data.hasData(MANUAL_PANE)) {
    				Object o=data.getData(MANUAL_PANE);
    				if(!(o instanceof Vector)) throw new IllegalStateException("Retrived type is expected 'Vector<PointLabel>'! [" 
    						+o.getClass().getName() +"]");
    				Vector<PointLabel> v=(Vector<PointLabel>)o;
    				importManual(importedPoints, v);
    			}
    			else {
    				// With no manual labels yet, a new vector is filled and stored under
    				// MANUAL_PANE.
    				Vector<PointLabel> v=new Vector<PointLabel>();
    				importManual(importedPoints, v);
    				data.setData(v, MANUAL_PANE);
    			}
    			// Manual points are always enabled after an import, unlike the wizard branch.
    			dataSourceEnabledMap.setBoolean(MANUAL_PANE, true);
    			syncDataSourceMap();
    		}    		
    	}    	
    }
    
	
	/**
	 * Row of dialog buttons. The field named apply is labelled "Import" and opens the wizard,
	 * while evaluate is labelled "Apply" and runs the interpolation.
	 */
	protected class ButtonPane extends JPanel implements ActionListener {
		JButton quit=new JButton("Close");
		JButton apply=new JButton("Import");	
		JButton evaluate=new JButton("Apply");
		JButton tools=new JButton("Tools");
		
		protected ButtonPane() {
			evaluate.setToolTipText("Excecute interpolation");
			setSize(400, 40);
			setPreferredSize(getSize());
			// One row with as many columns as buttons and 10-pixel gaps; the later 500x30 size
			// replaces the 400x40 set above.
			this.setLayout(new GridLayout(1, 0,10,10));
			this.add(tools);
			this.add(quit);
			this.add(evaluate);		
			this.add(apply);			
			tools.addActionListener(this);
			apply.addActionListener(this);
			quit.addActionListener(this);
			evaluate.addActionListener(this);
			setSize(500,30);
			setPreferredSize(getSize());
		}
		
		public void actionPerformed(ActionEvent es){
			if(es.getSource()==quit){
				// Listeners receive the FINISHED event with newdata before the frame is disposed.
				fireFinishedEvent();
				savePrivateData();
				BathyDialog.this.dispose();
				
			} 
			else if(es.getSource()==apply){
				doImport();
			}
			else if(es.getSource()==evaluate){
				evaluate();
			}
			else if(es.getSource()==tools){
				tools();
			}			
		}
		
		protected void doImport(){
 		  	// The wizard is limited to the inflated grid's extent, so imports cover a margin
 		  	// around the domain.
 		  	dsw=new DataSubsetWizard(BathyDialog.this, interpolationgrid.getExtent(), null, null);
 		  	dsw.setVisible(true);
		}
	}
	
	protected void tools() {
		setToolsPanel(APPLIED_PANE);
	}
	
	/**
	 * Do the bathymetry interpolation of the enabled data sources
	 * onto the first grid and display the result.
	 */
	protected void evaluate(){
		getBusyListener().setBusy(true);
	    setToolsPanel(RESULTS_PANE);
	    //progress to tell user of what is happening. 
	    getBusyListener().busyStatusIncrement(this,0,"Evaluating...");
	    SwingWindowHandler.getProgressDialog().busyStatusIncrement(this,0,"Evaluating...");
		getBusyListener().busyStatusIncrement(this,10,"Opening bathy grids...");
        SwingWindowHandler.getProgressDialog().busyStatusIncrement(this,10,"Opening bathy grids...");
		Vector<GeoPoint3D> datapoints = new Vector<GeoPoint3D>();
		getBusyListener().busyStatusIncrement(this,10,"Extrating single points...");
	    SwingWindowHandler.getProgressDialog().busyStatusIncrement(this,10,"Extrating single points...");
		// Replaces the map with the table's flags, so ticks made in the table take effect here.
		dataSourceEnabledMap = dsPanel.getContentAsBoolean();
		//collect the points of all enabled data sources
		try {
			// Removing the old result layers first keeps repeated runs from stacking layers with
			// the same names.
			before.removeGrid(DATA_LAYER+"_colour");
			before.removeGrid(DATA_LAYER+"_contour");
			int ds=data.getDataSize();
		    for(int j=0;j<ds;j++){
		    	String dname=data.getDataKeyAt(j);
		    	// Only ticked entries are used: point vectors are added whole, and manual labels
		    	// are turned into points by exportManual.
		    	if(dataSourceEnabledMap.containsKey(dname) && dataSourceEnabledMap.getBoolean(dname)){
			    	Object o=data.getDataAt(j);
			    	if(o instanceof Vector && !((Vector<?>)o).isEmpty() && ((Vector<?>)o).firstElement() instanceof GeoPoint3D){
			    		Vector<GeoPoint3D> dd=((Vector<GeoPoint3D>)o);
			    		datapoints.addAll(dd);
			    	}
			    	else if(MANUAL_PANE.equals(dname) && o instanceof Vector && !((Vector<?>)o).isEmpty() 
			    			&&   ((Vector<?>)o).firstElement() instanceof PointLabel){
			    		Vector<PointLabel> dd=((Vector<PointLabel>)o); 
			    		exportManual(datapoints,dd);
			    	}
		    	}
		    }
		} catch (Exception e) {
			error(e);
		}
		SwingWindowHandler.getProgressDialog().busyStatusIncrement(this,10,"Starting interpolation...");
		getBusyListener().busyStatusIncrement(this,10,"Starting interpolation...");
		// Interpolates onto grids[0] itself, not onto the inflated import grid.
		newdata=GridInterpolationFactory.getInstance().calculate(grids[0],datapoints);
		SwingWindowHandler.getProgressDialog().busyStatusIncrement(this,20,"Finishing interpolation...");
		getBusyListener().busyStatusIncrement(this,20,"Finishing interpolation...");
		// A null result ends the run with an ERRORED event; the old result layers have already
		// been removed.
		if(newdata==null){
			SwingWindowHandler.getProgressDialog().busyStatusIncrement(this,100,"Interpolation FAILED!");
			SwingWindowHandler.getProgressDialog().setBusy(false);
			getBusyListener().setBusy(false);
			fireErrorEvent();
			return;
		}
		try {
			SwingWindowHandler.getProgressDialog().busyStatusIncrement(this,20,"Extracting vertical display levels...");
			// Widens the shared colour axis to include the new result before the layers are drawn.
			updateExtents();
			SwingWindowHandler.getProgressDialog().busyStatusIncrement(this,5,"Setting up dialog...");
			ColouredGridDataLayer dl=new ColouredGridDataLayer(DATA_LAYER+"_colour",grids[0],newdata,ca);
			before.addDataLayer(dl,GRID_LAYER_GROUP);
			// One contour colour for each of the three levels, in COUNTOUR_LEVELS order.
			ContourDataLayer cdl=new ContourDataLayer(DATA_LAYER+"_contour", 
					GridContour.trace(grids[0].getXCentres(),grids[0].getYCentres(),newdata,COUNTOUR_LEVELS,true),
					new Color[]{Color.magenta.brighter(),Color.red.brighter(),Color.yellow.brighter()}
			);
			before.addDataLayer(cdl,GRID_LAYER_GROUP);
			// Records that both result layers now come from newdata.
			dataSourceMap.setProperty(DATA_LAYER+"_contour", "newdata");
			dataSourceMap.setProperty(DATA_LAYER+"_colour", "newdata");
			before.repaint();
		} catch (Exception e) {
			error(e);
		} finally {
			SwingWindowHandler.getProgressDialog().setBusy(false);
			getBusyListener().setBusy(false);
		}
	}
	/**
	 * Update the maxima of the colour bar
	 * @throws PropertyVetoException
	 */
	protected void updateExtents() throws PropertyVetoException{
		updateExtents(newdata);
	}
	/**
	 * Update the maxima of the colour bar
	 * @throws PropertyVetoException
	 */	
	protected void updateExtents(double[][] data) throws PropertyVetoException{
		   		//update colour bar
		   		if(data!=null){
			   		// The first call adopts the new array as minMax; identity then skips the
			   		// merge, and later calls only widen the bounds. A null array just re-applies
			   		// the stored bounds, which needs minMax and ca to be set already.
			   		double[] minmax=NumUtils.minMax2D(data, null);
					if(minMax==null) minMax=minmax;
					if(minMax!=minmax){
						//merge values
						if(minMax[0]>minmax[0]){
							minMax[0]=minmax[0];
						}
						if(minMax[1]<minmax[1]){
							minMax[1]=minmax[1];
						}
					}
		   		}
				ca.setAxisExtent(minMax[0],minMax[1]);			
	}
	
	/**
	 * Notify all listeners that the dialog has finished with the interpolated matrix
	 */		
	protected void fireFinishedEvent(){
		// Does nothing if no listener was ever added; otherwise newdata may still be null if no
		// interpolation has succeeded.
		if(listeners==null) return;
		StateEvent e=new StateEvent(StateEvent.FINISHED,this,newdata);
		fireStateEvent(e);
	}
	
	protected void fireCancelledEvent() {
		if(listeners==null) return;
		StateEvent e=new StateEvent(StateEvent.CANCELLED,this);
		fireStateEvent(e);
	}
	
	protected void fireErrorEvent() {
		if(listeners==null) return;
		StateEvent e=new StateEvent(StateEvent.ERRORED,this);
		fireStateEvent(e);
	}	
	/**
	 * Notify all listeners of the given event
	 * @param e
	 */		
	protected void fireStateEvent(StateEvent e){
		// Listeners are called in the order they were added.
		int nl=getListeners().size();
		for(int i=0;i<nl;i++){
			getListeners().elementAt(i).stateChanged(e);
		}
	}
	
	public void addStateListener(StateListener sl) {
		// Adding the same listener twice keeps one entry.
		if(!getListeners().contains(sl)) getListeners().add(sl);
	}
	public void removeStateListener(StateListener sl) {
		getListeners().remove(sl);
	}
	
	protected Vector<StateListener> getListeners(){
		// Created lazily, so fire methods that check listeners for null skip events until a
		// listener is added.
		if(listeners==null) listeners=new Vector<StateListener>();
		return listeners;
	}
	
	
	/**
	 * Send a visual feed back to the user.
	 */
	public void setStatusLabel(String text) {
		// Text that fails valid() is replaced by two spaces so the label keeps its height.
		if(!valid(text)) statusLabel.setText("  ");
		else statusLabel.setText(text);
	}
	
	/**
	 * Turns manual labels into lon/lat points for interpolation. With a display projection, each
	 * point is inverse projected and takes its Z from a GeoPoint3D or else from the parsed label;
	 * a label that does not parse is reported and that point is skipped.
	 */
	protected void exportManual(Vector<GeoPoint3D> dp,Vector<PointLabel> points){
		if(before.getDisplayProjection()!=null){
			MapProjection p=before.getDisplayProjection();
			for(int i=0;i<points.size();i++){
				PointLabel pl=points.elementAt(i);
				GeoPoint3D ll=new GeoPoint3D();
				GeoPoint en=pl.getPoint();
				p.inverse(en, ll);
				if(pl.getPoint() instanceof GeoPoint3D) {
					ll.setZ(((GeoPoint3D) en).getZ());
			    	dp.add(ll);
			    }
			    else if(valid(pl.getLabel())) {
			    	try{
			    		ll.setZ(Double.valueOf(pl.getLabel()));
			    		dp.add(ll);
			    	}catch(Exception e){
			    		error(e,1536);
			    	}
			    }			  
			}
		}
		else {
			// Without a projection, points are used as stored; a plain point gets its height from
			// its label, e.g. "-8" gives Z -8.
			for(int i=0;i<points.size();i++){
				PointLabel pl=points.elementAt(i);
				if(pl.getPoint() instanceof GeoPoint3D){
					dp.add((GeoPoint3D)pl.getPoint());
				}
				else {
					GeoPoint3D ll=new GeoPoint3D(pl.getPoint());
					try{
						ll.setZ(Double.valueOf(pl.getLabel()));
						dp.add(ll);
					}catch(Exception e){
						error(e,true);
					}
				}
			}
		}		
	}
	
	/**
	 * Reverse of exportManual: lon/lat points are forward projected to display coordinates when a
	 * projection exists, and each label is the height as text, e.g. -12.5 becomes "-12.5".
	 */
	protected void importManual(Vector<GeoPoint3D> dp,Vector<PointLabel> points){
		if(before.getDisplayProjection()!=null){
			MapProjection p=before.getDisplayProjection();
			for(int i=0;i<dp.size();i++){
				GeoPoint3D ll=dp.elementAt(i);
				GeoPoint en=new GeoPoint();
				p.forward(ll,en);
				PointLabel pl=new PointLabel(new GeoPoint3D(en,ll.getZ()), String.valueOf(ll.getZ()));
				points.add(pl);			  
			}
		}
		else {
			for(int i=0;i<dp.size();i++){
				GeoPoint3D ll=dp.elementAt(i);
				PointLabel pl=new PointLabel(ll, String.valueOf(ll.getZ()));
				points.add(pl);
			}
		}		
	}	

	protected void loadPrivateData(){
	}
	protected void savePrivateData(){
	}
	
	/*
	Table panel to enable or disable the depth data sources. 
	*/
	protected class DataSourcePanel extends SimpleSelectTablePanel{
		/**
		 * The table shows each source name with its flag; evaluate reads the edited flags back
		 * with getContentAsBoolean.
		 */
		public DataSourcePanel(IndexMap content) {
			super();
			setContent(content);
		}

		@Override
		public String getDescription() {
			return null;
		}

		@Override
		public String getId() {
			return null;
		}
		

		
	}
	
	/**
	 * Renderer - renders the reference topography and the depth data layers,
	 * and reports the depth values at the cursor position.
	 *
	 */
	protected class BathyPanel extends GridPanel {

		protected BathyPanel(CoastlineReader r) {
			super(r, null, null);
			status=true;
			// The dialog adds its layers before the panel has a size, when the region cannot fit
			// them (it fits only a sized area), so they are fitted once the drawing area is sized.
			getDrawingComponent().addComponentListener(new ComponentAdapter() {
				public void componentResized(ComponentEvent e) {
					defaultPR.autoScale();
				}
			});
		}
		
		/**
		 * Adds to the cursor readout the height of each grid layer in GRID_LAYER_GROUP at the cell
		 * under the cursor, then the depth of the nearest point in each point layer.
		 */
		@Override
		protected StringBuffer testAdditional(String s,GeoPoint p)
		{
			StringBuffer sb=super.testAdditional(s, p);
			Vector<DataLayerInterface> dlifc=defaultPR.findDataLayerByGroup(GRID_LAYER_GROUP);
			if(dlifc!=null && !dlifc.isEmpty()) {
				for(int i=0;i<dlifc.size();i++){
					DataLayerInterface dlif=dlifc.elementAt(i);
					if(dlif!=null && dlif instanceof ColouredGridDataLayer){
						try {
							// Positions outside a grid throw GridOutOfBoundsException and are
							// silently skipped, and NaN heights are not shown, so the readout
							// lists only grids that have a value there.
							Point ij=((ColouredGridDataLayer)dlif).getGrid().discreteXYtoIJ(p);
							double d=((ColouredGridDataLayer)dlif).getDepth(ij);
							if(!Double.isNaN(d)){
								sb.append(" height: "+DEPTH_FORMAT.format(d));
							}
						} catch (GridOutOfBoundsException e) {
							//NOP 
						}catch (Exception e) {
							error(e,true);
						}
					}			
				}
			}
			dlifc=defaultPR.findDataLayerByGroup(POINT_LAYER_GROUP);
			if(dlifc!=null && !dlifc.isEmpty()) {
				for(int i=0;i<dlifc.size();i++){
					DataLayerInterface dlif=dlifc.elementAt(i);
					if(dlif!=null && dlif instanceof GeoPointZDataLayer){
						// Only the first index returned is used, and its depth is taken from the
						// layer's depth array.
						int[] indices=((GeoPointZDataLayer)dlif).findNearestGeoPoint(p, 2f);
						if (indices!=null&&indices.length>0){
							double d=((GeoPointZDataLayer)dlif).getDepth(indices[0]);
							sb.append(", Point Height: "+DEPTH_FORMAT.format(d));
						}			
					}			
				}	
				return sb;
			}
			return sb;
		}
		@Override
		protected void testInput(MouseEvent e, GeoPoint p) {
			
		}
		
		public void paint(Graphics g){
			super.paint(g);
		}
	}
	
	/**
	 * When the application policy allows it, the frame is registered for media export each time it
	 * is shown or hidden.
	 */
	public void setVisible(boolean b){
		if(ApplicationManager.getInstance().testPolicy("allow_visual-component-export")){
			SwingWindowHandler.addMediaExport(this);
		}
		super.setVisible(b);
	}
	
	/**
	 * Opens colour settings for the shared axis from the colour bar key and applies changes back
	 * to it, repainting both panels.
	 */
	protected class ColourBarMouseListener extends MouseAdapter implements 
	VariablePropertiesProvider, DataPropertyChangeListener {
		ColourBarKey colourBar=null;
		UIProperties props=new UIProperties();
		protected ColourBarMouseListener(ColourBarKey ca){
			this.colourBar=ca;
			props.imagePlot=true;
		}
		
		public void mouseClicked(MouseEvent e) {
			if(SwingWindowHandler.isPopupTrigger( e))
			{
				//show dialog
				ColourPropertyPanel p=
					new ColourPropertyPanel(this) {
					
					protected void setupPane() {
						super.setupPane();
						useSectionExtentsCheckBox.setVisible(false);
						invertedCheckBox.setVisible(false);
					}
				};
				// The panel is filled from the axis's current bounds, autoscale flag and table
				// name before it is shown.
				p.setColourLower(colourBar.getColourAxis().getLower());
				p.setColourUpper(colourBar.getColourAxis().getUpper());
				p.setAutoScale(colourBar.getColourAxis().isAutoScaling());
				p.setColourTableName(colourBar.getColourAxis().getColourTable().getName());
				p.setUseSectionExtents(false);
				p.updateSettings();
				p.addEventListener(this);
				JXDialog dialog=new JXDialog(p){
					public void setVisible(boolean b) {
						if(ApplicationManager.getInstance().testPolicy("allow_visual-component-export")){
							SwingWindowHandler.addMediaExport(this);
						}
						super.setVisible(b);
					}						
				};
				dialog.pack();
				dialog.setVisible(true);
			}
		}
		/**
		 * Answers the settings panel with fixed values: image-plot properties, no data handler and
		 * the variable "Height".
		 */
		public UIProperties getSelectedUIProperties() {
			return props;
		}
		//there is no data handler in this context.
		public DataHandler getSelectedDataHandler() {
			return null;
		}

		public String getSelectedVariable() {
			return "Height";
		}

		/**
		 * Manual bounds are applied directly. Autoscale recomputes from the stored minMax through
		 * updateExtents(null) and writes the result back into the panel. A different table name
		 * replaces the colour table, and a veto leaves the axis as it was.
		 */
		public void propertyChanged(DataChangeEvent event) {
			 if(event.getSource() instanceof ColourPropertyPanel){
				ColourPropertyPanel p=(ColourPropertyPanel)event.getSource(); 
				try {
					colourBar.getColourAxis().setAutoScaling(p.isAutoScale());
					if(!p.isAutoScale()) colourBar.getColourAxis().setAxisExtent(p.getColourExtent());
					else {
						//use computed extents. 
						updateExtents(null);
						p.setColourLower(colourBar.getColourAxis().getLower());
						p.setColourUpper(colourBar.getColourAxis().getUpper());
					}
					if(!colourBar.getColourAxis().getColourTable().getName().equals(p.getColourTableName())){
						colourBar.getColourAxis().setColourTable(new ColourTable(p.getColourTableName()));
						if(p.isColourInverted()) colourBar.getColourAxis().getColourTable();
					}
					// Both panels draw with the same axis, so both are repainted.
					before.repaint();
					after.repaint();
				} catch (PropertyVetoException e) {
					//NOP
				} 
			}
		}

		public void stateChanged(ChangeEvent e) {
		}
		
	}

	/**
	 * Grid layer that keeps its own data array and geometry and shades them with the given axis; a
	 * GeoGrid is drawn with its own projection and a polygon patch as a shaded region.
	 */
	protected class ColouredGridDataLayer extends GridDataLayer {
		
		protected double[][] data=null;
		protected Geometry csg=null;
		protected ColourAxis colourAxis;
		
		protected ColouredGridDataLayer(String name,Geometry geom,double[][] d,ColourAxis ca){			
			super();
			csg=geom;
			data=d;
			colourAxis=ca;
			this.setName(name);
		}
		public void drawData(Graphics g, PlotRegionGraphics prg) {
			if(colourAxis!=null){
				// Cells are placed by the grid's own projection, as the grid's outline is.
				if(csg instanceof GeoGrid) GridUtilities.drawShadedGrid(g, prg, colourAxis, ((GeoGrid)csg).getProjection(),((GeoGrid)csg).getXCoords(), ((GeoGrid)csg).getYCoords(), data);
				else if(csg instanceof GeoPolygonPatch) GeometryUtilities.drawShadedRegion(g,prg,colourAxis,(GeoPolygonPatch)csg,data);
			}
		}
		/**
		 * Returns the layer's own grid when its geometry is a GeoGrid, so testAdditional maps the
		 * cursor onto that grid.
		 */
		public GeoGrid getGrid(){
			if(csg instanceof GeoGrid) return ((GeoGrid)csg);
			return super.getGrid();
		}
		public void actionPerformed(ActionEvent e) {
		}
		/**
		 * The depth for this point.
		 * @param p
		 * @return
		 */
		public double getDepth(Point p){
			// p.x is the column and p.y the row, and the width is taken from the first row. For 3
			// rows of 4, (3,2) returns data[2][3] and (4,1) returns NaN.
			if(p==null || p.x<0 || p.y<0) return Double.NaN;
			if(p.x>=data[0].length) return Double.NaN;
			if(p.y>=data.length) return Double.NaN;
			return data[p.y][p.x];
		}
	}
	
	/**
	 * point layer with a depth for each point. 
	 *
	 */
	protected class GeoPointZDataLayer extends GeogPointDataLayer{
		/**
		 * Depths in the same order as the points, one per point.
		 */
		double[] depths;
		
		public GeoPointZDataLayer(Vector<? extends GeoPoint> points,double[] depths){
			this(null,points, depths,  Color.red.brighter());
		}				
		
		public GeoPointZDataLayer(String name,Vector<? extends GeoPoint> points,double[] depths,Color c){
			// The superclass gets no point sets, then one set holding all the given points is
			// added, so index i across that set matches depths[i].
			super((GeoPointSet[])null, new Color[]{c}, (String[]) null, (Symbol[])null);
			this.points.add(new GeoPointSet((Vector<GeoPoint>)points));
			this.depths=depths;
			this.setName(name);
		}
		public double getDepth(int i){
			// An index past the depth array returns NaN instead of throwing.
			if(depths!=null && depths.length>i) return depths[i];
			return Double.NaN;
		}		
	}

	/**
	 * Panel to edit custom coordinates and collect height data. 
	 *
	 */
	protected class ManualPanel extends JPanel implements VetoableChangeListener, PropertyChangeListener {
		/**
		 * Table headers: longitude, latitude, depth and priority, in that column order.
		 */
		protected String[] bathyLabels=new String[]{"Longitude [" +BathyDialog.UNIT_SHORT_DEGREE+"]","Latitude [" +BathyDialog.UNIT_SHORT_DEGREE+"]","Depth [m]","Priority"};
		PointLabelModel model;
		JLoggableTable bathyTable;
		protected TableClipboardAdaptor bathyClipboardaAdaptor;
		MatrixVerificator verificator;
		PointEditDataLayer dataLayer=null;
		protected ManualPanel(){
			GridBagConstraints gbc = new GridBagConstraints();
			GridBagLayout gpgbl = new GridBagLayout();

			this.setLayout(gpgbl);

			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridheight = 1;
			gbc.gridwidth = 1;

			gbc.insets = new Insets(5, 5, 5, 5);

			gbc.fill = GridBagConstraints.HORIZONTAL;

			this.add(new JLabel("<html>Assign bathymetry points for the domain as lon/lat (degrees)<br> and depth (metre).</html>"), gbc);
			Vector<String> v=new Vector<String>();
			String[] emptyRow=new String[bathyLabels.length];
			for(int i=0;i<bathyLabels.length;i++){ v.add(bathyLabels[i]);emptyRow[i]=" ";}
			// Editable marker layer in the left panel where points are placed on the map; its
			// label is the height.
			dataLayer=new PointEditDataLayer(){
				public boolean isEditable() {
					return true;
				}
				protected String getEditLabelText() {
					return "Enter height [default unit 'metres']";
				}
				public String getLabelButtonLabel(){
					return "Edit Height";
				}
				protected int getLabelSize(){return 12;}
				
				public String getLabelButtonIconPath() {
					return "edit_d";
				}
			};
			// Tools the layer publishes go to this dialog's toolbar through EditPointHandler.
			dataLayer.setComponentPublisher(new EditPointHandler());
			// The model reads rows straight from the layer and converts with the left panel's
			// display projection, which may be null.
			model=new PointLabelModel(dataLayer,v,before.getDisplayProjection());
			bathyTable=new JLoggableTable(model);
			bathyTable.setShowGrid(true);
			// The clipboard adaptor covers all four columns, so pasted rows pass through the
			// verificator too.
			bathyClipboardaAdaptor=new TableClipboardAdaptor(bathyTable,new Range(0,bathyLabels.length),DefaultTableMenu.ROW_MENU);
			JScrollPane scroll=new JScrollPane();  
			gbc.fill=GridBagConstraints.BOTH;
			gbc.gridy++;
			this.add(scroll, gbc);
			scroll.getViewport().add(bathyTable);
			scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scroll.setSize(400,200);
			scroll.setPreferredSize(scroll.getSize());
			verificator=new MatrixVerificator(bathyClipboardaAdaptor.getTableParser());
			// One number range per column matching the headers: depth -500 to 1000, longitude -180
			// to 180, latitude -90 to 90, priority 1 to 100.
			verificator.addVetoableChangeListenerAt(new NumberVerificator(new Range(-500,1000)),-1,2);
			verificator.addVetoableChangeListenerAt(new NumberVerificator(new Range(-180,180)),-1,0);
			verificator.addVetoableChangeListenerAt(new NumberVerificator(new Range(-90,90)),-1,1);			
			verificator.addVetoableChangeListenerAt(new NumberVerificator(new Range(1,100)),-1,3);
			verificator.setForceMatrixDimension(false);
			bathyClipboardaAdaptor.addVetoableChangeListener(verificator);
			bathyTable.addVetoableChangeListener(verificator);
			bathyTable.addVetoableChangeListener(this);
			try {
				//add a fixed data layer to allow for editing and selection
				before.addDataLayer(dataLayer,MARKER_LEVEL);
				dataLayer.addPropertyChangeListener(this);
				dataLayer.setUnique(false);
				//update the data 
				data.setData(dataLayer.getPointLabels(), MANUAL_PANE);
				dataSourceEnabledMap.setBoolean(MANUAL_PANE, true);
				syncDataSourceMap();
			} catch (PlotException pe) {
				error(pe,true);
			}
		}
		
		public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException
		{
		}
	
		public void propertyChange(PropertyChangeEvent evt) {
						
		}		
	}
	
	/**
	 * Table model backed by the edit layer's labels. Columns 0 and 1 show lon/lat (inverse
	 * projected when a projection is set), column 2 shows the label, and columns from 3 come from
	 * the additional rows.
	 */
	protected class PointLabelModel extends DefaultTableModel {
		PointEditDataLayer dataLayer;
		Vector<Vector<String>> additional=new Vector<Vector<String>>();
		MapProjection projection=null;
		
		public PointLabelModel(PointEditDataLayer d,Vector l,MapProjection p){
			super(new Vector(),l);
			dataLayer=d;
			projection=p;
		}
		
		public Object getValueAt(int row, int column) {
			PointLabel pl=dataLayer.getPointLabels().elementAt(row);
			GeoPoint ee=pl.getPoint();
			// A copy, so the inverse projection writes into ll; with no projection the stored
			// coordinates are shown unchanged.
			GeoPoint ll=new GeoPoint(ee);;
			if((column==0 || column==1) && projection!=null) projection.inverse(ee, ll);
			switch (column) {
			case 0:
				return String.valueOf(ll.getX());
			case 1:
				return String.valueOf(ll.getY());
			case 2:
				return pl.getLabel();	
			default:
				// Extra columns are stored sparsely; a missing row or cell reads as null.
				if(additional.size()>row){
					Vector<String> r=additional.elementAt(row);
					if(r.size()>column-3) return r.elementAt(column-3); 
				}
				return null; 
			}	
		}

		public int getRowCount() {
			// Row count follows the layer, so points added on the map appear in the table.
			return dataLayer!=null?dataLayer.getPointLabels().size():0;
		}
		
		/**
		 * Only columns from 2 are written. Column 2 sets both the label and the Z; text that is
		 * not a number throws NumberFormatException. For example "12.5" gives Z 12.5.
		 */
		public void setValueAt(Object aValue, int row, int column) {
			if(column>1){
				if(column==2){
					PointLabel pl=dataLayer.getPointLabels().elementAt(row);
					pl.setLabel(String.valueOf(aValue));
					GeoPoint p=pl.getPoint();
					if(!(p instanceof GeoPoint3D)) {
						p=new GeoPoint3D(p, Double.valueOf(String.valueOf(aValue)));
						pl.setPoint(p);
					}
					else {
						((GeoPoint3D)p).setZ(Double.valueOf(String.valueOf(aValue)));
					}
				}
				else {
					// Missing rows are added up to the target row, which then gets blank cells up
					// to the column. Setting row 2, column 3 on an empty list adds three rows and
					// sets the first cell of the third.
					Vector<String> r=null;
					if(additional.size()<=row){
						while(additional.size()<=row){
							additional.add(r=new Vector<String>());
						}
					}
					else {
						r=additional.elementAt(row);
					}
					while(r.size()<=column-3) r.add("");
					r.set(column-3,String.valueOf(aValue));
				}
				dataLayer.markAsDirty();
			}
		}
		
		/**
		 * Builds a point from the lon/lat in cells 0 and 1, projects it when a projection is set,
		 * and takes its height from cell 2. It is appended at the end whatever row is given. Any
		 * failure appends a placeholder label "0" at a default point instead.
		 */
		public void insertRow(int row, Vector rowData){
			GeoPoint3D p=new GeoPoint3D();
			try{
				p.x=Double.valueOf(String.valueOf(rowData.elementAt(0)));
				p.y=Double.valueOf(String.valueOf(rowData.elementAt(1)));
				if(projection!=null){
					GeoPoint3D en=new GeoPoint3D();
					projection.forward(p, en);
					p=en;
				}
				p.setZ(Double.valueOf(String.valueOf(rowData.elementAt(2))));
				PointLabel l=new PointLabel(p,String.valueOf(rowData.elementAt(2)));
				for(int i=3;i<rowData.size();i++){
					// Extra cells are written for the index the new label will take, before the
					// label is added.
					this.setValueAt(rowData.elementAt(i),dataLayer.getPointLabels().size(),i);
				}
				dataLayer.getPointLabels().add(l);
				dataLayer.markAsDirty();
			}catch(Exception e){
				dataLayer.getPointLabels().add(new PointLabel(new GeoPoint(),"0"));
			}			
		}
		
		/**
		 * Lon/lat cells are read-only; only height and extra columns can be edited.
		 */
		public boolean isCellEditable(int row, int column) {
			if(column>1) return true;
			return false;
		}
	}
	
	/**
	 * Keeps the edit layer's tool components in groups so a whole group can be taken off the
	 * toolbar. Buttons and actions go onto the toolbar; other components are only recorded.
	 */
	protected class EditPointHandler implements ComponentPublisher {
		Hashtable<Object,Vector<Component>> groups=null;
		
		public void addToGroup(Object group, Component c) {
			addGroup(group, c);
			//Allow for panels or other groups. 
			if(c instanceof AbstractButton){
				toolbar.add(c);
			}
		}
		
		public void addToGroup(Object group,Action c){
			// An action becomes a toggle button on the toolbar, and that button is recorded in the
			// group.
			JToggleButton b=SwingWindowHandler.addToolToggleButton(toolbar,c);
			 addGroup(group, b);
		}
		
		public void removeGroup(Object group){
			// Removes the group's components from the toolbar and empties the group, but keeps its
			// entry in the map.
			Vector<Component> v=getGroups().get(group);
			if(v!=null){
				for(int i=0;i<v.size();i++){
					toolbar.remove(v.elementAt(i));
				}
				toolbar.repaint();
				v.clear();
			}
		}

		public void addGroup(Object group) {
			
		}
		protected Hashtable<Object,Vector<Component>> getGroups(){
			if(groups==null) groups=new Hashtable<Object,Vector<Component>>();
			return groups;
		}
		
		/**
		 * Groups are created on first use, keyed by the group object.
		 */
		protected void addGroup(Object group,Component c){
			Vector<Component> v=getGroups().get(group);
			if(v==null){
				v=new Vector<Component>();
				getGroups().put(group, v);
			}
			v.add(c);
		}

		public void publishResults(Object origin, Object r) {
			
		}
	}	
	
}
