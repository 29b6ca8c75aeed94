package au.jalrara.dmpl.proj;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Loggable;

import java.text.ParseException;
import java.util.Vector;

/**
 * Implements a factory for <code>MapProjection</code> instances to parse proj string representations of projections... The parsing is done
 * using another layer of indirection to a list of parsers added to the factory by using
 * <code>registerParser(MapProjectionParser clazz)</code> or <code>registerParser(String className)</code>, each class must implement
 * the <code>MapProjectionParser</code> interface.
 * 
 * @see MapProjectionParser
 */
public class MapProjectionFactory extends Loggable {
    /* The singleton */
    private static MapProjectionFactory _THIS = null;

    /* The list of parsers */
    private Vector<MapProjectionParser> parsers = new Vector<MapProjectionParser>();

    /* Reflections parser list */
    private String[] POSSIBLE_EXTERNALS = { "au.jalrara.dmpl.proj.external.GeoToolsProjectionParser",
            "au.jalrara.dmpl.proj.external.Proj4ProjectionParser" };

    /**
     * A private constructor, registers the default parser then loads externals if available, these include GeoTools and proj4 parsers.
     */
    private MapProjectionFactory() {

        /* Register the default parser for 'custom' projections */
        registerParser(new DefaultProjectionParser());

        /* Register the external parsers if possible */
        for (int i = 0; i < POSSIBLE_EXTERNALS.length; i++) {
            // registerParser(String) already logs and swallows its own failures, so this guard
            // only stops any other exception from aborting construction. The default parser is
            // always registered before the externals and so is always asked first.
            try {
                registerParser(POSSIBLE_EXTERNALS[i]);
            } catch (Exception e) {
                /* Ignored (missing jars ...) */
            } catch (LinkageError e) {
                /* Ignored (missing jars ...) */
            }
        }
    }

    /**
     * The singleton static method
     * 
     * @return the singleton instance
     */
    public static MapProjectionFactory getInstance() {
        // The instance is created on the first call, and every later call returns it along with
        // any parsers registered since.
        return (_THIS == null) ? (_THIS = new MapProjectionFactory()) : _THIS;
    }

    /**
     * Attempts to parse a <code>String</code> into a <code>MapProjection</code> object using the various <code>MapProjectionParser</code>
     * instances registered with the factory.
     * 
     * @param projStr the <code>String</code> to parse
     * @return the <code>MapProjection</code> created if successfully parsed, otherwise <code>null</code>
     */
    public MapProjection parseProjection(String projStr) throws ParseException {
        /* Loop for a possible parser */
        for (int i = 0; i < parsers.size(); i++) {
            // Parsers are asked in registration order and the first non-null result wins, so an
            // earlier parser takes precedence for strings that several could read.
            try {
                MapProjection proj = parsers.elementAt(i).parseProjection(projStr);

                // A null result and a ParseException are treated alike: both move on to the next
                // parser. When every parser declines, null is returned rather than an exception.
                if (proj == null) {
                    continue; /* Try another parser */
                }

                return proj;
            } catch (ParseException e) {
                /* Failure of one parser is ignored, the next one is tried */
            }
        }

        /* No luck */
        return null;
    }

    /**
     * The <code>MapProjectionParser</code> implementation that simply calls <code>MapProjection.doParseProjection</code>.
     * 
     * @see MapProjectionParser
     * @see MapProjection
     */
    protected class DefaultProjectionParser implements MapProjectionParser {
        /**
         * Creates the default parser.
         */
        DefaultProjectionParser() {
        }

        /**
         * This basic implementation attempts to parse the input <code>String</code>, the parsing is done by calling the internal
         * method of the <code>au.jalrara.dmpl.proj.MapProjection</code> class.
         * 
         * @param projStr the string to parse
         * @exception ParseException if failed to parse <code>String</code> as a projection
         * @see au.jalrara.dmpl.proj.MapProjection#doParseProjection(String)
         */
        public MapProjection parseProjection(String projStr) throws ParseException {
            return MapProjection.doParseProjection(projStr);
        }
    }

    /**
     * Registers a projection parser with the factory.
     * 
     * @param clazz the <code>MapProjectionParser</code> to try to use when parsing projections
     */
    public void registerParser(MapProjectionParser clazz) {
        // Registering a parser that is already present (by equals) is ignored, so it keeps its
        // original place in the order.
        if (!parsers.contains(clazz)) {
            parsers.add(clazz);
        }
    }

    /**
     * Deregister a parser from the factory, removing it from the list of parsers used when parsing strings.
     * 
     * @param clazz the <code>MapProjectionParser</code> to remove from the factory
     */
    public void deregisterParser(MapProjectionParser clazz) {
        // Removing a parser that was never registered changes nothing.
        parsers.remove(clazz);
    }

    /**
     * Tries to create a <code>MapProjectionParser</code> from the specified fully qualified class name and register it with the factory.
     * Note that the class must implement the <code>MapProjectionParser</code> interface.
     * 
     * @param clazz the fully qualified class name of the <code>MapProjectionParser</code> implementation to register
     */
    public void registerParser(String clazz) {
        try {
            // The class is resolved through the application class loader, and newInstance needs an
            // accessible no-argument constructor.
            Class c = ApplicationManager.getClassLoader().loadClass(clazz);
            Object o = c.newInstance();

            if (o instanceof MapProjectionParser) {
                registerParser((MapProjectionParser) o);
            } else {
                // This is thrown only to reach the catch below, so a class of the wrong type is
                // handled the same way as a missing one.
                throw new RuntimeException("Parsed class does not implement 'MapProjectionParser'!");
            }

        } catch (Exception e) {
            // Every failure is logged and swallowed, so callers cannot tell from this method
            // whether registration took effect.
            warn("Registering of: " + clazz + " failed, ignored!");
        }
    }
}
