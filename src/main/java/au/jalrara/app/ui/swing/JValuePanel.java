/*
 * A data panel that edits a single value in one JTextField. setData turns string or primitive
 * AttributeInfo values, Numbers and Strings into text for setValue, and getValue reads the field
 * back. Anything else, arrays included, makes setData throw IllegalArgumentException.
 */
package au.jalrara.app.ui.swing;

import au.jalrara.data.AttributeInfo;

import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class JValuePanel extends JDataPanel {

    public static final long serialVersionUID = 12345678901249L;
    
    public JValuePanel() {
        super();
    }

    public JValuePanel(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
    }

    public JValuePanel(LayoutManager layout) {
        super(layout);
    }

    public JValuePanel(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
    }

    protected void initialiseComponent() { 
    }
    
    public void setData(Object data) {
        if (data instanceof AttributeInfo) {
            AttributeInfo info = (AttributeInfo) data;
            if (info.isString()) {
                this.setValue(info.getStringValue());
            } else if (info.isPrimitive()) {
                // Numeric attributes are shown in their number's toString form.
                this.setValue(info.getNumericValue().toString());
            } else {
                throw new IllegalArgumentException("Cannot convert non-primitive, non-string type to single value!!");
            }
        } else if ((data instanceof Number) || (data instanceof String)) {
            this.setValue(String.valueOf(data));
        } else {
          throw new IllegalArgumentException("Cannot convert non-primitive, non-string type to single value!!");
        }
    }
    
    public String getValue() {
        return getTextComponent().getText();
    }
    
    protected JComponent createComponent() {
        // getTextComponent casts the value component to JTextField, which matches the field
        // created here.
        return this.valueComponent = new JTextField();
    }
    
    public void setValue(String value) {
        getTextComponent().setText(value);
    }
    
    protected JTextField getTextComponent() {
        return (JTextField) getValueComponent();
    }
        
    public void setEditable(boolean b) {
        getTextComponent().setEditable(b);
    }
}
