package au.jalrara.dmpl.data;

/**
 * A named attribute of a Dataset, with the id it is stored under.
 */
public class DatasetAttribute
{
    private final int id;

    private final String name;

    private final String value;

    public DatasetAttribute(int id, String name, String value)
    {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return this.name;
    }

    public String getValue()
    {
        return this.value;
    }
}
