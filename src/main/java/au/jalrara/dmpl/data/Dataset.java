/*
 * Holds one dataset's identifiers together with an ordered list of variable names mapped to
 * datatype strings and a list of DatasetAttribute entries. Both lists are filled by appending, and
 * lookups scan them by name without regard to case, returning the first match or null. copy
 * appends another dataset's fields and entries and is the only step that marks the object
 * populated.
 */
package au.jalrara.dmpl.data;

import au.jalrara.app.util.containers.IndexedProperties;

import java.util.ArrayList;

/**
 * Stores information about an individual dataset that is managed in
 * a database.
 */
public class Dataset
{
    private int datasetId = 0;
    private String name = null;
    private String description = null;
    private String filePath = null;
    private boolean populated = false;
    private int fileFormatId = 0;
    /**
     * Package-private, so classes in this package can reach it directly; entries are read back by
     * index in copy and getDatatype.
     */
    IndexedProperties variableDatatypeMap = null;
    /**
     * Holds only DatasetAttribute objects, since copy and getAttributeValue cast every element to
     * that type.
     */
    ArrayList attributeList = null;
    
    /**
     * Only the two collections are created here, because the add and lookup methods need them to
     * be non-null.
     */
    public Dataset()
    {
        this.variableDatatypeMap = new IndexedProperties();
        this.attributeList = new ArrayList();
    }
    
    public Dataset(int datasetId, String name, String filePath)
    {
        this.datasetId = datasetId;
        this.name = name;
        this.filePath = filePath;
        this.variableDatatypeMap = new IndexedProperties();
        this.attributeList = new ArrayList();
    }
    
    /**
     * Appends the source's entries after any already present rather than replacing them, and adds
     * the same attribute references, so both datasets share those objects; fileFormatId is not
     * taken from the source.
     */
    public void copy(Dataset dataset)
    {
        this.datasetId = dataset.datasetId;
        this.name = dataset.name;
        this.description = dataset.description; 
        this.filePath = dataset.filePath;
        for (int i = 0; i < dataset.variableDatatypeMap.size(); i++)
        {
            this.variableDatatypeMap.add(dataset.variableDatatypeMap.getName(i),
                dataset.variableDatatypeMap.getValue(i));
        }
        for (int i = 0; i < dataset.attributeList.size(); i++)
        {
            DatasetAttribute attribute = (DatasetAttribute)
                dataset.attributeList.get(i);
            this.attributeList.add(attribute);
        }
        // isPopulated therefore reports whether copy has run on this object.
        this.populated = true;
    }
    
    public boolean isPopulated()
    {
        return this.populated;
    }
    
    public void addVariable(String variable, String datatype)
    {
        this.variableDatatypeMap.add(variable, datatype);
    }
    
    public void addAttribute(int attributeId, String name, String value)
    {
        this.attributeList.add(new DatasetAttribute(attributeId, name, value));
    }

    /**
     * With duplicate names only the first attribute's value can be returned; a null name matches
     * nothing and gives null.
     */
    public String getAttributeValue(String name)
    {
        String value = null;

        for (int i = 0; i < this.attributeList.size(); i++)
        {
            DatasetAttribute attr = 
                (DatasetAttribute)this.attributeList.get(i);
            if (attr.getName().equalsIgnoreCase(name))
            {
                value = attr.getValue();
                break;
            }
        }       
        
        return value;
    }
    
    /**
     * Same first-match scan over the variables, so a variable added as "Temp" is found by "TEMP";
     * null if absent.
     */
    public String getDatatype(String variable)
    {
        String datatype = null;
        for (int i = 0; i < this.variableDatatypeMap.size(); i++)
        {
            if (this.variableDatatypeMap.getName(i).equalsIgnoreCase(variable))
            {
                datatype = this.variableDatatypeMap.getProperty(i);
                break;
            }
        }
        
        return datatype;
    }
    
    public int getDatasetId()
    {
        return this.datasetId;
    }
    
    public void setDatasetId(int datasetId)
    {
        this.datasetId = datasetId;
    }
    
    public String getDescription()
    {
        return this.description;
    }
    
    public void setDescription(String description)
    {
        this.description = description;
    }
    
    public String getName()
    {
        return this.name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getFilePath()
    {
        return this.filePath;
    }
    
    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }
    
    public int getFileFormatId()
    {
        return this.fileFormatId;
    }
    
    public void setFileFormatId(int fileFormatId)
    {
        this.fileFormatId = fileFormatId;
    }
}
