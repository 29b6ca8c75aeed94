/*
 * Looks up a ShapeStyle from a shape type plus either indexed properties or a style name, and
 * supplies the legend StyleKey that StyleKey.createPlotKey reads, which may be null.
 */
package au.jalrara.dmpl.geom.readers;

import au.jalrara.app.util.containers.IndexedProperties;

////////////////////////////////////////////////////////////////////////////////
// Class StyleManager
////////////////////////////////////////////////////////////////////////////////
public interface StyleManager
{
  public String getVersion(); //SManager100
  public String getDescription();

  public StyleKey getStyleKey();

  public ShapeStyle getShapeStyle(int shapeType, IndexedProperties properties); //SManager110
  public ShapeStyle getShapeStyle(int shapeType, String styleName); //SManager120
}
