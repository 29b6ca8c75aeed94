/*
 * Receives the event SamplePointHandler sends when notified with a CHANGED id.
 */
package au.jalrara.dmpl.plot.event;

import java.util.EventListener;

public interface SamplePointListener extends EventListener {

    public void samplePointsChanged(SamplePointEvent ev);
}
