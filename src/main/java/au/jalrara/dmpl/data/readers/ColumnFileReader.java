/*
 * Parses a text column file into ColumnFileBlock objects. init opens the file and runs readData,
 * which reads a version line and then, per block, a "block:" line, info entries, block attributes,
 * "variable:" definitions with key=value attributes, a "data:" line naming the delimiter, a header
 * row of column names and delimited numeric rows up to the next "block" line or end of file. The
 * private process methods share the line field as a read cursor, each leaving it on the line that
 * ended its section for the next one to start from. The getValue methods and the static checks
 * reopen the file on their own.
 */
package au.jalrara.dmpl.data.readers;

import au.jalrara.app.Constants;
import au.jalrara.app.Loggable;
import au.jalrara.app.text.StringSupport;
import au.jalrara.app.util.NetIOUtils;
import au.jalrara.app.util.event.BusyListener;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.AttributeInfoList;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.DataHandlerUtilities;
import au.jalrara.dmpl.data.FileConstants;
import au.jalrara.dmpl.data.accessors.ColumnFileDataVariable;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

public class ColumnFileReader extends Loggable implements Constants, FileConstants {
    ////////////////////////////////////////////////////////////////////////////////// 
    public static final String DATA_FORMATATR = "data_format";
    public static final String DATA_TYPEATR = "data_type";
     
    //////////////////////////////////////////////////////////////////////////////////    
    private String fileName = null;
    private String versionNumber = null;
    /**
     * Opened and closed by init; the process methods all read from it in sequence.
     */
    private BufferedReader bufferedReader = null;
    private Vector columnFileBlocks = null;
    /**
     * Number of header columns in the current block, which is also the last 1-based index handed
     * out by processDataHeader and the exact field count a data row must have.
     */
    private int columnCount = 0;
    private Vector columns = null;
    /**
     * One double[] per accepted data row of the current block, in file order, before the rows are
     * transposed into columns.
     */
    private Vector variableData = null;
    /**
     * Counts only lines read by readData's own loop, not those consumed inside the process
     * methods, and is the position reported in ParseException and row-mismatch messages.
     */
    private int lineNumber = 0;
    /**
     * Shared read cursor: the process methods start from it and leave their stopping line in it
     * instead of passing lines as parameters.
     */
    private String line = null;
    private BusyListener busyListener = null;

    
    //////////////////////////////////////////////////////////////////////////////////
    public ColumnFileReader(String fileName) {
        this.fileName = fileName;
        columnFileBlocks = new Vector();
        columns = new Vector();
        variableData = new Vector();
    }

    
    //////////////////////////////////////////////////////////////////////////////////
    public ColumnFileReader(String fileName, BusyListener b) {
        this(fileName);
        busyListener = b;
    }

    
    //////////////////////////////////////////////////////////////////////////////////
    public void init() throws DataException {
        // The reader is closed in finally whether readData succeeds or throws; IOException and
        // ParseException both reach the caller as DataException, the former with the file name in
        // the message.
        try {
            bufferedReader = NetIOUtils.openReader(fileName);
            if (busyListener != null) {
                busyListener.busyStatusIncrement(this, 10, null);
            }
            readData();
        } catch (IOException ex) {
            throw new DataException(
                    "I/O error occured when opening Column file '" + fileName + "'.",
                    ex);
        } catch (ParseException ex) {
            throw new DataException(ex);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ex) {
                }
            }
        }
    }
    

    //////////////////////////////////////////////////////////////////////////////////
    public void finalize() {
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////
    public static boolean isValidColumnFile(String fileName) throws IOException{
        
        // Only the first line is checked: trimmed, it must equal "version:CF-2.0" ignoring case,
        // so a "version:CF-2.0-MULTIBLOCK" line does not pass. Failure to open or read gives
        // false, while an IOException from close still propagates.
        boolean isValid = false;
	
        String firstLine = null;
        BufferedReader br = null;
        
        try {
            br = NetIOUtils.openReader(fileName);
            if (br != null) {
                firstLine = br.readLine();
                if (firstLine != null) {
                    isValid = firstLine.trim().equalsIgnoreCase("version:CF-2.0");
                }
            }
            
        }catch(Exception e){
            isValid = false;
        }finally{
            if(br!=null)
                br.close();
        }
        
        return isValid;
        
    }
    
    
  //////////////////////////////////////////////////////////////////////////////////
    public static boolean isValidMBColumnFile(String fileName) throws IOException{
        
        // Same check as isValidColumnFile but against "version:CF-2.0-MULTIBLOCK", so the two
        // methods never both accept the same first line.
        boolean isValid = false;
	
        String firstLine = null;
        BufferedReader br = null;
        
        try {
            br = NetIOUtils.openReader(fileName);
            if (br != null) {
                firstLine = br.readLine();
                if (firstLine != null) {
                    isValid = firstLine.trim().equalsIgnoreCase("version:CF-2.0-MULTIBLOCK");
                }
            }
            
        }catch(Exception e){
            isValid = false;
        }finally{
            if(br!=null)
                br.close();
        }
        
        return isValid;
        
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////
      public String getValue(String tag, String name) {
          // Reads the file again from its start. A line matches when its trimmed, lower-cased form
          // starts with tag, so tag must be passed in lower case, and its second ':'-separated
          // field, trimmed, equals name ignoring case; the line after it is returned as written.
          // E.g. tag "info" and name "title" on "info:title" return the next line. The result is
          // null when nothing matches or an IOException is logged.
          String value = null;
		  String line = null;
		  BufferedReader br = null;
		try {
           br = NetIOUtils.openReader(fileName);
		   line = br.readLine();
		 
		   while(line!=null) {  
			  if(line.trim().toLowerCase().startsWith(tag)) {
				  StringTokenizer st = new StringTokenizer(line,":");
				  if(st.hasMoreTokens()) {
					 st.nextToken();
                     String token2 = st.nextToken();
                     if(token2.trim().toLowerCase().equalsIgnoreCase(name)) {   
                          //we got the matched tag, now get the value
                          value = br.readLine();
                          break;
                     }  
                  }
			  }
			  line = br.readLine();
		   }
		}   catch(IOException e) {
            error(e,1536);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                }
            }
        } 			
		return value;
	  }
      
      /**
       * Like getValue(tag, name), but the line after a match must be key=value and its second
       * '='-separated token must equal attrValue ignoring case; that token is returned untrimmed,
       * so "units= degC" yields " degC" and does not match "degC". On a mismatch the value resets
       * to null and scanning resumes after the value line.
       */
      public String getValue(String tag, String name, String attrValue) {
          String value = null;
		  String line = null;
		  BufferedReader br = null;
		try {
           br = NetIOUtils.openReader(fileName);
		   line = br.readLine();
		 
		   while(line!=null) {  
			  if(line.trim().toLowerCase().startsWith(tag)) {
				  StringTokenizer st = new StringTokenizer(line,":");
				  if(st.hasMoreTokens()) {
					 st.nextToken();
                     String token2 = st.nextToken();
                     if(token2.trim().toLowerCase().equalsIgnoreCase(name)) {   
                          //we got the matched tag, now get the value
                          value = br.readLine();
                          StringTokenizer st2 = new StringTokenizer(value,"=");
                          if(st2.hasMoreTokens()) {
                            st2.nextToken();
                            value = st2.nextToken();
                            if(value.equalsIgnoreCase(attrValue))
                                break;
                            value = null;
                              
                          } else {
                              value = null;
                          }
                          
                     }  
                  }
			  }
			  line = br.readLine();
		   }
		}   catch(IOException e) {
            error(e,1536);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                }
            }
        } 			
		return value;
	  }
    
    //////////////////////////////////////////////////////////////////////////////////    
    public Vector getColumnFileBlocks() {
        // Returns the field itself, so a caller that changes this Vector changes the reader's own
        // block list.
        return columnFileBlocks;
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////    
    public String[] getColumnFileBlockNames() {
        // One name per block, in the order the "block:" lines appeared.
        String[] blockNames = new String[columnFileBlocks.size()];
        ColumnFileBlock block = null;
        
        for(int i = 0; i < columnFileBlocks.size(); i++) {
            block = (ColumnFileBlock) columnFileBlocks.get(i);
            blockNames[i] = block.getName();
        }
        
        return blockNames;
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////    
    public ColumnFileBlock getColumnFileBlock(String blockName) {
        // Block names compare ignoring case, and the loop stops at the first match.
        ColumnFileBlock block = null;
        
        for(int i = 0; i < columnFileBlocks.size(); i++) {
            block = (ColumnFileBlock) columnFileBlocks.get(i);
            if(block.getName().equalsIgnoreCase(blockName)) {
                break;
            }
        }
        
        return block;
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////    
    //version tag of a file
    private boolean processVersionTag(String line) {
        // Takes the field after "version", e.g. "version:CF-2.0" gives "CF-2.0"; returning true
        // keeps readData from also treating the line as a block tag.
        boolean isValid = false;
        StringTokenizer st = new StringTokenizer(line, ":");
        while (st.hasMoreTokens()) {
            String token = st.nextToken().trim();
            if (token.equalsIgnoreCase("version")) {
                versionNumber = st.nextToken().trim();
                isValid = true;
            }
        }
        return isValid;
    }   
    
    //////////////////////////////////////////////////////////////////////////////////    
    //block tag of a file
    private ColumnFileBlock processBlockTag(String line) {
        // For "block:name" creates a block named by the trimmed field and appends it to
        // columnFileBlocks at once, so it stays in the list even if reading its contents throws
        // later; any other line gives null.
        ColumnFileBlock block = null;
        StringTokenizer st = new StringTokenizer(line, ":");
        while (st.hasMoreTokens()) {
            String token = st.nextToken().trim();
            if (token.equalsIgnoreCase("block")) {
                String blockName = st.nextToken().trim();
                
                if (blockName != null) {
                    block = new ColumnFileBlock(blockName);
                    columnFileBlocks.add(block);
                }
            }
        }                                                 
        return block;
    }   
    
    //////////////////////////////////////////////////////////////////////////////////    
    //Information tag of a file
    private void processInfoTag(ColumnFileBlock block) {
        // Reads on from the block tag, skipping blank lines and lines starting with '#'. A line
        // with text on both sides of a ':' is a tag: "info:x" makes x the current name,
        // "attributes" or "variable" ends the section with line left on that tag, and other tags
        // are ignored. Any other line is one value stored under the current name, so a value
        // holding something like "12:30" is taken as a tag and dropped.
        String name = null;
        String value = null;
        boolean infoDone = false;
        try {
            
            while(infoDone == false) {
                line = bufferedReader.readLine();
                //Check to see if it is the end of information for the block
                if(line.equals("") || line.startsWith("#"))
                    continue;
                else {  
                   StringTokenizer st = new StringTokenizer(line, ":");
                   if(st.countTokens()>1){
                       String token = st.nextToken().trim();
                       if(token.equalsIgnoreCase("attributes") || token.equalsIgnoreCase("variable")) {
                            infoDone = true;
                            break;
                       }
                       if(token.equalsIgnoreCase("info")){ 
                            name = st.nextToken().trim(); 
                       }
                   }else{
                       // Value lines met before the first info tag are not stored on their own but
                       // joined onto the first value stored after it, e.g. "a", then "info:t",
                       // then "b" stores t as "ab".
                       if(value==null)
                           value = "";
                       value = value + line;
                   if (name != null) {
                            block.addInfo(name, value);
                            value = "";
                        }
                   }
                }
            }
        }catch(IOException e){
        }
    }
   
    //////////////////////////////////////////////////////////////////////////////////  
    //Global attributes of the file(if any)
    private void processGlobalAttributeTag(ColumnFileBlock block){
          // Starts on the line processInfoTag stopped at. An "attributes:x" tag makes x the
          // current name, and only "name=value" lines under it are recorded, e.g. "name=Survey A"
          // stores x as "Survey A"; other key=value lines are skipped. A "variable" tag ends the
          // loop before reading on, leaving line on it for processVariableTag, and an IOException
          // is logged.
          String name = null;
          String value = null;
          boolean attributesDone = false;
          try{
              while(attributesDone == false) {
                  if(!line.equals("")) {
                      StringTokenizer st = new StringTokenizer(line, ":");
                      //Check to see if it is the end of attributes for the block
                        if(st.countTokens()>1){
                            String token = st.nextToken().trim();
                            if(token.equalsIgnoreCase("variable")){
                                 attributesDone = true;
                                 break;
                            }
                          
                            if(token.equalsIgnoreCase("attributes")){
                                name = st.nextToken().trim();
                            }
                        }else{
                            st = new StringTokenizer(line, "=");
                            if(st.countTokens() > 1){
                              String nameTag = st.nextToken().trim();
                              if(nameTag.equalsIgnoreCase("name")){
                                  value = st.nextToken().trim();
                                  if(value == null)
                                      value = "";
                               if (name != null) {
                                 block.addAttribute(name, value);
                                 value = "";
                                }
                              }
                         }
                    }
                  }
                  line = bufferedReader.readLine();//read the next line
              }
          } catch(IOException ex){
              error(ex, 1536);
          }
      }
    
    //////////////////////////////////////////////////////////////////////////////////
    // The different variables and their attributes present in the block
    private void processVariableTag(ColumnFileBlock block) {
        // Each "variable:v" line creates a ColumnFileDataVariable, adds it to the block and makes
        // it the target of the key=value lines after it, which go to processAttributeTag; that
        // call returns with line on the first line without '='. The loop ends at a "data" tag,
        // leaving line on it for processDataTag.
        String name = null;
        String value = null;
        ColumnFileDataVariable dv = null;
        boolean variableDone = false;
        
        try {
            while(variableDone == false) { 
                 if(line.equals(""))
                     line = bufferedReader.readLine();
                 else {
                    StringTokenizer st = new StringTokenizer(line, ":");
                    if(st.countTokens() > 1) {
                        String token = st.nextToken().trim();
                        if (token.equalsIgnoreCase("data")) {
                            variableDone = true;
                            break;
                        }
                        else if(token.equalsIgnoreCase("variable")) {
                            name = st.nextToken().trim();
                            dv = new ColumnFileDataVariable(name);
                            block.addDataVariable(dv);
                            line = bufferedReader.readLine();//read the next line;
                        } else if(new StringTokenizer(line, "=").countTokens() > 1) {
                            processAttributeTag(dv);
                        } else {
                            line = bufferedReader.readLine();
                        }
                    } else if(new StringTokenizer(line, "=").countTokens() > 1) {
                        processAttributeTag(dv);
                    } else {
                        line = bufferedReader.readLine();
                    }
                 }
            }    
        }catch(IOException e){}    
    }
    
    //////////////////////////////////////////////////////////////////////////////////    
    private void processAttributeTag(ColumnFileDataVariable dv) {
        // Appends one AttributeInfo per key=value line to the variable's list, passing over blank
        // lines, and stops at the first line without '=', writing the list back and leaving line
        // there. Only the first two '='-separated tokens count, so "a=b=c" stores a with value b.
        // A "data" attribute stored here is what ColumnFileBlock.setDataValuesForVariables later
        // expands.
        AttributeInfo ai = null;
        boolean attributeDone = false;
        String name = null;
        String value = null;
        // A line skipped between a variable's attributes doesn't drop those read before it.
        AttributeInfoList attrVec = dv.getAttributes();
		attributeDone = false;
		
        try {
			while(attributeDone == false) {
				if(!line.equals("")) {
					StringTokenizer st = new StringTokenizer(line, "="); 
					//Check to see if it is the end of the attributes for the variable
                    if(st.countTokens() > 1){
                       name = st.nextToken().trim();
                       value = st.nextToken().trim();
                       if(DATA_FORMATATR.equals(name)){
                       }
                    } else {
                        attributeDone = true;
                        dv.setAttributes(attrVec);
                        break;
                    }
                    ai = new AttributeInfo(name, value);
                    attrVec.add(ai);
                }
                line = bufferedReader.readLine(); //read the next line
			}
        } catch(IOException e){
        }    
    }
    
    //////////////////////////////////////////////////////////////////////////////////    
    private String processDataTag() {
        String delimiter = null;
        // Works on the shared line, looking up the field after "data" as a delimiter ID through
        // DataHandlerUtilities; returns null when the line has no data field.
        StringTokenizer st = new StringTokenizer(line, ":");
        while (st.hasMoreTokens()) {
            String token = st.nextToken().trim();
            if (token.equalsIgnoreCase("data")) {
                delimiter = getDelimiter(st.nextToken().trim());
            }
        }
        return delimiter;
    }
    
    //////////////////////////////////////////////////////////////////////////////////    
    private void processDataHeader(ColumnFileBlock block, String line, String delimiter) {
        // Assigns 1-based column indexes in header order, e.g. "time,temp" with delimiter "," sets
        // time to 1 and temp to 2 and leaves columnCount at 2. StringTokenizer skips empty fields,
        // so repeated delimiters add no column. A name matching no variable still counts, and its
        // column later makes setVariableData throw.
        StringTokenizer st = new StringTokenizer(line, delimiter);
        String columnName;
        
        while (st.hasMoreTokens()) {
            columnCount++;
            columnName = st.nextToken();
            block.setColumnIndex(columnName, columnCount);
            columns.add(columnName);
        }
    }
    
    //////////////////////////////////////////////////////////////////////////////////    
    private void processData(ColumnFileBlock block, String delimiter) throws DataException {
        // Reads rows until end of file or a line whose trimmed, lower-cased form starts with
        // "block", which stays in line for readData. A row is kept only when it splits into
        // exactly columnCount fields; others are reported on standard output and skipped. Kept
        // rows are transposed to one array per column, handed to the block by column index, and
        // the block's data attributes are then expanded to the same row count.
        double[][] columnData = null;
        boolean doAdd = true;
        boolean endOfBlock = false;
        
        try {
			Calendar calendar = Calendar.getInstance();
            line = bufferedReader.readLine();
            while (line != null) {
				if(line.equals("")) {
					line = bufferedReader.readLine();
				} else if(line.trim().toLowerCase().startsWith("block")) {
					endOfBlock = true;
					break;
				} else {
					String[] aline = StringSupport.split(line, delimiter);
                
					if(aline!=null && aline.length == columnCount) {
						double[] dc = new double[columnCount];
						doAdd = true;
						   
						for(int i=0; i<columnCount; i++){
							String value = aline[i];
							// Case-insensitive "nan", the value -999 and any text Double.valueOf
							// rejects all become NaN, so one bad cell never drops its row.
							if ("nan".equals(value.toLowerCase())) {
								dc[i] = Double.NaN;
							} else { 
								double tmpVal = 0.0;
								try{ 
									tmpVal = Double.valueOf(value).doubleValue();
									if(tmpVal == -999){
										tmpVal = Double.NaN;
									}
								}catch(Exception e){
									tmpVal = Double.NaN;
								}
								dc[i] = tmpVal;   
							}
						}
						   
						if (doAdd) {
							variableData.addElement(dc);
						}
					} else {
						System.out.println("Expected " + columnCount + " of data and got " + ((aline != null) ? aline.length : "null") + " in " + lineNumber);
					}   
					line = bufferedReader.readLine();   
				}
            }
            if (line == null || endOfBlock) {
				// A block with no accepted rows fails the whole read with DataException.
				if ( variableData.size() == 0) {
					throw new DataException("No records present in time-series file.");
				}
				// Transposes rows into columns: rows {1,10} and {2,20} become columnData[0] =
				// {1,2} and columnData[1] = {10,20}, matching header indexes 1 and 2.
				columnData = new double[columnCount][variableData.size()];
				for(int j=0; j < variableData.size(); j++){
					double[] cols = (double[])variableData.elementAt(j);
					for(int i=0; i<columnCount; i++){
						columnData[i][j] = cols[i];
					}
				}
            }
            block.setVariableData(columnData);
            
            //Check if these are time-series values(i.e. attributes contain value attributes) and match with their corresponding data.
            block.setDataValuesForVariables(variableData.size());
            
        }catch(IOException e){
            throw new DataException(
                    "I/O error occured when reading Column file '" + fileName + "'.",
                    e);
        }    
    }
    
    //////////////////////////////////////////////////////////////////////////////////    
    private String getDelimiter(String delimiterTag) {
        return DataHandlerUtilities.getDataDelimiterByID(delimiterTag);
    }
    
    //////////////////////////////////////////////////////////////////////////////////    
    protected void readData() throws IOException, DataException, ParseException {
        // Each non-blank line bumps the busy listener; a version line is consumed, and a block
        // line runs that block's sections in a fixed order, because each process method expects
        // line where the previous one left it. After a block, line is null or the next "block"
        // line; that line resets columnCount and variableData and is handled again at the top of
        // the loop to start the next block, while any other line is skipped.
        Vector readLines = new Vector();
        String delimiter;
        int ncolumns = -1;
        ColumnFileBlock currentBlock = null;
        
        lineNumber = 0;
        
        try {
            boolean versionTag = false;
            
            line = bufferedReader.readLine();
            while(line!=null){
                lineNumber++;
                if(!line.equals("")){
                    //fire busy status
                    if (busyListener != null) {
                        busyListener.busyStatusIncrement(this, 10, null);
                    }    

                    //Check for the version number of the file
                    versionTag = processVersionTag(line);
                    if(!versionTag) { 
                        //Check for the block
                        currentBlock = processBlockTag(line);
                        if(currentBlock != null) {
                            //Process the information present
                            processInfoTag(currentBlock);
                            //Process attributes that apply to all the variables in the block
                            processGlobalAttributeTag(currentBlock);
                            //Process different variables and their associated attributes present in the block
                            processVariableTag(currentBlock);
                            //Check if data provided in delimiter separated values.
                            //if so, set the delimiter.
                            delimiter = processDataTag();
                            
                            // The first line after the data tag that valid() accepts is taken as
                            // the column header.
                            line = bufferedReader.readLine();
                            //Skip blank lines.
                            while (!valid(line)) {
                                line = bufferedReader.readLine();
                            }
                
                            //First non-blank line should be the data header.
                            processDataHeader(currentBlock, line, delimiter);
                
                            //Do the data
                            processData(currentBlock, delimiter);
                        }
                    } 
                }
                
                // Carry on until the current block has been processed
                if(line!=null){
                   if(!(line.trim().toLowerCase().startsWith("block"))) {
                       line = bufferedReader.readLine();
                       continue;
                   } else {
                        columnCount = 0;
                        variableData.clear();
                   }
                } 
            }
        } catch (NumberFormatException nfe) {
            // NumberFormatException is a subclass of IllegalArgumentException, so it has to be
            // caught first; both become ParseException with lineNumber as the error offset.
            throw new ParseException("Numeric format error when reading time-series file: " + nfe.getMessage(),lineNumber);
        } catch(IllegalArgumentException e){
            throw new ParseException("Illegal argument when reading column file: " + e.getMessage(), lineNumber);
        }
        finally {    
          // Busy state is cleared even when parsing fails.
          if (busyListener != null) {
            busyListener.setBusy(false);
          }
        }
    }

    
    //////////////////////////////////////////////////////////////////////////////////    
    public static void main(String[] args) {
        // Runs the reader on a fixed local file and prints the message of any failure; nothing is
        // printed on success.
        String fname = "F:\\data\\ctd\\MC200202A.cff";
        
        ColumnFileReader reader = new ColumnFileReader(fname);
        try {
            reader.init();
        } catch (Exception ex) {
            System.out.println("error in reading column file: " + ex.getMessage());
        }
    }
}
