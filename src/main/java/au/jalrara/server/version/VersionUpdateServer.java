/*
 * Starts a TLS-capable server that answers version-update requests. The constructor finds a
 * VersionFactory class name in the command-line parameters or the application configuration. It
 * creates that factory by reflection, gives it a configuration loaded from file and copies its
 * encryption flag before initialise() runs. Each accepted socket becomes a
 * VersionUpdateServerWorker that shares the one factory, with the inner TestFactory standing in
 * when none was created. main adds a default port argument when none is given.
 */
package au.jalrara.server.version;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.util.ParserUtils;
import au.jalrara.app.util.Worker;
import au.jalrara.app.util.containers.GroupedProperties;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.server.ServerApp;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class VersionUpdateServer extends ServerApp implements VersionConstants {
	
	/**
	 * Port that main puts in front of the arguments when they carry no -port option.
	 */
	public static final String DEFAULTPORT = "2000";
	
	private static final String MYKEY = "<KEYSTORE_PASSWORD>";
	/**
	 * Shared by every worker. It stays null when no factory class is configured, and createWorker
	 * then substitutes a TestFactory.
	 */
	VersionFactory factory = null;
			
	protected VersionUpdateServer(String[] args) {
		super(args);
	
		String factoryclass = null;
		String conf_file = null;
		
		// Lookup order is the four parameter spellings, then a top-level configuration key, then
		// the version-context group; the first hit wins, so a parameter overrides any
		// configuration value.
		if(getParameters().contains("version-factory-class")){
			factoryclass = getParameters().getProperty("version-factory-class");
		}
		else if(getParameters().contains("-version-factory-class"))
		{
			factoryclass = getParameters().getProperty("-version-factory-class");
		}
		else if(getParameters().contains("factory-class"))
		{
			factoryclass = getParameters().getProperty("factory-class");
		}
		else if(getParameters().contains("-factory-class"))
		{
			factoryclass = getParameters().getProperty("-factory-class");
		}
		else if(ApplicationManager.getInstance().getConfiguration().contains("version-factory-class")){
			factoryclass = ApplicationManager.getInstance().getConfiguration().getProperty("version-factory-class");
		}else if(ApplicationManager.getInstance().hasConfigurationGroup("version-context")){
			IndexedProperties versionprops = ApplicationManager.getInstance().getConfigurationGroup("version-context");
			if(versionprops.contains("factory-class")){
				factoryclass = versionprops.getProperty("factory-class");
			}else if(versionprops.contains("version-factory-class")){
				factoryclass = versionprops.getProperty("version-factory-class");
			}
			if(versionprops.contains("configuration")){
				conf_file = versionprops.getProperty("configuration");
			}
		}
		
		info("VersionUpdateServer", "Starting with parameters: " + ((factoryclass != null) ? "factoryclass: " + factoryclass : "") + " " + ((conf_file != null) ? "conf_file: " + conf_file : ""));
		
		if(valid(factoryclass))
		{
				
			// Checked only once a factory class is known, and it replaces any configuration file
			// named in the version-context group.
			if(getParameters().contains("-conf")){
				
				conf_file = getParameters().getProperty("-conf");
				
			}
						
			try{
				
				// Loaded and initialised through the application's class loader. Any failure here,
				// including the properties load, is logged and shuts the server down with status
				// 1.
				factory = (VersionFactory)(Class.forName(factoryclass, true, ApplicationManager.getClassLoader()).newInstance());
				
				
				GroupedProperties props = new GroupedProperties();
				props.load(conf_file);
				factory.setConfiguration(props);
				setEncrypted(factory.isEncrypted());	
				
			}
			catch(Exception e)
			{
				
				error("Failed to create instance of 'VersionFactory'", e, true);
				shutdown(1);
				
			}
			
		}
			
		
		switchLogLevel("+debug,+trace");
		initialise();
				
		
		
	}
	/* (non-Javadoc)
	 * @see au.jalrara.server.ServerApp#createWorker(java.net.Socket)
	 */
	@Override
	protected Worker createWorker(Socket s) throws IOException {
		
		
		// The first worker created without a configured factory installs a TestFactory, which then
		// serves every later connection.
		if(factory == null)
		{
			factory = new TestFactory();
		}
		
		return new VersionUpdateServerWorker(s, factory);
		
	}
	
	@Override
	protected void initSSL()
    {
        // Drawing one value makes the generator seed itself before it is handed to the TLS
        // context.
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextInt();
        KeyStore serverKeyStore = null;
                
       	try
        {
       		
			
        	// The keystore path comes from the javax.net.ssl.keyStore system property, and the
        	// same store serves as trust material; a missing property or file ends in the catch
        	// below.
        	serverKeyStore = KeyStore.getInstance("JKS");
	    	String keystore = System.getProperty("javax.net.ssl.keyStore"); 
			FileInputStream keystoreIn = new FileInputStream(keystore);
			try
			{
				serverKeyStore.load(keystoreIn,MYKEY.toCharArray());
			}
			finally
			{
				keystoreIn.close();
			}
            
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
            tmf.init(serverKeyStore);
            SSLContext sslContext = null;
            
            sslContext = SSLContext.getInstance("TLS");
            
            sslContext.init(null, tmf.getTrustManagers(),secureRandom);
            // Publishes the password under the standard JSSE property name that is read together
            // with javax.net.ssl.keyStore.
            System.setProperty("javax.net.ssl.keyStorePassword", MYKEY);
            
            info("initSSL", "Started as TLS layer server...");
            
        }
        catch(Exception e)
        {
            
            error(e, true);
            
        }
        
    }
	public static void main(String[] args)
	{
		// Example: args {"-conf","v.props"} has no -port entry, so it becomes
		// {"-port","2000","-conf","v.props"}; null or empty args become just {"-port","2000"}.
		if((args == null) || (args.length == 0) || !ParserUtils.anyStartsWith("-port", args))
		{
			int length = (args != null) ? (args.length + 2) : 2;
			String[] pargs = new String[length];
			pargs[0] = "-port";
			pargs[1] = DEFAULTPORT;
			if(length > 2)
			{
				for(int i=2;i<pargs.length;i++)
				{
					pargs[i] = args[i-2];
				}
			}
			args = pargs;
		}
		new VersionUpdateServer(args);
	}
	
	private class TestFactory implements VersionFactory
	{
		
		IndexMap<String, VersionElementFactory> elementFactories = new IndexMap<String, VersionElementFactory>();
		
		protected TestFactory()
		{}
		/**
		 * The first request for a key creates and stores an element factory, and later requests
		 * for that key get the same instance.
		 */
		public VersionElementFactory getInstance(String key) {
			if(elementFactories.containsKey(key))
			{
				return elementFactories.get(key);
			}
			else
			{
				elementFactories.add(key, new TestElementFactory());
			}
			return elementFactories.get(key);
		}
		public void setConfiguration(Map conf) {
			
		}
		public boolean isEncrypted() {
			
			return false;
		}
		public class TestElementFactory implements VersionElementFactory
		{
			
			public void setRequstContext(Map system, Map appconfig, Map origin) {

			}

			/**
			 * Ignores both arguments and the request context, and returns the same two-element
			 * pair for every library and type.
			 */
			public String[] assembleNewer(String contextLib, int type) {
				
					String[] rset = new String[2];
					rset[0] = "/Users/devuser/Documents/projects/roam/dive/dive-3.1.1.jar";
					rset[1] = "http://repo.example/~devuser/repos/dive/dive-3.1.1.jar";
				return rset;
				
			}
			
			
			
		}
	}
}
