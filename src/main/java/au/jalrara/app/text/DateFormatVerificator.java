/*
 * Vetoes bean property changes whose new value is neither a Date nor a String that one of its
 * DateFormats can parse. Formats are tried in array order, and the first successful parse accepts
 * the value. allowNull, true by default, decides how null and invalid values are handled.
 */
package au.jalrara.app.text;

import au.jalrara.app.Loggable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class DateFormatVerificator extends Loggable implements
        VetoableChangeListener {
    protected final DateFormat[] formats;
    boolean allowNull = true;

    public DateFormatVerificator() {
        // Holds the DATEFORMATS array itself, so a change to that array also changes what this
        // verifier accepts.
        formats = DateTime.DATEFORMATS;
    }

    public DateFormatVerificator(final boolean allowN) {
        this();
        allowNull = allowN;

    }

    public DateFormatVerificator(final DateFormat format) {
        formats = new DateFormat[] { format };
    }

    public DateFormatVerificator(final DateFormat[] format) {
        formats = format;
    }

    public void vetoableChange(final PropertyChangeEvent evt)
            throws PropertyVetoException {
        Date d;
        // When allowNull is set and valid returns false for the new value, the change is accepted
        // without the checks below.
        if (allowNull && !valid(evt.getNewValue()))
            return;
        if (!allowNull && evt.getNewValue() == null)
            throw new PropertyVetoException("The value cannot be null!", evt);
        if (evt.getNewValue() instanceof String) {
            for (int i = 0; i < formats.length; i++)
                try {
                    d = formats[i].parse((String) evt.getNewValue());
                    if (d != null)
                        return;
                } catch (final ParseException e) {
                }
            throw new PropertyVetoException(
                    new StringBuilder(
                            "The value cannot be parsed as a Date! ").append(
                            (String) evt.getNewValue()).toString(), evt);
        }
        // Values of any type other than String also reach the end of the method and are accepted.
        if (evt.getNewValue() instanceof Date) {
            return;
        }
    }
}
