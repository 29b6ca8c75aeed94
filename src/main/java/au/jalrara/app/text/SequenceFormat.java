package au.jalrara.app.text;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Vector;

/**
 * Format number sequences separated by '.'-characters
 *
 */
public class SequenceFormat extends java.text.Format {

    public static final String QUADRUPLE_FORMAT_STRING="#0.0.0.0";
    public static final String TRIPPLE_FORMAT_STRING="#0.0.0";
    public static final String DOUBLE_FORMAT_STRING="#0.0";

    /**
     * These shared instances change for every user when setFillChar is called on them.
     */
    public static SequenceFormat FORMAT2=new SequenceFormat();
    public static SequenceFormat FORMAT3=new SequenceFormat(
            TRIPPLE_FORMAT_STRING);
    public static SequenceFormat FORMAT4=new SequenceFormat(
            QUADRUPLE_FORMAT_STRING);


    /**
     * The original format string which is used as blueprint for the formatter
     */
    protected String formatString;

    /** Stores information about indiviual separations and fill characters */
    protected Vector<Entry>entry;

    /**
     * Creates a default Format for 2-point double sequences as DOUBLE_FORMAT_STRING = "#0.0"
     */
    public SequenceFormat() {
        this("#0.0");
    }

    /**
     * Creates a new parser from the given format string, string always contain at least a point:<br>
     * <pre>
     * [#]0.0[.0][.[0]]
     * </pre>
     * @param format_string The format string describing format elements
     */
    public SequenceFormat(final String format_string) {
        super();
        formatString = format_string;
        char[] ca = formatString.toCharArray();
        entry= new Vector<Entry>();
        Entry e=null;
        int o = 0;
        int m = 0;
        int d=0;
        boolean insep=false;
        String sep="";
        // Each run of '0' sets the minimum digits of a group; any character other than '#' or '0'
        // starts or extends the separator after that group. Example: "#00-0" gives groups {min 2,
        // "-"} and {min 1, ""}.
        for (int i = 0; i < ca.length; i++) {

            if (ca[i]=='#' || ca[i]=='0'){

                if (ca[i]=='0') {
                    if (insep) {
                        m=0;
                        // The separator is assigned only once the next digit is seen, so it may
                        // span several characters.
                        e.separator=sep;
                        d++;
                        insep=false;
                    }
                    m++;
                }
                else if (ca[i]=='#') {
                    if (insep){
                        m=0;
                        e.separator=sep;
                        d++;
                        insep=false;
                    }
                    o++;
                }
            }
            else
            if (!insep) {
                e=  new Entry();
                e.min=m;

                insep=true;

                sep=String.valueOf
                (ca[i]);
                entry.add( e );
            }
            else sep+=String.valueOf(ca[i]);
            if (d<3 && entry.size()<d) {
                e= new Entry();
                e.min=m;

                entry.add( e );
            }
        }
        // The last group always exists and has no separator.
        e = new Entry();
        e.min = m;
            entry.add(e);
    }

    //all Formats must implement this method

    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        return null;
    }

    /**
     * Parses the given text according to the format String given at creation time
     *
     */
    @Override
    public Object parseObject(String source, ParsePosition pos) {
        int startIndex = 0;
        String substring;
        if (source.length() > pos.getIndex())
        substring = source.substring(pos.getIndex());
        else
            substring=source.trim();
        int[] version= new int[entry.size()];
        int i;
        for (i = 0; i < entry.size()-1; i++) {

                Entry e = entry.get(i);
                String nextSep=e.separator;

                // Searching from startIndex+1 requires each group to have at least one character;
                // when no separator follows, the loop stops and the rest is read as the final
                // group.
                int sepIndex= substring.indexOf( nextSep,startIndex+1);
                if (sepIndex>=substring.length() || sepIndex<=0) {
                    // invalid
                    pos.setErrorIndex(startIndex);
                    break;
                }
                version[i]=e.parse( source.substring(startIndex, sepIndex ));
                startIndex=sepIndex+nextSep.length();
        }

        Entry e=entry.get(i);

        version[i]=e.parse( source.substring(startIndex));
        // shorten version depending on where we broke
        if (i<version.length) {
            int[] vv= new int[i+1];
            for (int j= 0;j<=i;j++)
                vv[j]=version[j];
            version=vv;
        }
        pos.setIndex(startIndex);


        return version;
    }

    /**
     * Formats the given version array into a String according to the format string
     * @param versions array to format according to the format string
     * @return The formated string
     */
    public String format(int[] versions) {
        StringBuffer buffer = new StringBuffer();


        // Values beyond the number of groups are ignored.
        for (int i = 0; i < entry.size() && i< versions.length; i++) {
                buffer.append(entry.get(i).format(versions[i]));
        }
        return buffer.toString();

    }

    /**
     * Formats the digits of the given int number into a String according to the format string
     * @param versions number to format according to the format string
     * @return The formated string
     */
    public String format(int versions) {
	    // Each decimal digit becomes one group, e.g. 123 with FORMAT3 gives "1.2.3"; digits beyond
	    // the group count are dropped.
	    char[] ver=String.valueOf(versions).toCharArray();
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < entry.size() && i< ver.length; i++) {

                buffer.append(entry.get(i).format(Character.digit(ver[i], 10)));
        }
        return buffer.toString();

    }


    /**
     * Object to encapsule rules how to read the SequenceFormat string
     *
     */
    private class Entry {

        int min;

        String separator="";

        protected Entry(){min=1;}
        protected Entry(int min_length, String seperator)
        {
            this.min=min_length;
            this.separator=seperator;
        }

        /**
         * Left-pads with the fill character to min digits and appends the separator, e.g. 5 with
         * min 2 and "." gives "05.".
         */
        protected String format(int val) {
            String value = String.valueOf(val);
            while (value.length() < min)
                value ="".concat(String.valueOf(getFillChar())).concat(value);


            return value.concat(separator);
        }

        protected int parse(String val) {
            int start = 0;
	    int count = val.length();
            char[] value = val.toCharArray();
            // Leading fill characters are stripped, so "007" gives 7 and text made only of fill
            // characters gives 0. A trailing separator is cut off before conversion.
            while (start < value.length && value[start] ==getFillChar())
                start++;
            if (start>= value.length)
                return 0;
            count -= start;
            if (val.endsWith(separator))
                count-=separator.length();

        return Integer.valueOf(new String( value,start, count ));
        }

    }
    /**
     * @return the fillChar
     */
    public char getFillChar() {
        return fillChar;
    }

    /**
     * Sets the fill character to add whenever a format group does not provide enough digits
     * 
     * @param fillChar the fillChar to set
     */
    public void setFillChar(char fillChar) {
        this.fillChar = fillChar;
    }
    /**
     * One fill character is shared by all groups and used both for padding on format and for
     * stripping on parse.
     */
    char fillChar='0';
}
