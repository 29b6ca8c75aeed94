/*
 * Pastes tab- or comma-separated clipboard text into a JTable backed by a DefaultTableModel,
 * starting at the selected cell or after the last row. The inner TableParser splits the text into
 * rows and cells. Once any column has been dragged to a new position, it also rearranges each row
 * from view order into model order; the adaptor listens to the column model to learn of such
 * moves. An optional Range caps how far the rows (its lower bound) and the cells per row (its
 * upper bound) may reach, and the constructor can attach a DefaultTableMenu. doCopy returns null,
 * so Ctrl+C leaves the clipboard as it is.
 */
package au.jalrara.app.ui.clipboard;

import au.jalrara.app.text.MatrixVerificator;
import au.jalrara.app.text.StringSupport;
import au.jalrara.app.ui.DefaultTableMenu;
import au.jalrara.data.Range;

import java.beans.PropertyVetoException;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.JXTable;

public class TableClipboardAdaptor extends ClipboardAdaptor implements
        TableColumnModelListener
{
        /**
         * The lower bound limits the row count a paste may reach and the upper bound the cells per
         * pasted row; a bound of 0 or less turns that check off, and null turns off both.
         */
        Range rangeLimit = null;
        TableParser parser = null;
        /**
         * When true, doPaste leaves an empty row after the pasted block if the table ends there.
         */
        boolean minimunRow=true;
        int[] columnOrder = null;
        /**
         * Set by columnMoved and read by TableParser; nothing in this class clears it, so after
         * the first real column move every later paste is remapped.
         */
        boolean orderChanged = false;
        /**
         * A value above 0 makes init install a DefaultTableMenu. The shorter constructors pass ROW_MENU.
         */
        int menu=DefaultTableMenu.NO_MENU;

        public TableClipboardAdaptor(JTable jComp) {
                this(jComp, null, DefaultTableMenu.ROW_MENU);
        }

        public TableClipboardAdaptor(JTable jComp,  Range rlimits)
        {
                this(jComp,   rlimits, DefaultTableMenu.ROW_MENU);
        }

        public TableClipboardAdaptor(JTable jComp, Range rlimits, int menu)
        {
                // super registers the copy and paste keys before the column-model listener is
                // added; rangeLimit and menu must be assigned before init because init reads both.
                super(jComp);
                boolean xTable=(jComp instanceof JXTable);
                TableColumnModel cm = jComp.getColumnModel();
                cm.addColumnModelListener(this);
                this.rangeLimit = rlimits;
                this.menu=menu;
                this.init();
        }

        public JTable getJTable()
        {
                return (JTable)this.getJComponent();
        }

        public TableParser getTableParser()
        {
                // Created on first use and reused afterwards.
                return (this.parser == null) ?
                        this.parser = new TableParser() : this.parser;
        }

        protected void init()
        {
                // With a range, the menu gets an array of getUpper empty strings, e.g. upper 3
                // gives three "" entries; the menu objects are not stored here.
                if (this.menu > DefaultTableMenu.NO_MENU)
                {
                        if (this.rangeLimit != null)
                        {
                                String[] s = new
                                        String[(int)this.rangeLimit.getUpper()];
                                for (int i = 0; i < s.length; i++)
                                {
                                        s[i] = "";
                                }
                                DefaultTableMenu parseMenu = new
                                        DefaultTableMenu(this.getJTable(), s,
                                        menu);
                                return;
                        }
                        DefaultTableMenu parseMenu = new DefaultTableMenu(this.
                                getJTable(), menu);
                }
        }

        protected void doPaste(Object data) throws PropertyVetoException {
                // getSelectedRow and getSelectedColumn return -1 when nothing is selected; then
                // the paste goes after the last row and starts at column 0.
                int startRow = this.getJTable().getSelectedRow();
                int startCol = this.getJTable().getSelectedColumn();

                if (startRow < 0)
                {
                        startRow = this.getJTable().getRowCount();
                }
                if (startCol < 0)
                {
                        startCol = 0;
                }

                // The model must be a DefaultTableModel; any other model fails this cast, and the
                // exception reaches the catch in actionPerformed.
                DefaultTableModel tableModel = (DefaultTableModel) this.
                        getJTable().getModel();
                int i = 0;
                String[][] stringdata = this.getTableParser().parseString(data);
                // The row limit is checked before anything changes: with lower 5, three rows
                // pasted at row 3 reach 6 and are vetoed, while at row 2 they reach 5 and are
                // allowed.
                if (this.rangeLimit != null && this.rangeLimit.getLower() > 0 &&
                        this.rangeLimit.getLower() < startRow + stringdata.length)
                {
                        throw new PropertyVetoException(
                                "Paste atempts to assign too many rows: " +
                                this.rangeLimit.getLower() + " < " +
                                stringdata.length, null);
                }
                for (i = 0; i < stringdata.length; i++)
                {
                        //go ahead and add a new empty row
                        if (startRow + i == this.getJTable().getRowCount() &&
                                startCol != 0)
                        {
                                // When pasting from a later column and the block runs past the
                                // last row, a one-cell row is appended so that setValueAt below
                                // has a row to write into.
                                tableModel.addRow(new Object[1]);
                        }
                        // The column limit is checked row by row, so a veto here leaves the rows
                        // written by earlier iterations in the table.
                        if (this.rangeLimit != null &&
                                this.rangeLimit.getUpper() > 0 &&
                                this.rangeLimit.getUpper() <
                                stringdata[i].length)
                        {
                                throw new PropertyVetoException(
                                        "Paste atempts to assign too many columns: " +
                                        this.rangeLimit.getUpper() + " < " +
                                        stringdata[i].length, null);
                        }
                        // Pasting from column 0 widens the model to the row's cell count and
                        // inserts each parsed row as a new row at startRow+i, which shifts
                        // existing rows down instead of overwriting them.
                        if (startCol == 0)
                        {
                                while (tableModel.getColumnCount() <
                                        stringdata[i].length)
                                {
                                        tableModel.addColumn(null);
                                }
                                tableModel.insertRow(startRow + i,
                                        stringdata[i]);
                                continue;
                        }
                        for (int j = 0; j < stringdata[i].length; j++)
                        {
                                // Cells outside the current model are dropped: with 4 columns and
                                // startCol 2, a three-cell row fills columns 2 and 3 and skips its
                                // third value, since 2+2 is not below 4.
                                if (startRow + i < tableModel.getRowCount() &&
                                        startCol + j <
                                        tableModel.getColumnCount())
                                {
                                        tableModel.setValueAt(stringdata[i][j],
                                                startRow + i, startCol + j);
                                }
                                trace("doPaste",
                                        "Putting " + stringdata[i][j] +
                                        "atrow=" +
                                        startRow + i + "column=" + startCol +
                                        j);
                        }
                }
                // Here i equals the number of pasted rows; e.g. two rows appended to a 5-row table
                // give 7 rows, and 7 <= 2+5 adds a blank row.
                if (this.isMinimunRow() && tableModel.getRowCount() <=
                        i + startRow)
                {
                        tableModel.addRow(new Object[1]);
                }
        }

        protected Object doCopy() throws PropertyVetoException {
                return null;
        }

        /**
         * Also serves as a MatrixVerificator.MatrixParser through parse; being an inner class, it
         * reads the enclosing adaptor's table and its orderChanged flag.
         */
        public class TableParser implements MatrixVerificator.MatrixParser
        {
                public TableParser()
                {}

                public Object[][] parse(Object arg)
                {
                        return this.parseString(arg);
                }

                public String[][] parseString(Object arg)
                {
                        try
                        {
                                // String.valueOf turns a null argument into the text "null", which
                                // then goes through the same splitting.
                                String string = String.valueOf(arg);
                                // Rows are split with the delimiter string "\n\r", and each row's
                                // cells further down with "\t,".
                                String[] rows = StringSupport.split(string,
                                        "\n\r",
                                        10000, false);
                                String[][] data = new String[rows.length][]; ;
                                TableColumnModel tcm = TableClipboardAdaptor.this.
                                        getJTable().getColumnModel();

                                if (TableClipboardAdaptor.this.orderChanged)
                                {
                                        // columns were moved: place each value at its model index
                                        for (int i = 0; i < rows.length; i++)
                                        {
                                                String[] row = StringSupport.
                                                        split(rows[i],
                                                        "\t,", 1000,
                                                        false);
                                                // Each remapped row is at least as wide as the
                                                // model, so every model index has a slot; slots the
                                                // text does not fill stay null.
                                                String[] nrow = new String[Math.max(row.length,
                                                        TableClipboardAdaptor.this.getJTable().
                                                        getModel().getColumnCount())];
                                                for (int j = 0;
                                                        j < row.length; j++)
                                                {
                                                        // Cell j was copied in view order, so it goes to the
                                                        // model index of view column j; with the first two
                                                        // columns swapped, the row x,y becomes nrow[1]=x and
                                                        // nrow[0]=y.
                                                        nrow[(tcm.
                                                                getColumn(j)).
                                                                getModelIndex()] =
                                                                row[j];
                                                }
                                                data[i] = nrow;
                                        }
                                        return data;
                                }
                                for (int i = 0; i < rows.length; i++)
                                {
                                        data[i] = StringSupport.split(rows[i],
                                                "\t,",
                                                1000,
                                                false);
                                }
                                return data;
                        }
                        catch (Exception e)
                        {
                                // Any failure, such as a row with more cells than the column model
                                // has columns, is logged and yields null instead of a partial
                                // matrix.
                                TableClipboardAdaptor.this.error(e);
                                return null;
                        }
                }
        }

        public boolean isMinimunRow() {
                return minimunRow;
        }

        public void setMinimunRow(boolean minimunRow) {
                this.minimunRow = minimunRow;
        }

        public void columnAdded(TableColumnModelEvent e) {
        }

        public void columnRemoved(TableColumnModelEvent e) {

        }

        ;

        /**
         * Events whose from and to indices are equal change no order and are ignored.
         */
        public void columnMoved(TableColumnModelEvent e) {
                if (e.getFromIndex() != e.getToIndex())
                {
                        this.orderChanged = true;
                }
        }

        public void columnMarginChanged(ChangeEvent e) {
        }

        public void columnSelectionChanged(ListSelectionEvent e) {
        }
}
