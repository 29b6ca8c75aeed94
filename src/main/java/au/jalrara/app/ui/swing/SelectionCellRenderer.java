/*
 * Provides a combo box that serves as a table cell renderer and also keeps its choices exclusive
 * among peer boxes. When it gets an item event from another box, an item selected there is removed
 * from this box's list and an item deselected there is added back. Each box keeps a "no selection"
 * placeholder item. setNoSelection swaps that placeholder and fires an event with a custom state
 * value so peers that listen adopt the same placeholder. Any model set on the box is turned into a
 * PeerExclusiveComboBoxModel, a Vector-backed model that the outer class edits directly and sorts
 * after each change. Peers affect one another only if each is added as an ItemListener of the
 * others.
 */
package au.jalrara.app.ui.swing;

import au.jalrara.app.util.ParserUtils;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.MutableComboBoxModel;
import javax.swing.table.TableCellRenderer;

/**
 * Title: SelectionCellRenderer 
 *
 */
public class SelectionCellRenderer extends JComboBox implements TableCellRenderer,
        ItemListener
{
    public final static String DEFAULTNOSELECTION = new String(" Please Select...");

    /**
     * One above ItemEvent.DESELECTED, a state value that is neither SELECTED nor DESELECTED, used
     * to mark placeholder-change events.
     */
    protected final static int NOSELECTION_ITEM_CHANGED = ItemEvent.DESELECTED + 1;

    protected Object noselection = ""; // the name of the ... no selection text

    public SelectionCellRenderer(PeerExclusiveComboBoxModel<?> items)
    {
        super(items);
    }//constructor 

    protected SelectionCellRenderer()
    {
        // JComboBox's no-argument constructor installs a default model through setModel, which the
        // override below turns into an empty PeerExclusiveComboBoxModel.
        super(); 
    }//SelectionCellRenderer

    /**
     * Method getTableCellRendererComponent.
     * 
     * @param table
     * @param value
     * @param isSelected
     * @param hasFocus
     * @param row
     * @param column
     * @return Component
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
    {
        // Value, row and column are ignored, so every cell shows this one box with its current
        // selection.
        return this;
    }//getTableCellRendererComponent 

    /**
     * Method getPeerModel.
     * 
     * @return PeerExclusiveComboBoxModel
     */
    protected PeerExclusiveComboBoxModel getPeerModel()
    {
        // Relies on setModel having wrapped any other model type, so the cast holds for models set
        // through it.
        return (PeerExclusiveComboBoxModel) this.getModel();
    }

    /**
     * Method setModel.
     * 
     * @param aModel
     * @see javax.swing.JComboBox#setModel(javax.swing.ComboBoxModel)
     */
    public void setModel(ComboBoxModel aModel)
    {
        // Other models are copied element by element into a new, sorted peer model; their selected
        // item is not carried over, so the new model starts with no selection.
        if (!(aModel instanceof PeerExclusiveComboBoxModel))
        {
            Vector elements = new Vector(); 
            for (int i = 0; i < aModel.getSize(); i++)
                elements.add(aModel.getElementAt(i)); 

            super.setModel(new PeerExclusiveComboBoxModel(elements));
            return;
        }//if 
        super.setModel(aModel);
    }//setModel 

    /**
     * Method itemStateChanged.
     * 
     * @param e
     * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
     */
    public void itemStateChanged(ItemEvent e)
    {
        // Events this box fires itself are skipped, so its own placeholder change does not loop
        // back into this branch.
        if (e.getSource() == this)
            return; // changes to our model will propagate
        // A peer selected an item: it leaves this list unless it is the placeholder, and if it was
        // this box's selection the placeholder is selected instead.
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
            Object s = e.getItem();

            if (ParserUtils.valid(s))
            {
                if (ParserUtils.valid(noselection) && noselection.equals(s))
                    return;

                // Edits the Vector directly, so no list-interval events fire; revalidate at the
                // end refreshes the display.
                getPeerModel().items.removeElement(s);

                if (s.equals(getPeerModel().selectedObject))
                    getPeerModel().setSelectedItem(noselection);
            }

        } else if (e.getStateChange() == ItemEvent.DESELECTED)
        {
            // A peer let go of an item, so it comes back into this list if it is not already
            // there.
            Object s = e.getItem();

            if (ParserUtils.valid(s) && !getPeerModel().contains(s))
                getPeerModel().items.addElement(s);

        } else if (e.getStateChange() == NOSELECTION_ITEM_CHANGED)
        {
            // A peer changed its placeholder: the old one is dropped, the new one added if absent
            // and adopted, and it is selected only when this box showed the old placeholder or
            // nothing.
            getPeerModel().items.removeElement(noselection);

            if (ParserUtils.valid(e.getItem()) && !getPeerModel().contains(e.getItem()))
                getPeerModel().items.addElement(e.getItem());
            if ((noselection != null && noselection.equals(getPeerModel()
                    .getSelectedItem()))
                    || getPeerModel().getSelectedItem() == null)
            {
                noselection = e.getItem();
                getPeerModel().setSelectedItem(e.getItem());
            } else
            // selection is not the no selection item so set it by forcing a reselect
            {
                noselection = e.getItem();
                getPeerModel().setSelectedItem(getPeerModel().getSelectedItem());
            }//else 
        }//else if

        // Sorting after every event keeps the list ordered; Collections.sort throws
        // ClassCastException if the items are not mutually comparable.
        getPeerModel().sort();

        revalidate();
    }//itemChanged 

    public Object getNoSelection()
    {
        return noselection;
    }//getNoSelection 

    public void setNoSelection(Object noselection)
    {
        // The old placeholder is removed first, while this.noselection still holds it, then the
        // new one is added if it passes valid and is absent.
        getPeerModel().items.removeElement(this.noselection);

        if (ParserUtils.valid(noselection) && !getPeerModel().contains(noselection))
            getPeerModel().items.addElement(noselection);

        getPeerModel().sort();

        // The selection check still uses the old placeholder, so a box showing the old placeholder
        // or nothing moves to the new one, while a real choice is kept.
        if ((this.noselection != null && this.noselection.equals(getPeerModel()
                .getSelectedItem()))
                || getPeerModel().getSelectedItem() == null)
        {
            this.noselection = noselection;
            getPeerModel().setSelectedItem(noselection);
        } else
        // selection is not the no selection item so set it by forcing a reselect
        {
            this.noselection = noselection;
            getPeerModel().setSelectedItem(getPeerModel().getSelectedItem());
        }//else 

        revalidate();
        // Fired after the local update so listening peers run their NOSELECTION_ITEM_CHANGED
        // branch with the new placeholder as the item.
        fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_FIRST,
                noselection, SelectionCellRenderer.NOSELECTION_ITEM_CHANGED));
    }//setNoSelection

    /**
     * Mutable combo model kept in a Vector; V must be Comparable so that Collections.sort can
     * order the items.
     */
    public static class PeerExclusiveComboBoxModel<V extends Comparable> extends
            AbstractListModel implements MutableComboBoxModel
    {

        /**
         * Package-private so the outer class can add and remove items directly, bypassing this
         * model's interval events.
         */
        Vector items;

        /**
         * setSelectedItem does not check membership, so the selection may be an object that is no
         * longer in items.
         */
        Object selectedObject = null;

        /**
         * Constructor for PeerExclusiveComboBoxModel.
         * 
         * @param c
         */
        public PeerExclusiveComboBoxModel(JComboBox c)
        {
        }

        public PeerExclusiveComboBoxModel(Vector<V> items)
        {
            // Copies the caller's vector before sorting, so the caller's order is left as it was.
            this.items = new Vector<V>(items);
            Collections.sort(this.items);
        }//PeerExclusiveComboBoxModel

        protected void sort()
        {
            Collections.sort(items);
        }

        protected boolean contains(Object e)
        {
            return items.contains(e);
        }//contains 

        /**
         * @param anObject
         * @see javax.swing.MutableComboBoxModel#setSelectedItem(Object)
         */
        public void setSelectedItem(Object anObject)
        {
            // Fires only on a real change; null to null or an equal object does nothing.
            if ((selectedObject != null && !selectedObject.equals(anObject))
                    || (selectedObject == null && anObject != null))
            {
                selectedObject = anObject;
                // An index range of -1 to -1 is the Swing list-model way of signalling that the
                // selection changed rather than any element.
                fireContentsChanged(this, -1, -1);
            }
        }

        /**
         * @return Object
         * @see javax.swing.MutableComboBoxModel#getSelectedItem()
         */
        public Object getSelectedItem()
        {
            return selectedObject;
        }

        /**
         * @return int
         * @see javax.swing.ListModel#getSize()
         */
        public int getSize()
        {
            return items.size();
        }

        /**
         * @param index
         * @return Object
         * @see javax.swing.ListModel#getElementAt(int)
         */
        public Object getElementAt(int index)
        {
            // Out-of-range indexes return null instead of throwing, which removeElementAt relies
            // on at the list's ends.
            if (index >= 0 && index < items.size())
                return items.elementAt(index);
            else
                return null;
        }//getElementAt

        /**
         * @param anObject
         * @return int
         * @see javax.swing.MutableComboBoxModel#getIndexOf(Object)
         */
        public int getIndexOf(Object anObject)
        {
            return (items.indexOf(anObject));
        }

        /**
         * @param anObject
         * @see javax.swing.MutableComboBoxModel#addElement(Object)
         */
        public void addElement(Object anObject)
        {
            // Appends without sorting; the first non-null element added to an empty model with no
            // selection also becomes the selection.
            items.addElement(anObject);
            fireIntervalAdded(this, items.size() - 1, items.size() - 1);
            if (items.size() == 1 && selectedObject == null && anObject != null)
            {
                setSelectedItem(anObject);
            }
        }

        /**
         * @param anObject
         * @param index
         * @see javax.swing.MutableComboBoxModel#insertElementAt(Object, int)
         */
        public void insertElementAt(Object anObject, int index)
        {
            items.insertElementAt(anObject, index);
            fireIntervalAdded(this, index, index);
        }

        /**
         * @param index
         * @see javax.swing.MutableComboBoxModel#removeElementAt(int)
         */
        public void removeElementAt(int index)
        {
            // Identity comparison; removing the selected item moves the selection to its
            // neighbour, e.g. items [a, b, c] with a selected and index 0 removed selects b, with
            // c selected and index 2 removed selects b, and a lone item leaves null.
            if (getElementAt(index) == selectedObject)
            {
                if (index == 0)
                {
                    setSelectedItem((getSize() == 1 ? null : getElementAt(index + 1)));
                } else
                {
                    setSelectedItem(getElementAt(index - 1));
                }
            }

            items.removeElementAt(index);

            fireIntervalRemoved(this, index, index);
        }//removeElementAt

        /**
         * @param anObject
         * @see javax.swing.MutableComboBoxModel#removeElement(Object)
         */
        public void removeElement(Object anObject)
        {
            // Only the first equal occurrence is removed; an absent object is ignored.
            int index = items.indexOf(anObject);
            if (index != -1)
            {
                removeElementAt(index);
            }
        }//removeElement

        /**
         * @see javax.swing.MutableComboBoxModel#removeAllElements()
         */
        public void removeAllElements()
        {
            // The selection is cleared even when the list is already empty, but an event fires
            // only when there were items, covering the whole old range.
            if (items.size() > 0)
            {
                int firstIndex = 0;
                int lastIndex = items.size() - 1;
                items.removeAllElements();
                selectedObject = null;
                fireIntervalRemoved(this, firstIndex, lastIndex);
            } else
            {
                selectedObject = null;
            }
        }//removeAllElements 

    }//class PeerExclusiveComboBoxModel 

}//class SelectionCellRenderer
