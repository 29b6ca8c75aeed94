package au.jalrara.app.ui;

/**
 * Separates being allowed to edit (editable) from an edit currently in progress (editing).
 */
public interface EditableStateInterface
{
	/**
	 * Is this object editable
	 * @return true if editable
	 */
	boolean isEditable();

	/**
	 * Set the object to be editable
	 * @param edit true if editable
	 */
	void setEditable(boolean edit);

	/**
	 * Is this object editing at the moment
	 * @return true if editing
	 */
	boolean isEditing();

	/**
	 * Set the object to be editing
	 * @param edit true if editing
	 */
	void setEditing(boolean edit);

	/**
	 * Start editing
	 */
	void startEditing();

	/**
	 * Stop editing
	 */
	void stopEditing();

	/**
	 * Cancel editing
	 */
	void cancelEditing();
}
