/*
 * Central registry and formatting hub for the library, reached through a lazily created singleton.
 * Coastline readers, map-tile readers and data handlers are stored by name in separate indexed
 * maps. Each is wrapped in an entry that also keeps a description. The default keys from
 * DMPLConstants choose the readers used to build coastline and topography display layers. Unit and
 * time zone settings live in named property maps with map-wide fallbacks, and each write is
 * broadcast to listeners registered under that map's name. Formatting calls either delegate to the
 * current user's environment or use plain toString conversions.
 */
package au.jalrara.dmpl;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Loggable;
import au.jalrara.app.ui.ColourTable;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.dmpl.coast.CoastUtilities;
import au.jalrara.dmpl.coast.CoastlineDataLayer;
import au.jalrara.dmpl.coast.CoastlineReader;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.maptiles.CachedMapTileReader;
import au.jalrara.dmpl.maptiles.MapTileDataLayer;
import au.jalrara.dmpl.maptiles.MapTileFactory;
import au.jalrara.dmpl.maptiles.MapTileReader;
import au.jalrara.dmpl.maptiles.MapTileRenderProperties;
import au.jalrara.dmpl.maptiles.readers.RecurrentNestedTiledImageReader;
import au.jalrara.dmpl.maptiles.readers.TiledImageRenderProperties;
import au.jalrara.dmpl.plot.primitives.ColourAxis;
import au.jalrara.dmpl.plot.primitives.DataLayer;
import au.jalrara.dmpl.proj.LatLong;

import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public class DMPLFeatureManager extends Loggable implements DMPLConstants, PropertyChangeListener {
	private static DMPLFeatureManager _THIS = null;
	
	/**
	 * Pairs a registered reader or handler with its name and an optional description; the name is
	 * the same string used as the map key.
	 */
	private class FeatureEntry <T> {
		String description;
		String name;
		T      reader;
		
		protected String getDescription () {
			return description;
		}
		protected void setDescription (String description) {
			this.description = description;
		}
		protected String getName () {
			return name;
		}
		protected void setName (String name) {
			this.name = name;
		}
		protected T getReader () {
			return reader;
		}
		protected void setReader (T reader) {
			this.reader = reader;
		}
		
		protected FeatureEntry (String name, String desc, T reader) {
			this.description = desc;
			this.name        = name;
			this.reader      = reader;
		}
		
		/**
		 * Three kinds of match: a plain String is compared with the name, another entry is
		 * compared by name, and an object of the reader's class matches only when it is the very
		 * same reader instance.
		 */
		public boolean equals (Object o) {
			if (o instanceof String)
				return name.equals (o);
			else if (o != null && this.getClass ().isAssignableFrom (o.getClass ()))
				return this.name.equals (((FeatureEntry<?>)o).getName ());
			else if (o != null && this.reader.getClass ().isAssignableFrom (o.getClass ()))
				if (reader == o)
					return true;
				else
					return false;
			return false;
		}
		
	}
	
	/**
	 * Registries keyed by name; the DEFAULT_* constants select the entries that the no-argument
	 * getters use.
	 */
	IndexMap <String, FeatureEntry <CoastlineReader>>	coastlines   = new IndexMap <String, FeatureEntry <CoastlineReader>> ();
	IndexMap <String, FeatureEntry <MapTileReader>>  	maptilereaders		= new IndexMap <String, FeatureEntry <MapTileReader>>();
	IndexMap <String, FeatureEntry <DataHandler>> 	   datareaders	 	= new IndexMap <String, FeatureEntry <DataHandler>> ();
	/**
	 * unitMap holds one property set per map name such as DMPL_SPEED, created on first write.
	 * defaultUnits is keyed by the map name itself, not by the per-context key, and supplies one
	 * fallback value for a whole map.
	 */
	IndexMap <String, IndexedProperties> 			   unitMap			= new IndexMap <String, IndexedProperties> ();
	IndexedProperties                                  defaultUnits     = new IndexedProperties ();
	
	protected String			   coordinate_format	=	"imperial";
	/**
	 * Zone ID that getTimeZone both returns and records for a key that has no stored zone.
	 */
	protected String			   defaultTimeZone		=	"UTC";
	protected String			   defaultVectorPresentation	=	"arrow";
	protected String			   defaultWindPresentation		=   "arrow";
	protected int				   defaultDecimalPlaces	=   4;
	
	private DMPLFeatureManager () {
		// Registering here means the first getInstance call needs a current user whose environment
		// is already available.
		ApplicationManager.getInstance ().getCurrentUser ().getUserEnvironment ().addPropertyChangeListener (this);
	}
	
	public static DMPLFeatureManager getInstance () {
		// Built on the first call, then the same instance is returned on every later call.
		return _THIS == null? (_THIS = new DMPLFeatureManager ()): _THIS;
	}
	
	public DataHandler getDataHandler (String key) {
		FeatureEntry <DataHandler> fdh = datareaders.get (key);
		return fdh != null? fdh.getReader (): null;
	}
	public void addDataHandler (String key, DataHandler handler) {
		// Data handlers are always stored without a description.
		datareaders.add (key, new FeatureEntry <DataHandler> (key, null, handler));
	}
	
	public boolean hasDataHandler (String key) {
		return datareaders.containsKey (key);
	}
	
	public boolean hasDataHandler (DataHandler handler) {
		return datareaders.containsValue (handler);
	}
	
	public MapTileReader getMapTileReader (String key) {
		FeatureEntry <MapTileReader> fdh = maptilereaders.get (key);
		return fdh != null? fdh.getReader (): null;
	}
	
	public MapTileReader getTopographyReader () {
		if (hasMapTileReader (DEFAULT_TOPOGRAPHY) == false)
			return null;
		MapTileReader r = getMapTileReader (DEFAULT_TOPOGRAPHY);
		// A reader that is already cached is returned as it is. Any other reader is wrapped in a
		// nested reader, given the pair 360, -360, and then in a cache. That wrapper is built anew
		// on each call and never stored back, so a caller that wants one shared cache must keep
		// the returned reader.
		if (r instanceof CachedMapTileReader)
			return r;
		else
			return new CachedMapTileReader (new RecurrentNestedTiledImageReader (r, new double [] {360, -360})); 
	}
	
	public MapTileReader getMapTileReader () {
		if (hasMapTileReader (DEFAULT_MAPTILEREADER) == false)
			return null;
		MapTileReader r = getMapTileReader (DEFAULT_MAPTILEREADER);
		// Same wrapping rule as getTopographyReader, applied to the default map-tile reader.
		if (r instanceof CachedMapTileReader)
			return r;
		else
			return new CachedMapTileReader (new RecurrentNestedTiledImageReader (r, new double [] {360, -360})); 
	}
	
	public void addMapTileReader (String key, String tilefile) {
		addMapTileReader (key, null, tilefile);
	} 
	
	public void addMapTileReader (String key, String description, String tilefile) {
		try {
			// A null reader from the factory registers nothing, and an IOException is logged
			// through error rather than thrown. The caller therefore gets no sign of failure and
			// must check hasMapTileReader to know whether the key was added.
			MapTileReader mr = MapTileFactory.getInstance ().getMapTileReader (tilefile);
			if (mr != null)
				maptilereaders.add (key, new FeatureEntry <MapTileReader> (key, description, mr));
		} catch (IOException ie) {
			this.error (ie);
		}
	}
	
	public void addMapTileReader (String key, MapTileReader reader) {
		addMapTileReader (key, null, reader);
	}
	
	public void addMapTileReader (String key, String desc, MapTileReader reader) {
		maptilereaders.add (key, new FeatureEntry <MapTileReader> (key, desc, reader));
	}
	
	public boolean hasMapTileReader (String key) {
		return maptilereaders.containsKey (key);
	}
	
	public boolean hasMapTileReader (MapTileReader reader) {
		return maptilereaders.containsValue (reader);
	}
	
	public CoastlineReader getCoastlineReader () {
		return getCoastlineReader (DEFAULT_COASTLINEREADER);
	}
	
	public CoastlineReader getCoastlineReader (String key) {
		FeatureEntry <CoastlineReader> fdh = coastlines.get (key);
		return fdh != null? fdh.getReader (): null;
	}
	
	public void addCoastlineReader (String key, String coastfile) {
		try {
			// As with the file-based map-tile variant, a null reader or an IOException leaves the
			// registry unchanged and only logs.
			CoastlineReader reader = CoastUtilities.getCoastlineReader (coastfile);
			if (reader != null)
				coastlines.add (key, new FeatureEntry <CoastlineReader> (key, null, reader));
		} catch (IOException ie) {
			this.error (ie);
		}
	}
	
	public void addCoastlineReader (String key, CoastlineReader reader) {
		addCoastlineReader (key, null, reader);
	}
	
	public void addCoastlineReader (String key, String desc, CoastlineReader reader) {
		coastlines.add (key, new FeatureEntry <CoastlineReader> (key, desc, reader));
	}
	
	public boolean hasCoastlineReader (String key) {
		return coastlines.containsKey (key);
	}
	
	public boolean hasCoastlineReader (CoastlineReader reader) {
		return coastlines.containsValue (reader);
	}
	
	public DataLayer createDataLayer (CoastlineReader cr) {
		return new CoastlineDataLayer (cr, true, false);
	}
	
	public DataLayer createDataLayer (MapTileReader cr, MapTileRenderProperties props) {
		// The shared factory turns the reader into an accessor before the layer is built; the
		// array overload below renders with several property sets.
		return new MapTileDataLayer (MapTileFactory.getInstance (). getMapTileAccessor (cr), props);
	}
	
	public DataLayer createDataLayer (MapTileReader cr, MapTileRenderProperties [] props) {
		return new MapTileDataLayer (MapTileFactory.getInstance (). getMapTileAccessor (cr), props);
	}
	
	public boolean hasTopographyReader () {
		return hasMapTileReader (DEFAULT_TOPOGRAPHY);
	}
	
	public DataLayer getCoastLineDataLayer () {
		if (hasCoastlineReader (DEFAULT_COASTLINEREADER) == false)
			return null;
		// Returns null instead of a layer when no default coastline reader is registered.
		return new CoastlineDataLayer (getCoastlineReader (), true, false);
	}
	
	public DataLayer getTopoDataLayer () {
		// Uses colour tables named Topography and Bathymetry.
		return getTopoDataLayer (new ColourTable ("Topography"), new ColourTable ("Bathymetry"));
	}
	
	public DataLayer getTopoDataLayer (ColourTable topo, ColourTable bathy) {
		if (hasTopographyReader () == false)
			return null;
		MapTileReader tr = getTopographyReader ();
		// Two property sets split at zero. The bathymetry set pairs a colour axis from -4000 to 0
		// with the range -10000 to 0. The topography set pairs a colour axis from 0 to 1250 with
		// the range 0 to 15000.
		TiledImageRenderProperties bathyProps = new TiledImageRenderProperties (new ColourAxis (-4000, 0, bathy, false), -10000, 0);
		TiledImageRenderProperties topoProps  = new TiledImageRenderProperties (new ColourAxis (0, 1250, topo, false), 0, 15000);
		MapTileDataLayer topoDL = new MapTileDataLayer (MapTileFactory.getInstance ().getMapTileAccessor (tr),
						  																new TiledImageRenderProperties [] {bathyProps, topoProps});
		return topoDL;
	}
	
	private boolean hasMapEntry (String key) {
		return unitMap.containsKey (key);
	}
	
	public void setMapEntry (String map, String key, String value) {
		IndexedProperties props = null;
		// The property set for a map is created and registered before the first write, so later
		// reads find it.
		if (hasMapEntry (map) == false) {
			props = new IndexedProperties (map);
			unitMap.add (map, props);
		} else
			props = unitMap.get (map);
		Object old = props.setProperty (key, value);
		// Fired on every write, even when the value is unchanged. Listeners under the map name
		// receive the entry key as the property name, with whatever setProperty returned as the
		// old value.
		this.firePropertyChangeEvent (map, key, old, value);
	}
	
	public String getMapEntry (String map, String key) {
		IndexedProperties props = null;
		// Lookup order is the key's value in the named map, then the map-wide default in
		// defaultUnits, then null. For example, with no DMPL_SPEED map yet and defaultUnits
		// holding DMPL_SPEED, getSpeedUnit returns that default for any key.
		if (hasMapEntry (map) == false) {
			if (defaultUnits.containsKey (map))
				return defaultUnits.getProperty (map);
			else
				return null;
		} else
			props = unitMap.get (map);
		if (props.contains (key))
			return props.getProperty (key);
		else if (defaultUnits.containsKey (map))
			return defaultUnits.getProperty (map);
		else
			return null;
	}
	
	public String getSpeedUnit (String key) {
		return getMapEntry (DMPL_SPEED, key);
	}
	public String getTimeUnit (String key) {
		return getMapEntry (DMPL_TIME, key);
	}
	public TimeZone getTimeZone (String key) {
		String entry = getMapEntry (DMPL_TIMEZONE, key);
		// A missing zone is filled with defaultTimeZone and stored for the key, so on first use
		// this getter writes an entry and fires a change event; later calls read the stored ID.
		// TimeZone.getTimeZone yields GMT for an ID it does not recognise.
		if (entry == null) {
			TimeZone defTZ = TimeZone.getTimeZone (defaultTimeZone);
			setMapEntry (DMPL_TIMEZONE, key, defaultTimeZone);
			return defTZ;
		} else {
			return TimeZone.getTimeZone (entry);
		}	
	}
	public String getHeightUnit (String key) {
		return getMapEntry (DMPL_HEIGHT, key);
	}
	public String getDistanceUnit (String key) {
		return getMapEntry (DMPL_DISTANCE, key);
	}
	
	public void setSpeedUnit (String key, String v) {
		setMapEntry (DMPL_SPEED, key, v);
	}
	public void setTimeUnit (String key, String v) {
		setMapEntry (DMPL_TIME, key, v);
	}
	public void setTimeZone (String key, TimeZone tz) {
		// Stored as an ID so that getTimeZone can rebuild the zone from the string.
		String tzStr = tz.getID();
		setMapEntry (DMPL_TIMEZONE, key, tzStr);
	}
	public void setHeightUnit (String key, String v) {
		setMapEntry (DMPL_HEIGHT, key, v);
	}
	public void setDistanceUnit (String key, String v) {
		setMapEntry (DMPL_DISTANCE, key, v);
	}
	
	public void propertyChange (PropertyChangeEvent pce) {
		
		
	}
	
	public String format (Point2D point) {
		// LatLong points get labelled latitude and longitude text separated by a tab; any other
		// point uses its own toString.
		if (point instanceof LatLong)
			return new StringBuilder ("Latitude: ").append (
							((LatLong)point).getLatString ()).append ("\t Longitude: ").append (
							((LatLong)point).getLongString ()).toString();
		else
			return point.toString ();
	}
	
	public String formatDecimal (Number n) {
		
		return n.toString();
	}
	
	public String formatDecimal (double n) {
		// Full Double.toString output with no rounding: for example, 2.5 gives "2.5" and 1e-5
		// gives "1.0E-5".
		return Double.toString(n);
	}
	
	public String formatCurrentSpeed (double speed) {
		// The speed, depth, height and distance formatters all end in formatDecimal; the topo and
		// sea distance variants get there through formatDistance.
		return formatDecimal(speed);
	}
	
	public String formatWindSpeed (double speed) {
		return formatDecimal(speed);
	}
	
	public String formatSeaDepth (double h) {
		return formatDecimal(h);
	}
	
	public String formatTopoHeight (double h) {
		return formatDecimal(h);
	}
	
	public String formatDistance (double h) {
		return formatDecimal(h);
	}
	
	public String formatTopoDistance (double h) {
		return formatDistance(h);
	}
	
	public String formatSeaDistance (double h) {
		return formatDistance(h);
	}
	
	public String formatTime (Date h) {
		return ApplicationManager.getInstance ().getCurrentUser ().getUserEnvironment ().formatTime (h);
	}
	
	public String formatTime (Date h, TimeZone zone) {
		// Any "GMT" in the environment's formatted text is rewritten as "UTC".
		return ApplicationManager.getInstance ().getCurrentUser ().getUserEnvironment ().formatTime (h, zone).replace ("GMT",  "UTC");
	} 
	
	public String formatLongTime (Date h, TimeZone zone) {
		// Same GMT-to-UTC rewrite as formatTime; the -1 is passed straight through to the
		// environment.
		return ApplicationManager.getInstance ().getCurrentUser ().getUserEnvironment ().formatTime (h, zone, -1).replace ("GMT",  "UTC");
	}
	
	public String formatCurrency (double h) {
		return ApplicationManager.getInstance ().getCurrentUser ().getUserEnvironment ().formatCurrency (h);
	}
	
	public String formatPoint (Point2D p) {
		return ApplicationManager.getInstance ().getCurrentUser ().getUserEnvironment ().formatPoint (p);
	}
	
	/**
	 * Per-context listener lists, keyed by the context string that setMapEntry passes as the map
	 * name; the map itself is created on first use.
	 */
	IndexMap <String, Vector <PropertyChangeListener>> propertyListeners = null;
	
	protected Vector <PropertyChangeListener> getPropertyChangeListener (String key) {
		// Any unseen context gets an empty list here, so a remove or a fire for an unknown context
		// still leaves an empty entry behind.
		if (propertyListeners == null)
			propertyListeners = new IndexMap <String, Vector <PropertyChangeListener>> ();
		Vector <PropertyChangeListener> ll = propertyListeners.get (key);
		if (ll == null) {
			ll = new Vector <PropertyChangeListener> ();
			propertyListeners.add (key, ll);
		}
		return ll;
	}
	
	public void addPropertyChangeListener (String context, PropertyChangeListener l) {
		Vector <PropertyChangeListener> ll = getPropertyChangeListener (context);
		// Duplicates are not checked, so a listener added twice is called twice for each event.
		ll.add (l);
	}
	
	public void removePropertyChangeListener (String context, PropertyChangeListener l) {
		// Null listeners are ignored on removal but not on add.
		if (l == null)
			return;
		Vector <PropertyChangeListener> ll = getPropertyChangeListener (context);
		ll.remove (l);
	}
	
	protected void firePropertyChangeEvent (String context, String key, Object oldval, Object newval) {
		Vector <PropertyChangeListener> ll = getPropertyChangeListener (context);
		PropertyChangeEvent e = new PropertyChangeEvent (this, key, oldval, newval);
		// The context goes into the propagation ID so that a listener registered under several
		// contexts can tell which one changed.
		e.setPropagationId (context);
		// Listeners run one after another in registration order, on the thread that made the
		// change.
		for (int i = 0; i < ll.size (); i++)
			ll.elementAt (i).propertyChange(e);
	}
}
