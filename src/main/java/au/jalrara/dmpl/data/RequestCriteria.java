/*
 * Collects the optional filters of a data request: geographic, vertical and time extents, data
 * type names, access protocol, time limit, output file format and a keyed parameter map. Each
 * filter has a has-method, mostly a null test, that callers can check before reading the value.
 * Parameters differ: setParameters merges into an existing map and addParameters creates one on
 * first use.
 */
package au.jalrara.dmpl.data;

import au.jalrara.app.Loggable;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.data.DataConstants;
import au.jalrara.dmpl.geom.GeoExtent;

import java.util.Date;

/**
 * This class maintains common elements for data requests. Export or read
 * data capable of handling these elements should operate on these
 * elements.
 */
public class RequestCriteria extends Loggable implements DataConstants
{

    private String[] dataTypes;
	private GeoExtent extent;
        private VerticalExtent verticalExtent;
	private TimeExtent timeExtent;
        /**
        * Name of require output file format.
        */
        protected String outputFileFormat;
        
        private String accessProtocol;  
        private Date timeLimit = null;   
        /**
         * Stays null until setParameters or addParameters runs, so getParameters may return null.
         */
        private IndexMap<String,Object> parameters = null;
       
    public String getAccessProtocol() {
        return accessProtocol;
    }

    public void setAccessProtocol(String accessProtocol) {
        this.accessProtocol = accessProtocol;
    }
    
    /**
     * Uses the inherited valid check instead of the plain null test used by the other has-methods.
     */
    public boolean hasAccessProtocol()
    {
        return valid(accessProtocol);
    }
    
    /**
     * @param dataTypes The dataTypes to set.
     * @uml.property  name="dataTypes"
     */
    public void setDataTypes(String[] dataTypes)
    {
        this.dataTypes = dataTypes;
    }

    /**
     * @return Returns the dataTypes.
     * @uml.property  name="dataTypes"
     */
    public String[] getDataTypes()
    {
        return dataTypes;
    }

    /**
     * @param extent The extent to set.
     * @uml.property  name="extent"
     */
    public void setExtent(GeoExtent extent)
    {
        this.extent = extent;
    }

    /**
     * @return Returns the extent.
     * @uml.property  name="extent"
     */
    public GeoExtent getExtent()
    {
        return extent;
    }

    /**
     * @param timeExtent The timeExtent to set.
     * @uml.property  name="timeExtent"
     */
    public void setTimeExtent(TimeExtent timeExtent)
    {
        this.timeExtent = timeExtent;
    }

    /**
     * @return Returns the timeExtent.
     * @uml.property  name="timeExtent"
     */
    public TimeExtent getTimeExtent()
    {
        return timeExtent;
    }

    
    public VerticalExtent getVerticalExtent() {
        return verticalExtent;
    }

    public void setVerticalExtent(VerticalExtent verticalExtent) {
        this.verticalExtent = verticalExtent;
    }

    public boolean hasExtent()
    {
        if (extent != null)
            return true;
        else
            return false;
    }
    
    /**
     * True for any non-null array, even an empty one.
     */
    public boolean hasDataTypes()
    {
        if (dataTypes != null)
            return true;
        else
            return false;
    }
    
    
    public boolean hasVerticalExtent()
    {
        if (verticalExtent != null)
            return true;
        else
            return false;
    }
    
    public boolean hasTimeExtent()
    {
        if (timeExtent != null)
            return true;
        else
            return false;
    }    
    
    public Date getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(Date timeLimit) {
        this.timeLimit = timeLimit;
    }

    public boolean hasTimeLimit()
    {
        if (timeLimit != null)
            return true;
        else
            return false;
    }
    
    public IndexMap<String,Object> getParameters() {
        return parameters;
    }

    /**
     * Also requires a non-empty map, so an empty map stored through setParameters counts as no
     * parameters.
     */
    public boolean hasParameters()
    {
        if (parameters != null && !parameters.isEmpty())
            return true;
        else
            return false;
    }    
    
    
    
    /**
     * With an existing map the entries are merged into it and the argument is not kept; otherwise
     * the argument itself is stored, so later addParameters calls change the caller's map, and
     * null leaves parameters null.
     */
    public void setParameters(IndexMap<String,Object> map) {
        if (parameters != null)
            parameters.putIndexMap(map);
        else        
            this.parameters = map;
    }
    

    /**
     * Creating the map here lets a key be added without calling setParameters first.
     */
    public void addParameters(String key,Object val) {
        if (parameters == null)
            this.parameters = new IndexMap<>();
        this.parameters.add(key, val);
    }
    
    
        public String getOutputFileFormat() {
        return outputFileFormat;
    }
        /**
        * Define the format to be used for writing the data.
        */
    public void setOutputFileFormat(String fileFormat) {
        this.outputFileFormat = fileFormat;
    }
      
            /**
             * Only a null check, so an empty format string still counts as set.
             */
            public boolean hasOutputFileFormat() {
        if (outputFileFormat != null)
            return true;
        else
            return false;
    }
}
