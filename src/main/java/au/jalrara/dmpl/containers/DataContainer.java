/*
 * Sets out the contract for a data container: a shape of some rank, a type code, and a list of
 * components that can be indexed, added and removed. Subsets can be taken by index sets, by
 * component indices, or by both. The typed getters are grouped by rank, with a 0D to 3D suffix,
 * and each takes a component index. Because the interface extends DataConstants, implementations
 * can use its type codes unqualified.
 */
package au.jalrara.dmpl.containers;

import au.jalrara.data.DataConstants;
import au.jalrara.data.IndexSet;

import java.io.Serializable;

/**
 * DataContainer defines the interface to a heirarchy of indexable data structures.
 */
public interface DataContainer extends Serializable, Cloneable, DataConstants {
    Object clone();

    // dimensional accessors
    int rank();

    int[] getDimensions();

    /**
     * The rank is presumably the length of this dimensions array, matching getDimensions.
     */
    void setDimensions(int[] dimensions);

    int getDataType();

    void setDataType(int dataType);

    // number components accessors
    int numberComponents();

    int getNumberComponents();

    void setNumberComponents(int n);

    void removeComponent(int comp);

    void addComponent(DataComponent component);

    void addComponent();

    boolean isVector();

    // data component accessor
    DataComponent getComponent(int comp);

    // subset accessors
    DataContainer getSubset(IndexSet[] indexSets, int[] components);

    DataContainer getDataSubset(IndexSet[] indexSets);

    DataContainer getComponentSubset(int[] components);

    // data accessors
    double getDouble0D(int comp);

    float getFloat0D(int comp);

    int getInteger0D(int comp);

    long getLong0D(int comp);

    short getShort0D(int comp);

    byte getByte0D(int comp);

    boolean getBoolean0D(int comp);

    // data accessors
    double[] getDouble1D(int comp);

    float[] getFloat1D(int comp);

    int[] getInteger1D(int comp);

    long[] getLong1D(int comp);

    short[] getShort1D(int comp);

    byte[] getByte1D(int comp);

    boolean[] getBoolean1D(int comp);

    // data accessors
    double[][] getDouble2D(int comp);

    float[][] getFloat2D(int comp);

    int[][] getInteger2D(int comp);

    long[][] getLong2D(int comp);

    short[][] getShort2D(int comp);

    byte[][] getByte2D(int comp);

    boolean[][] getBoolean2D(int comp);

    // data accessors
    double[][][] getDouble3D(int comp);

    float[][][] getFloat3D(int comp);

    int[][][] getInteger3D(int comp);

    long[][][] getLong3D(int comp);

    short[][][] getShort3D(int comp);

    byte[][][] getByte3D(int comp);

    boolean[][][] getBoolean3D(int comp);
}
