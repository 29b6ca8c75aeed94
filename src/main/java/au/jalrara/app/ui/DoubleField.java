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
 * This class manages a text field for user input
 *	of double values.  It fires ChangeEvent objects
 *	whenever the text field value is changed.
 *  The text field also has maximum and minimum values.
 */
public class DoubleField extends JTextField implements ActionListener, FocusListener
{
	/**
	 * Default bounds of plus or minus 1E306; every value read or set is clamped into this range.
	 */
	protected double minimumValue		= -1E306;
	protected double maximumValue		= 1E306;
	protected double value				= 0.0;
	/**
	 * Baseline for change events: listeners are notified only when the parsed value differs from
	 * it.
	 */
	protected double lastSetValue		= 0.0;
	protected Vector listeners			= null;

	/**
	 * Create a new instance
	 * @param value the initial value for this field
	 * @param maxDigits the maximum number of digits to show in this field
	 */
	public DoubleField(double value, int maxDigits)
	{
		this(value, maxDigits, -1E306, 1E306);
	}

	/**
	 * Create a new instance
	 * @param value the initial value for this field
	 * @param maxDigits the maximum number of digits to show in this field
	 * @param minimumValue the minimum value allowed for is field
	 * @param maximumValue the maximum value allowed for is field
	 */
	public DoubleField(double value, int maxDigits, double minimumValue, double maximumValue)
	{
		// The argument is the JTextField column count, which sets the preferred width, not a limit
		// on typed digits.
		super(maxDigits);

		this.minimumValue		= minimumValue;
		this.maximumValue		= maximumValue;
		// The bounds are assigned first, so the initial value is clamped against them; no change
		// event is fired.
		setValue(value);
		addActionListener(this);
		addFocusListener(this);
		// Matched in actionPerformed; pressing Enter in the field sends this command.
		setActionCommand("changed");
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
			// Example: with a maximum of 10, text "12" yields 10 and the text is rewritten to show
			// it.
			double v	= (new Double(getText())).doubleValue();
			value		= v;
			value		= value > maximumValue ? maximumValue : value;
			value		= value < minimumValue ? minimumValue : value;
			if (value != v)
			{
				setText(Formatting.convert(value));
			}
		}
		catch (NumberFormatException ex)
		{
			// On unparsable text the previous value is returned and the text is left as typed.
			GUIUtilities.displayException(ex);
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
		// A value set from code becomes the new baseline, so it never fires a change event.
		this.lastSetValue	= this.value;
		setText(Formatting.convert(value));
	}

	/**
	 * Invoked when a component gains the keyboard focus.
	 * @param e the event data
	 */
	public void focusGained(FocusEvent e)
	{
		lastSetValue	= value;
	}

	/**
	 * Invoked when a component loses the keyboard focus.
	 * @param e the event data
	 */
	public void focusLost(FocusEvent e)
	{
		value			= getValue();
		// A disabled field does not notify listeners on focus loss.
		if (isEnabled() && (lastSetValue != value))
		{
			notifyStateChanged();
		}
	}

	/**
	 * Notifies all observers whenever the field's value
	 * changes.
	 * @param e the event data
	 */
	public void actionPerformed(ActionEvent e)
	{
		String cmd			= e.getActionCommand();

		if (cmd.equals("changed"))
		{
			value			= getValue();
			if (lastSetValue != value)
			{
				lastSetValue	= value;
				notifyStateChanged();
			}
		}
	}

	/**
	 * Sets the maximum value for this field
	 * @param max the new maximum value
	 */
	public void setMaximumValue(double max)
	{
		maximumValue		= max;
		// getValue re-parses the text and clamps it against the new maximum already assigned.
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
	 * Adds a listener notified when the value of this field changes
	 * @param l the listener
	 */
	public void addChangeListener(ChangeListener l)
	{
		if (listeners == null)
		{
			listeners	= new Vector();
		}
		listeners.addElement(l);
	}

	/**
	 * Removes a listener previously added to this field
	 * @param l the listener
	 */
	public void removeChangeListener(ChangeListener l)
	{
		if (listeners == null)
		{
			return;
		}
		listeners.removeElement(l);
	}

	/**
	 * Fire the state changed event for all registered listeners
	 */
	protected void notifyStateChanged() 
	{
		Vector targets;
		// Listeners are copied under the lock so a listener may add or remove listeners while
		// being notified.
		synchronized (this) 
		{
			if (listeners == null) 
			{
				return;
			}
			targets = (Vector) listeners.clone();
		}

		ChangeEvent changeEvent = new ChangeEvent(this);
		for (int i = 0; i < targets.size(); i++) 
		{
			ChangeListener target = (ChangeListener) targets.elementAt(i);
			target.stateChanged(changeEvent);
		}
	}
}
