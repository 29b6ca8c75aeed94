/*
 * Drives the property editors of a rectangular and a polar grid the way the property frame does:
 * restore the settings, type a new cell count and apply. Afterwards only the node count may
 * change, so the fine origin, spacing and rotation values must come back exactly as given.
 */
package au.jalrara.dmpl.geom;

import static org.junit.Assert.assertEquals;

import au.jalrara.app.ui.IntegerSpinner;
import au.jalrara.app.ui.PropertyEditor;
import au.jalrara.dmpl.ui.ImportWizardTest;

import java.awt.Container;

import org.junit.Test;

/** The grid editors as the property frame uses them: restore, an edit, Apply. */
public class GridPropertyEditorTest {

    /** Restores the editor, types the number of cells along E1 and applies. */
    static void applyCells(GeoGrid grid, String cells) throws Exception {
        PropertyEditor editor = grid.getPropertyEditor();
        editor.restoreSettings();
        // The IntegerSpinner found in the editor's component tree takes the new cell count as
        // text.
        ImportWizardTest.find((Container) editor, IntegerSpinner.class, null).setText(cells);
        editor.applySettings();
    }

    @Test
    public void applyingANewCellCountKeepsTheUneditedFieldsOfAFineGrid() throws Exception {
        GeoRectangularGrid rect = new GeoRectangularGrid(new GeoPoint(147.0013, -42.0027), 11, 11, 0.001, 0.002, 30.125);
        applyCells(rect, "20");
        // 20 cells along E1 means 21 nodes, since getE1 counts nodes.
        assertEquals(21, rect.getE1());
        assertEquals(new GeoPoint(147.0013, -42.0027), rect.getOrigin());
        assertEquals(0.001, rect.getDx(), 0);
        assertEquals(0.002, rect.getDy(), 0);
        assertEquals(30.125, rect.getRotation(), 0);

        // Same check on a polar grid, whose fields are the arc and the minimum radius instead of
        // dx and dy.
        GeoSquareCellPolarGrid polar = new GeoSquareCellPolarGrid(new GeoPoint(147.0013, -42.0027), 11, 11, 0.001,
                0.0042, 30.125);
        applyCells(polar, "20");
        assertEquals(21, polar.getE1());
        assertEquals(new GeoPoint(147.0013, -42.0027), polar.getOrigin());
        assertEquals(0.001, polar.getArc(), 0);
        assertEquals(0.0042, polar.getMinimumRadius(), 0);
        assertEquals(30.125, polar.getRotation(), 0);
    }
}
