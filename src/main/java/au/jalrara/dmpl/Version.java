/*
 * Holds static description, credit and release-number constants; the version string is built from
 * the numeric array by ApplicationManager's formatter when the class is first initialised.
 */
package au.jalrara.dmpl;

import au.jalrara.app.ApplicationManager;

public class Version {
	public static final String description = "CSIRO Data Manipulation and Plotting Library";
	public static final String copyright = au.jalrara.app.Version.copyright;
	public static final int [] VERSION = {6,3,8};
	public static String version = ApplicationManager.VERSIONFORMATTER.format(VERSION);
	public static final String primaryDevelopers = "Alex Sample, Jordan Example";
	public static final String previousDevelopers = "Casey Placeholder, Robin Demo";
}
