/*
 * Vetoes property changes whose new value is not numeric, converting Number instances directly and
 * anything else through its string form, then checking the result against optional inclusive
 * limits.
 */
package au.jalrara.app.text;

import au.jalrara.app.Loggable;
import au.jalrara.data.Range;

/**
 * Verifies that a value is a Number and, if limits are given, that it lies
 * within these limits.
 *
 */
public class NumberVerificator extends Loggable implements java.beans.VetoableChangeListener {

    Range limits;
    /**
     * When true, values rejected by the inherited valid check are accepted without any numeric
     * test.
     */
    boolean allowNull=true;

    public NumberVerificator() {this.limits=null;}
    public NumberVerificator(Range l) {this.limits=l;}
    public NumberVerificator(Range l, boolean allowNull)
    {this.limits=l;this.allowNull=allowNull;}
    public NumberVerificator(boolean allowNull)
    {this.limits=null;this.allowNull=allowNull;}




    @Override
    public void vetoableChange (java.beans.PropertyChangeEvent evt)
    throws java.beans.PropertyVetoException {
        // With allowNull off, a null value reaches parsing as the string "null", which
        // Double.valueOf rejects, so it is vetoed.
        if (allowNull && !valid( evt.getNewValue()))
            return;
        // test is we deal with a number here
        Double d;
        if (evt.getNewValue() instanceof Number)
             {d=new Double(((Number)evt.getNewValue()).doubleValue());}
        else {
          try { d=Double.valueOf(String.valueOf(evt.getNewValue()));}
          catch (Exception e) {throw new java.beans.PropertyVetoException("Assignment is not a Number!", evt);}
      }
      if (limits!=null) {
          // Bounds are inclusive: with limits 0 to 10, "10" passes while "12" becomes 12.0 and
          // fails the upper test.
          if (d < limits.getLower())
              throw new java.beans.PropertyVetoException("Value exceeds lower limit: "+
                                                        d.doubleValue()+" < "+limits.getLower(), evt);
          if (d > limits.getUpper())
              throw new java.beans.PropertyVetoException("Value exceeds upper limit: "+
                                                        d.doubleValue()+" > "+limits.getUpper(), evt);
      }
    }



}
