/*
 * Holds one postal location as plain fields: each setter stores its argument as given and each
 * getter returns the stored value, with no checks, so any field except the id reads back null
 * until it is set. The id is written through setLoctionId and read through getLocationId.
 */
package au.jalrara.app.user;

import java.util.Date;

/**
 * A postal location of an individual, as read from the location table by IndividualRDBAdaptor.
 */
public class Location
{
    /**
     * Stays -1 until setLoctionId is called, so a location that has not been given an id reads
     * back as -1.
     */
    int locationId = -1;
    String type;
    String address1;
    String address2;
    String city;
    String state;
    String zipCode;
    String country;
    String phone;
    String fax;
    /**
     * Both dates keep the Date objects passed in, so a later change to a passed Date shows through
     * getStartDate or getEndDate.
     */
    Date startDate;
    Date endDate;

    public Location()
    {
    }

    public void setLoctionId(int locationId)
    {
        this.locationId = locationId;
    }
    public void setType(String type)
    {
        this.type = type;
    }
    public void setAddress1(String address1)
    {
        this.address1 = address1;
    }
    public void setAddress2(String address2)
    {
        this.address2 = address2;
    }
    public void setCity(String city)
    {
        this.city = city;
    }
    public void setState(String state)
    {
        this.state = state;
    }
    public void setZipCode(String zipCode)
    {
        this.zipCode = zipCode;
    }
    public void setCountry(String country)
    {
        this.country = country;
    }
    public void setPhone(String phone)
    {
        this.phone = phone;
    }
    public void setFax(String fax)
    {
        this.fax = fax;
    }
    public void setStartDate(Date startDate)
    {
        this.startDate = startDate;
    }
    public void setEndDate(Date endDate)
    {
        this.endDate = endDate;
    }
    public int getLocationId()
    {
        return locationId;
    }
    public String getType()
    {
        return type;
    }
    public String getAddress1()
    {
        return address1;
    }
    public String getAddress2()
    {
        return address2;
    }
    public String getCity()
    {
        return city;
    }
    public String getState()
    {
        return state;
    }
    public String getZipCode()
    {
        return zipCode;
    }
    public String getCountry()
    {
        return country;
    }
    public String getPhone()
    {
        return phone;
    }
    public String getFax()
    {
        return fax;
    }
    public Date getStartDate()
    {
        return startDate;
    }
    public Date getEndDate()
    {
        return endDate;
    }
}
