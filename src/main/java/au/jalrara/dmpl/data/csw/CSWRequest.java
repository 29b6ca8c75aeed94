/*
 * Request criteria tied to a CSWServiceProvider, which its single constructor stores in a
 * package-visible field.
 */
package au.jalrara.dmpl.data.csw;

import au.jalrara.dmpl.data.RequestCriteria;

public class CSWRequest extends RequestCriteria implements CSWConstants {

	CSWServiceProvider serviceProvider;



	public CSWRequest(CSWServiceProvider provider) {
		this.serviceProvider = provider;
	}
	


}
