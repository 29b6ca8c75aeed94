/*
 * Renders a cell by first letting a shared DefaultTableCellRenderer fill in text, colours and
 * border. It then copies that text into this word-wrapping text area only to measure how tall it
 * would be at the column's width. Measured heights are kept per table, row and column, and the row
 * is set to the tallest cell found across every column that uses this renderer class. The
 * component returned is the default renderer restyled from the icon in column 0, or a new panel
 * when column 2 holds an image; the text area itself is never returned.
 */
package au.jalrara.dmpl.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Implement custom cell renderering to support bold, italic and styled cells.
 *
 */
public class AttributeTableHeightRenderer extends JTextArea implements TableCellRenderer {
    
    /**
     * A single instance is reused for every cell. Its colours and font are reset from the table on
     * each call before the overrides below are applied.
     */
    private final DefaultTableCellRenderer adaptee =
            new DefaultTableCellRenderer();
    
    /** map from table to map of rows to map of columns to heights */
    private final Map cellSizes = new HashMap();
    
    private Font boldFont;
    private Font italicFont;
    private Font plainFont;
    
    private static final Color BACKGROUND_1 = Color.WHITE;
    private static final Color BACKGROUND_2 = new Color(184, 207, 229);
    private static final Color BACKGROUND_3 = new Color(250, 250, 250);
    private static final Color BACKGROUND_4 = new Color(223, 232, 253);
    
    /**
     * Constructor for AttributeTableHeightRenderer.
     */
    public AttributeTableHeightRenderer() {
        super();
        
        this.setLineWrap(true);
        this.setWrapStyleWord(true);
        // All three fonts take the default renderer's font family at 11 points. plainFont also
        // sizes the text area during measurement.
        boldFont = new Font(adaptee.getFont().getName(), Font.BOLD, 11);
        italicFont = new Font(adaptee.getFont().getName(), Font.ITALIC, 11);
        plainFont = new Font(adaptee.getFont().getName(), Font.PLAIN, 11);
    }
    
    /**
     * @see TableCellRenderer#getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int row, int column)
     */
    public Component getTableCellRendererComponent(
            JTable table,
            Object obj,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {
        // Whatever styling follows is applied to the adaptee, not to this text area.
        Component returnComponent = adaptee;
        
        adaptee.getTableCellRendererComponent(table, obj, isSelected, hasFocus, row, column);
        setForeground(adaptee.getForeground());
        setBackground(adaptee.getBackground());
        setBorder(adaptee.getBorder());
        setFont(plainFont);
        
        String text = adaptee.getText();
        // The text shown, the tooltip and the measured height all come from the adaptee's string
        // form of the value.
        setText(text);
        adaptee.setToolTipText(text);
        adaptee.setVerticalAlignment(SwingConstants.TOP);
        
        // Width of column in current table
        TableColumnModel columnModel = table.getColumnModel();
        // Fixing the width to the column's width and allowing a very large height makes
        // getPreferredSize report the wrapped height at that width.
        setSize(columnModel.getColumn(column).getWidth(), 100000);
        
        // The table must be an AttributeTable, or this cast throws.
        AttributeTable attrTable = (AttributeTable) table;
        
        // Set row heights
        if (obj instanceof ImageIcon) {
            // Image cells get a fixed 60 pixels and do not consult other columns.
            int imgHeight = 60;
            addSize(table, row, column, imgHeight);
            
            // Setting a row height repaints the table, which renders the cell again. Writing only
            // when the height differs stops that from looping.
            if (imgHeight != table.getRowHeight(row)) {
                table.setRowHeight(row, imgHeight);
            }
        }
        else {
            int height = (int) getPreferredSize().getHeight();
            addSize(table, row, column, height);
            
            // The stored height of this cell counts, but the row takes the maximum across all
            // columns. For example, if column 1 recorded 30 and column 2 recorded 45 for the same
            // row, the row becomes 45.
            height = findTotalMaximumRowSize(table, row);
            if (height != table.getRowHeight(row)) {
                table.setRowHeight(row, height);
            }
        }
        
        // Style according to the first column
        if (attrTable.getValueAt(row, 0) != null) {
            if (attrTable.getValueAt(row, 0) instanceof ImageIcon) {
                ImageIcon icon = (ImageIcon) attrTable.getValueAt(row, 0);
                
                // This relies on the icon having a description; a minus icon makes a header row,
                // drawn bold and blue on white.
                if (icon.getDescription().equalsIgnoreCase("minus")) {
                    returnComponent.setFont(boldFont);
                    returnComponent.setForeground(Color.BLUE);
                }
                else {
                    returnComponent.setFont(plainFont);
                    returnComponent.setForeground(Color.BLACK);
                }
                
                if (icon.getDescription().equalsIgnoreCase("blank")) {
                    // This colour is replaced further down whenever column 1 of the same row is
                    // non-null.
                    returnComponent.setBackground(BACKGROUND_2);
                }
                else {
                    returnComponent.setBackground(BACKGROUND_1);
                }
            }
            else {
                // Rows without an icon alternate colours by parity: row 0 gets BACKGROUND_3, row 1
                // gets BACKGROUND_4.
                if (row % 2 == 0) {
                    returnComponent.setBackground(BACKGROUND_3);
                }
                else {
                    returnComponent.setBackground(BACKGROUND_4);
                }
            }
        }
        
        // Set the second column
        if (column == 1) {
            returnComponent.setFont(boldFont);
        }
        
        if (attrTable.getValueAt(row, 1) != null) {
            String property = attrTable.getValueAt(row, 1).toString();
            
            if (attrTable.getValueAt(row, 0) instanceof ImageIcon) {
                ImageIcon img = (ImageIcon) attrTable.getValueAt(row, 0);
                // Child rows with a blank icon switch to the parity colours, so row 5 ends up with
                // BACKGROUND_4.
                if (img.getDescription().equalsIgnoreCase("blank")) {
                    if (row % 2 == 0) {
                        returnComponent.setBackground(BACKGROUND_3);
                    }
                    else {
                        returnComponent.setBackground(BACKGROUND_4);
                    }
                }
            }
        }
        
        if (attrTable.getValueAt(row, 2) != null) {
            Object value = attrTable.getValueAt(row, 2);
            
            if (value instanceof ImageIcon) {
                ImageIcon statisticsIcon = (ImageIcon) value;
                // A new panel is built on each call, holding the image left-aligned on the row's
                // parity colour.
                JPanel panel = new JPanel();
                
                JLabel label = new JLabel(statisticsIcon, SwingConstants.LEFT);
                panel.setLayout(new FlowLayout(FlowLayout.LEFT));
                panel.add(label);
                
                if (row % 2 == 0) {
                    panel.setBackground(BACKGROUND_3);
                }
                else {
                    panel.setBackground(BACKGROUND_4);
                }
                
                setToolTipText(value.toString());
                return panel;
            }
        }
        
        return returnComponent;
    }

    private void addSize(JTable table, int row, int column, int height) {
        // Heights are nested as table, then row, then column, and a cell's later measurement
        // overwrites its earlier one.
        Map rows = (Map) cellSizes.get(table); // Map - table
        if (rows == null) {
            cellSizes.put(table, rows = new HashMap());
        }
        Map rowheights = (Map) rows.get(new Integer(row));// Map - rows
        if (rowheights == null) {
            rows.put(new Integer(row), rowheights = new HashMap());
        }
        rowheights.put(new Integer(column), new Integer(height));
    }

    /**
     * Look through all columns and get the renderer.  If it is
     * also an AttributeTableHeightRenderer then ask it what the maximum
     * row height for its margin.  Return the max over all columns.
     */
    private int findTotalMaximumRowSize(JTable table, int row) {
        int maxHeight = 0;
        Enumeration columns = table.getColumnModel().getColumns();
        while (columns.hasMoreElements()) {
            TableColumn tc = (TableColumn) columns.nextElement();
            TableCellRenderer cellRenderer = tc.getCellRenderer();
            // Each renderer instance keeps its own cellSizes, so every column using this class is
            // asked for its part of the row.
            if (cellRenderer instanceof AttributeTableHeightRenderer) {
                AttributeTableHeightRenderer tar = (AttributeTableHeightRenderer) cellRenderer;
                maxHeight = Math.max(maxHeight, tar.findMaximumRowSize(table, row));
            }
        }
        return maxHeight;
    }
    
    /**
     * For the specified table (the table is assumed to be using this
     * instance as a cell renderer) and the specified row, return the
     * maximum height required for that row if this renderer is being used
     * to draw columns in that row.
     */
    private int findMaximumRowSize(JTable table, int row) {
        Map rows = (Map) cellSizes.get(table); // Map -> rows
        // A table or row that was never measured contributes 0.
        if (rows == null) return 0;
        Map rowheights = (Map) rows.get(new Integer(row));
        if (rowheights == null) return 0;
        int maxHeight = 0;
        for (Iterator it = rowheights.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            int cellHeight = ((Integer) entry.getValue()).intValue();
            maxHeight = Math.max(maxHeight, cellHeight);
        }
        return maxHeight;
    }
}
