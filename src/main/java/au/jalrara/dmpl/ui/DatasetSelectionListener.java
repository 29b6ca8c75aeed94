/*
 * Callback interface notified when a dataset is selected.
 */
package au.jalrara.dmpl.ui;

import au.jalrara.dmpl.data.Dataset;

public interface DatasetSelectionListener {

  void datasetSelected(Dataset dataset);
  
}
