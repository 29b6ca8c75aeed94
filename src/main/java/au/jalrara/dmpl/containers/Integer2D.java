/*
 * Holds an int grid; setData stores a copy of a caller's array and getSubset copies out the cells
 * picked on each axis.
 */
package au.jalrara.dmpl.containers;

import au.jalrara.data.DataConstants;
import au.jalrara.data.IndexSet;

public class Integer2D extends DataComponent2D {

    public int data[][];

	public Integer2D(int ni, int nj) {
        super(DataConstants.INTEGER, ni, nj);
        data = new int[ni][nj];
    }

	@Override
	public final Object getData() {
        return data;
    }
    
    public void setData(int[][] values) {
        ni = values.length;
        // Every row is copied at the first row's length, so an empty outer array throws
        // ArrayIndexOutOfBoundsException.
        nj = values[0].length;
        data = new int[ni][nj];
        for (int i=0;i < ni; i++) {
            System.arraycopy(values[i], 0, data[i], 0, nj);
        }
    }
	
	@Override
	public DataComponent getSubset(IndexSet[] indexSet) {
		Integer2D nc = new Integer2D(indexSet[0].length(), indexSet[1].length());
		indexSet[0].reset();
		int ti = 0;
		while (indexSet[0].hasNext()) {
			// The column set is rewound for each picked row, so picks {2,5} and {1} give
			// data[2][1], then data[5][1].
			indexSet[1].reset();
			int i = indexSet[0].next();
			int tj = 0;
			while(indexSet[1].hasNext()) {
				nc.data[ti][tj] = data[i][indexSet[1].next()];
				tj++;
			}
			ti++;
		}
		return nc;
	}

}
