/*
 * Shows mooring data as a single symbol on the map, built from shape-file text rather than from a
 * data grid. setVariable only resolves the variable and clears the cached points. readData then
 * finds the points, writes a small SFF 2.0 description with a square symbol in plotColour, the
 * handler's global attributes and the location, and parses it with SFFV2Reader into the inherited
 * shape reader. prepareData calls readData only while requiresRead is set, printing and swallowing
 * any failure. Extents are not computed, and shape tracking is reported as supported.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.util.event.StateEvent;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.MooringDataHandler;
import au.jalrara.dmpl.data.handlers.MultiBlockMooringDataHandler;
import au.jalrara.dmpl.data.views.UnsupportedDataView;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPolyline;
import au.jalrara.dmpl.geom.readers.SFFV2Reader;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotUtilities;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * MooringMapDataLayer.java
 *
 * 
 * Used to represent mooring data.
 *
 */
public class MooringMapDataLayer extends ShapeFileMapDataLayer {

	public MooringMapDataLayer(DataHandler dataHandler, String varName, double time, double height,
		UIProperties properties, Color plotColour) 
		throws PlotException, DataException {
		// The superclass stores the shared fields first. The handler type is checked afterwards,
		// and anything but the two mooring handler types throws the unchecked
		// IllegalArgumentException.
		super(dataHandler, varName, time, height, properties);
		this.plotColour = plotColour;
		if ( dataHandler instanceof MooringDataHandler ) {
			this.dataHandler = (MooringDataHandler) dataHandler;
		}
		else if ( dataHandler instanceof MultiBlockMooringDataHandler ) {
			this.dataHandler = (MultiBlockMooringDataHandler) dataHandler;
		}
		else {
			throw new IllegalArgumentException("DataHandler Argument must be of instance " +
																				 "'MooringDataHandler' or 'MultiBlockMooringDataHandler' " +
																				 "got: '" +
																				 dataHandler.getClass().getName());
		}
  }

  public void setVariable(String variable) throws PlotException, DataException {
		// A null name returns at once and keeps the previous variable and points. No read or
		// notification happens here, unlike the base class.
		if ( variable == null ) {
			return;
		}
		varName = variable;
    requiresRead = true;
    // Clearing the cache makes the next readData look up the points again for the new variable.
    points = null;

    if ( varName != null ) {
			// An unknown name leaves dataVariable null instead of throwing, and readData then
			// takes all of the handler's points.
			dataVariable = dataHandler.getVariableByDescName(varName);
			if ( dataVariable == null ) {
				dataVariable = dataHandler.getVariableByName(varName);
			}
		}
  }

  public void prepareData() {
    // After a failure, requiresRead stays true, so the next call tries the read again.
    if (requiresRead) {
      try {
        readData();
        requiresRead = false;

      } catch (Exception ex) {
				ex.printStackTrace();
        return;
      }
    }
  }

  public double[] getValues(GeoPoint ij) {
    return null;
  }

	public String[] getValueNames() {
		// One element holding the variable name, or null when no variable is set.
		if (varName != null) {
			return new String[]{varName.toString()};
		} 
		else {
			return null;
		}
  }

	public String toString() {
		return "CTDMapDataLayer(" + getVariable() + ")";
	}

  /**
   * Synchronized so two reads cannot interleave the point lookup and the replacement of the shape
   * reader.
   */
  public synchronized void readData() throws DataException, UnsupportedDataView {
		// Points are computed on the first read after the variable is set. Later reads reuse them
		// until the variable changes.
		if ( points == null ) {
			if ( dataVariable == null ) {
				if ( dataHandler instanceof MooringDataHandler ) {
					points = ((MooringDataHandler)dataHandler).getPoints();
				}
				else if ( dataHandler instanceof MultiBlockMooringDataHandler ) {
					points = ((MultiBlockMooringDataHandler)dataHandler).getPoints();
				}
			}
			else  {
				// With a variable set, the cache holds just that variable's single point.
				points = new GeoPoint[1];
				if ( dataHandler instanceof MooringDataHandler ) {
					points[0] = ((MooringDataHandler)dataHandler).getPoint(dataVariable.getName());
				}
				else if ( dataHandler instanceof MultiBlockMooringDataHandler ) {
					points[0] = ((MultiBlockMooringDataHandler)dataHandler).getPoint(dataVariable.getName());
				}
			}
		}

		// Only the first point is drawn, even when the handler returned several.
		String sffStr = getSFFString(points[0], "square", 15.0F);
		try {
			// Parse and I/O errors from the reader are rethrown as DataException.
			super.setShapeReader(new SFFV2Reader(new StringReader(sffStr)));
		}
		catch (ParseException e) {
			throw new DataException(e);
		}
		catch (IOException e) {
			throw new DataException(e);
		}
    // Cleared and notified on every successful read, including reads that reused cached points.
    requiresRead = false;
    notifyDataLayerListeners(StateEvent.CHANGED);
  }

	protected void readGeometry() throws DataException {
		if ( dataHandler instanceof MooringDataHandler ) {
			geometry = (GeoPolyline) ((MooringDataHandler)dataHandler).getGeometry();
		}
		else if ( dataHandler instanceof MultiBlockMooringDataHandler ) {
			geometry = (GeoPolyline) ((MultiBlockMooringDataHandler)dataHandler).getGeometry();
		}
	}

	/**
	 * Writes one points style (colour name, symbol, size) and one points block that uses it: a
	 * "name  value" line per global attribute, a location line rounded by df, then the raw
	 * coordinates. For example, x 147.3256 and y -42.8821 give "location  147.33 -42.88".
	 */
	private String getSFFString(GeoPoint gp, String symbol, float symbolSize) throws DataException {
		StringBuffer buffer = new StringBuffer();

		buffer.append("# SFF-2.0 \n");
		buffer.append("projection proj=latlon \n");
		buffer.append("\n");
		buffer.append("style points mooring_style \n");
		buffer.append("  colour " + PlotUtilities.getColourName(plotColour)+"\n");
		buffer.append("  symbol " + symbol+"\n");
		buffer.append("  symbol_size " + symbolSize+"\n");
		buffer.append("end\n");
		buffer.append("# 2D points with labels.\n");
		buffer.append("  points\n");
		buffer.append("    style mooring_style\n");
		AttributeInfo attr;
		for (int k=0; k<dataHandler.getGlobalAttributes().size(); k++) {
			attr = dataHandler.getGlobalAttributes().attributeAt(k);
			buffer.append(attr.name + "  " + attr.getStringValue()+"\n");
		}
		buffer.append("location  " + df.format(gp.x) + " " + df.format(gp.y)+"\n");
		buffer.append("    "+ gp.x + " " + gp.y+"\n");
		buffer.append("  end\n");
		buffer.append("end\n");
		return buffer.toString();
	}

  public boolean hasShapeTracking() {
    // Overrides the base class, which reports no shape tracking.
    return true;
  }

  public void propertyChange(PropertyChangeEvent event) {
	}



  /**
   * No extent is computed for either axis; both methods return null.
   */
  public AxisExtent computeXAxisExtent() {
    return null;
  }

  public AxisExtent computeYAxisExtent() {
    return null;
  }
	
  /*******************************************************************************************************************
   Instance variables
  **/
  private transient GeoPolyline geometry = null;
  private transient GeoPoint[] points = null;
  private static final String MOORING_SYMBOL = "square";
	/**
	 * Rounds to at most two decimals, and is used only for the location line.
	 */
	private DecimalFormat df = new DecimalFormat("##.##");
}
