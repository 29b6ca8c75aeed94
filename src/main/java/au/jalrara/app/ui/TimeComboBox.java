/*
 * Lets the user type a numeric frequency into a text field beside a combo box of time units, and
 * maps the chosen unit to a java.util.Calendar field constant. The two static arrays are parallel:
 * the combo box lists timeStrings, and its selected index is looked up in timeUnits, so the two
 * orders must match.
 */
package au.jalrara.app.ui;

import au.jalrara.app.text.Formatting;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Calendar;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A ComboBox for time entry in seconds,days,months,etc.
 */
public class TimeComboBox extends JPanel {

    private static final String[] timeStrings = new String[] { "Second", "Minute", "Hour", "Day", "Month", "Year" };
    private static final int[] timeUnits = new int[] { Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR,
                                                Calendar.DATE, Calendar.MONTH, Calendar.YEAR };

    private JTextField freqTB = new JTextField(5);
    private JComboBox timeCB = new JComboBox(timeStrings);


    public TimeComboBox() {
        initialise();
    }


    protected void initialise() {
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        setLayout(gbl);

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;

        add(freqTB, gbc);

        gbc.gridx = 1;
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        add(timeCB, gbc);

    }


    /**
     * Get time unit type, as a Calendar field value
     */
    public int getTimeUnit() {
        // A JComboBox built from an array starts with its first item selected, so before any call
        // to setTimeUnit this returns Calendar.SECOND.
        return timeUnits[timeCB.getSelectedIndex()];
    }


    public void setTimeUnit(int time) {

        // A Calendar field that is not in timeUnits falls back to index 0. For example,
        // Calendar.WEEK_OF_YEAR selects Second.
        int index = 0;
        for(int i=0; i<timeUnits.length; i++) {
            if(timeUnits[i] == time) {
                index = i;
                break;
            }
        }

        timeCB.setSelectedIndex(index);
        timeCB.repaint();
    }


    /**
     * Get the frequency value shown in text field.
     */
    public double getFrequency() {

        // Text that does not parse as a double throws NumberFormatException to the caller; "2.5"
        // gives 2.5.
        return (new Double(freqTB.getText())).doubleValue();
    }


    public void setFrequency(double f) {
        freqTB.setText(Formatting.convert(f));
    }


    /**
     * Only the two child components are toggled; the panel's own enabled state is left unchanged.
     */
    public void setEnabled(boolean e) {
        freqTB.setEnabled(e);
        timeCB.setEnabled(e);
    }


}
