/*
 * Keeps an ordered list of geographic sample points and a list of listeners. Adding or clearing
 * points notifies no one; a caller must then call notifySamplePointListeners, which gives the
 * points and their colours to the marker layer and then sends an event to each listener. A point's
 * colour depends only on its index, so getColour returns the colour the marker layer got.
 */
package au.jalrara.dmpl.plot.event;

import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.Geometry;
import au.jalrara.dmpl.plot.layers.MarkerDataLayer;
import au.jalrara.dmpl.plot.primitives.SamplePoints;

import java.awt.Color;
import java.util.Vector;

/**
 * A sample point is defined as anywhere on the globe
 */

public class SamplePointHandler {

    private Vector spListeners = null;
    private Vector samplePoints = null;
    private Geometry cachedGeometry = null;
    /**
     * Thirteen colours assigned by index modulo 13, so point 13 wraps back to red.
     */
    private static final Color[] markerColours = {Color.red, Color.blue,
        Color.orange, Color.magenta, Color.lightGray, Color.black, Color.cyan,
        Color.green, Color.yellow, Color.pink, Color.darkGray, Color.white,
        Color.gray};

    public SamplePointHandler() {
        samplePoints = new Vector();
        spListeners = new Vector();
    }

    public Vector getSamplePoints() {
        return samplePoints;
    }

    public void addSamplePoint(GeoPoint geoPoint) {
        samplePoints.add(geoPoint);
    }

    public void removeAllSamplePoints() {
        samplePoints.removeAllElements();
    }

   public void addSamplePointListener(SamplePointListener spl) {
      if (spListeners!=null) {
         spListeners.addElement(spl);
      }
   }

   public void removeSamplePointListener(SamplePointListener spl) {
      if (spListeners!=null) {
         spListeners.removeElement(spl);
      }
   }

    public void notifySamplePointListeners(int id, MarkerDataLayer spMarkerDL) {
        try {
            GeoPoint[] positions = null;
            Color[] colours = null;
            SamplePoints p = null;
            // With no points, positions and colours stay null, so the marker layer gets null
            // arrays and the event carries a null SamplePoints.
            if (samplePoints.size() != 0) {
                positions = new GeoPoint[samplePoints.size()];
                colours = new Color[samplePoints.size()];
                for (int i = 0; i < samplePoints.size(); i++) {
                    positions[i] = (GeoPoint) samplePoints.elementAt(i);
                    colours[i] = markerColours[i % markerColours.length];
                }
                p = new SamplePoints(positions, colours);
            }
            spMarkerDL.setMarkers(positions, colours);
            //notify sample point listeners
            SamplePointEvent spe = new SamplePointEvent(this, id, p);
            SamplePointListener target;
            synchronized (this) {
                if (spListeners == null) {
                    return;
                }
            }
            for (int i = 0; i < spListeners.size(); i++) {
                //process events in same thread
                target = ((SamplePointListener) spListeners.elementAt(i));
                // Only a CHANGED id reaches listeners; for any other id the event is built but no
                // listener is called.
                switch (spe.getID()) {
                    case SamplePointEvent.CHANGED:
                        target.samplePointsChanged(spe);
                }
            }
        } catch (Exception ex) {
            GUIUtilities.displayException(ex);
        }
    }

    public Color getColour(GeoPoint gp) {
        boolean found = false;
        int i = 0;
        for (; i < samplePoints.size() && !found; i++) {
            // The break skips the loop's i++, so i is the index of the first equal point; with
            // duplicates, the first one's colour wins.
            if (gp.equals(samplePoints.elementAt(i))) {
                found = true;
                break;
            }
        }
        if (found) {
            int jj = i % markerColours.length;
            return markerColours[i % markerColours.length];
        }
        // Gray is also the palette's last entry, so a gray result can also be a real match at
        // index 12 or 25.
        return Color.gray;
    }
}
