/*
 * Single-method contract for any object that can supply a text description.
 */
package au.jalrara.app.ui.factory;

public interface IDescriptionProvider {

    public String getDescription();
}
