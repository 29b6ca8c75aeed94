/*
 * Serializable record of where one user's session came from: user id, origin hash, network address
 * and name, an arbitrary context object, and start and end dates. Each constructor first sets the
 * id and hash through the two-argument form and then fills only the fields it takes, leaving the
 * rest null; endDate stays null until setEndDate runs.
 */
package au.jalrara.app.user;

import java.util.Date;


public class UserContext implements java.io.Serializable {
  
	public static final long serialVersionUID = 12345678911274L;
	
	private int user_id;
    private String originHash;

    private String inetAddress;
    private String inetName;
    /**
     * Serializing this object fails with NotSerializableException if the stored context is not
     * serializable.
     */
    private Object context;
    private Date startDate;
    private Date endDate = null;
    
    
    public UserContext(int id, String hashkey) {
    	setUserId(id);
    	setOriginHash(hashkey);
    }
    
    public UserContext(int id, String hashkey, String inet, String inetName) {
    	this(id, hashkey);
    	setInetAddress(inet);
    	setInetName(inetName);
    }       
    
    
    public UserContext(int id, String hashkey, String inet, Date start) {
    	this(id, hashkey);
    	setInetAddress(inet);
    	setStartDate(start);
    }    

    
    public UserContext(int id, String hashkey, String inet, String inetName, Object conxt) {
    	this(id, hashkey);
    	setInetAddress(inet);
    	setInetName(inetName);
    	setContext(conxt);
    }    



	public Object getContext() {
		return context;
	}

	public void setContext(Object context) {
		this.context = context;
	}




	public String getInetAddress() {
		return inetAddress;
	}


	public void setInetAddress(String inetAddress) {
		this.inetAddress = inetAddress;
	}


	public String getInetName() {
		return inetName;
	}


	public void setInetName(String inetName) {
		this.inetName = inetName;
	}


	public String getOriginHash() {
		return originHash;
	}


	public void setOriginHash(String originHash) {
		this.originHash = originHash;
	}


	public int getUserId() {
		return user_id;
	}


	public void setUserId(int id) {
		this.user_id = id;
	}


	public Date getStartDate() {
		return startDate;
	}


	/**
	 * Stores the caller's Date object itself, so later changes to that Date show through
	 * getStartDate.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}


	public Date getEndDate() {
		return endDate;
	}


	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	
	
	


}
