package au.jalrara.app.util.containers;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.util.ParserUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * 
 * definition:
 * 
 * -> group or names will always be enclosed by a start and end string. It is strongly advised
 *    to always keep to distinctly different start and end strings. Definition is via the parameters<br>
 * 		-- contextStartDel<br>
 * 		-- contextEndDel<br>
 * 
 * -> if no start and end delimiters are specified no group names can be parsed. However properties
 *    will then always be stored with the default context name<br>
 * 
 * -> group closures can optionally be defined via the groupEndDel directive; a line consisting only
 *    of it is skipped, otherwise it is stripped from the end of the line
 *      
 * -> if a valuePostfix is defined, the value is cut off at its last occurrence in the line.
 * 
 *
 * 
 *
 */
public class GroupedProperties extends GroupMap< Object, IndexedProperties > {
  /**
   * DEFAULT_GROUP is public and not final. contextDefault copies its value at construction, so
   * changing it later affects only new instances.
   */
  private static final String ROOT_GROUP = "__GroupedPropertiesROOT__";

  public static String DEFAULT_GROUP = ROOT_GROUP;

  protected String contextDefault = DEFAULT_GROUP;
  protected String contextStartDel = "[[";
  protected String contextEndDel = "]]";
  protected String groupEndDel = null;

  protected String datasource = null;
  protected String valuePostfix = null;
  protected GroupedProperties defaultProperties = null;
  protected boolean saveEmpty = true;

  public GroupedProperties() {
    super();
  }

  /**
   * 
   * @param defaultContext set a name for the container to hold all parameters for which 
   * no group specifier is supplied.
   */
  public GroupedProperties( String defaultContext ) {
    // The map takes the default context as its name, so GroupMap.getDefaultGroup looks up this
    // group.
    contextDefault = defaultContext;
    setName( contextDefault );
  }

  /**
   * 
   * @param key a string chain or of type IndexedProperties a valid group name
   * @return a valid IndexedProperties that was associated with this key
   */
  public IndexedProperties getProperties( Object key) {
    IndexedProperties p = null;
    p = get( key );
    if ( p == null ) {
    	// A group found in defaultProperties is copied into this map, so later lookups find it
    	// directly.
    	p=testDefault(key, null);
    }
    return p;
  }
  
  @Override
  public int valueIndexOf( Object val ) {
	  // Values that are not IndexedProperties never match and give -1.
	  if(!( val instanceof IndexedProperties)) return -1;
	  return super.valueIndexOf( val );
  }

  /**
   * 
   * @param key a string
   * @param create true to create the context if it does not exist yet
   * @return a valid IndexedProperties that was associated with this key
   */
  public IndexedProperties getProperties(Object key , boolean create ) {
    // Defaults are tried before a fresh IndexedProperties group is created.
    if ( create && !containsKey( key ) ) {
    	IndexedProperties p=testDefault(key,null);
    	if(p!=null) return p;
    	return getProperties( key , IndexedProperties.class );
    }
    return getProperties( key );
  }

  /**
   * 
   * @param key a string chain or of type IndexedProperties/Map a valid group name
   * @param propType
   * @return
   */
  public IndexedProperties getProperties( Object key, Class propType ) {
    // propType must not be null here; isAssignableFrom would throw on it. A type that is not an
    // IndexedProperties, or cannot be instantiated, falls back to IndexedProperties.
    if ( !containsKey( key ) ) {
    	IndexedProperties p=testDefault(key,propType);
    	if(p!=null) return p;
      if ( !IndexedProperties.class.isAssignableFrom( propType ) ) {
        propType = IndexedProperties.class;
      }
      try {
    	  p = (IndexedProperties) propType.newInstance();
      } catch ( Exception e ) {
    	  p = new IndexedProperties();
      }
      p.setName( String.valueOf( key ) );
      put( key, p );
      return p;
    } else {
      IndexedProperties p = null;
      IndexedProperties oldProps = getProperties( key );
      // An existing group of another type is replaced at the same index, so save order stays the
      // same. Its entries are copied over. If creation fails, the old group is returned.
      if ( !propType.isAssignableFrom( oldProps.getClass() ) ) {
        // replace the existing group by an instance of the requested type
        try {
          p = (IndexedProperties) propType.newInstance();
          p.putAll( oldProps );
          int i = valueIndexOf( oldProps );
          p.setName( String.valueOf( key ) );
          setValueAt( p, i );
        } catch ( Exception e ) {
          return oldProps;
        }
        return p;
      }
      return oldProps;
    }
  }

  public IndexedProperties getRootProperties() {
    return getProperties( contextDefault, true );
  }

  public IndexedProperties getRootProperties( Class propType ) {
    return getProperties( contextDefault, propType );
  }

  /**
   * Copies the group stored under key in defaultProperties into this map and returns it. Returns
   * null when there are no defaults for key.
   */
  private IndexedProperties testDefault( Object key, Class propType ) {
    // load the parameters for this context from the default properties, if present
    if ( defaultProperties != null && defaultProperties.containsKey( key ) ) {
      IndexedProperties p = null;
      if ( propType != null && IndexedProperties.class.isAssignableFrom( propType ) ) {
        try {
          p = (IndexedProperties) propType.newInstance();
          p.setDefaults( (Map) defaultProperties.get( key ) );
        } catch ( Exception e ) {
          p = new IndexedProperties( defaultProperties.get( key ) );
        }
      } else {
        p = new IndexedProperties( defaultProperties.get( key ) );
      }
      p.setName( String.valueOf( key ) );
      add( key, p );
      return p;
    }
    return null;
  }

  public void loadFrom( Map map) {
	loadFrom(map, IndexedProperties.class);
  }
  
  /**
   * 
   * @param map
   */
  public void loadFrom( Map map, Class propType ) {
	// Entries are taken in the map's iteration order. A key that looks like a group header
	// switches the current group, and its value is ignored. With an unordered map, entries can
	// land in the wrong group.
	IndexedProperties props = null; 
	Iterator it=map.keySet().iterator();
	while(it.hasNext()) {
		Object key=it.next();
		if(isGroup(String.valueOf(key))) {
			String kk = String.valueOf( key );
			kk = stripGroupDelimiters(kk);
			props =	 getProperties( kk, propType);
		} else {
			if(props==null)
				props = getProperties( contextDefault, propType) ;
			props.put(String.valueOf(key),String.valueOf(map.get(key)));
		}		
	}
  }
  

  /**
   * 
   * @param file
   */
  public void load( String file ) {
	  load( file, IndexedProperties.class);	  
  }
  
  /**
   * 
   * @param file
   */
  public void load( String file, Class propType ) {
	 
	  // A classpath resource wins over a file path of the same name. IO errors are swallowed, and
	  // datasource is set even when nothing was read, so save() later writes to that path.
	  InputStream in = null;
	  try{
		//try as resource first
		URL url=ApplicationManager.getClassLoader().getResource(file);
		if(url!=null) {
			in = url.openConnection().getInputStream();
		}
		else // if not resource immplicitly it might be an external file
			in = new FileInputStream(file);
		load( in, propType );
	  } catch(IOException e){
	  } finally {
		if(in!=null) try{ in.close(); } catch(IOException e){}
	  }

	  datasource=file;
  }

  /**
   * The end delimiter is checked only after the start delimiter matched. With no valid start
   * delimiter nothing is a group. With no end delimiter, any line starting with the start
   * delimiter is a group, for example "&net".
   */
  public boolean isGroup( String l ) {
    boolean result = false;
    if ( !ParserUtils.valid( l ) ) {
      return false;
    }
    l = l.trim();
    if ( valid( contextStartDel ) ) {
      result = l.startsWith( contextStartDel );
    }
    if ( valid( contextEndDel ) && result ) {
      result = l.endsWith( contextEndDel );
    }
    return result;
  }

  protected boolean isEndGroup( String l ) {
	if(!valid(groupEndDel)) return false;
    if ( l.trim().endsWith( groupEndDel )) {
    	return true;
    }
    return false;
  }
  
  /**
   * Expects a string that passed isGroup, for example "[[net]]" becomes "net".
   */
  protected String stripGroupDelimiters(String key ) {
	    key = key.trim();
	    if ( valid( contextStartDel ) ) {
	      key = key.substring( contextStartDel.length() );
	    }
	    if ( valid( contextEndDel ) ) {
	      key = key.substring( 0, key.length() - contextEndDel.length() );
	    }
	    return key;
  }

  /**
   * 
   * @param inStream
   * @throws IOException
   */
  public synchronized void load( InputStream inStream )
      throws IOException {
	  load( inStream, IndexedProperties.class);	 	  
  }
  
  /**
   * 
   * @param inStream
   * @param propType
   * @throws IOException
   */
  public synchronized void load( InputStream inStream, Class propType )
      throws IOException {
    int limit;
    int keyLen;
    int valueStart;
    char c;
    boolean hasSep;
    // used for decoding strings
    char[] convtBuf = new char[1024];
    String line;
    String key;
    String value;
    IndexedProperties props = null;
    int i;

    IndexedProperties.LineReader lr = new IndexedProperties.LineReader( inStream );

    if ( !IndexedProperties.class.isAssignableFrom( propType ) ) {
      propType = IndexedProperties.class;
    }
    boolean forceNewGroup = false;
    // Keys end at the first unescaped '=', ':' or whitespace, as in Properties files.
    while ( ( limit = lr.readLine() ) >= 0 ) {
      c = 0;
      keyLen = 0;
      valueStart = limit;
      hasSep = false;

      line = ( new String( lr.lineBuf ) ).substring( 0, limit );
      // Consecutive header lines each create or select a group, and only the last one receives the
      // following entries. Header lines are never parsed as entries.
      while ( isGroup( line ) ) {
        props = getProperties( stripGroupDelimiters( line ), propType );
        if ( ( limit = lr.readLine() ) < 0 ) {
          break;
        }
        line = ( new String( lr.lineBuf ) ).substring( 0, limit );
      }
      // A line that is only the closing delimiter is skipped. Otherwise the trailing delimiter is
      // cut off. Closing does not reset props: later entries stay in this group until the next
      // header.
      if ( isEndGroup( line ) ) {
    	  if( line.trim().length() == groupEndDel.length() )continue;
    	  line = line.substring( 0, line.length() - groupEndDel.length() );
    	  limit -= groupEndDel.length();
      }

      valueStart = limit;
      // find start of key
      boolean precedingBackslash = false;
      while ( keyLen < limit ) {
        c = lr.lineBuf[keyLen];
        // need check if escaped.
        if ( ( c == '=' || c == ':' ) && !precedingBackslash ) {
          valueStart = keyLen + 1;
          hasSep = true;
          break;
        } else if ( ( c == ' ' || c == '\t' || c == '\f' ) && !precedingBackslash ) {
          valueStart = keyLen + 1;
          break;
        }
        if ( c == '\\' ) {
          // Backslashes toggle. In "a\\=b" the two backslashes cancel, so '=' separates and the
          // key is "a\\" before conversion.
          precedingBackslash = !precedingBackslash;
        } else {
          precedingBackslash = false;
        }
        keyLen++;
      }
      // find start of value
      while ( valueStart < limit ) {
        c = lr.lineBuf[valueStart];
        if ( c != ' ' && c != '\t' && c != '\f' ) {
          if ( !hasSep && ( c == '=' || c == ':' ) ) {
            hasSep = true;
          } else {
            break;
          }
        }
        valueStart++;
      }

      if ( valid( valuePostfix ) ) {
        i = line.lastIndexOf( valuePostfix );
        // Example with ",": in "a=1,2," the last comma is at 5 and valueStart is 2, so limit drops
        // from 6 to 5 and the value is "1,2".
        if ( i > valueStart ) {
          limit -= line.length() - i;
        }
      }
      key = IndexedProperties.loadConvert( lr.lineBuf, 0, keyLen, convtBuf );
      value = IndexedProperties.loadConvert( lr.lineBuf, valueStart, limit - valueStart, convtBuf );
      // The default group is created before the key check, so even an empty-key line before any
      // header creates it.
      if ( props == null ) {
        props = getProperties( contextDefault, propType );
      }
      if ( !valid( key ) ) {
        continue;
      }
      props.put( key, value );
    }
  }

  /**
   * 
   * @param out
   */
  public void save( OutputStream out ) {       
    save( new PrintWriter( out ));
  }
  
  /**
   * Saves to the datasource, if one is set.
   */
  public void save( ) {       
	  // Nothing is written without a valid datasource, and all errors are swallowed.
	  if ( valid( datasource ) ) {
		PrintWriter w = null;
		try{
		  w = new PrintWriter(datasource );
		  save( w );
		} catch(Exception e){
		} finally {
		  if ( w != null ) w.close();
		}
	  }
  }

  /**
   * 
   * @param writer
   */
  public void save( PrintWriter writer ) {
    IndexedProperties props; 
    boolean passedRoot=false;
    // Groups are written in index order. Groups created through getProperties carry their key as
    // name, so the root group also gets a header, for example "[[__GroupedPropertiesROOT__]]",
    // which load reads back into the same group.
    for ( int i = 0; i < size(); i++ ) {
      try {
        props = valueAt( i );
        if( props.isEmpty() && !isSaveEmpty() ) continue; 
        if ( ParserUtils.valid( props.getName() ) ) {
          if ( valid( getContextStartDel() ) ) {
            writer.print( getContextStartDel() );
          }
          writer.print( props.getName() );
          if ( valid( getContextEndDel() ) ) {
            writer.print( getContextEndDel() );
          }
          writer.println();
          passedRoot=true;
        } else if(passedRoot) {
          // This is caught below. The unnamed group is left out, its stack trace is printed, and
          // saving goes on with the next group.
          throw new IllegalStateException( "Attempting to write subset without group name!" );
        }
        props.store( writer, null );
        //close the entire group if the respective delimiter is specified 
        if ( valid( getGroupEndDel())) {
        	writer.write( getGroupEndDel() );
            writer.println();
          }
        writer.flush();
      } catch ( Exception e ) {
        e.printStackTrace();
      }
    }
  }

// GET / SET
// ////////////////////////////////////////////////////////////////////////////////
  public String getContextEndDel() {
    return contextEndDel;
  }

  public void setContextEndDel( String contextEndDel ) {
    this.contextEndDel = contextEndDel;
  }

  public String getContextStartDel() {
    return contextStartDel;
  }

  public void setContextStartDel( String contextStartDel ) {
    this.contextStartDel = contextStartDel;
  }
  
  @Override
  public boolean isEmpty() {
	  // A map holding only empty groups counts as empty.
	  if(super.isEmpty()) return true;
	  for(int i=0;i<size();i++)
		  if(!valueAt(i).isEmpty()) return false;
	  return true;
  }

  public boolean isSaveEmpty() {
	return saveEmpty;
  }

  /**
   * Applies to existing groups and to later parsing in load. Groups added afterwards keep their
   * own setting.
   */
  public void setGroupValuePostfix( String p ) {
    for ( int i = 0; i < size(); i++ ) {
      groupAt( i ).setValuePostfix( p );
    }
    valuePostfix = p;
  }
  
  /**
   * Only groups present now are changed; nothing is kept for groups added later.
   */
  public void setGroupLastValuePostfix( boolean b ) {
	    for ( int i = 0; i < size(); i++ ) {
	      groupAt( i ).setDoLastValuePostfix( b );
	    }
	  }
  public void setSaveEmpty( boolean saveEmpty ) {
	this.saveEmpty = saveEmpty;
  }

  public GroupedProperties getDefaultProperties() {
    return defaultProperties;
  }

  public void setDefaultProperties( GroupedProperties defaultProperties ) {
    this.defaultProperties = defaultProperties;
  }
  
  public String getDatasource() {
	return datasource;
  }

  public void setDatasource( String datasource ) {
	this.datasource = datasource;
  }

  public String getGroupEndDel() {
	return groupEndDel;
}

public void setGroupEndDel( String groupEndDel ) {
	this.groupEndDel = groupEndDel;
}

/**
   * 
   * @param args
   */
  public static void main( String[] args ) {

    GroupedProperties props = new GroupedProperties();
    props.setContextEndDel( null );
    props.setContextStartDel("&" );
    props.setGroupEndDel("/");
    props.setGroupValuePostfix( "," );
    props.setGroupLastValuePostfix( false );
    
    props.load("/tmp/example/indat.dat");

    props.save(System.out);
    
  }
  
}
