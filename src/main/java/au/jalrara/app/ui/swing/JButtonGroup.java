/*
 * Builds a panel of buttons from a collection of buttons, Actions, labels or label arrays, lays
 * them out in a grid, and creates new buttons as check boxes, toggle buttons, radio buttons or
 * plain buttons according to the flags in type. initialise(Collection) turns the input into the
 * buttons vector, and then initialise() picks the layout and adds the buttons. Later calls to
 * addButton or setType rebuild the panel through reset. setSelection matches string values against
 * each button's action values and name, and getSelection collects them back. Every button click is
 * passed on to the registered ChangeListeners as a ChangeEvent from this panel.
 */
package au.jalrara.app.ui.swing;

import au.jalrara.app.ui.ButtonAction;
import au.jalrara.app.ui.JLoggablePanel;
import au.jalrara.app.ui.UIConstants;
import au.jalrara.app.util.ParserUtils;

import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
This class is used to represent a button panel. The buttons can be
added one at a time or from an existing collection. The number 
of rows and columns to be used can be defined.

It also supports attaching Actions to the buttons.
*/
public class JButtonGroup extends JLoggablePanel
implements ActionListener, UIConstants
{
    /**
     * Holds AbstractButtons once initialise(Collection) has run; the int-only constructors leave
     * it null, so buttons can only be added after that call.
     */
    Vector buttons;
    /**
     * Created by doRadioButtons, for exclusive toggle buttons or for exclusive sets of more than
     * two buttons.
     */
    ButtonGroup group;
    Vector changeListeners;
    /**
     * Guards initialise() against running twice; reset clears it to force a rebuild.
     */
    boolean initialised = false;
    int type;
    /**
     * Number of grid rows (hgrid) and columns (vgrid); -1 leaves that dimension to be worked out
     * from the button count.
     */
    int hgrid = -1;
    int vgrid = -1;
    
    public JButtonGroup()
    {
        this(UI_RADIO);
    }
    
    public JButtonGroup(int t)
    {
        super();
        type = t;
    }
    
    public JButtonGroup(Collection buttons)
    {
        // this() sets the type to UI_RADIO before the buttons are created, so they are built for
        // that type.
        this();
        initialise(buttons);
    }
    
    public JButtonGroup(int t, int hg, int vg)
    {
        super();
        hgrid = hg;
        vgrid = vg;
        type = t;
    }
    
    public JButtonGroup(Collection buttons, int hg, int vg)
    {
        this();
        hgrid = hg;
        vgrid = vg;
        initialise(buttons);
    }
    
    public void initialise(Collection b)
    {
        // The type of the first element decides how every element is cast, so the collection must
        // not mix kinds. An empty collection makes firstElement throw NoSuchElementException, and
        // a first element of any other type leaves buttons unchanged.
        Vector v = new Vector(b);
        if(v.firstElement() instanceof AbstractButton)
            buttons = v;
        else if(v.firstElement() instanceof Action)
        {
            buttons = new Vector();
            for(int i = 0; i < v.size(); i++)
            buttons.add(createButton((Action)v.elementAt(i)));
        }
        else if(v.firstElement() instanceof String)
        {
             buttons = new Vector();
             for(int i = 0; i < v.size(); i++)
                buttons.add(createButton(((String)v.elementAt(i))));
        }
        else if(v.firstElement() instanceof String[])
        {
            buttons = new Vector();
            for(int i = 0; i < v.size(); i++)
            {
                String[] s = (String[])v.elementAt(i);
                if(s != null)
                switch(s.length)
                {                 
                    case 1: buttons.add(createButton(s[0])); break;
                    case 2: buttons.add(createButton(s[0], s[1])); break;
                    case 3: buttons.add(createButton(s[0], s[1], s[2])); break;
                    default: break;
                }
            }
        }
        initialise();
    }
    
    public void addButton(String title)
    {
        addButton(title, title);
    }
    
    public void addButton(String command, String title)
    {
        // Fails only when both strings are rejected by valid(); the title then serves as both the
        // button's name and its label.
        if(!valid(title) && !valid(command))
            throw new IllegalArgumentException("Cannot create button without title or command!");
        buttons.add(createButton(title, command));
        // Once the panel is built, a new button must go through reset to be laid out; before that,
        // initialise() picks it up.
        if(initialised)
            reset();
    }
    
   public void addButton(Action a)
   {
      buttons.add(createButton(a));
      if(initialised)
            reset();      
   }
    
    public void initialise()
    {
        if(initialised)
        {
            log("Attempting to re-initialise ButtonPanel", WARN);       
            return;
        }
        
        LayoutManager layout;
        // With neither dimension set, all buttons sit in one row.
        if(hgrid == -1 && vgrid == -1)
            layout = new GridLayout(1, buttons.size());
        else if(hgrid == -1)
        {
            // Rounds up: 6 buttons in 3 columns give 2 rows, 7 give 3.
            int h = (buttons.size() + vgrid - 1)/vgrid;
            layout = new GridLayout(h, vgrid);
        }
        else if(vgrid == -1)
        {
            // GridLayout works out the columns itself whenever rows is non-zero, so here and below
            // the row count decides the shape.
            int v = buttons.size()/hgrid + 1;
            layout = new GridLayout(hgrid, v);
        }     
        else 
        {
            // When both dimensions are set but too small for the buttons, the column count is
            // enlarged to size/hgrid + 1 and stored back in vgrid: 2 rows by 2 columns with 5
            // buttons becomes 2 by 3.
            if(hgrid * vgrid < buttons.size())
                vgrid = buttons.size() / hgrid + 1;
            layout = new GridLayout(hgrid, vgrid);
        }
        
        
        setLayout(layout);
        
        // Flag precedence: UI_MULTIPLE gives check boxes, then UI_TOGGLE, then UI_EXCLUSIVE. With
        // none of these set, the layout is applied but no button is added to the panel.
        if(ParserUtils.isTrue(type, UI_MULTIPLE))
            doCheckBoxes();
        else if(ParserUtils.isTrue(type, UI_TOGGLE))
            doToggleButtons(ParserUtils.isTrue(type, UI_EXCLUSIVE));
        else if(ParserUtils.isTrue(type, UI_EXCLUSIVE))
        {
            // Two or fewer exclusive buttons collapse into a single check box built from their
            // actions; an empty list makes getButtonAt(0) throw there.
            if(buttons.size() <= 2)
                reduceButtons(UI_EXCLUSIVE);
            else
                doRadioButtons();
        }
        
        initialised = true;
    }
    
    /**
     This method sets the desired selected values.
     */
    public void setSelection(Object selected)
    {
        
        // A ButtonGroup ignores setSelected(false) on its selected member, so clearSelection is
        // needed to empty a radio set; the loop then clears every button.
        if(selected == null)
        {
            if(group != null)
                group.clearSelection();
            for(int i = 0; i < buttons.size(); i++)
            {
                AbstractButton b = getButtonAt(i);
                b.setSelected(false);
            }            
        }
        else if(selected instanceof String)
        {
            // Each part of the split string is tried against every button. Buttons that no value
            // matches keep their state, apart from a radio group moving its single selection, so
            // this adds to a selection rather than replacing it.
            String[] s = ParserUtils.split((String)selected);
            for(int j = 0; j < s.length; j++)
                for(int i = 0; i < buttons.size(); i++)
                {
                    AbstractButton b = getButtonAt(i);
                    setSelection(b, s[j]);
                }            
        }
        else if(selected instanceof String[])
        {
            String[] s = (String[])selected;
            for(int j = 0; j < s.length; j++)
                for(int i = 0; i < buttons.size(); i++)
                {
                    AbstractButton b = getButtonAt(i);
                    setSelection(b, s[j]);
                } 
        }
        else if(selected instanceof Collection)
        {
            Iterator it = ((Collection)selected).iterator();
            while(it.hasNext())
            {
                String s = String.valueOf(it.next());
                for(int i = 0; i < buttons.size(); i++)
                {
                    AbstractButton b = getButtonAt(i);
                    setSelection(b, s);
                } 
            }
            
        }
        else if(selected instanceof Iterator)
        {
            Iterator it = (Iterator)selected;
            while(it.hasNext())
            {
                String s = String.valueOf(it.next());
        
                for(int i = 0; i < buttons.size(); i++)
                {
                    AbstractButton b = getButtonAt(i);
                    setSelection(b, s);
                } 
            }
        }
        else if(selected.getClass().isArray())
        {
            int ll = Array.getLength(selected);
            for(int j = 0; j < ll; j++)
            {
                String s = String.valueOf(Array.get(selected, j));
                for(int i = 0; i < buttons.size(); i++)
                {
                    AbstractButton b = getButtonAt(i);
                        setSelection(b, s);
                } 
            }
        }
        
    }
    
    /**
     * An action's selected value selects the button and its deselected value deselects it;
     * otherwise a value equal to getName selects it. Because the created buttons override getName,
     * the name compared can depend on the button's current state.
     */
    private void setSelection(AbstractButton b, String val)
    {
        Action a = b.getAction();
        if(a != null)
        {
            if(a.getValue("__VALUE_SELECTED__") != null
            && val.equals(a.getValue("__VALUE_SELECTED__")))
            {
                b.setSelected(true);
                return;
            }
            else if(a.getValue("__VALUE_DESELECTED__") != null
            && val.equals(a.getValue("__VALUE_DESELECTED__")))
            {
                b.setSelected(false);
                return;
            }
        }
        if(b.getName() != null && b.getName().equals(val))
            b.setSelected(true);
    }
    /**
     * A single button, as left by reduceButtons, reports through getExplicitValue so that its
     * unselected state still gives a value; otherwise only selected buttons contribute. The result
     * is a Vector, empty when nothing is selected.
     */
    public Object getSelection()
    {
        Vector selection = new Vector();
        if(buttons.size() != 1)
            for(int i = 0; i < buttons.size(); i++)
            {
               AbstractButton b = getButtonAt(i);
               getValue(b, selection);
            }
        else getExplicitValue(getButtonAt(0), selection);
        return selection;
    }
    
    /**
     * Rebuilds the layout and grouping with the existing button objects; Container.add moves a
     * button already in this panel instead of adding it twice.
     */
    public void reset()
    {
        initialised = false;
        initialise();
    }
    
    protected AbstractButton getButtonAt(int i)
    {
        return ((AbstractButton)buttons.elementAt(i));    
    }
    
    /**
     * Reaches only the buttons present now; buttons created later, by addButton or a rebuild, do
     * not get this listener.
     */
    public void addActionListener(ActionListener l)
    {
        for(int i = 0; i< buttons.size(); i++)
            getButtonAt(i).addActionListener(l);    
    }
    
    public void removeActionListener(ActionListener l)
    {
        for(int i = 0; i< buttons.size(); i++)
           getButtonAt(i).removeActionListener(l);
    }
    
    public int getType()
    {
        return type;
    }
    
    /**
     * Rebuilds at once, but buttons already created keep the class chosen for the old type; only
     * the layout and grouping follow the new one.
     */
    public void setType(int type)
    {
        this.type = type;
        reset();
    }
    
    protected AbstractButton createButton(String label)
    {
        return createButton(label, label, null);
    }
    
    protected AbstractButton createButton(String label, String command)
    {
        return createButton(label, label, command);
    }
    
    /**
     * Every String form ends here; the shorter forms use the label as the name, and the action is
     * a ButtonAction.
     */
    protected AbstractButton createButton(String name, String label, String command)
    {
        return createButton(new ButtonAction(name, label, command));
    }
    
    protected AbstractButton createButton(Action a)
    {
        return createButton(a, getType());
    }
    
    /**
     * Flag precedence matches initialise: UI_MULTIPLE makes a check box, UI_TOGGLE a toggle
     * button, UI_EXCLUSIVE a radio button, and anything else a plain JButton. Each subclass
     * overrides getName so that the name reflects the action's values.
     */
    protected AbstractButton createButton(Action a, int t)
    {
        if(ParserUtils.isTrue(t, UI_MULTIPLE))
            return new JCheckBox(a)
            {
                // The check box prefers the action's NAME and uses the selected or deselected
                // value only when NAME is null.
                public String getName()
                {
                    if(getAction() != null)
                    {
                        if(getAction().getValue(Action.NAME) != null)
                        return (String)getAction().getValue(Action.NAME);
                        else if(isSelected()
                        && getAction().getValue("__VALUE_SELECTED__") != null)
                            return String.valueOf(getAction().getValue("__VALUE_SELECTED__"));
                        else if(!isSelected()
                        && getAction().getValue("__VALUE_DESELECTED__") != null)
                            return String.valueOf(getAction().getValue("__VALUE_DESELECTED__"));                        
                        else return super.getName();
                    }
                    else return super.getName();                
                }
            };
        if(ParserUtils.isTrue(t, UI_TOGGLE))
            return new JToggleButton(a)
                {
                    public String getName()
                    {
                        if(getAction() != null)
                        {
                            // Toggle, radio and plain buttons use the opposite order: the value
                            // for the current state first, then NAME. With NAME "bold" and only a
                            // selected value "B", the name is "B" while selected and "bold"
                            // otherwise.
                            if(isSelected()
                            && getAction().getValue("__VALUE_SELECTED__") != null)
                                return String.valueOf(getAction().getValue("__VALUE_SELECTED__"));
                            else if(!isSelected()
                            && getAction().getValue("__VALUE_DESELECTED__") != null)
                                return String.valueOf(getAction().getValue("__VALUE_DESELECTED__"));
                            else return (String)getAction().getValue(Action.NAME);
                        }
                        else return super.getName();                
                    }
                };
        if(ParserUtils.isTrue(t, UI_EXCLUSIVE))
            return new JRadioButton(a)
                {
                    public String getName()
                    {
                        if(getAction() != null)
                        {
                            if(isSelected()
                            && getAction().getValue("__VALUE_SELECTED__") != null)
                                return String.valueOf(getAction().getValue("__VALUE_SELECTED__"));
                            else if(!isSelected()
                            && getAction().getValue("__VALUE_DESELECTED__") != null)
                                return String.valueOf(getAction().getValue("__VALUE_DESELECTED__"));
                            else return (String)getAction().getValue(Action.NAME);
                        }
                        else return super.getName();
                    }
                };
        
        return new JButton(a)
        {
            public String getName()
            {
                if(getAction() != null)
                {
                    if(isSelected()
                    && getAction().getValue("__VALUE_SELECTED__") != null)
                        return String.valueOf(getAction().getValue("__VALUE_SELECTED__"));
                    else if(!isSelected()
                    && getAction().getValue("__VALUE_DESELECTED__") != null)
                        return String.valueOf(getAction().getValue("__VALUE_DESELECTED__"));
                    else return (String)getAction().getValue(Action.NAME);
                }
                else return super.getName();
            }
        };
        
    }
    
    protected void reduceButtons(int type)
    {
        // Takes the first two buttons' actions, or the first and an empty ButtonAction when only
        // one exists. The new box's text is cleared, and it is added and listened to before the
        // old buttons are removed; the vector is left holding just this box.
        AbstractButton b = getButtonAt(0);
        Action a1, a2 = null;
        a1 = b.getAction();
        if(buttons.size() > 1)
        {
            b = getButtonAt(1);
            a2 = b.getAction();
        }
        else a2 = new ButtonAction("");        
        b = new JCheckBox(new ButtonAction(a1, a2))
        {
            public String getName()
            {
                if(getAction() != null)
                {
                    if(isSelected()
                    && getAction().getValue("__VALUE_SELECTED__") != null)
                        return String.valueOf(getAction().getValue("__VALUE_SELECTED__"));
                    else if(!isSelected()
                    && getAction().getValue("__VALUE_DESELECTED__") != null)
                        return String.valueOf(getAction().getValue("__VALUE_DESELECTED__"));
                    else return (String)getAction().getValue(Action.NAME);
                }
                else return super.getName();
                
            }
        };
        b.setText(null);
        add(b);        
        b.addActionListener(this);
        for(int i = 0; i < buttons.size(); i++)
            remove(getButtonAt(i));
        buttons.removeAllElements();
        buttons.add(b);    
    }
    
    protected void doCheckBoxes()
    {
        doAddButtons();
    
    }
    
    protected void doRadioButtons()
    {
        // A fresh ButtonGroup on each call makes the buttons mutually exclusive.
        group = new ButtonGroup();
        for(int i =0; i < buttons.size(); i++)
        {
            AbstractButton b = getButtonAt(i);
            group.add(b);
            add(b);
            // Removing this listener before adding it keeps one registration per button when reset
            // runs the set-up again; doAddButtons does the same.
            b.removeActionListener(this);
            b.addActionListener(this);
        }
    }
    
    protected void doToggleButtons(boolean exclusive)
    {
       if(exclusive)
            doRadioButtons();
       else doAddButtons();
    }
    
    protected void doAddButtons()
    {
        for(int i =0; i < buttons.size(); i++)
         {
            AbstractButton b = getButtonAt(i);
            add(b);
            b.removeActionListener(this);
            b.addActionListener(this);
        }
    }
    
    protected void getValue(AbstractButton b, Collection c)
    {
        
        // Adds nothing for an unselected button.
        Object v = getValue(b);
        if(v != null)
            c.add(v);
    }
    /**
    Adds the explicit value of the button to the collection: the selected
    value (or the button name) when it is selected, otherwise the 
    deselected value, or an empty string if there is none.
    Unlike <i>getValue</i>, a button that is not selected still 
    contributes a value instead of nothing.
    */
    protected void getExplicitValue(AbstractButton b, Collection c)
    {
        Object val = null;
        if(b.isSelected())
        {
            if(b.getAction() != null
              && b.getAction().getValue("__VALUE_SELECTED__") != null)
                val = b.getAction().getValue("__VALUE_SELECTED__");
            else
                val = b.getName();
        }
        else
        {
            if(b.getAction() != null
            && b.getAction().getValue("__VALUE_DESELECTED__") != null)
            val = b.getAction().getValue("__VALUE_DESELECTED__");
            else val = "";
        }
        // val is null only when a selected button has no selected value and a null name.
        if(val != null)
            c.add(val);
    }
    
    /**
     * Selected buttons give the action's selected value, or their name when there is none;
     * unselected buttons give null.
     */
    protected Object getValue(AbstractButton b)
    {
        if(b.isSelected())
        {
            if(b.getAction() == null
            || b.getAction().getValue("__VALUE_SELECTED__") == null)
				return b.getName();
            else return  b.getAction().getValue("__VALUE_SELECTED__");
        }
        else return null;
    }
    
    protected Vector getChangeListeners()
    {
        // Created lazily; once created, hasChangeListeners reports true even after every listener
        // has been removed.
        if(changeListeners == null)
            changeListeners = new Vector();
        return changeListeners;
    }
    
    protected boolean hasChangeListeners()
    {
        if(changeListeners != null)
            return true;
        return false;
    }
    
    protected ChangeListener changeListenerAt(int i)
    {
        return (ChangeListener)getChangeListeners().elementAt(i);
    }
    
    public void addChangeListener(ChangeListener l)
    {
        getChangeListeners().add(l);
    }
    
    public void removeChangeListener(ChangeListener l)
    {
        if(hasChangeListeners())
            getChangeListeners().remove(l);
    }
    
    /**
     * Each click on any button fires one ChangeEvent, with this panel as source, to every listener
     * in the order added; the event does not say which button was clicked.
     */
    public void actionPerformed(ActionEvent e)
    {
        if(hasChangeListeners())
        {
            ChangeEvent ee = new ChangeEvent(this);
            for(int i = 0; i < getChangeListeners().size(); i++)
                changeListenerAt(i).stateChanged(ee);
        }
    }
    
    
   
}
