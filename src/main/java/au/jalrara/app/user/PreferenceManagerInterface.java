/*
 * Declares how user preferences are read by key: raw, as a group, or converted to boolean, string,
 * double, int, long or array. It also declares existence checks and a save step. The typed getters
 * declare ApplicationException. The overloads that take a default also declare VetoException, as
 * does the raw getter with a default.
 */
package au.jalrara.app.user;

import au.jalrara.app.exceptions.ApplicationException;
import au.jalrara.app.exceptions.VetoException;

public interface PreferenceManagerInterface
{

    /**
     * Returns a group of preferences instead of a single value. hasPreferenceGroup checks whether
     * such a group exists.
     */
    public Object getPreferenceGroup(String key);
    public Object getPreference(String key);
    public boolean getPreferenceAsBoolean(String key) throws ApplicationException;
    public String getPreferenceAsString(String key) throws ApplicationException;
    public double getPreferenceAsDouble(String key) throws ApplicationException;
    public int getPreferenceAsInteger(String key) throws ApplicationException;
    public long getPreferenceAsLong(String key) throws ApplicationException;
    public Object getPreferenceAsArray(String key) throws ApplicationException;

    /**
     * Each of these overloads takes a default value of its type as the second argument.
     */
    public boolean getPreferenceAsBoolean(String key, boolean dft) throws ApplicationException, VetoException;
    public String getPreferenceAsString(String key, String dft) throws ApplicationException, VetoException;
    public double getPreferenceAsDouble(String key, double dft) throws ApplicationException, VetoException;
    public int getPreferenceAsInteger(String key, int dft) throws ApplicationException, VetoException;
    public long getPreferenceAsLong(String key, long dft) throws ApplicationException, VetoException;
    public Object getPreferenceAsArray(String key, Object dft) throws ApplicationException, VetoException;
    
    public Object getPreference(String key, Object dft) throws VetoException;

    public boolean hasPreference(String key);
    public boolean hasPreferenceGroup(String key);
    
    /**
     * Reports success as a boolean instead of throwing.
     */
    public boolean save();
    
}
