package au.jalrara.dmpl.text.param;

import au.jalrara.app.util.containers.TypedProperties;

import java.util.Vector;

/** A class used to define the formatting for structure parameters. It
 * contains a list of child parameters.
 */
public class StructureTemplate extends ParameterTemplate {
    
    /** The prefix/tag/label used for this structure. This prefix is
     * used in the parameter file and also in child templates to
     * identify which structure the children belong to.
     *
     */
    protected String prefix;
    
    /** The list of children belonging to this structure template.
     */
    protected Vector children=new Vector();

    /**
     * PREFIX is the name that child templates give as PARENT. findParents matches it ignoring
     * case.
     */
    public StructureTemplate(TypedProperties prop) {
	super(prop);
	prefix=prop.getString("PREFIX");
    }

    /** Return the prefix/tag/label used for this structure as defined
     * in the template file.
     */
    public String getPrefix() {
	return prefix;
    }

    /** Add a child parameter to this structure template.
     *
     * @param pt The child parameter template.
     */
    public void addChildTemplate(ParameterTemplate pt) {
	children.addElement(pt);
    }

    /** Return the list of children belonging to this structure.
     */
    public Vector getChildTemplates() {
	// Returns the stored vector, filled by findParents in PARAM order.
	return children;
    }
}
