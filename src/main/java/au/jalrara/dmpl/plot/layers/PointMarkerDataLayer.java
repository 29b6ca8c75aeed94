/*
 * Draws a set of map positions as two-tone round markers. setMarkers copies the position and
 * colour arrays under the object lock and then notifies data layer listeners. drawData, also
 * synchronized, converts each position to screen coordinates. It paints a darker disc of
 * symbolSize pixels with a disc two thirds that size in the marker colour on top.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.ui.Draw;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;

import java.awt.Color;
import java.awt.Graphics;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.io.Serializable;

public class PointMarkerDataLayer extends MarkerDataLayer implements Serializable {

  private GeoPoint[] positions = null;

  private Color[] colours = null;

  private float symbolSize = 10;

  protected transient PropertyChangeSupport changes = new PropertyChangeSupport(this);

  protected transient VetoableChangeSupport vetos = new VetoableChangeSupport(this);
 
  
  @Override
  public synchronized void drawData(Graphics g, PlotRegionGraphics prg) throws PlotException {

    if (positions == null)
      return;
    if(prg == null)
      return;
    
    // colours is indexed alongside positions, so it needs at least as many entries.
    for(int i = 0; i < positions.length; i++) {
      GeoPoint p = prg.toScreen(positions[i]);
      
      // darker outer disc with the marker colour drawn inside it
      float half = symbolSize/2;
      
      // With symbolSize 10, the outer disc spans 10 pixels from (x-5, y-5), and the inner disc
      // spans about 6.7 pixels around the same centre.
      float ox = (float)p.getX() - half; 
      float oy = (float)p.getY() - half; 
      
      // Color(int) drops any alpha, so the outer ring is always opaque.
      g.setColor(new Color(colours[i].getRGB()).darker());
      Draw.oval(g, ox, oy, symbolSize, symbolSize, true);      
      
      float twoThirds = 2*symbolSize/3;
      ox = (float)p.getX() - twoThirds/2; 
      oy = (float)p.getY() - twoThirds/2; 
      
      g.setColor(colours[i]);
      Draw.oval(g, ox, oy, twoThirds, twoThirds, true);
      
    }

  }

  @Override
  public void setMarkers(GeoPoint[] positions, Color[] colours) {
    synchronized (this) {
      // Both fields are cleared first, so passing null for an array removes the stored markers.
      this.positions = null;
      this.colours = null;
      
      if(positions != null)
        this.positions = positions.clone();

      if(colours != null)
        this.colours = colours.clone();
    }

    // Listeners are notified after the lock is released.
    notifyDataLayerListeners(StateEvent.CHANGED);

    
  }

  @Override
  public String toString() {
    return "PointMarkerDataLayer";
  }

  /**
   * Add a property change listener.
   */

  public void addPropertyChangeListener(PropertyChangeListener pcl) {
    changes.addPropertyChangeListener(pcl);
  }
  
  /**
   * Remove a property change listener.
   */

  public void removePropertyChangeListener(PropertyChangeListener pcl) {
    changes.removePropertyChangeListener(pcl);

  }

  /**
   * Add a vetoable change listener.
   */

  public void addVetoableChangeListener(VetoableChangeListener vcl) {
    vetos.addVetoableChangeListener(vcl);
  }
  
  /**
   * Remove a vetoable change listener.
   */

  public void removeVetoableChangeListener(VetoableChangeListener vcl) {
    vetos.removeVetoableChangeListener(vcl);

  }

  
}
