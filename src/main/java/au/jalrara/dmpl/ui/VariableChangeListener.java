package au.jalrara.dmpl.ui;

import java.beans.PropertyVetoException;
import java.util.EventListener;

/**
 *  Variable change listener
 * 
 */

public interface VariableChangeListener extends EventListener
	{
	/**
	 * Dataset has been selected
	 */
	public void datasetSelected(DataChangeEvent event);
	
	/*
	 * perform action after the vertical order of a variable has been changed
	 * @param event
	 */
	public void depthOrderChanged(DataChangeEvent event);
	
	/**
	 * A variable was added to the common evaluation context
	 * @param event
	 */
	public void variableAdded(DataChangeEvent event) throws PropertyVetoException;

	/**
	 * A variable was removed from the common evaluation context
	 * @param event
	 */
	public void variableRemoved(DataChangeEvent event);

   	/**
	 * A variable was edited in the common evaluation context
	 * @param event
	 */
	public void variableEdited(DataChangeEvent event);

		/**
	 * A variable was selected in the variables dialog
	 * @param event
	 */
	public void variableSelected(DataChangeEvent event);

	}
