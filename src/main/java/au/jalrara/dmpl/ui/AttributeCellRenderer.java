/*
 * Renders each cell of an AttributeTable as a label whose font and background depend on the row's
 * first-column value and on the column. Rows whose first column holds an ImageIcon are styled by
 * the icon's description, and other rows get alternating stripes with a bold first column.
 */
package au.jalrara.dmpl.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("serial")
class AttributeCellRenderer extends DefaultTableCellRenderer {

    /**
     * All three fonts are 11 point in the renderer's font family; italicFont is bold as well as
     * italic.
     */
    private Font boldFont;
    private Font italicFont;
    private Font plainFont;
    private static final Color BACKGROUND_1 = Color.WHITE;
    private static final Color BACKGROUND_2 = new Color(250, 250, 250);
    private static final Color BACKGROUND_3 = new Color(223, 232, 253);

    public AttributeCellRenderer() {
    	boldFont = new Font(getFont().getName(), Font.BOLD, 11);
    	italicFont = new Font(getFont().getName(), Font.BOLD | Font.ITALIC, 11);
    	plainFont = new Font(getFont().getName(), Font.PLAIN, 11);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {

        Component returnComponent = this;
        // Null becomes an empty string, so the toString call for the tooltip cannot fail.
        if (value == null)
            value = "";

        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        setVerticalAlignment(SwingConstants.TOP);
        setValue(value);
        setToolTipText(value.toString());

        // Because of this cast, the renderer may only be installed on an AttributeTable.
        AttributeTable attrTable = (AttributeTable) table;

        // check for image icons
        if (attrTable.getValueAt(row, 0) instanceof ImageIcon) {

            ImageIcon icon = (ImageIcon) attrTable.getValueAt(row, 0);
            returnComponent.setForeground(Color.BLACK);
            
            // Icons described as minus, in any case, get the bold italic font and other icons the
            // plain one; column 1 is then made bold in either case.
            if (icon.getDescription().equalsIgnoreCase("minus")) {
                returnComponent.setFont(this.italicFont);
            } else {
            	returnComponent.setFont(this.plainFont);
            	returnComponent.setForeground(Color.BLACK);
            }
            
            // Blank icons keep the row stripes, with even rows light grey and odd rows light blue;
            // any other icon gives a white row.
            if (icon.getDescription().equalsIgnoreCase("blank")) {
                if (row % 2 == 0) {
                    returnComponent.setBackground(BACKGROUND_2);
                } else {
                    returnComponent.setBackground(BACKGROUND_3);
                }
            } else {
                returnComponent.setBackground(BACKGROUND_1);
            }
            if (column == 1) {
                returnComponent.setFont(this.boldFont);
            }
        } else {

            // set the background colour of each row
            if (row % 2 == 0) {
                returnComponent.setBackground(BACKGROUND_2);
            } else {
                returnComponent.setBackground(BACKGROUND_3);
            }

            // Other columns keep the font set by the superclass call.
            if (column == 0) {
                // set cell as bold
            	returnComponent.setFont(this.boldFont);

            }
        }
        return (returnComponent);
    }
}
