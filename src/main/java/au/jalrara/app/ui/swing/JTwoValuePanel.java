/*
 * A JValuePanel variant that edits one value as two text fields side by side and exchanges it as a
 * single space-separated string. setValue splits the string between the two fields, and getValue
 * joins them with one space. setData also accepts array attributes, passing getStringValue(" ") on
 * to setValue. createComponent creates both fields, so the other methods need it to have run
 * first.
 */
package au.jalrara.app.ui.swing;

import au.jalrara.app.util.ParserUtils;
import au.jalrara.data.AttributeInfo;

import java.awt.GridLayout;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JTwoValuePanel extends JValuePanel {

    public static final long serialVersionUID = 12345678901250L;
    
    private JTextField value1;
    
    private JTextField value2;
    
    public JTwoValuePanel() {
        super();
    }

    public JTwoValuePanel(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
    }

    public JTwoValuePanel(LayoutManager layout) {
        super(layout);
    }
    
    public JTwoValuePanel(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
    }
    
    /**
     * Apart from AttributeInfo, only String and Number values are accepted; anything else throws
     * IllegalArgumentException.
     */
    public void setData(Object data) {
        if (data instanceof AttributeInfo) {
            AttributeInfo info = (AttributeInfo) data;
            if (info.isString()) {
                this.setValue(info.getStringValue());
            } else if (info.isPrimitive()) {
                this.setValue(info.getNumericValue().toString());
            } else if (info.isArray()) {
                this.setValue(info.getStringValue(" "));
            } else {
                throw new IllegalArgumentException("Cannot convert non-primitive, non-string type to single value! [" 
                                                   + getDescriptor().getName() + "]");
            }
        } else if ((data instanceof Number) || (data instanceof String)) {
            this.setValue(String.valueOf(data));
        } else {
          throw new IllegalArgumentException("Cannot convert non-primitive, non-string type to single value!!");
        }
    }

    public String getValue() {
        // Example: fields "3" and "4" give "3 4", and two empty fields give a single space.
        return value1.getText() + " " + 
                value2.getText();
    }
    
    protected JComponent createComponent() {
        this.valueComponent = new JPanel();
        // One row and two columns keep the two fields the same width, side by side.
        this.getPanelComponent().setLayout(new GridLayout(1, 2));
        this.getPanelComponent().add(value1 = new JTextField());
        this.getPanelComponent().add(value2 = new JTextField());
        return this.valueComponent;
    }
    
    /**
     * If there is only one part, the second field keeps its old text and a warning is logged at
     * WARN level.
     */
    public void setValue(String value) {
        String[] values = ParserUtils.split(value, " ");
        // The first part always replaces the first field's text.
        this.value1.setText(values[0]);
        if (values.length > 1) {
            this.value2.setText(values[1]);
        } else {
           log("Two value expected for field: " + getDescriptor().getName(), WARN);
        }
    }
    
    protected JPanel getPanelComponent() {
        return (JPanel) getValueComponent();
    }
        
    public void setEditable(boolean b) {
        this.value2.setEditable(b);
        this.value1.setEditable(b);
    }
}
