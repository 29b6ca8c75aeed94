package au.jalrara.app.ui;

import java.text.DecimalFormat;

/**
 * A Swing component for integer values and using the
 * <code>TextSpinner</code> paradigm for displaying and changing
 * integer values.
 * <p>
 * In order to specify a value to be displayed, simply use the method setValue.
 * To get a value from the text field, use getValue.
 * <pre><code>
 *     IntegerSpinner df = new IntegerSpinner(0, 4, toolText);
 *     df.setValue(n);
 *     :
 *         :
 *
 *     int maxIterations = df.getValue();
 *
 * </code></pre>
 *
 * @see au.jalrara.app.ui.TextSpinner
 */
public class IntegerSpinner extends TextSpinner {
    
    /**
     * The integer minimum value.
     */
    protected int minimumValue = -Integer.MAX_VALUE;
    /**
     * The integer maximum value.
     */
    protected int maximumValue = Integer.MAX_VALUE;
    /**
     * The integer value.
     */
    protected int value = 0;
    
    /**
     * The format pattern rules used to format the display
     * length regardless of the range of the value.
     */
    protected DecimalFormat df = new DecimalFormat("0");
    
    /**
     * Creates a spinner with an initial integer value.
     * @param value The initial integer value.
     */
    public IntegerSpinner(int value) {
        // The constructors set the text directly, so the initial value is neither clamped nor
        // formatted with df.
        super(new Integer(value).toString());
    }
    
    /**
     * Creates a spinner with an initial integer value,
     * number of columns and tooltip text.
     * @param value The initial integer value.
     * @param maxDigits     The number of characters (digits).
     * @param toolText   The tooltip text.
     */
    public IntegerSpinner(int value, int maxDigits, String toolText) {
        super(new Integer(value).toString(),maxDigits, toolText);
    }
    /**
     * Creates a spinner with an initial integer value,
     * number of columns and tooltip text.
     * @param value The initial integer value.
     * @param maxDigits     The number of characters (digits).
     * @param toolText   The tooltip text.
     * @param arrowsVisible     Whether the arrows are visible.
     */
    public IntegerSpinner(int value, int maxDigits, String toolText, boolean arrowsVisible) {
        super(new Integer(value).toString(),maxDigits,toolText,arrowsVisible);
    }
    /**
     * Parses the current text in the field, limited to the allowed range.
     * When the text does not represent a valid integer, the previous
     * value is restored and an error is displayed.
     * @return The current integer value.
     */
    public int getValue() {
        try { // try to parse from the text field
            int v = (Integer.valueOf(getText())).intValue();
            value = v;
            value = value > maximumValue ? maximumValue : value;
            value = value < minimumValue ? minimumValue : value;
            if (value != v) {
                setText(intToText(value));
            }
            
        }catch (Exception ex) {
            // Any parse failure restores the last good value in the text before the error is
            // shown.
            setText(new Integer(value).toString());
            GUIUtilities.displayError("Invalid value. Please enter a valid number.");
        }
        return value;
    }
    /**
     * Sets the new integer value for display and storage.
     * The value is limited to the allowed range.
     * @param value The new integer value.
     */
    public void setValue(int value) {
        value = value > maximumValue ? maximumValue : value;
        value = value < minimumValue ? minimumValue : value;
        this.value = value;
        setText(intToText(value));
    }
    /**
     * @return   The value +1.
     */
    @Override
    public String incrementText() {
        // The current text is parsed first, so invalid text shows an error and steps from the last
        // good value.
        return intToText(incrementValue(getValue()));
    }
    /**
     * @return   The value - 1.
     */
    @Override
    public String decrementText() {
        return intToText(decrementValue(getValue()));
    }
    /**
     * Sets the maximum integer value.
     * @param max   The maximum integer value.
     */
    public void setMaximumValue(int max) {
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
     * Performs an increment by 1 of the specified value. If the value
     * is at its maximum, then the maximum value is returned.
     * @param value   The value to increment.
     * @return      value + 1.
     */
    public int incrementValue(int value) {
        value++;
        // Stepping up stops at maximumValue.
        return value>maximumValue ? maximumValue : value;
    }
    /**
     * Performs a decrement by 1 of the specified value. If the value
     * is at its minimum, then the minimum value is returned.
     * @param value   The value to decrement.
     * @return      value - 1.
     */
    public int decrementValue(int value) {
        value--;
        // Stepping down stops at minimumValue.
        return value<minimumValue ? minimumValue : value;
    }
    /**
     * Sets the string used to format the display.
     * @param pattern A pattern string as used in
     *  <code>DecimalFormat.applyPattern()</code>.
     * @see DecimalFormat#applyPattern
     */
    public void setFormatPattern(String pattern) {
        df.applyPattern(pattern);
    }
    /**
     * Converts an integer value to text representation.
     * @param value The integer value.
     * @return The value as a String.
     */
    private String intToText(int value) {
        // With the default pattern "0" there is no grouping and no decimals, so 1234 shows as
        // "1234". With pattern "000", 7 shows as "007".
        return df.format(Math.floor(value));
    }
}
