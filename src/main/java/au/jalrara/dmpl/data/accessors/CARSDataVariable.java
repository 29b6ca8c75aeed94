/*
 * Adds no behaviour to NetCDFDataVariable; getAttribute simply delegates to the superclass.
 */
package au.jalrara.dmpl.data.accessors;

import au.jalrara.data.AttributeInfo;

public class CARSDataVariable extends NetCDFDataVariable {

	public CARSDataVariable(String name) {
		super(name);
	}

	@Override
	public AttributeInfo getAttribute(String name) {
		return super.getAttribute(name);
	}
}
