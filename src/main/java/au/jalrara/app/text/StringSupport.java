package au.jalrara.app.text;

import au.jalrara.app.Constants;
import au.jalrara.app.util.ParserUtils;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* Pragmatic maninpulations to do with strings but not in a object oriented way.
**/
public class StringSupport implements Constants {
  /**
  * Parse <code>source</code> using a default set of delimeters " \t\n\r"
  **/
  public static String[] split(String source, int maxlen) {
    // Any of space, tab, newline or carriage return ends a field, and runs of them count as one
    // break.
    return split(source," \t\n\r",maxlen,true);
  }
  /**
  * Split a <code>source</code> string into substrings according to delimting characters in a string <code>delim</code>.
  * the size of the delim string doesn't matter. Typically, if a delimiter is assumed to be a string, then
  * each delimiter is expected to be a character not another string.
  **/
  public static String[] split(String source, String delims, int maxlen) {
    return split(source, delims, maxlen, true);
  }
  
  /**
  * Note : if you provide your own delim string, then be aware that the length of the string may be different
  * than the number of parsed subelements, and that delims that are strings in this context are treated as
  * single characters.
  **/
  public static String[] split(String source, String delims, int maxlen, boolean removeDup) {
    // Collects at most maxlen fields; n counts delimiters seen so far and so indexes the field
    // being filled.
    boolean lastWasDelim = false;
    boolean earlyAbort = false;
    int n = 0;
    char[] ds = new char[delims.length()];
    for(int j=0;j<ds.length;j++) ds[j] = delims.charAt(j);
    StringBuffer[] temp = new StringBuffer[maxlen];
    for(int j=0;j<maxlen;j++) temp[j] = new StringBuffer();
    int i;
    for(i = 0;!earlyAbort && i < source.length();i++) {
      boolean isDelim = false;
      char c = source.charAt(i);
      for(int j=0;!isDelim && j<ds.length;j++) {
        if(c == ds[j]) isDelim = true;
      }
      if(isDelim) {
        // With removeDup, a run of delimiters advances to the next field only once.
        if(! removeDup || ! lastWasDelim) {
          n++;
          lastWasDelim = true;
        }
      }
      else {
        // The first non-delimiter character after maxlen fields are full stops the scan.
        if(n<maxlen) {
          temp[n].append(c);
          lastWasDelim = false;
        }
        else {
          earlyAbort = true;
        }
      }
    }
    // The field in progress counts only when the scan reached the end; after an early stop, n is
    // already the field count.
    if(!earlyAbort) n++; // prepare to accept the current string that we have constructed.
    if(n > maxlen) n = maxlen;
    // but, if there are zero length names, then we should discard them.
    String[] result = new String[n];
    int nempty = 0;
    for(int j=0;j<n;j++) {
      // Fields that are empty or only whitespace are dropped and the rest moved up, so the result
      // can be shorter than the number of delimiters plus one.
      if(temp[j].toString().trim().length() > 0) {
        result[j-nempty] = new String(temp[j]);
      }
      else {
        nempty++;
      }
    }
    if(nempty > 0) {
      String[] result2 = new String[n-nempty];
      for(int j=0;j<n-nempty;j++) result2[j] = result[j];
      result = result2;
    }
    // The loop incremented i past the character that stopped it, so i-2 also takes back the
    // delimiter before it. Example: split("first/second/third","/",2) gives "first" and
    // "second/third".
    if(earlyAbort) {
      result[result.length-1] += source.substring(i-2);
    }
    return result;
  }
  /**
  * Split a String at <code>delimiter</code>, ignoring delimiters inside "quotes"; the quotes of quoted parts are removed.
  **/
  public static String[] split (String line, String delimiter, String quotes) {
    return split (line, delimiter, quotes, true);
  }
  
  /**
  * Split a String at <code>delimiter</code>, ignoring delimiters inside "quotes"; the quotes of quoted parts
  * are removed if <code>remove_quotes</code> is set.
  **/
  public static String[] split (String line, String delimiter, String quotes, boolean remove_quotes) {
    String[] data = null;
    Vector d = new Vector();
    int prev = 0;
    int t = 0;
    int q1 = 0;
    int q2 = 0;
    boolean has_quote = false;
    int last = prev;
    while(true) {
      // A delimiter lying between the next pair of quote marks is skipped in favour of the first
      // delimiter after the closing quote.
      t = line.indexOf (delimiter, last);
      q1 = line.indexOf(quotes,last);
      q2 = line.indexOf(quotes,q1+quotes.length());
      if(q1 < t && t < q2) {
        // we are in a quote.
        t = line.indexOf(delimiter,q2);
        has_quote = true;
      }
      else {
        has_quote = false;
      }
      // Ends when indexOf finds no further delimiter (-1); the rest of the line becomes the last
      // field.
      if(t < 0) {
        if(has_quote && remove_quotes)
          d.add(line.substring(prev + quotes.length(),line.length() - quotes.length()));
        else
          d.add(line.substring(prev));
        data = new String[d.size()];
        for(int i=0;i<d.size();i++) {
          data[i] = d.elementAt(i).toString();
        }
        return data;
      }
      else {
        if(has_quote && remove_quotes)
          d.add(line.substring(prev + quotes.length() ,t - quotes.length()));
        else
          d.add(line.substring(prev, t));
        prev = t+delimiter.length();
        last = prev;
      }
    }
  }
  /**
  * Return the index at which any of the delimiters are first met in <code>source</code>.
  * The size of the delim string doesn't matter. Typically, if a delimiter is assumed to be a string, then
  * each delimiter is expected to be a character not another string.
  **/
  public static int indexOf(String source, String delims) {
    int index = -1;
    char[] ds = new char[delims.length()];
    for(int i=0;i<ds.length;i++) ds[i] = delims.charAt(i);
    // Scanning stops at the first character of source that equals any character of delims; -1 when
    // none matches.
    for(int i = 0;index < 0 && i < source.length();i++) {
      char c = source.charAt(i);
      for(int j=0;index<0 && j<ds.length;j++) {
        if(c == ds[j]) index = i;
      }
    }
    return index;
  }
  /**
  * Concatenate a collection of <code>Strings</code> together into a single String.
  **/
  public static String concatenate (String[] vals, String delimiter) {
    StringBuffer b = new StringBuffer();
    for(int i=0;i<vals.length;i++) {
      b.append(vals[i]);
      // The delimiter goes only between elements, so a single element has none and an empty array
      // gives "".
      if(i+1 < vals.length)
      b.append(delimiter);
    }
    return b.toString();
  }
  /**
  * Concatenate a collection of <code>Strings</code> together into a single String.
  **/
  public static String concatenate (Collection vals, String delimiter) {
    StringBuffer b = new StringBuffer();
    Iterator it = vals.iterator();
    while(it.hasNext()) {
      // Null elements come out as "null".
      b.append(String.valueOf(it.next()));
      if(it.hasNext())
      b.append(delimiter);
    }
    return b.toString();
  }
  
  /**
  * Concatenate a collection of <code>Objects</code> together into a single String.
  **/
  public static String concatenate (Object[] vals, String delimiter) {
    // A null array gives "", not "null".
    if(vals == null) return "";
    StringBuffer b = new StringBuffer();
    for(int i=0;i<vals.length;i++) {
      b.append(String.valueOf(vals[i]));
      if(i+1 < vals.length)
      b.append(delimiter);
    }
    return b.toString();
  }
  /**
  * Split a source string at delimiters into Strings and return an array of the <code>String</code> parts.
  **/
  public static String[] split(String source, String delimiter) {
    // Each character of delimiter separates tokens and empty tokens are never returned, so "a,,b"
    // with "," gives two tokens.
    if(source == null) return null;
    String[] vals = null;
    StringTokenizer st = new StringTokenizer(source, delimiter);
    int count = st.countTokens();
    vals = new String[count];
    for(int i=0;i<vals.length;i++) {
      vals[i] = st.nextToken();
    }
    return vals;
  }
  
  /**
  * If this string ends in a tail zero ('\000'), remove it. Otherwise it's OK and return it as it is.
  **/
  public static String removeTailZero(String src) {
    // Only the last byte of the default-charset encoding is tested.
    byte[] b = src.getBytes();
    if(b.length > 0 && b[b.length-1] == 0)
    return src.substring(0,src.length()-1);
    return src;
  }
  public static final String removeTrailingComment(String line, String comment) {
    int index = line.indexOf(comment);
    // A comment at the very start gives ""; a line without one comes back untrimmed.
    if(index == 0) return "";
    if(index < 0) return line;
    return line.substring(0,index).trim();
  }
  public static final String trimName(String name, int maxChar) {
    int len = name.length();
    if(len <= maxChar) return name;
    String nn = "";
    // Only lowercase vowels are removed. Example: trimName("temperature",5) gives "tmprtr", then
    // "tmprt".
    for(int i=0;i<len;i++) {  // remove vowels
      char c = name.charAt(i);
      if(c == 'a' || c == 'e' || c == 'i' || c == 'o' || c == 'u') continue;
      nn += c;
    }
    len = nn.length();
    if(len <= maxChar) return nn;
    String newName = "";  // remove duplicates
    newName += nn.charAt(0);
    int j=1;
    // A character equal to the one just kept is skipped, and the result stops at maxChar
    // characters.
    for(int i=1;j<maxChar && i<len;i++) {
      char c = nn.charAt(i);
      if(c == newName.charAt(j-1)) continue;
      newName += c;
      j++;
    }
    return newName;
  }
  /**
  * Insert html breaks so that long text labels wrap in the GUI. This method might work best if it is passed
  * a good copy of the text.getParent()'s graphics and the font used in the text, but if the graphics is null,
  * then a symbolic (<code>String.length()</code> based) metric is used.
  */
  
  public static String html_breaks(Graphics g, Font f, String text, double maxwidth) {
    if(g == null) {  // resort to symbolic metric:
      StringBuffer buffer = new StringBuffer();
      int row = 0;
      char[] chars = text.toCharArray();
      for(int j=0;j<chars.length;j++) {
        // Without graphics, maxwidth counts characters: a break goes in at the first whitespace
        // once maxwidth-2 characters are on the row, and that whitespace starts the new row.
        if(row >= maxwidth-2.0 && Character.isWhitespace(chars[j])) {
          buffer.append("<br>");
          row = 0;
        }
        buffer.append(chars[j]);
        row++;
      }
      return buffer.toString();
    }
    FontMetrics metrics = g.getFontMetrics(f);
    double totalwidth = metrics.getStringBounds(text,g).getWidth();
    // True whenever both widths are positive, so wrapping is always tried.
    if(maxwidth/totalwidth > 0) {
      StringBuffer buffer = new StringBuffer();
      
      String ll = "";
      for(int i=0;i<text.length();i++) {
        if(metrics.getStringBounds(ll,g).getWidth() >= maxwidth-1.0) { // some margin
          // rewind the buffer until a space is found
          int j = ll.length()-1;
          // Example: with ll "abc def", j stops at the space and i steps back three, so "abc" is
          // emitted and "def" is read again on the next row, with the space dropped.
          while(j>0) {
            if(Character.isWhitespace(ll.charAt(j))) break;
            j--;
            i--; // put this content next to be reparsed
          }
          if(j == 0) { i += ll.length()-1; j = ll.length(); }
          buffer.append(ll.substring(0,j));  // up to a space or the whole buffer
          buffer.append("<br>");
          ll = "";
        }
        ll += text.charAt(i);
      }
      buffer.append(ll);
      return buffer.toString();
    }
    return text;
  }
  
  /**
  * Get a text string in Html, smartly breaking itself up at whitespace if too wide for the
  * current graphics display.
  **/
  public static String htmlize(Graphics g, Font f, String text, double maxwidth) {
    if(g != null) {
      FontMetrics metrics = null;
      double totalwidth = 0;
      metrics = g.getFontMetrics(f);
      totalwidth = metrics.getStringBounds(text,g).getWidth();
      return "<HTML>"+html_breaks(g,f,text,maxwidth)+"</HTML>";
    }
    // Estimated width: a 26-character text at 10 point gives 100; without a font, 4 per character.
    double totalwidth = 0;  // use symbolic length
    if(f != null)
    totalwidth = text.length()*f.getSize()/2.6;
    else
    totalwidth = text.length()*4;
    // For a positive maxwidth this holds even for empty text, since division by zero gives
    // infinity.
    if(maxwidth/totalwidth > 0) {
      return "<HTML>"+html_breaks(g,f,text,maxwidth)+"</HTML>";
    }
    return text;
  }
  /**
  * Get the width of the text in this graphics
  **/
  public static double textWidth(Graphics g, Font f, String text) {
    // Needs a non-null g.
    FontMetrics metrics = g.getFontMetrics(f);
    return metrics.getStringBounds(text,g).getWidth();
  }
  /**
  * Does the <code>toTest</code> string start with any of the contents of <code>options</code>?
  */
  public static boolean startsWithAny(String[] options, String toTest) {
    if(options == null || toTest == null) return false;
    for(int i=0;i<options.length;i++) {
      // An empty option matches every string.
      if(toTest.startsWith(options[i])) return true;
    }
    return false;
  }
  /**
  * Is the <code>toTest</code> string one of the contents of <code>options</code>?
  */
  public static boolean contains(String[] options, String toTest) {
    return contains(options,toTest,false);
  }
  /**
  * Is the <code>toTest</code> string one of the contents of <code>options</code>?
  */
  public static boolean contains(String[] options, String toTest, boolean ignoreCase) {
    if(options == null || toTest == null) return false;
    if(ignoreCase) {
      for(int i=0;i<options.length;i++) {
              if(toTest.equalsIgnoreCase(options[i])) return true;
      }
    }
    else {
      for(int i=0;i<options.length;i++) {
              if(toTest.equals(options[i])) return true;
      }
    }
    return false;
  }
  /**
  * Can the object be considered a boolean?
  *
  */
  public static boolean isBoolean(Object o) {
    if(o == null) {
      return false;
    }
    if(o instanceof Boolean) {
      return true;
    }
    try {
      String val = String.valueOf(o);
      // Text "true" or "false" in any case counts, as does a Boolean.
      if (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("false")) return true;
    } catch(Exception e) {}
    return false;
  }
  
  
  private static final DecimalFormatSymbols __SYMBOLS = new DecimalFormatSymbols();
  /**
   * Uses the default locale's number format, and one instance is shared by all callers, as
   * DecimalFormat is not thread-safe.
   */
  private static final DecimalFormat __NUMBERFORMAT = new DecimalFormat();
  /**
  * Parse as a number
  */
  public static int parseAsNumber(String text) {
    ParsePosition pos = new ParsePosition(0);
    __NUMBERFORMAT.parse(text,pos);
    // Returns the end of the numeric prefix, 0 when there is none. Example: "-1.4488 m/s2" gives
    // 7.
    return pos.getIndex();
  }
  /**
  * Parse as a number
  */
  public static boolean parseAsNumber(String text, ParsePosition pos) {
    // Parsing starts at pos; on success pos is moved past the number, on failure null is returned
    // and pos's index is left alone.
    if(__NUMBERFORMAT.parse(text, pos) != null)
    return true;
    return false;
  }
  /**
  * Get quoted.
  **/
  public static String quote(String s) {
    return "\"" + s + "\"";
  }
  /**
  * Get un quoted. Trims leading and trailing space, then strips out the first and last " if present.
  * If you have multiple quotes, only the outermost ones get removed, so
  * for example unquote("\"\"test\"\"") --> "\"test\"", but using removeAllQuotes would return "test"
  **/
  public static String unquote(String s) {
    String r = s.trim();
    
    // At most one quote is taken from each end; a lone "\"" becomes "".
    if (r.startsWith("\"")) {
      r = r.substring("\"".length());
    }
    if (r.endsWith("\"")) {
      r = r.substring(0,r.length() - "\"".length());
    }
    return r;
  }
  /**
  * Remove all the outer quotes, if present.
  **/
  public static String removeAllQuotes(String s) {
    String r = s.trim();
    
    String qq = "\"";
    boolean finished = false;
    while (! finished) {
      finished = true;
      // Repeats until neither end has a quote, so "\"\"test\"\"" gives "test".
      if (r.startsWith(qq)) {
        r = r.substring("\"".length());
        finished = false;
      }
      if (r.endsWith(qq)) {
        r = r.substring(0,r.length() - "\"".length());
        finished = false;
      }
    }
    return r;
  }
  
  public static class UnicodeFormatter {
    static public String byteToHex(byte b) {
      // Returns hex String representation of byte b
      char hexDigit[] = {
              '0', '1', '2', '3', '4', '5', '6', '7',
              '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
      };
      char[] array = {
              hexDigit[(b >> 4) & 0x0f],
                      hexDigit[b & 0x0f]
      };
      return new String(array);
    }
    static public String charToHex(char c) {
      // Returns hex String representation of char c
      byte hi = (byte) (c >>> 8);
      byte lo = (byte) (c & 0xff);
      // High byte first, always four digits: 'A' gives "0041".
      return byteToHex(hi) + byteToHex(lo);
    }
  }
  public static void main(String[] args) {
    String s = "-1.4488 m/s2";
    int i = parseAsNumber(s);
    System.out.println("Number: "+s.substring(0,i));
    System.out.println("Unit: "+s.substring(i));
    String ss = concatenate(new String[]{"one","two","three"},"%~#%~#");
    // test split
    System.out.println(concatenate(split(ss,"%~#%~#"),","));
    ss = concatenate(new String[]{"one","two","three"},"\t");
    System.out.println(concatenate(split(ss,"\t ,"),","));
    // With maxlen 2 this prints "first,second/third".
    System.out.println(concatenate(split("first/second/third","/",2),","));
  }
  /** replace "*.gif" with ".*\.gif" */
  public static String fixRegPattern(String s, String wildcard) {
    int e = 0;
    int i = s.indexOf(wildcard);
    if (i < 0) return s;  // no change
    StringBuffer b = new StringBuffer();
    do {
      b.append(s.substring(e,i));
      // Example: fixRegPattern("*.gif","*") gives ".*\.gif"; a non-alphanumeric character after each
      // wildcard is escaped.
      b.append("."+wildcard); // wildcard becomes .* and escapes a following symbol
      e = i + wildcard.length(); // set the endpoint
      if (e < s.length() && !Character.isLetterOrDigit(s.charAt(e))) b.append("\\");
      i = s.indexOf(wildcard, i+1);
    } while (i > -1);
    b.append(s.substring(e)); // fill in the end
    return b.toString();
  }
  
  /**
  * Return the string if it is valid according to ParserUtils, otherwise an empty string.
  **/
  public static String canonical(String s) {
    if (ParserUtils.valid(s)) return s;
    else return "";
  }
}
