/*
 * Contract for a view that shows a string value with its handler, UI properties and index map, and
 * can be cleared.
 */
package au.jalrara.dmpl.ui;

import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.dmpl.data.handlers.DataHandler;

public interface IAttributePresenter
{
  public void setValue(String value, DataHandler handler, UIProperties uiProps, IndexMap map);
  public void clear();
}
