/*
 * Adds messages of four kinds with different timestamps to a MessageViewPanel and reads back its
 * table. Rows must be ordered newest first, whatever order the messages were added in, and clear
 * must empty the table.
 */
package au.jalrara.app.ui;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import javax.swing.JTable;

import org.junit.Test;

public class MessageViewPanelTest {

    @Test
    public void newestMessageOnTopEvenWhenAddedLate() {
        MessageViewPanel mv = new MessageViewPanel();
        JTable table = ComponentEnabledManagerTest.all(mv, JTable.class, new java.util.ArrayList<JTable>()).get(0);
        // Fixed base time, with each message one minute apart.
        long t0 = 1700000000000L;
        mv.info(new Date(t0), "info");
        mv.warning(new Date(t0 + 60000), "warning");
        mv.error(new Date(t0 + 120000), "error");
        mv.message(new Date(t0 - 60000), "earlier");
        StringBuilder rows = new StringBuilder();
        for (int r = 0; r < table.getRowCount(); r++)
            rows.append(table.getValueAt(r, 0)).append(' ').append(table.getValueAt(r, 2)).append(';');
        // Column 0 holds 16, 8, 1 and 2 for error, warning, info and a plain message. The
        // "earlier" message, though added last, sorts to the bottom.
        assertEquals("16 error;8 warning;1 info;2 earlier;", rows.toString());
        mv.clear();
        assertEquals(0, table.getRowCount());
    }
}
