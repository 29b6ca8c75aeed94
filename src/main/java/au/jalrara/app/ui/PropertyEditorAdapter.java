/*
 * Gives empty bodies for the property editor operations: adding a sheet is ignored, the sheet
 * lookup returns null, the count is 0 and the title is empty, so a subclass can override only what
 * it needs.
 */
package au.jalrara.app.ui;

/**
 * This class provides empty versions of the PropertyEditor methods.
 */
public class PropertyEditorAdapter
{
    public PropertyEditorAdapter()
    {
    }
    
    public void addPropertySheet(PropertySheet ps)
    {
    }
    public PropertySheet getPropertySheet(int i)
    {
        return null;
    }
    public int getPropertySheetCount()
    {
        return 0;
    }
    public void applySettings() throws PropertyException
    {
    }
    public void restoreSettings()
    {
    }
    public String getEditorTitle()
    {
        return "";
    }

}
