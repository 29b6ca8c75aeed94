package au.jalrara.dmpl.data.views;

import au.jalrara.data.DataVariable;
import au.jalrara.dmpl.containers.DataRecordContainer;

public class ISOHorizontalDataView extends HorizontalDataView {

	public ISOHorizontalDataView(
	  DataVariable dataVariable, 
	  DataRecordContainer dataRecordContainer) {
		super(dataVariable, dataRecordContainer);
	}
	
  public ISOHorizontalDataView(
    DataViewRequest dvReq, 
    DataRecordContainer dataRecordContainer) {
    super(dvReq, dataRecordContainer);
  }

	public ISOHorizontalDataView(
	  DataVariable dataVariable, 
	  DataRecordContainer[] dataRecordContainers) {
		super(dataVariable, dataRecordContainers);
	}
	
	public ISOHorizontalDataView() { }
	
}
