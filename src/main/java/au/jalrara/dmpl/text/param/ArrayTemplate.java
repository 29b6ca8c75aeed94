package au.jalrara.dmpl.text.param;

import au.jalrara.app.util.containers.TypedProperties;

/**
 * ParameterFile reads nothing from the file for this template type.
 */
public class ArrayTemplate extends ParameterTemplate
{
    /**
     * Simple Constructor
     *
     * @param prop TypedProperties object
     */
    public ArrayTemplate(TypedProperties prop)
    {
        super(prop);
    }
}
