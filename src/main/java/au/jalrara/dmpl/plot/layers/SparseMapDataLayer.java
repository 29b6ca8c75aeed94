package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.util.event.StateEvent;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.SparseCFFDataHandler;
import au.jalrara.dmpl.data.views.UnsupportedDataView;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.readers.SFFReader;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Graphics;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;

/**
 * 
 * MapDataLayer representing the data from Sparse CFF files.
 * 
 * The geometry is built by writing the data to an SFF string and reading it back.
 *
 */
public class SparseMapDataLayer extends MapDataLayer {
	/**
	 * data holds the values read for the current record; sffStr is the SFF text built from them
	 * and kept so drawData can print it.
	 */
	double [] data = null;
	String sffStr = null;
	
	/*
	 * @see au.jalrara.dmpl.plot.layers.MapDataLayer#MapDataLayer(au.jalrara.dmpl.data.handlers.DataHandler, 
	 * 			String, 
	 * 			double, 
	 * 			double, 
	 * 			au.jalrara.dmpl.ui.UIProperties)
	 */
	public SparseMapDataLayer(DataHandler dataHandler, 
			String varName, 
			double time, 
			double height, 
			UIProperties props)
		throws 
			PlotException, 
			DataException {
		super(dataHandler, varName, time, height, props);
	}
	
	/*
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return("SparseMapDataLayer");
	}
	
	/*
	 * @see au.jalrara.dmpl.plot.PreparableElement#prepareData()
	 */
	public void prepareData() {
		// Read the data only when a read is pending.
		if (requiresRead) {
			try {
				// If readData throws, requiresRead stays true, so the next prepareData call tries
				// the read again.
				readData();
				requiresRead = false;	
			} catch (Exception ex) {
				this.error(ex, true);
				return;
			}		
		} 				
	}
	
	/**
	 * Read this layer's data from the data handler to a geometry.
	 *
	 * @throws DataException
	 * @throws UnsupportedDataView 
	 */
	public synchronized void readData() throws DataException, UnsupportedDataView {
		// The data geometry:
		data = 
			 ((SparseCFFDataHandler)dataHandler).getData(dataVariable.getName(), record);
		GeoPoint [] gp = 
			((SparseCFFDataHandler)dataHandler).getPoints();
		 
		try {
			// Only the first point from the handler is used, and every value of the record goes
			// into that one point's value list.
			sffStr = 
				makeSFFString(gp[0], data);
			
			// The reader parses the string built just above, so the shape always follows the
			// record last read.
			super.setShapeReader(
				new SFFReader(new StringReader(sffStr)));
		} catch (ParseException e) {
			System.out.println("Threw a ParseException");
			throw new DataException(e);
		} catch (IOException e) {
			throw new DataException(e);
		}
		
		requiresRead = false;
		this.notifyDataLayerListeners(StateEvent.CHANGED);
	}
	
	/*
	 * @see au.jalrara.dmpl.plot.layers.MapDataLayer#drawData(
	 * 		java.awt.Graphics, 
	 * 		au.jalrara.dmpl.plot.primitives.PlotRegionGraphics)
	 */
	public void drawData(Graphics gin, PlotRegionGraphics prg) {
		System.out.println(sffStr);
		try {
			super.drawData(gin, prg);
		} catch (PlotException e) {
			e.printStackTrace();
		}
	}
	
	
	// no need to do anything. Data is already there	
	protected void readGeometry() throws DataException {

	}
	
	/**
	 * Make an sff style string
	 * 
	 * @param LongLat
	 * @param values
	 * @return
	 * @throws DataException
	 */
	private String makeSFFString(GeoPoint LongLat, double [] values) 
		throws DataException {
		
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("# sff-3.0\n");
		buffer.append("\n");
		buffer.append("style rainfall\n");
		buffer.append("\n");
		buffer.append("description First Composite Symbols\n");
		buffer.append("projection proj=latlon\n");
		buffer.append("\n");
		buffer.append("pointvalues\n");
		buffer.append("style rainfall\n");

		buffer.append(String.valueOf(LongLat.getX()) + " " + String.valueOf(LongLat.getY()) + " ");
		buffer.append("[");
		// Values are comma-separated with no trailing comma. For example, point (150.0, -35.0)
		// with values {1.5, 2.0} gives the line "150.0 -35.0 [1.5,2.0] XXXX", and an empty array
		// gives "[]".
		int cnt = values.length;
		for(int i = 0; i < cnt; i++) {
			buffer.append(String.valueOf(values[i]));
			if(i != cnt - 1) {				
				buffer.append(",");
			}
		}
		buffer.append("] ");
		buffer.append("XXXX\n");
		buffer.append("\n");
		buffer.append("end\n");
		return(buffer.toString());
	}

}
