/*
 * initialiseComponent reads the descriptor's "default" attribute and splits it with
 * ParserUtils.split on ':' into the defaults array. createComponent builds a combo box from that
 * array, so it relies on initialiseComponent having run first. Values are read and set through the
 * combo box's selected item, and setEditable lets the user type entries that are not in the list.
 */
package au.jalrara.app.ui.swing;

import au.jalrara.app.util.ParserUtils;
import au.jalrara.data.AttributeInfo;

import java.awt.LayoutManager;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * A panel selecting one of the values from the descriptor's "default" list
 */
public class JSelectionPanel extends JDataPanel {

    public static final long serialVersionUID = 12345678901251L;

    private String[] defaults;

    public JSelectionPanel() {
        super();
    }

    public JSelectionPanel(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
    }

    public JSelectionPanel(LayoutManager layout) {
        super(layout);
    }

    public JSelectionPanel(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
    }

    /**
     * @see au.jalrara.app.ui.swing.JDataPanel#getValue()
     */
    public String getValue() {
        // The cast assumes string items; if nothing is selected the result is null.
        return (String) getPanelComponent().getSelectedItem();
    }

    /**
     * @see au.jalrara.app.ui.swing.JDataPanel#createComponent()
     */
    protected JComponent createComponent() {

        // The combo box is stored in the inherited valueComponent field as well as returned. A
        // null defaults array makes the JComboBox constructor throw.
        valueComponent = new JComboBox<String>(defaults);
        return valueComponent;
    }

    /**
     * @see au.jalrara.app.ui.swing.JDataPanel#initialiseComponent()
     */
    protected void initialiseComponent() {

        // A descriptor without a "default" attribute fails at initialisation with the descriptor
        // name in brackets.
        if (!getDescriptor().hasAttribute("default"))
            throw new IllegalArgumentException(
                    new StringBuilder(
                            "A selection needs values to select from, no default list set [")
                            .append(getDescriptor().getName()).append("]")
                            .toString());
        defaults = ParserUtils.split(getDescriptor().getAttribute("default")
                .getStringValue(), ":");
    }

    /**
     * @param data
     * @see au.jalrara.app.ui.swing.JDataPanel#setData(java.lang.Object)
     */
    public void setData(Object data) {
        if (data instanceof AttributeInfo) {
            AttributeInfo att = (AttributeInfo) data;
            setValue(att.getStringValue());
        } else {
            // Anything other than AttributeInfo is converted with String.valueOf, so null becomes
            // the text "null".
            setValue(String.valueOf(data));
        }
    }

    /**
     * @param value
     * @see au.jalrara.app.ui.swing.JDataPanel#setValue(java.lang.String)
     */
    public void setValue(String value) {
        // In a non-editable JComboBox, a value that is not in the list leaves the selection
        // unchanged; in an editable one it is selected as typed.
        getPanelComponent().setSelectedItem(value);
    }

    protected JComboBox getPanelComponent() {
        return (JComboBox) getValueComponent();
    }

    /**
     * make the value component editable
     * 
     * @param b
     */
    public void setEditable(boolean b) {
        getPanelComponent().setEditable(b);
    }
    
}
