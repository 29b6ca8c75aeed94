/*
 * An event marking a geographic point as hot or not, optionally with the screen pixel where it
 * happened and a map of extra data. Every constructor ends in the four-argument one, which sets
 * source, flag and both locations. Data is attached afterwards, either by the five-argument
 * constructor or by setData.
 */
package au.jalrara.dmpl.plot.event;

import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.dmpl.geom.GeoPoint;

import java.awt.Point;
import java.util.EventObject;

/**
 * An event that indicates a significant event at a particular location; it
 * has a flag to indicate whether to turn it ON or OFF.
 */
public class HotspotEvent extends EventObject {
   
    private boolean toggle = false;
    private GeoPoint geoLocation;
    /**
     * Null when the event is built by either constructor that takes no Point.
     */
    private Point screenLocation = null;
    /**
     * Null unless given to a constructor or setData, and replaceable after the event is created.
     */
    IndexMap<String,Object> data;
    
    public HotspotEvent(Object source, boolean hot, GeoPoint xy) {
      this(source,hot,xy,null, null);
    }

   public HotspotEvent(Object source, boolean hot, GeoPoint xy, IndexMap<String,Object> d) {
      this(source,hot,xy, null, d);
   }
    
   public HotspotEvent(Object source, boolean hot, GeoPoint xy, Point screenp) {
        super(source);
        this.toggle = hot;
        this.geoLocation = xy;
        this.screenLocation = screenp;
   }
   
   public HotspotEvent(Object source, boolean hot, GeoPoint xy, Point screenp, IndexMap<String,Object> d) {
        this(source,hot,xy,screenp);
        this.data = d;
   }

    public GeoPoint getGeoLocation() {
        return geoLocation;
    }

    public Point getScreenLocation() {
        return screenLocation;
    }
    
    public boolean isHotspot() {
        return toggle;
    }

   public IndexMap<String, Object> getData() {
      return data;
   }

   public void setData(IndexMap<String, Object> data) {
      this.data = data;
   }

}
