package au.jalrara.app.ui.swing;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Holds one level of undo. After setDataVector an undo reverts the whole table; after setValueAt
 * it swaps a single cell with its previous value.
 */
public class UndoTableModel extends DefaultTableModel {
    // note we use a set of vectors to restore individual values
    // no idea what the memory consumption is...
    protected Vector oldData; // this is a vector of dataVectors!!
    /**
     * oldData and oldColumnIds must stay without initializers. The super constructor fills them
     * through the overridden setDataVector, and an initializer would run afterwards and wipe the
     * snapshot.
     */
    protected Vector oldColumnIds;

    /**
     * The field initializer runs after the super constructor, so every new model starts in cell
     * mode.
     */
    protected boolean allChanged = false;

    /**
     * Either null or an array of at least two entries; see setRowColLimit.
     */
    protected int[] rowColLimit = null;

    public UndoTableModel() {
        super();
    }

    public UndoTableModel(int rowCount, int columnCount) {
        super(rowCount, columnCount);
    }

    public UndoTableModel(Vector columnNames, int rowCount) {
        super(columnNames, rowCount);
    }

    public UndoTableModel(Object[] columnNames, int rowCount) {
        super(columnNames, rowCount);
    }

    public UndoTableModel(Vector dataVector, Vector columnIdentifiers) {
        super(dataVector, columnIdentifiers);
        allChanged = false;
    }

    public UndoTableModel(Vector dataVector, Vector columnIdentifiers, int[] limitRowCol) {
        this(dataVector, columnIdentifiers);
        setRowColLimit(limitRowCol);
    }

    public UndoTableModel(Object[][] dataVector, Object[] columnIdentifiers) {
        super(dataVector, columnIdentifiers);
        allChanged = false;
    }

    public UndoTableModel(Object[][] dataVector, Object[] columnIdentifiers, int[] limitRowCol) {
        this(dataVector, columnIdentifiers);
        setRowColLimit(limitRowCol);
    }

    /* (non-Javadoc)
     * @see javax.swing.table.DefaultTableModel#setDataVector(java.util.Vector, java.util.Vector)
     */
    @Override
    public void setDataVector(Vector dataVector, Vector columnIdentifiers) {
        // just copy the current dataVector
        oldData = new Vector();
        // need to clone the data vector elements otherwise we just get
        // copies pointing to the same vectors
        for (int i = 0; this.dataVector != null && i < this.dataVector.size(); i++) {
            // Vector.clone is shallow. The row vectors are copied, so later edits to live rows
            // leave the snapshot intact, but the cell objects are shared.
            Vector row = this.dataVector.elementAt(i);
            oldData.add(row.clone());
        }
        oldColumnIds = (this.columnIdentifiers == null) ? new Vector() : new Vector(this.columnIdentifiers);
        super.setDataVector(dataVector, columnIdentifiers);
        allChanged = true;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.DefaultTableModel#setDataVector(java.lang.Object[][], java.lang.Object[])
     */
    @Override
    public void setDataVector(Object[][] dataVector, Object[] columnIdentifiers) {
        setDataVector(convertToVector(dataVector), convertToVector(columnIdentifiers));
    }


    /* (non-Javadoc)
     * @see javax.swing.table.DefaultTableModel#setValueAt(java.lang.Object, int, int)
     */
    @Override
    public void setValueAt(Object aValue, int row, int column) {
        // get current table value
        // copy it to the corresponding location to the old vector
        // then set the new value
        if (oldData.size() <= row) {
            // Pads the snapshot so rows added after the last setDataVector can still record an old
            // value.
            while (oldData.size() <= row) {
                oldData.add(new Vector());
            }
        }
        Vector oldRowVector = (Vector) oldData.elementAt(row);
        if (oldRowVector.size() <= column) {
            while (oldRowVector.size() <= column) {
                oldRowVector.add(new String());
            }
        }
        // The old value must be read before super.setValueAt overwrites it. Only the most recent
        // previous value of each cell is kept.
        oldRowVector.setElementAt(getValueAt(row, column), column);
        super.setValueAt(aValue, row, column);
        allChanged = false;
    }

    public boolean undoValueAt(int row, int column) {
        // bit nasty this cos we mingle with parent classes
        if (allChanged) {
            // entire table undone
            setDataVector(oldData, oldColumnIds);
            return true;
        } else if (oldData == null) {
            return false;
        }

        // Swapping means a second undo on the same cell redoes the edit. An index outside the
        // snapshot throws.
        Vector oldRowVector = (Vector) oldData.elementAt(row);
        Object oldValue = oldRowVector.elementAt(column);
        // Swap the two
        oldRowVector.setElementAt(getValueAt(row, column), column);
        // Writing to dataVector directly keeps the swap from being recorded as a new edit, so the
        // change event has to be fired by hand.
        Vector rowVector = dataVector.elementAt(row);
        rowVector.setElementAt(oldValue, column);
        super.fireTableDataChanged();
        return true;
    }


    /**
     * @return the rowColLimit
     */
    public int[] getRowColLimit() {
        return rowColLimit;
    }


    /**
     * @param rowColLimit the rowColLimit to set
     */
    public void setRowColLimit(int[] rowColLimit) {
        // An array shorter than two entries is ignored and the previous limit is kept; null clears
        // the limit.
        if ((rowColLimit != null) && (rowColLimit.length > 1)) {
            this.rowColLimit = rowColLimit;
        } else if (rowColLimit == null) {
            this.rowColLimit = null;
        }
    }

}
