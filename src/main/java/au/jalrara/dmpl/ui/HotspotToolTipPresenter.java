package au.jalrara.dmpl.ui;

import au.jalrara.app.Loggable;
import au.jalrara.app.ui.ToolTipWindow;
import au.jalrara.dmpl.plot.event.HotspotEvent;
import au.jalrara.dmpl.plot.event.HotspotListener;

import java.util.Iterator;
import java.util.Map;

/**
 * Presents as a tool tip data associated with a plot primitive element when the mouse rolls over it
 * 
 */
public class HotspotToolTipPresenter extends Loggable implements HotspotListener
{
  private long introTime = -1;
  
  /**
   * The default intro time is -1.
   */
  public HotspotToolTipPresenter()
  {
    this(-1);
  }
  
  /**
   * Creates the presenter with the specified intro time in milliseconds
   * @param intro the intro time in milliseconds
   */
  public HotspotToolTipPresenter(long intro)
  {
    super();
    this.introTime = intro;
  }
  
  @Override
  public void hotspotEventOccured(HotspotEvent e)
  {
    // A tool tip is shown only for hotspot events with non-empty data and a screen location. It is
    // always shown with a 4000 ms duration.
    if (e.isHotspot() && e.getData()!=null && !e.getData().isEmpty() && e.getScreenLocation()!=null)
    {
      //not show if empty map or null coords
      ToolTipWindow.show(mapToString(e.getData()), e.getScreenLocation(), 4000L, introTime);
    }
  }
  
  /**
   * Wrapping in html lets the tool tip render the <br> and &nbsp; markup. Returns null for null or
   * empty maps.
   */
  protected String mapToString(Map map)
  {
    if (map == null || map.isEmpty())
      return null;

    return new StringBuilder("<html>").append(mapToString(map, 0)).append("</html>").toString();
  } 

  /**
   * A nested map is printed one &nbsp; deeper and its own key is omitted. Keys whose value fails
   * valid() get no line break, so the next entry continues on the same line. Keys and values are
   * not HTML-escaped.
   */
  protected String mapToString(Map map, int indent)
  {
    if (map == null || map.isEmpty())
      return "";

    StringBuffer buffer = new StringBuffer();

    for (Iterator it = map.keySet().iterator(); it.hasNext(); )
    {
      Object key = it.next();
      Object val = map.get(key);
      
      if (val instanceof Map)
      {
        buffer.append(mapToString((Map)val, indent+1));
        continue;
      }

      for (int i=0; i<indent; i++)
        buffer.append("&nbsp;");
      
      buffer.append(key);
      if (valid(val))
      {
        buffer.append(" = ");
        buffer.append(String.valueOf(val));
        buffer.append("<br>");
      }
    }

    return buffer.toString();
  }
}
