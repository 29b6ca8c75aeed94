package au.jalrara.dmpl.data.handlers;

import au.jalrara.data.DataException;
import au.jalrara.data.DataVariableList;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.views.ViewTypable;
import au.jalrara.dmpl.ui.UIConstants;

import java.util.Arrays;

/**
 * A data type 'front-end' for sediment data. The accessor for the file gets the data and this
 * class analyses the variables and creates a list of selectable variables.
 */
public class SedimentDataHandler extends NDimDataHandler {

  /**
   * Constructor
   * 
   * @param dataAccessor accessor to allow the Handler to access the data variables.
   */
  public SedimentDataHandler(DataAccessor dataAccessor) {
    // The data source is opened only through the accessor; nothing is read here.
    super(dataAccessor);
  }

  /** Overridden to filter the selection variables by the sediment suffix */
  @Override
  public DataVariableList getSelectionDataVariables() {
    // The flag passed here is the only difference from getSedimentSelectionDataVariables. That
    // method calls super directly, so this override does not change its result.
    return super.getSelectionDataVariables().filterBySuffix("_sed", true);
  }

  /** Overridden to return the sorted descriptions of the filtered selection variables */
  @Override
  public String[] getSelectionVariables() {
    String[] variableNames = getSelectionDataVariables().extractDescriptions();
    // Sorts in place in natural String order, which is case-sensitive: uppercase letters sort
    // before lowercase.
    Arrays.sort(variableNames);
    return variableNames;
  }

  /** Selection variables filtered by the sediment suffix */
  public DataVariableList getSedimentSelectionDataVariables() {
    return super.getSelectionDataVariables().filterBySuffix("_sed", false);
  }

  /** Sorted descriptions of the sediment selection variables */
  public String[] getSedimentSelectionVariables() {
    String[] variableNames = getSedimentSelectionDataVariables().extractDescriptions();
    Arrays.sort(variableNames);
    return variableNames;
  }

  /**
   * Return true if the metadata and variable names passed indicate the type of this Handler.
   * 
   * @param dataAccessor access to data for this Handler.
   * @return true if the Handler can use the data.
   */
  public static boolean isValidType(DataAccessor dataAccessor) {
    // Stays false when the source is not CMR format, when no variable ends in "_sed", or when the
    // accessor throws a DataException.
    boolean isValid = false;
    try {

      // Sediment data must be in CMR format
      boolean isCMRFormat = CMRCoordinateDataHandler.isValidType(dataAccessor);

      // Look for the sediment suffix in the variable names
      if (isCMRFormat) {
        // Variable names are read only after the CMR check has passed.
        String[] varNames = dataAccessor.getVariableNames();
        for (int i = 0; i < varNames.length; i++) {
          // Case-sensitive match, and one matching variable is enough.
          if (varNames[i].endsWith("_sed")) {
            isValid = true;
            break;
          }
        }
      }
    } catch (DataException de) {
    }
    return isValid;
  }

  @Override
  public void defineViewType(ViewTypable component) {
    int[] availableViewTypes;
    // All three view types are offered only when a companion variable named the component's
    // variable plus "_sed" exists. Otherwise only type 1 is offered.
    if (getVariable(component.getVariable() + "_sed") != null) {
      availableViewTypes = new int[] {UIConstants.OCEAN_MODEL_VIEW, UIConstants.SEDIMENT_MODEL_VIEW, UIConstants.EPIBENTHOS_MODEL_VIEW};
    } else {
      availableViewTypes = new int[] {UIConstants.OCEAN_MODEL_VIEW};
    }
    component.setAvailableViewTypes(availableViewTypes);
  }

}
