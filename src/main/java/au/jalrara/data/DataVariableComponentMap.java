package au.jalrara.data;

/**
 * Names a vector variable (for example "wind") and the comma separated names of the
 * variables that are its components (for example "u,v"), in order.
 */
public class DataVariableComponentMap {

    private final String name;

    private final String description;

    private final String[] components;

    public DataVariableComponentMap(String name, String description, String components) {
        this.name = name;
        this.description = description;
        this.components = components.split(",");
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String[] getComponents() {
        return components;
    }
}
