/*
 * Builds a modal dialog that shows one or more plot panels as a tree (panel, then its regions,
 * each region's X and Y axes with their views, then its data layers) and edits the object of the
 * selected node. Selecting a node rebuilds the tabs on the right: an optional custom editor tab,
 * then a Standard tab whose table lists the object's readable and writable bean properties of
 * supported types. The dialog registers itself as a listener on each panel it shows, and every
 * panel event rebuilds the tabs for the current selection so displayed values stay current. Edited
 * text in the table is parsed according to the value's runtime class and written back through the
 * property's setter.
 */
package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.text.Formatting;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.ui.JLoggableDialog;
import au.jalrara.app.ui.PropertyEditor;
import au.jalrara.app.ui.PropertyEditorControls;
import au.jalrara.app.ui.PropertyException;
import au.jalrara.app.util.ArrayUtilities;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeometryUtilities;
import au.jalrara.dmpl.proj.EastNorth;
import au.jalrara.dmpl.proj.LatLong;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * <p>
 * Title: PlotPanelPropertyFrame
 * </p>
 * <p>
 * Description: A dialog that displays a list of plot components in a tree, and
 * allows editing of the properties of each component.
 * </p>
 */
public class PlotPanelPropertyFrame extends JLoggableDialog implements TreeSelectionListener, PlotPanelListener,
		ActionListener, ListSelectionListener {
	/**
	 * Panels already shown in the tree; contains() on this makes adding the same panel twice a
	 * no-op.
	 */
	private Vector plotPanels = new Vector();
	/**
	 * Hidden root; each plot panel becomes one of its direct children.
	 */
	protected DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("root");
	private JTree propTree = new JTree(rootNode);
	private JTabbedPane propTabs = new JTabbedPane(JTabbedPane.TOP);
	/**
	 * User object of the selected tree node, or null when the selection is not a node with an
	 * object.
	 */
	private Object selectedObject;
	/**
	 * Recreated on every rebuild of the tabs, so the selection listener always reads the table of
	 * the current target.
	 */
	private JTable tableView;
	private JScrollPane tableScrollPane;
	/**
	 * Editor of the current target's custom tab, used by the Apply and Reset buttons; null when
	 * the target offers no Component editor.
	 */
	private PropertyEditor propEditor;

	public PlotPanelPropertyFrame(PlotPanel pp) {
		// The title becomes the panel title followed by " properties.".
		this(pp.getTitle() + " properties.", new PlotPanel[] { pp });
	}

	public PlotPanelPropertyFrame(String title, PlotPanel[] pp) {
		// Modal dialog with no owner frame.
		super((Frame) null, title, true);
		getContentPane().setLayout(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane(propTree);
		// Fixes the tree's preferred width at 200 pixels; the property tabs take the rest.
		scrollPane.setPreferredSize(new Dimension(200, 0));
		getContentPane().add("West", scrollPane);
		getContentPane().add("Center", propTabs);

		propTree.setRootVisible(false);
		propTree.setShowsRootHandles(true);
		propTree.putClientProperty("JTree.lineStyle", "Angled");
		// Closing only hides the dialog, so it can be shown again with the same tree and
		// listeners.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		propTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		propTree.addTreeSelectionListener(this);

		// Duplicates in the array are skipped by addPlotPanelToTree.
		for (int i = 0; i < pp.length; i++)
			addPlotPanelToTree(pp[i]);
	}

	// --- PlotPanelListener interface
	public void plotPanelPropertyChanged(PlotPanelEvent e) {
		// Every panel event below does the same: rebuild the property tabs for the current
		// selection, so values changed elsewhere show up. These handlers change only the tabs, not
		// the tree.
		updatePropertyEditor();
	}

	public void plotRegionAdded(PlotPanelEvent e) {
		updatePropertyEditor();
	}

	public void plotRegionRemoved(PlotPanelEvent e) {
		updatePropertyEditor();
	}

	public void plotRegionLowered(PlotPanelEvent e) {
		updatePropertyEditor();
	}

	public void plotRegionRaised(PlotPanelEvent e) {
		updatePropertyEditor();
	}

	public void plotRegionEvent(PlotPanelEvent e) {
		updatePropertyEditor();
	}

	public void dataLayerEvent(PlotPanelEvent e) {
		updatePropertyEditor();
	}

	public void plotPanelNestedException(PlotPanelEvent e) {
		updatePropertyEditor();
	}

	// --- TreeSelectionListener interface
	public void valueChanged(TreeSelectionEvent e) {
		// Uses the event's path rather than the tree's current selection. When the node has no
		// user object, selectedObject becomes null and the previous tabs stay on screen.
		Object o = e.getPath().getLastPathComponent();
		if (o instanceof DefaultMutableTreeNode) {
			selectedObject = ((DefaultMutableTreeNode) o).getUserObject();
			if (selectedObject != null)
				internalUpdatePropertyEditor(selectedObject);
		} else
			selectedObject = null;
	}

	public void updatePropertyEditor() {
		// Null when nothing is selected, in which case selectedObject is cleared and the tabs are
		// not rebuilt.
		Object o = propTree.getLastSelectedPathComponent();
		if ((o != null) && (o instanceof DefaultMutableTreeNode)) {
			selectedObject = ((DefaultMutableTreeNode) o).getUserObject();
			if (selectedObject != null)
				internalUpdatePropertyEditor(selectedObject);
		} else
			selectedObject = null;
	}

	@Override
	public String toString() {
		return getTitle();
	}

	// --- PRIVATE METHODS
	protected synchronized void addPlotPanelToTree(PlotPanel pp) {
		// Matched with equals(); a panel already in the tree is neither re-added nor registered as
		// a listener a second time.
		if (plotPanels.contains(pp))
			return;
		plotPanels.addElement(pp);

		pp.addPlotPanelListener(this);

		DefaultMutableTreeNode ppNode = new DefaultMutableTreeNode(pp);
		addNode(rootNode, ppNode);

		PlotRegionIterator it = pp.getPlotRegionIterator();
		while (it.hasNext()) {
			PlotRegion pr = it.nextPlotRegion();
			addPlotRegionToTree(ppNode, pr);
		}
		// Expanded only after all regions are added, so the panel's subtree opens showing them.
		propTree.expandPath(getTreePath(ppNode));
	}

	protected synchronized void removePlotPanelFromTree(PlotPanel pp) {
		// The listener is removed before the node, so no later panel event refreshes the tabs for
		// this panel. The node is found by equals() anywhere below the root; if none matches,
		// removeNode does nothing.
		pp.removePlotPanelListener(this);
		removeNode(locateNodeOfObject(rootNode, pp));
		plotPanels.removeElement(pp);
	}

	protected void addPlotRegionToTree(DefaultMutableTreeNode parent, PlotRegion pr) {
		DefaultMutableTreeNode prNode = new DefaultMutableTreeNode(pr);
		addNode(parent, prNode);
		// Selects the last visible row, which fires valueChanged and rebuilds the tabs for that
		// row's object before the axes and layers are added.
		propTree.setSelectionRow(propTree.getRowCount() - 1);

		// X axis node first, then Y, then the data layers in iterator order; the tree keeps this
		// order because addNode always appends.
		addPlotAxisToTree(prNode, pr, pr.getXPlotAxis());
		addPlotAxisToTree(prNode, pr, pr.getYPlotAxis());

		DataLayerIterator it = pr.getDataLayerIterator();
		while (it.hasNext()) {
			DataLayerInterface dl = it.nextDataLayer();
			addDataLayerToTree(prNode, dl);
		}
		propTree.expandPath(getTreePath(prNode));
	}

	protected void removePlotRegionFromTree(PlotRegion pr) {
		removeNode(locateNodeOfObject(rootNode, pr));
	}

	protected void addPlotAxisToTree(DefaultMutableTreeNode parent, PlotRegion pr, PlotAxis pa) {
		DefaultMutableTreeNode paNode = new DefaultMutableTreeNode(pa);
		PlotPanel pp = pr.getPlotPanel();

		addNode(parent, paNode);

		// Walks every axis view of the whole panel and keeps those whose axis is this exact
		// instance (identity, not equals), so an axis with no views gets no children.
		PlotAxisViewIterator it = pp.getPlotAxisViewIterator();
		while (it.hasNext()) {
			PlotAxisView view = it.nextPlotAxisView();
			if (view.getPlotAxis() != pa)
				continue;

			DefaultMutableTreeNode pavNode = new DefaultMutableTreeNode(view);
			addNode(paNode, pavNode);
		}

		propTree.expandPath(getTreePath(paNode));
	}

	protected void removePlotAxisFromTree(DefaultMutableTreeNode prNode, PlotAxis pa) {
		removeNode(locateNodeOfObject(prNode, pa));
	}

	protected void addDataLayerToTree(DefaultMutableTreeNode parent, DataLayerInterface dl) {
		DefaultMutableTreeNode dlNode = new DefaultMutableTreeNode(dl);
		addNode(parent, dlNode);
	}

	protected void removeDataLaterFromTree(DataLayerInterface dl) {
		removeNode(locateNodeOfObject(rootNode, dl));
	}

	/**
	 * Inserting through the DefaultTreeModel fires the insertion event so the JTree redraws; the
	 * index getChildCount() appends, keeping insertion order.
	 */
	protected void addNode(DefaultMutableTreeNode parent, DefaultMutableTreeNode child) {
		((DefaultTreeModel) propTree.getModel()).insertNodeInto(child, parent, parent.getChildCount());
	}

	protected TreePath getTreePath(TreeNode node) {
		// getPathToRoot gives the nodes from the hidden root down to node, the form expandPath
		// needs.
		return new TreePath(((DefaultTreeModel) propTree.getModel()).getPathToRoot(node));
	}

	protected void removeNode(DefaultMutableTreeNode node) {
		// Null is ignored, so removing an object that is not in the tree is a no-op.
		if (node != null)
			((DefaultTreeModel) propTree.getModel()).removeNodeFromParent(node);
	}

	/**
	 * Depth-first search below parent (parent itself is not tested) for the first node whose user
	 * object equals o; a child's subtree is searched before later siblings. Example: for root,
	 * panel, region, looking for the region checks panel, recurses into it and returns region.
	 * Returns null when nothing matches.
	 */
	protected DefaultMutableTreeNode locateNodeOfObject(DefaultMutableTreeNode parent, Object o) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			DefaultMutableTreeNode tn = (DefaultMutableTreeNode) parent.getChildAt(i);
			Object ud = tn.getUserObject();
			if ((ud != null) && (ud.equals(o)))
				return tn;
			tn = locateNodeOfObject(tn, o);
			if (tn != null)
				return tn;
		}
		return null;
	}

	protected void internalUpdatePropertyEditor(Object target) {
		// Remember selected tab
		int origSelectedIndex = propTabs.getSelectedIndex();

		// All tabs are rebuilt from scratch for each target; the remembered index restores the
		// user's tab when the new target has at least that many tabs.
		propTabs.removeAll();

		// add custom editor tab first
		if (target instanceof PropertyEditorControls)
			addCustomPropertyEditor("Custom", (PropertyEditorControls) target);

		// A new model and table per target; the table reports selection changes to this dialog,
		// which then starts editing the Value cell.
		PropertyEditorTableModel tModel = new PropertyEditorTableModel();
		tableView = new JTable(tModel);
		tableView.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableView.setRowSelectionAllowed(true);
		tableView.setCellSelectionEnabled(true);
		tableView.getSelectionModel().addListSelectionListener(this);
		tableView.getTableHeader().setReorderingAllowed(true);

		JPanel panel = new JPanel(new BorderLayout());
		tableScrollPane = new JScrollPane(tableView);
		panel.add(tableScrollPane);
		propTabs.addTab("Standard", panel);

		BeanInfo bi = null;
		Vector propDescs = new Vector();
		try {
			// Bean introspection derives the properties from getter and setter pairs of the
			// target's class.
			bi = Introspector.getBeanInfo(target.getClass());
			if (bi != null) {
				PropertyDescriptor[] pd = bi.getPropertyDescriptors();
				if (pd != null) {
					for (int i = 0; i < pd.length; i++) {
						// Only properties with both a getter and a setter are listed, since edits
						// are written back through the setter.
						if ((pd[i].getReadMethod() == null) || (pd[i].getWriteMethod() == null))
							continue;
						Class ot = pd[i].getPropertyType();
						// Keeps primitive types and types that a Color, String, LatLong,
						// EastNorth, GeoPoint, AxisExtent or Font value can be assigned to;
						// properties of other types get no row.
						if ((ot != null)
								&& (ot.isPrimitive() || ot.isAssignableFrom(Color.class) || ot.isAssignableFrom(String.class) || ot.isAssignableFrom(LatLong.class) || ot.isAssignableFrom(EastNorth.class) || ot.isAssignableFrom(GeoPoint.class)
										|| ot.isAssignableFrom(AxisExtent.class) || ot.isAssignableFrom(Font.class)))
							propDescs.addElement(pd[i]);
					}
				}
				// Orders rows by property name, e.g. "lineWidth" before "title".
				Comparator comparator = new Comparator() {
					public int compare(Object o1, Object o2) {
						PropertyDescriptor pd1 = (PropertyDescriptor) o1;
						PropertyDescriptor pd2 = (PropertyDescriptor) o2;
						return pd1.getName().compareTo(pd2.getName());
					}
				};
				ArrayUtilities.sort(propDescs, comparator);

				GUIUtilities.invalidate(propTree);
				tModel.setData(target, propDescs);
				GUIUtilities.validate(propTree);
			}
		} catch (IntrospectionException ex) {
			// On introspection failure the error is shown and the Standard tab keeps an empty
			// table.
			GUIUtilities.displayException(ex);
		}

		// Example: Custom and Standard were shown with Standard (index 1) selected; the next
		// target has no custom editor, so only index 0 exists, the range check fails and the
		// selection stays as the rebuild left it.
		GUIUtilities.invalidate(propTabs);

		// Reset to original selected tab
		if ((origSelectedIndex >= 0) && (origSelectedIndex < propTabs.getTabCount()))
			propTabs.setSelectedIndex(origSelectedIndex);

		GUIUtilities.validate(propTabs);
	}

	protected void addCustomPropertyEditor(String title, PropertyEditorControls pec) {
		// Stored so Apply and Reset act on it; an editor that is not a Component cannot be placed
		// in a tab, so it is dropped and no Custom tab appears.
		propEditor = pec.getPropertyEditor();
		if (propEditor instanceof Component) {
			JPanel panel = new JPanel(new BorderLayout());
			JPanel buttonPanel = new JPanel();
			JButton apply = new JButton("Apply");
			JButton reset = new JButton("Reset");
			apply.addActionListener(this);
			reset.addActionListener(this);
			// Both buttons go to actionPerformed, which tells them apart by these commands.
			apply.setActionCommand("apply");
			reset.setActionCommand("reset");
			buttonPanel.add(apply);
			buttonPanel.add(reset);
			// The same call the Reset button makes, done before the editor is shown.
			propEditor.restoreSettings();
			panel.add((Component) propEditor);
			panel.add(BorderLayout.SOUTH, buttonPanel);
			propTabs.addTab(title, panel);
		} else
			propEditor = null;
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// A PropertyException from applySettings is shown to the user as an error dialog with its
		// message.
		if (cmd.equals("apply")) {
			try {
				propEditor.applySettings();
			} catch (PropertyException pe) {
				JOptionPane.showMessageDialog(this, pe.getMessage(), "Property input error", JOptionPane.ERROR_MESSAGE);
			}
		} else if (cmd.equals("reset")) {
			// Reset calls restoreSettings on the editor of the current target.
			propEditor.restoreSettings();
		}
	}

	// --- ListSelectionListener interface
	public void valueChanged(ListSelectionEvent e) {
		//Ignore extra messages.
		if (e.getValueIsAdjusting())
			return;
		// When the selection settles on a Value cell, editing starts there at once, so a single
		// click is enough to edit; column 0 holds property names and is never editable.
		int selectedRow = tableView.getSelectedRow();
		int selectedCol = tableView.getSelectedColumn();
		// check that first column is not selected for editing
		if (selectedCol != 0)
			tableView.editCellAt(selectedRow, selectedCol);
	}

	// --- INNER CLASSES
	public static class PropertyEditorTableModel extends AbstractTableModel {
		/**
		 * Two columns: the property name, then its value as text.
		 */
		private String[] names = new String[] { "Property", "Value" };
		/**
		 * Per row, the name and the displayed text; null when the current target has no listed
		 * properties.
		 */
		private String[][] values = null;
		/**
		 * Current value of each row, whose runtime class decides how edited text is parsed.
		 */
		private Object[] objects = null;
		private Object target = null;
		private Vector propDescs = null;

		public PropertyEditorTableModel() {
		}

		public void setData(Object target, Vector propDescs) {
			// An empty list clears all state so getRowCount returns 0; otherwise rows follow the
			// order of propDescs.
			if (propDescs.size() > 0) {
				this.target = target;
				this.propDescs = propDescs;
				values = new String[propDescs.size()][names.length];
				objects = new Object[propDescs.size()];
				for (int i = 0; i < propDescs.size(); i++) {
					PropertyDescriptor pd = (PropertyDescriptor) propDescs.elementAt(i);
					String name = pd.getName();
					try {
						Object[] args = new Object[0];
						// Reads through the getter; for a primitive property the value arrives
						// boxed, e.g. a double as a Double. A null value is replaced by a new
						// instance from the property type's no-argument constructor so it can
						// still be shown and parsed.
						Object value = pd.getReadMethod().invoke(target, args);
						values[i][0] = name;
						if (value == null)
							value = pd.getPropertyType().newInstance();
						values[i][1] = objectToString(value);
						objects[i] = value;
					} catch (InvocationTargetException ex) {
						// The failure is printed to standard error and the remaining properties
						// are still read.
						System.err.println("Skipping property " + name + " ; exception on target: " + ex.getTargetException());
					} catch (Exception ex) {
						System.err.println("Skipping property " + name + " ; exception: " + ex);
					}
				}
			} else {
				target = null;
				propDescs = null;
				values = null;
				objects = null;
			}
		}

		public int getColumnCount() {
			return names.length;
		}

		public int getRowCount() {
			// Zero rows when no data is set.
			return values != null ? values.length : 0;
		}

		public Object getValueAt(int row, int col) {
			return values[row][col];
		}

		public String getColumnName(int column) {
			return names[column];
		}

		public Class getColumnClass(int c) {
			return String.class;
		}

		public boolean isCellEditable(int row, int col) {
			// Only the Value column is editable.
			if (col != 0)
				return true;
			else
				return false;
		}

		public void setValueAt(Object aValue, int row, int column) {
			// Leaving a cell hands back its text even when it was not edited. The shown text is
			// rounded, so only a changed text is written to the property.
			if (aValue == null || aValue.equals(values[row][column]))
				return;
			String s = (String) aValue;
			// Rows line up with propDescs, so the row index selects the setter.
			PropertyDescriptor pd = (PropertyDescriptor) propDescs.elementAt(row);

			try {
				// Parsed according to the current value's class; on bad input stringToObject shows
				// a message and returns the old object.
				Object newObject = stringToObject(objects[row], s);
				Object[] args = new Object[] { newObject };
				pd.getWriteMethod().invoke(target, args);
				// Stored and redisplayed only after the setter returns; a throwing setter leaves
				// the row as it was and the error is printed to standard error.
				objects[row] = newObject;
				values[row][column] = objectToString(newObject);
			} catch (InvocationTargetException ex) {
				System.err.println(pd.getName() + " exception on target: " + ex.getTargetException());
			} catch (Exception ex) {
				System.err.println(pd.getName() + " exception: " + ex);
			}
		}

		/**
		 * Doubles and Floats go through Formatting.convert, a GeoPoint becomes "x, y", a Color its
		 * colour name from PlotUtilities and a Font family-style-size; anything else uses
		 * toString().
		 */
		private String objectToString(Object o) {
			if (o instanceof Double)
				return Formatting.convert(((Double) o).doubleValue());
			if (o instanceof Float)
				return Formatting.convert(((Float) o).doubleValue());
			if (o instanceof GeoPoint) {
				GeoPoint p = (GeoPoint) o;
				return Formatting.convert(p.getX()) + ", " + Formatting.convert(p.getY());
			}
			if (o instanceof Color)
				return PlotUtilities.getColourName((Color) o);
			if (o instanceof Font) {
				Font f = (Font) o;
				// family-bold-12
				String label = f.getFamily();
				int fontStyle = f.getStyle();
				// Example: a bold 12-point Dialog font gives "Dialog-bold-12" and a plain 10-point
				// one "Dialog-10". The combined test comes first because a bold italic font also
				// has each single flag set.
				if ((fontStyle & (Font.BOLD | Font.ITALIC)) == (Font.BOLD | Font.ITALIC))
					label += "-bolditalic";
				else if ((fontStyle & Font.ITALIC) != 0)
					label += "-italic";
				else if ((fontStyle & Font.BOLD) != 0)
					label += "-bold";
				label += "-" + Integer.toString(f.getSize());
				return label;
			}

			// For numeric, String, enum values this is fine.
			return o.toString();
		}

		/**
		 * Picks the parser from the class of the current value, not the declared property type.
		 * Boolean text other than "true" in any case gives false, and an unrecognised class
		 * returns the original object unchanged.
		 */
		private Object stringToObject(Object origObject, String s) {
			Object newObject = origObject;
			try {
				if (origObject instanceof Double) {
					newObject = new Double(s);
				} else if (origObject instanceof Float) {
					newObject = new Float(s);
				} else if (origObject instanceof Long) {
					newObject = new Long(s);
				} else if (origObject instanceof Integer) {
					newObject = new Integer(s);
				} else if (origObject instanceof Boolean) {
					newObject = new Boolean(s);
				} else if (origObject instanceof String) {
					newObject = new String(s);
				} else if (origObject instanceof EastNorth) {
					newObject = new EastNorth(s);
				} else if (origObject instanceof LatLong) {
					newObject = new LatLong(s);
				} else if (origObject instanceof GeoPoint) {
					newObject = GeometryUtilities.stringToPoint(s);
				} else if (origObject instanceof AxisExtent) {
					newObject = new AxisExtent(s);
				} else if (origObject instanceof Color) {
					newObject = PlotUtilities.getColour(s);
				} else if (origObject instanceof Font) {
					// Parses the family-style-size form written by objectToString, after
					// lower-casing. Example: "Serif-bold-12" becomes "serif-bold-12" with family
					// "serif" and rest "bold-12"; a second dash makes the style BOLD and leaves
					// "12" as the size. "serif-14" has no second dash, so it is plain at 14, and
					// text without a dash is a family name at plain 12.
					String str = s.toLowerCase();
					newObject = Font.decode(str);
					String fontName = str;
					int fontSize = 12;
					int fontStyle = Font.PLAIN;
					int i = str.indexOf('-');
					if (i >= 0) {
						fontName = str.substring(0, i);
						str = str.substring(i + 1);
						i = str.indexOf('-');
						if (i >= 0) {
							// "bold-" cannot match "bolditalic-", so the order of these prefix
							// tests does not change the result.
							if (str.startsWith("bold-"))
								fontStyle = Font.BOLD;
							else if (str.startsWith("italic-"))
								fontStyle = Font.ITALIC;
							else if (str.startsWith("bolditalic-"))
								fontStyle = Font.BOLD | Font.ITALIC;
							str = str.substring(i + 1);
						}
						// A non-numeric size throws NumberFormatException, caught below.
						fontSize = Integer.valueOf(str);
					}
					newObject = new Font(fontName, fontStyle, fontSize);
				}
				return newObject;
			} catch (NumberFormatException ex) {
				// Bad input is reported to the user and the original value is returned below.
				GUIUtilities.displayMessage("Expected a numeric value.");
			} catch (ParseException ex) {
				GUIUtilities.displayMessage("Failed to parse field: " + ex.getMessage());
			}

			return origObject;
		}
	}
}
