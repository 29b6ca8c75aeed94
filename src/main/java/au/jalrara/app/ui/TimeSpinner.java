/*
 * Builds a time-of-day editor from three two-digit IntegerSpinner fields for hour, minute and
 * second, separated by colon labels. It converts between those fields and a Date through a
 * Calendar for the stored zone offset: setTime splits a Date into fields, and getTime rebuilds a
 * Date on 1 January 1970 in that zone. Edits in any field reach this panel through stateChanged
 * and are passed on as a ChangeEvent, with the TimeSpinner as its source, to this panel's own
 * listeners.
 */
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
 * A spinner for specifying a time of day.
 */
public class TimeSpinner extends JPanel implements ChangeListener {


    private IntegerSpinner hour = new IntegerSpinner(0, 2, "Hour of day", false);
    private IntegerSpinner minute =  new IntegerSpinner(0, 2, "Minute of hour", false);
    private IntegerSpinner second =  new IntegerSpinner(0, 2, "Second of minute", false);
    private JLabel minutePrefix = new JLabel(":");
    private JLabel secondsPrefix = new JLabel(":");

    /**
     * Both getTime and setTime pass this to DateTimeSpinner.getCalendar, so a Date is read back in
     * the same zone it was set in.
     */
    private double zoneOffset = 0;

    private Vector listeners = null;
    private boolean secondsEnabled = true;


    /**
     * Construct a time spinner with the specified date time value and zone offset.
     */
    public TimeSpinner(Date value, double zoneOffset) {
        initialise(value, zoneOffset);
    }


    /**
     * Construct a time spinner with the specified date time value, zone offset and tooltip text.
     */
    public TimeSpinner(Date value, double zoneOffset, String toolText) {
        // The tooltip goes on the panel, not on the individual spinners.
        setToolTipText(toolText);
        initialise(value, zoneOffset);
    }




    private void initialise(Date value, double zoneOffset) {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        hour.setFormatPattern("00");
        minute.setFormatPattern("00");
        second.setFormatPattern("00");
        this.zoneOffset = zoneOffset;

        add(hour);
        add(minutePrefix);
        add(minute);
        add(secondsPrefix);
        add(second);

        hour.setMinimumValue(0);
        hour.setMaximumValue(23);
        minute.setMinimumValue(0);
        minute.setMaximumValue(59);
        second.setMinimumValue(0);
        second.setMaximumValue(59);

        // The starting value is set before this panel registers with the spinners, so it does not
        // reach this panel's listeners.
        setTime(value);
        second.addChangeListener(this);
        minute.addChangeListener(this);
        hour.addChangeListener(this);
    }





    /**
     * Get the time as a date value (presumably represented with only an hour, minute and second field filled).
     */
    public Date getTime() {
        Calendar cal = DateTimeSpinner.getCalendar(zoneOffset);
        // A hidden seconds field counts as zero, so fields 13, 5 and 42 with seconds hidden give
        // 13:05:00 on 1 January 1970. This set call does not touch milliseconds, so they stay as
        // getCalendar left them.
        cal.set(1970, Calendar.JANUARY, 1, hour.getValue(), minute.getValue(), second.isVisible() ? second.getValue() : 0);
        return cal.getTime();
    }


    /**
     * Set the time.
     */
    public void setTime(Date value) {
        Calendar cal = DateTimeSpinner.getCalendar(zoneOffset);
        cal.setTime(value);
        // HOUR_OF_DAY runs 0 to 23, matching the hour range set in initialise; the date part of
        // value is dropped.
        hour.setValue(cal.get(Calendar.HOUR_OF_DAY));
        minute.setValue(cal.get(Calendar.MINUTE));
        second.setValue(cal.get(Calendar.SECOND));
    }



    public void setEnabled(boolean enabled) {
        hour.setEnabled(enabled);
        minute.setEnabled(enabled);
        // The seconds field is enabled only if setSecondsEnabled has not turned it off, so
        // enabling the whole panel keeps a locked seconds field disabled.
        second.setEnabled(enabled && secondsEnabled);
        super.setEnabled(enabled);
    }


    /**
     * Set whether or not seconds are allowed to be modified by user.
     */
    public void setSecondsEnabled(boolean secs) {
        this.secondsEnabled = secs;
        // This takes effect at once, whatever the panel's own enabled state; a later setEnabled
        // combines both flags.
        second.setEnabled(secs);
        secondsPrefix.setEnabled(secs);
    }



    public void setSecondsVisible(boolean secs) {
        // Visibility also decides whether getTime reads the seconds field or uses zero.
        second.setVisible(secs);
        secondsPrefix.setVisible(secs);
    }




    public void stateChanged(ChangeEvent e) {
        notifyStateChanged();
    }





    public void addChangeListener(ChangeListener l) {
        if(listeners == null)
            listeners = new Vector();
        listeners.addElement(l);
    }


    public void removeChangeListener(ChangeListener l) {
        if(listeners == null)
            return;
        listeners.removeElement(l);
    }



    /**
     * A copy of the listener list is iterated, so a listener that adds or removes listeners inside
     * stateChanged does not change this round.
     */
    protected void notifyStateChanged() {
        Vector targets;
        synchronized(this) {
            if(listeners == null)
                return;
            targets = (Vector)listeners.clone();
        }

        // All listeners share one event, whose source is this panel rather than the spinner that
        // changed.
        ChangeEvent changeEvent = new ChangeEvent(this);
        for(int i = 0; i < targets.size(); i++) {
            ChangeListener target = (ChangeListener)targets.elementAt(i);
            target.stateChanged(changeEvent);
        }
    }










}
