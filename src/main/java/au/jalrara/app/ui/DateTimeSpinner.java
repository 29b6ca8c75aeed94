package au.jalrara.app.ui;

import java.awt.GridLayout;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The Class DateTimeSpinner.
 */
public class DateTimeSpinner extends JPanel implements ChangeListener{

    /** The date spinner. */
    private DateSpinner dateSpinner;

    /** The time spinner. */
    private TimeSpinner timeSpinner;

    /** The zone offset. */
    private double zoneOffset = 0.0;

    /** The listeners. */
    private Vector listeners = null;

    /** The vertical layout. */
    private boolean verticalLayout = false;

    /**
     * Instantiates a new date time spinner.
     */
    public DateTimeSpinner() {
        // The spinner starts at the current time with a zero offset.
        initialise(new Date(), 0.0);
    }

    /**
     * Instantiates a new date time spinner.
     *
     * @param value the value
     * @param zoneOffset the zone offset
     */
    public DateTimeSpinner(Date value, double zoneOffset) {
        initialise(value,zoneOffset);
    }

    /**
     * Instantiates a new date time spinner.
     *
     * @param value the value
     * @param zoneOffset the zone offset
     * @param toolText the tool text
     */
    public DateTimeSpinner(Date value, double zoneOffset, String toolText) {
        setToolTipText(toolText);
        initialise(value,zoneOffset);
    }

    /**
     * Instantiates a new date time spinner.
     *
     * @param verticalLayout the vertical layout
     */
    public DateTimeSpinner(boolean verticalLayout) {
        // This is set before initialise, which reads it to choose the layout.
        this.verticalLayout = verticalLayout;
        initialise(new Date(), 0.0);
    }

    /**
     * Instantiates a new date time spinner.
     *
     * @param value the value
     * @param zoneOffset the zone offset
     * @param verticalLayout the vertical layout
     */
    public DateTimeSpinner(Date value, double zoneOffset, boolean verticalLayout) {
        this.verticalLayout = verticalLayout;
        initialise(value,zoneOffset);
    }

    /**
     * Instantiates a new date time spinner.
     *
     * @param value the value
     * @param zoneOffset the zone offset
     * @param toolText the tool text
     * @param verticalLayout the vertical layout
     */
    public DateTimeSpinner(Date value, double zoneOffset, String toolText, boolean verticalLayout) {
        this.verticalLayout = verticalLayout;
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
        // Vertical gives one column with the date above the time. Otherwise one row with the date
        // left of the time.
        if(verticalLayout)
            setLayout(new GridLayout(0,1));
        else
            setLayout(new GridLayout(1,0));
        // Kept for getDate. The child spinners take the offset as passed in.
        this.zoneOffset = zoneOffset;

        dateSpinner = new DateSpinner(value,zoneOffset,"Date");
        timeSpinner = new TimeSpinner(value,zoneOffset,"Time of day");

        add(dateSpinner);
        add(timeSpinner);

        // A change in either child goes through stateChanged to this spinner's own listeners.
        dateSpinner.addChangeListener(this);
        timeSpinner.addChangeListener(this);
    }

    /**
     * Gets the current date spinner value combined with the current time spinner
     * value (hours, minutes and seconds). Milliseconds are set to zero.
     *
     * @return the date
     */
    public Date getDate() {
        Calendar calDate = DateTimeSpinner.getCalendar(zoneOffset);
        Calendar calTime = DateTimeSpinner.getCalendar(zoneOffset);
        calDate.setTime(dateSpinner.getDate());
        calTime.setTime(timeSpinner.getTime());
        // Only the date fields come from dateSpinner. Its time of day is replaced by the time
        // spinner's hour, minute and second.
        calDate.set(Calendar.HOUR_OF_DAY,calTime.get(Calendar.HOUR_OF_DAY));
        calDate.set(Calendar.MINUTE, calTime.get(Calendar.MINUTE));
        calDate.set(Calendar.SECOND, calTime.get(Calendar.SECOND));
        calDate.set(Calendar.MILLISECOND, 0);
        return calDate.getTime();
    }

    /**
     * Sets the value of the spinner.
     *
     * @param value the new date
     */
    public void setDate(Date value){
        dateSpinner.setDate(value);
        timeSpinner.setTime(value);
    }

    // Static utility functions
    /**
     * Gets the calendar.
     *
     * @param zoneOffset the zone offset
     * @return the calendar
     */
    public static Calendar getCalendar(double zoneOffset) {
        // zoneOffset is multiplied by 1000 into milliseconds and negated, so 3600 gives a raw
        // offset of -3,600,000 ms, one hour behind UTC. The int cast drops fractions of a
        // millisecond. The zone id is "UTC" whatever the offset, and each call returns a new
        // Calendar.
        return Calendar.getInstance(new SimpleTimeZone((int)(-zoneOffset*1000),"UTC"));
    }

    /* (non-Javadoc)
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    public void stateChanged(ChangeEvent e) {
        notifyStateChanged();
    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#setEnabled(boolean)
     */
    public void setEnabled(boolean enabled) {
        dateSpinner.setEnabled(enabled);
        timeSpinner.setEnabled(enabled);
        // JPanel.setEnabled does not reach child components, so both children are set directly.
        super.setEnabled(enabled);
    }

    public void setSecondsEnabled(boolean secs){
        // Delegated to the time spinner, since the date part has no seconds.
        timeSpinner.setSecondsEnabled(secs);
    }

    public void setSecondsVisible(boolean secs){
        timeSpinner.setSecondsVisible(secs);
    }

    /**
     * Adds the change listener.
     *
     * @param l the l
     */
    public void addChangeListener(ChangeListener l) {
        // The list is created on the first add. Removing a listener before that does nothing.
        if (listeners==null) listeners = new Vector();
        listeners.addElement(l);
    }

    /**
     * Removes the change listener.
     *
     * @param l the l
     */
    public void removeChangeListener(ChangeListener l) {
        if (listeners==null) return;
        listeners.removeElement(l);
    }

    /**
     * Notify state changed.
     */
    protected void notifyStateChanged() {
        // Notify a copy of the listener list so listeners may change it meanwhile.
        Vector targets;
        synchronized(this) {
            if (listeners==null) return;
            targets = (Vector)listeners.clone();
        }

        ChangeEvent changeEvent = new ChangeEvent(this);
        for (int i=0;i<targets.size();i++) {
            ChangeListener target = (ChangeListener)targets.elementAt(i);
            target.stateChanged(changeEvent);
        }
    }

    public boolean isVerticalLayout() {
        return verticalLayout;
    }

    public void setVerticalLayout(boolean verticalLayout) {
        // Only the flag changes. The layout is chosen once in initialise, so an existing spinner
        // keeps its layout.
        this.verticalLayout = verticalLayout;
    }
}
