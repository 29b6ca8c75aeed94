/*
 * Shows one key and its values in an AttributeTable that fills the panel.
 */
package au.jalrara.dmpl.ui;

import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.dmpl.data.handlers.DataHandler;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class AttributeInfoPane extends JPanel implements IAttributePresenter {
    private AttributeTable attrTable;

    public AttributeInfoPane() {
        this.attrTable = new AttributeTable();
        setLayout(new BorderLayout());
        add(this.attrTable, BorderLayout.CENTER);
    }

    public void setValue(String key, DataHandler dh, UIProperties ui, IndexMap nameValueColl) {
        // Slot 0 holds the key and slots 1 onward hold the values as strings in index order, so
        // key "K" with two values gives a three-element array for setSummary.
        String[] values = new String[nameValueColl.size() + 1];
        values[0] = key;
        for (int i = 0; i < nameValueColl.size(); i++) {
            values[i + 1] = String.valueOf(nameValueColl.valueAt(i));
        }
        this.attrTable.setSummary(values);
    }

    public void clear() {
        // Clearing passes null to the table's setValue.
        this.attrTable.setValue(null);
    }
}
