/*
 * Modal dialog for choosing the time zone used to display plot data, offering UTC, the computer's
 * local zone, or a fixed offset from a list of whole and half hours between UTC-12:00 and
 * UTC+13:00. Each action stores the chosen zone in timeZone, updates the radio buttons and
 * publishes the zone to the feature manager under DMPL_PLOT, so a choice takes effect at once.
 * setup shows the dialog, and getTimeZone returns the last choice.
 */
package au.jalrara.dmpl.ui;

import au.jalrara.dmpl.DMPLConstants;
import au.jalrara.dmpl.DMPLFeatureManager;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JRadioButton;

public class TimeZoneDialog extends JDialog implements ActionListener,DMPLConstants{
    /**
     * Action commands that actionPerformed uses to tell the four controls apart.
     */
    private static String UTC_ACTION = "UTC";
    private static String LOCAL_ACTION = "Local_Time";
    private static String DISMISS_ACTION = "Dismiss";
    private static String LIST_ACTION = "List";

    JRadioButton buttonUTC;
    JRadioButton buttonLocal;
    JButton buttonDismiss;
    JComboBox timeZoneList;
    TimeZone timeZoneUTC = null;
    TimeZone timeZoneLocal = null;
    TimeZone timeZone;
    /**
     * Sized for the 51 labels makeAllZones writes.
     */
    String[] allZones = new String[51];
	

    public TimeZoneDialog(Frame parent) {
        super(parent,"Select a time zone",true);
        timeZoneUTC = TimeZone.getTimeZone("UTC");
        timeZoneLocal = TimeZone.getDefault();
        // UTC is the default until setup supplies a starting zone.
        timeZone = timeZoneUTC;
        setLayout(new FlowLayout(FlowLayout.LEFT,10,10));
        
        buttonUTC = new JRadioButton(UTC_ACTION);
        buttonUTC.setActionCommand(UTC_ACTION);
        buttonUTC.addActionListener(this);
        buttonUTC.setToolTipText("Display data in UTC+00");

        buttonLocal = new JRadioButton("Local Time");
        buttonLocal.setActionCommand(LOCAL_ACTION);
        buttonLocal.addActionListener(this);
        buttonLocal.setToolTipText("Display data in the time zone of your computer");

        buttonDismiss = new JButton("Dismiss");
        buttonDismiss.setActionCommand(DISMISS_ACTION);
	    buttonDismiss.addActionListener(this);

        makeAllZones();
        timeZoneList = new JComboBox(allZones);
        timeZoneList.setActionCommand(LIST_ACTION);
        timeZoneList.addActionListener(this);
        timeZoneList.setToolTipText("Display data in a chosen time zone. Positive is east of Greenwich. Sydney is UTC+08:00");

        add(buttonUTC);
        add(buttonLocal);
        add(timeZoneList);
        add(buttonDismiss);
        timeZoneList.setSelectedItem("UTC+00:00");
        setResizable(false);
	    // Placed 100 px right of and below the parent, which must be showing on screen for its
	    // location to be read.
	    Point loc = parent.getLocationOnScreen();
	    loc.translate(100, 100);
	    setLocation(loc);
        invalidate();
        pack();
    }

    private void setButtons() {
            // set buttons
            buttonUTC.setSelected(timeZone.equals(timeZoneUTC));
            buttonLocal.setSelected(timeZone.equals(timeZoneLocal));
    }

    /**
     * Selects the list entry for tz's offset at the current instant, so a zone with daylight
     * saving maps to its present offset.
     */
    private void matchComboBoxTime(TimeZone tz) {
            long now = (new Date()).getTime();
            long offsetMSecs = tz.getOffset(now);
            // Converts milliseconds to hours, so 5.5 means five and a half hours east.
            double offset = offsetMSecs / (1000.0*60*60);
            // truncate towards zero so that e.g. -3.5 gives "-03:30"
            int offsetHours = (int)offset;

            // An offset of 5.5 gives 5 hours and 30 minutes, shown as UTC+05:30.
            int offsetMins = (int)Math.abs((offset - offsetHours) * 60);

            String offsetStr = String.format("UTC%+03d:%02d",offsetHours,offsetMins);
            timeZoneList.setSelectedItem(offsetStr);
            // Set after the selection, so tz replaces any zone the list's own action handler
            // derived from the offset label.
            timeZone = tz;
    }

    /**
	 *
	 * @param startingTZ starting time zone
	 */
    public void setup(TimeZone startingTZ) {
            // input parameters
            timeZone = startingTZ;
            setButtons();
            // Because the dialog is modal, this returns only after the dialog is hidden.
            setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            if (cmd.equals(UTC_ACTION)) {
                    matchComboBoxTime(timeZoneUTC);
            }
            else if (cmd.equals(LOCAL_ACTION)) {
                    matchComboBoxTime(timeZoneLocal);
            }
            else if (cmd.equals(DISMISS_ACTION)) {
                    // Dismiss hides the dialog and still falls through to republish the current
                    // zone.
                    setVisible(false);
            }
            else if (cmd.equals(LIST_ACTION)) {
                    String selected = (String) timeZoneList.getSelectedItem();
                    // TimeZone.getTimeZone accepts custom ids in the form GMT+hh:mm, so the UTC
                    // prefix is swapped before lookup.
                    selected = selected.replace("UTC","GMT");
                    timeZone = TimeZone.getTimeZone(selected);
            }
            setButtons();
            DMPLFeatureManager.getInstance().setTimeZone("DMPL_PLOT",timeZone);

    }

    public TimeZone getTimeZone() {
            return timeZone;
    }

	/**
	 * Fills allZones in ascending offset order: UTC-12:00, then a :30 and a :00 label for each of
	 * -11 to -1, three labels around zero, a :00 and a :30 label for each of 1 to 12, and finally
	 * UTC+13:00, 51 labels in all.
	 */
	private void makeAllZones() {
	    int z = -1;
	    for (int i=-12; i<14; i++) {
	            z++;
	            if (i<0) {
	                    // need to do 30mins first
	                    if (i != -12) {
	                            // For negative hours the :30 label comes first, since -11:30 is
	                            // further west than -11:00.
	                            allZones[z] = String.format("UTC%+03d:30",i);
	                            // increment z
	                            z++;
	                    }
	                    allZones[z] = String.format("UTC%+03d:00",i);
	            } else if (i>0) {
	                    allZones[z] = String.format("UTC%+03d:00",i);
	                    // do half hour next
	                    if (i != 13) {
	                            z++;
	                            allZones[z] = String.format("UTC%+03d:30",i);
	                    }
	            } else {
	                    // zero - special case
	                    allZones[z] = "UTC-00:30";
	                    z++;
	                    allZones[z] = "UTC+00:00";
	                    z++;
	                    allZones[z] = "UTC+00:30";
	            }
	    }
	}

}
