/*
 * Identifies one grid tile by latitude and longitude index, together with the level, wrap flag and
 * resolution that a tile request carries to getPolylineIterator. Equality and hashing use only the
 * two indices and the level, so requests for the same tile that differ in resolution or wrap flag
 * compare equal.
 */
package au.jalrara.dmpl.coast;

import au.jalrara.app.text.Formatting;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** A TileCoastlineReader specific implementation of a TileIndex that 
  * denotes the tile within the entire coastline coverage */
public class TileIndex implements Serializable {

   protected int latIndex;

   protected int lonIndex;

   protected boolean allowWrap;

   protected int level;

   protected double res;

   protected TileIndex(TileIndex tileIndex) {
      latIndex=tileIndex.latIndex;
      lonIndex=tileIndex.lonIndex;
      allowWrap=tileIndex.allowWrap;
      level=tileIndex.level;
      res=tileIndex.res;
   }

   protected TileIndex(int latIndex,int lonIndex,boolean allowWrap,int level,double res) {
      this.latIndex=latIndex;
      this.lonIndex=lonIndex;
      this.allowWrap=allowWrap;
      this.level=level;
      this.res=res;
   }

   public int getLatitudeIndex() {
      return latIndex;
   }

   public int getLongitudeIndex() {
      return lonIndex;
   }

   public int getLevel() {
      return level;
   }

   public boolean isWrapable() {
      return allowWrap;
   }

   public double getResolution() {
      return res;
   }

   /**
    * Packs the low 5 bits of level and the low 11 bits of each index into 27 bits; level 1, lat 2,
    * lon 3 gives (1<<22)|(2<<11)|3 = 4198403. Indices that differ by 2048 share a hash, but equals
    * still tells them apart.
    */
   public int hashCode() {
      int hash=level&0x1F;
      hash<<=11;
      hash|=latIndex&0x7FF;
      hash<<=11;
      hash|=lonIndex&0x7FF;
      return hash;
   }

   public boolean equals(Object object) {
      if (object instanceof TileIndex) {
         TileIndex ti=(TileIndex)object;
         if ((ti.latIndex==latIndex)&&
             (ti.lonIndex==lonIndex)&&
             (ti.level==level)) {
            return true;
         }
      }
      return false;
   }

   public String toString() {
      return "latIndex="+latIndex+
             ",lonIndex="+lonIndex+
             ",level="+level+
             ",res="+Formatting.convert(res);
   }

   /**
    * The fields are written in a fixed order, and readObject must read them back in the same
    * order.
    */
   private void writeObject(ObjectOutputStream out) throws IOException {
      out.writeInt(latIndex);
      out.writeInt(lonIndex);
      out.writeBoolean(allowWrap);
      out.writeInt(level);
      out.writeDouble(res);
   }

   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      latIndex=in.readInt();
      lonIndex=in.readInt();
      allowWrap=in.readBoolean();
      level=in.readInt();
      res=in.readDouble();
   }

}
