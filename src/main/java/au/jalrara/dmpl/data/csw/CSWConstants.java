/*
 * Constants for talking to a GeoNetwork CSW catalogue: server-relative service paths, a default
 * port, the two URL type codes read by CSWDataset, the protocol labels found on record links, and
 * service type codes.
 */
package au.jalrara.dmpl.data.csw;

public interface CSWConstants{        
    public static final String CSW_Service     = "/geonetwork/srv/en/csw";
    public static final String CSW_LoginService     = "/geonetwork/srv/xml.user.login";
    public static final String CSW_DefaultPort     = "80";
    public static final int CSW_DirectURL  = 1; //no disclaimer for this dataset 
    public static final int CSW_DisclaimerURL  = 2; //Disclaimer for this dataset 
    /**
     * CSW_WebMap is a leading prefix of each versioned WMS label below.
     */
    public static final String CSW_WebMap          =  "OGC:WMS-1";
    public static final String CSW_WebMap111          =  "OGC:WMS-1.1.1-http-get-map";
    public static final String CSW_WebMap130		=  "OGC:WMS-1.3.0-http-get-map";
    public static final String CSW_WebMap100		=  "OGC:WMS-1.0.0-http-get-map";
    public static final String CSW_WebServer111    =  "OGC:WMS-1.1.1-http-get-capabilities";
    public static final String CSW_MetaURL    = "WWW:LINK-1.0-http--metadata-URL";
    public static final String CSW_HTTPURL    = "WWW:LINK-1.0-http--link";
    public static final String CSW_Download    = "WWW:DOWNLOAD-1.0-http--downloaddata";
    
    /**
     * Each type code is a distinct single bit (2^7, 2^8, 2^9).
     */
    public static final int     WMS_TYPE        = 128;
	public static final int     WFS_TYPE        = 256;
	public static final int     WAS_TYPE        = 512;
}
