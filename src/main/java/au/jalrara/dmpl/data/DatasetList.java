/*
 * Keeps Dataset objects in insertion order, with lookup by position or by dataset id, and a copy
 * that replaces this list's contents with another list's entries.
 */
package au.jalrara.dmpl.data;

import java.util.ArrayList;

/**
 * A class to store a collection of dataset objects.
 */
public class DatasetList
{    
    private ArrayList datasets = null;

    public DatasetList()
    {
        this.datasets = new ArrayList();
    }

    public void add(Dataset dataset)
    {
        this.datasets.add(dataset);
    }

    public void remove(Dataset dataset)
    {
        this.datasets.remove(dataset);
    }

    public void clear()
    {
        this.datasets.clear();
    }

    /**
     * ArrayList.get throws for an index outside 0 to size()-1, so null comes back only for a null
     * entry.
     */
    public Dataset getValueByIndex(int index)
    {
        Dataset dataset = null;
        if (this.datasets.get(index) != null)
        {
            dataset = (Dataset)this.datasets.get(index);
        }

        return dataset;
    }
    
    /**
     * Linear scan that returns the first dataset with the given id, or null when none matches.
     */
    public Dataset getValueById(int DatasetId)
    {
        Dataset dataset = null;
        
        for (int i = 0; i < this.size(); i++)
        {
            if (getValueByIndex(i).getDatasetId() == DatasetId)
            {
                dataset = (Dataset)this.datasets.get(i);
                break;
            }
        }

        return dataset;
    }

    public int size()
    {
        return this.datasets.size();
    }
    
    /**
     * Clearing happens before the loop, so passing this same list leaves it empty; otherwise both
     * lists end up sharing the same Dataset objects.
     */
    public void copy(DatasetList datasets)
    {
        this.clear();
        for (int i = 0; i < datasets.size(); i++)
        {
            this.add(datasets.getValueByIndex(i));
        }
    }
}
