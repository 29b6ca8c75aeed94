/*
 * Holds a short array; setData stores a copy of a caller's array and getSubset copies out the
 * elements picked by one index set.
 */
package au.jalrara.dmpl.containers;

import au.jalrara.data.DataConstants;
import au.jalrara.data.IndexSet;

public class Short1D extends DataComponent1D {

    public short data[];

	public Short1D(int ni) {
        super(DataConstants.SHORT, ni);
        data = new short[ni];
    }

	@Override
	public final Object getData() {
        // Returns the live array, so changes made through it alter this component.
        return data;
    }
    
    public void setData(short[] values) {
        ni = values.length;
        data = new short[ni];
        System.arraycopy(values, 0, data, 0, ni);
    }
	
	@Override
	public DataComponent getSubset(IndexSet[] indexSet) {
		Short1D nc = new Short1D(indexSet[0].length());
		indexSet[0].reset();
		int ti = 0;
		while (indexSet[0].hasNext()) {
			nc.data[ti] = data[indexSet[0].next()];
			ti++;
		}
		return nc;
	}

}
