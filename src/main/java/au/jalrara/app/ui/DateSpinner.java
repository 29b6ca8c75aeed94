package au.jalrara.app.ui;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The Class DateSpinner.
 */
public class DateSpinner extends JPanel implements ChangeListener{

    /** The day. */
    private IntegerSpinner day        = new IntegerSpinner(1,2,"Day of month",false);

    /** The month. */
    private IntegerSpinner month      = new IntegerSpinner(1,2,"Month of year",false);

    /** The year. */
    private IntegerSpinner year       = new IntegerSpinner(1970,4,"Year",false);

    /** The zone offset. */
    private double zoneOffset = 0.0;

    /** The listeners. */
    private Vector listeners = null;

    /**
     * Instantiates a new date spinner.
     *
     * @param value the value
     * @param zoneOffset the zone offset
     */
    public DateSpinner(Date value, double zoneOffset) {
        initialise(value,zoneOffset);
    }

    /**
     * Instantiates a new date spinner.
     *
     * @param value the value
     * @param zoneOffset the zone offset
     * @param toolText the tool text
     */
    public DateSpinner(Date value, double zoneOffset, String toolText) {
        setToolTipText(toolText);
        initialise(value,zoneOffset);
    }

    /**
     * Initialise.
     *
     * @param value the value
     * @param zoneOffset the zoneOffset
     */
    private void initialise(Date value, double zoneOffset){
        setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
        day.setFormatPattern("00");
        month.setFormatPattern("00");
        year.setFormatPattern("0000");
        // This is stored before setDate below, which reads it to build the calendar.
        this.zoneOffset = zoneOffset;

        add(day);
        add(new JLabel("-"));
        add(month);
        add(new JLabel("-"));
        add(year);

        // The initial value is set before this panel listens to the fields, so filling them
        // neither calls stateChanged nor notifies listeners.
        setDate(value);

        day.addChangeListener(this);
        month.addChangeListener(this);
        year.addChangeListener(this);
    }

    /**
     * Gets the current value of the spinner.
     *
     * @return the date
     */
    public Date getDate() {
        Calendar cal = DateTimeSpinner.getCalendar(zoneOffset);
        // Spinner months count from 1 and Calendar months from 0, so 3 becomes 2. Hour, minute,
        // second and millisecond keep the current time from getCalendar.
        cal.set(year.getValue(),month.getValue()-1,day.getValue());
        return cal.getTime();
    }

    /**
     * Sets the value of the spinner.
     *
     * @param value the new date
     */
    public void setDate(Date value) {
        Calendar cal = DateTimeSpinner.getCalendar(zoneOffset);
        cal.setTime(value);
        // The day bound of the previous month would clamp the new day, so it is widened first.
        day.setMaximumValue(31);
        day.setValue(cal.get(Calendar.DAY_OF_MONTH));
        month.setValue(cal.get(Calendar.MONTH)+1); // +1 because Calendar uses 0 as offset
        year.setValue(cal.get(Calendar.YEAR));
        // This runs after all three fields are set, so the day bound matches the new month and
        // year.
        computeValidRange();
    }

    /**
     * Compute valid range.
     */
    protected void computeValidRange() {
        Calendar cal = DateTimeSpinner.getCalendar(zoneOffset);
        cal.set(year.getValue(),month.getValue()-1,1);
        // These bounds are fixed. Only the day maximum depends on the current month and year.
        year.setMinimumValue(-4167);
        year.setMaximumValue(10000);
        month.setMinimumValue(1);
        month.setMaximumValue(12);
        day.setMinimumValue(1);
        day.setMaximumValue(getDayMaximum(cal));
    }

    /**
     * Returns maximum for "day of month" given the month and year.
     *
     * @param original the original
     * @return the day maximum
     */
    protected int getDayMaximum(Calendar original) {
        // Work on a copy: rolling the day back from the 1st wraps to the
        // last day of the same month.
        Calendar cal = (Calendar)original.clone();
        // For February 2024 the 1st rolls back to the 29th, so 29 is returned. April gives 30.
        cal.set(Calendar.DAY_OF_MONTH,1);
        cal.roll(Calendar.DAY_OF_MONTH,false);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#setEnabled(boolean)
     */
    public void setEnabled(boolean enabled) {
        // JPanel.setEnabled does not reach child components, so each field is set directly.
        day.setEnabled(enabled);
        month.setEnabled(enabled);
        year.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    /* (non-Javadoc)
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    public void stateChanged(ChangeEvent e) {
        // Bounds are updated before listeners hear of the change, so they already see the new day
        // maximum.
        computeValidRange();
        notifyStateChanged();
    }

    /**
     * Adds the change listener.
     *
     * @param l the l
     */
    public void addChangeListener(ChangeListener l) {
        // The list is created on the first add. Removing a listener before any add does nothing.
        if(listeners==null) listeners = new Vector();
        listeners.addElement(l);
    }

    /**
     * Removes the change listener.
     *
     * @param l the l
     */
    public void removeChangeListener(ChangeListener l) {
        if(listeners==null) return;
        listeners.removeElement(l);
    }

    /**
     * Notify state changed.
     */
    protected void notifyStateChanged() {
        // Notify a copy of the listener list so listeners may change it meanwhile.
        Vector targets;
        synchronized(this) {
            if(listeners==null) return;
            targets = (Vector)listeners.clone();
        }

        ChangeEvent changeEvent = new ChangeEvent(this);
        for(int i=0;i<targets.size();i++) {
            ChangeListener target = (ChangeListener)targets.elementAt(i);
            target.stateChanged(changeEvent);
        }
    }

}
