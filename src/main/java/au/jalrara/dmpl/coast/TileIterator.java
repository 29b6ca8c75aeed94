/*
 * Walks every tile in an inclusive rectangle of latitude and longitude indices, with latitude
 * varying fastest, and returns a new TileIndex for each that carries the iterator's wrap flag,
 * level and resolution. The cursor starts one latitude step before the first tile, so the first
 * nextTileIndex returns (startLat, startLon). Only the range and request settings are serialized,
 * and both deserialization and clone reset the cursor, so a copy starts again from the first tile.
 */
package au.jalrara.dmpl.coast;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/** A TileCoastlineReader specific implementation of an iterator */
public class TileIterator implements Iterator,Serializable,Cloneable {

   private transient int startLatIndex;

   private transient int startLonIndex;

   private transient int endLatIndex;

   private transient int endLonIndex;

   private transient boolean allowWrap;

   private transient int level;

   private transient double res;

   private transient int curLat;

   private transient int curLon;

   protected TileIterator(TileIterator tileIterator) {
      startLatIndex=tileIterator.startLatIndex;
      startLonIndex=tileIterator.startLonIndex;
      endLatIndex=tileIterator.endLatIndex;
      endLonIndex=tileIterator.endLonIndex;
      allowWrap=tileIterator.allowWrap;
      level=tileIterator.level;
      res=tileIterator.res;
      // The cursor is reset rather than copied, so a clone starts from the first tile whatever the
      // source's progress.
      curLat=(startLatIndex-1);
      curLon=startLonIndex;
   }

   protected TileIterator(int startLatIndex,int startLonIndex,int endLatIndex,int endLonIndex,boolean allowWrap,int level,double res) {
      this.startLatIndex=startLatIndex;
      this.startLonIndex=startLonIndex;
      this.endLatIndex=endLatIndex;
      this.endLonIndex=endLonIndex;
      this.allowWrap=allowWrap;
      this.level=level;
      this.res=res;
      curLat=(startLatIndex-1);
      curLon=startLonIndex;
   }

   public Object clone() {
      return new TileIterator(this);
   }

   /**
    * Iteration ends only when both the latitude and the longitude cursor are at their ends; for a
    * 0..0 range the cursor starts at (-1,0), giving true, and after one call it is at (0,0),
    * giving false.
    */
   public boolean hasNext() {
      if ((curLat+1>endLatIndex)&&
          (curLon+1>endLonIndex)) {
         return false;
      }
      return true;
   }

   public TileIndex nextTileIndex() {
      curLat++;
      // Past the last latitude, the cursor returns to the first latitude of the next longitude
      // column; stepping past the last column throws.
      if (curLat>endLatIndex) {
         curLat=startLatIndex;
         curLon++;
         if (curLon>endLonIndex) {
            throw new NoSuchElementException("No elements remain in iterator");
         }
      }
      return new TileIndex(curLat,curLon,allowWrap,level,res);
   }

   public Object next() {
      return nextTileIndex();
   }

   /**
    * Removal does nothing.
    */
   public void remove() {
   }

   /**
    * The fields are transient, so only these values are stored; the cursor is left out.
    */
   private void writeObject(ObjectOutputStream out) throws IOException {
      out.writeInt(startLatIndex);
      out.writeInt(startLonIndex);
      out.writeInt(endLatIndex);
      out.writeInt(endLonIndex);
      out.writeBoolean(allowWrap);
      out.writeInt(level);
      out.writeDouble(res);
   }

   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      startLatIndex=in.readInt();
      startLonIndex=in.readInt();
      endLatIndex=in.readInt();
      endLonIndex=in.readInt();
      allowWrap=in.readBoolean();
      level=in.readInt();
      res=in.readDouble();
      // The cursor is restarted at the beginning, as in the constructors.
      curLat=(startLatIndex-1);
      curLon=startLonIndex;
   }

}
