/*
 * Tooltips for table cells are delegated to the table model whenever the model implements
 * TTProvider; otherwise every lookup returns null. The mouse-event lookup turns the pointer
 * position into a row and column and asks the model. The Point-based lookup always returns null,
 * and hasTooltip reports whether the model can supply tooltips.
 */
package au.jalrara.app.ui.swing;

import au.jalrara.app.ui.TTProvider;
import au.jalrara.app.ui.UIConstants;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class JTTTable extends JLoggableTable implements TTProvider, UIConstants {

    public static final long serialVersionUID = 12345678901246L;

    public JTTTable() {
        super();
    }

    public JTTTable(TableModel dm) {
        super(dm);
    }

    public JTTTable(TableModel dm, TableColumnModel cm) {
        super(dm, cm);
    }

    public JTTTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
        super(dm, cm, sm);
    }

    public JTTTable(int numRows, int numColumns) {
        super(numRows, numColumns);
    }

    public JTTTable(Vector rowData, Vector columnNames) {
        super(rowData, columnNames);
    }

    public JTTTable(Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
    }

    /**
     * @see javax.swing.JComponent#getToolTipText(java.awt.event.MouseEvent)
     */
    @Override
    public String getToolTipText(MouseEvent event) {
        // rowAtPoint and columnAtPoint give view indices, or -1 when the point is outside every
        // row or column; these values are passed to the model unchanged.
        if (getModel() instanceof TTProvider)
            return ((TTProvider) getModel()).getToolTipText(rowAtPoint(event
                    .getPoint()), columnAtPoint(event.getPoint()));
        else
            return null;
    }

    /**
     * @param p
     * @return Returns null
     * @see au.jalrara.app.ui.TTProvider#getToolTipText(java.awt.Point)
     */
    public String getToolTipText(Point p) {
        // Always null, regardless of the point or the model.
        return null;
    }

    /**
     * @param r
     * @param c
     * @return Returns the model's tooltip if the model is a TTProvider,
     *         otherwise null
     * @see au.jalrara.app.ui.TTProvider#getToolTipText(int, int)
     */
    public String getToolTipText(int r, int c) {
        // r and c are passed to the model as given, with no range check.
        if (getModel() instanceof TTProvider)
            return ((TTProvider) getModel()).getToolTipText(r, c);
        else
            return null;
    }

    /**
     * @return Returns true only if {@link #getModel()} is an instance of
     *         {@link au.jalrara.app.ui.TTProvider}
     */
    public boolean hasTooltip() {
        return getModel() instanceof TTProvider;
    }
}
