package au.jalrara.dmpl.data.csw;

import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.util.NetIOUtils;
import au.jalrara.app.util.event.StateListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/**
 * The entry point to the CSW package and principal point of communication with the server
 *
 */
public class CSWServiceProvider implements CSWConstants {

	// initial settings
	private String cswServer;
	private String cswPort = "80";
	private String loginService = "/geonetwork/srv/xml.user.login";
	private String cswService = "/geonetwork/srv/en/csw";

	private String problem = null;
	private HttpClient httpClient = null;
	private Hashtable<Integer,CSWDataset>  datasets = null;
	private boolean canLogin = false;
	private boolean canConnect = false;
	private String userName= null;
	private String password= null;
	
	/**
	 * Constructs a service provider with specific URL 
	 * @param server The URL of the server.
	 */
	public CSWServiceProvider(String server) {
		setCswServer(server);
	}
	
	/**
	 * Constructs a new service provide with default settings
	 */
	public CSWServiceProvider() {		
	}
	
	/**
	 * Gets the login service
	 * @return the the loginService
	 */
	public String getLoginService() {
		return loginService;
	}

	/**
	 * Initialises the login service - this will be "sepcific" for each CSW 
	 * server
	 * @param loginService the loginService to set
	 */
	public void setLoginService(String loginService) {
		this.loginService = loginService;
	}

	/**
	 * Initialises the service provider with the CSW base service
	 * @param cswService the cswService to set
	 */
	public void setCswService(String cswService) {
		this.cswService = cswService;
	}

	/**
	 * @return the canLogin
	 */
	public boolean isCanLogin() {
		return canLogin;
	}

	/**
	 * Set to true if the provider was able to log into the CSW server
	 * @param canLogin the canLogin to set
	 */
	public void setCanLogin(boolean canLogin) {
		this.canLogin = canLogin;
	}

	/**
	 * @return the canConnect
	 */
	public boolean isCanConnect() {
		return canConnect;
	}


	/**
	 * @param canConnect the canConnect to set
	 */
	public void setCanConnect(boolean canConnect) {
		this.canConnect = canConnect;
	}


	/**
	 * Get the server port
	 * @return default is "80"
	 */
	public String getCswPort() {
		return cswPort;
	}

	
	/**
	 * Sets the port if it is not 80
	 * @param cswPort will be "80" if not set by client.
	 */
	public void setCswPort(String cswPort) {
		this.cswPort = cswPort;
	}

	/**
	 * Get the server part of the URL
	 * @return the cswServer
	 */
	public String getCswServer() {
		return cswServer;
	}

	/**
	 * Sets the server part of the URL for a CSW enabled server
	 * It is the responsibility of the client to check that this is correct.
	 * @param cswserver the cswServer to set
	 */
	public void setCswServer(String cswserver) {
		this.cswServer = cswserver;
	}
	
	/**
	 * Initialize the HTTP client.
	 * 
	 */
	public void setUpHttpClient() {
		httpClient = new HttpClient();
		
		// proxy setting
		String proxyHost = System.getProperty("http.proxyHost");
		String proxyPort = System.getProperty("http.proxyPort");
		if (proxyHost != null && proxyPort != null)	
			httpClient.getHostConfiguration().setProxy(proxyHost, Integer.parseInt(proxyPort));
	}

	/**
	 * Login to the csw server using specified credentials  
	 * @param username
	 * @param password
	 * @return true if the server accepted the credentials
	 */
	public boolean login(String username, String password) {
		boolean loggedOn = false;
		String uri = null;
		String result = null;

		try {
			uri = buildCSWUrl() + loginService + "?username=" + URLEncoder.encode(username, "UTF-8")
					+ "&password=" + URLEncoder.encode(password, "UTF-8");
			// Create a method instance.
			GetMethod method = new GetMethod(uri);

			// Provide custom retry handler
			method.getParams().setParameter(
					HttpMethodParams.RETRY_HANDLER,
					new DefaultHttpMethodRetryHandler(3, false));

			// Execute the method.
			int statusCode = httpClient.executeMethod(method);

			if (statusCode == HttpStatus.SC_OK) {
				// Read the whole response body at once
				result = new String(method.getResponseBody());
				if (result.contains("ok")) {
					loggedOn = true;
				} else {
					problem = "Unsuccessful username and password";
				}
			} else {
				problem = "Method failed: " + method.getStatusLine();
				System.err.println(problem);
			}

		} catch (HttpException e) {
			e.printStackTrace();
			problem = e.getLocalizedMessage();
		} catch (IOException e) {
			e.printStackTrace();
			problem = e.getLocalizedMessage();
		}
		return loggedOn;
	}
	
	/**
	 * Builds a URL for the server
	 * @return the URL in a string
	 */
	private String buildCSWUrl(){
		// a server given as a URL keeps its scheme and port
		String str = getCswServer().contains("://") ? getCswServer() : "http://" + getCswServer();
		if (!"".equals(cswPort) && str.indexOf(':', str.indexOf("://") + 3) < 0){
			str += (":" + cswPort);
		}
		return str;
		
	}

	
	/**
	 * 
	 * Checks to see if the user name and password can grant access to the CSW server
	 * @param user user name
	 * @param pass password
	 * @return true if able to log in with the credentials
	 */
	public boolean canLoginWithCredentials(String user, String pass){
		boolean canLogin = login (user, pass);
		setCanLogin(canLogin);
		if (canLogin){
			userName = user;
			password = pass;
			logout(); 
		}
		return canLogin;
	}


	/**
	 * Gets the statement of the last problem met while talking to the CSW server
	 * @return the problem, or null if none was recorded
	 */
	public String getProblem() {
		return problem;
	}

	/**
	 * Set  the statement of the problem
	 * @param problem The client might set this to indicate the problem they are facing.
	 */
	public void setProblemString(String problem) {
		this.problem = problem;
	}

	/*
	 * Send message the CSW server. 
	 * The GetCapabilities request is used to see if the client can communicate xml with the server.
	 * The Response will contain other information such as the  fields used
	 * for querying metadata.
	 */
	public boolean canConnectWithCswService() {
		boolean success = false;
		setUpHttpClient();
		// create POST
		InputStream in = getClass()
				.getResourceAsStream("queries/csw-GetCapabilities.xml");
		String postString =null;
		if (in != null) {
			PostMethod post = null;
			try {
				postString = buildCSWUrl() + cswService;
				post = new PostMethod(postString);
				post.setRequestEntity(new InputStreamRequestEntity (in));
				post.setRequestHeader("Content-type", "text/xml; charset=ISO-8859-1");

				int statusCode = httpClient.executeMethod(post);
				
				if (statusCode == HttpStatus.SC_OK) {
					String result = post.getResponseBodyAsString();
					if (result.contains("csw:Capabilities")) {
						success = true;
					}
				} else {
					problem = "post failed" + ": " + post.getStatusLine() + " "+ postString ;
					System.err.println(problem);
				}

			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				problem = e.getLocalizedMessage();
			} finally {
				if (post != null) {
					post.releaseConnection();
				}
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return success;
	}


	
	/**
	 * Ask for the list of records
	 * @return A hashtable of Datasets
	 */
	public Hashtable<Integer, CSWDataset> requestOnLineRecords() {

		// create POST
		InputStream in = getClass().getResourceAsStream(
				"queries/csw-GetRecordsTestElementName.xml");
		String postString = null;
		if (in != null) {
			try {
				postString = buildCSWUrl() + cswService;
				PostMethod post = new PostMethod(postString);
				post.setRequestEntity(new InputStreamRequestEntity(in));
				post.setRequestHeader("Content-type",
						"text/xml; charset=ISO-8859-1");

				int statusCode = httpClient.executeMethod(post);
				
				if (statusCode == HttpStatus.SC_OK) {
					String result = post.getResponseBodyAsString();
					
					// Use a parser to create a collection of datasets
					parseGetOnLineRecordsXML(result);
				} else {
					problem = "post failed" + ": " + post.getStatusLine() + " "+ postString;
					System.err.println(problem);
				}
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				problem = e.getLocalizedMessage();
			}

		}
		return datasets;
	}

	/**
	 * Parses a GetRecords response into the datasets table
	 * @param receivedXML
	 */
	private void parseGetOnLineRecordsXML(String receivedXML) { 
		Reader readerIn = null; 
		Document doc = null; 
		SAXBuilder builder = null; 
		Element root = null;
		Element searchStatusEls = null;
		int datasetIndex = 0;
		
		datasets = new Hashtable<Integer,CSWDataset>();
 
		try { 
			readerIn = new StringReader(receivedXML); 
			 
			builder = new SAXBuilder(); 
			// do not resolve external entities in the server response
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = builder.build(readerIn);
			
			//root element 
			root = doc.getRootElement(); 
			Namespace csw_ns = Namespace.getNamespace("csw", "http://www.opengis.net/cat/csw/2.0.2");
			Namespace gmd_ns = Namespace.getNamespace("gmd", "http://www.isotc211.org/2005/gmd");
			Namespace gco_ns = Namespace.getNamespace("gco", "http://www.isotc211.org/2005/gco");
			
			searchStatusEls = root.getChild("SearchStatus", csw_ns);
			
			XPath xpath = XPath.newInstance( "//csw:GetRecordsResponse/csw:SearchResults/gmd:MD_Metadata" ); 
			xpath.addNamespace(csw_ns);
			xpath.addNamespace(gmd_ns);
			
			// get the Metadata
			List mdList = xpath.selectNodes(doc); 
			Iterator itmd = mdList.iterator(); 
			while (itmd.hasNext()) { 
				
				Element mdEl = (Element)itmd.next();
			
				// Title from the metadata field
				String titleVal = searchElementText(mdEl, "./gmd:title/gco:CharacterString");
				
				// Date from metadata field
				String dateVal = searchElementText(mdEl, "./gmd:date/gmd:CI_Date/gmd:date/gco:Date");

				xpath = XPath.newInstance( "./gmd:CI_OnlineResource ");
				xpath.addNamespace(csw_ns);
				xpath.addNamespace(gco_ns);
				xpath.addNamespace(gmd_ns);
				List onlineList = xpath.selectNodes(mdEl); 
				Iterator itres = onlineList.iterator(); 
				
				// Online record will contain either URL or download
				while (itres.hasNext()) { 
					Element resEl = (Element)itres.next();
					String urlVal = searchElementText(resEl, "./gmd:linkage/gmd:URL");
					String nameVal = searchElementText(resEl, "./gmd:name/gco:CharacterString");
					String descriptionVal = searchElementText(resEl, "./gmd:description/gco:CharacterString");
					int dataSetType;
					
					// the only sure thing that we can make about the type is that
					// if we have disclaimer, is bound to be using an internal server.
					if (urlVal.contains("file.disclaimer")){
						// contains link that can be downloaded after accepting disclaimer
						dataSetType= CSWConstants.CSW_DisclaimerURL;
					}
					// external URL
					else {
						dataSetType = CSWConstants.CSW_DirectURL;			
					}
					CSWDataset dataset = new CSWDataset(dataSetType);
					
					// set the metadata
					dataset.setProviderURL(buildCSWUrl());
					dataset.addMetaData("title", titleVal);
					dataset.addMetaData("date", dateVal);
					// online resource
					dataset.addMetaData("url", urlVal);
					dataset.addMetaData("name", nameVal);
					dataset.addMetaData("desc", descriptionVal);
					
					datasets.put(datasetIndex++, dataset);
					
				} 
				
			} 
						
		} catch (JDOMException e) { 
			e.printStackTrace(); 
			problem = e.getLocalizedMessage();
		} catch (IOException e) { 
			e.printStackTrace(); 
			problem = e.getLocalizedMessage();
		} 
	}
	
	/** 
	 * Gets the normalized text of the element found by an XPath search from a node
	 * @param startingElement
	 * @param xPathSearch
	 * @return the element text, or an empty string if none was found
	 */
	private String searchElementText (Element startingElement, String xPathSearch){
		String result = "";
		Namespace csw_ns = Namespace.getNamespace("csw", "http://www.opengis.net/cat/csw/2.0.2");
		Namespace gmd_ns = Namespace.getNamespace("gmd", "http://www.isotc211.org/2005/gmd");
		Namespace gco_ns = Namespace.getNamespace("gco", "http://www.isotc211.org/2005/gco");

	    try { 

			XPath xpath;
			xpath = XPath.newInstance( xPathSearch);
			xpath.addNamespace(csw_ns);
			xpath.addNamespace(gco_ns);
			xpath.addNamespace(gmd_ns);
			
			
			Object obj = xpath.selectSingleNode(startingElement); 
			if (obj instanceof Element) {
				Element dateEl = (Element) obj;
				result = dateEl.getTextNormalize();
			}
			
			
		} catch (JDOMException e) {
			e.printStackTrace();
		} 
		return result;
	} 
	
	/**
	 * logout
	 */
	public boolean logout() {
		boolean loggedOff = false;
		String logoutService = loginService.replace("xml.user.login",	"xml.user.logout");
		String uri = buildCSWUrl() + logoutService;
		String result = null;
		
		try {
			// Create a method instance.
			GetMethod method = new GetMethod(uri);
	
			// Provide custom retry handler
			method.getParams().setParameter(
					HttpMethodParams.RETRY_HANDLER,
					new DefaultHttpMethodRetryHandler(3, false));	
				
			// Execute the method.
			int statusCode = httpClient.executeMethod(method);
		
			if (statusCode == HttpStatus.SC_OK) {
				result = new String(method.getResponseBody());
				if (result.contains("User login failed")){
					problem= "Unsuccessful username and password";
				} else {
					loggedOff = true;
				}
			} else {
				problem = "Method failed: " + method.getStatusLine() + " " + uri;
				System.err.println(problem);
			}

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			problem = e.getLocalizedMessage();
		}
		return loggedOff;
	}

	/**
	 * Downloads a dataset that is behind a disclaimer, saves it as a zip file and unzips it
	 * @param ds
	 */
	public boolean getDisclaimerDataSet(CSWDataset ds) {
		boolean success = false;
		String downLoadDataFile=null;
	
		// show the disclaimer
		String disclaimerParams = showDisclaimer(ds.getURL());
		if (disclaimerParams == null ) {
			problem = "Parameters returned for disclaimer dialog are unexpectedly null";
			System.err.println(problem);
			return false;
		}
		
		// Get the action for retrieving the resource
		String getResAction = getResourceAction(disclaimerParams);
		if (getResAction == null){
			problem  = "Unable get resource action";
			System.err.println(problem );
			return false;
		}
		// Get the resource from the supplied URL
		String getResourceAction = buildCSWUrl() + getResAction;
        
		try {
			// Create a method instance.
			GetMethod method = new GetMethod(getResourceAction);
	
			// Provide custom retry handler
			method.getParams().setParameter(
					HttpMethodParams.RETRY_HANDLER,
					new DefaultHttpMethodRetryHandler(3, false));	
		    
			// Execute the method
			int statusCode = httpClient.executeMethod(method);
			if (statusCode == HttpStatus.SC_OK) {
				@SuppressWarnings("unused")
				String x = method.getResponseBodyAsString();
				InputStream is = method.getResponseBodyAsStream();
				
				// get the filename
				File downloadedZipFile = GUIUtilities.selectFileForSaving(ds.getName()+".zip", "Download data");
				if (downloadedZipFile != null){
					//  set extension if not there
					String zipFileStr = downloadedZipFile.getPath();
					if (!zipFileStr.toLowerCase().endsWith(".zip")){
						zipFileStr+=".zip";
					}
					
					writeToFile(zipFileStr, is, true);
											
					String unzipDir = NetIOUtils.chopSuffix(zipFileStr);
					
					if (NetIOUtils.unzip(unzipDir, zipFileStr)){
						success = true;
						downLoadDataFile = NetIOUtils.conformPath(unzipDir, ds.getName());
						downLoadDataFile = NetIOUtils.conformToPlatform(downLoadDataFile);
						ds.setDownloaded(true);
						ds.setDownloadFile(downLoadDataFile);
											
						String licenceFile = NetIOUtils.conformPath(unzipDir,"license-annex.html"); 
						licenceFile = NetIOUtils.conformToPlatform(licenceFile);
						File lf = new File (licenceFile);
						if (lf.exists() ){
							ds.setConditons_file(licenceFile);
						}
					}					
				}
			}
						
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
        
		return success;
	}


	/*
	 * Request the file download dialog with the disclaimer parameters and
	 * parse it for the action that retrieves the resource
	 */
	private String getResourceAction(String params){
		String action = null;
		String getFileMethodUrl = buildCSWUrl() + cswService + "/file.download?" + params;
		
		try {
			// Create a method instance.
			GetMethod method = new GetMethod(getFileMethodUrl);
	
			// Provide custom retry handler
			method.getParams().setParameter(
					HttpMethodParams.RETRY_HANDLER,
					new DefaultHttpMethodRetryHandler(3, false));	
		
			int statusCode = httpClient.executeMethod(method);
		
			if (statusCode == HttpStatus.SC_OK) {	
 				String fileDownloadStr = method.getResponseBodyAsString();
 				action = parseForResourceCall (fileDownloadStr);
 			} else {
				problem = "Method failed: " + method.getStatusLine();
				System.err.println(problem);
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return action;
	}

	/**
	 * @param downloadDialogHtml
	 */
	private String parseForResourceCall(String downloadDialogHtml) {
		CSWHTMLParser htmlParser = new CSWHTMLParser ();
		return htmlParser.parseFileDownloadHTML(downloadDialogHtml);
	}

	/*
	 * Parse the EXTJS disclaimer HTML for its ResponseVals, and return
	 * them as a parameter string
	 */
	private String showDisclaimer(String disclaimerURL) {
		String parameters = null;
				
		try {
			// Create a method instance.
			GetMethod method = new GetMethod(disclaimerURL);
	
			// Provide custom retry handler
			method.getParams().setParameter(
					HttpMethodParams.RETRY_HANDLER,
					new DefaultHttpMethodRetryHandler(3, false));	
		
			// Execute the method.
			int statusCode = httpClient.executeMethod(method);
		
			if (statusCode == HttpStatus.SC_OK) {
				// Read the whole response body at once
				String disclaimerHTMLResult = new String(method.getResponseBody());
				// parse disclaimerHTMLResult for its text, fields, and parameter names and values
				CSWHTMLParser htmlParser = new CSWHTMLParser ();
				parameters = htmlParser.parseFileDisclaimerHTML(disclaimerHTMLResult);
				
			} else {
				return null;
			}

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return parameters;
	}



	
	/**
	 * <p>
	 * Writes a file, given a file path, an InputStream to write from, and
	 * setting whether to create a dir.
	 * </p>
	 * 
	 * @param fileName
	 *            Path to write the file to.
	 * @param iStream
	 *            InputStream to read from.
	 * @param createDir
	 *            Should any necessary, but non-existant, directories be created
	 *            for the file to be output to?
	 * @throws IOException
	 *             Will be thrown if anything goes wrong, or an input is null
	 */
	public static void writeToFile(String fileName, InputStream iStream,
								   boolean createDir) throws IOException {

		final String me = "FileUtils.WriteToFile";
		String msg = null;
		if (fileName == null) {
			throw new IOException(me + ": filename is null");
		}
		if (iStream == null) {
			throw new IOException(me + ": InputStream is null");
		}

		File theFile = new File(fileName);

		if (theFile.exists()) {
			msg = theFile.isDirectory() ? "directory" : !theFile.canWrite() ? "not writable"
					: null;
                
			if (msg != null){
				throw new IOException(me + ": file '" + fileName + "' is " + msg);
            } 
		}
		if (createDir && theFile.getParentFile() != null){
			theFile.getParentFile().mkdirs();
        }

		BufferedOutputStream fOut = null;
		try {
			fOut = new BufferedOutputStream(new FileOutputStream(theFile));
			byte[] buffer = new byte[32768];
			int bytesRead = 0;
			while ((bytesRead = iStream.read(buffer)) != -1) {
				fOut.write(buffer, 0, bytesRead);
            } 
        } catch (Exception e) {
			throw new IOException(me + " failed, got: " + e.toString());
		} finally {
			close(iStream, fOut);
		}
	}

	/**
	 * <p>
	 * Closes any connections/streams etc passed as a parameter. The try-finally
	 * block ensures that all are attempted to be closed.
	 * </p>
	 * <p>
	 * <b>N.B.</b> If any of the streams to be closed are <i>null</i>, that's no
	 * issue; it just won't be closed.
	 * </p>
	 * 
	 * @param iStream
	 *            InputStream to be closed.
	 * @param oStream
	 *            OutputStream to be closed.
	 * @throws IOException
	 *             Will be thrown if anything goes wrong.
	 */
	protected static void close(InputStream iStream, OutputStream oStream)
	throws IOException {
		try {
			if (iStream != null) {
				iStream.close();
			}
		} finally {
			if (oStream != null) {
				oStream.close();
			}
		}
	}
	
	/**
	 * Gets a dataset by its key in the hash table
	 * @param i the key to the dataset
	 * @return specific dataset instance 
	 */
	public CSWDataset  getCSWDataset  (int i){
		return datasets.get(i);
	}

	
	/**
	 * 
	 * @param ds  the dataset to be retrieved
	 * @param forceDownload   
	 * @return  the success of downloading
	 */
	public boolean downloadDataSet(CSWDataset ds, boolean forceDownload) {
		String filename=null;
		File downloadedFile = null;		
		boolean success = false;
		if (ds == null) {
			return false;
		}
		// without forcing, the dataset URL is used as the download file
		if (!forceDownload){
			ds.setDownloaded(true);
			ds.setDownloadFile(ds.getURL());
			return true;
		}	
					
		try {
			if (ds.urlIsExternal()) {
			
				System.out.println("External URLs:" + ds.getURL());	
				URL url = new URL(ds.getURL());
				filename = url.getFile();
				downloadedFile = GUIUtilities.selectFileForSaving(filename, "Download data");
								
				if (downloadedFile == null){
					return false;
				}

				success =  downLoadURLToFile(url, downloadedFile);
				if (success) {
					ds.setDownloaded(true);
					ds.setDownloadFile(downloadedFile.getPath());
				}
				filename = downloadedFile.getPath();
			} else if (ds.urlHasDislclaimer()) {
				System.out.println("Disclaimer URL:" + ds.getURL());
				success = getDisclaimerDataSet(ds); 
			}
						
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return success;
	
	}


	public Hashtable<Integer,CSWDataset>  getDatasets() {
		return datasets;
	}

	
	/**
	 * Shows the wizard for choosing a CSW dataset
	 * @param stateListener
	 */
	public void selectDataSetByWizard(StateListener stateListener) {
		CSWFileChooserWizard cswWiz = new CSWFileChooserWizard(stateListener, null);
        // show the wizard
        cswWiz.setVisible(true);
	}


	/**
	 * Copies the content at a URL into a file
	 * @return true if the whole content was written
	 */
	private boolean downLoadURLToFile(URL url, File destinationFile) {
		final int size = 1024; // buffer size
		boolean downloaded = false;
		
		OutputStream outStream = null;
		URLConnection  uCon = null; 
		InputStream is = null; 
		
		try {
			 int ByteRead,ByteWritten=0;
			
			 uCon = url.openConnection();
			 is = uCon.getInputStream();
			
			 outStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
			 byte[] buf = new byte[size];
			 while((ByteRead = is.read(buf)) != -1) {
			       outStream.write(buf, 0, ByteRead);
			       ByteWritten += ByteRead;
			 }
			 downloaded = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			try {
				if (is != null) {
					is.close();
				}
				if (outStream != null) {
					outStream.close();
					if (!downloaded) {
						destinationFile.delete();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}     
	    }
		return downloaded;
	}


	
	/**
	 * Just used for proof of concept
	 */
	public void downloadCSWDataSets() {
		
		if (login ("admin", "admin")){
			System.out.println("Login succeeded");
		} else {
			System.out.println("Login failed:"+ getProblem());
		}
		
		datasets = requestOnLineRecords();
		if (datasets != null && !datasets.isEmpty()){
			System.out.println("Gathering datasets succeeded");
		} else {
			System.out.println("Gathering datasets failed due to: "+ getProblem());
		}
		
		if (datasets != null) {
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
		
		
		if (logout()){
			System.out.println("Logged out successfully");
		} else {
			System.out.println("Unable to logout");
		}
	        
		
	}
}
