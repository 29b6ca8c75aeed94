package au.jalrara.dmpl.proj;

import java.text.ParseException;

/**
 * Defines an interface to be implemented by classes that can parse certain projection <code>String</code>s into <code>MapProjection</code>
 * instances. You can add as many parsers to the <code>MapProjectionFactory</code> as you like, they will be asked in the order they are
 * added.
 * 
 * @see MapProjectionFactory
 */
public interface MapProjectionParser {
    /**
     * Attempts to parse a <code>String</code> into a <code>MapProjection</code> object. An empty implementation is quite legitimate...
     * 
     * @param projStr the <code>String</code> to parse
     * @return the <code>MapProjection</code> object created if successfully parsed, otherwise <code>null</code>
     * @exception ParseException if the proj string could not be parsed
     */
    public MapProjection parseProjection(String projStr) throws ParseException;
}
