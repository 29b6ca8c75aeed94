package au.jalrara.app.ui;

/**
 * Provides access to a property editor.
 */
public interface PropertyEditorControls
{
    public PropertyEditor getPropertyEditor();
}
