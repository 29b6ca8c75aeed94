/*
 * Runs one update check against a version server. run() reads the "version-update" configuration
 * group and gathers local file URLs by category, then opens a plain or TLS socket and sends one
 * "version-hello" command describing the installation, the system properties and the network
 * origin. The reply maps target file names to source URLs, or to VERSION_KEEP, per category, and
 * the socket is closed before anything is fetched. downloadResource copies each changed entry
 * after insideAppdir confirms it lies under version-rootdir, applyConversion rewrites downloaded
 * ".in" scripts, and the library list is then saved as the classpath. An optional element parser
 * and a VetoableChangeListener can rewrite names and cancel the update.
 */
package au.jalrara.server.version;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.text.parser.IElementParser;
import au.jalrara.app.util.NetIOUtils;
import au.jalrara.app.util.ParserUtils;
import au.jalrara.app.util.SuffixFilenameFilter;
import au.jalrara.app.util.containers.GroupedProperties;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.server.ServerException;
import au.jalrara.server.command.Command;
import au.jalrara.server.command.CommandClient;
import au.jalrara.server.command.CommandDecoder;
import au.jalrara.server.command.CommandInputStream;
import au.jalrara.server.command.CommandOutputStream;
import au.jalrara.server.command.CommandParameter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.net.ssl.SSLContext;

/**
 * Client that asks a version server for updates and downloads them
 */
public class VersionUpdateClient extends CommandClient implements VersionConstants{

	protected static String[] DEFAULTSUFFICES=new String[]{".jar",".zip",".lib",".so",".dll",".bat",".sh",".conf"};
    /**
     * Filters applied when scanning the "version-dirs" paths, so jars, zips, libraries, properties
     * and scripts found there all go into the library list sent as LIB_TYPE.
     */
    public static FilenameFilter[] FILEFILTER =new FilenameFilter[]{SuffixFilenameFilter.JARTYPE, SuffixFilenameFilter.ZIPTYPE, SuffixFilenameFilter.LIBTYPE, SuffixFilenameFilter.PROPERTIESTYPE, SuffixFilenameFilter.SCRIPTTYPE};

	public static final String DEFAULT_CLASSPATH_FILE = "classpath.cfg";
	private static final String MYKEY="CHANGE_ME";

	/**
	 * Set from "version-encrypt"; when true, run() calls initSSL and takes its socket from the TLS
	 * context instead of opening a plain Socket.
	 */
	private boolean doEnc = false;

	/**
	 * Optional parser; when it accepts a context it replaces outgoing file URLs with its
	 * importData result and incoming target names with its exportData result.
	 */
	IElementParser elementParser=null;

	/**
	 * Root folder from "version-rootdir", used to resolve relative paths and as the boundary that
	 * every download target must lie within; set to null when not configured.
	 */
	String appdir;

	/**
	 * Receives progress, error and finished events; throwing PropertyVetoException cancels the
	 * remaining steps.
	 */
	VetoableChangeListener listener = null;

	/**
	 * Connection to the version server, opened in run() and released by close().
	 */
	Socket socket = null;

	/**
	 * Default Constructor
	 */
	public VersionUpdateClient() { super(); }

	/**
	 * constructor that should be used with the Update Event
	 * @param listener VetoableChangeListener
	 */
	public VersionUpdateClient(VetoableChangeListener listener) { super(); this.listener = listener; }

	/**
	 * {@inheritDoc}
	 * This service will ask the server for required configuration settings
	 * Verify if local settings are valid and than try to retrieve missing updates
	 */
	public void run() {
		try{
			// Fewer than three entries in the group is treated as no configuration, so the check
			// ends silently.
			IndexedProperties props = ApplicationManager.getInstance().getConfigurationGroup("version-update", false);
			if((props==null)||(props.size()<3)){
				// No configuration..
				return;
			}
			String url = props.getProperty("version-url");
			String sport = props.getProperty("version-port");
			// A missing or non-numeric port raises NumberFormatException, which reaches the
			// general catch at the end of run() and is logged.
			int port = Integer.valueOf(sport).intValue();
			String key = props.getProperty("version-key");
			String dirs = props.getProperty("version-dirs");
			String extlibdirs = props.getProperty("version-extlib-dir");
			String datadirs = props.getProperty("version-data-dir");
			String resdirs = props.getProperty("version-res-dir");
			String confdirs = props.getProperty("version-conf-dir");
			String docdirs = props.getProperty("version-doc-dir");
			String bindirs = props.getProperty("version-bin-dir");
			String backup = props.getProperty("version-backuplevel");
			String context = props.getProperty("version-context");
			appdir = props.getProperty("version-rootdir");
			String cp = props.getProperty("version-cp");
			String cp_file = props.getProperty("version-cp-file");
			String appconf = props.getProperty("version-appconfig");
			if(props.contains("version-encrypt")){
				doEnc = ParserUtils.isTrue(props.getProperty("version-encrypt"));
			}
			// URL, port and at least one library source (dirs, cp or cp_file) are required;
			// without them nothing is contacted.
			if(!valid(url)){
				return;
			}
			if(!valid(port)){
				return;
			}
			if(!valid(dirs)&&!valid(cp)&&!valid(cp_file)){
				return;
			}
			// Each default folder is appended when the configured value lacks it, e.g. "/opt/app"
			// becomes "/opt/app" + FILE_SEPARATOR + "bin", while "/opt/app/bin" stays unchanged
			// because it already contains "bin".
			if(!valid(bindirs)){
				bindirs = "bin";
			}
			else{
				if(bindirs.indexOf("bin")==-1)
					bindirs += ApplicationManager.FILE_SEPARATOR+"bin";
			}
			if(!valid(confdirs)){
				confdirs = "etc";
			}
			else{
				if(confdirs.indexOf("etc")==-1)
					confdirs += ApplicationManager.FILE_SEPARATOR+"etc";
			}
			if(!valid(extlibdirs)){
				extlibdirs = "lib/extlibs";
			}
			else{
				if(extlibdirs.indexOf("lib/extlibs")==-1)
					extlibdirs += ApplicationManager.FILE_SEPARATOR+"lib/extlibs";
			}
			// Collects the local libraries for the LIB_TYPE list; the extlib scan below also uses
			// it to leave out URLs already listed here.
			Vector<URL> jars = new Vector<URL>();
			if(!valid(appdir)){
				appdir = null;
			}
			// Read local libs to list them in the command to the server
			if(valid(dirs)){
				jars.addAll(NetIOUtils.readPathStringCollection(dirs, appdir, FILEFILTER));
			}
			// Read local classpath to list it in the command to the server
			if(valid(cp)){
				jars.addAll(NetIOUtils.readPathStringCollection(cp, appdir, new FilenameFilter[]{SuffixFilenameFilter.JARTYPE}));
			}
			if(valid(cp_file)){
				jars.addAll(NetIOUtils.readPathFileCollection(cp_file, appdir, new FilenameFilter[]{SuffixFilenameFilter.JARTYPE}));
			}
			// Without encryption a plain socket is used; with it, initSSL must run first so that
			// sslContext exists before its socket factory is asked for a socket.
			if(!doEnc)
				socket = new Socket(url,port);
			else{
				initSSL();
				socket = sslContext.getSocketFactory().createSocket(url,port);
			}
			if(socket.isConnected()){
				in = new CommandInputStream(new InputStreamReader(socket.getInputStream()));
				out = new CommandOutputStream(new PrintWriter(socket.getOutputStream(),true));
				//Create Command
				Command cmd = new Command("version-hello");
				cmd.addParameter("version-hello", context);
				cmd.addParameter("version-key", key);
				Command clcmd = new Command("version-list");
				// Category sub-commands are named by the string form of the type constants, so the
				// reply can be searched with getSubCommandsByName using the same names.
				Command libcmd = new Command(String.valueOf(LIB_TYPE));
				clcmd.addCommand(libcmd);
				for(int i=0;i<jars.size();i++){
					// List entries carry an empty name and the URL in external form as the value.
					libcmd.addParameter("", jars.get(i).toExternalForm());
				}
				cmd.addCommand(clcmd);

				Command syscmd = new Command("version-system");
				// Every JVM system property is sent as a name/value parameter.
				Properties sysp = System.getProperties();
				Iterator it = sysp.keySet().iterator();
				String s = null;
				while(it.hasNext()){
					s = (String)it.next();
					syscmd.addParameter(s, System.getProperty(s));
				}
				cmd.addCommand(syscmd);

				// getNetworkInterfaces may return null when no interfaces are found, in which case
				// no origin is sent.
				Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
				if(interfaces!=null){
					Command orgcmd = new Command("version-origin");
					InetAddress address = socket.getLocalAddress();
					// A loopback local address tells the server nothing, so every interface is
					// searched instead; otherwise the socket's own local address is reported.
					if(address.isLoopbackAddress()){
						while(interfaces.hasMoreElements()){
							NetworkInterface nif = interfaces.nextElement();
							Enumeration<InetAddress> nifadd = nif.getInetAddresses();
							// Only the first non-loopback IPv4 address of each interface is reported
							while(nifadd.hasMoreElements()){
								address = nifadd.nextElement();
								if(address instanceof Inet4Address && !address.isLoopbackAddress()){
									// The canonical host name is preferred, the plain host name is
									// the fallback, and the numeric address is always added.
									if(valid(address.getCanonicalHostName())){
										orgcmd.addParameter("local-init-name", address.getCanonicalHostName());
									}
									else{
										if(valid(address.getHostName()))
											orgcmd.addParameter("local-init-name", address.getHostName());
									}
									orgcmd.addParameter("local-init-address", address.getHostAddress());
									break;
								}
							}
						}
					}
					else{
						if(valid(address.getCanonicalHostName())){
							orgcmd.addParameter("local-init-name", address.getCanonicalHostName());
						}
						else{
							if(valid(address.getHostName()))
								orgcmd.addParameter("local-init-name", address.getHostName());
						}
						orgcmd.addParameter("local-init-address", address.getHostAddress());
					}
					cmd.addCommand(orgcmd);
				}
				if(valid(appconf)){
					Command appcmd = new Command("version-appconfig");
					try{
						// An existing file is sent group by group, each group as a sub-command of
						// its key/value pairs; any other value is sent unchanged as a "string"
						// parameter.
						File fc = new File(appconf);
						if(fc.exists()){
							GroupedProperties appprops = new GroupedProperties();
							FileInputStream fis = new FileInputStream(fc);
							try{
								appprops.load(fis);
							}
							finally{
								fis.close();
							}
							IndexedProperties subprops = null;
							for(int i=0;i<appprops.size();i++){
								subprops = appprops.groupAt(i);
								Command subcmd = new Command(subprops.getName());
								for(int j=0;j<subprops.size();j++){
									subcmd.addParameter(subprops.keyAt(j), subprops.getProperty(j));
								}
								appcmd.addCommand(subcmd);
							}
						}
						else{
							appcmd.addParameter("string", appconf);
						}
						cmd.addCommand(appcmd);
					}
					catch(Exception e){
						// On failure appcmd is never attached, so the request goes out without
						// application configuration.
						error("Error adding application configuration", e);
					}
				}
				if(valid(extlibdirs)){
					// Only external libraries not already in the LIB_TYPE list are reported, e.g.
					// a jar found both by "version-dirs" and here is listed once.
					Vector<URL> v = NetIOUtils.readPathStringCollection(extlibdirs, appdir, SuffixFilenameFilter.LIBTYPE);
					Command extlibcmd = new Command(String.valueOf(EXTLIB_TYPE));
					for(int i=0;i<v.size();i++){
						URL u = v.get(i);
						if(!jars.contains(u)){
							extlibcmd.addParameter("", u.toExternalForm());
						}
					}
					if(extlibcmd.numberParameters()>0)
						clcmd.addCommand(extlibcmd);//If there is anything to list...
				}
				if(valid(confdirs)){
					Vector<URL> v = NetIOUtils.readPathStringCollection(confdirs, appdir, SuffixFilenameFilter.PROPERTIESTYPE);
					Command extlibcmd = new Command(String.valueOf(CONF_TYPE));
					// Each URL the parser can import is sent as the parser's importData result;
					// the others, or all of them when no parser accepts this context, are sent as
					// raw URLs.
					if((elementParser!=null)&&elementParser.setContext("version-conf-dir")){
						String uri;
						for(int i=0;i<v.size();i++){
							uri = v.get(i).toExternalForm();
							if(elementParser.canImport(uri))
								extlibcmd.addParameter("", (String)elementParser.importData(uri));
							else{
								extlibcmd.addParameter("", uri);
							}
						}
					}
					else{
						for(int i=0;i<v.size();i++){
							extlibcmd.addParameter("", v.get(i).toExternalForm());
						}
					}
					if(extlibcmd.numberParameters()>0)
						clcmd.addCommand(extlibcmd);//If there is anything to list...
				}
				if(valid(docdirs)){
					Vector<URL> v = NetIOUtils.readPathStringCollection(docdirs, appdir, SuffixFilenameFilter.DOCTYPES);
					Command extlibcmd = new Command(String.valueOf(DOC_TYPE));
					if((elementParser!=null)&&elementParser.setContext("version-doc-dir")){
						String uri;
						for(int i=0;i<v.size();i++){
							uri = v.get(i).toExternalForm();
							if(elementParser.canImport(uri))
								extlibcmd.addParameter("", (String)elementParser.importData(uri));
							else{
								extlibcmd.addParameter("", uri);
							}
						}
					}
					else{
						for(int i=0;i<v.size();i++){
							extlibcmd.addParameter("", v.get(i).toExternalForm());
						}
					}
					if(extlibcmd.numberParameters()>0)
						clcmd.addCommand(extlibcmd);//If there is anything to list...
				}
				if(valid(bindirs)){
					Vector<URL> v = NetIOUtils.readPathStringCollection(bindirs, appdir, new FilenameFilter[]{SuffixFilenameFilter.SCRIPTTYPE, SuffixFilenameFilter.EXECTYPE});
					Command extlibcmd = new Command(String.valueOf(BIN_TYPE));
					if((elementParser!=null)&&elementParser.setContext("version-bin-dir")){
						String uri;
						for(int i=0;i<v.size();i++){
							uri = v.get(i).toExternalForm();
							if(elementParser.canImport(uri))
								extlibcmd.addParameter("", (String)elementParser.importData(uri));
							else{
								extlibcmd.addParameter("", uri);
							}
						}
					}
					else{
						for(int i=0;i<v.size();i++){
							extlibcmd.addParameter("", v.get(i).toExternalForm());
						}
					}
					if(extlibcmd.numberParameters()>0)
						clcmd.addCommand(extlibcmd);//If there is anything to list...
				}
				if(valid(resdirs)){
					Vector<URL> v = NetIOUtils.readPathStringCollection(resdirs, appdir);
					Command extlibcmd = new Command(String.valueOf(RESOURCE_TYPE));
					if((elementParser!=null)&&elementParser.setContext("version-data-dir")){
						String uri;
						for(int i=0;i<v.size();i++){
							uri = v.get(i).toExternalForm();
							if(elementParser.canImport(uri))
								extlibcmd.addParameter("", (String)elementParser.importData(uri));
							else{
								extlibcmd.addParameter("", uri);
							}
						}
					}
					else{
						for(int i=0;i<v.size();i++){
							extlibcmd.addParameter("", v.get(i).toExternalForm());
						}
					}
					if(extlibcmd.numberParameters()>0)
						clcmd.addCommand(extlibcmd);//If there is anything to list...
				}
				if(valid(datadirs)){
					Vector<URL> v = NetIOUtils.readPathStringCollection(datadirs, appdir);
					Command extlibcmd = new Command(String.valueOf(DATA_TYPE));
					if((elementParser!=null)&&elementParser.setContext("version-data-dir")){
						String uri;
						for(int i=0;i<v.size();i++){
							uri = v.get(i).toExternalForm();
							if(elementParser.canImport(uri))
								extlibcmd.addParameter("", (String)elementParser.importData(uri));
							else{
								extlibcmd.addParameter("", uri);
							}
						}
					}
					else{
						for(int i=0;i<v.size();i++){
							extlibcmd.addParameter("", v.get(i).toExternalForm());
						}
					}
					if(extlibcmd.numberParameters()>0)
						clcmd.addCommand(extlibcmd);//If there is anything to list...
				}
				//	Send Command to check
				debug("Sending:", cmd.toString());
				// One request, one reply; the reply's parameters map a local target name to a
				// source URL, or to VERSION_KEEP when the file is current.
				sendCommand(cmd);
				CommandDecoder cd = receiveDecodedCommand();
				Command rcmd = cd.getCommand();
				boolean isVersionList = "version-list".equals(rcmd.getName());
				Command[] subcmd = rcmd.getSubCommandsByName(String.valueOf(LIB_TYPE));
				boolean hasNewLib = false;
				boolean hasNewRes = false;
				// All reply processing, including downloads, needs at least one LIB_TYPE
				// sub-command; otherwise the connection is just closed.
				if((subcmd!=null)&&(subcmd.length!=0)){
					IndexMap<String, String> libmap = new IndexMap<String, String>();
					for(int j=0;j<subcmd.length;j++){
						for(int i=0;i<subcmd[j].numberParameters();i++){
							CommandParameter p = subcmd[j].getParameterByIndex(i);
							libmap.add(p.getName(), p.getStringValue());
							// Any entry other than VERSION_KEEP in the library or extlib lists
							// marks a library change, which later triggers the classpath rewrite.
							if(!"VERSION_KEEP".equals(p.getStringValue())){
								hasNewLib = true;
							}
						}
					}
					subcmd = rcmd.getSubCommandsByName(String.valueOf(EXTLIB_TYPE));
					IndexMap<String, String> extlibmap = null;
					if((subcmd!=null)&&(subcmd.length>0)){
						extlibmap = new IndexMap<String, String>();
						for(int j=0;j<subcmd.length;j++){
							for(int i=0;i<subcmd[j].numberParameters();i++){
								CommandParameter p = subcmd[j].getParameterByIndex(i);
								extlibmap.add(p.getName(), p.getStringValue());
								if(!"VERSION_KEEP".equals(p.getStringValue())){
									hasNewLib = true;
								}
							}
						}
					}
					subcmd = rcmd.getSubCommandsByName(String.valueOf(BIN_TYPE));
					IndexMap<String, String> binmap = null;
					if((subcmd!=null)&&(subcmd.length>0)){
						binmap = new IndexMap<String, String>();
						for(int j=0;j<subcmd.length;j++){
							for(int i=0;i<subcmd[j].numberParameters();i++){
								CommandParameter p = subcmd[j].getParameterByIndex(i);
								binmap.add(p.getName(), p.getStringValue());
								if(!"VERSION_KEEP".equals(p.getStringValue())){
									// Binary, configuration, data, resource and document changes
									// only set hasNewRes, so they are downloaded but leave the
									// classpath alone.
									hasNewRes = true;
								}
							}
						}
					}
					subcmd = rcmd.getSubCommandsByName(String.valueOf(CONF_TYPE));
					IndexMap<String, String> confmap = null;
					if((subcmd!=null)&&(subcmd.length>0)){
						confmap = new IndexMap<String, String>();
						for(int j=0;j<subcmd.length;j++){
							for(int i=0;i<subcmd[j].numberParameters();i++){
								CommandParameter p = subcmd[j].getParameterByIndex(i);
								confmap.add(p.getName(), p.getStringValue());
								if(!"VERSION_KEEP".equals(p.getStringValue())){
									hasNewRes = true;
								}
							}
						}
					}
					subcmd = rcmd.getSubCommandsByName(String.valueOf(DATA_TYPE));
					IndexMap<String, String> datamap = null;
					if((subcmd!=null)&&(subcmd.length>0)){
						datamap = new IndexMap<String, String>();
						for(int j=0;j<subcmd.length;j++){
							for(int i=0;i<subcmd[j].numberParameters();i++){
								Command cmdp = subcmd[j];
								CommandParameter p = cmdp.getParameterByIndex(i);
								datamap.add(p.getName(), p.getStringValue());
								if(!"VERSION_KEEP".equals(p.getStringValue())){
									hasNewRes = true;
								}
							}
						}
					}
					subcmd = rcmd.getSubCommandsByName(String.valueOf(RESOURCE_TYPE));
					IndexMap<String, String> resmap = null;
					if((subcmd!=null)&&(subcmd.length>0)){
						resmap = new IndexMap<String, String>();
						for(int j=0;j<subcmd.length;j++){
							for(int i=0;i<subcmd[j].numberParameters();i++){
								CommandParameter p = subcmd[j].getParameterByIndex(i);
								resmap.add(p.getName(), p.getStringValue());
								if(!"VERSION_KEEP".equals(p.getStringValue())){
									hasNewRes = true;
								}
							}
						}
					}
					subcmd = rcmd.getSubCommandsByName(String.valueOf(DOC_TYPE));
					IndexMap<String, String> docmap = null;
					if((subcmd!=null)&&(subcmd.length>0)){
						docmap = new IndexMap<String, String>();
						for(int j=0;j<subcmd.length;j++){
							for(int i=0;i<subcmd[j].numberParameters();i++){
								CommandParameter p = subcmd[j].getParameterByIndex(i);
								docmap.add(p.getName(), p.getStringValue());
								if(!"VERSION_KEEP".equals(p.getStringValue())){
									hasNewRes = true;
								}
							}
						}
					}
					try{
						// The socket is released before downloading, because sources are opened
						// separately by URL in downloadResource.
						close();
					}
					catch(Exception oE){
						error(oE);
					}
					// No updates at all?
					if(!hasNewLib&&!hasNewRes){
						debug("No updates...");
						return;
					}
					if(listener!=null){
						try{
							// A veto here stops the update before any file is written.
							listener.vetoableChange(new PropertyChangeEvent(this , "ACTIONCOMMAND_PROGESS", null, "Updates Available. New Resources to be downloaded!"));
						}
						catch(PropertyVetoException pve){
							return;
						}
					}
					// Library maps pass a null context, so no parser renaming applies to them;
					// null maps are skipped inside downloadResource.
					downloadResource(libmap, null);
					downloadResource(extlibmap, null);
					downloadResource(binmap, "version-bin-dir");
					downloadResource(datamap, "version-data-dir");
					downloadResource(resmap, "version-data-dir");
					downloadResource(confmap, "version-conf-dir");
					downloadResource(docmap, "version-doc-dir");
					// Apply conversions
					if(binmap!=null){
						for(int i=0;i<binmap.size();i++){
							String k = binmap.keyAt(i);
							String v = binmap.valueAt(i);
							if(!"VERSION_KEEP".equals(v)){
								// Only changed entries whose source ends in ".in" and whose target
								// lies inside appdir are converted.
								if(v.endsWith(".in")&&insideAppdir(k)){
									applyConversion(k);
								}
							}
						}
					}

					if(hasNewLib){
						if(valid(cp_file)){
							File cpf = new File(cp_file);
							//delete or backup existing
							if(cpf.exists()){
								// When "version-backuplevel" is true the old file is backed up,
								// otherwise it is deleted before rewriting.
								if(valid(backup)&&isTrue(backup)){
									NetIOUtils.backup(cp_file, 1);
								}
								else
									cpf.delete();
							}
							//update classpath file
							FileWriter fwriter = new FileWriter(cp_file);
							for(int i=0;i<libmap.size();i++){
								// One library per line, made relative to appdir.
								fwriter.write(NetIOUtils.makeRelative(appdir, libmap.keyAt(i)));
								fwriter.write(ApplicationManager.LINE_SEPARATOR);
							}
							fwriter.flush();
							fwriter.close();
						}
						else{
							// Without a classpath file the list becomes the "classpath" root
							// property, e.g. "a.jar", "b.jar" with ":" build "a.jar:b.jar:" and
							// the trailing separator is cut to "a.jar:b.jar".
							StringBuffer buffer = new StringBuffer();
							for(int i=0;i<libmap.size();i++){
								buffer.append(NetIOUtils.makeRelative(appdir, libmap.keyAt(i)));
								buffer.append(ApplicationManager.PATH_SEPARATOR);
							}
							ApplicationManager.getInstance().getConfigurations().getRootProperties()
							.setProperty("classpath", (buffer.substring(0, buffer.length()-ApplicationManager.PATH_SEPARATOR.length())));
							ApplicationManager.getInstance().getConfigurations().save();
						}
					}
					if(elementParser!=null){
						// Called once all files are downloaded, so the parser exports with all the
						// updates in place.
						elementParser.export();
					}
					if(listener!=null){
						try{
							listener.vetoableChange(new PropertyChangeEvent(this , "ACTIONCOMMAND_FINISHED", null, "A new Environment has been created and will be available on restart!"));
						}
						catch(PropertyVetoException pve){
							// A veto of the finished event only closes the client; downloaded
							// files stay in place.
							close();
							return;
						}
					}
				}
				else{
					close();
				}
			}
			else{
				error("Could not connect to Version host!");
			}
		}
		catch(java.net.ConnectException ce){
			// An unreachable server is logged at debug level only, unlike other failures, which go
			// through error.
			debug("run", "Could not connect to server: "+ce.getMessage());
			try{
				close();
			}
			catch(Exception cE){}
		}
		catch(Exception e){
			error(e, true);
			try{
				close();
			}
			catch(Exception cE){}
		}
	}

	/**
	 * helper method to download resources
	 * @param map IndexMap<String, String>
	 * @throws ServerException
	 */
	protected void downloadResource(IndexMap<String, String> map, String cntxt) throws ServerException{
		if(map==null)
			return;
		// The parser renames targets only when it accepts this context; the library maps pass null
		// for it.
		boolean doImport = (elementParser!=null)&&elementParser.setContext(cntxt);
		// Renames are recorded and applied after the loop so the map is not changed while being
		// walked by index.
		Vector<String[]> renamed = new Vector<String[]>();
		for(int i=0;i<map.size();i++){
			InputStream inf = null;
			OutputStream fout = null;
			String urlstring = null;
			String filestring = null;
			byte[] bb = new byte[32];
			try{
				urlstring = map.valueAt(i);
				if(!"VERSION_KEEP".equals(urlstring)){
					filestring = map.keyAt(i);
					if(doImport){
						// The exported name replaces the target; the triple keeps old name, new
						// name and source URL for the remap below.
						String ffilestring = (String)elementParser.exportData(filestring);
						renamed.add(new String[]{filestring, ffilestring, urlstring});
						filestring = ffilestring;
					}
					if(valid(filestring)){
						// A target outside the application folder raises IOException, which the
						// catch below reports like any failed download.
						if(!insideAppdir(filestring))
							throw new IOException("Not inside the application folder: "+filestring);
						//This download may be a replacement!
						File fileout =new File(filestring);
						inf = NetIOUtils.openInputFile(urlstring);
						// Any existing file is deleted first, since the download may replace it.
						if(fileout.exists())
							fileout.delete(); //clear for write as it may exist
						if(!(inf instanceof BufferedInputStream))
							inf = new BufferedInputStream(inf);
						fout = new BufferedOutputStream(NetIOUtils.openOutputFile(filestring));
						int ib=-1;
						// Bytes are copied one at a time through the buffered streams until end of
						// stream.
						while((ib=inf.read())!=-1){
							fout.write(ib);
						}
						fout.flush();
						try{
							inf.close();
							fout.close();
						}
						catch(Exception tge){}
					}

				}
			}
			catch(Exception e){
				try{
					inf.close();
					fout.close();
				}
				catch(Exception tge){}
				// Errors go to the listener when there is one, else to the log; a veto closes the
				// client and ends the loop, leaving later entries undownloaded.
				if(listener!=null){
					try{
						listener.vetoableChange(new PropertyChangeEvent(this , "ERROR", "Downloading Updates Failed: "+filestring, e));
					}
					catch(PropertyVetoException pve){
						close();
						break;
					}
				}
				else{
					error(e, true);
				}
			}
		}
		// Each renamed entry is removed under its old key and re-added under the exported name
		// with its source URL, so callers see the names on disk; an invalid exported name just
		// drops the entry.
		for(int i=0;i<renamed.size();i++){
			map.remove(renamed.get(i)[0]);
			if(valid(renamed.get(i)[1]))
				map.put(renamed.get(i)[1], renamed.get(i)[2]);
		}

	}

	/**
	 * helper method to test that a file named for download lies inside the application folder
	 * (version-rootdir), where openOutputFile would write it; true when no folder is set
	 * @param filestring String
	 * @return boolean
	 * @throws IOException
	 */
	protected boolean insideAppdir(String filestring) throws IOException{
		// With no application folder configured every target is accepted.
		if(appdir==null)
			return true;
		String path = filestring;
		try{
			// A file URL is reduced to its path; a non-file protocol or an explicit port is
			// rejected; a plain path fails URL parsing and is checked as it stands.
			URL u = new URL(filestring);
			if(!"file".equals(u.getProtocol())||(u.getPort()>=0))
				return false;
			path = NetIOUtils.removeProtocol(filestring);
		}
		catch(MalformedURLException me){}
		// Canonical paths resolve ".." and links before comparing, and Path.startsWith compares
		// whole name elements, e.g. "/opt/app/../etc/x" becomes "/opt/etc/x" and fails for
		// "/opt/app", as does "/opt/app2/x".
		return new File(path).getCanonicalFile().toPath().startsWith(new File(appdir).getCanonicalFile().toPath());
	}

	/**
	 * helper method to apply conversions to particular files
	 * @param scriptfile String
	 */
	protected void applyConversion(String scriptfile){
		try{
			BufferedReader inf=null;
			BufferedWriter fout=null;
			inf = new BufferedReader(
					new InputStreamReader(NetIOUtils.openInputFile(scriptfile)));
			// The whole file is read into memory and closed before the same file is reopened for
			// writing, because opening the output may truncate it.
			Vector<String> lines = new Vector<String>();
			String l = inf.readLine();
			while(l!=null){
				// Each literal APP_ROOT_DIR is replaced by appdir in platform form; lines are
				// written back ending in LINE_SEPARATOR.
				l = l.replace("APP_ROOT_DIR", NetIOUtils.conformToPlatform(appdir));
				lines.add(l);
				l = inf.readLine();
			}
			inf.close();
			fout =new BufferedWriter(
					new OutputStreamWriter(NetIOUtils.openOutputFile(scriptfile)));
			for(int i=0;i<lines.size();i++){
				fout.write(lines.elementAt(i));
				fout.write(ApplicationManager.LINE_SEPARATOR);
			}
			fout.close();
		}
		catch(Exception e){
			e.printStackTrace();
			// Any failure is turned into an unchecked exception, which run() catches, logs and
			// follows with close().
			throw new IllegalStateException("Update left application in an inconsistent State, please reinstall and notify the Application  Support [ERROR VER3300]!  ");
		}
	}

	/**
	 * Close Streams
	 */
	public boolean close() throws ServerException{
		// Closes the command streams first, then the socket; returns false only when closing the
		// socket fails.
		super.close();
		try{
			if(socket!=null)
				socket.close();
			return true;
		}
		catch(IOException ie){
			return false;
		}
	}

	/**
	 * @return IElementParser
	 */
	public IElementParser getElementParser() {
		return elementParser;
	}

	/**
	 * @param elementParser IElementParser
	 */
	public void setElementParser(IElementParser elementParser) {
		this.elementParser = elementParser;
	}

	SSLContext sslContext = null;
	 /**
     * initializes the SSL Layer
     */
    protected void initSSL() {
        // Builds a TLS context that takes key managers, trust managers and randomness from the
        // installed providers and defaults, because init receives null for all three.
        SecureRandom secureRandom = new SecureRandom();
		secureRandom.nextInt();
        KeyStore clientKeyStore = null;
		KeyStore serverKeyStore = null;
		try{
			sslContext = SSLContext.getInstance("TLS");
			// Default trust managers validate the server certificate
			sslContext.init(null,
                        null,
                        null);
		}
		catch(Exception e){
			// On failure sslContext stays null, so the socket creation in run() fails and run()
			// logs that failure through its general catch.
			error(e, true);
		}
	}

}
