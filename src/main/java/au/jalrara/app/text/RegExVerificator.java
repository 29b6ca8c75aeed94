package au.jalrara.app.text;

import au.jalrara.app.Loggable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.regex.Pattern;

/**
 * Vetoes a property change when the string form of its new value does not match a regular
 * expression as a whole. Without a pattern any value is accepted; a null or blank value is
 * accepted only when allowNull is set.
 */
public class RegExVerificator extends Loggable implements VetoableChangeListener {

  /**
   * Accepts a blank address; any other must read like name@host.domain.
   */
  public static final RegExVerificator EMAIL_VERIFICATOR =
      new RegExVerificator("[^@\\s]+@[^@\\s]+\\.[^@\\s]+", true);

  protected final Pattern pattern;
  boolean allowNull = true;

  public RegExVerificator(boolean allowNull) {
    this(null, allowNull);
  }

  protected RegExVerificator(String regex, boolean allowNull) {
    this.pattern = (regex == null) ? null : Pattern.compile(regex);
    this.allowNull = allowNull;
  }

  public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
    Object value = evt.getNewValue();
    if (!valid(value)) {
      if (allowNull)
        return;
      throw new PropertyVetoException("A value is required!", evt);
    }
    if (pattern != null && !pattern.matcher(String.valueOf(value).trim()).matches())
      throw new PropertyVetoException("The value is not of the expected form: " + value, evt);
  }
}
