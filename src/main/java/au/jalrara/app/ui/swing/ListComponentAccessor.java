/*
 * Connects data to a JComboBox for UI_SELECTION, or to a JList for UI_LIST and UI_MLIST, through a
 * Swing model. importData builds or accepts the model, and createUI creates the component once and
 * installs any model already held. Either may be called first, because each pushes the model to
 * the other's result when one exists. exportData reads back the combo box's selected item, or the
 * list model's toString.
 */
package au.jalrara.app.ui.swing;

import au.jalrara.data.DataUtilities;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListModel;

public class ListComponentAccessor extends AbstractComponentAccessor {

    private ListModel model;
    
    private JComponent comp;
    
    public ListComponentAccessor() {
        super(UI_SELECTION);
    }

    /**
     * Any type other than the three list kinds is rejected after super has stored it.
     */
    public ListComponentAccessor(long type) {
       super(type);
       if (type != UI_SELECTION && type != UI_MLIST && type != UI_LIST) {
           throw new IllegalArgumentException("Invalid type, only selection and lists are allowed!");
       }   
    }
    
    public Object importData(Object data) {
       // A null collection means the data could not be turned into one, so the data must then
       // already be a model of the right kind.
       Collection c = DataUtilities.arrayToCollection(data);
       if (uiType == UI_SELECTION) {
           if (c == null) {
               if (!(data instanceof ComboBoxModel)) {
                   throw new IllegalArgumentException("Invalid data, no valid data was extracted from the parameter!");
               } else {
                   model = (ListModel) data;
               }
           } else { 
               // The collection is copied into a Vector, so later changes to it do not reach the
               // combo box.
               model = new DefaultComboBoxModel(new Vector(c));
           }
           if (comp != null) {
               ((JComboBox) comp).setModel((ComboBoxModel) model);
           }
       } else {
           if (c != null) {
               Iterator it = c.iterator();
               // Elements are added in the collection's iteration order.
               model = new DefaultListModel();
               while (it.hasNext()) {
                   ((DefaultListModel) model).addElement(it.next());
               }
           } else {
               if (!(data instanceof ListModel)) {
                   throw new IllegalArgumentException("Invalid data, no valid data was extracted from the parameter!");
               } else {
                   model = (ListModel) data;
               }
           }
           if (comp != null) {
               ((JList) comp).setModel(model);
           }
       }
       // Null when a ready-made model was passed in.
       return c;
    }

    public JComponent createUI() {
        if (comp == null) {
            comp = SwingComponentFactory.getInstance().extractComponent(uiType);
            if (model != null) {
                if (uiType == UI_SELECTION) {
                    ((JComboBox) comp).setModel((ComboBoxModel) model);
                } else {
                    ((JList) comp).setModel(model);
                }
            }
        }
        return comp;
    }

    public Object exportData(Object data) {
        if (uiType == UI_SELECTION && model != null) {
            return ((ComboBoxModel) model).getSelectedItem();
        }
        // For lists the result is the model's toString, not a selection; the argument is ignored
        // in either case.
        return model != null ? model.toString() : null;
    }

    public void populateUI(JComponent c) {
       if (c == null) {
          c = this.createUI();
       } else {
           // A component passed in gets the model but is not remembered in comp, so later
           // importData calls do not update it.
           if ((c instanceof JComboBox) && (uiType == UI_SELECTION)) {
               ((JComboBox) c).setModel((ComboBoxModel) model);
           } else if ((c instanceof JList) && (uiType == UI_MLIST || uiType == UI_LIST)) {
               ((JList) c).setModel(model);
           } else {
               throw new IllegalArgumentException("Invalid ui component, component doesn't match this ui type!");
           }
       }
    }

    public void setLimits(Object o) {
    }

    public void setTypeLimit(Class type) {
    }

    public String toString(Object data) {
        return null;
    }
}
