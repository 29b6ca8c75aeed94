package au.jalrara.dmpl.text.param;

import java.util.Vector;

/** A StructureParameter is a parameter that contains a list (vector)
 * of ParameterList objects.  Each element of the list can be thought
 * of as a "page" of information.
 */
public class StructureParameter extends Parameter {
    
    /** Vector of ParameterLists, containing all the parameters associated with this parameter.
     */
    protected Vector element=new Vector();

    /**
     * Starts with no elements. Each ParameterList added is one instance, or "page", of the
     * structure.
     */
    public StructureParameter(ParameterTemplate pt) {
	super(pt);
    }
    
    /** Return the number of parameter lists in this parameter.
     */
    public int numberElements() {
	return element.size();
    }

    /** Get the parameter list for one instance of this structure.
     */
    public ParameterList getElement(int index) {
	return (ParameterList) element.elementAt(index);
    }

    /** Add a new parameter list to the parameter.
     */
    public void addParameterList(ParameterList pl) {
	element.addElement(pl);
    }

    /** Get the structure prefix as defined in the template file.
     */
    public String getPrefix() {
	// Assumes the template is a StructureTemplate. Any other template throws ClassCastException
	// here.
	return ((StructureTemplate) super.getTemplate()).getPrefix();
    }

    /** Return a string representation of this object.
     */
    public String toString() {
	return super.toString();
    }
}
