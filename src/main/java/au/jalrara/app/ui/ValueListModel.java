package au.jalrara.app.ui;

import au.jalrara.app.util.containers.StateVector;

import java.util.Collection;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/** A subclass of the ComboBoxModel model where the underlying out data
 * behind the Items displayed in the ComboBox is different than the one
 * the user chooses.
 * TODO: update the model to cover adding items, removing items etc
 */

public  class ValueListModel extends DefaultComboBoxModel {

   public static final long serialVersionUID= 12345678901268L;
  //Somtimes the Model might need to have different values
  //than what the user sees (ID can be 50005 but user has
 //anme 'ANZIC' and 'Agriculture'
  private StateVector values=null;

  public ValueListModel() {
   super();
  }

  public ValueListModel(Object[] items) {
    super(items);
  }

  public ValueListModel(Vector items) {
    super(items);
  }

  public ValueListModel(Collection items) {
    super(new Vector(items));
  }

  /**
   * Row 0 holds the displayed items and row 1 their values, so at least two rows are needed.
   */
  public ValueListModel(Object[][] items) {
     super(items[0]);
    setValues(new StateVector(items[1]));
  }

  public ValueListModel(Collection items, Collection values) {
  super(new Vector(items));
  setValues(new StateVector(values));
  }

  protected StateVector getValues() {
  return values;

  }

  protected void setValues(StateVector values) {
  this.values=values;

  }

  /**
   * Without a value list, the displayed item itself serves as its value.
   */
  public Object getValue(int i) {
   if (getValues()==null)  {
     return super.getElementAt(i);
   }
   else {
    return getValues().elementAt(i);
   }

  }

   /**
    * This looks up the first equal item and returns null when the item is absent.
    */
   public Object getValue(Object item) {
    int i=getIndexOf(item);
    if (i>-1) {
      return getValue(i);

    }
    else {
    return null;
    }

   }


   /**
    * Items and values stay aligned only while every change goes through these two-argument
    * methods. The inherited insert, add and remove methods alter the items alone.
    */
   public synchronized void insertElementAt(Object anObject,Object value, int index) {
    if (getValues()!=null) {
    getValues().insertElementAt(value,index);
    }
    insertElementAt(anObject,index);
}



  public synchronized void addElement(Object anObject, Object value) {
   if (getValues()!=null) {
    getValues().add(value);
   }
   addElement(anObject);

  // Compare the sizes of the applied and object sets, if they are different then integrity of the array failed
   if (getValues()!=null && getValues().size()!= getSize()) {
     throw new java.lang.IllegalStateException("Name and value index do not match" +
                                               " anymore, illegal state!");
   }

  }



}//end ValueListModel
