package au.jalrara.app.ui;

import au.jalrara.app.Loggable;
import au.jalrara.app.user.RoleList;

/**
 * This class captures a user mode.
 */
public class ModeInfo extends Loggable
{
    /**
     * description field
     */
    private String description = null;

    /**
     * roles field
     */
	private RoleList roles = null;

    /**
     * ctor.
     */
    public ModeInfo()
    {
    }

	/**
	 * ctor to set a RoleList.
	 */
	public ModeInfo(RoleList r)
	{
	    this();
		// The RoleList is kept by reference, not copied.
		roles = r;
	}

	/**
	 * ctor to set all fields.
	 */
	private ModeInfo(String name, String desc, RoleList r)
	{
	    // This is used only by clone() to copy the name and description.
	    this();
		roles = r;
		setName(name);
		setDescription(desc);
	}

    /**
     * Get description.
     * @return String
     */
	@Override
	public String getDescription()
	{
		return description;
	}

    /**
     * Set description.
     * @param description String
     */
    @Override
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
	 * Get roles.
	 * @return RoleList
	 */
	public RoleList getRoles()
	{
		return roles;
	}

	/**
	 * Overridden clone method to create a clone of this object.
	 * @return Object
	 */
	@Override
	public Object clone()
	{
		// The copy shares the same RoleList instance with this object.
		return new ModeInfo(getName(), getDescription(), roles);
	}
}
