package au.jalrara.app;

/**
 * The version of the application framework.
 */
public class Version {
	public static final String copyright = "Copyright (c) Jalrara";
	public static final int [] VERSION = {1,0,0};
}
