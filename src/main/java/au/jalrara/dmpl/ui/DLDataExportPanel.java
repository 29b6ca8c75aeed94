package au.jalrara.dmpl.ui;

import au.jalrara.app.ui.SimpleSelectTableModel;
import au.jalrara.app.ui.SwingWindowHandler;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.containers.TypedProperties;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.DimensionInfoList;
import au.jalrara.data.IndexSet;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.Version;
import au.jalrara.dmpl.data.DataHandlerUtilities;
import au.jalrara.dmpl.data.conventions.CoordConvention;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.data.writers.ExportWriterInterface;
import au.jalrara.dmpl.data.writers.FileWriterFactory;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.ZArray;
import au.jalrara.dmpl.plot.DataViewManagerInterface;
import au.jalrara.dmpl.plot.InputStateManagable;
import au.jalrara.dmpl.plot.layers.ManagableDataLayer;
import au.jalrara.dmpl.plot.primitives.DataLayerEvent;
import au.jalrara.dmpl.plot.primitives.DataLayerInterface;
import au.jalrara.dmpl.plot.primitives.PlotRegionEvent;
import au.jalrara.dmpl.plot.primitives.PlotRegionListener;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * Export panel fed from plot data layers rather than from a fixed handler list; layers arrive
 * through plot-region and data-layer events.
 */
public class DLDataExportPanel extends DataExportPanel
  implements DataViewManagerInterface, PlotRegionListener {
  /**
   * Stays null until getLayers or an event first creates it; collect treats null as no layers.
   */
  Vector<DataLayerInterface> layers=null;
  
  /** Constructor
   * @param inputmanagable
   */
  public DLDataExportPanel(InputStateManagable inputmanagable) {
    this(inputmanagable,false);
  }

  /**
   * @param inputmanagable
   * @param verticalSelection
   */
  public DLDataExportPanel(InputStateManagable inputmanagable,
                           boolean verticalSelection) {

    // No handlers are passed in; they are derived from the layers at collect time. The cast fixes
    // which superclass constructor a null argument picks.
    super(inputmanagable,verticalSelection,(Vector<ExportWriterInterface>)null);
  }
  
  @Override
  protected void collect() {    
    // With no layers, the table, dates and depth fields keep their previous contents.
    if (layers==null || getLayers().isEmpty())
      return;
    
    TypedProperties props=new TypedProperties();      
    Vector<DataHandler> dhl=new Vector<DataHandler>();

    // NaN marks "not yet set", so the first layer with a depth range sets both bounds. For ranges
    // [0,50] and [-10,30] the result is min -10, max 50.
    double mindepth=Double.NaN;
    double maxdepth=Double.NaN;
    
    for (int i=0;i<getLayers().size();i++) {
      DataLayerInterface dl=getLayers().elementAt(i);
      if (dl instanceof ManagableDataLayer) {
        DataHandler dh=((ManagableDataLayer)dl).getDataHandler();
        // Several layers can share one handler; each handler is kept once so its times are read
        // once.
        if (!dhl.contains(dh))
          dhl.add(dh);
        
        try {
          ZArray za = dh.getZArray(((ManagableDataLayer)dl).getVariable(), 0);
          if (za != null) {
            if (Double.isNaN(mindepth) || mindepth>za.getAbsoluteMin())
              mindepth = za.getAbsoluteMin();
            if (Double.isNaN(maxdepth) || maxdepth<za.getAbsoluteMax())
              maxdepth = za.getAbsoluteMax();
          }
        } catch (Exception e) {
          // layers without vertical information are ignored
        }
      }
      
      // Every layer becomes a row, selected by default, in the same order as the layers vector;
      // extract relies on that order.
      props.setBoolean(dl.toString(), true);
    }
    
    tableModel=new SimpleSelectTableModel(props);
    dataProviders.setModel(tableModel);
        
    // find the time extension of the data handlers
    double mintime=Double.NaN;
    double maxtime=Double.NaN;
    for (int j=0;j<dhl.size();j++) {
      try {
        // Times are taken as ascending: the first entry is the earliest and the last the latest.
        // An empty or failing handler is reported and skipped.
        double[] times=dhl.elementAt(j).getTimes();
        
        if (Double.isNaN(mintime) || mintime>times[0])
          mintime=times[0];
        if (Double.isNaN(maxtime) || maxtime<times[times.length-1])
          maxtime=times[times.length-1];
        
      } catch (Exception e) {
        error(e);
      }
    }
    
    // Times are seconds and Date takes milliseconds, so 1.5 s becomes 1500 ms. If no handler gave
    // times, NaN casts to 0.
    startTime.setDate(new Date((long)(mintime*1000)));
    endTime.setDate(new Date((long)(maxtime*1000)));
    vertMin.setText(DECIMAL_FORMAT.format(mindepth));
    vertMax.setText(DECIMAL_FORMAT.format(maxdepth));
  }

  @Override
  protected void extract(File f,Rectangle2D extent) {
    TypedProperties props= tableModel.getProperties();
    GeoExtent geoExtent=new GeoExtent(extent);
    Vector<DataLayerInterface> selected=new Vector<DataLayerInterface>();
    
    // Row i maps to layers element i, so the layers must not change between collect and extract.
    for (int i=0;i<props.size(); i++) {
      if (props.getBoolean(i)) {
        selected.add(layers.elementAt(i));
      }
    }
    
    double mindepth=Double.valueOf(vertMax.getText());
    double maxdepth=Double.valueOf(vertMin.getText());
    double[] minmaxdepth=new double[] {mindepth,maxdepth};
    
    Date start=startTime.getDate();
    Date end=endTime.getDate();
    
    // Groups selected layers by their handler, keeping the order in which handlers are first met.
    // Layers that are not ManagableDataLayer are only logged and are not exported.
    IndexMap<DataHandler,Vector<DataLayerInterface>> dataHandlerMap= new IndexMap<DataHandler,Vector<DataLayerInterface>>();
    for (int i=0;i<selected.size();i++) {
      DataLayerInterface dhi=selected.elementAt(i);
      if (dhi instanceof ManagableDataLayer) {
        DataHandler dh=((ManagableDataLayer)dhi).getDataHandler();
        if (dataHandlerMap.containsKey(dh)) {
          dataHandlerMap.get(dh).add(dhi);
        } else {
          Vector<DataLayerInterface> dhl=new Vector<DataLayerInterface>();
          dataHandlerMap.add(dh,dhl);
          dhl.add(dhi);
        }
      } else {
        debug("Found not managebale data layer: "+(dhi));
      }
    }    
    
    doExport(f.getAbsolutePath(),dataHandlerMap,start,end,new GeoExtent(extent),minmaxdepth);        
  }

  protected Vector<DataLayerInterface> getLayers() {
    if (layers==null) {
      layers=new Vector<DataLayerInterface>();
    }
    return layers;
  }

  /**
   * Adds or removes the data layer of the event depending on the event ID.
   *
   * @param e DataLayerEvent
   */
  @Override
  public void dataLayerChanged(DataLayerEvent e) {
    // One ID removes the layer and two others add it; any other ID is ignored.
    switch (e.getID()) {
      case DataLayerEvent.REMOVED :
        getLayers().remove(e.getDataLayer());
        break;

      case DataLayerEvent.ADDED :
      case DataLayerEvent.CREATED :
        getLayers().add(e.getDataLayer());
        break;

    }
  }
  
  public void dataVariableChanged(DataChangeEvent e) {
  }

  // follows PlotRegionListener interface
  @Override
  public void dataLayerAdded(PlotRegionEvent e) {
    getLayers().add(e.getDataLayer());
  }

  @Override
  public void dataLayerRemoved(PlotRegionEvent e) {
    getLayers().remove(e.getDataLayer());
  }

  @Override
  public void dataLayerEvent(PlotRegionEvent e) {
  }

  @Override
  public void extentChanged(PlotRegionEvent e) {
  }

  @Override
  public void dataLayerLowered(PlotRegionEvent e) {
  }

  @Override
  public void dataLayerRaised(PlotRegionEvent e) {
  }

  @Override
  public void plotRegionEditable(PlotRegionEvent e) {
  }

  protected void doExport(String f,
                IndexMap<DataHandler,Vector<DataLayerInterface>> dhlist,
                Date start,Date stop,
                GeoExtent extent,
                double[] minmaxdepth
    ){
    
    // The writer is the exporter the combo shows as selected. Each Export writes its own file
    // through a new writer of that file type; with none, nothing is written.
    int i=dataTarget.getSelectedIndex();
    ExportWriterInterface writer=(i<0) ? null
      : FileWriterFactory.getInstance().createInstance(exporters.elementAt(i).getFileType());
    if (writer==null) {
      SwingWindowHandler.showInfo("No valid Writer selected", this);
      return;
    }    
    
    // The file is created before the global attributes are added. After that, exportDataHandler is
    // called once per handler, in map order, and the writer is closed to finish the file.
    writer.createFile(f);
    writer.addGlobalAttribute("creator","DMPL Exporter");
    writer.addGlobalAttribute("version",Version.version);
        
    for (int j=0;j<dhlist.size();j++) {
      
      exportDataHandler(writer,dhlist.keyAt(j),dhlist.valueAt(j),start,stop,extent,minmaxdepth);
    }    
    writer.close();
  }
  
  /**
   * Writes the variables of the layers, with their time, vertical and horizontal coordinate
   * variables, for the records from start to stop, the cells of the extent (as getXYSubset gives
   * them) and, for a variable with levels, the levels between the two vertical values. All
   * dimensions and variables are added before the first data, as the writers require.
   */
  protected void exportDataHandler(ExportWriterInterface writer,
    DataHandler dh,Vector<DataLayerInterface> dhl,
    Date start,Date stop,
    GeoExtent extent,
    double[] minmax
  ) {
    try {
      // Times are seconds and dates milliseconds; an end after the last time takes the last record.
      int first=DataHandlerUtilities.getRecord(dh,start.getTime()/1000.0);
      int last=DataHandlerUtilities.getRecord(dh,stop.getTime()/1000.0);
      if (last<0)
        last=dh.getNumberRecords()-1;
      if (first<0 || first>last)
        throw new IllegalArgumentException("No records between "+start+" and "+stop);

      // The cut of each dimension by name: the rows and columns of the extent (the variable's last
      // two dimensions) and the levels (the one before them); other dimensions are taken whole.
      CoordConvention cc=dh.getCoordinateDataHandler().getCoordConvention();
      IndexMap<String,DataVariable> vars=new IndexMap<String,DataVariable>();
      HashMap<String,IndexSet> cut=new HashMap<String,IndexSet>();
      for (int l=0;l<dhl.size();l++) {
        String[] names=((ManagableDataLayer)dhl.elementAt(l)).getVariable().split(",");
        for (int n=0;n<names.length;n++) {
          DataVariable dv=dh.getVariable(names[n]);
          DimensionInfoList dims=dv.getDimensions();
          int nd=dims.size();
          IndexSet[] xy=DataHandlerUtilities.getXYSubset(dh,dv,extent);
          cut.put(dims.dimensionAt(nd-2).getName(),xy[0]);
          cut.put(dims.dimensionAt(nd-1).getName(),xy[1]);
          ZArray za=dh.getZArray(names[n],0);
          if (za!=null && nd>2) {
            // getLayer gives -1 for a value beyond the column: it takes the end level on its side
            double[] h=za.getHeights();
            int[] k=new int[2];
            for (int e=0;e<2;e++) {
              k[e]=DataHandlerUtilities.getLayer(dh,minmax[e],names[n]);
              if (k[e]<0)
                k[e]=((minmax[e]>=za.getAbsoluteMax())==(h[0]>h[h.length-1])) ? 0 : h.length-1;
            }
            cut.put(dims.dimensionAt(nd-3).getName(),new RangeSet(Math.min(k[0],k[1]),Math.max(k[0],k[1])));
          }
          DataVariable[] coords={
            (cc.getTimeVariable()!=null) ? dh.getVariable(cc.getTimeVariable()) : null,
            cc.getZCoordinate(dv),cc.getYCoordinate(dv),cc.getXCoordinate(dv),dv};
          for (int c=0;c<coords.length;c++) {
            if (coords[c]!=null && !vars.containsKey(coords[c].getName()))
              vars.add(coords[c].getName(),coords[c]);
          }
        }
      }

      // The record dimension, the dimensions and the variables, as cut
      Vector<String> added=new Vector<String>();
      for (int v=0;v<vars.size();v++) {
        DataVariable dv=vars.valueAt(v);
        DimensionInfoList all=dv.getAbsoluteDimensions();
        DimensionInfoList dims=new DimensionInfoList();
        for (int d=0;d<all.size();d++) {
          String name=all.dimensionAt(d).getName();
          boolean record=all.dimensionAt(d).equals(dv.getTimeDimension());
          int size=record ? last-first+1
            : (cut.containsKey(name) ? cut.get(name).length() : all.dimensionAt(d).getSize());
          if (!added.contains(name)) {
            if (record)
              writer.addUnlimitedDimension(name);
            else
              writer.addDimension(name,size);
            added.add(name);
          }
          dims.add(new DimensionInfo(name,size,record,false,true));
        }
        DataVariable out=new DataVariable.DataVariableImpl(dv.getName(),dv.getAttributes(),dims);
        out.setDataType(dv.getDataType());
        writer.addVariable(out);
      }

      // The data, record by record for a variable with a record dimension
      for (int v=0;v<vars.size();v++) {
        DataVariable dv=vars.valueAt(v);
        DimensionInfoList dims=dv.getDimensions();
        IndexSet[] sets=new IndexSet[dims.size()];
        for (int d=0;d<sets.length;d++) {
          sets[d]=cut.containsKey(dims.dimensionAt(d).getName()) ? cut.get(dims.dimensionAt(d).getName())
            : dims.dimensionAt(d).getIndexSet();
        }
        boolean records=dv.getTimeDimension()!=null;
        for (int r=first;r<=(records ? last : first);r++) {
          Object data=dh.getData(new DataViewRequest(dv.getName(),new RangeSet(records ? r : 0),sets,
            DataViewRequest.HORIZONTAL_VIEW,dh)).getDataContainer(0).getComponent(0).getData();
          int[] origin=new int[dv.getAbsoluteDimensionsSize()];
          if (records)
            origin[0]=r-first;
          writer.addData(dv.getName(),origin,data);
        }
      }
    } catch (Exception e) {
      error(e);
    }
  }    
}
