package au.jalrara.dmpl.coast;

import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPolygon;
import au.jalrara.dmpl.geom.GeoPolyline;
import au.jalrara.dmpl.proj.MapProjection;

import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

/** Reads a lon/lat coordinates from a text file. Files are line based. 
  * Line begining with a # are ignored.  Each line in the file contains
  * a the decimal lon, lat coordinate pair. If a blank line or a line
  * with a # occurs a new polyline is started.  If the final coordinate is
  * the same as the first the polyline is considered to be a polygon. */
public class SimpleCoastlineReader implements CoastlineReader {

   /** The polylines in the coast file */
   Vector polylines=null;

   /** The lon/lat projection used to project x/y coordinates into
     * the polyline coordinates.  If not defined it is assumed that
     * the data is already in WGS projected lon/lat.  The iterators return
     * coordinates in lon/lat. If the projection is not null the polylines 
     * returned are lon/lats */
   MapProjection dataProj=null;  

   public SimpleCoastlineReader() {
   }

   public SimpleCoastlineReader(MapProjection dataProj) {
      this.dataProj=dataProj;
   }

   /**
    * Only files whose first line begins with '#' are recognised; an empty file or a blank first
    * line gives false.
    */
   public static boolean isValid(String name) {
      try (BufferedReader reader=new BufferedReader(new InputStreamReader(new FileInputStream(name)))) {
         String line=reader.readLine();
         if (line==null) return false;
         if (line.length()<1) return false;
         if (line.charAt(0)=='#') return true;
         else return false;
      } catch(Exception ex) {
      }
      return false;
   }

   public void open(String name) throws IOException {
      polylines=new Vector();
      BufferedReader reader=new BufferedReader(new InputStreamReader(new FileInputStream(name)));
      String line=null;
      Vector points=new Vector();
      while ((line=reader.readLine())!=null) {
         // A separator closes the current run, which is kept only when it has at least two points;
         // a lone point is dropped, as at the end of the file.
         if ((line.length()<1)||(line.charAt(0)=='#')) {
            if (points.size()>1) {
               addPolyline(points);
            }
            points=new Vector();
         } else {
            StringTokenizer st=new StringTokenizer(line," \t\n\r");
            // Lines without exactly two tokens are skipped silently; unparsable numbers are
            // reported and that line is dropped.
            if (st.countTokens()==2) {
               try {
                  GeoPoint p=new GeoPoint(Double.valueOf(st.nextToken()).doubleValue(),
                           Double.valueOf(st.nextToken()).doubleValue());
                  // With a data projection, points are stored as lon/lat, not as the file's x/y.
                  if (dataProj!=null) {
                     GeoPoint ll=new GeoPoint();
                     dataProj.inverse(p,ll);
                     points.addElement(ll);
                  } else {
                     points.addElement(p);
                  }
               } catch(Exception ex) {
                  GUIUtilities.displayException(ex);
               }
            }
         }
      }
      if (points.size()>1) {
         addPolyline(points);
      }
      reader.close();
   }

   public void close() throws IOException {
   }

   public TileIterator getTileIterator(Rectangle2D r, int level,double res) 
                              throws IOException {
      // Range 0..0 in both directions yields exactly one tile of ALL_LEVELS; getPolylineIterator
      // ignores the index and returns every polyline.
      return new TileIterator(0,0,0,0,false,ALL_LEVELS,0);
   }

   public CoastPolylineIterator getPolylineIterator(TileIndex tileIndex)  
                                             throws IOException {
      Vector v=new Vector();
      for (int i=0; i<polylines.size(); i++) {
         GeoPolyline pl=(GeoPolyline)polylines.elementAt(i);
         // Polygons get the coast index pair {0,0}; open polylines get {0,npoints-1}, covering the
         // whole line.
         if (pl instanceof GeoPolygon) v.addElement(new CoastPolyline(pl.xpoints,pl.ypoints,
                       pl.npoints,new int[][] {new int[] {0,0}},1,true));
         else v.addElement(new CoastPolyline(pl.xpoints,pl.ypoints,
                       pl.npoints,new int[][] {new int[] {0,pl.npoints-1}},1,false));
      }
      return new CoastPolylineIterator(v);
   }

   public GeoExtent getExtent() throws IOException {
      // Requires open; with no polylines the default GeoExtent is returned.
      GeoExtent fullExtent=polylines.isEmpty() ? new GeoExtent() : new GeoExtent(((GeoPolyline)polylines.elementAt(0)).getExtent());
      for (int i=1; i<polylines.size(); i++) fullExtent.union(((GeoPolyline)polylines.elementAt(i)).getExtent());
      return fullExtent;
   }

   private void addPolyline(Vector points) {
      if (points.size()<1) return;
      double[] x=new double[points.size()];
      double[] y=new double[points.size()];
      for (int i=0; i<x.length; i++) {
         GeoPoint p=(GeoPoint)points.elementAt(i);
         x[i]=p.getX();
         y[i]=p.getY();
      }
      // Closed when there are more than two points and the ends are within a squared distance of
      // 1e-6 (0.001 units apart); the repeated closing point stays in the arrays.
      if ((points.size()>2)&&
          (GeoPoint.distanceSq(x[0],y[0],x[x.length-1],y[y.length-1])<1e-6)) {
         polylines.addElement(new GeoPolygon(x,y,x.length));
      } else {
         polylines.addElement(new GeoPolyline(x,y,x.length));
      }
   }

   /**
    * The old projection must be undone first (forward back to x/y) before the new inverse is
    * applied, otherwise the new inverse would run on lon/lat. The coordinate arrays are replaced,
    * not written in place.
    */
   public void setProjection(MapProjection proj) {
      if (dataProj!=null) {
         for (int i=0; i<polylines.size(); i++) {
            GeoPolyline pl=(GeoPolyline)polylines.elementAt(i);
            double[] x=new double[pl.npoints];
            double[] y=new double[pl.npoints];
            dataProj.forward(pl.xpoints,pl.ypoints,pl.npoints,x,y);
            pl.xpoints=x;
            pl.ypoints=y;
         }
      }
      dataProj=proj;
      if (dataProj!=null) {
         for (int i=0; i<polylines.size(); i++) {
            GeoPolyline pl=(GeoPolyline)polylines.elementAt(i);
            double[] lon=new double[pl.npoints];
            double[] lat=new double[pl.npoints];
            dataProj.inverse(pl.xpoints,pl.ypoints,pl.npoints,lon,lat);
            pl.xpoints=lon;
            pl.ypoints=lat;
         }
      }
   }

   public MapProjection getProjection() {
      return dataProj;
   }

}
