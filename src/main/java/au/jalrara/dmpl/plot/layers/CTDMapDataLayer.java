/*
 * Shows one CTD location on a map as a single triangle symbol. It builds SFF 2.0 text in memory
 * and hands it to the inherited shape reader. setVariable resolves the data variable, clears the
 * cached points and marks a read as needed. prepareData then calls readData, which fetches the
 * location and builds the text from the first point. Value lookup and both axis extents return
 * null.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.util.event.StateEvent;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.handlers.CTDDataHandler;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.MultiBlockCTDDataHandler;
import au.jalrara.dmpl.data.views.UnsupportedDataView;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPolyline;
import au.jalrara.dmpl.geom.readers.SFFV2Reader;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotUtilities;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;
import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.ParseException;

public class CTDMapDataLayer extends ShapeFileMapDataLayer {

    private transient double[] data = null;
    private transient GeoPolyline geometry = null;

    private transient GeoPoint[] points = null;
    private transient GeoPoint point = null;

    private static final String CTD_SYMBOL = "triangle";

    /**
     * Used only for the label line, with at most two decimals and no grouping. For example,
     * 147.256 formats as 147.26.
     */
    private DecimalFormat df = new DecimalFormat("##.##");

    public CTDMapDataLayer(DataHandler dataHandler,
            String varName, double time, double height,
            UIProperties properties, Color plotColour) throws PlotException,
            DataException {

        super(dataHandler, varName, time, height, properties);

        this.plotColour = plotColour;

        // This check runs only after the superclass constructor has already received the handler.
        // The cast branches in readData and readGeometry rely on one of these two types being
        // present.
        if (!(dataHandler instanceof MultiBlockCTDDataHandler)
                && !(dataHandler instanceof CTDDataHandler)) {
            throw new IllegalArgumentException(
                    "DataHandler Argument must be of instance 'CTDDataHandler' or 'MultiBlockCTDDataHandler'"
                            + " got: '" + dataHandler.getClass().getName());
        }
    }

    @Override
    public void setVariable(String variable) throws PlotException, DataException {

        // A null argument leaves the current variable, cached points and read flag unchanged.
        if (variable == null) {
            return;
        }

        this.varName = variable;
        requiresRead = true;
        points = null;

        if (varName != null) {
            // The descriptive name is tried first, then the plain name. If neither matches,
            // dataVariable stays null and readData fetches every point instead of one.
            dataVariable = dataHandler.getVariableByDescName(varName);

            if (dataVariable == null) {
                dataVariable = dataHandler.getVariableByName(varName);
            }
        }
    }

    @Override
    public void prepareData() {
        // The flag is cleared only after a successful read. After an exception the error is
        // reported, the flag stays set, and the next prepareData tries again.
        if (requiresRead) {
            try {
                readData();
                requiresRead = false;
            } catch (Exception ex) {
                error(ex, true);
                return;
            }
        }
    }

    @Override
    public double[] getValues(GeoPoint ij) {
        // not implemented
        return null;
    }

    @Override
    public String[] getValueNames() {
        if (varName != null) {
            return new String[]{varName.toString()};
        }

        return null;
    }

    @Override
    public String toString() {
        return "CTDMapDataLayer(" + getVariable() + ")";
    }

    @Override
    public synchronized void readData() throws DataException, UnsupportedDataView {

        // Locations are fetched only while points is null. Changing the variable clears the
        // cached location, so it is fetched again for the new variable.
        if (points == null) {
            // With no resolved variable, the handler's full point set is cached. Only its first
            // element is drawn below.
            if (dataVariable == null) {
                if (dataHandler instanceof CTDDataHandler) {
                    points = ((CTDDataHandler) dataHandler).getPoints();
                } else if (dataHandler instanceof MultiBlockCTDDataHandler) {
                    points = ((MultiBlockCTDDataHandler) dataHandler).getPoints();
                }
            } else {
                // With a variable, the array holds just that variable's location, looked up by the
                // variable's plain name.
                points = new GeoPoint[1];
                if (dataHandler instanceof CTDDataHandler) {
                    points[0] = ((CTDDataHandler) dataHandler)
                            .getPoint(dataVariable.getName());
                } else if (dataHandler instanceof MultiBlockCTDDataHandler) {
                    points[0] = ((MultiBlockCTDDataHandler) dataHandler)
                            .getPoint(dataVariable.getName());
                }
            }
        }

        // Builds the map text from the first cached point, drawn as a triangle of size 15.
        String sffStr = getSFFString(points[0], CTD_SYMBOL, 15);

        try {
            // Parse and I/O failures are wrapped so callers only deal with DataException.
            super.setShapeReader(new SFFV2Reader(new StringReader(sffStr)));
        } catch (ParseException e) {
            throw new DataException(e);
        } catch (IOException e) {
            throw new DataException(e);
        }

        // Listeners are notified after this so the layer manager redraws with the new shape.
        requiresRead = false;

        // set a pseudo data change so that the layer manager recognises the change.
        this.notifyDataLayerListeners(StateEvent.CHANGED);
    }


    @Override
    public AxisExtent computeXAxisExtent() {
        // not implemented
        return null;
    }

    @Override
    public AxisExtent computeYAxisExtent() {
        // not implemented
        return null;
    }

    @Override
    protected void readGeometry() throws DataException {
        if (dataHandler instanceof CTDDataHandler) {
            geometry = (GeoPolyline) ((CTDDataHandler) dataHandler).getGeometry();
        } else if (dataHandler instanceof MultiBlockCTDDataHandler) {
            geometry = (GeoPolyline) ((MultiBlockCTDDataHandler) dataHandler).getGeometry();
        }
    }

    /**
     * Rough and ready SFF syntax
     *
     * @param gp
     * @param symbol
     * @param symbolSize
     * @return the SFF text for the point
     */
    private String getSFFString(GeoPoint gp, String symbol, float symbolSize)
            throws DataException {
        StringBuffer buffer = new StringBuffer();

        buffer.append("# SFF-2.0 \n");
        buffer.append("projection proj=latlon \n");
        buffer.append("\n");
        buffer.append("style points ctd_style \n");
        buffer.append("  colour " + PlotUtilities.getColourName(this.plotColour) + "\n");
        buffer.append("  symbol " + symbol + "\n");
        buffer.append("  symbol_size " + symbolSize + "\n");
        buffer.append("end\n");
        buffer.append("# 2D points with labels.\n");
        buffer.append("  points\n");
        buffer.append("    style ctd_style\n");

        // Each global attribute becomes its own "name   value" line inside the points block,
        // before the location label.
        for (int k = 0; k < dataHandler.getGlobalAttributes().size(); k++) {

            AttributeInfo attr = dataHandler.getGlobalAttributes().attributeAt(k);
            buffer.append(attr.name + "   " + attr.getStringValue() + "\n");
        }

        // The label line uses the two-decimal format, while the coordinate line after it keeps
        // full precision. For example, (147.256, -42.8831) gives "location  147.26 -42.88"
        // followed by "    147.256 -42.8831".
        buffer.append("location  " + df.format(gp.x) + " " + df.format(gp.y) + "\n");
        buffer.append("    " + gp.x + " " + gp.y + "\n");

        buffer.append("  end\n");
        buffer.append("end\n");

        return buffer.toString();
    }

    @Override
    public boolean hasShapeTracking() {
        // Always reports shape tracking as available for this layer.
        return true;
    }

}
