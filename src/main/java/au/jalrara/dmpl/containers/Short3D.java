/*
 * Holds a three-dimensional short block; setData stores a copy of a caller's array and getSubset
 * copies out the cells picked on each of three axes.
 */
package au.jalrara.dmpl.containers;

import au.jalrara.data.DataConstants;
import au.jalrara.data.IndexSet;

public class Short3D extends DataComponent3D {

    public short data[][][];

	public Short3D(int ni, int nj, int nk) {
        super(DataConstants.SHORT, ni, nj, nk);
        data = new short[ni][nj][nk];
    }

	@Override
	public final Object getData() {
        return data;
    }
    
    public void setData(short[][][] values) {
        ni = values.length;
        nj = values[0].length;
        // With no second-axis entries there is no values[0][0] to read, so nk keeps its earlier
        // value.
        if (nj > 0) {
            nk = values[0][0].length;
        }
        data = new short[ni][nj][nk];
        for (int i=0;i < ni; i++) {
        	for (int j=0;j < nj; j++) {
        		System.arraycopy(values[i][j], 0, data[i][j], 0, nk);
        	}
        }
    }

	@Override 
	public DataComponent getSubset(IndexSet[] indexSet) {
		Short3D nc = new Short3D(indexSet[0].length(), indexSet[1].length(), indexSet[2].length());
		indexSet[0].reset();
		int ti = 0;
		while (indexSet[0].hasNext()) {
			indexSet[1].reset();
			int i = indexSet[0].next();
			int tj = 0;
			while(indexSet[1].hasNext()) {
				// The innermost set is rewound for every (i, j) pair and the middle set for every
				// i, so each walks its full list per outer step.
				indexSet[2].reset();
				int j = indexSet[1].next();
				int tk = 0;
				while(indexSet[2].hasNext()) {
					nc.data[ti][tj][tk] = data[i][j][indexSet[2].next()];
					tk++;
				}
				tj++;
			}
			ti++;
		}
		return nc;
	}
}
