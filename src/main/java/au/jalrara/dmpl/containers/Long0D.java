/*
 * Wraps one long, which getData boxes into a new Long; clone and getSubset both return a fresh
 * copy.
 */
package au.jalrara.dmpl.containers;

import au.jalrara.data.DataConstants;
import au.jalrara.data.IndexSet;

public class Long0D extends DataComponent0D {

    public long data;

	public Long0D() {
        super(DataConstants.LONG);
    }

	@Override
	public final Object getData() {
        return new Long(data);
    }
    
    public void setData(long value) {
        this.data = value;
    }

	@Override
	public Object clone() {
		Long0D c = new Long0D();
		c.data = this.data;
		return c;
	}

	@Override
	public DataComponent getSubset(IndexSet[] indexSet) {
		// The index sets are ignored, since a single value has no axis to select from.
		Long0D c = new Long0D();
		c.data = this.data;
		return c;
	}
}
