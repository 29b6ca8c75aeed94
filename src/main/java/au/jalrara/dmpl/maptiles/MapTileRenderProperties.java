package au.jalrara.dmpl.maptiles;

/**
 * A marker interface that indicates that an implementing class is for holding
 * user specified rendering properties associated with a particular {@link MapTile}.
 * 
 */
public interface MapTileRenderProperties {

}
