/*
 * Loads a text file of tagged lines into memory, then builds Parameter objects for every template
 * that the ParameterFileTemplate lists. Parsing starts at the top-level templates, and
 * processParameter recurses into structure children. Each parameter is added to this list and also
 * to the parent list it belongs to. A parameter is found by looking up its tag in lineNumbers to
 * get its line. Simple values and counts come from the rest of that line. Table rows come from the
 * lines that follow it, and group rows come from every line that starts with the tag.
 */
package au.jalrara.dmpl.text.param;

import au.jalrara.app.text.StringSupport;
import au.jalrara.app.ui.GUIUtilities;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class ParameterFile extends ParameterList {
  /**
   * Associated ParameterFileTemplate describing this ParameterFile
   */
  protected ParameterFileTemplate template;

  /**
   * Maps the text before the index that StringSupport.indexOf returns to that line's index. A
   * later line with the same key replaces the earlier entry.
   */
  private Hashtable lineNumbers = new Hashtable();
  private Vector lines = new Vector();
  /**
   * Read cursor into lines, used only by parseTable, which moves it past the rows it consumes.
   */
  private int curLine = 0;

  public ParameterFile(String file, ParameterFileTemplate pft)
    throws ParseException, IOException
  {
    BufferedReader reader = new BufferedReader(
      new InputStreamReader(new FileInputStream(file)));
    String line = null;
    int i = 0;
    
    // Every line is stored, including lines that give no key, so table rows stay reachable by
    // index.
    while ((line = reader.readLine()) != null) {
      lines.addElement(line);
      int index = StringSupport.indexOf(line," \t");
      if(index >= 0)
        lineNumbers.put(line.substring(0,index),new Integer(i));
      i++;
    }
    reader.close();
    
    curLine = 0;
    template = pft;
    parseParameters();
  }

  /**
   * Only parameters that were read are returned. A missing mandatory one is shown to the user, and
   * a missing optional one is skipped without notice.
   */
  public Vector getParentParameters() {
    Vector v = new Vector();
    Vector tp = template.getParentTemplates();
    
    for(int i=0;i<tp.size();i++) {
      ParameterTemplate pt = (ParameterTemplate)tp.elementAt(i);
      try {
        v.addElement(getParameter(pt.getTag()));
      } catch(Exception ex) {   //it wasn't read
        if(pt.isMandatory())
          GUIUtilities.displayException(ex);
      }
    }
    return v;
  }

  protected void parseParameters() throws ParseException {
    Vector topParameters = template.getParentTemplates();

    for (int i = 0; i < topParameters.size(); i++) {
      ParameterTemplate pt = (ParameterTemplate)topParameters.elementAt(i);
      processParameter(pt.getTag(),pt,null);
    }
  }

  protected void processParameter(String tag, ParameterTemplate pt,
                                  ParameterList parent)
    throws ParseException
  {
    String ltag = tag.toLowerCase();
    // The lookup uses the lowercased tag, so only lines whose key is written in lower case are
    // found.
    if(lineNumbers.containsKey(ltag)) {
      int n = ((Integer)lineNumbers.get(ltag)).intValue();
      String line = (String)lines.elementAt(n);
      
      StringTokenizer st = new StringTokenizer(line);
      // Skips the tag itself; the remaining tokens are the value or count.
      st.nextToken();
      
      if(pt instanceof StructureTemplate) {
        StructureParameter sp = new StructureParameter(pt);
        addParameter(sp);
        if(parent != null)
          parent.addParameter(sp);
        
        int nChildren;
        
        try {
          // The second token gives the number of child instances. Each instance i gets its own
          // ParameterList and reprocesses every child template.
          nChildren = (new Integer(st.nextToken())).intValue();
        } catch (NumberFormatException | NoSuchElementException e) {
          throw new ParseException("Can't convert "+ltag+" to an integer.",0);
        }
        
        Vector childTemplates = ((StructureTemplate)pt).getChildTemplates();
        String newPrefix = formPrefix(tag);
        
        for (int i = 0; i < nChildren; i++) {
          ParameterList pl = new ParameterList(sp.getPrefix()+i);
          for (int j = 0; j < childTemplates.size(); j++) {
            ParameterTemplate childTemplate =
              (ParameterTemplate)childTemplates.elementAt(j);
            String childTag = childTemplate.getTag();
            // For a tag "a.b" and child tag "x", instance 0 is looked up as "a." plus the
            // structure's prefix plus "0.x".
            processParameter(newPrefix + sp.getPrefix()+i + "." + childTag,
                             childTemplate,pl);
          }
          sp.addParameterList(pl);
        }
        return;
      }
      
      if(pt instanceof TableTemplate) {
        int nRows;
        
        try {
          nRows = (new Integer(st.nextToken())).intValue();
        } catch (NumberFormatException | NoSuchElementException e) {
          throw new ParseException("Can't convert "+ltag+" to an integer.",0);
        }
        
        // table rows follow the line holding the tag
        curLine = n;
        String data[][] =
          parseTable(nRows,((TableTemplate)pt).numberColumns(),tag);
        
        TableParameter lp = new TableParameter(pt,data,nRows);
        addParameter(lp);
        if(parent != null)
          parent.addParameter(lp);
        
      } else if (pt instanceof ArrayTemplate) {
        // arrays are not read from the file
        
      } else if (pt instanceof GroupTemplate) {
        GroupParameter sgp = new GroupParameter(pt,parseGroup(tag));
        addParameter(sgp);
        if(parent != null)
          parent.addParameter(sgp);
        
      } else if (pt instanceof SimpleTemplate) {
        // A simple value is all tokens after the tag, joined with single spaces. For example, "tag
        // foo   bar" yields "foo bar".
        if(!st.hasMoreTokens())
          throw new ParseException("No value given for parameter "+tag+".",0);
        String temp = st.nextToken();
        while(st.hasMoreTokens())
          temp = temp + " " + st.nextToken();
        
        SimpleParameter simp = new SimpleParameter(pt,temp);
        addParameter(simp);
        if(parent != null)
          parent.addParameter(simp);
        
      } else {
        throw new ParseException("Error parsing parameter file.",0);
      }
    } else if(pt.isMandatory()) {
      throw new ParseException("CommandParameter "+tag+" not found but is "+
                               "required according to the template file.",0);
    }
  }

  /**
   * Keeps everything up to the last dot, so "a.b.c" gives "a.b." and an undotted tag gives "".
   */
  private String formPrefix(String parentTag) {
    StringTokenizer st = new StringTokenizer(parentTag,".");
    if (st.countTokens() > 1) {
      int index = parentTag.lastIndexOf(".");
      String newPrefix = parentTag.substring(0,index);
      return newPrefix + ".";
    }
    return new String("");
  }

  protected String[][] parseTable(int nRows, int nCols, String tag)
    throws ParseException
  {
    String[][] data = new String[nRows][nCols];
    
    int row = 0;
    curLine++;
    while (row < nRows && curLine < lines.size()) {
      String line = (String)lines.elementAt(curLine);
      StringTokenizer st = new StringTokenizer(line);
      int nTokens = st.countTokens();
      
      if (st.countTokens() != nCols)
        throw new ParseException("Expected "+nCols+
                                 " columns of data but got "+
                                 nTokens+" columns for parameter "+tag,0);
      
      for (int i = 0; i < nCols; i++) 
        data[row][i] = st.nextToken();
      
      row++;
      curLine++;
    }
    
    // Reaching the end of the file before nRows rows have been read is also an error.
    if (row < nRows)
      throw new ParseException("Expected "+nRows+
                               " rows of data but got "+
                               row+" rows for parameter "+tag,0);
    
    return data;
  }
  
  /**
   * Collects one row from every line whose first token matches the tag ignoring case, anywhere in
   * the file. Rows may differ in length, and a line with only the tag gives an empty row.
   */
  protected String[][] parseGroup(String tag) throws ParseException {
    Vector pvs = new Vector();
    String[][] data = null;
    
    for (int i = 0; i < lines.size(); i++) {
      Object o = lines.elementAt(i);
      if(o != null && o instanceof String) {
        String line = (String)o;
        StringTokenizer st = new StringTokenizer(line);
        int nTokens = st.countTokens();
        if(nTokens != 0) {
          String ptag = st.nextToken();
          String pvalue = "";
          if(ptag.equalsIgnoreCase(tag)) {
            while(st.hasMoreTokens())
              pvalue = pvalue + " " + st.nextToken();
            pvs.addElement(pvalue);
          }
        }
      }
    }

    if(pvs.size() > 0) {
      data = new String[pvs.size()][];
      for(int i=0;i<pvs.size();i++) {
        String row = (String)pvs.elementAt(i);
        StringTokenizer st = new StringTokenizer(row);
        int nTokens = st.countTokens();
        data[i] = new String[nTokens];
        for(int j=0;j<nTokens;j++)
          data[i][j] = st.nextToken();
      }
      return data;
    }
    
    // Reached only when no line matched, so the result is null.
    return data;
  }
}
