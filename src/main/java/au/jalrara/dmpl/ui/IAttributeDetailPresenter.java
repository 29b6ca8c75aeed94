/*
 * Contract for a view that shows values indexed under an attribute key and can be cleared.
 */
package au.jalrara.dmpl.ui;

import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.dmpl.attribute.AttributeKey;

public interface IAttributeDetailPresenter 
{  
  public void setValue(AttributeKey key, IndexedProperties values);
  public void clear();
}
