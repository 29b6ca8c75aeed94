/*
 * A Swing Action whose properties come from constructor arguments, including extra keys for a
 * large icon, a button label, selected and deselected values and on/off commands. Invoking it
 * passes the event to its own listener list in the order the listeners were added. The array
 * constructor reads values by fixed position. The two-action constructor merges an on and an off
 * action into one: each shared property comes from on, or from off when on lacks it, and each
 * side's icons, commands and values are kept under the SELECTED/DESELECTED and ON/OFF keys.
 */
package au.jalrara.app.ui;

import au.jalrara.app.util.ParserUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public class ButtonAction extends AbstractAction
{   
    /**
     * Keys beyond Swing's standard Action keys, stored with putValue and read back by callers
     * through getValue.
     */
    public static final String LARGE_ICON = "__LARGE_ICON__";
    public static final String DEFAULT_NAME = "__ELEMENT__";
    public static final String BUTTON_LABEL = "__LABEL__";
    public static final String ACTION_COMMAND_KEYOFF = "ActionCommandKey_OFF_";
    public static final String ACTION_COMMAND_KEYON = "ActionCommandKey_ON_";
    public static final String LARGE_ICON_SELECTED = "__LARGE_ICON_SELECTED__";
    public static final String LARGE_ICON_DESELECTED = "__LARGE_ICON_DESELECTED__";
    public static final String SMALL_ICON_SELECTED = "SmallIcon_SELECTED__";
    public static final String SMALL_ICON_DESELECTED = "SmallIcon_DESELECTED__";
    public static final String VALUE_SELECTED = "__VALUE_SELECTED__";
    public static final String VALUE_DESELECTED = "__VALUE_DESELECTED__";
    /**
     * Created by the first addActionListener call, so null means no listener has been added yet.
     */
    private Vector<ActionListener> actionListeners = null;
    
    public ButtonAction()
    {
    	// With no name given, DEFAULT_NAME becomes both the name and the selected value.
    	this(DEFAULT_NAME);   
    }
    
    public ButtonAction(String name)
    {
        super(name);
        // The selected value defaults to the name, so it is set even when no value is given.
        putValue(VALUE_SELECTED, name);   
    }
    
    public ButtonAction(String name, ActionListener l)
    {
        super(name);
        putValue(VALUE_SELECTED, name);  
        addActionListener(l);
    }
    
    public ButtonAction(String name,  String text, ActionListener l)
    {
        super(name);
        putValue(VALUE_SELECTED, name);  
        addActionListener(l);
        // A null text falls back to the name, so this constructor always sets BUTTON_LABEL.
        if(text != null)
            putValue(BUTTON_LABEL, text);
        else
        	putValue(BUTTON_LABEL, name);
    }
    
    /**
     * Unlike the other name-based constructors, this one leaves VALUE_SELECTED unset.
     */
    public ButtonAction(String name, Icon small_icon)
    {
        super(name, small_icon);
     
    }
    
    public ButtonAction(String name,  String text)
    {
    	this(name);
        putValue(VALUE_SELECTED, name);
        if(text != null)
            putValue(BUTTON_LABEL, text);
        else
        	putValue(BUTTON_LABEL, name);
    }
    
    public ButtonAction(String name,  String text, String command)
    {
        this(name, text);
        // A null command leaves ACTION_COMMAND_KEY unset.
        if(command!= null)
            putValue(ACTION_COMMAND_KEY, command);
    }
    
    
    /**
     * Builds the action from positional values: name, short description, command,
     * small icon path, long description, mnemonic, large icon path, accelerator,
     * selected value and deselected value.
     */
    public ButtonAction(String[] vals)
    {
    	// vals must hold at least the name at position 0; later positions are optional, so a
    	// three-element array sets at most the name, the short description and the command.
    	this(vals[0]);
        putValue(VALUE_SELECTED, vals[0]);    
        // A position is applied only when ParserUtils.valid accepts its text, so a rejected entry
        // keeps whatever value the key already had; positions past 9 fall to the default branch
        // and are ignored.
        for(int i=1;i<vals.length ;i++)
        {
            switch (i)
            {
                case 1:
                    if(ParserUtils.valid(vals[i]))putValue(SHORT_DESCRIPTION, vals[i]);
                    break;
                case 2:
                    if(ParserUtils.valid(vals[i]))putValue(ACTION_COMMAND_KEY, vals[i]);
                    break;
                case 3:
                    if(ParserUtils.valid(vals[i]))
                    {
                        
                        // Icons are looked up by path through the SwingWindowHandler singleton.
                        putValue(SMALL_ICON, SwingWindowHandler.getInstance().getIconByPath(vals[i]));
                    
                    }
                    break;
                case 4:
                    if(ParserUtils.valid(vals[i]))putValue(LONG_DESCRIPTION, vals[i]);
                    break;
                case 5:
                    // The mnemonic is stored as the key code of a KeyStroke parsed from the text,
                    // and text that does not parse stores null.
                    if(ParserUtils.valid(vals[i]))
                    {
                        KeyStroke mnemonic = KeyStroke.getKeyStroke(vals[i]);
                        putValue(MNEMONIC_KEY, mnemonic != null ? Integer.valueOf(mnemonic.getKeyCode()) : null);
                    }
                    break;
                case 6:
                    if(ParserUtils.valid(vals[i]))
                    {
                       
                    	// The large icon goes under this class's own LARGE_ICON key.
                    	putValue(LARGE_ICON, SwingWindowHandler.getInstance().getIconByPath(vals[i]));


                    }
                    break;
                case 7:
                    // The accelerator is the KeyStroke parsed from the text.
                    if(ParserUtils.valid(vals[i]))
                        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(vals[i]));
                    break;
                case 8:
                    // Position 8 replaces the name as the selected value.
                    if(ParserUtils.valid(vals[i]))
                        putValue(VALUE_SELECTED, vals[i]);
                    break;  
                case 9:
                    if(ParserUtils.valid(vals[i]))putValue(VALUE_DESELECTED, vals[i]);
                    break;              
                default:
            }
        }
         
    }
    
    public ButtonAction(String name,  String text, String command, String value)
    {
        this(name, text, command);
        // A non-null value replaces the name as the selected value.
        if(value!=null)
            putValue(VALUE_SELECTED, value);  
    }

    /**
     * @param on
     * @param off
     */
    public ButtonAction(Action on, Action off)
    {
        // Both actions must be non-null, and on's name must be a String or the cast throws.
        this((String)on.getValue(NAME));
        // Both commands are stored even when null, under separate ON and OFF keys.
        putValue(ACTION_COMMAND_KEYON, on.getValue(ACTION_COMMAND_KEY));
        putValue(ACTION_COMMAND_KEYOFF, off.getValue(ACTION_COMMAND_KEY));
        // For the accelerator and the two descriptions and the mnemonic, on's value wins and off's
        // is used only when on has none.
        if(on.getValue(ACCELERATOR_KEY) !=null) 
            putValue(ACCELERATOR_KEY, on.getValue(ACCELERATOR_KEY));
        else if(off.getValue(ACCELERATOR_KEY) != null) 
            putValue(ACCELERATOR_KEY, off.getValue(ACCELERATOR_KEY));
        
        if(on.getValue(LONG_DESCRIPTION) !=null)
            putValue(LONG_DESCRIPTION, on.getValue(LONG_DESCRIPTION)); 
        else if(off.getValue(LONG_DESCRIPTION) != null) 
            putValue(LONG_DESCRIPTION, off.getValue(LONG_DESCRIPTION)); 
        
        if(on.getValue(MNEMONIC_KEY) !=null)
            putValue(MNEMONIC_KEY, on.getValue(MNEMONIC_KEY)); 
        else if(off.getValue(MNEMONIC_KEY) != null) 
            putValue(MNEMONIC_KEY, off.getValue(MNEMONIC_KEY)); 
     
        if(on.getValue(SHORT_DESCRIPTION) !=null)
            putValue(SHORT_DESCRIPTION, on.getValue(SHORT_DESCRIPTION)); 
        else if(off.getValue(SHORT_DESCRIPTION) != null)
            putValue(SHORT_DESCRIPTION, off.getValue(SHORT_DESCRIPTION)); 
        
        
        
        
        // Icons are not merged: on's icons become the current and the SELECTED icons, and off's
        // icons become only the DESELECTED ones.
        if(on.getValue(SMALL_ICON) != null) 
        {
            putValue(SMALL_ICON_SELECTED, on.getValue(SMALL_ICON));
            putValue(SMALL_ICON, on.getValue(SMALL_ICON));
        }
        
        if(on.getValue(LARGE_ICON) != null) 
        {
            putValue(LARGE_ICON_SELECTED, on.getValue(LARGE_ICON));
            putValue(LARGE_ICON, on.getValue(LARGE_ICON));
        }
        if(off.getValue(SMALL_ICON) != null) 
            putValue(SMALL_ICON_DESELECTED, off.getValue(SMALL_ICON));
        
        
        if(off.getValue(LARGE_ICON) != null) 
            putValue(LARGE_ICON_DESELECTED, off.getValue(LARGE_ICON));
        
        // off's selected value becomes this action's deselected value.
        if(off.getValue(VALUE_SELECTED) != null) 
            putValue(VALUE_DESELECTED, off.getValue(VALUE_SELECTED));

        // When on has no selected value, the name set by this(...) stays as the selected value.
        if(on.getValue(VALUE_SELECTED) != null) 
            putValue(VALUE_SELECTED,  on.getValue(VALUE_SELECTED));

        
        
    }
    
    /**
     * With no listener ever added the event is dropped.
     */
    public void actionPerformed(ActionEvent e) 
    {
        if(actionListeners == null)return;
        for(int i=0;i<actionListeners.size();i++)
        {
            actionListeners.elementAt(i).actionPerformed(e);
        }
    }
    /**
     * Duplicates are not checked, so a listener added twice is called twice per event.
     */
    public void addActionListener(ActionListener l)
    {
        if(actionListeners == null)actionListeners = new Vector<ActionListener>();
        actionListeners.add(l);
    }

    public void removeActionListener(ActionListener l)
    {
        if(actionListeners == null)return ;
        actionListeners.remove(l);

    }

   
   

   
}
