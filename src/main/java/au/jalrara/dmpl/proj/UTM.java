package au.jalrara.dmpl.proj;

import java.io.Serializable;

/**
 * Extension of TransMerc projection with zone mechanism
 */
public class UTM extends TransMerc implements Serializable {
	// Prefix used in the projection specification string
	public static final String PROJ_PREFIX = "utm";
	// South or North
	protected boolean south;

	public UTM(int zone, boolean south) {
		// Central meridian = zone*6 - 183. Zone 1 gives -177 and zone 55 gives 147.
		super(zone*6-183,0.9996);
		this.south = south;
		// The southern hemisphere uses a false northing of 10,000,000, which keeps northings
		// positive.
		if (south)
			setFalseCoords(new EastNorth(500000.0, 10000000.0));
		else
			setFalseCoords(new EastNorth(500000.0, 0.0));
	}

	// Get the utm zone - UTM standard
	public int getZone() {
		// Reverses the constructor's formula: a meridian of 147 gives 330 / 6 = 55.
		return (int) (super.getCentralMeridian() + 183.0) / 6;
	}
	/**
	 * Only the central meridian changes. The hemisphere and the false coordinates stay as the
	 * constructor set them.
	 */
	public void setZone(int zone) {
		super.setCentralMeridian(zone*6-183);
	}

	public String toString() {
		String info = "proj=" + PROJ_PREFIX + " zone=" + getZone();
		if (south)
			info += " south";
		info += " " + getEllipsoid();
		return info;
	}
}
