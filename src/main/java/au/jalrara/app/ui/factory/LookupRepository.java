/*
 * Contract for string lookups: complete a given string, and return enumeration values or options
 * of type K for a name.
 */
package au.jalrara.app.ui.factory;

import java.util.Vector;

public interface LookupRepository<K>{
    
    public Vector<String> complete(String string);
    public Vector<String> lookupEnumeration(String name);
    public Vector<K> lookupOptions(String name);
}
