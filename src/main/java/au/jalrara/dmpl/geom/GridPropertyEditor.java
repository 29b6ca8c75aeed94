package au.jalrara.dmpl.geom;

import au.jalrara.app.text.Formatting;
import au.jalrara.app.ui.DoubleSpinner;
import au.jalrara.app.ui.PropertyEditor;
import au.jalrara.app.ui.PropertyException;
import au.jalrara.app.ui.PropertySheet;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A GridPropertyEditor.
 */

public class GridPropertyEditor extends JPanel implements PropertyEditor {

	private String title = "";
	private GeoGrid grid = null;
	private JTabbedPane tabbedPane = new JTabbedPane();
	private Vector sheets = new Vector();

	/**
	 * Constructor.
	 * 
	 * @param grid
	 */
	public GridPropertyEditor(GeoGrid grid) {
		super();

		this.grid = grid;

		// Only rectangular and square-cell polar grids get a sheet; any other grid leaves the
		// editor with no sheets.
		if (grid instanceof GeoRectangularGrid) {
			addPropertySheet(new RectangularGridPropertySheet(
					(GeoRectangularGrid) grid));
		} else if (grid instanceof GeoSquareCellPolarGrid) {
			addPropertySheet(new SquareCellPolarGridPropertySheet(
					(GeoSquareCellPolarGrid) grid));
		}
	}

	/**
	 * Adds a property sheet to the editor.
	 * 
	 * @param ps
	 */
	public void addPropertySheet(PropertySheet ps) {
		// A single sheet is shown directly. When a second sheet arrives, the first is moved into
		// the tabbed pane, and every later sheet becomes a tab. The first tab stays selected.
		if (sheets.size() == 0) {
			// This is the first property sheet.
			// Display only this sheet.
			add("Center", ps);
		} else {
			if (sheets.size() == 1) {
				// This sheet isn't the first.
				// Remove the first sheet and transfer it to
				// the tabbed pane.
				remove((Component) sheets.elementAt(0));
				add(tabbedPane);
				PropertySheet ps2 = (PropertySheet) sheets.elementAt(0);
				tabbedPane.addTab(ps2.getTitle(), ps2);
			}
			if (sheets.size() > 0) {
				// add the property sheet to the tabbed sheet
				tabbedPane.addTab(ps.getTitle(), ps);
				tabbedPane.setSelectedIndex(0);
			}
		}

		// Stored only after layout, because the branches above depend on the count before this
		// sheet.
		sheets.addElement(ps);
	}

	/**
	 * Returns a property sheet.
	 * 
	 * @param index
	 *            The ordinal position.
	 * @return The property sheet at the specified location.
	 */
	public PropertySheet getPropertySheet(int index) {
		return (PropertySheet) sheets.elementAt(index);
	}

	/**
	 * Returns the number of property sheets displayed.
	 * 
	 * @return A number of property sheets.
	 */
	public int getPropertySheetCount() {
		return sheets.size();
	}

	/**
	 * Tells all of the property sheets to reload their settings.
	 */
	public void restoreSettings() {
		int count = getPropertySheetCount();

		for (int i = 0; i < count; i++) {
			getPropertySheet(i).restoreSettings();
		}
	}

	// ******************************************************************************
	// PropertyEditor methods
	// ******************************************************************************

	/**
	 * Returns the editor title.
	 * 
	 * @return The title.
	 */
	public String getEditorTitle() {
		// Recomputed on every call from the grid type; any other type keeps the title as
		// initialised.
		if (grid instanceof GeoRectangularGrid) {
			title = "Rectangular grid property editor";
		} else if (grid instanceof GeoSquareCellPolarGrid) {
			title = "Polar grid property editor";
		}
		return title;
	}

	/**
	 * Applies the settings to all of the property sheets.
	 */
	public void applySettings() throws PropertyException {
		int count = getPropertySheetCount();

		// Stops at the first sheet that throws, so later sheets are not applied.
		for (int i = 0; i < count; i++) {
			getPropertySheet(i).applySettings();
		}
	}

	/**
	 * What the sheets apply from a spinner: its value once the user has changed its text, else the
	 * grid's value it shows. The spinners round what they show (to 2 decimals), so writing back an
	 * unchanged field would round the grid; a 0.001 cell size would become 0.
	 */
	static double edited(DoubleSpinner spin, double value) {
		return spin.getText().equals(Formatting.convert(value, spin.getFraction())) ? value
				: spin.getValue();
	}
}
