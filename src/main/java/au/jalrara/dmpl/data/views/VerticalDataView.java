/*
 * A DataView subclass built from either one record container or an array of them, both handed
 * straight to the superclass constructor. Its data and both axis-extent methods return null, and
 * getDataView hands back the instance itself.
 */
package au.jalrara.dmpl.data.views;

import au.jalrara.data.DataVariable;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.plot.primitives.AxisExtent;

public class VerticalDataView extends DataView {

    public VerticalDataView(DataVariable variable, DataRecordContainer record) {
        super(variable, record);
    }

    public VerticalDataView(DataVariable variable, DataRecordContainer[] records) {
        super(variable, records);
    }

    private void setDataView() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see au.jalrara.dmpl.data.views.DataView#getData()
     */
    public double[][] getData() {

        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see au.jalrara.dmpl.data.views.DataView#computeXAxisExtent()
     */
    public AxisExtent computeXAxisExtent() {

        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see au.jalrara.dmpl.data.views.DataView#computeYAxisExtent()
     */
    public AxisExtent computeYAxisExtent() {

        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see au.jalrara.dmpl.data.views.DataView#getDataView()
     */
    public DataView getDataView() {

        // Returns this same object, so callers share its state rather than getting a separate
        // view.
        return this;
    }
}
