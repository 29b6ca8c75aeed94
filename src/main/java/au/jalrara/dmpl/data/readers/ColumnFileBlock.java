/*
 * Holds one named block of a column file: its info entries, block-level attributes, data variables
 * and decoded column arrays. The reader adds variables and attributes, gives each variable a
 * 1-based column index from the header, then calls setVariableData with the transposed rows and
 * after that setDataValuesForVariables. Both store into columnDataMap under the lower-cased
 * variable name, so a variable with a "data" attribute has its column replaced by the values
 * expanded from that attribute. Time variables are converted to seconds since the epoch before
 * storage, and getData hands back the stored array typed by the variable's data type.
 */
package au.jalrara.dmpl.data.readers;

import au.jalrara.app.Loggable;
import au.jalrara.app.text.DateTime;
import au.jalrara.app.text.ISODateFormat;
import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.DataConstants;
import au.jalrara.data.DataException;
import au.jalrara.data.DataUtilities;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DataVariableList;
import au.jalrara.dmpl.data.accessors.ColumnFileDataVariable;

import java.text.ParseException;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public class ColumnFileBlock extends Loggable {

    //////////////////////////////////////////////////////////////////////////////////    
    private String name = null;
    private IndexedProperties infos = null; 
    private DataVariableList dataVariables = null;
    /**
     * Maps a lower-cased variable name to a primitive array whose element type follows the
     * variable's data type; only the private setVariableData writes to it.
     */
    private HashMap columnDataMap = null;
    private IndexedProperties attributes = null;
        

    //////////////////////////////////////////////////////////////////////////////////    
    public ColumnFileBlock(String name) {
        this.name = name;
        infos = new IndexedProperties();
        dataVariables = new DataVariableList();
        columnDataMap = new HashMap();
        attributes = new IndexedProperties();
    }
      
    
    //////////////////////////////////////////////////////////////////////////////////    
    public void addInfo(String info, String value) {
        infos.add(info, value);
    }

    
    //////////////////////////////////////////////////////////////////////////////////    
    public void addDataVariable(DataVariable dataVariable) {
        dataVariables.add(dataVariable);
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////    
    public void addAttribute(String attribute, String value) {
        attributes.add(attribute, value);
    }
        
    
    //////////////////////////////////////////////////////////////////////////////////    
    public IndexedProperties getAttributes() {
        return attributes;
    }


    //////////////////////////////////////////////////////////////////////////////////    
    public void setDataValuesForVariables(int size) {
        double dval = 0;
        
        for (int i = 0; i < dataVariables.size(); i++) {
            DataVariable dv = dataVariables.dataVariableAt(i);
            AttributeInfo dataAttr = dv.getAttribute("data");
            
            
            
            if (dataAttr != null) {
                Vector v = new Vector();

                
                String value = dataAttr.getStringValue();
               
                /****
                * If a data value has occurred, then check for multiple values
                * further such as ...1,2,3,4,5,6...
                * 
                **/
                StringTokenizer st = new StringTokenizer(value, ",");
                
                if (st.countTokens() > 1) {
                    
                    
               
                    while (st.hasMoreTokens()) {
                        String val = st.nextToken();
                        
                        if (val != null) {
                            v.add(val);
                        }
                        
                    }        
                    
                    // Slots with no matching token keep their default of 0, because token j is
                    // copied only into slot jj when j equals jj.
                    double[] dvalues = new double[size];
                    for(int jj = 0; jj < size; jj++){
                        
                        for(int j = 0; j < v.size(); j++){
                            if(j == jj)
                                dvalues[jj] = new Double(v.get(j).toString()).doubleValue();
                        }
                        
                      
                    }
                    
                    setVariableData(dv, dvalues);
                    
                  
                } else {
                    //Data values are of size==1, just assign them.
                    double[] dvalue = new double[size];
        
                   
                    
                    dval = new Double(value).doubleValue();
                    
                    
                    DataUtilities.setTo(dvalue, dval);
                    
                    setVariableData(dv, dvalue);
                }
                
            }            
        }
    }
    
   
    //////////////////////////////////////////////////////////////////////////////////    
    private void setVariableData(DataVariable dataVariable, double[] variableData) {
        // Time variables are converted first, then the double array is cast to the variable's
        // declared type; a data type outside the six cases below leaves no map entry.
        double[] processedData = null;
        if (isTimeVariable(dataVariable)) {
            processedData = convertTimes(dataVariable, variableData);
        } else {
            processedData = variableData;
        }
        
        switch (dataVariable.getDataType()) {
            case DataConstants.DOUBLE:
                double[] dColumn = processedData;
                // The key is lower-cased so getData finds the column whatever case the caller
                // uses.
                columnDataMap.put(dataVariable.getName().toLowerCase(), dColumn);
                break;
            case DataConstants.FLOAT:
                float[] fColumn = (float[])DataUtilities.castArray(processedData, DataConstants.FLOAT);
                columnDataMap.put(dataVariable.getName().toLowerCase(), fColumn);
                break;
            case DataConstants.SHORT:
                short[] sColumn = (short[])DataUtilities.castArray(processedData, DataConstants.SHORT);
                columnDataMap.put(dataVariable.getName().toLowerCase(), sColumn);
                break;
            case DataConstants.INTEGER:
                int[] iColumn = (int[])DataUtilities.castArray(processedData, DataConstants.INTEGER);
                columnDataMap.put(dataVariable.getName().toLowerCase(), iColumn);
                break;
            case DataConstants.LONG:
                long[] lColumn = (long[])DataUtilities.castArray(processedData, DataConstants.LONG);
                columnDataMap.put(dataVariable.getName().toLowerCase(), lColumn);
                break;
            case DataConstants.BOOLEAN:
                boolean[] bColumn = (boolean[])DataUtilities.castArray(processedData, DataConstants.BOOLEAN);
                columnDataMap.put(dataVariable.getName().toLowerCase(), bColumn);
                break;
        } 
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////    
    public void setVariableData(double[][] variableData) throws DataException {
        // Row i of variableData is the column with 1-based header index i+1, as assigned by
        // processDataHeader; a column whose header name matched no variable ends the call with
        // DataException, after the earlier columns were already stored.
        for (int i = 0; i < variableData.length; i++) {
            DataVariable dv = getVariableByColumnIndex(i + 1);
            if (dv == null) {
                throw new DataException("There are problems associated with this file.\nThe metadata and the data are incorrectly associated");
            }
            setVariableData(dv, variableData[i]);
        }
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////    
    public String getName() {
        return name;
    }
    

    //////////////////////////////////////////////////////////////////////////////////    
    public IndexedProperties getInfos() {
        return infos;
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////    
    public String getInfoValue(String infoName) {
        return infos.getValue(infoName);
    }
    

    //////////////////////////////////////////////////////////////////////////////////    
    public DataVariableList getDataVariables() {
        return (DataVariableList)dataVariables.clone();
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////    
    public DataVariable getVariableByName(String varName) {
        return dataVariables.getDataVariable(varName);
    }

    public DataVariable getVariableByDescName(String descName) {
        return dataVariables.getDataVariableByDescription(descName);
    }

    
    //////////////////////////////////////////////////////////////////////////////////    
    public void setColumnIndex(String varName, int columnIndex) {
        // Unknown names are ignored; a found variable must be a ColumnFileDataVariable, or the
        // cast throws ClassCastException.
        DataVariable dv = getVariableByName(varName);
        if (dv != null) {
            ((ColumnFileDataVariable)dv).setColumnFileIndex(columnIndex);
        }
    }


    //////////////////////////////////////////////////////////////////////////////////    
    public DataVariable getVariableByColumnIndex(int colIndex) {
        // Scans linearly and returns the first variable whose column index equals colIndex, or
        // null; every entry is cast to ColumnFileDataVariable, so the list must hold only that
        // type.
        DataVariable dataVar = null;
        ColumnFileDataVariable dv = null;
        for (int i = 0; i < dataVariables.size(); i++) {
            dv = (ColumnFileDataVariable)dataVariables.get(i);
            if (dv.getColumnFileIndex() == colIndex) {
                dataVar = dv;
                break;
            }
        }
        return dataVar;
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////    
    public Object getData(String varName) {
        // Returns null when nothing was stored under that name; the caller must cast the result to
        // the array type matching the variable's data type, e.g. float[] for FLOAT.
        return columnDataMap.get(varName.toLowerCase());
    }
    
    //////////////////////////////////////////////////////////////////////////////////    
    private boolean isTimeVariable(DataVariable dataVariable) {
        // A DataException from getTimeDimension is printed and the variable is treated as
        // non-time, so its values are stored unconverted.
        boolean timeVar = false;
        try {
            if (dataVariable.getTimeDimension() != null) {
                timeVar = true;
            }
        } catch (DataException e) {
            e.printStackTrace();
        }
        return timeVar;
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////    
    private double[] convertTimes(DataVariable timeVariable, double[] utcTimes) {
        // On success the variable's units are rewritten to the target units, so a later call for
        // the same variable, as when a column variable also has a data attribute, converts from
        // those new units rather than the original ones. On ParseException the error is logged and
        // the input array is returned as is, with the units untouched.
        double[] convertedTimes = null;
        try {
            String u = timeVariable.getUnits();
            ISODateFormat isoDF = new ISODateFormat();
            convertedTimes = DateTime.convertTimes(utcTimes, u, "seconds since 1970-01-01 00:00:00", isoDF);
            timeVariable.setUnits("seconds since 1970-01-01 00:00:00");
        } catch (ParseException ex1) {
            error(ex1);
            convertedTimes = utcTimes;
        }
        return convertedTimes;
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////    
    private double convertTime(DataVariable timeVariable, double utcTime) {
        // Converts one value as convertTimes does, then subtracts the time-zone offset taken from
        // the units and truncates toward zero through the long cast, e.g. 100.9 with offset 0
        // gives 100.0; a ParseException yields 0.
        double convertedTime = 0;
        try {
            String u = timeVariable.getUnits();
             
            ISODateFormat isoDF = new ISODateFormat();
            double zoneOffset = isoDF.getTimeZoneOffset(u);

            double nt = DateTime.convertTime(utcTime, u, "seconds since 1970-01-01 00:00:00", isoDF);
            convertedTime = new Double((long)(nt - zoneOffset));
        } catch (ParseException ex1) {
        }
        return convertedTime;
    }

}
