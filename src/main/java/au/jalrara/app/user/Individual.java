/*
 * A person record that acts as a Principal and holds names, dates, phone, email and an optional
 * linked User. With a User linked, the first and family names set here are also written to that
 * User, and the user id is read from it. Without one, a local userId field is used. The class also
 * has bean-info style methods whose property descriptors mostly point at User's accessors.
 */
package au.jalrara.app.user;

import au.jalrara.app.Loggable;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.security.Principal;
import java.util.Date;

public class Individual extends Loggable implements Principal
{
    /**
     * Used only while no User is linked.
     */
    int userId = User.UNSPECIFIED_USER_ID;
    String firstname= null;
    String middlename = null;
    String familyname = null;

    Date birthday=null;
    Date deceased=null;

    Date startDate=null;
    Date endDate=null;
    String mobilephone;
    String email;
    User user = null;
    
    public Individual()
    {
        
    }
    /**
     * @param middlename String
     * @param firstname String
     * @param familyname String
     * @param birthday Date
     */
    public Individual(int id, String firstname, String middlename, String familyname, Date startDate, Date birthday, String mobilephone)
    {
        this();
        this.firstname = firstname;
        this.middlename = middlename;
        this.familyname = familyname;
        this.startDate = startDate;
        this.birthday = birthday;
        this.mobilephone = mobilephone;
        // Without a User the id is kept locally, and getUserId returns it.
        this.userId = id;
    }
    /**
     * @param u
     * @param start
     * @param birthday
     * @param mobilephone
     */
    public Individual(User u, Date start, Date birthday, String mobilephone)
    {
        // Passes null as the middle name.
        this(u, start, birthday, mobilephone, null);
    }
    /**
     * @param u
     * @param start
     */
    public Individual(User u, Date start)
    {
        // Birthday, phone and middle name are left null.
        this(u, start, null, null, null);
    }
    /**
     * @param u User
     * @param startDate Date
     * @param birthday Date
     * @param mobilephone String
     * @param middlename String
     */
    public Individual(User u, Date startDate, Date birthday, String mobilephone, String middlename)
    {
        this();
        // u must not be null. The names are copied once, so later changes made directly on the
        // User are not seen here.
        this.firstname = u.getFirstName();
        this.middlename = middlename;
        this.familyname = u.getFamilyName();
        this.startDate = startDate;
        this.birthday = birthday;
        this.mobilephone = mobilephone;
        this.user = u;
    }

    
    
    public Date getBirthday()
    {
        return birthday;
    }
    public void setBirthday(Date birthday)
    {
        this.birthday = birthday;
    }
    public Date getDeceased()
    {
        return deceased;
    }
    public void setDeceased(Date deceased)
    {
        this.deceased = deceased;
    }
    /**
     * @return Date
     */
    public Date getEndDate()
    {
        return endDate;
    }
    /**
     * @param endDate Date
     */
    public void setEndDate(Date endDate)
    {
        this.endDate = endDate;
    }
    public String getFamilyName()
    {
        return familyname;
    }
    public void setFamilyName(String familyname)
    {
        this.familyname = familyname;
        // Writes the new name to the linked User as well, keeping the two in step.
        if (user!=null)
        {
            user.setFamilyName(familyname);
        }
    }
    public String getFirstName()
    {
        return firstname;
    }
    public void setFirstName(String firstname)
    {
        this.firstname = firstname;
        if (user!=null)
        {
            user.setFirstName(firstname);
        }
    }
    /**
     * @return String
     */
    public String getMiddleName()
    {
        return middlename;
    }
    /**
     * @param middlename String
     */
    public void setMiddleName(String middlename)
    {
        this.middlename = middlename;
    }
    public String getMobilephone()
    {
        return mobilephone;
    }
    public void setMobilephone(String mobilephone)
    {
        this.mobilephone = mobilephone;
    }
    public Date getStartDate()
    {
        return startDate;
    }
    public void setStartDate(Date startDate)
    {
        this.startDate = startDate;
    }
    /**
     * @return int
     */
    public int getUserId()
    {
        // When a User is linked, its id takes precedence over the local field.
        if(user!=null)
        {
            return user.getId();
        }
        return userId;
    }
    /**
     * @param userId
     */
    protected void setUserId(int userId)
    {
        // Throws IllegalStateException when a User is linked, since getUserId would ignore the
        // local value.
        if(user==null)
        {
            this.userId = userId;
        }
        else
        {
            throw new IllegalStateException("Cannot set user id with a valid User assigned!");
        }
    }
    /**
     * @return String
     */
    public String getEmail()
    {
        return email;
    }
    /**
     * @param email String
     */
    public void setEmail(String email)
    {
        this.email = email;
    }
    
    public User getUser()
    {
        return user;
    }
 
    /**
     * Descriptors are built on first request and cached in these fields.
     */
    BeanDescriptor bdescriptor = null;
    PropertyDescriptor[] pDescriptors = null;

    //******** Java Bean Information methods
    public BeanDescriptor getBeanDescriptor(){
        // Built once, after which the same object is returned.
        if (bdescriptor==null)
            bdescriptor = new BeanDescriptor(this.getClass());
        return bdescriptor;
    }

    public EventSetDescriptor[] getEventSetDescriptors(){
        return null;
    }

    public int getDefaultEventIndex(){
        // -1 means there is no default event, as in the BeanInfo convention.
        return -1;
    }

    public PropertyDescriptor[] getPropertyDescriptors(){
        try
        {
            if(pDescriptors == null)
            {
                // These descriptors name User properties, except EMail, which User lacks. The first
                // argument is a display label. The directories are read-only, as their User setters
                // are protected. If introspection fails, the error is logged, null is returned, and
                // the next call tries again because pDescriptors stays null.
                pDescriptors = new PropertyDescriptor[]{
                        new PropertyDescriptor("User Name",User.class,"getName", "setName"),
                        new PropertyDescriptor("Password",User.class,"getPassword", "setPassword"),
                        new PropertyDescriptor("First Name",User.class,"getFirstName", "setFirstName"),
                        new PropertyDescriptor("Family Name",User.class,"getFamilyName", "setFamilyName"),
                        new PropertyDescriptor("Description",User.class,"getDescription", "setDescription"),
                        new PropertyDescriptor("EMail",Individual.class,"getEmail", "setEmail"),
                        new PropertyDescriptor("Home Directory",User.class,"getHomeDir", null),
                        new PropertyDescriptor("Temporary Directory",User.class,"getTmpDir", null)
                };
            }
            return pDescriptors;
        }
        catch (IntrospectionException ipe)
        {
            error(ipe);
            return null;
        }
    }

    /**
     * Index 0 selects the first descriptor, "User Name".
     */
    public int getDefaultPropertyIndex(){return 0;}

    public MethodDescriptor[] getMethodDescriptors(){ return null;}

    public BeanInfo[] getAdditionalBeanInfo(){ return null;}

    public Image getIcon(int param){return null;}


}
