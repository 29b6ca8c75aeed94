/*
 * Checks that DefaultTableMenu's REMOVEC command removes the selected column and REMOVEALLC
 * removes every column, from both the DefaultTableModel and the JTable's column model.
 */
package au.jalrara.app.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class DefaultTableMenuTest {

    @Test
    public void removeColumnAndRemoveAllColumnsTakeColumnsOutOfTheModel() {
        DefaultTableModel model = new DefaultTableModel(new Object[][] {{"a", "b", "c"}, {"d", "e", "f"}},
                new Object[] {"x", "y", "z"});
        JTable table = new JTable(model);
        DefaultTableMenu menu = new DefaultTableMenu(table, DefaultTableMenu.ROW_MENU | DefaultTableMenu.COLUMN_MENU);
        // The field is set directly, as if the menu had been opened over the table's top-left
        // cell.
        menu.lastPoint = new Point(0, 0);

        // Selects column 1 ("y"). After removal the model keeps x and z, so row 1, column 1 now
        // holds "f".
        table.setColumnSelectionInterval(1, 1);
        menu.actionPerformed(new ActionEvent(menu, 0, "REMOVEC"));
        assertEquals(2, model.getColumnCount());
        assertEquals("z", model.getColumnName(1));
        assertEquals("f", model.getValueAt(1, 1));
        assertEquals(2, table.getColumnCount());

        // Both the model and the table's view must drop to zero columns.
        menu.actionPerformed(new ActionEvent(menu, 0, "REMOVEALLC"));
        assertEquals(0, model.getColumnCount());
        assertEquals(0, table.getColumnCount());
    }
}
