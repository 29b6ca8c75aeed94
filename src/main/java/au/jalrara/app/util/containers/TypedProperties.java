package au.jalrara.app.util.containers;

import au.jalrara.app.text.StringSupport;
import au.jalrara.app.util.ParserUtils;
import au.jalrara.data.DataConstants;
import au.jalrara.data.DataUtilities;

import java.awt.Color;
import java.awt.Font;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

/**
 * The <code>TypedProperties</code> class  provides methodes to get build-in simple types from properties. Properties are named by a string that
 * must be unique within this container.  Each property must be of a specific primitive or container type as defined by
 * the <code>DataConstants</code> interface.
 * @see java.util.Properties
 * @see au.jalrara.app.util.containers.IndexMap
 * @see au.jalrara.app.util.containers.IndexedProperties
 * @see DataConstants
 */

public class TypedProperties extends IndexedProperties implements DataConstants {
    
    /**
     * Set only by the file constructor; stays null for map-based and default construction.
     */
    private String loadedFile=null;

    /**
     * Default constructor.
     */
    public TypedProperties() {
        super();
    }

    
    public TypedProperties(Map map) {
	super(map);
    }
    
    /**
     * A missing or unreadable file throws IOException from the FileInputStream constructor or from
     * load, and no object is created.
     */
    public TypedProperties(String file) throws IOException {
        super();
        loadedFile = file;

        FileInputStream fileInputStream = new FileInputStream(file);
        try {
            load(fileInputStream);
        } finally {
            // Closing in finally releases the file even when load throws.
            fileInputStream.close();
        }
    }

    /**
     * Array delimiter.
     */
    protected static final String ADELIMITER = "%~#%~#";

    /** Returns the type of the property identified by the specified key.
     * @param key the property's key.
     * @return the type of the property identified by <code>key</code>.
     */
    public int getPropertyType(String key) {
	return super.getType(key);
    }

    /** Returns a number based on the specified key.
     * Requires that the property type is associated with a Number object.
     * @param key the property's key.
     * @return A number identified by <code>key</code>, or <i>null</i> if the property is empty.
     */
    public Number getNumber(String key) {
        // The stored type code chooses the Number form through DataUtilities. An empty value
        // returns null without being parsed.
        if (!isEmpty(key))  return DataUtilities.getNumber(getPropertyType(key), getProperty(key));
        else return null;
    }

    /** Returns a double based on the specified key.
     * @param key the property's key.
     * @throws NumberFormatException value is not translatable to double value.
     * @return A double identified by <code>key</code>, or 0 if the property is empty.
     */
    public double getDouble(String key) {
        // Empty gives 0.0, so an unset key and one holding "0" read alike. Any other unparsable
        // text throws NumberFormatException.
        if (!isEmpty(key)) return new Double(getProperty(key)).doubleValue();
        else               return 0.0;
    }

    /** Returns a double based on the specified index.
     * @param index the property's position in these properties.
     * @throws NumberFormatException value is not translatable to double value.
     * @return A double at position <code>index</code>.
     */
    public double getDouble(int index) {
        // Unlike the key getters there is no empty check, so an empty value throws
        // NumberFormatException. The other index getters behave the same way.
        return new Double(getProperty(index)).doubleValue();
    }

    /** Sets a double based on the specified key.
     * Saves this key in the properties.
     * @param key the keyname.
     * @param v the double value.
     */
    public void setDouble(String key, double v) {
	// Type code 1 must match setDouble(int, double) and setDouble(String, String) so all three
	// store the same type. Each other type keeps its own code the same way.
	put(key, Double.toString(v), DOUBLE);
    }

    /** Sets a double at the specified index.
     * @param index the index of the element to replace.
     * @param v the double value.
     */
    public void setDouble(int index, double v) {
	setValueAt(Double.toString(v), index, DOUBLE);
    }

    /** Sets a double based on the specified key.
     * Saves this key in the properties.
     * @param key the keyname.
     * @param v the double value.
     */
    public void setDouble(String key, String v) {
        try {
            // Parsed only to validate. The caller's text is stored unchanged, so "1e3" stays
            // "1e3". A null v also ends in IllegalArgumentException.
            Double.valueOf(v);
            put(key, v, DOUBLE);
        }
        catch (Exception e) {throw new IllegalArgumentException("Not a valid Number: " + v);}
    }

    /** Returns a float based on the specified key.
     * @param key the property's key.
     * @throws NumberFormatException value is not translatable to float value.
     * @return A float identified by <code>key</code>, or 0 if the property is empty.
     */
    public float getFloat(String key) {
        if (!isEmpty(key)) return new Float(getProperty(key)).floatValue();
        else return 0.0f;
    }

    /** Returns a float based on the specified index.
     * @param index the property's position in these properties.
     * @throws NumberFormatException value is not translatable to float value.
     * @return A float at position <code>index</code>.
     */
    public float getFloat(int index) {
        return new Float(getProperty(index)).floatValue();
    }

    /** Sets a float based on the specified key.
     * Saves this key in the properties.
     * @param key the keyname.
     * @param v the float value.
     */
    public void setFloat(String key, float v) {
	put(key, Float.toString(v), FLOAT);
    }

    /** Sets a float at the specified index.
     * @param index the index of the element to replace.
     * @param v the float value.
     */
    public void setFloat(int index, float v) {
	setValueAt(Float.toString(v), index, FLOAT);
    }

    /** Sets a float based on the specified key.
     * Saves this key in the properties.
     * @param key the keyname.
     * @param v the float value.
     */
    public void setFloat(String key, String v) {
        try {
	    // Validation only; the original text is stored, not the parsed float.
	    Float.valueOf(v);
            put(key, v, FLOAT);
        }
        catch (Exception e) {throw new IllegalArgumentException("Not a valid Number: " + v);}
    }

    /** Returns a integer based on the specified key.
     * @param key the property's key.
     * @throws NumberFormatException value is not translatable to Integer value.
     * @return A integer identified by <code>key</code>, or 0 if the property is empty.
     */
    public int getInteger(String key) {
        // Integer parsing rejects decimals such as "1.5" and values beyond the int range.
        if (!isEmpty(key)) return new Integer(getProperty(key)).intValue();
        else return 0;
    }

    /** Returns a integer based on the specified index.
     * @param index the property's position in these properties.
     * @throws NumberFormatException value is not translatable to Integer value.
     * @return A integer at position <code>index</code>.
     */
    public int getInteger(int index) {
        return new Integer(getProperty(index)).intValue();
    }

    /** Sets an integer based on the specified key.
     * Saves this key in the properties.
     * @param key the keyname.
     * @param v the integer value.
     */
    public void setInteger(String key, int v) {
	put(key, Integer.toString(v), INTEGER);
    }

    /** Sets an integer at the specified index.
     * @param index the index of the element to replace.
     * @param v the integer value.
     */
    public void setInteger(int index, int v) {
	setValueAt(Integer.toString(v), index, INTEGER);
    }

    /** Sets an integer based on the specified key.
     * Saves this key in the properties.
     * @param key the keyname.
     * @param v the integer value.
     */
    public void setInteger(String key, String v) {
        try {
	    Integer.valueOf(v);
            put(key, v, INTEGER);
        }
        catch (Exception e) {throw new IllegalArgumentException("Not a valid Number: " + v);}
    }


    /** Returns a short based on the specified key.
     * @param key the property's key.
     * @throws NumberFormatException value is not translatable to short value.
     * @return A short identified by <code>key</code>, or 0 if the property is empty.
     */
    public short getShort(String key) {
        // Only -32768 to 32767 parse; wider values throw NumberFormatException.
        if (!isEmpty(key)) return new Short(getProperty(key)).shortValue();
        else return 0;
    }

    /** Returns a short based on the specified index.
     * @param index the property's position in these properties.
     * @throws NumberFormatException value is not translatable to short value.
     * @return A short at position <code>index</code>.
     */
    public short getShort(int index) {
        return new Short(getProperty(index)).shortValue();
    }

    /** Sets a short based on the specified key.
     * Saves this key in the properties.
     * @param key the keyname.
     * @param v the short value.
     */
    public void setShort(String key, short v) {
	put(key,Short.toString(v), SHORT);
    }

    /** Sets a short at the specified index.
     * @param index the index of the element to replace.
     * @param v the short value.
     */
    public void setShort(int index, short v) {
	setValueAt(Short.toString(v), index, SHORT);
    }

    /** Sets a short based on the specified key.
     * Saves this key in the properties.
     * @param key the keyname.
     * @param v the short value.
     */
    public void setShort(String key, String v) {
        try {
	    Short.valueOf(v);
            put(key, v, SHORT);
        }
        catch (Exception e) {throw new IllegalArgumentException("Not a valid Number: " + v);}
    }

    /** Returns a long based on the specified key.
     * @param key the property's key.
     * @throws NumberFormatException value is not translatable to long value.
     * @return A long identified by <code>key</code>, or 0 if the property is empty.
     */
    public long getLong(String key) {
        if (!isEmpty(key)) return new Long(getProperty(key)).longValue();
        else return 0L;
    }

    /** Returns a long based on the specified index.
     * @param index the property's position in these properties.
     * @throws NumberFormatException value is not translatable to long value.
     * @return A long at position <code>index</code>.
     */
    public long getLong(int index) {
        return new Long(getProperty(index)).longValue();
    }

    /** Sets a long at the specified index.
     * @param index the index of the element to replace.
     * @param v the long value
     */
    public void setLong(int index, long v) {
	setValueAt(Long.toString(v), index, LONG);
    }

    /** Sets a long based on the specified key.
     * Saves this key in the properties.
     * @param key the keyname.
     * @param v the long value
     */
    public void setLong(String key, long v) {
	put(key, Long.toString(v), LONG);
    }

    /** Sets a long based on the specified key.
     * Saves this key in the properties.
     * @param key the keyname.
     * @param v the long value
     */
    public void setLong(String key, String v) {
        try {
	    Long.valueOf(v);
            put(key, v, LONG);
        }
        catch (Exception e) {throw new IllegalArgumentException("Not a valid Number: " + v);}
    }

    /** Returns a boolean based on the specified key.
     * @param key the property's key.
     * @return A boolean identified by <code>key</code>, or false if the property is empty.
     */
    public boolean getBoolean(String key) {
        // Boolean parsing never throws. Only "true", in any case, gives true, so "yes" or "1" read
        // as false.
        if (!isEmpty(key)) return new Boolean(getProperty(key)).booleanValue();
        else               return false;
    }

    /** Returns a boolean based on the specified index.
     * @param index the property's position in these properties.
     * @return A bool at position <code>index</code>.
     */
    public boolean getBoolean(int index) {
        return new Boolean(getProperty(index)).booleanValue();
    }

    /** Sets a boolean based on the specified key.
     * Saves this key in the properties.
     * @param key the keyname.
     * @param v the boolean value.
     */
    public void setBoolean(String key, boolean v) {
	put(key, new Boolean(v).toString(), BOOLEAN);
    }

    /** Sets a boolean at the specified index.
     * @param index the index of the element to replace.
     * @param v the boolean value.
     */
    public void setBoolean(int index, boolean v) {
	setValueAt(new Boolean(v).toString(), index, BOOLEAN);
    }

    /** Sets a boolean based on the specified key.
     * Saves this key in the properties.
     * @param key the keyname.
     * @param v the boolean value.
     */
    public void setBoolean(String key, String v) {
        // Stored through Boolean, so accepted text is normalised to "true" or "false".
        if (StringSupport.isBoolean(v)) put(key, new Boolean(v).toString(), BOOLEAN);
        else throw new IllegalArgumentException("Not a valid boolean: " + v);
    }

    /** Returns a string based on the specified key.
     * Array properties are joined with blanks.
     * @param key the property's key.
     * @return A string identified by <code>key</code>.
     */
    public String getString(String key) {
        // The stored type is tested against 1024. setStringArray stores 1088, which is 1024 + 64,
        // so arrays are joined with blanks here.
        if (ParserUtils.isTrue(getType(key), ARRAY)) return StringSupport.concatenate(getStringArray(key), " ");
        return getProperty(key, "");
    }

    /** Sets a string array based on the specified key.
     * Saves this key in the properties.
     * @param key the keyname.
     * @param v the String array.
     */
    public void setStringArray(String key, String[] v) {
	// This literal must equal ADELIMITER, the default separator getStringArray(String) splits on.
	put(key, StringSupport.concatenate(v,"%~#%~#"), ARRAY + STRING);
    }

    /** Returns a string[] based on the specified key.
     * @param key the property's key.
     * @return A string[] identified by <code>key</code>.
     */
    public String[] getStringArray(String key) {
        return getStringArray(key, ADELIMITER);
    }

    /** Returns a string[] based on the specified key.
     * The delimiter is set by "delimiter" and not the internal delimiter representation.
     * @param key the property's key.
     * @param delimiter the delimiter for each entity.
     * @return A string[] identified by <code>key</code>.
     */
    public String[] getStringArray(String key, String delimiter) {
        String val = getProperty(key, "");
        if (val == null) return null;
        else             return StringSupport.split(val, delimiter);
    }

    /** Returns a string[] based on the specified index.
     * @param index the property's position in these properties.
     * @param delimiter the delimiter for each entity.
     * @return A string[] at position <code>index</code>, or <i>null</i> if there is no value.
     */
    public String[] getStringArray(int index, String delimiter) {
        String val = getProperty(index);
        if (val == null) return null;
        else             return StringSupport.split(val, delimiter);
    }

    /** Sets a string based on the specified key.
     * Saves this key in the properties.
     * @param key the keyname.
     * @param v the String value.
     */
    public void setString(String key, String v) {
	put(key, v, STRING);
    }

    /** Returns a date based on the specified key.
     * The value is stored in seconds.
     * @param key the property's key.
     * @throws NumberFormatException value is not translatable to double value.
     * @return A date identified by <code>key</code>, or <i>null</i> if the property is empty.
     */
    public Date getDate(String key) {
        // Stored as possibly fractional seconds, so "1.5" becomes 1500 ms after the epoch. The
        // cast truncates any sub-millisecond part.
        if (!isEmpty(key)) return new Date((long) (getDouble(key) * 1000.0));
        else               return null;
    }

    /** Returns a date based on the specified index.
     * The value is stored in seconds.
     * @param index the property's position in these properties.
     * @throws NumberFormatException value is not translatable to double value.
     * @return The date at position <code>index</code>.
     */
    public Date getDate(int index) {
        return new Date((long) (getDouble(index) * 1000.0));
    }

    /** Sets a date based on the specified key.
     * The date is saved in seconds.
     * @param key the keyname.
     * @param v the Date value.
     */
    public void setDate(String key, Date v) {
	// Dividing by 1000.0 keeps milliseconds as a fraction, so 1500 ms is stored as "1.5". getDate
	// reverses this.
	put(key, Double.toString(v.getTime()/1000.0), DATE);
    }

    /** Return a color based on the specified key.
     * Accepts pre-defined color names; other values are passed to <code>Color.getColor</code>.
     * @param key the keyname.
     * @return The color identified by <code>key</code>, or <i>null</i> if the property is empty.
     */
    public Color getColor(String key) {
        if (isEmpty(key)) return null;
        String name = getProperty(key);
             // Names match case-sensitively, so "darkGray" works but "darkgray" falls through to
             // Color.getColor. That looks up a system property of that name; if it is absent or not
             // a number, the value is read as the hex ARGB text written by setColor, else null.
             if ("white".equals(name))     return Color.white;
        else if ("gray".equals(name))      return Color.gray;
        else if ("darkGray".equals(name))  return Color.darkGray;
        else if ("black".equals(name))     return Color.black;
        
        else if ("red".equals(name))       return Color.red;
        else if ("pink".equals(name))      return Color.pink;
        else if ("orange".equals(name))    return Color.orange;
        else if ("yellow".equals(name))    return Color.yellow;
        else if ("green".equals(name))     return Color.green;
        else if ("magenta".equals(name))   return Color.magenta;
        else if ("cyan".equals(name))      return Color.cyan;
        else if ("blue".equals(name))      return Color.blue;
	else {
	    Color c = Color.getColor(name);
	    if (c == null) {
	        try { c = new Color((int) Long.parseLong(name, 16), true); }
	        catch (NumberFormatException e) { c = null; }
	    }
	    return c;
	}
    }

    /** Saves a Color with the specified key.
     * @param key the key of the element to replace.
     * @param v the Color object.
     */
    public void setColor(String key, Color v) {
	// Stored as hex ARGB with alpha first, so opaque red becomes "ffff0000". No type code is
	// passed.
	put(key, Integer.toHexString(v.getRGB()));
    }

    /** Saves a Color name with the specified key.
     * @param key the keyname.
     * @param name the color name.
     */
    public void setColor(String key, String name) {
        put(key, name);
    }

    /**
     * Font.decode parses the family-style-size form written by setFont, for example
     * "Serif-bold-12".
     */
    public Font getFont(String key) {
        if (isEmpty(key)) return null;
	return Font.decode(getProperty(key));
    }
    
    /** Saves a Font with the specified key.
     * @param key the key of the element to replace.
     * @param v the Font object.
     */
    public void setFont(String key, Font v) {
	String            label = v.getFamily();
	int               fontStyle = v.getStyle();
	// Both bits must be tested before the single ones, or a bold italic font would be saved as
	// just italic.
	if ((fontStyle & (Font.BOLD|Font.ITALIC)) == (Font.BOLD|Font.ITALIC)) label += "-bolditalic";
	else {
	  if ((fontStyle & Font.ITALIC) != 0) label += "-italic";
	  else if ((fontStyle & Font.BOLD) != 0) label += "-bold";
	}
	// A plain font gets no style part, for example "Dialog-12".
	label += "-"+Integer.toString(v.getSize());
	put(key, label);
    }

    /** Merges the specified set of properties into these properties.
     * If a property with a similar key exists, it is replaced by the new
     * property.
     * @param p the set properties.
     */
    public void mergeProperties(Properties p) {
        // propertyNames also lists the defaults of p, and getProperty returns them, so defaults
        // are merged too. Values go in through put without a type code.
        Enumeration e = p.propertyNames();
        while (e.hasMoreElements()) {
            String name   = (String) e.nextElement();
            String value = p.getProperty(name);
            put(name, value);
        }
    }

    /**
     * A key counts as empty when valid rejects its value. The typed getters then return 0, false
     * or null instead of parsing.
     */
    private boolean isEmpty(String key) {
        return !valid(getProperty(key));
    }
    
    /**
     * Copies entries with their type codes, overwriting the same keys in props, and returns props
     * for chaining. Keys go through String.valueOf, so a null key becomes "null".
     */
    public TypedProperties copyInto(TypedProperties props) {
	for (int i=0; i<size(); i++ ){
	    IndexMap.IndexedMapEntry entry = entryAt(i);
	    props.put(String.valueOf(entry.getKey()), entry.getValue(), entry.getType());
	}
	return props;
    }
    
    /**
     * The same as copyInto in the other direction; entries keep their type codes.
     */
    public void copyFrom(TypedProperties props) {
	for (int i=0; i<props.size(); i++ ){
	    IndexMap.IndexedMapEntry entry = props.entryAt(i);
	    put(String.valueOf(entry.getKey()), entry.getValue(), entry.getType());
	}
    }

    public static IndexedProperties create(Map map) {
	// An existing TypedProperties is returned as is, not copied, so changes show in the caller's
	// map.
	if (map instanceof TypedProperties) return (TypedProperties)map;
	TypedProperties props = new TypedProperties();
	// putAll passes no type codes, unlike copyFrom.
	props.putAll(map);
	return props;
    }

    /**
     * Returns the file used to load the property entities, if the entities were load from that file.
     * @return the file used to load this entities or <i>null</i>, if the entities are not loaded from a file.
     */
    public String getOriginFile() {
        return loadedFile;
    }
    
}
