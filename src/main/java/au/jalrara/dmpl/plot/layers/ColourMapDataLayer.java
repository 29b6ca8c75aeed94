/*
 * Shades a scalar grid or polygon patch with colours taken from a ColourAxis and keeps that axis
 * in step with a ColourPropertyModel. setPropertyModel either pushes an auto-scaled extent to the
 * model or takes the extent from it, then copies the colour table and inversion. propertyChange
 * applies single property edits and marks the layer dirty. setRecord loads a new record and
 * notifies listeners. computeAutoScale derives the colour extent from the non-NaN values unless
 * section extents are in use.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.ui.ColourTable;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.geom.GeoGrid;
import au.jalrara.dmpl.geom.GeoPolygonPatch;
import au.jalrara.dmpl.geom.GeometryUtilities;
import au.jalrara.dmpl.geom.GridUtilities;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.ColourAxis;
import au.jalrara.dmpl.plot.primitives.ColourBarKey;
import au.jalrara.dmpl.plot.primitives.MapPlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotKey;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.PlotUtilities;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

public class ColourMapDataLayer extends ScalarMapDataLayer
{
    private ColourAxis colourAxis = null;
    private ColourBarKey colourBar;
    
    /**
     * When true, computeAutoScale still scans the data but does not apply the range it finds.
     */
    private transient Boolean useSectionExtents = false;
    
    public ColourMapDataLayer(DataHandler dataHandler, String varName, int record, int layer, ColourAxis colourAxis, UIProperties properties)
            throws PlotException, DataException
    {
        super(dataHandler, varName, record, layer, properties);
        this.colourAxis = colourAxis;
        // Auto scaling starts from the axis's own setting until a property model overrides it.
        autoScale = colourAxis.isAutoScaling();
    }

    /**
     * The model has to be a ColourPropertyModel, since it is cast without a check.
     */
    public void setPropertyModel(PropertyModel propertyModel) {
        super.setPropertyModel(propertyModel);
        ColourPropertyModel cmModel = (ColourPropertyModel) propertyModel;
        autoScale = cmModel.isAutoScale();
        // if auto scaling, compute the extent from the data and pass it to the model,
        // otherwise take the extent from the model
        if (autoScale) {
            computeAutoScale(); 
            cmModel.setColourExtent(colourAxis.getAxisExtent());
        }
        else { 
            try
            {
                colourAxis.setAxisExtent(cmModel.getColourAxis());
            } catch (PropertyVetoException e)
            {
                // If the model's extent is vetoed, the message is printed and the axis keeps its
                // previous extent.
                System.out.println(e.getMessage());
            }
        }
        
        colourAxis.setColourTable(new ColourTable(cmModel.getColourTableName()));
        colourAxis.setInverted(cmModel.isInvertColour());
    }
    
    
    public void setVariable(String variable) throws PlotException, DataException  {
        super.setVariable(variable);
    }
    
    /**
     * A record of -1 is ignored and the current record is kept.
     */
    public void setRecord(int rec) throws DataException
    {
        // short circuit rapid code path
        if (this.record == rec)
            return;
        
        if (rec != -1) {
        	record = rec;
        	// The data is marked as needing a read before prepareData runs, so the new record
        	// replaces the old values.
        	requiresRead = true; 
        	prepareData();
        	
        	// notify all layers that the data has changed.
        	notifyDataLayerListeners(StateEvent.CHANGED);
        }
    }
    
    /**
     * Synchronized, so two threads cannot draw the same layer at once.
     */
    public synchronized void drawData(Graphics g, PlotRegionGraphics prg) throws PlotException
    {
        super.drawData(g,prg);

        // now get the projection from the prg
        MapProjection prProjection = null;
        if (prg instanceof MapPlotRegionGraphics) {
            // For any other region type the projection stays null and is passed on as null.
            prProjection = ((MapPlotRegionGraphics) prg).getProjection();
        }
        
        if (data == null)
            return;
        // now draw shaded grid
        if (colourAxis != null)
            if (csg instanceof GeoGrid)
                GridUtilities.drawShadedGrid(g, prg, colourAxis, prProjection, drawXcoords, drawYcoords, data);
            else if (csg instanceof GeoPolygonPatch)
                GeometryUtilities.drawShadedRegion(g, prg, colourAxis, (GeoPolygonPatch) csg, data);
    }

    /**
     * The key is built once, on the first call where both an axis and a variable name exist. Later
     * calls return that same key.
     */
    public PlotKey getPlotKey()
    {
        if (colourBar == null && colourAxis != null && varName != null)
            colourBar = new ColourBarKey(varName, colourAxis, VERTICAL);

        return colourBar;
    }

    /**
     * The data is treated as rectangular, with the row length taken from the first row. Only NaN
     * values are skipped.
     */
    public void computeAutoScale()
    {
        if (autoScale && data != null)
        {
            // Starting from the opposite extremes leaves lower above upper when no value
            // qualifies, which the check below detects.
            double lower = Double.MAX_VALUE;
            double upper = -Double.MAX_VALUE;
            int ni = data.length;
            int nj = data[0].length;
                
            for (int i = 0; i < ni; i++)
                for (int j = 0; j < nj; j++)
                    if (!Double.isNaN(data[i][j]))
                    {
                        if (data[i][j] < lower)
                            lower = data[i][j];
                        if (data[i][j] > upper)
                            upper = data[i][j];
                    }

            // Without any finite value the current extent is kept.
            if (lower > upper)
                return;

            // A flat range is widened by half its magnitude on each side, or by 1 when the value
            // is zero. For example, all values 4.0 give 2.0 to 6.0 before rounding.
            if (lower >= upper)
            {
                lower = upper;
                double half = upper == 0 ? 1 : Math.abs(upper) * .5;
                lower -= half;
                upper += half;
            }
            
            if (!useSectionExtents && colourAxis != null) {
                AxisExtent newColourExtent = PlotUtilities.roundExtent(new AxisExtent(lower, upper));
                setColourExtent(newColourExtent);
                // The rounded extent is pushed back to the model so that the model and the axis
                // agree.
                if (propertyModel != null)
                    ((ColourPropertyModel) propertyModel).setColourExtent(getColourExtent());
            }
        }
    }

    /**
     * If the axis vetoes the extent, it is reported through error() and the old extent stays.
     */
    public void setColourExtent(AxisExtent e)
    {
        // check for null
        if (colourAxis != null)
            try
            {
                colourAxis.setAxisExtent(e);
            }
            catch (PropertyVetoException ex)
            {
                error("setColourExtent", "Unable to set colour map extent - "
                        + ex.getMessage());
            }
    }

    public AxisExtent getColourExtent()
    {
        return colourAxis != null ? colourAxis.getAxisExtent() : null;
    }
    
    public ColourAxis getColourAxis()
    {
        return colourAxis;
    }
    
    /**
     * Property names are matched without regard to case. The colour table and inversion are
     * applied through the colour axis of the plot key. Every event, even one with an unrecognised
     * name, marks the layer dirty.
     */
    public void propertyChange(PropertyChangeEvent event)
    {
        if (event.getPropertyName().equalsIgnoreCase("grid.scalar.colour.extent")) {
            setColourExtent((AxisExtent) event.getNewValue());
        }
        else if (event.getPropertyName().equalsIgnoreCase("grid.scalar.map.auto.scaling")) {
            setAutoScaling((Boolean) event.getNewValue());
            ((ColourPropertyModel) propertyModel).setColourExtent(this.getColourExtent());
            setAutoScaling((Boolean) event.getNewValue());
        }
        else if (event.getPropertyName().equalsIgnoreCase("grid.scalar.colour.table")) {
            ColourAxis ca = ((ColourBarKey) getPlotKey()).getColourAxis();
            ca.setColourTable(new ColourTable(event.getNewValue().toString()));
        }
        else if (event.getPropertyName().equalsIgnoreCase("grid.scalar.inverted")) {
            ColourAxis ca = ((ColourBarKey) getPlotKey()).getColourAxis();
            ca.setInverted((Boolean) event.getNewValue());
        }
        else if (event.getPropertyName().equalsIgnoreCase("grid.scalar.map.use.section")) {
            // Turning section extents off switches auto scaling back on and pushes the resulting
            // extent to the model.
            useSectionExtents = ((Boolean) event.getNewValue()).booleanValue();
            // reset colour axis
            if (!useSectionExtents)
            {
                this.setAutoScaling(true);
                ((ColourPropertyModel) propertyModel).setColourExtent(this.getColourExtent());
            }
        }
        markAsDirty();
    }

    /**
     * The colour extent serves as this layer's axis extent; it is null when there is no colour
     * axis.
     */
    public AxisExtent getAxisExtent() {
        return getColourExtent();
    }
    
    public Object getData() {
        return data;
    }

    public String toString() {
        return "ColourMapDataLayer(" + getVariable() + ")";
    }
}
