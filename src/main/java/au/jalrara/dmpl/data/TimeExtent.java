package au.jalrara.dmpl.data;

import java.text.DateFormat;
import java.util.Date;

/**
 * This class is used to maintain a range of time
 */
public class TimeExtent
{
	/**
	 * noTime records whether times were ever set. The date-setting constructors and setters clear
	 * it.
	 */
	private Date startTime;

	private Date endTime;

    // A class may not handle the TimeExtent and hence we need
    // to flag whether the class has set the TimeExtent or not.
    private boolean noTime = true;
    
	/**
	 * The constructor
	 *
	 * @param startTime Start time 
	 * @param endTime End time
	 */
	public TimeExtent(Date startTime, Date endTime)
	{
		this.startTime = startTime;
		this.endTime = endTime;
        this.noTime = false;
	}

	/**
	 * The constructor
	 * @param extent TimeExtent
	 */
	public TimeExtent(TimeExtent extent)
	{
		// The Date objects are shared, not copied. noTime becomes false even if the source had
		// none, and a null extent throws NullPointerException.
		this.startTime = extent.getStartTime();
		this.endTime = extent.getEndTime();
        this.noTime = false;
	}

    /**
     * The constructor
     * @param noTime whether no time has been set
     */
    public TimeExtent(boolean noTime)
    {
        // Start and end stay null, even when noTime is false.
        this.noTime = noTime;
    }

    /**
     * Set the start time of the time extent.
     *
     * @param startTime Start time.
     */
    public void setStartTime(Date startTime)
    {
        this.startTime = startTime;
        this.noTime = false;
    }

	/**
	 * Get the start time of the time extent.
	 *
	 * @return The start time.
	 */
	public Date getStartTime()
	{
		return this.startTime;
	}

	/**
	 * Set the end time of the time extent.
	 *
	 * @param endTime End time.
	 */
	public void setEndTime(Date endTime)
	{
		this.endTime = endTime;
        this.noTime = false;
	}

	/**
	 * Get the end time of the time extent.
	 *
	 * @return The end time.
	 */
	public Date getEndTime()
	{
		return this.endTime;
	}

    /**
     * Set the time flag; setting it clears the start and end times.
     *
     * @param noTime whether no time is set
     */
    public void setNoTime(boolean noTime)
    {
        this.noTime = noTime;
        // Only true clears the times. false drops the flag and keeps whatever times are held.
        if (noTime) setNoTime();
    }

    /**
     * Set the time flag and clear the start and end times.
     */
    public void setNoTime()
    {
        this.noTime = true;
        this.startTime = null;
    	this.endTime = null;
    }
    
    /**
     * Get the time flag.
     *
     * @return true if no time is set.
     */
    public boolean getNoTime()
    {
        return this.noTime;
    }

    /**
	 * Overridden to test two extents for equality.
	 *
	 * @param obj The object to be tested.
	 *
	 * @return True if it is equal.
	 */
	public boolean equals(Object obj)
	{
		boolean isEqual = false;

		if (obj != null && (obj instanceof TimeExtent))
		{
			TimeExtent timeExtent = (TimeExtent) obj;
			// Ignores noTime. Null start or end times are equal only to null.
			if ((this.startTime == null ? timeExtent.startTime == null : this.startTime.equals(timeExtent.startTime))
				&& (this.endTime == null ? timeExtent.endTime == null : this.endTime.equals(timeExtent.endTime)))
			{
				isEqual = true;
			}
		}

		return isEqual;
	}

	/**
	 * Test for containment of another extent or time.
	 *
	 * @param obj The extent or time to be tested.
	 * @return True if it contains the other extent or time.
	 */
	public boolean contains(Object obj)
	{
		boolean contains = false;

		if (obj == null)
		{
			return false;
		}
		else if (obj instanceof TimeExtent)
		{
			TimeExtent timeExtent = (TimeExtent) obj;
			// Uses strict comparisons, so an extent never contains itself or its own endpoints.
			// For example, 10:00 to 12:00 does not contain 10:00 or the same extent.
			if (this.startTime.before(timeExtent.startTime)
				&& this.endTime.after(timeExtent.endTime))
			{
				contains = true;
			}
		}
		else if (obj instanceof Date)
		{
			Date d = (Date)obj;
			if (this.startTime.before(d) && this.endTime.after(d))
			{
				contains = true;
			}
		}

		return contains;
	}

	/**
	 * Overridden to return hash code.
	 */
	public int hashCode()
	{
		// Uses the same two fields as equals, so equal extents hash alike. A null time hashes
		// as 0.
		return (this.startTime == null ? 0 : this.startTime.hashCode())
			+ (this.endTime == null ? 0 : this.endTime.hashCode());
	}

	/**
	 * Overridden to show extent.
	 */
	public String toString()
	{
		// Unset times print as "null".
		return "[" + this.startTime + " to " + this.endTime + "]";
	}
	
	/**
	 * Outputs a string formatted with a given date format
	 * @param format the date format to use
	 * @return the formatted start and end times separated by "-"
	 */
	public String toString(DateFormat format) {
		// Joined with "-". This is ambiguous if the date format itself emits "-".
		return format.format(startTime) + "-" + format.format(endTime);
	}
}
