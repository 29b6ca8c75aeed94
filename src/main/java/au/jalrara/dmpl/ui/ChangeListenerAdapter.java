package au.jalrara.dmpl.ui;

/**
 * Provide empty implementations of the methods in
 * <code>ChangeListenerHandler</code>. Classes that extend
 * <code>ChangeListenerAdapter</code> simply need to override the methods that
 * they are interested in.
 *
 */
public abstract class ChangeListenerAdapter extends ChangeListenerHandler {
    
    /**
     * Reacts to the addition of a variable.
     */
    public void variableAdded(VariableChangeListener listener, DataChangeEvent changeEvent) {
    }
    
    /**
     * Reacts to the removal of a variable.
     */
    public void variableRemoved(VariableChangeListener listener, DataChangeEvent changeEvent) {
    }
    
    /**
     * Reacts to the editing of a variable.
     */
    public void variableEdited(VariableChangeListener listener, DataChangeEvent changeEvent) {
    }
    
    /**
     * Reacts to the selection of a variable.
     */
    public void variableSelected(VariableChangeListener listener, DataChangeEvent changeEvent) {
    }
    
    /**
     * Reacts to the addition of a dataset.
     */
    public void datasetAdded(DatasetChangeListener listener, DataChangeEvent changeEvent) {
    }
    
    /**
     * Reacts to the removal of a dataset.
     */
    public void datasetRemoved(DatasetChangeListener listener, DataChangeEvent changeEvent) {
    }
}
