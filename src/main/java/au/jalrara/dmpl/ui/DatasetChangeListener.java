/*
 * Callback interface notified when a dataset is added or removed.
 */
package au.jalrara.dmpl.ui;

import java.util.EventListener;

public interface DatasetChangeListener extends EventListener {
  void datasetAdded(DataChangeEvent event);
  
  void datasetRemoved(DataChangeEvent event);
}
