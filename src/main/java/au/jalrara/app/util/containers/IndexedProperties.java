package au.jalrara.app.util.containers;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

/**
 * Properties kept in insertion order. Keys are strings, values are mostly strings; a put on
 * an existing key replaces its value in place. Reads and writes the syntax of
 * java.util.Properties files and looks up missing keys in an optional map of defaults.
 * When a value postfix is set, store writes it after each value (after the last one only
 * when doLastValuePostfix is true), as in Fortran namelists.
 */
public class IndexedProperties extends IndexMap<String, Object> {

    protected Map defaults = null;

    protected String valuePostfix = null;

    protected boolean doLastValuePostfix = true;

    public IndexedProperties() {
        super();
    }

    public IndexedProperties(String name) {
        super();
        setName(name);
    }

    public IndexedProperties(Map map) {
        super();
        if (map != null) {
            putAll(map);
            if (map instanceof IndexMap)
                setName(((IndexMap) map).getName());
        }
    }

    /**
     * The value of key as a string, from the defaults when this map lacks it; null when
     * neither has it.
     */
    public String getProperty(String key) {
        Object val = get(key);
        if (val == null && defaults != null)
            val = defaults.get(key);
        return val == null ? null : String.valueOf(val);
    }

    public String getProperty(String key, String defaultValue) {
        String val = getProperty(key);
        return val == null ? defaultValue : val;
    }

    public String getProperty(String key, boolean ignoreCase) {
        if (!ignoreCase || containsKey(key))
            return getProperty(key);
        for (int i = 0; i < size(); i++)
            if (keyAt(i).equalsIgnoreCase(key))
                return getValue(i);
        return getProperty(key);
    }

    public String getProperty(int index) {
        return getValue(index);
    }

    /**
     * @return the value the key had before, or null
     */
    public Object setProperty(String key, String value) {
        return put(key, value);
    }

    public String getName(int index) {
        return keyAt(index);
    }

    public String getValue(int index) {
        Object val = valueAt(index);
        return val == null ? null : String.valueOf(val);
    }

    public String getValue(String key) {
        return getProperty(key);
    }

    public boolean contains(String key) {
        return containsKey(key) || (defaults != null && defaults.containsKey(key));
    }

    public boolean contains(String key, boolean ignoreCase) {
        if (!ignoreCase || contains(key))
            return contains(key);
        for (int i = 0; i < size(); i++)
            if (keyAt(i).equalsIgnoreCase(key))
                return true;
        return false;
    }

    public void setDefaults(Map defaults) {
        this.defaults = defaults;
    }

    public void setValuePostfix(String valuePostfix) {
        this.valuePostfix = valuePostfix;
    }

    public void setDoLastValuePostfix(boolean b) {
        doLastValuePostfix = b;
    }

    /**
     * Puts every entry of the map into these properties.
     */
    public void update(Map map) {
        if (map != null)
            putAll(map);
    }

    /**
     * @return one row a property, each row the key and the value
     */
    public Vector exportVector() {
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        for (int i = 0; i < size(); i++) {
            Vector<Object> row = new Vector<Object>(2);
            row.add(keyAt(i));
            row.add(valueAt(i));
            rows.add(row);
        }
        return rows;
    }

    /**
     * The properties in index order in the brace form of ParameterSet: {{a=1}{b=2}}, or {}.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer("{");
        for (int i = 0; i < size(); i++)
            buffer.append("{" + keyAt(i) + "=" + getValue(i) + "}");
        return buffer.append("}").toString();
    }

    /**
     * The keys of these properties followed by the keys of the defaults they lack.
     */
    public Enumeration propertyNames() {
        Vector<Object> names = new Vector<Object>(keySet());
        if (defaults != null)
            for (Object key : defaults.keySet())
                if (!names.contains(key))
                    names.add(key);
        return names.elements();
    }

    public void load(String file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            load(in);
        } finally {
            in.close();
        }
    }

    /**
     * Reads properties in the syntax of java.util.Properties; blank keys are skipped.
     */
    public synchronized void load(InputStream in) throws IOException {
        LineReader lr = new LineReader(in);
        char[] convtBuf = new char[1024];
        int limit;
        while ((limit = lr.readLine()) >= 0) {
            int keyLen = 0;
            int valueStart = limit;
            boolean hasSep = false;
            boolean precedingBackslash = false;
            while (keyLen < limit) {
                char c = lr.lineBuf[keyLen];
                if ((c == '=' || c == ':') && !precedingBackslash) {
                    valueStart = keyLen + 1;
                    hasSep = true;
                    break;
                } else if ((c == ' ' || c == '\t' || c == '\f') && !precedingBackslash) {
                    valueStart = keyLen + 1;
                    break;
                }
                precedingBackslash = c == '\\' && !precedingBackslash;
                keyLen++;
            }
            while (valueStart < limit) {
                char c = lr.lineBuf[valueStart];
                if (c != ' ' && c != '\t' && c != '\f') {
                    if (!hasSep && (c == '=' || c == ':'))
                        hasSep = true;
                    else
                        break;
                }
                valueStart++;
            }
            String key = loadConvert(lr.lineBuf, 0, keyLen, convtBuf);
            if (!valid(key))
                continue;
            put(key, loadConvert(lr.lineBuf, valueStart, limit - valueStart, convtBuf));
        }
    }

    /**
     * Writes the properties in insertion order, with the comments first when given.
     */
    public void store(Writer writer, String comments) throws IOException {
        if (comments != null)
            writer.write("#" + comments + System.lineSeparator());
        for (int i = 0; i < size(); i++) {
            writer.write(saveConvert(keyAt(i), true));
            writer.write("=");
            writer.write(saveConvert(getValue(i), false));
            if (valid(valuePostfix) && (doLastValuePostfix || i < size() - 1))
                writer.write(valuePostfix);
            writer.write(System.lineSeparator());
        }
        writer.flush();
    }

    private static String saveConvert(String text, boolean isKey) {
        if (text == null)
            return "";
        StringBuilder out = new StringBuilder(text.length() * 2);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '\\': out.append("\\\\"); break;
            case '\t': out.append("\\t"); break;
            case '\n': out.append("\\n"); break;
            case '\r': out.append("\\r"); break;
            case '\f': out.append("\\f"); break;
            case ' ':
                if (isKey || i == 0)
                    out.append('\\');
                out.append(c);
                break;
            case '=': case ':': case '#': case '!':
                if (isKey || i == 0)
                    out.append('\\');
                out.append(c);
                break;
            default:
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Turns the escapes of a properties file (\t, \n, \r, \f, \\uXXXX, and a backslash before
     * any other character) in len characters of in from off into plain text.
     * @param convtBuf a buffer to reuse; a larger one is made when it is too short
     */
    public static String loadConvert(char[] in, int off, int len, char[] convtBuf) {
        if (convtBuf.length < len)
            convtBuf = new char[len];
        char[] out = convtBuf;
        int outLen = 0;
        int end = off + len;
        while (off < end) {
            char c = in[off++];
            if (c == '\\' && off < end) {
                c = in[off++];
                if (c == 'u') {
                    int value = 0;
                    for (int i = 0; i < 4; i++) {
                        if (off >= end)
                            throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
                        int digit = Character.digit(in[off++], 16);
                        if (digit < 0)
                            throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
                        value = (value << 4) + digit;
                    }
                    out[outLen++] = (char) value;
                } else {
                    if (c == 't') c = '\t';
                    else if (c == 'r') c = '\r';
                    else if (c == 'n') c = '\n';
                    else if (c == 'f') c = '\f';
                    out[outLen++] = c;
                }
            } else {
                out[outLen++] = c;
            }
        }
        return new String(out, 0, outLen);
    }

    /**
     * Reads the logical lines of a properties file: leading white space is dropped, blank
     * lines and comment lines ('#' or '!') are skipped, and a line ending in an odd number
     * of backslashes goes on in the next line.
     */
    public static class LineReader {
        private final InputStream in;

        private final byte[] inBuf = new byte[8192];

        private int inLimit = 0;

        private int inOff = 0;

        public char[] lineBuf = new char[1024];

        public LineReader(InputStream in) {
            this.in = in;
        }

        private int next() throws IOException {
            if (inOff >= inLimit) {
                inLimit = in.read(inBuf);
                inOff = 0;
                if (inLimit <= 0)
                    return -1;
            }
            return inBuf[inOff++] & 0xff;
        }

        /**
         * @return the length of the line now in lineBuf, or -1 at the end of the input
         */
        public int readLine() throws IOException {
            int len = 0;
            boolean skipWhiteSpace = true;
            boolean isComment = false;
            boolean isNewLine = true;
            boolean appendedLineBegin = false;
            boolean precedingBackslash = false;
            boolean skipLF = false;
            int b;
            while ((b = next()) >= 0) {
                char c = (char) b;
                if (skipLF) {
                    skipLF = false;
                    if (c == '\n')
                        continue;
                }
                if (skipWhiteSpace) {
                    if (c == ' ' || c == '\t' || c == '\f')
                        continue;
                    if (!appendedLineBegin && (c == '\r' || c == '\n'))
                        continue;
                    skipWhiteSpace = false;
                    appendedLineBegin = false;
                }
                if (isNewLine) {
                    isNewLine = false;
                    if (c == '#' || c == '!') {
                        isComment = true;
                        continue;
                    }
                }
                if (c != '\n' && c != '\r') {
                    if (isComment)
                        continue;
                    if (len == lineBuf.length) {
                        char[] buf = new char[len * 2];
                        System.arraycopy(lineBuf, 0, buf, 0, len);
                        lineBuf = buf;
                    }
                    lineBuf[len++] = c;
                    precedingBackslash = c == '\\' && !precedingBackslash;
                } else {
                    if (isComment || len == 0) {
                        isComment = false;
                        isNewLine = true;
                        skipWhiteSpace = true;
                        len = 0;
                        skipLF = c == '\r';
                        continue;
                    }
                    if (precedingBackslash) {
                        len--;
                        skipWhiteSpace = true;
                        appendedLineBegin = true;
                        precedingBackslash = false;
                        skipLF = c == '\r';
                    } else {
                        if (c == '\r')
                            skipCarriageLF();
                        return len;
                    }
                }
            }
            if (len == 0 || isComment)
                return -1;
            if (precedingBackslash)
                len--;
            return len;
        }

        private void skipCarriageLF() throws IOException {
            if (inOff >= inLimit) {
                inLimit = in.read(inBuf);
                inOff = 0;
                if (inLimit <= 0)
                    return;
            }
            if (inBuf[inOff] == '\n')
                inOff++;
        }
    }
}
