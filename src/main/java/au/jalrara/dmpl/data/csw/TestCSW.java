/*
 * Runs CSWServiceProvider against a CSW server whose address comes from the csw.server system
 * property, defaulting to localhost port 8080. main first checks that the fixed credentials can
 * log in and that a GetCapabilities request succeeds. It then calls getCSWDataSets, which logs in,
 * fetches the online records, prints each dataset's type, provider URL and metadata, and logs out.
 */
package au.jalrara.dmpl.data.csw;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JOptionPane;

/**
 * Testing the methods
 *
 */
public class TestCSW {

	Hashtable<Integer, CSWDataset>  datasets= null;
	CSWServiceProvider cswServiceProvider = null;
	
	/**
	 * Logs in to a local server, lists its datasets and logs out
	 */
	public void getCSWDataSets() {
		String testServerURI = System.getProperty("csw.server", "http://localhost:8080");
		CSWAccessFactory cswAccessFactory = CSWAccessFactory.getInstance(); 
		cswServiceProvider = cswAccessFactory.createServiceProvider(testServerURI);
		
		if (cswServiceProvider.login ("admin", "admin")){
			System.out.println("Login succeeded");
		} else {
			System.out.println("Login failed:"+ cswServiceProvider.getProblem());
		}
		
		// The returned table is the provider's datasets field, which stays null if the query
		// resource is missing or the POST fails before parsing.
		datasets = cswServiceProvider.requestOnLineRecords();
		if (datasets != null && !datasets.isEmpty()){
			System.out.println("Gathering datasets succeeded");
		} else {
			System.out.println("Gathering datasets failed due to: "+ cswServiceProvider.getProblem());
		}
		
		
		if (datasets != null) {
			// Hashtable keys come back in no fixed order, so datasets are not printed by index.
			Enumeration en = datasets.keys();
			while (en.hasMoreElements())
			{
				Object ob = en.nextElement();
				if (ob instanceof Integer) {
				
					CSWDataset ds = datasets.get(ob);
					System.out.println("***** "+ ob.toString());
					System.out.println("Type:" +ds.getType());
					System.out.println("Provider URL:" + ds.getProviderURL());
					Hashtable<String, String>mdh = ds.getMetaDataHash();
					Enumeration em = mdh.keys();
					while (em.hasMoreElements())
					{			
						Object key = em.nextElement();
						String val = mdh.get(key);
						System.out.println(key+":"+val);
					}
				}		        
			}
		}
		
		
		if (cswServiceProvider.logout()){
			System.out.println("Logged out successfully");
		} else {
			System.out.println("Unable to logout");
		}
	}	
	
	public int getDataSetNumber (){
		// A cancelled dialog returns null, and Integer.parseInt then throws NumberFormatException,
		// as it does for non-numeric text.
		String s = JOptionPane.showInputDialog("Enter the dataset number:");
		return Integer.parseInt(s);
	}
	
	
	/**
	 * @param args
	 */
	public static void main(String[] args) {
		TestCSW testCSW = new TestCSW(); 
			
		CSWAccessFactory cswAccessFactory = CSWAccessFactory.getInstance(); 
		CSWServiceProvider cswServiceProvider = cswAccessFactory.createServiceProvider();
		cswServiceProvider.setCswServer(System.getProperty("csw.server", "http://localhost:8080"));

		// On success the credentials are kept and the session is logged out again, so both printed
		// values match.
		boolean result = cswServiceProvider.canLoginWithCredentials("admin","admin");
		
		System.out.println ( result + " " + cswServiceProvider.isCanLogin());
		boolean result2 = cswServiceProvider.canConnectWithCswService();
		System.out.println (result2 );
		// This asks the factory for a provider again instead of reusing the one configured above.
		testCSW.getCSWDataSets();
	}

	/**
	 * @return the service provider
	 */
	public CSWServiceProvider getCswServiceProvider() {
		return cswServiceProvider;
	}


}
