/*
 * Wraps one short, which getData boxes into a new Short; clone and getSubset both return a fresh
 * copy.
 */
package au.jalrara.dmpl.containers;

import au.jalrara.data.DataConstants;
import au.jalrara.data.IndexSet;

public class Short0D extends DataComponent0D {

    public short data;

	public Short0D() {
        super(DataConstants.SHORT);
    }

	@Override
	public final Object getData() {
        return new Short(data);
    }
    
    public void setData(short value) {
        this.data = value;
    }

	@Override
	public Object clone() {
		Short0D c = new Short0D();
		c.data = this.data;
		return c;
	}

	@Override
	public DataComponent getSubset(IndexSet[] indexSet) {
		// The index sets are ignored, since a single value has no axis to select from.
		Short0D c = new Short0D();
		c.data = this.data;
		return c;
	}
}
