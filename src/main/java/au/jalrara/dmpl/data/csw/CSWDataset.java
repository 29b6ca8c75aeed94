/*
 * Holds one dataset record from a CSW catalogue search as a map of string metadata, plus a URL
 * type, provider URL, conditions file and download state. Callers fill the map through
 * addMetaData. getURL, getName and getDescription read the keys "url", "name" and "desc". getName
 * falls back to the file name taken from the URL when no valid name is stored. The type decides
 * whether the URL counts as direct or as behind a disclaimer.
 */
package au.jalrara.dmpl.data.csw;

import au.jalrara.app.util.NetIOUtils;
import au.jalrara.app.util.ParserUtils;

import java.util.Hashtable;

/**
 * Represents a single dataset returned from the GeoNetwork CSW GetRecord operation
 */
public class CSWDataset implements CSWConstants{
    
    //URL type of this dataset, CSW_DirectURL or CSW_DisclaimerURL
    int type=-1;
    
    //disclaimer data
    String conditons_file="";
    
    //flags for if this has been downloaded
    boolean                   downloaded       =false;
    
    //if this has been downloaded, the downloaded file
    String                    downloadfile        =""; 
    
    //metadata data
    Hashtable<String, String> metaDataHash         = new Hashtable<String, String>();
    
    //where the data is from
    String providerURL;
    
    public Hashtable<String, String> getMetaDataHash() {
        return metaDataHash;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }    

    /**
     * Hashtable throws NullPointerException for a null key or value, so absent fields must be
     * skipped rather than stored as null.
     */
    public void addMetaData(String k, String v){
        metaDataHash.put(k, v);
    }
    
    /**
     * An unset type of -1 makes both this and urlHasDislclaimer return false.
     */
    public boolean urlIsExternal(){
    	if(this.type==CSW_DirectURL){
    		return true;
    	}
    	 return false;
    }
    
    public boolean urlHasDislclaimer(){
    	if(this.type==CSW_DisclaimerURL){
    		return true;
    	}
    	 return false;
    }
    
    /**
     * Returns null when no "url" entry has been added.
     */
    public String getURL(){
    	return metaDataHash.get("url");
    }
    
    public CSWDataset(int type) {
        this.type=type;
    }
    
    public String getProviderURL() {
		return providerURL;
	}

	public void setProviderURL(String providerURL) {
		this.providerURL = providerURL;
	}    
	
	 /**
	  * A record with no usable "name" entry is named by its download URL.
	  */
	 public String getName(){
	        String name= metaDataHash.get("name");
	        if(!ParserUtils.valid(name)){
	            String downloadURL=getURL();
	            name= NetIOUtils.getFileNameFromURL(downloadURL);
	        }    
	        return name;
	    }
	    
	    public String getDescription(){
	        return metaDataHash.get("desc");
	    }
	
	    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getDownloadFile() {
        return downloadfile;
    }

    public void setDownloadFile(String downloadfile) {
        this.downloadfile = downloadfile;
    }
    
    public String getConditons_file() {
        return conditons_file;
    }

    public void setConditons_file(String conditonsFile) {
        this.conditons_file = conditonsFile;
    }
}
