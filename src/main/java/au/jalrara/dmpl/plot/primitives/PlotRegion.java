package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.exceptions.ExceptionCollection;
import au.jalrara.app.text.Formatting;
import au.jalrara.app.ui.Draw;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.ui.symbols.Symbol;
import au.jalrara.app.util.ArrayUtilities;
import au.jalrara.app.util.LogManager;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.plot.PlotConstants;
import au.jalrara.dmpl.plot.layers.ProfilePlotPanel;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.Serializable;
import java.util.Comparator;
import java.util.Vector;

/**
 * This defines a virtual canvas upon which DataLayers can be drawn. Each
 * PlotRegion contains two PlotAxis describing the area that it displays. It
 * translates betwen the virtual coordinateds of the Axes and the real
 * coordinate system of the underlying graphics object. It maintains a list of
 * DataLayers, draws them, and is responsible for maintaining the order in which
 * they appear. In particular it is responsible for ensuring that the DataLayers
 * that form the background are painted first.
 *
 */
public class PlotRegion implements PlotRegionGraphics, PlotConstants, PropertyChangeListener, DataLayerListener,
        Comparator, Serializable
{
   public class DataLayerGroup implements Comparable<DataLayerGroup>
   {
      /** The level of the group */
      public int level;
      /** The collection of data layers at the group level */
      public Vector<DataLayerInterface> dataLayers;

      /**
       * Get the level of the group
       * 
       * @return the level
       */
      public int getLevel()
      {
         return level;
      }

      protected DataLayerInterface getDataLayerByName(String name)
      {
         if ((dataLayers == null) || dataLayers.isEmpty())
            return null;
         for (int i = 0; i < dataLayers.size(); i++)
         {
            DataLayerInterface dl = dataLayers.get(i);
            // name must not be null once the group holds layers. The first match in bottom-to-top
            // order wins.
            if (name.equals(dl.getName()))
               return dl;
         }
         return null;
      }

      @Override
      public int compareTo(DataLayerGroup o)
      {
         DataLayerGroup other = o;
         // The levels are compared rather than subtracted, which keeps extreme levels such as
         // Integer.MIN_VALUE from overflowing.
         if (this.level == other.level)
            return 0;
         else if (this.level > other.level)
            return 1;
         else
            return -1;
      }
   }

   protected transient PlotPanel parentPlotPanel = null;

   protected transient PlotAxis xaxis = null;
   protected transient PlotAxis yaxis = null;

   /**
    * Contains a Vector of DataLayerGroups, which are used to group the
    * DataLayers by their layer number
    */
   protected Vector dlg = new Vector();

   /** Objects who are listening for PlotRegion events */
   protected Vector plListeners = null;

   /** Is the plot editable? */
   protected boolean editable = false;

   protected transient boolean changeInProgress = false;

   /**
    * The stable layers is a region that is saved on an image for future redraw
    * operations
    */
   protected transient BufferedImage stableImage = null;
   /** My stable origin (in GeoCoordinates) */
   protected transient GeoPoint stableOrigin = null;

   /** Whether the cached image is dirty and needs to be redrawn */
   protected transient boolean stableDirty = true;

   /** The minimum level to consider to be stable. */
   protected int stableLevel = 0;

   /**
    * Creates a new instance of PlotRegion
    */
   public PlotRegion()
   {
      initialise(new PlotAxis(0.0, 1.0), new PlotAxis(0.0, 1.0));
   }

   public PlotRegion(PlotAxis xa, PlotAxis ya)
   {
      initialise(xa, ya);
   }

   protected void initialise(PlotAxis xa, PlotAxis ya)
   {
      setXPlotAxis(xa);
      setYPlotAxis(ya);
   }

   /**
    * Get the underlying X axis
    */
   public PlotAxis getXPlotAxis()
   {
      return xaxis;
   }

   public void setXPlotAxis(PlotAxis xa)
   {
      // The listener is moved from the old axis to the new one, so changes on the old axis no
      // longer reach this region. xa must not be null.
      if (xaxis != null)
         xaxis.removePropertyChangeListener(this);
      xaxis = xa;
      xaxis.addPropertyChangeListener(this);
      notifyPlotRegionListeners(PlotRegionEvent.EXTENT_CHANGED, null, null);
   }

   public TransformFunction getXAxisTransformFunction()
   {
      return xaxis.getTransformFunction();
   }

   /**
    * Get the underlying Y axis
    */
   public PlotAxis getYPlotAxis()
   {
      return yaxis;
   }

   public void setYPlotAxis(PlotAxis ya)
   {

      if (yaxis != null)
         yaxis.removePropertyChangeListener(this);
      yaxis = ya;
      yaxis.addPropertyChangeListener(this);
      notifyPlotRegionListeners(PlotRegionEvent.EXTENT_CHANGED, null, null);
   }

   public TransformFunction getYAxisTransformFunction()
   {
      return yaxis.getTransformFunction();
   }

   public PlotPanel getPlotPanel()
   {
      return parentPlotPanel;
   }

   protected void setPlotPanel(PlotPanel pp)
   {
      parentPlotPanel = pp;
   }

   /**
    * Is the view editable?
    */
   public boolean isEditable()
   {
      return editable;
   }

   /**
    * Set whether the plot is editable. This requires that all views to also set
    * themselves as editable.
    * 
    * @param e
    *           Whether the plot should be editable
    */
   public void setEditable(boolean e)
   {
      if (editable == e)
         return;
      editable = e;
      notifyPlotRegionListeners(PlotRegionEvent.PLOT_REGION_EDITABLE, null, null);
   }

   @Override
   public String toString()
   {
      return "Plot region"; //$NON-NLS-1$
   }

   public boolean contains(DataLayerInterface dl)
   {
      if (findDataLayerGroup(dl) != null)
         return true;
      else
         return false;
   }

   /**
    * Gets the levels that are currently attached to the viewer
    */
   public int[] getLevels()
   {
      // Levels come out in ascending order because dlg is kept sorted.
      int[] levels = new int[dlg.size()];
      for (int i = 0; i < dlg.size(); i++)
      {
         DataLayerGroup group = (DataLayerGroup) dlg.elementAt(i);
         levels[i] = group.level;
      }
      return levels;
   }

   public int numberDataLayersAtLevel(int level)
   {
      DataLayerGroup group = findDataLayerGroup(level);
      if (group == null)
         return 0;
      else
         return group.dataLayers.size();
   }

   /**
    * Add a data layer to this PlotRegion. It is added to the top of the default
    * group of DataLayers
    * 
    * @param d
    *           The DataLayer to add to the Plotregion
    */
   public void addDataLayer(DataLayerInterface d) throws PlotException
   {
      // Level 4 is the default level for layers added without one.
      addDataLayer(d, DEFAULT_LEVEL, true);
   }

   public void addDataLayer(DataLayerInterface d, boolean toTop) throws PlotException
   {
      addDataLayer(d, DEFAULT_LEVEL, toTop);
   }

   /**
    * Add the given DataLayer to the PlotRegion at the given level. This will be
    * sorted in amongst existing layers but will be added to the top of a group
    * of existing layers.
    * 
    * @param d
    *           The DataLayer to add
    * @param level
    *           The level at which to attach the DataLayer
    */
   public void addDataLayer(DataLayerInterface d, int level) throws PlotException
   {
      addDataLayer(d, level, true);
   }

   /**
    * Add the given DataLayer to the PlotRegion at the given level.
    * 
    * @param d
    *           The DataLayer to add
    * @param level
    *           The level at which to attach the DataLayer
    * @param toTop
    *           If the level already exists, should the DataLayer be added to
    *           top or bottom of list
    */
   public void addDataLayer(DataLayerInterface d, int level, boolean toTop) throws PlotException
   {
      // The current count at the level is used as the index, which the add below turns into an
      // append to the top.
      addDataLayer(d, level, toTop ? numberDataLayersAtLevel(level) : 0);
   }

   /**
    * Add the given DataLayer to the PlotRegion at the given level.
    * 
    * @param d
    *           The DataLayer to add
    * @param level
    *           The level at which to attach the DataLayer
    * @param index
    *           Where to insert the datalayer, when zero is at bottom
    */
   public void addDataLayer(DataLayerInterface d, int level, int index) throws PlotException
   {
      if (d == null)
         return;

      // The duplicate check comes before the layer is given this region or a listener, so a
      // rejected layer is left untouched.
      if (contains(d))
         throw new PlotException("DataLayer has already been associated with the PlotRegion");

      DataLayerGroup group;

      d.setPlotRegion(this);
      d.addDataLayerListener(this);
      d.added(this);

      group = findDataLayerGroup(level);
      if (group == null)
      {
         group = new DataLayerGroup();
         group.level = level;
         group.dataLayers = new Vector();
         dlg.addElement(group);

         // dlg is kept sorted by ascending level, so every iterator visits back groups before
         // front groups.
         ArrayUtilities.sort(dlg, this);
      }

      // Index 0 is the bottom (drawn first). Any index at or beyond the size appends to the top,
      // and a negative index is treated as 0.
      if (index >= group.dataLayers.size())
         group.dataLayers.addElement(d);
      else
         group.dataLayers.insertElementAt(d, Math.max(index, 0));

      if (parentPlotPanel != null)
      {
         PlotKey key = d.getPlotKey();
         if (key != null)
            parentPlotPanel.addPlotKey(key);
      }

      if (level < stableLevel)
         stableDirty = true;

      autoScale();

      notifyPlotRegionListeners(PlotRegionEvent.DATA_LAYER_ADDED, d, null);
   }

   public void removeDataLayer(DataLayerInterface d)
   {
      if (d == null)
         return;

      if (parentPlotPanel != null)
      {
         PlotKey key = d.getPlotKey();
         if (key != null)
            parentPlotPanel.removePlotKey(key);
      }

      DataLayerGroup group = findDataLayerGroup(d);
      if (group == null)
         return;

      d.removed(this);

      d.setPlotRegion(null);
      d.removeDataLayerListener(this);

      group.dataLayers.removeElement(d);

      if (group.level < stableLevel)
         stableDirty = true;

      autoScale();

      notifyPlotRegionListeners(PlotRegionEvent.DATA_LAYER_REMOVED, d, null);
   }

   public void removeAllDatalayers()
   {
      // The iterator holds a copy of the layers, so removing during the loop skips none.
      DataLayerIterator it = getDataLayerIterator();
      while (it.hasNext())
         removeDataLayer(it.nextDataLayer());
   }

   public void replaceDataLayer(DataLayer odl, DataLayer ndl) throws PlotException
   {
      DataLayerGroup group = findDataLayerGroup(odl);
      if (group == null)
         return;

      int index = group.dataLayers.indexOf(odl);
      removeDataLayer(odl);
      addDataLayer(ndl, group.level, index);
   }

   /**
    * Returns an iterator over DataLayers.
    * 
    * @param minLevel
    *           The minimum level of data layers to include in the iterator
    * 
    * @return the iterator
    */
   public DataLayerIterator getDataLayerIterator(int minLevel)
   {
      Vector dls = new Vector();

      for (int i = 0; i < dlg.size(); i++)
      {
         DataLayerGroup group = (DataLayerGroup) dlg.elementAt(i);
         if (group.level >= minLevel)
         {
            for (int j = 0; j < group.dataLayers.size(); j++)
               dls.addElement(group.dataLayers.elementAt(j));
         }
      }
      return new DataLayerIterator(dls);
   }

   /**
    * Returns an iterator over graticule data layers.
    * 
    * @return the iterator
    */
   public DataLayerIterator getGraticuleDataLayerIterator()
   {
      Vector dls = new Vector();

      for (int i = 0; i < dlg.size(); i++)
      {
         DataLayerGroup group = (DataLayerGroup) dlg.elementAt(i);
         if (group.level == GRATICULE_LEVEL)
         {
            for (int j = 0; j < group.dataLayers.size(); j++)
               dls.addElement(group.dataLayers.elementAt(j));
         }
      }
      return new DataLayerIterator(dls);
   }

   public void setStableLevel(int level)
   {
      // The stored value is one above the requested level, so the `group.level < stableLevel`
      // tests elsewhere include that level. For example, setStableLevel(3) stores 4, and levels up
      // to and including 3 are painted into the cached image. The default of 0 caches only
      // negative levels.
      stableLevel = level + 1; // we draw in the image all layers below and
      // including this layer
   }

   public int getStableLevel()
   {
      return stableLevel - 1;
   }

   /**
    * Returns an iterator over DataLayers.
    * 
    * @return the iterator
    */
   public DataLayerIterator getDataLayerIterator()
   {
      Vector dls = new Vector();

      for (int i = 0; i < dlg.size(); i++)
      {
         DataLayerGroup group = (DataLayerGroup) dlg.elementAt(i);
         for (int j = 0; j < group.dataLayers.size(); j++)
            dls.addElement(group.dataLayers.elementAt(j));
      }
      return new DataLayerIterator(dls);
   }

   public Graphics getDrawingGraphics(DataLayerInterface dl)
   {
      DataLayerGroup group = findDataLayerGroup(dl);
      // Layers below stableLevel draw into the cached image once it exists. All other layers draw
      // straight onto the component.
      if ((group != null) && (group.level < stableLevel) && (stableImage != null))
         return stableImage.getGraphics();
      else
         return getDrawingComponent().getGraphics();
   }

   /**
    * Check whether the stable image is OK to use. This is responsible for
    * updating it and flushing it from memory if required.
    */
   protected void checkStable() throws PlotException
   {
      ExceptionCollection ec = new ExceptionCollection();
      BufferedImage old = stableImage;

      // Check whether we have stable layers
      boolean haveStable = false;
      for (int i = 0; i < dlg.size(); i++)
      {
         DataLayerGroup group = (DataLayerGroup) dlg.elementAt(i);
         if (group.level < stableLevel)
         {
            haveStable = true;
            break;
         }
      }
      if (!haveStable)
      {
         stableImage = null;
         if (old != null)
            old.flush();
         return;
      }

      // We do have stable layers, so create storage if necessary
      Dimension size = getSize();
      // A change in component size discards the old image and marks the cache dirty, so the next
      // step repaints at the new size. The premultiplied ARGB type keeps transparency for layers
      // drawn on top.
      if ((stableImage == null) || (stableImage.getHeight() != size.height) || (stableImage.getWidth() != size.width))
      {
         stableImage = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB_PRE);
         stableDirty = true;

         if (old != null)
            old.flush();
      }

      GeoPoint origin = fromScreen(new GeoPoint(0, 0));
      // The cached image is reused only while it is not dirty and the geo position of screen pixel
      // (0,0) is unchanged. An axis extent change marks it dirty, so a view change that keeps that
      // point fixed still repaints it.
      if (stableDirty || !origin.equals(stableOrigin))
      {
         // First establish the correct origin. The assumption is that the
         // screen will only be modified about the origin in x and y.
         stableDirty = false;
         stableOrigin = origin;
         Graphics g = stableImage.createGraphics();

         // The image is filled with the component background first. This lets it be blitted at
         // (0,0) in place of the stable layers without leftovers from an earlier paint.
         g.setColor(getDrawingComponent().getBackground());
         g.fillRect(0, 0, size.width, size.height);

         // Now draw any data layers
         for (int i = 0; i < dlg.size(); i++)
         {
            DataLayerGroup group = (DataLayerGroup) dlg.elementAt(i);
            if (group.level < stableLevel)
            {
               // Every visible layer in the group is prepared before any of them is drawn. A
               // failure in one layer is collected, and the loop carries on with the others.
               for (int j = 0; j < group.dataLayers.size(); j++)
               {
                  try
                  {
                     DataLayerInterface dl = group.dataLayers.elementAt(j);
                     if (dl.isVisible())
                        dl.prepareData();
                  } catch (DataException ex)
                  {
                     ec.addException(ex);
                  }
               }
               for (int j = 0; j < group.dataLayers.size(); j++)
               {
                  try
                  {
                     DataLayerInterface dl = group.dataLayers.elementAt(j);
                     if (dl.isVisible())
                        dl.drawData(g, this);
                  } catch (PlotException ex)
                  {
                     ec.addException(ex);
                  }
               }
            }
         }

      }

      // All exceptions from preparing and drawing are thrown together once the stable image has
      // been painted as far as it could be.
      if (ec.numberExceptions() > 0)
         throw new PlotException(ec);
   }

   /**
    * Reorder this DataLayer so that it appears after the DataLayer above it in
    * its group
    * 
    * @param d
    *           The DataLayer to move
    * @return true if this is already at the top of its group
    */
   public boolean raiseDataLayer(DataLayerInterface d)
   {
      boolean atTop = false;

      DataLayerGroup group = findDataLayerGroup(d);
      if (group != null)
      {
         try
         {
            int i = group.dataLayers.indexOf(d);
            // For the top (last) element, i + 1 is out of range, so elementAt throws before
            // anything is swapped, and the result is true. The same happens when d is not in the
            // group, because indexOf gives -1.
            DataLayerInterface next = group.dataLayers.elementAt(i + 1);
            DataLayerInterface cur = group.dataLayers.elementAt(i);
            // it was found in this layer
            group.dataLayers.setElementAt(cur, i + 1);
            group.dataLayers.setElementAt(next, i);
            if (group.level < stableLevel)
               stableDirty = true;
            notifyPlotRegionListeners(PlotRegionEvent.DATA_LAYER_RAISED, d, null);
         } catch (IndexOutOfBoundsException e)
         {
            atTop = true;
         }
      } else
         atTop = true;

      return atTop;
   }

   /**
    * Reorder this DataLayer so that it appears before the DataLayer below it in
    * its group
    * 
    * @param d
    *           The DataLayer to move
    * @return true if this is already at the bottom of its group
    */
   public boolean lowerDataLayer(DataLayerInterface d)
   {
      boolean atBottom = false;

      DataLayerGroup group = findDataLayerGroup(d);
      if (group != null)
      {
         try
         {
            int i = group.dataLayers.indexOf(d);
            DataLayerInterface cur = group.dataLayers.elementAt(i);
            // For the bottom (first) element, i - 1 is -1, so nothing is swapped and true is
            // returned. This happens before either setElementAt call, so the list is never half
            // updated.
            DataLayerInterface prev = group.dataLayers.elementAt(i - 1);
            // it was found in this layer
            group.dataLayers.setElementAt(cur, i - 1);
            group.dataLayers.setElementAt(prev, i);
            if (group.level < stableLevel)
               stableDirty = true;
            notifyPlotRegionListeners(PlotRegionEvent.DATA_LAYER_LOWERED, d, null);
         } catch (IndexOutOfBoundsException e)
         {
            atBottom = true;
         }
      } else
         atBottom = true;

      return atBottom;
   }

   /**
    * Attempt to find a DataLayerGroup at a specific layer
    * 
    * @param level
    *           The layer to look for
    * @return The DataLayerGroup for this layer - null if there is none
    */
   private DataLayerGroup findDataLayerGroup(int level)
   {
      for (int i = 0; i < dlg.size(); i++)
      {
         DataLayerGroup group = (DataLayerGroup) dlg.elementAt(i);
         if (group.level == level)
            return group;
      }
      return null;
   }

   /**
    * Gets the level of the group in which the data layer is stored in the
    * plotRegion. Lowest=Back, Highest=Front. Note this level is the same for
    * all layers of a group
    * @param dl a data layer to get the level for
    * @return the level or Integer.MIN_VALUE if the layer is not found
    */
   public int getLayerIndex(DataLayerInterface dl)
   {
      // Integer.MIN_VALUE marks a layer that is not attached. A real group could also use that
      // level.
      DataLayerGroup g = findDataLayerGroup(dl);
      if (g != null)
         return g.getLevel();
      else
         return Integer.MIN_VALUE;
   }

   /**
    * Attempt to find the DataLayerGroup to which this layer belongs to
    * 
    * @param dl
    *           The data layer to look for
    * @return The DataLayerGroup containing the DataLayerInterface object or null
    *         if it is not found
    */
   private DataLayerGroup findDataLayerGroup(DataLayerInterface dl)
   {
      for (int i = 0; i < dlg.size(); i++)
      {
         DataLayerGroup group = (DataLayerGroup) dlg.elementAt(i);
         if (group.dataLayers.contains(dl))
            return group;
      }
      return null;
   }

   /**
    * Find the data layer referenced by a particular name. DataLayer names are
    * not guaranteed to be unique but this method will simply return the first
    * match found within the layers attached to the PlotRegion.
    * 
    * @param name
    *           The name to match against
    * @return The first matching DataLayer or null if none match
    */
   public DataLayerInterface findDataLayerByName(String name)
   {
      for (int i = 0; i < dlg.size(); i++)
      {
         DataLayerGroup group = (DataLayerGroup) dlg.elementAt(i);
         DataLayerInterface dl = group.getDataLayerByName(name);
         if (dl != null)
            return dl;
      }
      return null;
   }

   /**
    * Find the DataLayers attached to a particular group
    * 
    * @param g
    *           The group
    * @return The DataLayers that are currently attached to the group
    */
   public Vector<DataLayerInterface> findDataLayerByGroup(int g)
   {
      for (int i = 0; i < dlg.size(); i++)
      {
         DataLayerGroup group = (DataLayerGroup) dlg.elementAt(i);
         if (group.level == g)
            return group.dataLayers;
      }
      return null;
   }

   /**
    * Compare two DataLayerGroups
    */
   public int compare(Object o1, Object o2)
   {
      DataLayerGroup g1 = (DataLayerGroup) o1;
      DataLayerGroup g2 = (DataLayerGroup) o2;
      // Groups are sorted by ascending level, matching DataLayerGroup.compareTo.
      if (g1.level == g2.level)
         return 0;
      else if (g1.level > g2.level)
         return 1;
      else
         return -1;
   }

   /**
    * Methods that should be overriden by inherriting classes to define specific
    * behaviour
    */

   public Component getDrawingComponent()
   {
      return parentPlotPanel.getDrawingComponent();
   }

   /**
    * Do the axes specify independent data? Is it appropriate to call
    * addGeoReferencedMotionListener and addGeoReferencedMouseListener?
    * 
    * @return true for the general case
    */
   public boolean independentAxes()
   {
      return true;
   }

   /**
    * Formats the value of the x attribute of a position in a human readable
    * form
    */
   public String getXPositionAsText(GeoPoint c)
   {
      return "X " + Formatting.convert(c.getX());
   }

   /**
    * Formats the value of the y attribute of a position in a human readable
    * form
    */
   public String getYPositionAsText(GeoPoint c)
   {
      return "Y " + Formatting.convert(c.getY());
   }

   /**
    * Formats the value of for a position in a human readable form
    */
   public String getPositionAsText(GeoPoint c)
   {
      return getXPositionAsText(c) + " " + getYPositionAsText(c);
   }

   /**
    * Get the geo extent
    */
   public GeoExtent getExtent()
   {
      AxisExtent xae = getXPlotAxis().getAxisExtent();
      AxisExtent yae = getYPlotAxis().getAxisExtent();
      // GeoExtent takes the lower corner plus width and height, not the two corners.
      return new GeoExtent(xae.getLower(), yae.getLower(), xae.getUpper() - xae.getLower(),
            yae.getUpper() - yae.getLower());
   }

   /**
    * Get the geo extent of the axes
    */
   public GeoExtent getTransformedExtent()
   {
      AxisExtent xae = getXPlotAxis().getTransformedAxisExtent();
      AxisExtent yae = getYPlotAxis().getTransformedAxisExtent();
      return new GeoExtent(xae.getLower(), yae.getLower(), xae.getUpper() - xae.getLower(),
            yae.getUpper() - yae.getLower());
   }

   public synchronized void fitToExtents(AxisExtent xe, AxisExtent ye)
   {
      if (changeInProgress)
         return;

      try
      {
         // The extent is set before auto-scaling is switched off. The resulting auto-scaling
         // change does not rescale, because propertyChange only calls autoScale while auto-scaling
         // is on. A veto on one axis does not stop the other axis.
         xaxis.setAxisExtent(xe);
         xaxis.setAutoScaling(false);
      } catch (PropertyVetoException e)
      {
         // Do nothing, this can safely be ignored
      }
      try
      {
         yaxis.setAxisExtent(ye);
         yaxis.setAutoScaling(false);
      } catch (PropertyVetoException e)
      {
         // Do nothing, this can safely be ignored
      }

   }

   /**
    * Draw a polygon using the supplied virtual coordinates for the surrounding
    * boundary
    * 
    * @param x
    *           The x coordinates of the polygon
    * @param y
    *           The y coordinates of the polygon
    * @param n
    *           The number of points in the input arrays
    * @param fill
    *           Whether the polygon should be outlined only of filled in with
    *           color
    */
   public void drawPolygon(Graphics g, double[] x, double[] y, int n, boolean fill)
   {
      if (n > 0)
      {
         float[] xpts = new float[n];
         float[] ypts = new float[n];

         for (int i = 0; i < n; i++)
         {
            // A NaN in x abandons the whole polygon. Polylines, by contrast, are split at gaps.
            if (Double.isNaN(x[i]))
               return;
         }

         toScreen(x, y, n, xpts, ypts);
         au.jalrara.app.ui.Draw.polygon(g, xpts, ypts, n, fill);
      }
   }

   /**
    * Draw a polyline using the supplied virtual coordinates
    * 
    * @param x
    *           The x coordinates of the polyline
    * @param y
    *           The y coordinates of the polyline
    * @param n
    *           The number of points in the input arrays
    */
   public void drawPolyline(Graphics g, double[] x, double[] y, int n)
   {
      if (n > 1)
      {
         // Runs of non-NaN points are drawn as separate sections. For example, with points [a,
         // NaN, b, c], sections 0..0 and 2..3 are drawn.
         int start = -1;
         for (int i = 0; i < n; i++)
         {
            if (!Double.isNaN(x[i]) && !Double.isNaN(y[i]))
            {
               if (start < 0)
                  start = i;
            } else
            {
               if (start >= 0)
               {
                  drawPolylineSection(g, x, y, n, start, i - 1);
                  start = -1;
               }
            }
         }
         if (start >= 0)
            drawPolylineSection(g, x, y, n, start, n - 1);
      }
   }

   /**
    * Draw a number of symbols of the same type and size using the specified
    * virtual coordinates
    */
   public void drawSymbols(Graphics g, double[] x, double[] y, int n, Symbol s, float size)
   {
      for (int i = 0; i < n; i++)
      {
         if (!Double.isNaN(x[i]) && !Double.isNaN(y[i]))
         {
            GeoPoint p = toScreen(new GeoPoint(x[i], y[i]));
            au.jalrara.app.ui.Draw.symbol(g, s, p.getX(), p.getY(), size);
         }
      }
   }

   /**
    * Draw a number of symbols of the same type and size using the specified
    * virtual coordinates
    */
   public void drawSymbols(Graphics g, double[] x, double[] y, double[] data, ColourAxis colours, Symbol s, float size)
   {
      if ((colours == null) || (data == null))
      {
         // This overload walks x.length and ignores any count. y, and data when colouring, must be
         // at least as long as x.
         for (int i = 0; i < x.length; i++)
         {
            if (!Double.isNaN(x[i]) && !Double.isNaN(y[i]))
            {
               GeoPoint p = toScreen(new GeoPoint(x[i], y[i]));
               au.jalrara.app.ui.Draw.symbol(g, s, p.getX(), p.getY(), size);
            }
         }
      } else
      {
         g.getColor();
         for (int i = 0; i < x.length; i++)
         {
            if (!Double.isNaN(x[i]) && !Double.isNaN(y[i]))
            {
               GeoPoint p = toScreen(new GeoPoint(x[i], y[i]));
               g.setColor(colours.getColour(data[i]));
               au.jalrara.app.ui.Draw.symbol(g, s, p.getX(), p.getY(), size);
            }
         }
      }
   }

   /**
    * Draw a number of symbols using the specified styles and virtual
    * coordinates. If there are fewer styles than coordinates then the last
    * style is repeated
    */
   public void drawSymbols(Graphics g, double[] x, double[] y, int n, Symbol[] s, float size)
   {
      for (int i = 0; i < n; i++)
      {
         if (!Double.isNaN(x[i]) && !Double.isNaN(y[i]))
         {
            GeoPoint p = toScreen(new GeoPoint(x[i], y[i]));
            // s must hold at least one symbol. Points beyond its length reuse the last symbol.
            au.jalrara.app.ui.Draw.symbol(g, (s.length <= i) ? s[s.length - 1] : s[i], p.getX(), p.getY(), size);
         }
      }
   }

   public void drawPolylineSection(Graphics g, double[] x, double[] y, int n, int start, int end)
   {
      int n2 = ((end - start) + 1);
      double[] nx = x;
      double[] ny = y;

      // The arrays are copied only when the section is shorter than n. A section of full length
      // must start at 0, so the input is used directly.
      if (n != n2)
      {
         nx = new double[n2];
         ny = new double[n2];
         System.arraycopy(x, start, nx, 0, n2);
         System.arraycopy(y, start, ny, 0, n2);
      }

      float[] xpts = new float[n2];
      float[] ypts = new float[n2];
      toScreen(nx, ny, n2, xpts, ypts);
      au.jalrara.app.ui.Draw.polyline(g, xpts, ypts, n2);
   }

   public java.awt.Dimension getSize()
   {
      return getDrawingComponent().getSize();
   }

   /** Convert from a screen position to an AxisCoordinate */
   public GeoPoint fromScreen(GeoPoint p)
   {
      Dimension d = getSize();
      GeoExtent r = getTransformedExtent();

      // This is axis units per pixel in transformed space. A zero-sized component gives an
      // infinite or NaN scale.
      double scalex = r.getWidth() / d.width;
      double scaley = r.getHeight() / d.height;

      double x, y;
      if (xaxis.isInverted())
         x = (((d.width - p.getX()) * scalex) + r.getMinX());
      else
         x = ((p.getX() * scalex) + r.getMinX());
      // Screen y grows downwards, so a non-inverted y axis measures from the bottom edge. With a
      // height of 400 and y extent 0..100 (scaley 0.25), screen y 100 maps to (400-100)*0.25 = 75
      // before the inverse transform.
      if (yaxis.isInverted())
         y = ((p.getY() * scaley) + r.getMinY());
      else
         y = (((d.height - p.getY()) * scaley) + r.getMinY());
      return new GeoPoint(getXAxisTransformFunction().inverse(x), getYAxisTransformFunction().inverse(y));
   }

   /** Convert from a screen position to an AxisCoordinate */
   public void fromScreen(float[] sx, float[] sy, int n, double[] cx, double[] cy)
   {
      Dimension d = getSize();
      GeoExtent r = getTransformedExtent();

      double scalex = r.getWidth() / d.width;
      double scaley = r.getHeight() / d.height;

      TransformFunction xFunction = getXAxisTransformFunction();
      TransformFunction yFunction = getYAxisTransformFunction();

      for (int i = 0; i < n; i++)
      {
         if (xaxis.isInverted())
            cx[i] = ((d.width - sx[i]) * scalex) + r.getMinX();
         else
            cx[i] = (sx[i] * scalex) + r.getMinX();
         cx[i] = xFunction.inverse(cx[i]);

         if (yaxis.isInverted())
            cy[i] = (sy[i] * scaley) + r.getMinY();
         else
            cy[i] = ((d.height - sy[i]) * scaley) + r.getMinY();
         cy[i] = yFunction.inverse(cy[i]);
      }
   }

   /** Convert from an AxisCoordinate to a screen position */
   public GeoPoint toScreen(GeoPoint c)
   {
      Dimension d = getSize();
      GeoExtent r = getTransformedExtent();

      double scalex = r.getWidth() / d.width;
      double scaley = r.getHeight() / d.height;

      double nx, ny;
      TransformFunction xFunction = getXAxisTransformFunction();
      TransformFunction yFunction = getYAxisTransformFunction();

      // Offsets are clamped to ±20000 pixels before any inversion. With an identity transform, a
      // 500 px width and an extent of 0..10 (scalex 0.02), x = 1000 gives 50000 and is clamped to
      // 20000.
      double v = (xFunction.forward(c.getX()) - r.getMinX()) / scalex;
      if (v < -20000)
         v = -20000;
      else if (v > 20000)
         v = 20000;
      nx = v;
      if (xaxis.isInverted())
         nx = (d.width - v);

      v = (yFunction.forward(c.getY()) - r.getMinY()) / scaley;
      if (v < -20000)
         v = -20000;
      else if (v > 20000)
         v = 20000;
      ny = v;
      if (!yaxis.isInverted())
         ny = (d.height - v);

      return new GeoPoint(nx, ny);

   }

   /** Convert from an AxisCoordinate to a screen position */
   public void toScreen(double[] cx, double[] cy, int n, float[] sx, float[] sy)
   {
      Dimension d = getSize();
      GeoExtent r = getTransformedExtent();

      double scalex = r.getWidth() / d.width;
      double scaley = r.getHeight() / d.height;

      TransformFunction xFunction = getXAxisTransformFunction();
      TransformFunction yFunction = getYAxisTransformFunction();

      for (int i = 0; i < n; i++)
      {
         double v = (xFunction.forward(cx[i]) - r.getMinX()) / scalex;
         if (v < -20000)
            v = -20000;
         else if (v > 20000)
            v = 20000;
         if (xaxis.isInverted())
            sx[i] = (float) d.width - (float) v;
         else
            sx[i] = (float) v;

         v = (yFunction.forward(cy[i]) - r.getMinY()) / scaley;
         if (v < -20000)
            v = -20000;
         else if (v > 20000)
            v = 20000;
         if (yaxis.isInverted())
            sy[i] = (float) v;
         else
            sy[i] = (float) d.height - (float) v;

      }

   }

   public void prepareData() throws DataException
   {
      DataLayerInterface dl;
      ExceptionCollection ec = new ExceptionCollection();

      DataLayerIterator it = getDataLayerIterator(0);

      while (it.hasNext())
      {
         try
         {
            dl = it.nextDataLayer();
            if (dl.isVisible())
               dl.prepareData();
         } catch (DataException ex)
         {
            ec.addException(ex);
         }
      }

      if (ec.numberExceptions() > 0)
         throw new DataException(ec);
   }

   public void drawData(Graphics g) throws PlotException
   {
      DataLayerInterface dl;
      ExceptionCollection ec = new ExceptionCollection();

      // The stable image must be brought up to date before it is blitted. After that, only layers
      // at stableLevel and above are drawn live on top of it.
      try
      {
         checkStable();
      } catch (PlotException ex)
      {
         ec.addException(ex);
      }

      if (stableImage != null)
         g.drawImage(stableImage, 0, 0, null);

      // Graticule groups at level 64000 are also returned here whenever stableLevel is at most
      // 64000, so they are drawn by drawData as well as by drawGraticuleData.
      DataLayerIterator it = getDataLayerIterator(stableLevel);

      while (it.hasNext())
      {
         try
         {
            dl = it.nextDataLayer();
            if (dl.isVisible())
               if (dl.isAlphaSet() && (g instanceof Graphics2D))
               {
                  // The alpha composite is applied to a copy of the graphics, so later layers are
                  // drawn without it. The copy is disposed once the layer has been drawn.
                  Graphics2D gr = (Graphics2D) (((Graphics2D) g).create());
                  gr.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, dl.getAlpha()));
                  dl.drawData(gr, this);
                  gr.dispose();
               } else
                  dl.drawData(g, this);
         } catch (PlotException ex)
         {
            ec.addException(ex);
         }
      }

      if (ec.numberExceptions() > 0)
         throw new PlotException(ec);
   }

   public void prepareGraticuleData() throws DataException
   {
      DataLayerInterface dl;
      ExceptionCollection ec = new ExceptionCollection();

      DataLayerIterator it = getGraticuleDataLayerIterator();

      while (it.hasNext())
      {
         try
         {
            dl = it.nextDataLayer();
            if (dl.isVisible())
               dl.prepareData();
         } catch (DataException ex)
         {
            ec.addException(ex);
         }
      }

      if (ec.numberExceptions() > 0)
         throw new DataException(ec);
   }

   public void drawGraticuleData(Graphics g) throws PlotException
   {
      DataLayerInterface dl;
      ExceptionCollection ec = new ExceptionCollection();

      DataLayerIterator it = getGraticuleDataLayerIterator();

      while (it.hasNext())
      {
         try
         {
            dl = it.nextDataLayer();
            if (dl.isVisible())
               dl.drawData(g, this);
         } catch (PlotException ex)
         {
            ec.addException(ex);
         }
      }

      if (ec.numberExceptions() > 0)
         throw new PlotException(ec);
   }

   public void revalidate()
   {
      markAsDirty();
   }

   public void markAsDirty()
   {
      notifyPlotRegionListeners(PlotRegionEvent.EXTENT_CHANGED, null, null);
   }

   public synchronized void paint(Graphics g)
   {
      // Failures in preparing or drawing are logged here rather than propagated to the caller.
      // A failure in preparing still lets the layers be drawn, as the stable layers are.
      try
      {
         prepareData();
      } catch (Exception e)
      {
         LogManager.error(this, e);
      }
      try
      {
         drawData(g);
      } catch (Exception e)
      {
         LogManager.error(this, e);
      }
   }

   public synchronized void paintGraticules(Graphics g)
   {
      try
      {
         prepareGraticuleData();
      } catch (Exception e)
      {
         LogManager.error(this, e);
      }
      try
      {
         drawGraticuleData(g);
      } catch (Exception e)
      {
         LogManager.error(this, e);
      }
   }

   public void validate()
   {
      autoScale();
   }

   /**
    * Moves the axes to auto-scale to fit all the current DataLayers. Ignored if
    * no change is needed.
    */
   public void autoScale()
   {
      AxisExtent xextent = null;
      AxisExtent yextent = null;

      if (xaxis.getAutoScaling())
      {
         // Accumulate the overall extent
         DataLayerIterator it = getDataLayerIterator();
         while (it.hasNext())
         {
            DataLayerInterface dl = it.nextDataLayer();
            if ((dl instanceof ComputableExtents) && dl.isVisible())
            {
               AxisExtent x = ((ComputableExtents) dl).computeXAxisExtent();
               if (x != null)
               {
                  if (xextent != null)
                  {
                     if (xextent.getLower() > x.getLower())
                        xextent.setLower(x.getLower());
                     if (xextent.getUpper() < x.getUpper())
                        xextent.setUpper(x.getUpper());
                  } else
                  {
                     // The first extent is copied, because widening it later must not change the
                     // layer's own extent. For example, [0,5] and [3,10] combine to [0,10].
                     xextent = new AxisExtent(x);
                  }
               }
            }
         }
      }

      // For a ProfilePlotPanel, the panel sets the y extent itself, and yextent stays null here.
      if (yaxis.getAutoScaling())
      {
         // Forget this if it is a ProfilePlotPanel because the
         // ProfilePlotPanel specifically manages it y-axis
         if (!(parentPlotPanel instanceof ProfilePlotPanel))
         {
            // Accumulate the overall extent
            DataLayerIterator it = getDataLayerIterator();
            while (it.hasNext())
            {
               DataLayerInterface dl = it.nextDataLayer();
               if ((dl instanceof ComputableExtents) && dl.isVisible())
               {
                  AxisExtent y = ((ComputableExtents) dl).computeYAxisExtent();
                  if (y != null)
                  {
                     if (yextent != null)
                     {
                        if (yextent.getLower() > y.getLower())
                           yextent.setLower(y.getLower());
                        if (yextent.getUpper() < y.getUpper())
                           yextent.setUpper(y.getUpper());
                     } else
                     {
                        yextent = new AxisExtent(y);
                     }
                  }
               }
            }
         } else
            ((ProfilePlotPanel) parentPlotPanel).setYAxisExtentToAutoScale();

      }

      // The aspect-preserving path is taken only when both axes produced an extent. Otherwise each
      // axis is set on its own, with its auto-scale margin applied.
      if ((this instanceof AspectPreservingPlotRegion) && (xextent != null) && (yextent != null))
      {
         ((AspectPreservingPlotRegion) this).fitToExtents(new AxisExtent(xextent, xaxis.getAutoScaleMargin()),
               new AxisExtent(yextent, yaxis.getAutoScaleMargin()));
      } else
      {
         try
         {
            if (xextent != null)
               xaxis.setAxisExtent(new AxisExtent(xextent, xaxis.getAutoScaleMargin()));
         } catch (PropertyVetoException ex)
         {
            GUIUtilities.displayException(ex);
         }

         try
         {
            if (yextent != null)
               yaxis.setAxisExtent(new AxisExtent(yextent, yaxis.getAutoScaleMargin()));
         } catch (PropertyVetoException ex)
         {
            GUIUtilities.displayException(ex);
         }
      }
   }

   /**
    * PropertyChangeLister
    */

   public void propertyChange(PropertyChangeEvent pce)
   {
      String propName = pce.getPropertyName();
      // Margin and auto-scaling changes rescale only while that axis auto-scales. Extent changes
      // mark the cached image dirty and are passed on as event id 1.
      if (propName.equals("plot.axis.auto.scaling"))
      {
         if (((PlotAxis) pce.getSource()).getAutoScaling())
            autoScale();
      } else if (propName.equals("plot.axis.auto.scale.margin"))
      {
         if (((PlotAxis) pce.getSource()).getAutoScaling())
            autoScale();
      } else if (propName.equals("plot.axis.extent"))
      {
         stableDirty = true;
         notifyPlotRegionListeners(PlotRegionEvent.EXTENT_CHANGED, null, null);
      }
   }

   /**
    * DataLayerListener
    */

   public void dataLayerChanged(DataLayerEvent e)
   {
      DataLayerGroup group = findDataLayerGroup(e.getDataLayer());
      // Only changes to layers held in the cached image mark it dirty. Live layers are redrawn on
      // every paint anyway.
      if ((group != null) && (group.level < stableLevel))
         stableDirty = true;

      // Check whether autoscaling is enabled
      autoScale();

      notifyPlotRegionListeners(PlotRegionEvent.DATA_LAYER_EVENT, (DataLayerInterface) e.getSource(), e);
   }

   public void dataLayerVisibility(DataLayerEvent e)
   {
      DataLayerGroup group = findDataLayerGroup(e.getDataLayer());
      if ((group != null) && (group.level < stableLevel))
         stableDirty = true;

      // Check whether autoscaling is enabled
      autoScale();

      notifyPlotRegionListeners(PlotRegionEvent.DATA_LAYER_EVENT, (DataLayerInterface) e.getSource(), e);
   }

   public void dataLayerEditable(DataLayerEvent e)
   {
      // Check whether autoscaling is enabled
      autoScale();

      notifyPlotRegionListeners(PlotRegionEvent.DATA_LAYER_EVENT, (DataLayerInterface) e.getSource(), e);
   }

   public void dataLayerEditStarted(DataLayerEvent e)
   {
      // Check whether autoscaling is enabled
      autoScale();

      notifyPlotRegionListeners(PlotRegionEvent.DATA_LAYER_EVENT, (DataLayerInterface) e.getSource(), e);
   }

   public void dataLayerEditStopped(DataLayerEvent e)
   {
      // Check whether autoscaling is enabled
      autoScale();

      notifyPlotRegionListeners(PlotRegionEvent.DATA_LAYER_EVENT, (DataLayerInterface) e.getSource(), e);
   }

   public void dataLayerEditCancelled(DataLayerEvent e)
   {
      // Check whether autoscaling is enabled
      autoScale();

      notifyPlotRegionListeners(PlotRegionEvent.DATA_LAYER_EVENT, (DataLayerInterface) e.getSource(), e);
   }

   /**
    * Methods to service PlotRegionListeners
    */

   public void addPlotRegionListener(PlotRegionListener dll)
   {
      if (plListeners == null)
         plListeners = new Vector();
      plListeners.addElement(dll);
   }

   public void removePlotRegionListener(PlotRegionListener dll)
   {
      if (plListeners == null)
         return;
      plListeners.removeElement(dll);
   }

   public void notifyPlotRegionListeners(int id, DataLayerInterface dl, DataLayerEvent dlEvent)
   {
      Vector targets;
      PlotRegionListener l;

      synchronized (this)
      {
         if (plListeners == null)
            return;
         // The listener list is copied under the lock and dispatched outside it. This lets
         // listeners add or remove themselves during a callback without disturbing the loop.
         targets = (Vector) plListeners.clone();
      }

      PlotRegionEvent e = new PlotRegionEvent(this, id, dl, dlEvent);

      for (int i = 0; i < targets.size(); i++)
      {
         l = (PlotRegionListener) targets.elementAt(i);
         // Event ids: 1 extent, 2 added, 3 removed, 4 lowered, 5 raised, 6 layer event, 7
         // editable. Any other id reaches no listener.
         switch (e.getID())
         {
         case PlotRegionEvent.EXTENT_CHANGED:
            l.extentChanged(e);
            break;
         case PlotRegionEvent.DATA_LAYER_ADDED:
            l.dataLayerAdded(e);
            break;
         case PlotRegionEvent.DATA_LAYER_REMOVED:
            l.dataLayerRemoved(e);
            break;
         case PlotRegionEvent.DATA_LAYER_LOWERED:
            l.dataLayerLowered(e);
            break;
         case PlotRegionEvent.DATA_LAYER_RAISED:
            l.dataLayerRaised(e);
            break;
         case PlotRegionEvent.DATA_LAYER_EVENT:
            l.dataLayerEvent(e);
            break;
         case PlotRegionEvent.PLOT_REGION_EDITABLE:
            l.plotRegionEditable(e);
            break;
         }
      }
   }

}
