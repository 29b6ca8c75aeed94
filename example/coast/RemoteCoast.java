import au.jalrara.dmpl.coast.CoastPolyline;
import au.jalrara.dmpl.coast.CoastPolylineIterator;
import au.jalrara.dmpl.coast.CoastUtilities;
import au.jalrara.dmpl.coast.CoastlineReader;
import au.jalrara.dmpl.coast.TileIndex;
import au.jalrara.dmpl.coast.TileIterator;
import au.jalrara.dmpl.geom.GeoExtent;

/**
 * Example client of the coastline server: RemoteCoast host file. Fetches the reader of the file
 * from the server on host (a "" host reads the file here) and prints its extent, then each tile
 * and the points of its polylines.
 */
public class RemoteCoast {
    public static void main(String[] args) throws Exception {
        CoastlineReader reader = CoastUtilities.getCoastlineReader(args[0], args[1]);
        GeoExtent extent = reader.getExtent();
        System.out.println("extent " + extent);
        for (TileIterator tiles = reader.getTileIterator(extent, CoastlineReader.ALL_LEVELS, 0); tiles.hasNext();) {
            TileIndex tile = tiles.nextTileIndex();
            System.out.println("tile " + tile);
            for (CoastPolylineIterator lines = reader.getPolylineIterator(tile); lines.hasNext();) {
                CoastPolyline line = lines.nextCoastPolyline();
                StringBuilder s = new StringBuilder("  level " + line.getLevel() + ":");
                for (int i = 0; i < line.npoints; i++)
                    s.append(" " + line.xpoints[i] + " " + line.ypoints[i]);
                System.out.println(s);
            }
        }
        reader.close();
    }
}
