package au.jalrara.dmpl.text.param;

import java.util.Vector;

/** A general-purpose class that contains a list of parameters.
 */
public class ParameterList {

    /** The list of parameters.
     */
    protected Vector parameterList=new Vector();
    
    /** The name of the parameter list.
     */
    protected String tag;
    
    /** Create an empty parameter list.
     *
     * @param tag The name of this parameter list.
     */
    public ParameterList(String tag) {
	this.tag=tag;
    }
    
    /**
     * An unnamed list, whose toString gives "".
     */
    public ParameterList() {
	this.tag="";
    }

    /** Return the number of parameters in this list.
     */
    public int numberParameters() {
	return parameterList.size();
    }

    /** Return the vector of parameters.
     */
    public Vector getParameters() {
	// Returns the internal vector, so changes made through it alter this list.
	return parameterList;
    }

    /** Add a parameter to the parameter list.
     *
     * @param p The parameter to be added to the list.
     */
    public void addParameter(Parameter p) {
	parameterList.addElement(p);
    }

    /** Return the specified parameter from the list.
     *
     * @param index The index (0..number of parameters-1) of the specified parameter.
     */
    public Parameter getParameter(int index) {
	return (Parameter)parameterList.elementAt(index);
    }

    /** Return true if the list contains a parameter with the specified tag.
     */
    public boolean contains(String name) {
	// Linear search by tag, ignoring case. With duplicate tags the first one added wins. A null
	// name throws NullPointerException.
	for (int i=0; i<parameterList.size(); i++) {
	    Parameter p=(Parameter) parameterList.elementAt(i);
	    if (name.equalsIgnoreCase(p.getTag())) {
		return true;
	    }
	}
	return false;
    }

    /** Return the named parameter.
     */
    public Parameter getParameter(String name) throws ParameterException {
	// Throws on an empty list or an unknown name, so a null Parameter is never returned.
	boolean found=false;
	Parameter p=null;
	for (int i=0; i<parameterList.size(); i++) {
	    p=(Parameter) parameterList.elementAt(i);
	    if (name.equalsIgnoreCase(p.getTag())) {
		found=true;
		break;
	    }
	}
	if (!found) {
	    throw new ParameterException("Can\'t find parameter "+name+".");
	}
	return p;
    }

    /**
     * These typed getters turn a wrong runtime type into a ParameterException instead of a
     * ClassCastException. A missing name still fails in getParameter.
     */
    public GroupParameter getGroupParameter(String name) throws ParameterException {
	try {
	    return (GroupParameter) getParameter(name);
	}
	catch (ClassCastException cce) {
	    throw new ParameterException(name+" is not a group parameter.");
	}
    }

    public SimpleParameter getSimpleParameter(String name) throws ParameterException {
	try {
	    return (SimpleParameter) getParameter(name);
	}
	catch (ClassCastException cce) {
	    throw new ParameterException(name+" is not a simple parameter.");
	}
    }

    public TableParameter getTableParameter(String name) throws ParameterException {
	try {
	    return (TableParameter) getParameter(name);
	}
	catch (ClassCastException cce) {
	    throw new ParameterException(name+" is not a table parameter.");
	}
    }

    public StructureParameter getStructureParameter(String name) throws ParameterException {
	try {
	    return (StructureParameter) getParameter(name);
	}
	catch (ClassCastException cce) {
	    throw new ParameterException(name+" is not a structure parameter.");
	}
    }
   
    /** Return a string representation of this object.
     */
    public String toString() {
	return tag;
    }
}
