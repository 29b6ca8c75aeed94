/*
 * Drives the spinner components through their arrow buttons, TextSpinner "up" and "down" actions,
 * typed text and setters. Every date is checked through one formatter fixed to UTC. The tests
 * cover stepping with carry into the next day, clamping to bounds and to the length of the month,
 * format patterns, the 1970 date that TimeSpinner returns, and a TimestampSpinner showing another
 * time zone.
 */
package au.jalrara.app.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.GridLayout;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SpinnersTest {

    /**
     * Fixed to UTC so the expected strings do not depend on the machine's default zone.
     */
    static final SimpleDateFormat UTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static {
        UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Every ArrowButton inside the component in component order; tests pick buttons by index from
     * this list.
     */
    static List<ArrowButton> arrows(Component c) {
        return ComponentEnabledManagerTest.all(c, ArrowButton.class, new ArrayList<ArrowButton>());
    }

    @Test
    public void arrowsAndKeysStepTheSpinnersInAWindow() throws Exception {
        // 2024 is a leap year, so one day after 28 February is 29 February.
        Date d0 = UTC.parse("2024-02-28 23:59:30");
        IntegerSpinner is = new IntegerSpinner(5, 4, "int");
        DoubleSpinner ds = new DoubleSpinner(1.25, 6, "double", 2);
        DateSpinner date = new DateSpinner(d0, 0);
        TimeSpinner time = new TimeSpinner(d0, 0);
        DateTimeSpinner dt = new DateTimeSpinner(d0, 0);
        TimestampSpinner ts = new TimestampSpinner(d0, 0, "ts", TimestampSpinner.DATE_TIME);
        JFrame f = new JFrame();
        JPanel p = new JPanel(new GridLayout(0, 1));
        for (Component c : new Component[] {is, ds, date, time, dt, ts})
            p.add(c);
        f.add(p);
        SwingUtilities.invokeAndWait(() -> {
            f.pack();
            f.setVisible(true);
        });
        try {
            SwingUtilities.invokeAndWait(() -> {
                // With the maximum set to 7, three clicks on the first arrow go 5 → 6 → 7 → 7; the
                // last step is clamped.
                is.setMaximumValue(7);
                for (int i = 0; i < 3; i++)
                    arrows(is).get(0).doClick();
                // The second arrow steps down: 1.25 becomes 0.25.
                arrows(ds).get(1).doClick();
                ((TextSpinner) date.getComponent(0)).actionPerformed(new java.awt.event.ActionEvent(this, 0, "up"));
                ((TextSpinner) time.getComponent(0)).actionPerformed(new java.awt.event.ActionEvent(this, 0, "down"));
                // the minute field of the timestamp: 23:59 rolls into the next day
                arrows(ts).get(8).doClick();
            });
            assertEquals(7, is.getValue());
            assertEquals("0.25", ds.getText());
            // The date's first field (the day) stepped up from 28 to 29, which is valid in
            // February 2024.
            assertEquals("2024-02-29", UTC.format(date.getDate()).substring(0, 10));
            // The time's first field (the hour) stepped down from 23 to 22; minutes and seconds
            // are kept.
            assertEquals("22:59:30", UTC.format(time.getTime()).substring(11));
            // The DateTimeSpinner was not touched and still holds the start date.
            assertEquals("2024-02-28 23:59:30", UTC.format(dt.getDate()));
            // Stepping the minute from 59 to 00 carries into the hour and day: 23:59:30 becomes
            // 2024-02-29 00:00:30.
            assertEquals("2024-02-29 00:00:30", UTC.format(ts.getDate()));
        } finally {
            SwingUtilities.invokeAndWait(() -> f.dispose());
        }
    }

    @Test
    public void timeOfDayComesBackOnTheFirstDayOf1970() throws Exception {
        // Only the time of day survives: the result is 12:34:56 on 1 January 1970 in UTC.
        TimeSpinner time = new TimeSpinner(UTC.parse("2024-02-28 12:34:56"), 0);
        assertEquals("1970-01-01 12:34:56", UTC.format(time.getTime()));
    }

    @Test
    public void dayLimitFollowsMonthAndYear() throws Exception {
        // February 2023 has 28 days, so typing 31 into the day field gives 28.
        DateSpinner date = new DateSpinner(UTC.parse("2023-02-10 00:00:00"), 0);
        TextSpinner day = (TextSpinner) date.getComponent(0);
        day.getTextField().setText("31");
        assertEquals("2023-02-28", UTC.format(date.getDate()).substring(0, 10));
        // April has 30 days, so "up" on day 30 stays at 30 instead of rolling over or moving the
        // month.
        date.setDate(UTC.parse("2024-04-30 00:00:00"));
        day.actionPerformed(new java.awt.event.ActionEvent(this, 0, "up"));
        assertEquals("2024-04-30", UTC.format(date.getDate()).substring(0, 10));
    }

    @Test
    public void boundsClampTypedAndSetValues() {
        IntegerSpinner is = new IntegerSpinner(5);
        is.setMinimumValue(0);
        is.setFormatPattern("000");
        // -4 is below the minimum 0 and clamps to 0, which the "000" pattern shows as three
        // digits.
        is.setValue(-4);
        assertEquals("000", is.getText());
        // Lowering the maximum below the current 12 pulls the value down to 9, shown as "009".
        is.setText("12");
        is.setMaximumValue(9);
        assertEquals("009", is.getText());
        DoubleSpinner ds = new DoubleSpinner(4.5);
        ds.setMaximumValue(5);
        // Stepping up from 4.5 stops at the maximum, 5, and does not go past it.
        assertEquals("5", ds.incrementText());
    }

    @Test
    public void timestampZoneChangesTheFieldsNotTheInstant() throws Exception {
        Date d0 = UTC.parse("2024-02-28 23:59:30");
        // Display flags are OR-ed together; TZ adds the zone button.
        TimestampSpinner ts = new TimestampSpinner(d0, 0, null, TimestampSpinner.DMY_DATE_TIME | TimestampSpinner.TZ);
        // At GMT+10, 23:59:30 UTC is 09:59:30 on the next day, so the day field shows 29 and the
        // hour field shows 9 while getDate keeps the same instant.
        ts.setTimeZone(TimeZone.getTimeZone("GMT+10"));
        assertEquals(d0, ts.getDate());
        assertEquals(29, ts.field_[0].getValue());
        assertEquals(9, ts.field_[3].getValue());
        assertEquals("+10:00", ts.zoneButton_.getText());
    }

    @Test
    public void dayLimitFollowsAMonthChange() throws Exception {
        // Steps component 2 (the month) up from January 31; February 2023 has 28 days, so the day
        // clamps to 28.
        DateSpinner date = new DateSpinner(UTC.parse("2023-01-31 00:00:00"), 0);
        ((TextSpinner) date.getComponent(2)).actionPerformed(new java.awt.event.ActionEvent(this, 0, "up"));
        assertEquals("2023-02-28", UTC.format(date.getDate()).substring(0, 10));
    }
}
