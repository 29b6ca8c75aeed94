/*
 * Holds command-line options in a hashtable keyed by the option text and offers typed reads over
 * it. parseArgs gives an option starting with "-" the next word as its value, or Boolean true when
 * the next word is another option or there is none. A bare word is kept only when it is the last
 * argument. The array constructor parses the arguments and then hands any -log value to the
 * ApplicationManager singleton as log levels.
 */
package au.jalrara.app;

import au.jalrara.app.util.ParserUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

public class Args implements Constants {

    /**
     * The key under which parseArgs stores a trailing bare argument, kept apart from the option
     * keys.
     */
    private final static String OPENARG = "n gnfgdfp piojfdipojgpjiog ofjd gjodj ioj";
    private Hashtable<String, Object> m_data = new Hashtable<String, Object>();

    public Args() {
    }

    public Args(String[] args) {
        this();
        parseArgs(m_data, args);
        updateApplication();
    }

    public void setInput(String val) {
        setProperty("-s", val);
    }

    private void setProperty(String key, String val) {
        m_data.put(key, val);
    }

    public String getInput() {
        return getProperty("-s");
    }

    public String getProperty(String key) {
        return (String) m_data.get(key);
    }

    public String getOpenArgument() {
        if (m_data.containsKey(OPENARG)) {
            return getValueAsString(OPENARG);
        }
        return null;
    }

    public String getOutput() {
        return getValueAsString("-o");
    }

    public void setOutput(String val) {
        setValue("-o", val);
    }

    public Object getValue(String key) {
        return m_data.get(key);
    }

    public String getValueAsString(String key) {
        return (String) m_data.get(key);
    }

    public String getString(String key) {
        return (String) m_data.get(key);
    }

    /**
     * Flags given without a value hold Boolean true; string values are judged by
     * ParserUtils.isTrue, which also receives null for a missing key.
     */
    public boolean getValueAsBoolean(String key) {
        Object o = m_data.get(key);
        if (o instanceof Boolean) {
            return ((Boolean) o).booleanValue();
        } else {
            return ParserUtils.isTrue((String) m_data.get(key));
        }
    }

    public int getInteger(String key) {
        return getValueAsInteger(key);
    }

    /**
     * Numbers convert directly, and strings are parsed with 0 on failure; a missing key or a
     * Boolean flag also gives 0.
     */
    public int getValueAsInteger(String key) {
        Object o = m_data.get(key);
        if (o instanceof Number) {
            return ((Number) o).intValue();
        } else if (o instanceof String) {
            try {
                return Integer.valueOf((String) o).intValue();
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    public double getValueAsDouble(String key) {
        Object o = m_data.get(key);
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        } else if (o instanceof String) {
            try {
                return Double.valueOf((String) o).doubleValue();
            } catch (Exception e) {
                return 0.0;
            }
        }
        return 0.0;
    }

    public void setValue(String key, Object val) {
        m_data.put(key, val);
    }

    public void removeValue(String key) {
        m_data.remove(key);
    }

    /**
     * For example, {"-v","-o","out.txt","in.txt"} gives -v=true, -o=out.txt and "in.txt" under
     * OPENARG. A bare word that follows an option becomes that option's value, and a value
     * starting with "-", such as a negative number, is read as another option.
     */
    public static void parseArgs(Map<String, Object> data, String[] args) {
        int length = args.length;
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("-")) {
                if (i == (length - 1)) {
                    data.put(args[i], new Boolean(true));
                } else if (args[i + 1].startsWith("-")) {
                    data.put(args[i], new Boolean(true));
                } else {
                    data.put(args[i], args[i + 1]);
                    i++;
                }
            } else if (i == (length - 1)) {
                data.put(OPENARG, args[i]);
            }
        }
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        Enumeration en = m_data.keys();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            Object obj = m_data.get(key);
            // Pairs are joined as key=value and the trailing comma is dropped; the order follows
            // the hashtable, not the command line.
            buffer.append(key + "=" + obj.toString() + ",");
        }
        if (buffer.length() == 0) {
            return "";
        }
        return buffer.substring(0, buffer.length() - 1);
    }

    protected void updateApplication() {
        // Only -log given with a value is applied; a bare -log flag is stored as a Boolean and
        // ignored.
        if (m_data.get("-log") instanceof String) {
            ApplicationManager.getInstance().switchLogLevel(getValueAsString("-log"));
        }
    }

    public boolean contains(String str) {
        return m_data.containsKey(str);
    }

    public boolean containsKey(String str) {
        return m_data.containsKey(str);
    }

    public int size() {
        return m_data.size();
    }

    /**
     * Returns the live table, so changes made through it show in this object.
     */
    public Hashtable get() {
        return m_data;
    }
}
