package au.jalrara.dmpl.data.handlers;

import au.jalrara.data.DataException;
import au.jalrara.data.DataVariableList;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.accessors.VariableAccessor;
import au.jalrara.dmpl.data.views.ViewTypable;
import au.jalrara.dmpl.ui.UIConstants;

/**
 * DataHandler allows mappings between data set report view and drawing data or
 * symbols
 * 
 */
public abstract class NetCDFDataHandler extends DataHandlerAdaptor
{
  protected VariableAccessor variableAccessor;

  protected DataVariableList dataVariables;

  protected double[] depths = null;
  protected double[] times = null;

  public NetCDFDataHandler(DataAccessor dataAccessor)
  {
    super(dataAccessor);
    // Called from the constructor, so an override runs before the subclass's own field
    // initialisers.
    variableAccessor = getVariableAccessor(dataAccessor);
  }

  /**
   * Returns the symbol data for a data layer. Not supported here.
   * 
   * 
   * @param dataLayer
   *          data layer
   * @return always null
   */
  @Override
  public Object getSymbolData(Object dataLayer)
  {
    return null;
  }
  
  @Override
  public void init() throws DataException
  {
    try {
      // Any failure is wrapped in a DataException.
      dataAccessor.init();
    }
    catch(Exception e)
    {
      throw new DataException(e);
    }
  }

  /**
   * Get a variable accessor This can be overridden to provide specific
   * VariableAccessors
   * 
   * @return a variable accessor
   */
  protected VariableAccessor getVariableAccessor(DataAccessor dataAccessor)
  {
    return dataAccessor.createVariableAccessor();
  }

  @Override
  public void defineViewType(ViewTypable component)
  {
  	// Requires a non-null coordinate data handler.
  	int[] coordinateHandlerViewTypes = getCoordinateDataHandler().getViewTypes(component);
    int[] availableViewTypes = null;
  	
    if (coordinateHandlerViewTypes != null)
  	{
      // view types 1 and 4 are exclusive; otherwise view type 1 is appended
      boolean hasExlusive = false;
      for (int i = 0; i < coordinateHandlerViewTypes.length; i++)
      {
        // If view type 1 or 4 is present, the list is used unchanged. Otherwise 1 is appended, so
        // {2, 3} becomes {2, 3, 1}. With no list at all, the result is {1}.
        if (coordinateHandlerViewTypes[i] == UIConstants.OCEAN_MODEL_VIEW || coordinateHandlerViewTypes[i] == UIConstants.ATMOS_MODEL_VIEW)
        {
          hasExlusive = true;
          break;
        }
      }
      if (hasExlusive)
      {
        availableViewTypes = coordinateHandlerViewTypes;
      }
      else
      {
        availableViewTypes = new int[coordinateHandlerViewTypes.length+1];
        for (int i = 0; i < coordinateHandlerViewTypes.length; i++)
        {
          availableViewTypes[i] = coordinateHandlerViewTypes[i];
        }
        availableViewTypes[coordinateHandlerViewTypes.length] = UIConstants.OCEAN_MODEL_VIEW;
      }
  	}
  	else
  	{
      availableViewTypes = new int[1];
      availableViewTypes[0] = UIConstants.OCEAN_MODEL_VIEW;
  	}	
    component.setAvailableViewTypes(availableViewTypes);
  }
}
