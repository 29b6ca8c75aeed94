/*
 * Reads a binary tiled coastline file, which divides a lon/lat box into a grid of tiles that each
 * hold a list of polygon regions. open reads the fixed header and notes where the per-tile offset
 * table starts; each offset is read by readIndices the first time its tile is requested, then
 * cached in findices. getTileIterator converts a query rectangle into ranges of grid indices, and
 * getPolylineIterator seeks to a tile's data, decodes its regions and filters them by level and
 * size. These reads share one RandomAccessFile that is positioned by seek, and the methods that
 * seek are synchronized.
 */
package au.jalrara.dmpl.coast;

import au.jalrara.dmpl.geom.GeoExtent;

import java.awt.geom.Rectangle2D;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.rmi.RemoteException;
import java.util.Vector;

/** Reads a TILE file. */
public class TileCoastlineReader implements CoastlineReader {

   /** Special value used to denote that an index has not been read.
     * An index offset into the TILE file where there is no data has
     * an offset of -1 */
   protected static final int INDEX_NOT_READ=-99999999;
   
 
   /** The file we are reading from */ 
   protected RandomAccessFile f=null;

   /** The name of the file */
   protected String name;

   /** The identification string of the file type */
   protected String tag;

   /** The version string of the file */
   protected String version;

   /** The number of lon tiles */
   protected int nlons;

   /** The number of lat tiles */
   protected int nlats;

   /** The min longitude */
   protected double minlon;

   /** The min latitude */
   protected double minlat;

   /** The max longitude */
   protected double maxlon;

   /** The max latitude */
   protected double maxlat;

   /** The width of a tile */
   protected double gridwidth;

   /** The height of a tile */
   protected double gridheight;

   /** Array of pointers to file index data */
   protected int[][] findices;

   /** The offset where the index data starts in the file */
   protected long indicesOffset;


   public TileCoastlineReader() {
   }

   /**
    * Checks only the four-byte tag; unlike open, it does not look at the version or the rest of
    * the header.
    */
   public static boolean isValid(String name) {
      boolean isTiledFile=true;
      try {
         RandomAccessFile file=new RandomAccessFile(name,"r");
         try {
            byte[] bytes=new byte[4];
            bytes[0]=file.readByte();
            bytes[1]=file.readByte();
            bytes[2]=file.readByte();
            bytes[3]=file.readByte();
            isTiledFile=(new String(bytes)).equals("TILE");
         } finally {
            file.close();
         }
      } catch(Exception ex) {
         isTiledFile=false;
      }
      return isTiledFile;
   }

   public void open(String name) throws IOException {
      RandomAccessFile file=new RandomAccessFile(name,"r");
      boolean success=false;
      byte[] bytes=new byte[4];
      this.name=name;
      bytes[0]=file.readByte();
      bytes[1]=file.readByte();
      bytes[2]=file.readByte();
      bytes[3]=file.readByte();
      tag=new String(bytes);
      if (tag.equals("TILE")) {
         bytes[0]=file.readByte();
         bytes[1]=file.readByte();
         bytes[2]=file.readByte();
         bytes[3]=file.readByte();
         version=new String(bytes);
         // Only a version string beginning with '1' is rejected; any other version is read with
         // the layout below.
         if (version.charAt(0)=='1') {
            file.close();
            throw
                 new IOException("Version 1 tiled coastline files are no longer supported.");
         }
         // Bounds are stored as integers in millionths of a degree, so 151200000 becomes 151.2.
         minlon=((double)file.readInt())*1.e-6;
         minlat=((double)file.readInt())*1.e-6;
         maxlon=((double)file.readInt())*1.e-6;
         maxlat=((double)file.readInt())*1.e-6;
         nlons=file.readInt();
         nlats=file.readInt();
         // Tile size in degrees; minlon -180, maxlon 180 and nlons 36 give 10 degree columns.
         gridwidth=(maxlon-minlon)/(double)nlons;
         gridheight=(maxlat-minlat)/(double)nlats;
         // The offset table follows the header directly, with one int per tile and nlons*nlats
         // ints in all.
         indicesOffset=file.getFilePointer();
         findices=new int[nlons][nlats];
         // Every entry starts as INDEX_NOT_READ, so the first request for a tile triggers
         // readIndices.
         for (int i=0; i<nlons; i++) {
            for (int j=0; j<nlats; j++) {
               findices[i][j]=INDEX_NOT_READ;
            }
         }
      } else {
         file.close();
         throw new FileNotFoundException("Not a TILE file.");
      }
      // f is assigned only once the header has been read in full.
      f=file;
   }

   public void close() throws IOException {
      // Any exception raised while closing is ignored.
      try {
         if (f!=null) f.close();
         f=null;
      } catch (Exception e) {}
   }

   public synchronized TileIterator getTileIterator(Rectangle2D r, int level,double res) 
                              throws IOException {
      // Grid indices come from flooring the distance from the grid origin divided by the tile
      // size; with minlon -180 and 10 degree tiles, x -175 gives 0 and x 185 gives 36.
      int lonStart=(int)Math.floor((r.getMinX()-minlon)/gridwidth);
      int lonStop=(int)Math.floor((r.getMaxX()-minlon)/gridwidth);
      int latStart=(int)Math.floor((r.getMinY()-minlat)/gridheight);
      int latStop=(int)Math.floor((r.getMaxY()-minlat)/gridheight);
      // When the coverage reaches the antimeridian, longitude indices may fall outside 0..nlons-1
      // and getPolylineIterator folds them back with a 360 degree shift; otherwise they are
      // clamped.
      boolean allowWrap=(minlon<=-180)||(maxlon>=180);
      if (!allowWrap) {
         lonStart=Math.min(Math.max(0,lonStart),nlons-1);
         lonStop=Math.min(Math.max(0,lonStop),nlons-1);
      }
      // Latitude indices are always clamped to the grid.
      latStart=Math.min(Math.max(0,latStart),nlats-1);
      latStop=Math.min(Math.max(0,latStop),nlats-1);
      return new TileIterator(latStart,lonStart,latStop,lonStop,allowWrap,level,res);
   }

   public synchronized CoastPolylineIterator getPolylineIterator(TileIndex tileIndex)  
                                             throws IOException {        
      int i=tileIndex.getLongitudeIndex();  
      int j=tileIndex.getLatitudeIndex();
      int level=tileIndex.getLevel();
      double res=tileIndex.getResolution();
      double xoffset=0.;
      double yoffset=0.;
      // With 36 columns, i=-1 maps to column 35 with xoffset -360 and i=36 maps to column 0 with
      // xoffset 360, so the returned coordinates continue past the grid edge.
      if (tileIndex.isWrapable()) {
         int ni=findices.length;
         int nj=findices[0].length;
         if (i<0) xoffset=-360.*(Math.abs(i)/ni+1);
         if (i>=ni) xoffset=360.*(i/ni);
         if (j<0) yoffset=-180.*(Math.abs(j)/nj+1);
         if (j>=nj) yoffset=180.*(j/nj);
         i%=ni;
         while (i<0) i+=ni;
         j%=nj;
         while (j<0) j+=nj;
      }
      // The offset is fetched and cached on first use of this tile.
      if (findices[i][j]==INDEX_NOT_READ) {
         readIndices(i,j);
      }
      // Read all the coastal polygons
      Vector polygons=new Vector();
      // An offset of zero or below, including -1 for a tile without data or an offset that could
      // not be read, gives an empty iterator.
      if (findices[i][j]>0) {
         /// There is some data for this grid cell
         try {
            f.seek(findices[i][j]);
            // Tile record: a region count, then for each region a level, a point count, that many
            // x/y int pairs in millionths of a degree, a count of index pairs and the pairs.
            int num_regions=f.readInt();
            for (int ii=0; ii<num_regions; ii++) {
               boolean useRegion=true;
               int clevel=f.readInt();
               int n=f.readInt();
               double[] xpoints=new double[n];
               double[] ypoints=new double[n];
               for (int jj=0; jj<n; jj++) {
                  xpoints[jj]=((double)f.readInt())*1.e-6+xoffset;
                  ypoints[jj]=((double)f.readInt())*1.e-6+yoffset;
               }
               int ncoast=f.readInt();
               int[][] coastIndices=new int[ncoast][2];
               // Each pair is a start and end point index within the region; main passes them to
               // getXCoords and getYCoords to print one coast segment.
               for (int jj=0; jj<ncoast; jj++) {
                  coastIndices[jj][0]=f.readInt();
                  coastIndices[jj][1]=f.readInt();
               }
               // Each region is read in full before it is filtered, so the file pointer always
               // lands on the next region.
               CoastPolyline c=
                  new CoastPolyline(xpoints,ypoints,n,coastIndices,clevel,true);
               // See if we want to include this polygon
               if ((level!=ALL_LEVELS)&&(c.getLevel()>level)) {
                  // A region whose level is above the requested level is dropped, unless
                  // ALL_LEVELS was requested.
                  useRegion=false;
               } else {
                  GeoExtent r=c.getExtent();
                  double res2=res;
                  // A region is dropped only when it is smaller than res in both width and height;
                  // with res 0.1, a region 0.05 wide and 0.2 high is kept, and res 0 keeps every
                  // region.
                  if ((r.getWidth()<res2)&&
                      (r.getHeight()<res2)) {
                     useRegion=false;
                  }
               }
               if (useRegion) polygons.addElement(c);
            }
         } catch(EOFException e) {}
      }
      return new CoastPolylineIterator(polygons);
   }

   public synchronized GeoExtent getExtent() throws IOException {
      // Extent taken from the header bounds, not from the decoded data.
      return new GeoExtent(minlon,minlat,maxlon-minlon,maxlat-minlat);
   }

   /**
    * Ignores the index and returns the whole file's extent.
    */
   public synchronized GeoExtent getExtent(TileIndex index) throws RemoteException {
      return new GeoExtent(minlon,minlat,maxlon-minlon,maxlat-minlat);
   }

   public synchronized void finalize() {
      try {
         close();
      } catch(Exception e) {
      }
   }

   /** Reads data from the file indices */
   private void readIndices(int i,int j) {
      // Offset of the tile's table entry; with nlats 18, i 2 and j 3 it is indicesOffset + (2*72 +
      // 12) = indicesOffset + 156.
      long findex=indicesOffset+(long)(i*(nlats*4)+(j*4));
      if (findices[i][j]==INDEX_NOT_READ) {
         /// Need to get index
         try {
            f.seek(findex);
            findices[i][j]=f.readInt();
         } catch(Exception e) {
            // A failed read caches -1, so the tile is treated as empty and not read again.
            findices[i][j]=-1;
         }
      }
   }

   /**
    * Command-line extractor that prints the regions within a lon/lat box as text, each block
    * headed by "# count" and ended by a blank line.
    */
   public static void main(String[] args) throws Exception {
      // Test extractor 
      if ((args.length<5)||(args.length>6)) {
         System.err.println(
            "Usage: coastextract coastfile minlon minlat maxlon maxlat [coastline|filled]");
         System.exit(-1);
      }
      CoastlineReader reader=CoastUtilities.getCoastlineReader(args[0],false);
      double x0=(new Double(args[1])).doubleValue();
      double y0=(new Double(args[2])).doubleValue();
      double x1=(new Double(args[3])).doubleValue();
      double y1=(new Double(args[4])).doubleValue();
      GeoExtent r=new GeoExtent(x0,y0,x1-x0,y1-y0);
      // Fill output is the default; a sixth argument of "coastline" selects coast segments, and
      // any other value keeps fill.
      boolean fill= (args.length==5) ? true : !args[5].equalsIgnoreCase("coastline");
      // Level 1 and resolution 0: regions above level 1 are dropped, and because no extent is
      // narrower than 0, none are dropped for size.
      TileIterator coastIterator=reader.getTileIterator(r,1,0);
      while((coastIterator!=null)&&(coastIterator.hasNext())) {
         TileIndex mti=coastIterator.nextTileIndex();
         CoastPolylineIterator pit= reader.getPolylineIterator(mti);
         while ((pit!=null)&&(pit.hasNext())) {
            CoastPolyline c=pit.nextCoastPolyline();
            if (fill) {
               // Fill output repeats the first point to close the ring, so the header count is
               // npoints+1.
               System.out.println("# "+(c.npoints+1));
               for (int i=0;i<c.npoints;i++) System.out.println(c.xpoints[i]+" "+c.ypoints[i]);
               System.out.println(c.xpoints[0]+" "+c.ypoints[0]);
               System.out.println("");
            } else {
               // Coastline output prints each index range as a block of its own.
               int[][] indices=c.getCoastIndices();
               for (int i=0;i<indices.length;i++){
                 double[] x=c.getXCoords(indices[i][0],indices[i][1]);
                 double[] y=c.getYCoords(indices[i][0],indices[i][1]);
                 System.out.println("# "+x.length);
                 for (int j=0;j<x.length;j++) System.out.println(x[j]+" "+y[j]);
                 System.out.println("");
               }  
            }
            System.gc();
         }
      }
   }


}
