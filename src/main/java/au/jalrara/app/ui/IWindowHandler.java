package au.jalrara.app.ui;

/**
 * Marker interface for window handlers.
 */
public interface IWindowHandler {
}
