package au.jalrara.app.ui;

import au.jalrara.app.text.Formatting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A Swing <code>JTextField</code> instance for integer values.
 * Integers are stored internally using <code>int</code> primitives.
 * The class uses a ChangeListener model similar to that used in
 * AbstractButton.
 * <p>
 * In order to specify a value to be displayed, simply use the method setValue.
 * To get a value from the text field, use getValue.
 * <pre><code>
 *     IntegerField df = new IntegerField(0, 4);
 *     df.setValue(n);
 *     :
 *         :
 *
 *     int maxIterations = df.getValue();
 *
 * </code></pre>
 * Using this field in conjunction with the Swing <code>JSlider</code>
 * can be achieved by registering a <code>ChangeListener</code> with the slider and
 * a <code>ChangeListener</code> with the field. The respective setting
 * methods for the slider and field will be called from the <code>stateChanged()</code>
 * method using <code>getValue()</code> on the listening component and
 * an appropriate set value on the inherently changed component.
 *
 * @see javax.swing.JSlider#addChangeListener
 */
public class IntegerField extends JTextField implements ActionListener, FocusListener {
    
    /**
     * The integer minimum value.
     */
    protected int minimumValue = Integer.MIN_VALUE;
    /**
     * The integer maximum value.
     */
    protected int maximumValue = Integer.MAX_VALUE;
    /**
     * The integer value.
     */
    protected int value = 0;
    
    /**
     * The integer value last set.
     * This is used to determine whether the value has changed
     * and listeners need to be notified.
     */
    protected int lastSetValue = 0;
    
    /**
     * The listeners list. An event will notify all the registered
     * listeners.
     */
    protected Vector listeners = null;
    
    /**
     * Create a text component with an initial integer value
     * and number of columns, without range limits.
     * @param value The initial integer value.
     * @param maxDigits     The number of characters (digits).
     */
    public IntegerField(int value, int maxDigits) {
        this(value, maxDigits, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }
    /**
     * Create a text component with an initial integer value,
     * number of columns and the allowed range.
     * @param value The initial integer value.
     * @param maxDigits     The number of characters (digits).
     * @param minimumValue  The minimum value allowed.
     * @param maximumValue  The maximum value allowed.
     */
    public IntegerField(int value, int maxDigits, int minimumValue, int maximumValue) {
        super(maxDigits);
        // The limits are stored before setValue so the initial value is clamped to the range.
        this.minimumValue = minimumValue;
        this.maximumValue = maximumValue;
        setValue(value);
        addActionListener(this);
        addFocusListener(this);
        // actionPerformed only reacts to this command string.
        setActionCommand("changed");
    }
    /**
     * Parses the text of the field, limited to the allowed range.
     * When the text does not represent a valid integer, the
     * error is displayed and the previous value is returned.
     * @return The current integer value.
     */
    public int getValue() {
        try { // try to parse from the text field
            // A parse failure leaves the invalid text in place and returns the last good value.
            int v = (Integer.valueOf(getText())).intValue();
            value = v;
            value = value > maximumValue ? maximumValue : value;
            value = value < minimumValue ? minimumValue : value;
            // The text is rewritten only when clamping changed the number. For example, with range
            // 0..10 and text "15" the value becomes 10 and the field shows "10".
            if (value != v) {
                setText(Formatting.convert(value));
            }
        }catch (NumberFormatException ex) {
            GUIUtilities.displayException(ex);
        }
        return value;
    }
    /**
     * Sets the value, limited to the allowed range, and displays it.
     * @param value The new integer value.
     */
    public void setValue(int value) {
        value = value > maximumValue ? maximumValue : value;
        value = value < minimumValue ? minimumValue : value;
        this.value = value;
        lastSetValue = value;
        
        setText(Formatting.convert(value));
    }
    // Implementations for FocusListener
    /**
     * Invoked when a component gains the keyboard focus.
     */
    public void focusGained(FocusEvent e) {
        // get the current value
        lastSetValue = value;
    }
    
    /**
     * Invoked when a component loses the keyboard focus.
     * If the value was set and has not yet
     * been used, then fire a change event.
     */
    public void focusLost(FocusEvent e) {
        // getValue updates value but not lastSetValue, so the comparison below still sees what was
        // typed during this focus.
        value = getValue();
        
        if (isEnabled() && lastSetValue != value) { // changed ?
            notifyStateChanged();
        }
    }
    
    /**
     * Invoked when return is pressed in the field. Fires a change
     * event if the value has changed.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        
        // return pressed
        if (cmd.equals("changed")) {
            value = getValue();
            if (lastSetValue != value) { // changed ?
                lastSetValue = value;
                notifyStateChanged();
            }
        }
    }
    /**
     * Sets the maximum integer value.
     * @param max   The maximum integer value.
     */
    public void setMaximumValue(int max) {
        // The limit is stored first, so getValue clamps the text against the new maximum.
        maximumValue = max;
        if (getValue() > max) {
            setValue(max);
        }
    }
    /**
     * @return  The maximum integer value.
     */
    public int getMaximumValue() {
        return maximumValue;
    }
    
    /**
     * Sets the minimum integer value.
     * @param min   The minimum integer value.
     */
    public void setMinimumValue(int min) {
        // The limit is stored first, so getValue clamps the text against the new minimum.
        minimumValue = min;
        if (getValue() < min) {
            setValue(min);
        }
    }
    /**
     * @return  The minimum integer value.
     */
    public int getMinimumValue() {
        return minimumValue;
    }
    /**
     * Adds a <code>ChangeListener</code>.
     * @param l The <code>ChangeListener</code> to add.
     */
    public void addChangeListener(ChangeListener l) {
        if (listeners == null) {
            listeners = new Vector();
        }
        // Duplicates are kept, so a listener added twice is notified twice. removeElement drops
        // only its first occurrence.
        listeners.addElement(l);
    }
    /**
     * Removes a <code>ChangeListener</code>.
     * @param l The <code>ChangeListener</code> to remove.
     */
    public void removeChangeListener(ChangeListener l) {
        if (listeners == null) {
            return;
        }
        listeners.removeElement(l);
    }
    /**
     * Notifies all registered listeners that the model state has changed.
     */
    protected void notifyStateChanged() {
        Vector targets;
        synchronized (this) {
            if (listeners == null) {
                return;
            }
            // Listeners are notified from a snapshot, so adding or removing listeners during
            // dispatch does not affect this round.
            targets = (Vector)listeners.clone();
        }
        
        ChangeEvent changeEvent = new ChangeEvent(this);
        
        // Listeners run in registration order on the calling thread.
        for (int i = 0; i < targets.size(); i++) {
            ChangeListener target = (ChangeListener)targets.elementAt(i);
            target.stateChanged(changeEvent);
        }
    }
};
