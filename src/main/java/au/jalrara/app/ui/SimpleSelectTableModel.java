/*
 * Shows a set of keys as a two-column Swing table, with names in column 0 and an editable boolean
 * selection in column 1. A TypedProperties instance holds both. The constructor either seeds each
 * key of an IndexMap with false, or, when the map's first value passes StringSupport.isBoolean,
 * passes the whole map to the properties and sets asBoolean. Table reads and edits go by row index
 * into those same properties, which callers fetch through getProperties after editing.
 */
package au.jalrara.app.ui;

import au.jalrara.app.text.StringSupport;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.containers.TypedProperties;

import javax.swing.table.AbstractTableModel;

/**
 * A standard table model for selecting a collection of attributes/
 */
public class SimpleSelectTableModel extends AbstractTableModel {


    protected TypedProperties props;



    protected boolean asBoolean = false;


    /**
     * Construct a table model from the input list of key values/selections.
     */
    public SimpleSelectTableModel(IndexMap map) {
        props = new TypedProperties();
        // A null map leaves an empty model with zero rows and asBoolean false.
        if(map == null)
            return;

        // Only the first value is tested, so that one entry decides the branch for the whole map;
        // an empty map also takes this branch and adds nothing.
        if(map.size() <= 0 || StringSupport.isBoolean(map.valueAt(0)) == false) {
            for(int i=0; i<map.size(); i++)
                props.setBoolean(String.valueOf(map.keyAt(i)), false);
        }
        else {
            // Here the map's own values go to the properties instead of the false defaults, and
            // asBoolean records that this happened.
            props.putIndexMap(map);
            asBoolean = true;
        }
    }





    /**
     * Only the selection column is editable, so key names cannot be changed from the table.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if(columnIndex == 1)
            return true;
        else
            return false;
    }

    public int getRowCount() {
        return props.size();
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int column) {
        switch(column) {
            case 0:
                return "Dataset";
            case 1:
                return "Selected";

        }

        return null;
    }


    public Object getValueAt(int row, int column) {
        if(column == 0)
            return props.getName(row);
        else
            return props.getBoolean(row);
    }


    public void setValueAt(Object aValue, int row, int column) {
        switch(column) {
            case 1:
                if(aValue instanceof Boolean) {
                    props.setBoolean(row, ((Boolean)aValue).booleanValue());
                }
                else {
                    try {
                        // Other values are parsed from their string form: new Boolean(String)
                        // gives true only for "true" in any letter case, so text such as "yes", or
                        // a null value turned into "null", stores false.
                        props.setBoolean(row, new Boolean(String.valueOf(aValue)).booleanValue());
                    } catch (Exception e) {
                        //  Do nothing..
                    }
                }
                // Only edits to column 1 reach this point; edits to any other column are ignored
                // without an event.
                fireTableCellUpdated(row, column);
                break;
        }
    }

    /**
     * Are values in table boolean/text
     */
    public boolean isAsBoolean() {
        return asBoolean;
    }

    /**
     * Returns the contained properties, with updated values.
     */
    public TypedProperties getProperties() {
        return props;
    }



    /**
     * Reporting Boolean.class for column 1 lets JTable render and edit that column as a check box.
     */
    public Class<?> getColumnClass(int columnIndex) {
        switch(columnIndex) {
            case 0:
                return String.class;
            case 1:
                return Boolean.class;
            default:
                return Object.class;
        }
    }
}
