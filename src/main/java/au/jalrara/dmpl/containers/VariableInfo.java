package au.jalrara.dmpl.containers;

import au.jalrara.data.AttributeInfo;
import au.jalrara.data.DataConstants;
import au.jalrara.data.DimensionInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Used to maintain information about a data project variable, including a name,
 * units, associated dimensions and attributes.
 */
public class VariableInfo implements java.lang.Cloneable , Serializable
{
    /**
     * Variable name.
     */
    public String name;
    /**
     * Descriptive name for variable.
     */
    public String descName;
    /**
     * Units (such as milliVolts, Pascals).
     */
    public String units   ;
    /**
     * Whether variable varies with every recorded cycle (whatever that may be)
     */
    public boolean isRecordVarying;
    /**
     * Variable data type as described in DataConstants.
     */
    public int dataType;
    
    /**
     * Dimensions associated with this variable.
     */
    public transient DimensionInfo dims[];
    /**
     * Attributes associated with this variable.
     */
    public transient AttributeInfo atts[] ;
    
    
    /**
     * Empty constructor, but initialised to sensible defaults.
     */
    public VariableInfo( )
    {
        // Leaves dims, atts and dataType at their defaults (null, null, 0); sizeOf(0) returns -1,
        // so a default instance has no known value size.
        name = descName = units = null;
        isRecordVarying = false;
    }
    /**
     * Versatile constructor for VariableInfo (normally used internally by
     * data project reader classes).
     * @param name name of variable
     * @param descName descriptive name of variable
     * @param units units associated with variable
     * @param dataType type of data (to create variable)
     * @param isRecordVarying whether variable varies with variations in record
     * variable
     * @param dims dimensions associated with this variable
     * @param atts attributes associated with variable
     */
    public VariableInfo( String name,
                         String descName,
                         String units, 
                         int    dataType, 
                         boolean isRecordVarying, 
                         DimensionInfo[] dims, 
                         AttributeInfo[] atts )
    {
        this.name   = name; 
        this.descName = descName;
        this.units = units; 
        this.dataType = dataType; 
        this.isRecordVarying = isRecordVarying;

        // A null array stays null, but every element of a non-null array is cloned, so a null
        // element throws NullPointerException.
        if (dims != null)
        {
            this.dims = new DimensionInfo[dims.length];

            // We must clone Dimension and Attribute infos so that the source
            // will not be changed in any way
            for (int i=0; i<dims.length; i++)
                this.dims[i] = (DimensionInfo) dims[i].clone();
        }
        else
            this.dims = null;

        if (atts != null)
        {
            this.atts = new AttributeInfo[atts.length];

            // We must clone Dimension and Attribute infos so that the source
            // will not be changed in any way
            for (int i=0; i<atts.length; i++)
                this.atts[i] = (AttributeInfo) atts[i].clone();
        }
        else
            this.atts = null;
    }
    
    /**
     * Get an AttributeInfo object for the specified attribute name.
     * Implemented as a static method in data.AttributeInfo.
     * @param attributeName name of attribute to retrieve from variable
     */
    public AttributeInfo getAttribute( String attributeName )
    {
        return AttributeInfo.getAttribute( atts, attributeName );
    }
    /**
     * Return the size of each data value for the supplied data type. If
     * the supplied data type is not known then return -1.
     * @param dataType data type to find size of
     */
    public static final int sizeOf( int dataType )
    {
        // The sizes are fixed per type code and must stay in step with the codes in DataConstants.
        // Any other code, including 0, gives -1, so callers must check for it before multiplying
        // by a count.
        switch( dataType )
        {
            case DataConstants.DOUBLE : return( 8 );
            case DataConstants.FLOAT : return( 4 );
            case DataConstants.SHORT : return( 2 );
            case DataConstants.INTEGER : return( 4 );
            case DataConstants.LONG : return( 4 );
            case DataConstants.BYTE : return( 1 );
            default : return( -1 );
        }
    }
    /**
     * Return a VariableInfo object that matches the supplied name. If it does not
     * exist then return null.
     * @param vars vector of variable objects to test
     * @param varName name of variable to search for
     */
    public static VariableInfo getVariable( VariableInfo vars[], String varName )
    {
	// A null array gives null. Names match case-insensitively and the first match wins. A null
	// varName never matches, but an element with a null name throws NullPointerException.
	if (vars != null)
	{
            for (int i=0; i<vars.length; i++)
            {
                if (vars[i].name.equalsIgnoreCase( varName ))
                    return( vars[i] );
            }
            return( null );
        }
        else
            return( null );
    }
    /**
     * Return string representation of object. In this case it is the 
     * contained descriptive name.
     */
    public String toString( )
    {
        // Returns null when descName was never set, as with the empty constructor.
        return( this.descName );
    }
    
    /**
     * Implement clone method.
     */
    public Object clone( )
    {
        // Goes through the full constructor, so each dimension and attribute is cloned while the
        // immutable strings are shared.
        return( new VariableInfo( name, descName, units, dataType,
                                  isRecordVarying, dims, atts ) );
    }
        
    // Custom serialisation: dimensions and attributes are written as a count
    // followed by each element.
    private void writeObject( ObjectOutputStream out ) throws IOException
    {
        // dims and atts are transient, so only this method writes them. The field order here is
        // the wire format and must match readObject exactly.
        out.writeObject( this.name );
        out.writeObject( this.descName );
        out.writeObject( this.units );
        out.writeInt( this.dataType );
        out.writeBoolean( this.isRecordVarying );
        // A null array and an empty array both write a count of 0.
        if( this.dims != null )
        {
            out.writeInt( this.dims.length );
            for( int i = 0; i < this.dims.length; i++ )
            {
                out.writeObject( this.dims[i] );
            }
        }
        else
            out.writeInt( 0 );
        if( this.atts != null )
        {
            out.writeInt( this.atts.length );
            for( int i = 0; i < this.atts.length; i++ )
            {
                out.writeObject( this.atts[i] );
            }
        }
        else
            out.writeInt( 0 );
    }
    
    /**
     * Reads in the same order writeObject wrote. A count of 0 restores null, so an empty array
     * comes back as null.
     */
    private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException  {
        this.name = (String)in.readObject( );
        this.descName = (String)in.readObject( );
        this.units = (String)in.readObject( );
        this.dataType = in.readInt( );
        this.isRecordVarying = in.readBoolean( );
        int ndims = in.readInt( );
        if( ndims != 0 )
        {
            this.dims = new DimensionInfo[ ndims ];
            for( int i = 0; i < ndims; i++ )
            {
                this.dims[ i ] = (DimensionInfo)in.readObject( );
            }
        }
        else
            this.dims = null;
        int natts = in.readInt( );
        if( natts != 0 )
        {
            this.atts = new AttributeInfo[ natts ];
            for( int i = 0; i < natts; i++ )
            {
                this.atts[ i ] = (AttributeInfo)in.readObject( );
            }
        }
        else
            this.atts = null;
    }
 }
