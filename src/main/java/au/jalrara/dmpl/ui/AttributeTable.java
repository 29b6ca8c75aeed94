/*
 * Shows attributes as a JTable whose rows can be grouped under expandable headers. The icon
 * constructor builds three columns (icon, key, value) with custom renderers, and the no-argument
 * constructor builds five plain columns. setValue(key, coll) stores the collection under its key
 * and appends a header row followed by one child row per entry. insertRows and removeRows later
 * put back or delete exactly that many child rows below a header, using the stored collection's
 * size, so the map and the model must stay in step.
 */
package au.jalrara.dmpl.ui;

import au.jalrara.app.ui.SwingWindowHandler;
import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.dmpl.attribute.AttributeKey;
import au.jalrara.dmpl.attribute.URLContainer;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.table.TableColumnModel;

public class AttributeTable extends JTable {
    
    private AttributeTableModel tableModel;
    /**
     * Holds the first collection registered for each AttributeKey by setValue(key, coll). Only the
     * icon constructor creates it.
     */
    private HashMap nameValueMap;
    private ImageIcon minusImage;
    private ImageIcon blankImage;
    
    private static final Color BACKGROUND_1 = Color.WHITE;
    private static final Color BACKGROUND_2 = new Color(184, 207, 229);
    
    /** Creates a new instance of AttributeTable */
    public AttributeTable(ImageIcon plusImage, ImageIcon minusImage, ImageIcon blankImage) {
        this.minusImage = minusImage;
        this.blankImage = blankImage;
        this.nameValueMap = new HashMap();
        
        tableModel = new AttributeTableModel(3);
        this.setModel(tableModel);
        // With auto-resize off, the preferred widths stay fixed at 20 + 120 + 250 = 390 pixels, so
        // a narrower scroll pane scrolls sideways.
        this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        TableColumnModel cm = this.getColumnModel();
        cm.getColumn(0).setCellRenderer(new IconRenderer());
        cm.getColumn(1).setCellRenderer(new AttributeCellRenderer());
        // Only the value column uses the height renderer, which resizes each row to fit its
        // wrapped text.
        cm.getColumn(2).setCellRenderer(new AttributeTableHeightRenderer());
        cm.getColumn(0).setPreferredWidth(20);
        cm.getColumn(1).setPreferredWidth(120);
        cm.getColumn(2).setPreferredWidth(250);
        
        this.setBackground(this.BACKGROUND_1);
        this.setColumnSelectionAllowed(false);
        this.showHorizontalLines = false;
        this.showVerticalLines = false;
        
        this.setIntercellSpacing(new Dimension(0,0));
        this.setRowHeight(40);
    }
    
    public AttributeTable() {
        tableModel = new AttributeTableModel(5);
        this.setModel(tableModel);
        this.setBackground(new Color(240, 240, 240));
        
        TableColumnModel cm = this.getColumnModel();
        
        for (int i = 0; i < cm.getColumnCount(); i++) {
            cm.getColumn(i).setCellRenderer(new AttributeCellRenderer());
        }
        
        this.setColumnSelectionAllowed(false);
    }
    
    public AttributeTableModel getTableModel() {
        return tableModel;
    }
    
    public void setValue(IndexedProperties nameValueColl) {
        // rowCount is read once because the model shrinks with each removal. Removing index 0 that
        // many times empties the model: four rows means four removals at 0. A null collection just
        // leaves the table empty. New rows carry only the name, indented by two spaces, and the
        // value.
        int rowCount = this.tableModel.getRowCount();
        if (this.tableModel.getRowCount() > 0) {
            for (int i = 0; i < rowCount; i++) {
                this.tableModel.removeRow(0);
            }
        }
        if (nameValueColl != null) {
            for (int i = 0; i < nameValueColl.size(); i++) {
                tableModel.addRow(new Object[] {"  " + nameValueColl.getName(i), nameValueColl.getValue(i)});
            }
        }
    }
    
    public void setValue(AttributeKey key, IndexedProperties nameValueColl) {
        // A later call with the same key still appends rows from its own collection, but expanding
        // and collapsing then use the first one stored.
        if (!nameValueMap.containsKey(key)) {
            this.nameValueMap.put(key, nameValueColl);
        }
        
        // The minus icon in column 0 marks this as a header row, which the height renderer draws
        // bold and blue.
        this.tableModel.addRow(new Object[] {minusImage, key});
        addRows(nameValueColl);
    }
    
    public void setSummary(String[] values) {
        this.tableModel.addRow(values);
    }
    
    public void insertRows(AttributeKey key, int insertRow) {
        URL url = null;
        
        if (this.nameValueMap.containsKey(key)) {
            IndexedProperties coll = (IndexedProperties) nameValueMap.get(key);
            for (int i = 0; i < coll.size(); i++) {
                String name = coll.getName(i);
                String value = coll.getProperty(i);
                
                if (name.equalsIgnoreCase(AttributeDisplayHandler.IMAGE)) {
                    ImageIcon imageIcon = null;
                    try {
                        // On a malformed URL the message is printed and imageIcon stays null, so
                        // the row is still inserted with an empty image cell.
                        url = new URL(value);
                        imageIcon = SwingWindowHandler.createImageIcon(url, 100, 50);
                    }
                    catch (MalformedURLException e) {
                        System.out.println(e.getMessage());
                    }
                    tableModel.insertRow(insertRow, new Object[] {blankImage, new URLContainer(name, value), imageIcon});
                }
                else {
                    if (value.startsWith("http://")) {
                        // The label only builds the blue underlined HTML string; the cell holds
                        // the string, not the JLabel.
                        JLabel label = new JLabel("<html><font color=\"#0000FF\"><u>" + value + "</u></html>");
                        tableModel.insertRow(insertRow, new Object[] {blankImage, name, label.getText()});
                    }
                    else {
                        tableModel.insertRow(insertRow, new Object[] {blankImage, name, value});
                    }
                }
                // Advancing the index keeps children in collection order: inserting three children
                // at 4 places them at 4, 5 and 6.
                insertRow++;
            }
        }
        // This runs even for an unknown key, and it resets every row to 60 pixels, dropping
        // per-row heights until the renderer sets them again.
        this.setRowHeight(60);
    }
    
    public void addRows(IndexedProperties coll) {
        URL url = null;
        
        for (int i = 0; i < coll.size(); i++) {
            String name = coll.getName(i);
            String value = coll.getProperty(i);
            
            if (name.equalsIgnoreCase(AttributeDisplayHandler.IMAGE)) {
                ImageIcon imageIcon = null;
                try {
                    url = new URL(value);
                    imageIcon = SwingWindowHandler.createImageIcon(url, 100, 50);
                }
                catch (MalformedURLException e) {
                    System.out.println(e.getMessage());
                }
                tableModel.addRow(new Object[] {blankImage, new URLContainer(name, value), imageIcon});
            }
            else {
                if (value.startsWith("http://")) {
                    JLabel label = new JLabel("<html><font color=\"#0000FF\"><u>" + value + "</u></html>");
                    tableModel.addRow(new Object[] {blankImage, name, label.getText()});
                }
                else {
                    tableModel.addRow(new Object[] {blankImage, name, value});
                }
            }
        }
    }
    
    public void removeRows(AttributeKey key, int removeRow) {
        if (this.nameValueMap.containsKey(key)) {
            IndexedProperties coll = (IndexedProperties) nameValueMap.get(key);
            // Each removal shifts the next child up into removeRow, so removing that same index
            // size() times deletes the whole block. For children at 4, 5 and 6, index 4 is removed
            // three times.
            for (int i = 0; i < coll.size(); i++) {
                tableModel.removeRow(removeRow);
            }
        }
        this.revalidate();
    }

    /**
     * Unlike JTable's version, this does not install the table header in the scroll pane, so no
     * column header is shown. It acts only when this table is the viewport's view inside a
     * JScrollPane.
     */
    protected void configureEnclosingScrollPane()  {
        Container p = getParent();
        if (p instanceof JViewport) {
            Container gp = p.getParent();
            if (gp instanceof JScrollPane) {
                JScrollPane scrollPane = (JScrollPane)gp;
                JViewport viewport = scrollPane.getViewport();
                if (viewport == null || viewport.getView() != this)
                    return;
                scrollPane.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
                scrollPane.setBorder(UIManager.getBorder("Table.scrollPaneBorder"));
            }
        }
    }
    
    /**
     * The class comes from row 0, so there must be at least one row and a non-null cell in that
     * column.
     */
    public Class getColumnClass(int column){
        return getValueAt(0, column).getClass();
    }
}
