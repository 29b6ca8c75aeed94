/*
 * Map of named groups, each value itself an IndexMap, with helpers that look up groups or create
 * them on demand. getDefaultGroup picks the group keyed by this map's own name when that name is
 * valid, else the DEFAULTGROUP key, and may descend one level or build an instance of a requested
 * class. getGroup creates a missing group reflectively through the class's no-argument constructor
 * and names it after the key. isElement searches values recursively through nested IndexMaps and
 * plain Maps.
 */
package au.jalrara.app.util.containers;

import java.util.Map;

public class GroupMap< K, V extends IndexMap> extends IndexMap< K, V> {

  private static final String DEFAULTGROUP = "DEFAULTGROUP";

  public GroupMap() {
    super();
  }

  public GroupMap( int blockSize ) {
    super( blockSize );
  }

  public GroupMap( IndexMap map ) {
    super( map );
  }

  public GroupMap( Map map ) {
    super( map );
  }

  public GroupMap( String name ) {
    super();
    setName( name );
  }

  public V groupAt( int index ) {

    V p = null;
    if ( index < size() && index >= 0 ) {
      p = valueAt( index );
    }

    return p;
  }

  public V getDefaultGroup() {
    return getDefaultGroup( null );
  }

  @SuppressWarnings( "unchecked" )
  public V getDefaultGroup( Class inst ) {
    V p = valid( getName() ) ? get( getName() ) : get( DEFAULTGROUP );
    if( p != null ) {
      if( inst != null ) {
        if( inst.isAssignableFrom( p.getClass() ) ) {
          return p;
        } else {
          // The found group is not of the requested type, so its own entry under the same key is
          // tried first.
          if( valid( getName() ) && p.containsKey( getName() ) ) {
            return (V) p.get( getName() );
          } else if( p.containsKey( DEFAULTGROUP ) ) {
            return (V) p.get( DEFAULTGROUP );
          } else {
            try {
              IndexMap mp = (IndexMap) inst.newInstance();
              // A new map is added inside p when p is itself a GroupMap, otherwise to this map
              // under the key that found p.
              if( p instanceof GroupMap ) {
                if( valid( getName() ) ) p.add( getName(), mp );
                else p.add( DEFAULTGROUP, mp );
              } else {
                if( valid( getName() ) ) add( (K) getName(), (V) mp );
                else add( (K) DEFAULTGROUP, (V) mp );
              }
              return (V) mp;
            } catch( Exception e ) {
              // If instantiation fails, the group of the wrong type is returned unchanged.
              return p;
            }
          }
        }
      } else {
        return p;
      }
    } else if( inst != null && IndexMap.class.isAssignableFrom( inst ) ) {
      try {
        IndexMap mp = (IndexMap) inst.newInstance();
        mp.setName( getName() );
        if( valid( getName() ) ) add( (K) getName(), (V) mp );
        else add( (K) DEFAULTGROUP, (V) mp );
        return (V) mp;
      } catch( Exception e ) {
        return null;
      }
    } else return null;
  }

  public V getGroup( K key ) {
    return get( key );
  }

  @SuppressWarnings( "unchecked" )
  public V getGroup( K key, Class inst ) {
    V m = get( key );
    if( m == null ) {
      if( inst == null ) {
        m = (V) new IndexMap<>();
        m.setName( String.valueOf( key ) );
        add( key, m );
        return m;
      } else if( IndexMap.class.isAssignableFrom( inst ) ) {
        try {
          m = (V) inst.newInstance();
          m.setName( String.valueOf( key ) );
          add( key, m );
          return m;
        } catch( Exception e ) {

        }
      }
      // Reached when inst is not an IndexMap subtype or its instantiation threw.
      throw new IllegalArgumentException( "Argument class must be of SubType 'IndexMap'" );
    } else {
      // An existing group of the wrong type is redirected only for GroupedProperties; any other
      // group is returned as it is.
      if( inst != null && !inst.isAssignableFrom( m.getClass() ) ) {
        if( m instanceof GroupedProperties ) {
          return (V) ( (GroupedProperties) m ).getDefaultGroup( inst );
        }
      }
      return m;
    }

  }

  /**
   * Check the entire group map for the presence of the argument.
   * 
   * @param m
   * @return
   */
  public boolean isElement( Object m ) {
    return isValueElementOf( this, m );
  }

  private static boolean isValueElementOf( IndexMap< ?, ?> kv, Object val ) {
    if ( kv.valueIndexOf( val ) > -1 ) {
      return true;
    }
    for ( int i = 0; i < kv.size(); i++ ) {
      Object v = kv.valueAt( i );
      if ( v instanceof IndexMap< ?, ?> ) {
        if ( isValueElementOf( (IndexMap< ?, ?>) v, val ) ) {
          return true;
        }
      } else if ( v instanceof Map< ?, ?> ) {
        // Plain Maps are searched one level deep only, while IndexMaps recurse.
        if ( ( (Map< ?, ?>) v ).values().contains( val ) ) {
          return true;
        }
      }
    }
    return false;
  }

}
