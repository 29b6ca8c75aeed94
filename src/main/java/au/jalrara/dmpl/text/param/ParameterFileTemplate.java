package au.jalrara.dmpl.text.param;

import au.jalrara.app.util.containers.TypedProperties;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/** Read a parameter template file and parse it to produce a list of
 * templates for each parameter in the parameter file.
 */
public class ParameterFileTemplate {
    
    /** The string prefix used to denote a parameter template in the
     * template file.
     */
    protected static final String prefix="PARAM";

    /** The array of templates read from the template file.
     */
    protected ParameterTemplate[] templateList;

    /** A list of all structures found in the template file.
     */
    protected Vector structures=new Vector();

    /** A list of all parameters that have no parent in the template
     * file. Every structure keeps its own list of children.
     */
    protected Vector parents=new Vector();
    
    /**
     * Properties of the whole template, read through TypedProperties so values come back typed.
     * parseTemplateFile, findParents and getParamProperties all read from it.
     */
    protected TypedProperties prop;

    /** The total number of parameters in the parameter file.
     */
    protected int nParms;

    /** Construct a parameter template for a file.  Read the template
     * file and produce a templateList for each parameter.
     *
     * @param file The filename containing the template file.
     */
    public ParameterFileTemplate(String file) 
	throws IOException, ParseException, ParameterException 
    {
	// Any failure while reading, parsing or linking reaches the caller as a ParameterException
	// with a fixed message.
	try {
	    prop=new TypedProperties(getProperties(file));
	    // Order matters. findParents indexes templateList and searches structures, and
	    // parseTemplateFile fills both.
	    parseTemplateFile();
	    findParents();   
	} 
	catch (Exception e) {
	    throw new ParameterException("Could not read template");
	}
    }

    /**
     * Builds the template from "key=value" lines instead of a file.
     */
    public ParameterFileTemplate(String[] content) 
	throws IOException, ParseException, ParameterException 
    {
	try {
	    prop=new TypedProperties(getProperties(content));
	    parseTemplateFile();
	    findParents();   
	} 
	catch (Exception e) {
	    throw new ParameterException("Could not read template");
	}
    }
    
    protected Properties getProperties(String file) throws IOException {
	FileInputStream fis=new FileInputStream(file);
	Properties p=new Properties();
	try {
	    p.load(fis);
	}
	finally {
	    fis.close();
	}
	return p;
    }

    protected Properties getProperties(String[] content) throws IOException {
	Properties p=new Properties();
	for (int i=0; i<content.length; i++) {
	    // A line "A=B=C" stores A with value B. Lines with no '=' or with nothing after it are
	    // skipped.
	    String[] parts=content[i].split("=");
	    if(parts.length>1) {
		p.put(parts[0], parts[1]);
	    }
	}
	return p;
    }
    
    /** Read the template file and parse the parameter properties to
     * produce a ParameterTemplate object for each listed parameter.
     */
    protected void parseTemplateFile() throws ParseException {
	// Get the number of parameters specified in the template file.
	nParms=prop.getInteger("NPARAMETERS");

	// Create an array to hold the parameter templates.
	templateList=new ParameterTemplate[nParms];
	
	for (int i=0; i<nParms; i++) {
	    TypedProperties tp=new TypedProperties(getParamProperties(i));
	    String paramType=tp.getString("TYPE");
	    if (paramType.equals("")) {
		throw new ParseException("No TYPE found for PARAM"+
					 i+" in template file.",0);
	    }
	    if (paramType.equalsIgnoreCase("STRUCTURE")) {
		templateList[i]=new StructureTemplate(tp);
		// Structures are also kept apart so findParents can match PARENT names against their
		// prefixes.
		structures.addElement(templateList[i]);
	    }
	    else if (paramType.equalsIgnoreCase("TABLE")) {
		templateList[i]=new TableTemplate(tp);
	    }
	    else if (paramType.equalsIgnoreCase("ARRAY")) {
		templateList[i]=new ArrayTemplate(tp);
	    }
	    else if (paramType.equalsIgnoreCase("GROUP")) {
		templateList[i]=new GroupTemplate(tp);
	    }
	    else if (paramType.equalsIgnoreCase("SIMPLE")) {
		templateList[i]=new SimpleTemplate(tp);
	    }
	    else {
		throw new ParseException("Unknown TYPE '"+paramType+
					 "' for PARAM"+i+
					 " in template file.",0);
	    }
	}
    }
    
    /** Find all the parameter templates that are at the top of the
     * template hierachy, that is, parameters that do not have a PARENT
     * attribute. Templates with a PARENT are added as children of the
     * structure template with the matching prefix.
     */
    protected void findParents() throws ParseException {
	// Find parents.
	for (int i=0; i<nParms; i++) {
	    // Re-reads each PARAMn group, because no per-parameter properties are kept. Index i lines
	    // up with templateList.
	    TypedProperties tp=new TypedProperties(getParamProperties(i));

	    // Look for a parent, if any.
	    String parent=tp.getString("PARENT");
	    if (parent!=null && !parent.equals("")) {
		// Find parent template and add parameter to it
		boolean found=false;
		// Only a STRUCTURE can be a parent. The match on PREFIX ignores case and the first match
		// wins. All templates exist before this pass, so a child may be declared before its
		// parent.
		for (int j=0; j<structures.size(); j++) {
		    StructureTemplate st=(StructureTemplate) structures.elementAt(j);
		    if (st.getPrefix().equalsIgnoreCase(parent)) {
			st.addChildTemplate(templateList[i]);
			templateList[i].setParentTemplate(st);
			found=true;
			break;
		    }
		}
		if (!found) {
		    throw new ParseException("Cannot find parent template "+
					     parent+" for PARAM"+
					     i+".",0);
		}
	    }
	    else {
		// Templates with no PARENT form the top level, in PARAM order.
		parents.addElement(templateList[i]);
	    }
	}
    }

    /** Return all the templates that don't have a parent template in
     * the hierarchy.
     */
    public Vector getParentTemplates() {
	// Returns the stored vector itself.
	return parents;
    }

    /**
     * Collects keys whose first dot-separated token equals PARAMindex, ignoring case, with that
     * token stripped. For index 3, "param3.TYPE" gives "TYPE". "PARAM30.TYPE" does not match,
     * since the whole token is compared.
     */
    protected Properties getParamProperties(int index) {
	String param=prefix+index;
	Properties p=new Properties();
	Enumeration e=prop.propertyNames();
	while (e.hasMoreElements()) {
	    String key=(String) e.nextElement();
	    StringTokenizer st=new StringTokenizer(key,".");
	    String runKey=st.nextToken();
	    if (runKey.equalsIgnoreCase(param)) {
		String sub=key.substring(key.indexOf('.')+1);
		p.put(sub,prop.getProperty(key));
	    }
	}
	return p;
    }

    /** Return the template for the specified parameter.
     *
     * @param index The index (0..number of parameters-1) of the parameter in the list.
     */
    public ParameterTemplate getParameterTemplate(int index) {
	return templateList[index];
    }
}
