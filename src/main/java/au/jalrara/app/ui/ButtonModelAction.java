/*
 * An Action that passes each event through a policy check before acting. The check asks an
 * optional local UIPolicyManager and then the ApplicationManager policy for the action command; a
 * refusal stops the event quietly, and a PolicyVetoException shows its message as an error
 * instead. Allowed events go to the registered listeners, and a UIPolicyEvent then goes to the
 * policy manager. The action also keeps a list of ButtonModels and pushes selected, enabled, armed
 * and mnemonic changes to each one; the nested executor turns a bit mask into such calls.
 */
package au.jalrara.app.ui;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.exceptions.PolicyVetoException;
import au.jalrara.app.ui.policy.ActionPolicy;
import au.jalrara.app.ui.policy.PolicyExecutor;
import au.jalrara.app.ui.policy.UIPolicyEvent;
import au.jalrara.app.ui.policy.UIPolicyManager;
import au.jalrara.app.util.ParserUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonModel;

public class ButtonModelAction extends AbstractAction 	implements ActionPolicy
{
    
	public static final String LARGE_ICON = "large_icon";
   
    protected Vector<ActionListener> actionListeners;
    protected Vector<ButtonModel> selectableList;
    /**
     * While null, only the application-wide policy is checked and no UIPolicyEvent is sent.
     */
    UIPolicyManager policyManager = null;
    
    public ButtonModelAction()
    {
    }

    public ButtonModelAction(UIPolicyManager pm)
    {
    	this();
    	setPolicyManager(pm);	
    }

    public ButtonModelAction(UIPolicyManager pm, Action action)
    {
    	this();
    	setPolicyManager(pm);	
    }
    /**
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e)
    {
     	try
    	{
    		if(!testPolicy() )
    			return;
    	}
    	catch(PolicyVetoException pe)
    	{ 
   			SwingWindowHandler.showError(pe.getMessage());
   			return;
    	}
    	
        // Listeners run in list order, and the policy event is handled only after all of them.
        if(hasListeners())
	    	for(int i=0;i< getListeners().size();i++)
	    		getListeners().get(i).actionPerformed(e);

	    handleUIPolicy(e);
    } 
   
    /**
     * Checks both the local policy manager and the application-wide policy.
     */
    protected boolean testPolicy()
    { 
    	 // Starts true, so with no local manager the result rests on the application check alone.
    	 boolean t = true;
			 
	     if(policyManager != null)
	    	 t =  policyManager.testPolicy(this);
	     
	     if(t )
	     {
	    	 // Reached only when the local check passed, so the application policy is never asked
	    	 // after a local refusal.
	    	 if(ApplicationManager.getInstance().testPolicy(getActionCommand()))
	    	 {
	    		return true;
	    	 }
	     }
	     return false;
	
    }
    
    /**
     * @param e ActionEvent
     */
    protected void handleUIPolicy(ActionEvent e)
    {
        if(policyManager != null)
        	policyManager.handleUIPolicyEvent(new UIPolicyEvent(this, e));
    }
    /**
     * "Name" and "ActionCommandKey" are the string values of Action.NAME and
     * Action.ACTION_COMMAND_KEY.
     */
    public String getName()
    {
    	return   (String)getValue("Name");
    }
    public String getActionCommand()
    {
    	return   (String)getValue("ActionCommandKey");
    }
    // Action listeners
    
    protected Vector<ActionListener> getListeners()
    {
    	// Created on first use, so callers of this getter never see null.
    	if(actionListeners == null)
    		actionListeners = new Vector<ActionListener>();
    	return actionListeners;
    }
    protected Vector<ButtonModel> getSelectables()
    {
    	if(selectableList == null)
    		selectableList = new Vector<ButtonModel>();
    	return selectableList;
    }
    
    /**
     * Unlike the getters, these tests never create a list.
     */
    public boolean hasListeners(){return (actionListeners != null) && !actionListeners.isEmpty();}
    
    public boolean hasSelectables(){return (selectableList != null) && !selectableList.isEmpty();}
   
    /**
     * @param l ActionListener
     */
    public void addActionListner(ActionListener l)
    {
        // A listener already in the list is not added again; both branches add through
        // getListeners, which creates the list when needed.
        if(hasListeners()  )
        {    if(!getListeners().contains(l))
            getListeners().add(l);
        }
        else
        	 getListeners().add(l);
    }
    /**
     * @param l ActionListener
     */
    public void removeActionListner(ActionListener l)
    {
        if(hasListeners()  )
            getListeners().remove(l);
    }
    /**
     * @param l ButtonModel
     */
    public void addSelectable(ButtonModel l)
    {
        if(hasSelectables()  )
        {    if(!getSelectables().contains(l))
            getSelectables().add(l);
        }
        else
        {
        	getSelectables().add(l);
        }
    }

    public void removeSelectable(ButtonModel l)
    {
        if(hasSelectables()  )
            getSelectables().remove(l);
    }

    /**
     * Nothing is stored on this action; the value is only forwarded to each model, and with no
     * models the call does nothing.
     */
    public void setSelected(boolean b)
    {
        if(hasSelectables()  )
        {
        	for(int i =0; i< getSelectables().size(); i++)
             getSelectables().elementAt(i).setSelected(b); 
        }
    }

    /**
     * Replaces AbstractAction.setEnabled without calling it, so only the models change and this
     * action's own enabled state stays as it was.
     */
    public void setEnabled(boolean b)
    {
        if(hasSelectables()  )
        {
        	for(int i =0; i< getSelectables().size(); i++)
             getSelectables().elementAt(i).setEnabled(b); 
        }
    }

    public void setArmed(boolean b)
    {
        if(hasSelectables()  )
        {
        	for(int i =0; i< getSelectables().size(); i++)
             getSelectables().elementAt(i).setArmed(b); 
        }
    }

    public void setMnemonic(int b)
    {
        if(hasSelectables()  )
        {
        	for(int i =0; i< getSelectables().size(); i++)
             getSelectables().elementAt(i).setMnemonic(b); 
        }
    }
	/**
	 * @param policyManager the policyManager to set
	 */
	public void setPolicyManager(UIPolicyManager policyManager)
	{
		this.policyManager = policyManager;
	}
	
	/**
	 * Applies a fixed set of model changes to one action when executPolicy is called with any
	 * event.
	 */
	public static class ButtonModelExecutor   	implements PolicyExecutor
	{
		/**
		 * The DO bits choose which properties to change, and the matching TRUE bits give the value
		 * each one gets.
		 */
		public static int DOSELECT = 32;
    	public static int DOARMED = 64;
    	public static int DOENABLED = 128;
    	 
    	public static int SELECTTRUE = 2;
    	public static int ARMEDTRUE = 4;
    	public static int ENABLEDTRUE = 8;
    	
    	public int mask = 0;
    	ButtonModelAction action = null;
 
		public ButtonModelExecutor(ButtonModelAction action, boolean s)
		{ 
			this.action = action;
			// For example, s true gives 32 + 2 = 34, and s false gives 32, which selects false.
			mask = DOSELECT + (  s   ? SELECTTRUE : 0);
		}

		public ButtonModelExecutor(ButtonModelAction action, boolean s, boolean enabled)
		{ 
			this.action = action;
			mask = DOSELECT + (  s   ? SELECTTRUE : 0)
						+ DOENABLED + (  enabled   ? ENABLEDTRUE : 0);
		}

		public ButtonModelExecutor(ButtonModelAction action, boolean s, boolean enabled, boolean armed)
		{ 
			this.action = action;
			// With all three flags true the mask is 32 + 2 + 128 + 8 + 64 + 4 = 238.
			mask = DOSELECT + (  s   ? SELECTTRUE : 0)
						+ DOENABLED + (  enabled   ? ENABLEDTRUE : 0)
							+ DOARMED + (  armed   ? ARMEDTRUE : 0);
		}

		public ButtonModelExecutor(ButtonModelAction action,   int m)
		{ 
			this.action = action; 
			mask = m;
		}

		public void executPolicy(EventObject event)
		{ 
			// Each DO bit is tested before its value bit, and the changes run in the order
			// selected, armed, enabled.
			if(  ParserUtils.isTrue(mask, DOSELECT)  )
				action.setSelected( ParserUtils.isTrue(mask, SELECTTRUE)   );
				
			if(  ParserUtils.isTrue(mask, DOARMED)  )
				action.setArmed( ParserUtils.isTrue(mask, ARMEDTRUE)   );
				
			if(  ParserUtils.isTrue(mask, DOENABLED)  )
				action.setEnabled( ParserUtils.isTrue(mask, ENABLEDTRUE)   );
				
			
		}
	}


	 
  
}
