package au.jalrara.dmpl.util;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;

/**
 * Reads a whole dBase III/IV/V file into memory when constructed and keeps one array per field,
 * indexed by record.
 */
public class DBFReader {
  
  /**
   * The number of records in this dBase file.
   */
  private int nRecords;
  
  
  /**
   * The date at which this dBase file was last updated.
   */
  private java.lang.String lastUpdated;
  

  /**
   * The fields of this dBase file.
   */
  private DBField[] fields = null;


  
  /**
   * Open the dBaseIII/IV file pointed to by <code>url</code>
   * and read its header and records.
   */
  public DBFReader(String url) throws ParseException, IOException {
    read(url); 
  }
  
  
  /**
   * Returns the date this dBaseIII file was last modified.
   */
  public java.lang.String getTimeLastUpdated(){
    return lastUpdated;
  }
  
  
  /**
   * Returns the number of records in the dBaseIII file.
   */
  public int numberRecords(){
    return nRecords;
  }
  
  
  /**
   * Returns the number of fields in the dBaseIII file.
   */
  public int numberFields(){
    return (fields != null) ? fields.length : 0;
  }
  
  
  /**
   * Returns the name of the field with index <code>index</code>.
   */
  public String getFieldName(int index){
    return fields[index].name;
  }
  
  
  /**
   * Returns the class of the field with index <code>index</code>.
   */
  public Class getFieldClass(int index) {
    // Looks only at the first record, so a file with no records throws
    // ArrayIndexOutOfBoundsException here.
    return fields[index].values[0].getClass();
  }
  
  
  /**
   * Returns the data associated with the field with index <code>index</code>.
   * Data are in the same order as the corresponding records of the dBase file.
   */
  public Object[] getFieldData(int index){
    return fields[index].values;
  }
  
  
  
  
  /**
   * Read the dBase file header and records.
   */
  private void read(String file) throws ParseException, IOException {  
    final byte[]           bytes      = new byte[256];
    FileInputStream        fis        = new FileInputStream(file);
    DataInput              in         = new DataInputStream(fis);
    try {
    
    // The first header byte gives the file version, and only 0x03, 0x04 and 0x05 are accepted.
    int DBFtype = in.readByte();
    
    switch (DBFtype) {
      
      case 0x03:
      case 0x04:
      case 0x05:
        break;
      default:
        throw new ParseException("Not a valid dBaseIII/IV/V file.", 0);
    }
    
    // last update
    int YY = in.readByte()%100;
    int MM = in.readByte();
    int DD = in.readByte();
    
    // There is no zero padding: day 5, month 3 and year byte 107 give "5/3/7".
    lastUpdated = "" + DD + "/" + MM + "/" + YY;
    

    
    // number of records
    nRecords = readInt(in);

    
    // header length
    short hlen = readShort(in);

    
    // record length (ignored)
    readShort(in);
    
    
    // skip the reserved bytes of the header
    in.skipBytes(20);
    
    
    // compute the number of fields
    int nfields = (hlen - 1) / 32 - 1;
    
    
    // read the field information
    fields = new DBField[nfields];
    
    // The header is a 32-byte block, then one 32-byte descriptor per field, then a 1-byte
    // terminator. So hlen 97 gives 96/32 - 1 = 2 fields.
    for(int i = 0 ; i < nfields ; i++ ){
    
      fields[i] = new DBField();
      
      // Names take 11 bytes, and trim removes padding spaces and NULs. Bytes are decoded with the
      // platform default charset.
      in.readFully(bytes, 0, 11);
      fields[i].name = new String(bytes, 0, 11).trim();

      fields[i].type = (char)in.readByte();
      
      in.skipBytes(4); // field data address (ignore it)

      // The length is read unsigned, so widths 128 to 255 do not turn negative.
      fields[i].length = readByte(in);
      
      // Each array is sized from the header's record count before any record is read.
      fields[i].values = new Object[nRecords];
      
      // These 15 bytes complete the descriptor: 11 + 1 + 4 + 1 + 15 = 32.
      in.skipBytes(15);
    }

    
    // a return is the header terminator?
    if( in.readByte() != '\r' )
      throw new ParseException( "Failed to read the dBaseIII/IV/V file header correctly.",0);
    

    
   
    // now read the fields
    for(int j = 0 ; j < nRecords ; j++ ){
      
      // read the delete flag
      char delFlag = (char)in.readByte();
      
      for(int i = 0 ; i < nfields ; i++ ){
               
        DBField f = fields[i];
        
        // Fields are read in descriptor order with no seeking. Each case must consume exactly its
        // bytes, or every later value is misread.
        switch(f.type){
        
          
          case 'C':  // a 'C'haracter field
          case 'D':  // a 'D'ate field
          case 'N':  // a 'N'umeric field
            in.readFully(bytes, 0, f.length);
            // Character, date and numeric values stay trimmed strings and are not parsed.
            f.values[j] = new String(bytes, 0, f.length).trim();
            break;
            

          case 'L':  // a 'L'ogical field
            char c = (char)in.readByte();
            f.values[j] = 
                new Boolean(c =='T' || c =='t' || c =='Y' || c =='y');
            break;   


          case 'F':   // a 'F'loat field
            in.readFully(bytes, 0, f.length);
            // Surrounding spaces are trimmed, and an all-blank field is stored as null.
            String s = new String(bytes, 0, f.length).trim();
            f.values[j] = (s.length() == 0) ? null : Double.valueOf(s);
            break;
            

          case '2':  // a numeric SHORT field
            f.values[j] = Short.valueOf(readShort(in));
            break;
            
      
          case '4':  // a numeric INT field
            f.values[j] = Integer.valueOf(readInt(in));
            break;
            
      
          case '8':  // a numeric DOUBLE field
            f.values[j] = Double.valueOf(readDouble(in));
            break;
            
        
          // An unsupported type in any field aborts the whole read.
          case 'B':
          case 'G':
          case 'M':
          case 'P':
          case 'V':
            throw new IOException("Unsupported field type ("
                          + (f.type) + ") in dbf file.");
        
          default:
            throw new IOException("Unknown field type ("
                          + (f.type) + ") in dbf file.");
          } // end case
      
        } // end for fields of record
        
      } // end for records
      
    in = null;
    
    } finally {
    fis.close();
    }
    fis = null;
    }
    
    
    
  
  /**
   * Returns the value of the next byte as an integer between 0 and 255.
   *
   */
  private static final int readByte(final DataInput in) throws IOException {
    final int b = in.readByte();
    // For example, byte 0xFF is read as -1 and becomes 255.
    return (b < 0) ? b + 256 : b;
  }

  
  
  /**
   * Returns the value of the next two little-endian bytes as a <code>short</code>.
   */
  private static final short readShort(final DataInput in) throws IOException {
    final short v = in.readShort();
    // DataInput reads big-endian, so the two bytes are swapped. Stored bytes 0x34 0x12 arrive as
    // 0x3412 and become 0x1234.
    return (short) (((((v>>8)&0xFF)<<0) + (((v>>0)&0xFF)<<8)));
  }

  
  
  /**
   * Returns the value of the next four little-endian bytes as an <code>int</code>.
   */
  private static final int readInt(final DataInput in) throws IOException {
    final int v = in.readInt();
    // All four bytes are reversed: stored 0x78 0x56 0x34 0x12 become 0x12345678.
    return (((v>>24)&0xFF)<<0)  +  (((v>>16)&0xFF)<<8)  +  (((v>> 8)&0xFF)<<16)  +  (((v>> 0)&0xFF)<<24);
      }

  
  
  /**
   * Returns the value of the next eight little-endian bytes as a <code>double</code>.
   */
  private static final double readDouble(final DataInput in)
            throws IOException {
        final  long v = in.readLong();
        // The eight bytes are reversed before their bits are reinterpreted as an IEEE double.
        return Double.longBitsToDouble(
               (((v>>56)&0xFFL)<<0)  +  (((v>>48)&0xFFL)<<8)  +  (((v>>40)&0xFFL)<<16) +
                       (((v>>32)&0xFFL)<<24) +  (((v>>24)&0xFFL)<<32) +  (((v>>16)&0xFFL)<<40) +
                       (((v>> 8)&0xFFL)<<48) +  (((v>> 0)&0xFFL)<<56));
    }


  
  /**
   * Prints the field names, then one line per record. Values are comma-separated and not quoted.
   */
  public static void main(String[] argv) throws Exception{
    
    if( argv.length != 1 )
        throw new RuntimeException("No filename supplied");
    
    DBFReader reader = new DBFReader(argv[0]);
    
    int nf = reader.numberFields();
    int nr = reader.numberRecords();

    for(int i = 0 ; i < nf ; i++){
      System.out.print(reader.getFieldName(i));
      System.out.print((i == nf-1) ? "\n" : ", ");
    }
    
    for(int i = 0 ; i < nr ; i++){
      for(int j = 0 ; j < nf ; j++){
        System.out.print(reader.getFieldData(j)[i]);
        System.out.print((j == nf-1) ? "\n" : ", ");
      }
    }
    
  }
}
