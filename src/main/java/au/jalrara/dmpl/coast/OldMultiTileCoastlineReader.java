/*
 * Combines several tiled coastline files, each listed in a properties file with a resolution, and
 * serves tiles from the one that suits a requested resolution and region. open reads the
 * properties, opens one TileCoastlineReader per entry and sorts the entries by threshold, largest
 * first. It must run before the query methods, which index into coasts. getTileIterator picks an
 * entry and passes its position to the MultiTileIterator it returns, and getPolylineIterator reads
 * a position back from the MultiTileIndex to route the tile request to that reader.
 */
package au.jalrara.dmpl.coast;

import au.jalrara.app.util.Assert;
import au.jalrara.app.util.containers.TypedProperties;
import au.jalrara.dmpl.geom.GeoExtent;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Reads a set of TILE files listed in a properties file */
public class OldMultiTileCoastlineReader implements CoastlineReader {

   /**
    * Metres per degree of arc; dividing a resolution in metres by it gives degrees, so 1111.2 m
    * becomes 0.01 degrees.
    */
   public static final double METRES_TO_DEGREES=111120.0;

   /**
    * Null until open succeeds and again after close; after a successful open it is sorted by
    * descending threshold.
    */
   protected Coastline[] coasts=null;

   public OldMultiTileCoastlineReader() {
   }

   public static boolean isValid(String name) {
      try {
         TypedProperties p=new TypedProperties();
         FileInputStream file=new FileInputStream(name);
         try {
            p.load(file);
         } finally {
            file.close();
         }
         // Any exception from loading the file or reading the count yields false, as does a count
         // of zero.
         int n=p.getInteger("ncoasts");
         if (n==0) return false;
      } catch(Exception ex) {
         return false;
      }
      return true;
   }

   public void open(String name) throws IOException {
      // Closes the readers from any earlier open before replacing the array.
      close();
      TypedProperties p=new TypedProperties();
      File file=new File(name);
      // Parent directory of the properties file, used to resolve entry filenames that start with
      // ".".
      String dir=file.getAbsoluteFile().getParent();
      FileInputStream stream=new FileInputStream(file);
      try {
         p.load(stream);
      } finally {
         stream.close();
      }
      int n=p.getInteger("ncoasts");
      if (n>0) coasts=new Coastline[n];
      else throw new IOException("No tiled coastline file defined.");
      for (int i=0; i<n; i++) {
         coasts[i]=new Coastline();
         coasts[i].reader=new TileCoastlineReader();
         coasts[i].threshold=p.getDouble("coast"+i+".resolution")/METRES_TO_DEGREES;
         String filename=p.getString("coast"+i+".filename");
         // A leading "." is replaced by the properties file's directory, so "./coast.tile" listed
         // in /data becomes /data/coast.tile.
         if (filename.startsWith(".")) filename=new String(dir+filename.substring(1));
         try {
            coasts[i].reader.open(filename);
         } catch(IOException ex) {
            // Nulling the failed slot keeps close from closing a reader that never opened, while
            // the readers opened earlier are closed before the exception is rethrown.
            coasts[i]=null;
            close();
            throw ex;
         }
      }
      // Exchange sort into descending threshold order, so coasts[0] holds the largest threshold
      // and the last slot the smallest; getTileIterator relies on this order.
      for (int i=0; i<n; i++) {
         for (int j=i+1; j<n; j++) {
            if (coasts[i].threshold<coasts[j].threshold) {
               Coastline tmp=coasts[j];
               coasts[j]=coasts[i];
               coasts[i]=tmp;
            }
         }
      }
   }

   public void close() throws IOException {
      if (coasts!=null) {
         for (int i=0; i<coasts.length; i++) if (coasts[i]!=null) coasts[i].reader.close();
         coasts=null;
      }
   }

   /**
    * Uses the first coast file whose threshold the resolution reaches, if that
    * file contains the region (rectangle2D); otherwise this will just return
    * a multitileiterator for the last one.
    */
   public synchronized TileIterator getTileIterator(Rectangle2D r, int level,double res)
                              throws IOException {
      // Defaults to the last entry, which has the smallest threshold; it is used when res reaches
      // no threshold or the chosen reader's extent does not cover the region.
      int readerIndex = coasts.length-1;
      double x0 = Math.max(-180,r.getMinX());
      double x1 = Math.min(180,r.getMaxX());
      double y0 = Math.max(-90,r.getMinY());
      double y1 = Math.min(90,r.getMaxY());
      // The region clamped to the world range is used only for the containment test; the untrimmed
      // r is passed on to the reader.
      Rectangle2D trimmed =  new Rectangle2D.Double(x0,y0,x1-x0,y1-y0);
      for (int i=0;i<coasts.length;i++) {
         // In descending order the first threshold reached is the largest one not above res; with
         // thresholds 0.09 and 0.009, res 0.05 selects index 1 if its extent contains the region.
         // The loop stops at this entry even when containment fails.
         if(res>=coasts[i].threshold){
            if(coasts[i].reader.getExtent().contains(trimmed)){
               readerIndex = i;
            }
            break;  
         }  
      }
      return new MultiTileIterator(readerIndex,
		   coasts[readerIndex].reader.getTileIterator(r,level,res));
   }

   public synchronized CoastPolylineIterator getPolylineIterator(TileIndex tileIndex)  
                                             throws IOException {
      // The index must be a MultiTileIndex, whose getTileReader value is used as the position in
      // coasts.
      Assert.that(tileIndex instanceof MultiTileIndex);
      int readerIndex = ((MultiTileIndex)tileIndex).getTileReader();
      return coasts[readerIndex].reader.getPolylineIterator(tileIndex);
   }

   public synchronized GeoExtent getExtent() throws IOException {
      // Union of all readers' extents, built on a copy of the first one.
      GeoExtent r=new GeoExtent(coasts[0].reader.getExtent());
      for (int i=1; i<coasts.length; i++) {
         r.add(coasts[i].reader.getExtent());
      }
      return r;
   }

   public void finalize() {
      try {
         close();
      } catch(Exception e) {
      }
   }

   /**
    * Pairs an open tile reader with the threshold, in degrees, that a requested resolution must
    * reach for it to be chosen.
    */
   public class Coastline {

      public double threshold;

      public TileCoastlineReader reader;

   }

}
