package au.jalrara.dmpl.ui;

import javax.swing.table.DefaultTableModel;

class AttributeTableModel extends DefaultTableModel {
    
    /**
     * Constructor for AttributeTableModel.
     * @param numColumns The number of columns to pass to the superclass
     */
    public AttributeTableModel(int numColumns) {
        super();
        
        // Exactly 3 gives the named columns; any other count gives property0, property1 and so on,
        // and 0 or fewer gives none.
        switch (numColumns) {
            case 3 :
                this.addColumn("icon");
                this.addColumn("key");
                this.addColumn("value");
                break;
            
            default :
                for (int i = 0; i < numColumns; i++) {
                    this.addColumn("property" + i);
                }
                break;
        }
    }
    
    /**
     * Ensure cells are not editable.
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    public boolean isCellEditable(int row, int column) {
        // Every cell is read-only, whatever its column.
        return false;
    }
}
