package au.jalrara.app.ui;

import java.beans.VetoableChangeListener;

import javax.swing.text.JTextComponent;

/**
 * An implementation of the VerificationSuppport class for specifically Text entry components, such as JTextField,
 * JTextArea, etc.
 */
public class TextComponentVerificationSupport extends VerificationSupport {
    /**
     * Construct a support class for the specified text entry component.
     */
    public TextComponentVerificationSupport(JTextComponent c) {
        super(c);
    }

    /**
     * Construct a support class for the specified text entry component, with the specified event listener.
     */
    public TextComponentVerificationSupport(JTextComponent c, VetoableChangeListener l) {
        super(c);
        addVetoableChangeListener(l);
    }

    /**
     * Construct a support class for NO underlying text entry component, just the listener.
     */
    public TextComponentVerificationSupport(VetoableChangeListener l) {
        // With no component, getData returns null and setData does nothing; only the listener is
        // registered.
        super(null);
        addVetoableChangeListener(l);
    }

    /**
     * Construct a support class for the specified text entry component and property.
     */
    public TextComponentVerificationSupport(JTextComponent c, String prop) {
        super(c, prop);
    }


    protected Object getData() {
        return comp != null ? ((JTextComponent)comp).getText() : null;
    }

    protected void setData(Object d) {
        if(comp != null) {
            // null clears the field; other values are shown via String.valueOf, so 42 becomes
            // "42".
            if(d == null)
                ((JTextComponent)comp).setText("");
            else
                ((JTextComponent)comp).setText(String.valueOf(d));
        }
    }

}
