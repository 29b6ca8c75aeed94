/*
 * Subclass of HorizontalDataView that adds no behaviour and only passes its constructor arguments
 * through. DataViewFactory builds it when the FORCE_VALID_VIEW flag is set together with the
 * horizontal flag.
 */
package au.jalrara.dmpl.data.views;

import au.jalrara.data.DataVariable;
import au.jalrara.dmpl.containers.DataRecordContainer;

public class ForceHorizontalDataView extends HorizontalDataView {

  public ForceHorizontalDataView(
    DataVariable dataVariable, 
    DataRecordContainer dataRecordContainer) {
    super(dataVariable, dataRecordContainer);
  }

  public ForceHorizontalDataView(
    DataViewRequest dvReq, 
    DataRecordContainer dataRecordContainer) {
    super(dvReq, dataRecordContainer);
  }

  public ForceHorizontalDataView(
    DataVariable dataVariable, 
    DataRecordContainer[] dataRecordContainers) {
    super(dataVariable, dataRecordContainers);
  }

  public ForceHorizontalDataView() { }

}
