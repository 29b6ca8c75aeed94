package au.jalrara.app.ui;

/**
 * This interface represents a property sheet container.
 */
public interface PropertyEditor
{
    void addPropertySheet(PropertySheet ps);
    PropertySheet getPropertySheet(int i);
    int getPropertySheetCount();
    /**
     * Throws PropertyException when the settings cannot be applied.
     */
    void applySettings() throws PropertyException;
    /**
     * Convenience method to reset and reinitialise the property editor.
     */
    public void restoreSettings();
    public String getEditorTitle();
}
