/*
 * Holds an identifier string. Each add method only prints a line to standard output and keeps
 * nothing it receives.
 */
package au.jalrara.dmpl.data.csw;

import au.jalrara.app.util.Reference;

public class CSWResult {
	String identifier;
	
	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	
	
	public void addLayer(CSWDataset wl) {
		System.out.println("layer added");
	}

	public void addDelegate(CSWDelegate dl) {
		System.out.println("layer added");
	}
	public void addReference(Reference rs) {
		System.out.println("reference added");
	}
}
