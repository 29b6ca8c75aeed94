/*
 * Wraps one int, which getData boxes into a new Integer; clone and getSubset both return a fresh
 * copy.
 */
package au.jalrara.dmpl.containers;

import au.jalrara.data.DataConstants;
import au.jalrara.data.IndexSet;

public class Integer0D extends DataComponent0D {

    public int data;

	public Integer0D() {
        super(DataConstants.INTEGER);
    }

	@Override
	public final Object getData() {
        return new Integer(data);
    }
    
    public void setData(int value) {
        this.data = value;
    }

	@Override
	public Object clone() {
		Integer0D c = new Integer0D();
		c.data = this.data;
		return c;
	}

	@Override
	public DataComponent getSubset(IndexSet[] indexSet) {
		// The index sets are ignored, since a single value has no axis to select from.
		Integer0D c = new Integer0D();
		c.data = this.data;
		return c;
	}
}
