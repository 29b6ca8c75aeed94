/*
 * Checks that undoValueAt(0, 0) after setDataVector brings back the whole old table, including its
 * single column named a, and not only the old cell.
 */
package au.jalrara.app.ui.swing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UndoTableModelTest {

    @Test
    public void undoAfterNewDataRestoresThePreviousTable() {
        UndoTableModel m = new UndoTableModel(new Object[][] {{"old"}}, new Object[] {"a"});
        m.setDataVector(new Object[][] {{"new", "x"}}, new Object[] {"b", "c"});
        m.undoValueAt(0, 0);
        assertEquals("old", m.getValueAt(0, 0));
        assertEquals("a", m.getColumnName(0));
        assertEquals(1, m.getColumnCount());
    }
}
