package au.jalrara.dmpl.plot.event;

/**
 * Interface for anyone that wants to hear hotspot events.
 */
public interface HotspotListener {

    /**
     * Called for both on and off events; isHotspot() tells which.
     */
    public void hotspotEventOccured(HotspotEvent event);
}
