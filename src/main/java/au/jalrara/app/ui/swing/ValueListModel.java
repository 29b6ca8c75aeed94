package au.jalrara.app.ui.swing;

import au.jalrara.app.util.containers.StateVector;

import java.util.Collection;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * A combo box model of display names with an optional parallel list of values. Without values,
 * each name stands as its own value.
 */
public class ValueListModel extends DefaultComboBoxModel {

  public static final long serialVersionUID = 12345678901268L;
  private StateVector values = null;


  public ValueListModel() {
    super();
  }

  public ValueListModel(Object[] items) {
    super(items);
  }

  public ValueListModel(Vector items) {
    super(items);
  }

  /** Creates a value list model with same values as name or shorthand
   * @param items Collection of string items
   */
  public ValueListModel(Collection items) {
    super(new Vector(items));
  }

  /**
   * creates a layered string list, accepting both names and corresponding values thereof.
   * the first element contains the name vector and the second the values
   * @param keyValue
   */
  public ValueListModel(Object[][] keyValue) {
    // keyValue[0] holds the names and keyValue[1] the values, so at least two rows are required.
    super(keyValue[0]);
    setValues(new StateVector(keyValue[1]));
  }


  /** Creates a model with a list of names and values
   * @param keys
   * @param values
   */
  public ValueListModel(Collection keys, Collection values) {
    super(new Vector(keys));
    setValues(new StateVector(values));
  }


  /**
   * @return Returns the values.
   */
  protected StateVector getValues() {
    return values;
  }

  /**
   * @param values The values to set.
   */
  protected void setValues(StateVector values) {
    this.values = values;
  }

  /** Returns the real value associated with the name
   */
  public Object getValue(int i) {
    // Inherited add and remove methods change only the names, so the two lists can drift apart
    // unless the two-argument methods below are used.
    if (getValues() == null)
      return super.getElementAt(i);
    else
      return getValues().elementAt(i);
  }


  /** Returns value corresponding to name
   */
  public Object getValue(Object item) {
    int i = getIndexOf(item);
    // getIndexOf returns -1 for an unknown name, which yields null here.
    if (i > -1)
      return getValue(i);
    else
      return null;
  }



  /* (non-Javadoc)
   * @see javax.swing.DefaultComboBoxModel#insertElementAt(java.lang.Object, int)
   */
  public synchronized void insertElementAt(Object anObject, Object value, int index) {
    // The value goes to the same index as the name, keeping the lists parallel.
    if (getValues() != null)
      getValues().insertElementAt(value, index);
    insertElementAt(anObject, index);
  }

  /* (non-Javadoc)
   * @see javax.swing.DefaultComboBoxModel#addElement(java.lang.Object)
   */
  public synchronized void addElement(Object anObject, Object value) {
    if (getValues() != null)
      getValues().add(value);
    addElement(anObject);
    // The check runs after both adds, so on failure the entry remains in both lists. getIndexOf
    // returns the first match, so a name already present earlier also triggers it.
    if (getValues() != null && getValues().elementAt(getIndexOf(anObject)) != value)
      throw new IllegalStateException("Name and value index do not match anymore, illegal state!");
  }

}
