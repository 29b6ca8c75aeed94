/*
 * Holds the parameters of a data view request: variable name, record and dimension index sets,
 * view-type flags, data handler, normalize flag, actual height and interpolation type.
 * DataViewFactory reads the view type to choose the view subclass, and the views read the variable
 * name and data handler. The view type is tested as combined flags through ParserUtils.isTrue.
 * setInterpolationType keeps the INTERPOLATED_VIEW flag in the view type in step with the
 * interpolation type.
 */
package au.jalrara.dmpl.data.views;

import au.jalrara.app.util.ParserUtils;
import au.jalrara.data.DataUtilities;
import au.jalrara.data.IndexSet;
import au.jalrara.dmpl.DMPLConstants;
import au.jalrara.dmpl.data.handlers.DataHandler;

/**
 * This class defines the view which the application can request in order
 * to manipulate the data in anyway. The data could be presented to the
 * application in Horizontal view, Vertical view or a Timeseries type of view.
 *
 */
public class DataViewRequest implements DMPLConstants {
	private String variableName    = null;
	private IndexSet recordSet     = null;
	private IndexSet[] dimSets     = null;
  
	/**
	 * Requests default to a horizontal view.
	 */
	private int viewType           = HORIZONTAL_VIEW;
	private DataHandler dataHandler = null;
	private boolean normalize = false;
	/**
	 * NaN marks that no height was given; hasActualHeight tests exactly this.
	 */
	private double actualHeight = Double.NaN;
	
	/**
	 * This initial value is assigned directly rather than through setInterpolationType, so
	 * construction never adds INTERPOLATED_VIEW to the view type.
	 */
	private int interpolationType = HORIZONTAL_VIEW;
	
	public boolean isNormalize() {
		return normalize;
	}

	public DataViewRequest() { }
	
	public DataViewRequest(String variableName, IndexSet recordSet) {
	  this.variableName = variableName;
	  this.recordSet = recordSet;
  }
	
	public DataViewRequest(
	  String variableName,
	  IndexSet recordSet, 
	  IndexSet[] dimSets, 
	  int viewType) {
	  
	  this.variableName = variableName;
	  this.recordSet    = recordSet;
	  this.dimSets      = dimSets;
	  this.viewType     = viewType;
	}

	public DataViewRequest(
	  String variableName, 
	  IndexSet recordSet,
	  IndexSet[] dimSets, 
	  int viewType, 
	  DataHandler dataHandler) {
	  
	  this.variableName = variableName;
	  this.recordSet    = recordSet;
	  this.dimSets      = dimSets;
	  this.viewType     = viewType;
	  this.dataHandler = dataHandler;
	}
	
	public DataViewRequest(
    String variableName, 
    IndexSet recordSet,
    IndexSet[] dimSets, 
    int viewType, 
    DataHandler dataHandler,
    boolean norm) {
    
    this.variableName = variableName;
    this.recordSet    = recordSet;
    this.dimSets      = dimSets;
    this.viewType     = viewType;
    this.dataHandler = dataHandler;
    this.normalize = norm;
  }
	
	/**
	 * This constructor chains to the four-argument one, so the data handler stays null.
	 */
	public DataViewRequest(
	    String variableName, 
	    IndexSet recordSet,
	    IndexSet[] dimSets, 
	    int viewType, 
	    double height) {
	    
	    this(variableName, recordSet, dimSets, viewType);
	    this.actualHeight = height;
	  }

	  public DataViewRequest(
	    String variableName, 
	    IndexSet recordSet,
	    IndexSet[] dimSets, 
	    int viewType, 
	    DataHandler dataHandler,
	    double height) {
	    
	    this(variableName, recordSet, dimSets, viewType, dataHandler);
	    this.actualHeight = height;
	  }
	
	public DataViewRequest(
    String variableName, 
    IndexSet recordSet,
    IndexSet[] dimSets, 
    int viewType, 
    DataHandler dataHandler,
    boolean norm,
    double height) {
    
    this(variableName, recordSet, dimSets, viewType, dataHandler, norm);
    this.actualHeight = height;
  }
	  
	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public void setRecordSet(IndexSet recordSet) {
		this.recordSet = recordSet;
	}
	
	public void setDimSets(IndexSet[] dimSets) {
    this.dimSets = dimSets;
  }

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
	
	public void setDataHandler(DataHandler dataHandler) {
    this.dataHandler = dataHandler;
  }

	
	public String getVariableName() {
		return variableName;
	}

	public IndexSet getRecordSet() {
		return recordSet;
	}
	
	public IndexSet[] getDimSets() {
    return dimSets;
  }

	public int getViewType() {
		return viewType;
	}
	
	/**
	 * Tests one flag inside the combined view type, so a type holding both the horizontal and ISO
	 * flags passes for either flag.
	 */
	public boolean isViewType(int subtype) {
	  return ParserUtils.isTrue(viewType, subtype);
	}

	public DataHandler getDataHandler() {
		return dataHandler;
	}
	
	
	/**
	 * Record sets are compared only when both are present, so a null on either side counts as a
	 * match. Data handlers are compared by data source name, and only when this request has a
	 * handler; if it has none, the other request's handler is not checked.
	 */
	public boolean equals(Object o) {
	  if (o != null && o instanceof DataViewRequest) {
	    DataViewRequest dvr = (DataViewRequest) o;
	    
	    if (getViewType() != dvr.getViewType()) {
	      return false;
	    }
	    
	    if (!getVariableName().equals(dvr.getVariableName())) {
        return false;
      }
	    
	    if (getRecordSet() != null && dvr.getRecordSet() != null) {
  	    if (!getRecordSet().equals(dvr.getRecordSet())) {
        return false;
        }
	    }
	    
	    if (!DataUtilities.isEqual(getDimSets(), dvr.getDimSets())) {
        return false;
      }

	    if (getDataHandler() != null) {
	      return dvr.getDataHandler() != null
	          && getDataHandler().getDataSourceName().equals(dvr.getDataHandler().getDataSourceName());
	    }
	    
	    return true;
	  }
	  return false;
	}

  /**
   * Uses only the fields that equals always compares: view type and variable name.
   */
  public int hashCode() {
    int result = viewType;
    result = 31 * result + (variableName == null ? 0 : variableName.hashCode());
    return result;
  }

  public double getActualHeight() {
    return actualHeight;
  }

  public void setActualHeight(double actualHeight) {
    this.actualHeight = actualHeight;
  }

  public boolean hasActualHeight() {
    return !Double.isNaN(actualHeight);
  }
	
  public int getInterpolationType() {
    return interpolationType;
  }
  
  public boolean isInterpolationType(int subtype) {
    return ParserUtils.isTrue(interpolationType, subtype);
  }

  /**
   * The flag is added or removed only after checking its current state, so repeated calls do not
   * add or subtract it twice. For example, a horizontal view given a nonzero interpolation type
   * becomes HORIZONTAL_VIEW plus INTERPOLATED_VIEW, and setting zero later removes the flag again.
   */
  public void setInterpolationType(int interpolationType) {
    this.interpolationType = interpolationType;
    
    if (interpolationType != 0) {
      if (!ParserUtils.isTrue(getViewType(), INTERPOLATED_VIEW)) {
        viewType += INTERPOLATED_VIEW;
      }
    } 
    else {
      if (ParserUtils.isTrue(getViewType(), INTERPOLATED_VIEW)) {
        viewType -= INTERPOLATED_VIEW;
      }
    }
    
  }

}
