package au.jalrara.app.util;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Constants;
import au.jalrara.app.text.StringSupport;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

/**
 * ParserUtils contains miscellaneous string/URL utilities
 */
public class ParserUtils implements Constants {
    //~ Static fields/initializers ---------------------------------------------
    private static String _INSTANCEKEY = null;

    /**
     * <code>__DATEFORMATTER</code>
     */
    private static DateFormat __DATEFORMATTER = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * <code>__TIMEFORMATTER</code>
     */
    private static DateFormat __TIMEFORMATTER = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.S");

    public static String FILEEXTENSION = ".";

    public static String PATHDELIMITER = System.getProperty("file.separator");

    /**
     * Holds the value of path.separator, the platform's path-list separator such as ":" or ";".
     */
    public static String URLSEPARATOR = System.getProperty("path.separator");

    /**
     * Output the class name (or return 'null string if no class provided) for
     * the specified object asserted argument.
     *
     * @param obj To return class name for
     * @return The object's class name
     */
    public static String className(Object obj) {
        // A Class argument reports its own name, not "java.lang.Class".
        return ParserUtils.valid(obj) ? (obj instanceof Class ? ((Class) obj).getName() : obj.getClass().getName()) : "NULL";
    }

    /**
     * Output the short class name (or return 'null string if no class provided) for
     * the specified class argument.
     *
     * @param obj To return class name for
     * @return The class's short name
     */
    public static String classShortName(Class obj) {
        if (ParserUtils.valid(obj)) {
            // Keeps the text after the last ".", so a nested class such as "a.b.Outer$Inner" gives
            // "Outer$Inner".
            return getClassName(obj.getName());
        }

        return "NULL";
    }

    public static String classShortName(Object obj) {
        if (ParserUtils.valid(obj)) {
            return classShortName(obj.getClass());
        }

        return "NULL";
    }

    /**
     * Returns the current timestamp in string format
     *
     * @return current time
     */
    public static String timestamp() {
        // The single "S" prints milliseconds without padding, so 5 ms shows as ".5" and 50 ms as
        // ".50".
        synchronized (__TIMEFORMATTER) {
            return __TIMEFORMATTER.format(new Date());
        }
    }

    /**
     * Returns the current date in string format
     *
     * @return Current Date
     */
    public static String datestamp() {
        synchronized (__DATEFORMATTER) {
            return __DATEFORMATTER.format(new Date());
        }
    }

    /**
     * Determines if an object contains valid data.
     *
     * @param obj to be null or zero-length.
     * @return <code>false</code> if the object is deemed null, is zero-length otherwise return <code>true</code>
     */
    public static boolean valid(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj instanceof String) {
            return ParserUtils.valid((String) obj);
        } else if (obj instanceof Collection) {
            // A collection is valid only when every member is, checked recursively. An empty
            // collection is valid, but a single null or blank-string member makes the whole
            // collection invalid.
            for (Iterator it = ((Collection) obj).iterator(); it.hasNext();) {
                if (!ParserUtils.valid(it.next())) {
                    return false;
                }
            }

            return true;
        }

        // Any other non-null object, arrays included, counts as valid.
        return true;
    }

    /**
     * Determines if a string contains valid data.
     *
     * @param obj to be null or zero-length.
     * @return <code>false</code> if the object is deemed null, is zero-length
     * otherwise return <code>true</code>
     */
    public static boolean valid(String obj) {
        // Whitespace-only strings count as invalid, since the length is taken after trimming.
        return ((obj != null) ? (obj.trim().length() > 0) : false);
    }

    /**
     * Create a canonical string value for the specified object (default to conversion to string)
     *
     * @param o Object to return string value of
     * @return Canonical value of the object or an empty string
     */
    public static String canonical(Object o) {
        return stringValueOf(o);
    }

    /**
     * Return the string argument as a quoted string argument, assert double quotes 
     * to treat the text as a whole, that is;
     * <p>
     * <ul>
     * <li><code>	String.valueOf("\"" + s + "\"")</code>
     * </ul>
     *
     * @param s The string to add quotes to
     * @return Quoted string
     */
    public static String quote(String s) {
        return StringSupport.quote(s);
    }

    /**
     * <p>
     * <b>FILE HANDLER UTILITY METHOD.</b></p>
     *
     * <p>
     * Returns the whole word between any quote marks. If there is no starting
     * quote mark then it defaults to 'unquoted(s)'.</p>
     *
     *
     * @param s the String that may or may not contain quoting
     * @return The contained String
     */
    public static String unquote(String s) {
        return StringSupport.unquote(s);
    }

    /**
     * Process the complete text removing quotes and grabbing content.
     * 
     * @param s The test to process.
     * @return The related string without quotes
     */
    public static String removeAllQuotes(String s) {
        return StringSupport.removeAllQuotes(s);
    }

    /**
     * Gets an instance of the given class.
     *
     * @param classname to be instantiated
     * @return new instance of the given Class
     * @throws java.lang.ClassNotFoundException if class could not be found
     * @throws java.lang.IllegalAccessException if class constructor could not be accessed
     * @throws java.lang.InstantiationException if class itself could not be instantiated.
     */
    public static Object createInstance(String classname) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // Loads through ApplicationManager's class loader and needs an accessible no-argument
        // constructor.
        return ApplicationManager.getClassLoader().loadClass(classname).newInstance();
    }

    /**
     * Gets an instance of the given class.
     *
     * @param classname  to be instantiated
     * @param arguments  passed into the constructor
     * @return new instance of the given Class
     * @throws ClassNotFoundException if class could not be found
     * @throws IllegalAccessException if class constructor could not be accessed
     * @throws InstantiationException if class or parent classes could not be instantiated.
     * @throws IllegalArgumentException if the wrong number or type of arguments is provided
     * @throws java.lang.reflect.InvocationTargetException if arguments could not be instantiated; another nested exception will be provided
     */
    public static Object createInstance(String classname, Object[] arguments) throws ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, SecurityException {
        // A null argument array falls back to the no-argument constructor.
        if (arguments == null) {
            return createInstance(classname);
        }

        Class clazz = ApplicationManager.getClassLoader().loadClass(classname);
        // The constructor is looked up by the exact runtime classes of the arguments, so it must
        // be public and declare those types. An Integer argument will not match an int or Number
        // parameter.
        Class[] args = extractClass(arguments);
        Constructor constr = clazz.getConstructor(args);

        return constr.newInstance(arguments);
    }

    /**
     * <h1><b>FILE HANDLER UTILITY METHOD.</b></h1>
     *
     * <p>
     * Returns the portion of the string that follows the given string. If there
     * are multiple instances of the given string, the last occurrence is the
     * one that is followed.</p>
     *
     * <p>
     * If the given string does not occur, null is returned.</p>
     *
     * @param delimiter the token to search for
     * @param line the String to search within
     * @return the String that follows the given String or null if not found
     */
    public static String substring(String delimiter, String line) {
        return substring(delimiter, line, true);
    }

    /**
     * Separate a line into a set of tokens, where each token is separated by
     * either of the
     * list of delimters.
     *
     * @param line to be split by el delim
     * @param delimiters to be checked for in parsing the data
     * @return the data split by hte delimiter
     */
    public static String[] split(String line, String[] delimiters) {
        String[] data = null;
        Vector parts = new Vector();
        int prev = 0;

        // The earliest delimiter wins, and ties keep the first one in the array, since only a
        // strictly smaller index replaces next. "a;b,c" with {";", ","} gives {"a", "b", "c"}.
        // Unlike the single-delimiter split, blank fields are kept.
        while (true) {
            int next = line.length();
            int chosen = -1;

            for (int i = 0; (i < delimiters.length); i++) {
                int found = line.indexOf(delimiters[i], prev);
                // A delimiter that starts exactly at prev gives an empty field, so "a,,b"
                // with {","} gives {"a", "", "b"}.
                if ((next > found) && (found >= prev) && (delimiters[i].length() > 0)) {
                    next = found;
                    chosen = i;
                }
            }

            if (chosen == -1) {
                parts.add(line.substring(prev));
                break;
            } else {
                parts.add(line.substring(prev, next));
                prev = next + delimiters[chosen].length();
            }
        }

        data = new String[parts.size()];

        for (int i = 0; (i < parts.size()); i++) {
            data[i] = parts.elementAt(i).toString();
        }

        return data;
    }

    /**
     * Split the line on commas
     * @see #split(String,String)
     * @param line The string to split
     * @return The list
     */
    public static String[] split(String line) {
        return split(line, ",");
    }

    public static String[] split(String line, String delimiter) {
        String[] data = null;
        Vector parts = new Vector();
        int prev = 0;
        int t = 0;

        // Blank fields are dropped, but the piece after the last delimiter is always added, even
        // when empty: "a,,b," gives {"a", "b", ""}. prev advances by the delimiter's length, so
        // the delimiter must be non-empty.
        while (true) {
            t = line.indexOf(delimiter, prev);

            if (t == -1) {
                parts.add(line.substring(prev));
                break;
            } else {
                String item = line.substring(prev, t);

                if (ParserUtils.valid(item)) {
                    parts.add(item);
                }

                prev = t + delimiter.length();
            }
        }

        data = new String[parts.size()];

        for (int i = 0; (i < parts.size()); i++) {
            data[i] = parts.elementAt(i).toString();
        }

        return data;
    }

    /**
     * Parse a string of rows and columns into a two dimensional array of doubles.
     * The delimiters are regular expressions: row start, row end and column separator.
     *
     * @param s the text to parse
     * @param delimitor the row and column delimiters, or null for the defaults
     * @return the parsed values, or null if a value could not be parsed
     */
    public static Double[][] string2DoubleArray(String s, String[] delimitor) {
        if (s == null) {
            return null;
        }

        if (delimitor == null) {
            // Delimiters are regular expressions in the order row start, row end, column
            // separator, so characters such as "[" or "|" need escaping. With the defaults,
            // "[1,2][3,4]" splits on "]" into "[1,2" and "[3,4", loses the "[" and gives
            // {{1,2},{3,4}}.
            delimitor = new String[]{"\\[", "\\]", "\\,"};
        } else if ((delimitor.length < 3) && (delimitor.length > 1)) {
            // Two delimiters are taken as row end and column separator, with whitespace removed as
            // the row start. A single delimiter is the column separator inside bracketed rows.
            // Three or more are used as given.
            delimitor = new String[]{"\\s", delimitor[0], delimitor[1]};
        } else if (delimitor.length < 2) {
            delimitor = new String[]{"\\[", "\\]", delimitor[0]};
        }

        // String.split drops trailing empty strings, so a row end delimiter at the very end does
        // not create an empty last row.
        String[] rows = s.split(delimitor[1]);
        String firstRow = rows[0];
        String trimPattern = delimitor[0];
        firstRow = firstRow.replaceAll(trimPattern, "");

        String columnDelimiter = delimitor[2];
        String[] col = firstRow.split(columnDelimiter);

        // The column count comes from the first row only. Shorter later rows leave null entries. A
        // longer row, or any field Double.valueOf rejects (an empty field from two adjacent
        // separators included), makes the whole result null through the catch below.
        Double[][] result = new Double[rows.length][col.length];

        for (int i = 0; i < rows.length; i++) {
            rows[i] = rows[i].replaceAll(delimitor[0], "");
            rows[i] = rows[i].replaceAll(delimitor[1], "");
            col = rows[i].split(delimitor[2]);

            for (int j = 0; j < col.length; j++) {
                try {
                    result[i][j] = Double.valueOf(col[j]);
                } catch (Exception e) {
                    return null;
                }
            }
        }

        return result;
    }

    /**
     * Split the line by the delimiter until the <code>upto</code> marker is reached;
     * the text after the marker is kept as the last element.
     *
     * @param line to be split
     * @param delimiter to split by.
     * @param upto to go up to until
     * @return the split values
     *
     */
    public static String[] splitUpto(String line, String delimiter, String upto) {
        String[] data = null;
        Vector parts = new Vector();

        int prev = 0, pos = 0;
        // A marker that is missing or at position 0 gives maxi <= 0, and the line is then split on
        // every delimiter. For example, "a,b,c|d,e" with "," and "|" gives {"a", "b", "c", "d,e"}:
        // fields before the marker are split, and the text after it is kept whole.
        int maxi = line.indexOf(upto);

        //~ Progressively bite through the line...
        while (true) {
            pos = line.indexOf(delimiter, prev);

            //~ Was the delimiter found...
            if (pos == -1) {
                parts.add(line.substring(prev));

                break;
            }

            //~ Is the delimiter before the upto marker...
            if ((maxi <= 0) || (pos < maxi)) {
                //~ Take out the field from the previous place up to this delimiter
                String item = line.substring(prev, pos);

                // Blank fields before the marker are dropped. The last piece and the remnant after
                // the marker are added even when empty.
                if (ParserUtils.valid(item)) {
                    parts.add(item);
                }

                //~ Warp around past the delimiter and try again...
                prev = pos + delimiter.length();
            } else {
                // Otherwise the rest of the line from prev is added as one piece, marker included.
                if (maxi > prev) {
                    //~ Grab up to the maximum and then grab the remnant
                    parts.add(line.substring(prev, maxi));
                    parts.add(line.substring(maxi + upto.length()));
                } else {
                    //~ We have reached it already...
                    parts.add(line.substring(prev));
                }

                break;
            }
        }

        data = new String[parts.size()];

        for (int i = 0; (i < parts.size()); i++) {
            data[i] = parts.elementAt(i).toString();
        }

        return data;
    }

    /**
     * <p>
     * Safely handles the comma be protecting it from quotes, i.e. </p>
     *
     * <ul>
     *   <li>"States of Jersey"
     *   <li>"The Coalition of Froges where wugs run free (and there is a
     * frog, capture), but also a curved quote \", and a second \" and a third \''"
     * </ul>
     *
     * <p>
     * Hence commas between quotes are ignored and quotes are considered within
     * a quote as non-quotes.</p>
     *
     * @param line to be split
     * @param delimiter The character separting elements in the split
     * @param quotes to grab blocks between quotes
     *
     * @return The list
     */
    public static String[] split(String line, String delimiter, String quotes) {
        return split(line, delimiter, quotes, true);
    }

    /**
     * <p>
     * Safely handles the comma be protecting it from quotes, i.e. </p>
     *
     * <ul>
     *   <li>"States of Jersey"
     *   <li>"The Coalition of Froges where wugs run free (and there is a
     * frog, capture), but also a curved quote \", and a second \" and a third \''"
     * </ul>
     *
     * <p>
     * Hence commas between quotes are ignored and quotes are considered within
     * a quote as non-quotes.</p>
     *
     * @param line to be split
     * @param delimiter The character separting elements in the split
     * @param quotes to grab blocks between quotes
     * @param remove_quotes Should the quotes be removed
     *
     * @return The list
     */
    public static String[] split(String line, String delimiter, String quotes, boolean remove_quotes) {
        return StringSupport.split(line, delimiter, quotes, remove_quotes);
    }

    /**
     * Split the line into to parts assert the first delimiter occurrence.
     *
     * @param line to be split
     * @param delimiter delimiter to split data by
     * @returns list of 2 (all being well)
     */
    public static String[] splitSimple(String line, String delimiter) {
        int i = -1;

        //~ Are we valid...
        if (line == null) {
            return null;
        }

        // Splits at the first occurrence only, so "k=v=w" on "=" gives {"k", "v=w"}. Without a
        // delimiter the result has a single element, so callers must check the length.
        i = line.indexOf(delimiter);

        //~ Are we adrift...
        if (i < 0) {
            //~ Return the line as the single member list...
            String[] single = {line};

            return single;
        }

        String[] result = new String[2];
        result[0] = line.substring(0, i);
        result[1] = line.substring(i + delimiter.length());

        return result;
    }

    /**
     * Strips the given string of the given strip if it occurs at the beginning
     * and the end of the string.
     *
     * @param s The String to strip
     * @param prepost The String to strip out
     * @return The stripped string
     */
    public static String strip(String s, String prepost) {
        return strip(s, prepost, prepost);
    }

    /**
     * Strip the given data from the strings returning the stripped line
     * @param s The String to strip
     * @param pre The starting String to strip out
     * @param post The ending String to strip out
     * @return The stripped string
     */
    public static String strip(String s, String pre, String post) {
        //~ Special exit for empty sections
        if ((pre == null) || (pre.length() == 0)) {
        } else //~ Test for stripping off
          while (s.startsWith(pre)) {
            //~ Set the line up for striping the post
            s = s.substring(pre.length());
        }

        //~ Are there any post values?
        if ((post == null) || (post.length() == 0)) {
            //~ ...exit when done
            return s;
        }

        // Both ends are removed repeatedly, so strip("--a--", "-") gives "a". Empty pre and post
        // are skipped because startsWith("") and endsWith("") are always true, and the loops would
        // never end.
        while (s.endsWith(post)) {
            //~ Set the line up for striping the post
            s = s.substring(0, s.length() - (post.length()));
        }

        //~ ...exit when done
        return s;
    }

    /**
     * <h1><b>FILE HANDLER UTILITY METHOD.</b></h1>
     *
     * <p>
     * Returns the portion of the string that follows the given string. If there
     * are multiple instances of the given string, the last occurrence is the
     * one that is followed.</p>
     *
     * <p>
     * If the given string does not occur, null is returned.</p>
     *
     * @param delimiter the token to search for
     * @param line the String to search within
     * @param trim boolean True if the line to be followed should be trimmed
     * @return the String that follows the given String or null if not found
     */
    public static String substring(String delimiter, String line, boolean trim) {
        if ((line == null) || (delimiter == null)) {
            return null;
        }

        if (trim) {
            line = line.trim();
        }

        int index = line.lastIndexOf(delimiter);

        if (index == -1) {
            return null;
        } else {
            // Uses the last occurrence: substring("/", "a/b/c") gives "c", and a delimiter at the
            // very end gives "". When trim is set, trimming happens before the search.
            return line.substring(index + delimiter.length());
        }
    }

    /**
     * Return a class array reflecting the array objects
     *
     * @param objs the array of items to get the class info for
     * @return list of classes reflecting the item array
     */
    public static Class[] extractClass(Object[] objs) {
        Class[] args = new Class[objs.length];

        for (int i = 0; i < objs.length; i++) {
            // Every element must be non-null, since its class is read here.
            args[i] = objs[i].getClass();
        }

        return args;
    }

    /**
     * Convert various forms of arrays into a string format, with commas separating list elements
     * if required
     *
     * @param object The object to parse
     * @return The string of data
     */
    public static String stringValueOf(Object object) {
        return stringValueOf(object, ",");
    }

    /**
     * Rather than a simple comma, offer the other type seperations
     *
     *
     * @param object The object ot parse.
     * @param separator The separator to use.
     * @return The string of data.
     */
    public static String stringValueOf(Object object, String separator) {
        // Defaults are "," between top-level items and ":" inside nested ones.
        return stringValueOf(object, separator, ":");
    }

    /**
     * Convert arrays and collections, including nested ones, into a string.
     *
     * @param object to pass in.
     * @param separator first order.
     * @param delimiter second order.
     * @return the string of data.
     */
    public static String stringValueOf(Object object, String separator, String delimiter) {
        if (object == null) {
            return "";
        }

        //~ Handle multi-dimensional arrays...
        if (object.getClass().isArray()) {
            StringBuffer buffer = new StringBuffer();
            int arrayLength = Array.getLength(object);

            for (int i = 0; i < arrayLength; i++) {
                Object o = Array.get(object, i);

                // Nested arrays use the second-order delimiter between their own elements. For
                // example new int[][]{{1,2},{3}} with "," and ":" gives "1:2,3". Null or blank
                // array elements are written as empty fields.
                if ((o != null) && o.getClass().isArray()) {
                    buffer.append(stringValueOf(o, delimiter, delimiter) + separator);
                } else {
                    buffer.append(((ParserUtils.valid(o) ? String.valueOf(o) : "")) + separator);
                }
            }

            // Every element was followed by the separator, and the trailing one is cut here.
            return (arrayLength == 0) ? "" : buffer.substring(0, buffer.length() - separator.length());
        } else if (object instanceof Collection) {
            Iterator it = ((Collection) object).iterator();
            StringBuffer buffer = new StringBuffer();

            while (it.hasNext()) {
                Object o = it.next();

                // Null collection members are skipped entirely, unlike null array elements, which
                // leave an empty field.
                if (o == null) {
                    continue;
                }

                //~ Being nested...
                if (o instanceof Collection) {
                    // Nested members are joined internally with the separator and followed by the
                    // delimiter.
                    buffer.append(stringValueOf(o, separator, separator) + delimiter);
                } else if (o.getClass().isArray()) {
                    //~ Being nested...
                    buffer.append(stringValueOf(o, separator, separator) + delimiter);
                } else {
                    //~ Being straight...
                    buffer.append(String.valueOf(o) + separator);
                }
            }

            // Only a buffer longer than one separator is trimmed, so an empty collection gives "".
            if (buffer.length() > separator.length()) {
                return buffer.substring(0, buffer.length() - separator.length());
            }

            return buffer.toString();
        } else {
            return String.valueOf(object);
        }
    }

    /**
     * <p>
     * Append one given String to a given String array</p>
     *
     * <p>
     * Example:</p>
     *
     * <pre>{@code
     * String[] source = new String[]{"a", "b", "c"};
     * String[] result = ParserUtils.append(source, "AAA");
     *    }
     * </pre>
     *
     * The result would be the following array: { "a","b","c", "AAA" }
     *
     * @param array the source array
     * @param s the string to append
     * @return a pointer to a collection of strings expanded by the string
     */
    public static String[] append(String[] array, String s) {
        // Always builds a new array one longer and leaves the input array as it is.
        String[] merged = new String[array.length + 1];
        int i = 0;

        for (i = 0; i < array.length; i++) {
            merged[i] = array[i];
        }

        merged[i] = s;

        return merged;
    }

    public static String[] append(String[] ar, String[] s) {
        return append(ar, s, 0, s.length);
    }

    /**
     * Append the elements of <code>s</code> from <code>start</code> (inclusive) to
     * <code>end</code> (exclusive) to a copy of <code>ar</code>.
     */
    public static String[] append(String[] ar, String[] s, int start, int end) {
        String[] ns;

        // Copies s from start up to end, exclusive, after all of ar. {"a","b"} plus {"x","y","z"}
        // from 1 to 3 gives {"a","b","y","z"}.
        ns = new String[ar.length + (end - start)];

        int i;

        for (i = 0; i < ar.length; i++) {
            ns[i] = ar[i];
        }

        for (; i < ar.length + (end - start); i++) {
            ns[i] = s[i - ar.length + start];
        }

        return ns;
    }

    /**
     * Convert the array into a string, assert separator
     *
     * @param object The object to parse for supported representations
     * @return Assuming the array is not null...
     */
    public static String arrayToString(String[] object, String separator) {
        return arrayToString(object, separator, 0);
    }

    public static String arrayToString(String[] object, String separator, int start) {
        return arrayToString(object, separator, start, ((object != null) ? object.length : 0));
    }

    public static String arrayToString(String[] object, String separator, int start, int end) {
        StringBuffer buffer = new StringBuffer();

        //~ Be sure that we don't have a null or empty array...
        if ((object == null) || (object.length == 0) || (end <= start)) {
            return "";
        }

        // Each element from start up to end, exclusive, is followed by the separator, and the last
        // one is cut below. An end at or before start gives "". Null elements print as "null".
        for (int i = start; i < end; i++) {
            buffer.append(object[i] + separator);
        }

        return buffer.substring(0, buffer.length() - separator.length());
    }

    public static Object[] arraycopy(Object[] object, int start, int end) {
        return (arraycopy(object, null, start, end));
    }

    /**
     * Copy the elements from <code>start</code> to <code>end</code> into the receiver,
     * or into a new array if no receiver is given.
     */
    public static Object[] arraycopy(Object[] object, Object[] receiver, int start, int end) {
        Object[] newarray;

        if (receiver == null) {
            // Without a receiver a new array of end - start is made. A given receiver must hold at
            // least that many elements and is filled from index 0.
            newarray = new Object[end - start];
        } else {
            newarray = receiver;
        }

        for (int i = 0; (i + start) < end; i++) {
            newarray[i] = object[i + start];
        }

        return newarray;
    }

    public static String arrayToString(double[] object, String separator) {
        return (arrayToString(object, separator, null));
    }

    public static String arrayToString(double[] object, String separator, DecimalFormat format) {
        StringBuffer buffer = new StringBuffer();

        //~ Be sure that we don't have a null or empty array...
        if ((object == null) || (object.length == 0)) {
            return "";
        }

        // A format, when given, is applied to each value. Otherwise the default double text is
        // used, such as "1.0".
        if (format != null) {
            for (int i = 0; i < object.length; i++) {
                buffer.append(format.format(object[i]) + separator);
            }
        } else {
            for (int i = 0; i < object.length; i++) {
                buffer.append(object[i] + separator);
            }
        }

        return buffer.substring(0, buffer.length() - separator.length());
    }

    public static String arrayToString(int[] object, String separator) {
        StringBuffer buffer = new StringBuffer();

        //~ Be sure that we don't have a null or empty array...
        if ((object == null) || (object.length == 0)) {
            return "";
        }

        for (int i = 0; i < object.length; i++) {
            buffer.append(object[i] + separator);
        }

        return buffer.substring(0, buffer.length() - separator.length());
    }

    public static Collection arrayToCollection(Object array) {
        // Primitive arrays are accepted too, and their elements come back boxed, for example int
        // values as Integer.
        if (!ParserUtils.valid(array) || (!array.getClass().isArray())) {
            throw new IllegalArgumentException("Object must be an Array");
        }

        Vector items = new Vector();
        int length = Array.getLength(array);

        for (int i = 0; i < length; i++) {
            items.add(Array.get(array, i));
        }

        return items;
    }

    public static String arrayToString(short[] object, String separator) {
        StringBuffer buffer = new StringBuffer();

        //~ Be sure that we don't have a null or empty array...
        if ((object == null) || (object.length == 0)) {
            return "";
        }

        for (int i = 0; i < object.length; i++) {
            buffer.append(object[i] + separator);
        }

        return buffer.substring(0, buffer.length() - separator.length());
    }

    public static String arrayToString(long[] object, String separator) {
        StringBuffer buffer = new StringBuffer();

        //~ Be sure that we don't have a null or empty array...
        if ((object == null) || (object.length == 0)) {
            return "";
        }

        for (int i = 0; i < object.length; i++) {
            buffer.append(object[i] + separator);
        }

        return buffer.substring(0, buffer.length() - separator.length());
    }

    /**
     * Short-hand test for elements held in a list
     *
     * <p><b>Note:</b> This assumes a case sensitive set of values, otherwise use
     * <code>{@link elementAt(String, String[], boolean)}</code> for the same 
     * functionality, or <code>{@link isElementOf(String, String[], boolean)}</code> for 
     * the corresponding truth value associated with data.</p>
     *
     * @param s The string to search for
     * @param list The list of acceptable values
     * @return <code>true</code> if the data could be found, otherwise <code>false</code>
     */
    public static boolean isElementOf(String s, String[] list) {
        return isElementOf(s, list, false);
    }

    /**
     * Is the given value in the array as the given object.
     *
     * @param s String to be tested for existence in list
     * @param list to check the array against
     * @param ignorecase should values be case sensitive or not
     * @return if the value can be found in the array
     */
    public static boolean isElementOf(String s, String[] list, boolean ignorecase) {
        if (elementAt(s, list, ignorecase) > -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Find the appropriate element position in the list.
     * 
     * @param s The string to search for
     * @param ignoreCase Should the search be case independent as well
     * @param list The list of acceptable values
     * @return The index of the acceptable value
     */
    public static int elementAt(String s, String[] list, boolean ignoreCase) {
        if (list == null) {
            return -1;
        }

        // Entries in list must be non-null, since each entry's equals is called. A null s simply
        // never matches.
        if (ignoreCase) {
            for (int i = 0; i < list.length; i++) {
                if (list[i].equalsIgnoreCase(s)) {
                    return i;
                }
            }

            return -1;
        } else {
            for (int i = 0; i < list.length; i++) {
                if (list[i].equals(s)) {
                    return i;
                }
            }

            return -1;
        }
    }

    /**
     * Assert that a provided list of elements contains an element
     * starting with the given string
     *
     * @param s string being tested
     * @param list to be examined
     * @return True if any element starts with the sequence, otherwise false
     */
    public static boolean anyStartsWith(String s, String[] list) {
        if (startsWith(s, list, false, 1) != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Assert that the given string starts with one of the
     * provided list of elements
     *
     * @param s string being tested
     * @param list to be examined
     * @return True if the sequence starts with an element in the list, otherwise false
     */
    public static boolean elementStartsWith(String s, String[] list) {
        if (startsWith(s, list, false, 0) != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Assert that a provided list of elements contains an element
     * starting with the given string
     *
     * @param s String being tested
     * @param list to be checked
     * @param ignoreCase Whether case is considered or not
     * @return True if any element starts with the sequence, otherwise false
     */
    public static boolean anyStartsWith(String s, String[] list, boolean ignoreCase) {
        if (startsWith(s, list, ignoreCase, 1) != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * <p>Assert that the given string starts with one of the
     * provided list of elements.
     *
     * @param s String being tested
     * @param list to be checked
     * @param ignoreCase Whether case is considered or not
     * @return True if the sequence starts with an element in the list, otherwise false
     */
    public static boolean elementStartsWith(String s, String[] list, boolean ignoreCase) {
        if (startsWith(s, list, ignoreCase, 0) != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Assert that a provided list of elements contains a valid
     * match in the header as the subset.
     *
     * <p><b>Note:</b> This assumes a case sensitive set of values, otherwise use
     * <code>{@link startsWith(String, String[], boolean, int)}</code> for the same 
     * functionality.</p>
     *
     * @param s to be tested
     * @param list of items to match
     * @param direction positive to test the elements against the string, otherwise the string against the elements
     * @return index of the matching element, otherwise -1
     */
    public static int startsWith(String s, String[] list, int direction) {
        return startsWith(s, list, false, direction);
    }

    /**
     * Assert that a provided list of elements contains a valid
     * match in the header as the subset
     *
     * @param s to be tested
     * @param list of elements requested as correct
     * @param ignorecase if case should be ignored
     * @param direction which direction to perform the comparison
     * @return index of the matching element, otherwise -1
     */
    public static int startsWith(String s, String[] list, boolean ignorecase, int direction) {
        if (list == null) {
            return -1;
        }

        // A positive direction asks whether an element starts with s, otherwise whether s starts
        // with an element. With a positive direction an empty s matches the first element. With
        // the other direction an empty element matches any non-blank s, and a blank s matches
        // nothing. Lowercasing uses the default locale.
        if (ignorecase) {
            if (direction > 0) {
                for (int i = 0; i < list.length; i++) {
                    if (list[i].toLowerCase().startsWith(s.toLowerCase())) {
                        return i;
                    }
                }

                return -1;
            } else {
                if (!valid(s)) {
                    return -1;
                }

                for (int i = 0; i < list.length; i++) {
                    if (s.toLowerCase().startsWith(list[i].toLowerCase())) {
                        return i;
                    }
                }

                return -1;
            }
        } else {
            if (direction > 0) {
                for (int i = 0; i < list.length; i++) {
                    if (list[i].startsWith(s)) {
                        return i;
                    }
                }

                return -1;
            } else {
                if (!valid(s)) {
                    return -1;
                }

                for (int i = 0; i < list.length; i++) {
                    if (s.startsWith(list[i])) {
                        return i;
                    }
                }

                return -1;
            }
        }
    }

    /**
     * Assert that a provided list of elements contains a valid
     * match in the tail as the subset.
     *
     * <p><b>Note:</b> This assumes a case sensitive set of values.</p>
     *
     * @param s to be tested
     * @param list of items to match
     * @param direction positive to test the elements against the string, otherwise the string against the elements
     * @return index of the matching element, otherwise -1
     */
    public static int endsWith(String s, String[] list, int direction) {
        return endssWith(s, list, false, direction);
    }

    /**
     * Index of the element that matches the given string at its end, otherwise -1.
     */
    public static int endssWith(String s, String[] list, boolean ignorecase, int direction) {
        if (list == null) {
            return -1;
        }

        // Same directions and edge cases as startsWith, comparing the ends of the strings instead.
        if (ignorecase) {
            if (direction > 0) {
                for (int i = 0; i < list.length; i++) {
                    if (list[i].toLowerCase().endsWith(s.toLowerCase())) {
                        return i;
                    }
                }

                return -1;
            } else {
                if (!valid(s)) {
                    return -1;
                }

                for (int i = 0; i < list.length; i++) {
                    if (s.toLowerCase().endsWith(list[i].toLowerCase())) {
                        return i;
                    }
                }

                return -1;
            }
        } else {
            if (direction > 0) {
                for (int i = 0; i < list.length; i++) {
                    if (list[i].endsWith(s)) {
                        return i;
                    }
                }

                return -1;
            } else {
                if (!valid(s)) {
                    return -1;
                }

                for (int i = 0; i < list.length; i++) {
                    if (s.endsWith(list[i])) {
                        return i;
                    }
                }

                return -1;
            }
        }
    }

    /**
     * Interprets a string as representing true/false, based on its
     * start character (T/F, 1/0, Y/N) or otherwise its boolean value.
     *
     * @param s to be interpreted for status
     * @return True if the string represents a true value
     */
    public static boolean isTrue(String s) {
        if (!valid(s)) {
            return false;
        }

        // Checks run in order and the first match wins. First comes text starting with "t" or "f"
        // in either case, then "1" or "0", then uppercase "Y" or "N" only. So "10" is true, "0.5"
        // is false, and "yes" is false, since a lowercase "y" falls through to Boolean.valueOf,
        // which is true only for "true" in any case.
        s = s.trim();

        //~ Grab true/false first...
        if (s.toUpperCase().startsWith("T")) {
            return true;
        }

        if (s.toUpperCase().startsWith("F")) {
            return false;
        }

        //~ Grab for numeric...
        if (s.startsWith("1")) {
            return true;
        } else if (s.startsWith("0")) {
            return false;
        }

        //~ Grab for historical string...
        if (s.startsWith("Y")) {
            return true;
        } else if (s.startsWith("N")) {
            return false;
        }

        //~ Start with the old...
        try {
            //~ Do the direct translation...
            boolean isTrue = (Boolean.valueOf(s)).booleanValue();

            //~ ...and exit with the default of false.
            return (isTrue);
        } catch (Exception e) {
            //~ Do nothing...
        }

        //~ Default to not true because your not true.
        return false;
    }

    public static boolean isTrue(long flag, long bit) {
        if (flag < bit) {
            return false;
        }

        if (flag == bit) {
            return true;
        }

        // The bit argument is a mask, not a position. isTrue(13, 4) is true since 1101 contains
        // 0100, and isTrue(13, 2) is false. For non-negative values, a flag smaller than the mask
        // cannot hold all of its bits, which is why the first check returns false.
        return matchingBit(flag, bit);
    }

    /**
     * Is the bit true and also is it required
     *
     * @param flag The packed field containing all the bits
     * @param bit The position of the bit that you are trying to match
     * @return True if the bit is true and set
     */
    public static boolean isTrue(int flag, int bit) {
        if (flag < bit) {
            return false;
        }

        if (flag == bit) {
            return true;
        }

        // Same mask rule as the long version: every bit set in bit must also be set in flag.
        return matchingBit(flag, bit);
    }

    /**
     * Is the given element found in the search criteria.
     *
     * @param data pointer set of values, multi-valued by index
     * @param val comparison value
     * @param index we compare against
     * @return The row that matches the set of values
     */
    public static Object[] find(Object[][] data, Object val, int index) {
        return find(data, val, index, 0);
    }

    /**
     * Is the given element found in the search criteria.
     *
     * @param data pointer set of values, multi-valued by index
     * @param val Value to find
     * @param index We compare against
     * @param start The row to start searching from
     * @return The row that matches the set of values
     */
    public static Object[] find(Object[][] data, Object val, int index, int start) {
        if (data == null) {
            return null;
        }

        if (val == null) {
            return null;
        }

        int count = data.length;

        // Rows too short to have the index are skipped. The first match at or after start is
        // returned as the row array itself. A null val gives null rather than matching null cells.
        for (int i = start; i < count; i++) {
            if (data[i].length > index) {
                //~ Is the requested value being found...
                if (val.equals(data[i][index])) {
                    return data[i];
                }
            }
        }

        return null;
    }

    /**
     * Sort the contents of the array.
     * 
     * @param ii The list to sort
     * @return The sorted elements
     */
    public static int[] sortInt(int ii[]) {
        // Sorts in place with a bubble sort and returns the same array, so the caller's array
        // changes. Each outer pass moves the largest remaining value to the end, which is why the
        // inner loop stops at length - i.
        int t, j;

        //~ Bubble sort at this stage (as necessary)...
        for (int i = 0; i < ii.length; i++) {
            //~ Walk down the line comparing...
            for (j = 1; j < (ii.length - i); j++) {
                //~ Assert the existing order at this point...
                if (ii[j - 1] > ii[j]) {
                    //~ We have to flip them...
                    t = ii[j - 1];
                    ii[j - 1] = ii[j];
                    ii[j] = t;
                }
            }
        }

        return ii;
    }

    /**
     * Find one of the delimitor in the content to start assessing the end of that
     * content
     *
     * @param list characters to look for
     * @param content supplied text to search
     * @param depth for searching from the end
     * @return True if any of the list are found else false.
     *
     */
    public static boolean endsWith(char[] list, String content, int depth) {
        for (int j = 0; j < list.length; j++) {
            if (endsWith(list[j], content, depth)) {
                return (true);
            }
        }

        return (false);
    }

    /**
     * The selected character finds itself at the end of the content...
     *
     * @param ch character to be found
     * @param content to move through
     * @param depth it must occur in
     * @return true if it can be found
     */
    public static boolean endsWith(char ch, String content, int depth) {
        // Looks only at the last depth characters of the trimmed content. endsWith(';', "a; ", 1)
        // is true, endsWith(';', "a;b", 1) is false, and endsWith(';', "a;b", 2) is true. A depth
        // of 0 or less always gives false.
        String c = content.trim();

        for (int i = c.length() - 1; i >= 0; i--) {
            //~ Are we delimited...
            if (i < (c.length() - depth)) {
                return (false);
            }

            if (c.charAt(i) == ch) {
                return (true);
            }
        }

        return (false);
    }

    /**
     * Is the data a NaN value, given the argument matching as in a case independent
     * condition.
     *
     * @param s
     * @return
     */
    public static boolean isNaN(String s) {
        if (!ParserUtils.valid(s)) {
            return false;
        }

        // Matches only "nan" in any case, with no trimming, so " NaN" is false.
        return (s.equalsIgnoreCase("nan"));
    }

    /**
     * Add padding to the string to ensure a certain size
     *
     * @param s string to be padded
     * @param size of resulting string
     * @return padded string, or maximal sized string at minimum
     */
    public static String pad(String s, int size) {
        return (pad(s, size, END));
    }

    /**
     * Add padding to the data to ensure a certain size
     *
     * @param s String to be padded
     * @param size of resulting string
     * @param start_mid_end 1 pads at the start, 2 on both sides, 4 at the end
     * @return padded string, or maximal start_end_mid
     */
    public static String pad(String s, int size, int start_mid_end) {
        //~ Are we valid...
        if (!ParserUtils.valid(s)) {
            //~ Return the full empty...
            return (multiply(" ", size));
        }

        //~ Do we even care...
        if (s.length() >= size) {
            //~ Return the original as max out...
            return (s);
        }

        //~ Start with simple start...
        if (start_mid_end == START) {
            // Reached only for a non-blank s shorter than size. A null or blank s gave size spaces
            // above, and a longer s came back uncut.
            return ((multiply(" ", size - s.length())) + s);
        } else if (start_mid_end == END) {
            //~ Start with simple end...
            return (s + (multiply(" ", size - s.length())));
        } else if (start_mid_end == MIDDLE) {
            // half starts as the total padding, and a non-zero count of trailing zeros means it is
            // even. For example "ab" in size 7 has a total of 5, which is odd, giving 2 spaces
            // before and 3 after. The total is never 0 here, since strings at least size long were
            // already returned.
            int half = size - s.length();

            //~ Test for even...
            if (Integer.numberOfTrailingZeros(half) > 0) {
                //~ One side is half...
                half = half / 2;

                String padding = multiply(" ", half);

                //~ Return the whole thing...
                return (padding + s + padding);
            }

            //~ Odd count, the extra space goes to the end...
            half = half / 2;

            //~ Bring this back to work...
            return (multiply(" ", half) + s + multiply(" ", half + 1));
        } else {
            //~ Return it with no change...
            return (s);
        }
    }

    /**
     * Repeat the given string a number of times.
     *
     * @param s String to be repeated
     * @param times to repeat
     * @return string X times
     */
    public static String multiply(String s, int times) {
        StringBuffer buffer = new StringBuffer();

        // A times of zero or less gives "".
        for (int i = 0; i < times; i++) {
            buffer.append(s);
        }

        return (buffer.toString());
    }

    /**
     * Convert the string representation of an index into
     * a number of the corresponding characteristics. THis
     * is particularly useful for user GUIs. It defaults to zero where all cannot be
     * converted.
     *
     * @param s string value to be converted into numeric
     * @return numeric equivalent
     */
    public static int getIndex(String s) {
        //~ Are we invalid...
        if ((s == null) || (s.trim().length() == 0)) {
            //~ no work is the best work
            return (0);
        }

        // Words such as "ONE" are matched exactly and case-sensitively after trimming. Ordinal
        // prefixes such as "FIRST" are matched case-insensitively on the untrimmed text, so "first
        // place" gives 1 but " first" falls through. Anything unmatched is parsed as an integer,
        // for example "12" or "-3", and otherwise gives 0.
        if (s.trim().equals("ZERO") || s.trim().equals("0")) {
            return (0);
        }

        if (s.toUpperCase().startsWith("FIRST") || s.trim().equals("ONE") || s.trim().equals("1")) {
            return (1);
        }

        if (s.toUpperCase().startsWith("SECOND") || s.trim().equals("TWO") || s.trim().equals("2")) {
            return (2);
        }

        if (s.toUpperCase().startsWith("THIRD") || s.trim().equals("THREE") || s.trim().equals("3")) {
            return (3);
        } else {
            //~ Pick out something as...
            if (s.toUpperCase().startsWith("FOURTH") || s.trim().equals("FOUR") || s.trim().equals("4")) {
                return (4);
            }

            //~ ...something as...
            if (s.toUpperCase().startsWith("FIFTH") || s.trim().equals("FIVE") || s.trim().equals("5")) {
                return (5);
            }
        }

        //~ Do a numeric conversion...
        try {
            return (Integer.valueOf(s.trim()).intValue());
        } catch (Exception e) {
            //~ add this last parser...
            return (0);
        }
    }

    /**
     * If the unit is something like
     * <ul>
     *      <li>second/s
     *      <li>minute/s
     *      <li>hour/s
     *      <li>day/s
     *      <li>year/s
     * </ul>
     *
     * @param unit to be converted
     * @param time in the specified units
     * @return the time in seconds
     *
     */
    public static double convert2seconds(String unit, double time) {
        //~ Let default be returned
        int factor = 1;

        //~ Are we valid...
        if (unit == null) {
            //~ ...let it return unchanged
            return (time);
        }

        //~ Translate to seconds...
        if (unit.toLowerCase().startsWith("hour")) {
            // Units are matched by lowercase prefix. "second" and any unknown unit keep factor 1,
            // so the time comes back unchanged. "minut" matches "minute" and "minutes" but not
            // "min". A year is 365 days, so 1 year gives 31,536,000 seconds.
            factor = 60 * 60;
        } else if (unit.toLowerCase().startsWith("minut")) {
            factor = 60;
        } else if (unit.toLowerCase().startsWith("day")) {
            factor = 60 * 60 * 24;
        } else if (unit.toLowerCase().startsWith("year")) {
            factor = 60 * 60 * 24 * 365;
        }

        return (time * factor);
    }

    /**
     * Convert the time to hours length of time
     *
     * @param unit to be converted
     * @param time in the specified units
     * @see ParserUtils#convert2seconds(String,double)
     */
    public static double convert2hours(String unit, double time) {
        //~ Let default be returned
        double factor = 1.0;

        //~ Are we valid...
        if (unit == null) {
            //~ ...let it return unchanged
            return (time);
        }

        //~ Translate to hours...
        if (unit.toLowerCase().startsWith("sec")) {
            // Factors are hours per unit: about 1/3600 for seconds and 1/60 for minutes. The year
            // factor is integer arithmetic, 31,536,000 / 3600 = 8760. "hour" and unknown units
            // return time unchanged.
            factor = 0.00027777777777777;
        } else if (unit.toLowerCase().startsWith("minut")) {
            factor = 0.016666666666666;
        } else if (unit.toLowerCase().startsWith("day")) {
            factor = 24.0;
        } else if (unit.toLowerCase().startsWith("year")) {
            factor = (60 * 60 * 24 * 365) / 60 / 60;
        }

        return (time * factor);
    }

    /**
     * Convert the time to days length of time.
     *
     * @param unit to be converted
     * @param time in the specified units
     * @see #convert2seconds(String,double)
     */
    public static double convert2days(String unit, double time) {
        //~ Let default be returned
        double factor = 1.0;

        //~ Are we valid...
        if (unit == null) {
            //~ ...let it return unchanged
            return (time);
        }

        //~ Number of units in a day...
        if (unit.toLowerCase().startsWith("sec")) {
            // These are units per day, and the result divides by them. So 86,400 seconds gives 1
            // day and 48 hours gives 2. The year factor is about 1/365, so 1 year gives about 365
            // days. "day" and unknown units return time unchanged.
            factor = (60 * 60 * 24);
        } else if (unit.toLowerCase().startsWith("minut")) {
            factor = (60 * 24);
        } else if (unit.toLowerCase().startsWith("hour")) {
            factor = (60 * 60 * 24) / (60 * 60);
        } else if (unit.toLowerCase().startsWith("year")) {
            factor = 0.00273972602739726;
        }

        return (time / factor);
    }

    /**
     * Add an element or array of elements into the given vector
     *
     * <p><b>Note:</b> This assumes that the argument is not a vector of vectors, as
     * nested vectors are not flattened.</p>
     *
     * @param vector storage
     * @param elements to be ldaded (array, Vector, or neither)
     */
    public static void addElements(Collection vector, Object elements) {
        // Only a Vector is flattened. Any reference-type array such as String[] is added element
        // by element. Other collections, primitive arrays and null are each passed to add as a
        // single element.
        if (elements instanceof Vector) {
            vector.addAll((Vector) elements);
        } else if (elements instanceof Object[]) {
            Object[] oo = (Object[]) elements;

            for (int i = 0; (i < oo.length); i++) {
                vector.add(oo[i]);
            }
        } else {
            //~ Add a simple element
            vector.add(elements);
        }
    }

    //~ Class UnStatics --------------------------------------------------------

    private static Random randGen = new SecureRandom();

    private static char[] numbersAndLetters = "0123456789abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    /**
     * Create a new random string.
     *
     * @param length to create string to
     * @return a random String based on hte length of the values
     */
    public static String randomString(int length) {
        return randomString(length, "");
    }

    /**
     * Create a new random string with the given prefix.
     */
    public static String randomString(int length, String prefix) {
        // A length below 1 gives null rather than an empty string. The prefix is not counted in
        // length, so randomString(4, "id") is six characters.
        if (length < 1) {
            return null;
        }

        //~ Create a char buffer to hold the random characters
        char[] randBuffer = new char[length];

        for (int i = 0; i < randBuffer.length; i++) {
            randBuffer[i] = numbersAndLetters[randGen.nextInt(numbersAndLetters.length)];
        }

        return (prefix + new String(randBuffer));
    }

    /**
     * Grab the classname of the given object.
     *
     * @param cs to grab classname for.
     * @return the classname from within the reference.
     */
    public static String getClassName(String cs) {
        return (getLastElement(cs, "."));
    }

    /**
     * Grab the last id following the given delimitor.
     * 
     * @param cs to grab last element for.
     * @param delimiter delimator for element seperation
     * @return the last element within the string, as delimetered.
     */
    public static String getLastElement(String cs, String delimiter) {
        int i = -1;

        // Only a delimiter after position 0 with text following it cuts the string.
        // "java.lang.String" gives "String", while ".x", "Foo." and text without the delimiter
        // come back unchanged.
        i = cs.lastIndexOf(delimiter);

        //~ Is this valid...
        if ((i > 0) && ((i + delimiter.length()) < cs.length())) {
            //~ Do the repl match...
            return (cs.substring(i + delimiter.length()));
        }

        //~ Return what you give... 
        return (cs);
    }

    /**
     * Number of bits count for binary storage values
     *
     * @param val to be tested in terms of bits
     * @return the number of bits
     */
    public static int bitCount(long val) {
        // Counts the set bits without a loop. Each step adds neighbouring bit groups in parallel:
        // first pairs, then nibbles, then bytes. So 0b1011 gives 3, and -1L gives 64 because all
        // 64 positions count.
        val -= (val & 0xaaaaaaaaaaaaaaaaL) >>> 1;
        val = (val & 0x3333333333333333L) + ((val >>> 2) & 0x3333333333333333L);
        // Addition binds tighter than the mask, so the nibble sums are added before masking. Each
        // byte then holds its own count, at most 8.
        val = val + (val >>> 4) & 0x0f0f0f0f0f0f0f0fL;
        val += val >>> 8;
        val += val >>> 16;

        // After the two folds above, the low byte of each 32-bit half holds the count for that
        // half. Adding the halves and masking with 0xff gives the total, which is at most 64.
        return ((((int) val) + ((int) (val >>> 32))) & 0xff);
    }

    /**
     * Is the value of bit in a given binary position demarcated as 1
     *
     * @param map in a binary post
     * @param flag The binary position to test
     * @return True if the bit is set
     */
    public static boolean matchingBit(long map, long flag) {
        //~ Test for possible
        if (map < flag) {
            return false;
        }

        //~ Unpack the byte into it's bits and match position for position
        char[] mapBits = Long.toBinaryString(map).toCharArray();
        char[] flagBits = Long.toBinaryString(flag).toCharArray();

        //~ Grab the bit length...
        int mapLen = mapBits.length;
        int flagLen = flagBits.length;

        // Walks both binary strings from the rightmost character so equal bit positions line up.
        // For non-negative values, map >= flag means map's string is at least as long, which keeps
        // mapLen - i in range. Every 1 in flag must also be 1 in map: matchingBit(13, 5) is true
        // (1101 covers 0101) and matchingBit(13, 6) is false.
        for (int i = 1; i <= flagLen; i++) {
            //~ Are we active...
            if ((flagBits[flagLen - i] == '1') && (flagBits[flagLen - i] != mapBits[mapLen - i])) {
                //~ The mapping is not the same as others
                return false;
            }
        }

        //~ All bits of the flag are set in the map
        return true;
    }

    //~ Our tester

    /**
     * Test method for ParserUtils
     *
     * @param args a String list of parsing arguments for test parameters
     */
    public static void main(String[] args) {
        System.out.println(GuidGen.getInstance().genNewUUID());
        System.out.println(GuidGen.getInstance().genNewUUID());
        System.out.println(GuidGen.getInstance().genNewUUID());
    }

    /**
     * Obtains a unique hex string for this server instance.
     * Once gained it is reused for the rest of the run.
     *
     * @return Description of the Return Value
     */
    public static String getInstanceKey() {
        // Created on first use and returned unchanged for the rest of the run.
        return _INSTANCEKEY == null ? (_INSTANCEKEY = ParserUtils.createUniqueKey()) : _INSTANCEKEY;
    }

    /**
     * Generates a unique key.
     * Use every time there is a need for a UI of some type.
     *
     * @return a UUID based on uniqueness in time and space
     */
    public static String createUniqueKey() {
        // Joins two IDs into four hex fields separated by "-". Long.toHexString drops leading
        // zeros, so each field is 1 to 16 characters and the key length varies.
        return GuidGen.getInstance().genNewUUID() + "-" + GuidGen.getInstance().genNewUUID();
    }

    public static class GuidGen {
        private static GuidGen _THIS = null;

        //~ We have the option to instantiate every time we have to call
        //~ a new Object() {}, but this is seen as wasteful. Hence being singleton.

        public static synchronized GuidGen getInstance() {
            // Synchronized, so concurrent first calls create only one instance.
            return _THIS == null ? (_THIS = new GuidGen()) : _THIS;
        }

        public String genNewUUID() {
            //~ Gain a random key to use for the space and the time
            long uniqueInSpace = _RandomForSpace.nextLong();
            long uniqueInTime = _RandomForTime.nextLong();

            // Two independent SecureRandom values. Negative values always take all 16 hex digits,
            // while others can be shorter.
            return Long.toHexString(uniqueInSpace) + "-" + Long.toHexString(uniqueInTime);
        }

        //~ Constructor....
        private GuidGen() {
            //~ Feed a strong random source into the system as the basis for the UUID
            _RandomForSpace = new SecureRandom();
            _RandomForTime = new SecureRandom();
        }

        //~ Attributes...
        private Random _RandomForSpace = null;
        private Random _RandomForTime = null;

        private long createUniqueSpaceSeed() {
            //~ The string we will use to hash
            String hashingString = "";

            //~ Loop through the system properties
            Properties systemProps = System.getProperties();
            Enumeration systemPropKeys = systemProps.keys();
            String systemPropKey = null;

            //~ Define our locals that we have to use again
            Locale[] locales = Locale.getAvailableLocales();
            int iCounter = 0;
            Runtime runtime = Runtime.getRuntime();
            InetAddress MyAddress = null;

            //~ Cycle through all java system properties
            while (systemPropKeys.hasMoreElements()) {
                //~ Obtain the property key
                systemPropKey = (String) systemPropKeys.nextElement();

                //~ .. and use it to for the next hashing string
                hashingString = hashingString + " " + systemPropKey + " = " + systemProps.getProperty(systemPropKey) + "\n";
            }

            //~ Add some tests of the CPU speed to the hashing string
            hashingString += "Cycle Test = " + cpuCycleTest() + "\n";

            //~ Loop through all available locales
            for (iCounter = 0; iCounter < locales.length; iCounter++) {
                hashingString += locales[iCounter].getCountry() + " " + locales[iCounter].getDisplayCountry() + " " + locales[iCounter].getDisplayName() + "\n";
            }

            //~ Get variables from the run time object
            hashingString += "Available proc = " + runtime.availableProcessors() + "\n";
            hashingString += "free memory = " + runtime.freeMemory() + "\n";
            hashingString += "max memory = " + runtime.maxMemory() + "\n";
            hashingString += "total memory = " + runtime.totalMemory() + "\n";

            try {
                //~ Gain the IP address details
                MyAddress = InetAddress.getLocalHost();
                hashingString += "IP address = " + MyAddress.toString();
            } catch (Exception e) {
                //~ Ignored; the rest of the hashing string is still valid.
            }

            //~ Create a long based on this hashed data and return it
            return hashingString.hashCode();
        }

        private long cpuCycleTest() {
            //~ This returns the number of loop cycles
            //~ we can make in ten milliseconds on the CPU
            long returnValue = 0;

            long startTime = System.currentTimeMillis();
            long rightNow = System.currentTimeMillis();

            while (((rightNow - startTime) < 10) && (returnValue < (Long.MAX_VALUE - 10))) {
                //~ Add one to return value
                returnValue++;

                //~ Get right now
                rightNow = System.currentTimeMillis();
            }

            //~ Return the result of the test
            return returnValue;
        }
    }
    //~ Inner Classes ----------------------------------------------------------
}
