/*
 * Lets a user place, move, clone, relabel and delete point labels on a map plot, grouped into
 * ShapeGroups, and then save or discard the changes. added hooks the layer to the drawing
 * component's mouse events and puts clone and group items into the plot's popup menu; removed
 * undoes both. Toolbar actions from initActions send commands to actionPerformed, which sets
 * editMode. Mouse clicks and drags then act on hoverShapes, the shapes under the pointer kept by
 * the superclass. selectedSG is the group new labels go into, and ignoreCreate stops the click
 * that closes the popup from also adding a label.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.ui.ButtonModelAction;
import au.jalrara.app.ui.ComponentPublisher;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.ui.PublishableComponents;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoShape;
import au.jalrara.dmpl.geom.readers.ShapeAttributeSet;
import au.jalrara.dmpl.geom.readers.ShapeDataLayer;
import au.jalrara.dmpl.geom.readers.ShapeEntry;
import au.jalrara.dmpl.geom.readers.ShapeGroup;
import au.jalrara.dmpl.geom.readers.ShapeIterator;
import au.jalrara.dmpl.geom.readers.ShapeManager;
import au.jalrara.dmpl.geom.readers.ShapeStyle;
import au.jalrara.dmpl.plot.DataPlotPanelGroup;
import au.jalrara.dmpl.plot.primitives.MapPlotRegion;
import au.jalrara.dmpl.plot.primitives.PlotPanel;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.ui.SymbolDialog;
import au.jalrara.dmpl.util.Screen;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class CustomShapeDataLayer extends ShapeDataLayer implements 
	PublishableComponents, MouseListener, ActionListener, ComponentListener, PopupMenuListener {

	// action constants
	public static final int	ADD_POINT	= 1;
	public static final int	REMOVE_POINT	= 2;
	public static final int	EDIT_LABEL	= 3;
	
	public static final int	POINTS	= 1;

	/**
	 * 0 means no editing; otherwise ADD_POINT, REMOVE_POINT or EDIT_LABEL.
	 */
	private int		editMode	= 0;
	/**
	 * Cached by setMapProjection and used to turn projected points back into longitude and
	 * latitude.
	 */
	private MapProjection 	mapProj = null;

	private JPopupMenu	popUpMenu = null;
	private JMenuItem	cloneSymbolMenuItem = new JMenuItem("");
	private JMenuItem	useShapeGroupMenuItem = new JMenuItem("");
	private ShapeGroup selectedSG = null;
	/**
	 * Set while the popup menu is up, so the next left click is swallowed instead of creating a
	 * label.
	 */
	private boolean ignoreCreate = false;
	
	// UI components:
	protected ComponentPublisher componentPublisher = null;
	protected boolean			actions_initialised	= false;
	protected ButtonModelAction[]	actions	= null;
	
	// Popup menu entries
	private static final String NEW_LABEL_STR = "Add new labels to this group";
	private static final String STOP_LABEL_STR = "Stop adding to selected group";
	private static final String CLONE_LABEL_STR = "Clone this label";
	
	/**
	 * Groups drawn by this layer, in drawing order.
	 */
	private Vector shapeGroups = new Vector();
	/**
	 * Per-group style and attributes, filled only by the ShapeManager constructor; draw skips any
	 * group that has no style here.
	 */
	private Hashtable<ShapeGroup, ShapeStyle> shapeGroupStyleHash = new Hashtable<ShapeGroup, ShapeStyle>();
	private Hashtable<ShapeGroup, ShapeAttributeSet> shapeGroupShapeAttrHash = new Hashtable<ShapeGroup, ShapeAttributeSet>();

	public CustomShapeDataLayer() {
	}
		
	public CustomShapeDataLayer(ShapeManager reader) {
		super(reader);
		
		ShapeManager readr = null;
		
		// Caches each group's style and attribute set from the group's own reader, keyed by group.
		for(ShapeIterator si = reader.iterator(); si.hasNext();) {
			ShapeGroup sg = (ShapeGroup)si.next();
			shapeGroups.add(sg);
			readr = sg.getReader();
			shapeGroupStyleHash.put(sg, readr.getStyle(sg.getId()));
			shapeGroupShapeAttrHash.put(sg, readr.getAttributeSet(sg.getId()));
		}
	}
	
	public CustomShapeDataLayer(ShapeGroup sg) {
		shapeGroups.add(sg);
	}

	public void addShapeGroup(ShapeGroup sg) {
		shapeGroups.add(sg);
	}
	
	/**
	 * Looks the projection up once, expecting the plot panel to be a MapPlotPanel; later calls
	 * reuse it.
	 */
	public void setMapProjection () {
		if(mapProj == null) {
			PlotRegion pr = getPlotRegion();
			PlotPanel pp = pr.getPlotPanel();
			mapProj = ((MapPlotPanel) pp).getDisplayProjection();
		}	
	}

	public void setComponentPublisher(ComponentPublisher cp) {
		componentPublisher = cp;
	}
	
	public void removed(PlotRegion pr) {
		pr.getDrawingComponent().removeMouseListener(this);
		pr.getDrawingComponent().removeMouseMotionListener(this);
		// Undoes added: mouse listeners first, then the superclass, then the popup entries.
		super.removed(pr);
		deregisterControls();
	}

	public Component getEditModeControls() {
		initActions();
		if(componentPublisher instanceof JToolBar) {
			((JToolBar)componentPublisher).setFloatable(false);
		}
		// Re-applying the current mode refreshes editing state and marks the layer for redraw.
		setEditMode(getEditMode());
		return (Component)componentPublisher;
	}

	public void setEditMode(int editMode) {
		// Switching modes cancels any edit in progress and restarts it only if it was running and
		// the new mode is not 0, so mode 0 ends editing.
		boolean wasEditing = isEditing();
		if(wasEditing) cancelEditing();
		this.editMode = editMode;
		if(wasEditing && editMode != 0) startEditing();
		markAsDirty();
	}
	
	public int getEditMode() {
		return editMode;
	}

	protected void initActions() {
		// Runs once; the tags given to the five actions are the commands actionPerformed matches.
		if(!actions_initialised) {
			actions	= new ButtonModelAction[5];
			actions[0]	= addToolAction(componentPublisher, "none", "select", "Turn editing off.");
			actions[0].putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, 0));
			actions[0].putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_N));

			actions[1]	= addToolAction(componentPublisher, "add_point", "edit_point", "Edit or add new points.");
			actions[1].putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E, 0));
			actions[1].putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_E));
			actions[1].putValue(Action.NAME, "Edit Point");

			actions[2]	= addToolAction(componentPublisher, "remove_point", "remove_point", "Remove points");
			actions[2].putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, 0));
			actions[2].putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
			actions[2].putValue(Action.NAME, "Remove Point");

			actions[3] = addToolAction(componentPublisher, "apply", "apply", "Save Custom Labels");
			actions[3].putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, 0));
			actions[3].putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
			actions[3].putValue(Action.NAME, "Save Custom Labels");

			actions[4] = addToolAction(componentPublisher, "delete", "delete", "Delete changes to custom labels");
			actions[4].putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, 0));
			actions[4].putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_X));
			actions[4].putValue(Action.NAME, "Delete changes to custom labels");

			// Runs before the flag is set, so the mode is re-applied once the actions exist.
			setEditMode(getEditMode());
			
			actions_initialised = true;
		}
	}

	
	protected void draw(Graphics g, PlotRegionGraphics prg, int type) {
		ShapeManager readr = null;
		ShapeGroup sg = null; 
		// Each group is drawn with its cached style, and only groups whose shapes are GeoPoints
		// are drawn, by drawPoints.
		for (Iterator sgi = shapeGroups.iterator(); sgi.hasNext();) {
			sg = (ShapeGroup) sgi.next();
			ShapeStyle style = shapeGroupStyleHash.get(sg);
			ShapeAttributeSet  sas = shapeGroupShapeAttrHash.get(sg);
			if (style == null){
				System.out.println("No style defined for shape " +  sg.getId()) ;
				continue;
			}	
			if (sg.isGeoShapeType(GeoPoint.class)) {
				drawPoints(g, prg, sg, style, sas);
			}
		}
	}

	protected ButtonModelAction addToolAction(ComponentPublisher tBar, String tag, String name, String toolTip) {
		ButtonModelAction action	= new ButtonModelAction();
		action.addActionListner(this);
		try{
			// The icon is loaded from name plus .gif; without one the button shows the first
			// letter of name, for example A for apply.
			action.putValue(Action.SMALL_ICON, GUIUtilities.getImageIcon(name+".gif", name));
			if(action.getValue(Action.SMALL_ICON) == null)  action.putValue(Action.NAME, name.toUpperCase().substring(0,1));
		} catch(Exception e) {
			error(e, true);
			action.putValue(Action.NAME, name.toUpperCase().substring(0,1));
		}
		
		action.putValue(Action.SHORT_DESCRIPTION, toolTip);
		action.putValue(Action.ACTION_COMMAND_KEY, tag);
		// Ties the action to this layer's group in the publisher, so it is added and removed with
		// the layer.
		tBar.addToGroup(this, action);
		return action;
	}

	protected void registerControls() {
		initActions();
		// Needs the layer to be in a plot region. The popup menu belongs to the plot panel, so
		// items are added here and taken out in deregisterControls.
		popUpMenu = getPlotRegion().getPlotPanel().getPopupMenu();
		
		cloneSymbolMenuItem.setText(CLONE_LABEL_STR);
		cloneSymbolMenuItem.addActionListener(this);
		
		useShapeGroupMenuItem.addActionListener(this);
		
		popUpMenu.add(cloneSymbolMenuItem); 
		popUpMenu.add(useShapeGroupMenuItem); 
		popUpMenu.addPopupMenuListener(this);
		
		if(componentPublisher != null) {
			componentPublisher.addGroup(this);
		}
	}

	/**
	 * Must follow registerControls, which sets popUpMenu.
	 */
	protected void deregisterControls() {
		popUpMenu.remove(cloneSymbolMenuItem); 
		popUpMenu.remove(useShapeGroupMenuItem); 
		popUpMenu.removePopupMenuListener(this);
		cloneSymbolMenuItem.removeActionListener(this);
		useShapeGroupMenuItem.removeActionListener(this);
	}
	
	public void added(PlotRegion pr) {
		pr.getDrawingComponent().addMouseListener(this);
		pr.getDrawingComponent().addMouseMotionListener(this);
		// Controls are registered before the superclass is told of the region.
		registerControls();
		super.added(pr);
	}
	
	public void moveShapes(Collection<ShapeEntry> shapes, GeoPoint p) {
		Iterator si = shapes.iterator();
		// Every shape in the collection goes to the same spot: p is a projected point, and the
		// inverse projection turns it into longitude and latitude.
		setMapProjection();
		GeoPoint ll = new GeoPoint();
		mapProj.inverse(p, ll);
        while(si.hasNext()) {
        	ShapeEntry shape = (ShapeEntry)si.next();
        	if(shape.getGeoShape() instanceof GeoPoint) {
        		GeoShape gs = shape.getGeoShape();
        		((GeoPoint) gs).setLocation(ll);
        	} else {
        		System.out.println("Unknown shape");
        	}
        }
	}

	private void cloneSymbol() {
		float cloneOffsetPixels = 12;
		float xoffset;
		float yoffset = 0;
		
		Iterator it;
		ShapeEntry shape;
		GeoShape gs;
		ShapeGroup sg;
		ShapeStyle style = null;

		// Clones the first hovered shape; the popup enables the clone item only when something is
		// hovered.
		it = hoverShapes.iterator();
		shape = (ShapeEntry) it.next();
		
		gs = shape.getGeoShape();
		sg = shape.getParent();
		style = shapeGroupStyleHash.get(sg);
		// The offset is 12 pixels, or the symbol size if that is larger.
		if (style.getPointSymbolSize() > cloneOffsetPixels) {
			cloneOffsetPixels = style.getPointSymbolSize();
		}

		PlotRegion pr = getPlotRegion();
		GeoPoint gp = (GeoPoint) gs;
		MapPlotRegion mpr = (MapPlotRegion)getPlotRegion();
		GeoPoint p = mpr.geogToScreen(gp);
		
		GeoExtent ge = pr.getExtent();
		Double tX = ge.getCenterX(); 
		Double tY = ge.getCenterY();  
		// Each axis is offset towards this screen centre. With offset 12 and centre (200, 150), a
		// symbol at (50, 40) gets a clone at (62, 52), and one at (300, 40) gets (288, 52).
		GeoPoint prCentre = nativeToScreen(new GeoPoint(tX.doubleValue(), tY.doubleValue()));
		
		// offset the clone towards the centre of the plot region
		if (p.getX() < prCentre.getX())	{
			xoffset = cloneOffsetPixels;
		} else {
			xoffset = -cloneOffsetPixels;
		}
		
		if (p.getY() < prCentre.getY())	{
			yoffset = cloneOffsetPixels;
		} else {
			yoffset = -cloneOffsetPixels;
		}
			
		p.setLocation(p.getX() + xoffset, p.getY() + yoffset);
		GeoPoint cp = screenToNative(p);
		// The clone takes the group's next id and the original label prefixed with Clone of.
		ShapeEntry se = new ShapeEntry(sg.getNextShapeEntryId(), cp, "Clone of " + shape.getLabel(), sg);
		
		sg.addShapeEntry(se);
		markAsDirty();
	}

	private void setSelectedShapeGroup() {
		Iterator it;
		ShapeEntry shape;
		
		// The target group becomes that of the first hovered shape; later ADD_POINT clicks on
		// empty space add labels to it.
		it = hoverShapes.iterator();
		shape = (ShapeEntry) it.next();
		selectedSG = shape.getParent();
	}
	
	private void deleteShapes(Collection<ShapeEntry> shapes) {
		Iterator si = shapes.iterator();
        while(si.hasNext()) {
        	ShapeEntry shape = (ShapeEntry)si.next();
			ShapeGroup parentShapeGroup = shape.getParent();
			// Each shape is removed from its own parent group, so one call may touch several
			// groups.
			parentShapeGroup.removeShapeEntry(shape);
			markAsDirty();
        }
	}
	
	private void addShape(GeoPoint longLatPoint) {
		// Without a chosen group, clicks on empty space only print a message.
		if (selectedSG == null) {
			System.out.println("addShape selectedSG is null" );
			return;
		}
		ShapeEntry se = new ShapeEntry(selectedSG.getNextShapeEntryId(), longLatPoint, "New Label", selectedSG); 
		selectedSG.addShapeEntry(se);
	}
	
	private void editShapes(Collection<ShapeEntry> shapes) {
		Iterator si = shapes.iterator();
        while(si.hasNext()) {
        	ShapeEntry se = (ShapeEntry)si.next();
        	// Opens one SymbolDialog per hovered shape to edit its label.
        	new SymbolDialog(null, se, this);
			markAsDirty();
        }
	}

	
	private void xorDrawShapes(Collection<ShapeEntry> shapes) {
		// Draws outside the normal paint cycle on the component's own Graphics, which is released
		// at the end.
		Graphics g = getDrawingComponent().getGraphics();
		
		PlotRegionGraphics prg = getPlotRegion();
		Vector<ShapeGroup> drawnGroups = new Vector<ShapeGroup>();

		Iterator si = shapes.iterator();
        while(si.hasNext()) {
        	ShapeEntry shape = (ShapeEntry)si.next();
			ShapeGroup sg = shape.getParent();
			// Each parent group is drawn once, however many of its shapes are in the collection.
			if(drawnGroups.contains(sg)) continue;
			drawnGroups.add(sg);
			ShapeAttributeSet sas = sg.getShapeAtts();
			ShapeManager readr = sg.getReader();
			ShapeStyle style = readr.getStyle(sg.getId());
			// In XOR mode a second identical draw erases the first; the flag is reset so that
			// normal painting is unaffected.
			style.setXOR(true);
			drawPoints(g, prg, sg, style, sas);
			style.setXOR(false);
		}
    	g.setPaintMode();
    	g.dispose();
	}
	

	private void setPopUpMenusItems(){
 		// With nothing hovered, both items are disabled, unless a group is selected; then the
 		// group item becomes the stop entry. With shapes hovered, both are enabled and the group
 		// item offers adding to that group.
 		if(hoverShapes.isEmpty()) {
			cloneSymbolMenuItem.setEnabled(false);
			useShapeGroupMenuItem.setText(NEW_LABEL_STR);
			useShapeGroupMenuItem.setEnabled(false);
		} else {
			cloneSymbolMenuItem.setEnabled(true);
			useShapeGroupMenuItem.setText(NEW_LABEL_STR);
			useShapeGroupMenuItem.setEnabled(true);
		}
 		
		if((selectedSG != null) && hoverShapes.isEmpty()) {
			useShapeGroupMenuItem.setText(STOP_LABEL_STR);
			useShapeGroupMenuItem.setEnabled(true);
		}
	}
	
	public void mousePressed(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
		System.out.println("Mouse clicked for layer " + toString() );
		// Only left clicks count, and the one right after the popup menu showed is swallowed.
		if((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {		
			if(ignoreCreate) {
				ignoreCreate = false;
				return;
			}
			switch(editMode) {
			case ADD_POINT:
				// A click on empty space adds a label there, converted from screen to logical to
				// native coordinates; a click over shapes opens their editors instead.
				if(hoverShapes.isEmpty()) {
					addShape(screenToNative(Screen.toLogical(e.getPoint())));
				} else {
					editShapes(hoverShapes);
				}
				break;
			case REMOVE_POINT:
				deleteShapes(hoverShapes);
				break;
			}
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
		super.mouseDragged(e);
		// Erases the hovered shapes at their old place with XOR, moves them to the pointer, then
		// XOR-draws them again; dropping either draw leaves stray symbols.
		if(!isEditing()) return;
		GeoPoint p2d = getPlotRegion().fromScreen(Screen.toLogical(e.getPoint()));
		xorDrawShapes(hoverShapes);
		moveShapes(hoverShapes, p2d);
		xorDrawShapes(hoverShapes);
		}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
		// Marks the layer for redraw once the button is released.
		markAsDirty();
	}

	public void mouseMoved(MouseEvent e) {
		super.mouseMoved(e);
	}	

	public synchronized void actionPerformed(ActionEvent e) {
		String cmd	= e.getActionCommand();
		// apply publishes the results and removes the layer, and delete removes it without
		// publishing. Both expect the publisher to be a DataPlotPanelGroup.
		if(cmd.equals("apply")) {
			setEditMode(0);
			componentPublisher.publishResults(this, null);
			componentPublisher.removeGroup(this);
			((DataPlotPanelGroup) componentPublisher).removeCustomLabelsSymbolsDataLayer();
		} else if(cmd.equals("none")) {
			setEditMode(0);
		} else if(cmd.equals("delete")) {
			setEditMode(0);
			componentPublisher.removeGroup(this);
			((DataPlotPanelGroup) componentPublisher).removeCustomLabelsSymbolsDataLayer();
		} else if(cmd.equals(CLONE_LABEL_STR)) {
			cloneSymbol();
		} else if(cmd.equals(NEW_LABEL_STR)) {
			setSelectedShapeGroup();
		} else if(cmd.equals(STOP_LABEL_STR)) {
			selectedSG = null;
		} else {
			// Any other command sets the matching mode, if any, and then starts editing.
			if(cmd.equals("add_point")) {
				setEditMode(CustomShapeDataLayer.ADD_POINT);
			} else if(cmd.equals("remove_point")) {
				setEditMode(CustomShapeDataLayer.REMOVE_POINT);
			} else if(cmd.equals("edit_label")) {
				setEditMode(CustomShapeDataLayer.EDIT_LABEL);
			}
			startEditing();
		}
	}

	public void componentResized(ComponentEvent e) {
		markAsDirty();
	}

	public void componentShown(ComponentEvent e) {
		// The popup showing or hiding toggles ignoreCreate; other components only trigger a
		// redraw.
		if(e.getSource() == popUpMenu) {
			ignoreCreate = true;
			
		} else {
			markAsDirty();
		}
	}

	public void componentHidden(ComponentEvent e) {
		if(e.getSource() == popUpMenu) {
			ignoreCreate = false;			
		}		
		markAsDirty();
	}

	public void componentMoved(ComponentEvent e)
	{
		markAsDirty();
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		setPopUpMenusItems();
		// Menu items are refreshed from the current hover before the menu appears.
		ignoreCreate = true;
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		
	}

	public void popupMenuCanceled(PopupMenuEvent e) {
		
	}
}
