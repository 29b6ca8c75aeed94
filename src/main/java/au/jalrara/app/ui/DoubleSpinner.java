package au.jalrara.app.ui;

import au.jalrara.app.text.Formatting;

/**
 * This class manages a spinner control for user input
 *	of double values.
 *  The text field also has maximum and minimum values.
 */
public class DoubleSpinner extends TextSpinner
{
	protected double minimumValue		= -1E306;
	protected double maximumValue		= 1E306;
	protected double value				= 0.0;
	/**
	 * Number of fraction digits used whenever this class formats a value; defaults to two.
	 */
	protected int frac					= 2;

	/**
	 * Create a new instance
	 * @param value the initial value for this field
	 */
	public DoubleSpinner(double value)
	{
		// The value field is not set here; getValue derives it by parsing the text.
		super(Formatting.convert(value));
	}

	/**
	 * Create a new instance
	 * @param value the initial value for this field
	 * @param maxDigits the maximum number of digits to show in this field
	 * @param toolText the tool tip text
	 */
	public DoubleSpinner(double value, int maxDigits, String toolText)
	{
		super(Formatting.convert(value), maxDigits, toolText);
	}

	/**
	 * Create a new instance
	 * @param value the initial value for this field
	 * @param maxDigits the maximum number of digits to show in this field
	 * @param toolText the tool tip text
	 * @param fraction the number of fraction digits shown
	 */
	public DoubleSpinner(double value, int maxDigits, String toolText, int fraction)
	{
		super(Formatting.convert(value, fraction), maxDigits, toolText);
		// The text is already formatted with the fraction count; setFraction must follow because
		// super must come first.
		setFraction(fraction);
	}

	/**
	 * Get the current value of this field.
	 * This method should be called before data is saved.
	 * @return the value
	 */
	public double getValue()
	{
		try
		{
			double v	= (new Double(getText())).doubleValue();
			value		= v;
			value		= value > maximumValue ? maximumValue : value;
			value		= value < minimumValue ? minimumValue : value;
			if (value != v)
			{
				setText(Formatting.convert(value, getFraction()));
			}
		}
		catch (Exception ex)
		{
			// On any parse failure the text reverts to the last good value in Double.toString
			// form, not fraction-formatted.
			setText((new Double(value)).toString());
			GUIUtilities.displayError("Invalid value. Please enter a valid number.");
		}
		return value;
	}
	
	/**
	 * Sets the value of this field, limited to the
	 * minimum and maximum values.
	 * @param value the new value for this field
	 */
	public void setValue(double value)
	{
		value				= value > maximumValue ? maximumValue : value;
		value				= value < minimumValue ? minimumValue : value;
		this.value			= value;
		setText(Formatting.convert(value, getFraction()));
	}

	/**
	 * Increment text object
	 * @return the incremented value
	 */
	@Override
	public String incrementText()
	{
		// Reads the clamped current text, steps it by 1.0, then formats it with the fraction
		// count.
		return Formatting.convert(incrementValue(getValue()), getFraction());
	}

	/**
	 * Decrement text object
	 * @return the decremented value
	 */
	@Override
	public String decrementText()
	{
		return Formatting.convert(decrementValue(getValue()), getFraction());
	}

	/**
	 * Sets the maximum value for this field
	 * @param max the new maximum value
	 */
	public void setMaximumValue(double max)
	{
		maximumValue	= max;
		if (getValue() > max)
		{
			setValue(max);
		}
	}

	/**
	 * Gets the maximum value for this field
	 * @return the maximum value
	 */
	public double getMaximumValue()
	{
		return maximumValue;
	}

	/**
	 * Sets the minimum value for this field
	 * @param min the new minimum value
	 */
	public void setMinimumValue(double min)
	{
		minimumValue		= min;
		if (getValue() < min)
		{
			setValue(min);
		}
	}

	/**
	 * Gets the minimum value for this field
	 * @return the minimum value
	 */
	public double getMinimumValue()
	{
		return minimumValue;
	}

	/**
	 * Increment value
	 * @param value value to modify
	 * @return the incremented value
	 */
	public double incrementValue(double value)
	{
		// The step is fixed at 1.0 and capped: with a maximum of 5, a value of 4.5 gives 5.0, not
		// 5.5.
		return (value += 1.0) > maximumValue ? maximumValue : value;
	}

	/**
	 * Decrement value
	 * @param value value to modify
	 * @return the decremented value
	 */
	public double decrementValue(double value)
	{
		// Capped at the minimum: with a minimum of 0, a value of 0.4 gives 0.0, not -0.6.
		return (value -= 1.0) < minimumValue ? minimumValue : value;
	}

	/**
	 * Gets the number of fraction digits shown
	 * @return the number of fraction digits
	 */
	public int getFraction()
	{
		return frac;
	}

	/**
	 * Sets the number of fraction digits shown
	 * @param newFrac the number of fraction digits
	 */
	public void setFraction(int newFrac)
	{
		frac	= newFrac;
	}
}
