/*
 * Builds a single DataPlotPanelGroup for the whole class, with a map, time-series, profile and
 * section panel in a shown frame. The data come from an ocean NetCDF file and a coastline file
 * made by PlotFiles. All Swing work goes through edt, which runs a callable on the event thread
 * and returns its result. draw and pixel read map colours at geographic points, and layer finds a
 * data layer by type. The tests share the static panels, so the ones that hide the colour layer or
 * add the label layer put them back.
 */
package au.jalrara.dmpl.plot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import au.jalrara.data.DataVariable;
import au.jalrara.dmpl.data.handlers.DataCoordinator;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.graph.SingleLineEditDataLayer;
import au.jalrara.dmpl.plot.layers.ColourMapDataLayer;
import au.jalrara.dmpl.plot.layers.CustomShapeDataLayer;
import au.jalrara.dmpl.plot.layers.ColourSectionDataLayer;
import au.jalrara.dmpl.plot.layers.MapPlotPanel;
import au.jalrara.dmpl.plot.layers.NDimProfileDataLayer;
import au.jalrara.dmpl.plot.layers.ProfilePlotPanel;
import au.jalrara.dmpl.plot.layers.PropertyCoordinator;
import au.jalrara.dmpl.plot.layers.PropertyRefreshHandler;
import au.jalrara.dmpl.plot.layers.SectionPlotPanel;
import au.jalrara.dmpl.plot.layers.TSPlotPanel;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.ColourAxis;
import au.jalrara.dmpl.plot.primitives.DataLayerInterface;
import au.jalrara.dmpl.plot.primitives.DataLayerIterator;
import au.jalrara.dmpl.plot.primitives.PlotLineStyle;
import au.jalrara.dmpl.plot.primitives.PlotPanel;
import au.jalrara.dmpl.plot.primitives.PlotRegionIterator;
import au.jalrara.dmpl.plot.primitives.SamplePoints;
import au.jalrara.dmpl.proj.EastNorth;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.ui.AttributeInfoPane;
import au.jalrara.dmpl.ui.DataChangeEvent;
import au.jalrara.dmpl.ui.ImportWizardTest;
import au.jalrara.dmpl.ui.StatusPresenterInterface;
import au.jalrara.dmpl.ui.SymbolDialog;
import au.jalrara.dmpl.ui.UIProperties;
import au.jalrara.dmpl.ui.VariablePropertiesProvider;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;

/**
 * A plot group as an application builds it: a map with a colour map of temp and a coastline, and
 * the time-series, profile and section panels.
 */
public class DataPlotPanelGroupTest {

  /**
   * A class rule, because the static build reads the files made here and they must outlast every
   * test.
   */
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  static DataPlotPanelGroup group;
  static MapPlotPanel map;
  static TSPlotPanel ts;
  static ProfilePlotPanel profile;
  static SectionPlotPanel section;
  static JFrame frame;
  static DataHandler data;
  /**
   * One colour-map property set, handed out both by the selection provider and by every event.
   */
  static UIProperties colourMap = new UIProperties("ocean", "image");

  /**
   * Runs the callable on the event thread and waits for it. A checked or runtime exception it
   * throws is rethrown here on the caller's thread. An Error such as a failed assertion is not
   * caught and reaches the caller inside invokeAndWait's InvocationTargetException.
   */
  static <T> T edt(final Callable<T> c) throws Exception {
    final AtomicReference<T> r = new AtomicReference<T>();
    final AtomicReference<Exception> e = new AtomicReference<Exception>();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        try {
          r.set(c.call());
        } catch (Exception x) {
          e.set(x);
        }
      }
    });
    if (e.get() != null)
      throw e.get();
    return r.get();
  }

  /** With sample points the event carries the time and height the map has taken. */
  static DataChangeEvent event(SamplePoints points) {
    // Without points the event carries NaN for the time and the height.
    if (points == null)
      return new DataChangeEvent(group, "temp", Double.NaN, Double.NaN, data, colourMap, points);
    return new DataChangeEvent(group, "temp", map.getSampleTime(), map.getSampleHeight(), data, colourMap, points);
  }

  @BeforeClass
  public static void build() throws Exception {
    final File nc = PlotFiles.ocean(tmp.newFile("ocean.nc"));
    final File coast = PlotFiles.coast(tmp.newFile("coast.txt"));
    // All Swing construction runs in one event-thread task.
    edt(new Callable<Object>() {
      public Object call() throws Exception {
        data = DataCoordinator.getInstance().getDataHandler(nc.getPath());
        // Whatever asks for the selection gets the temp variable of the ocean file, with the
        // shared colour map.
        VariablePropertiesProvider selection = new VariablePropertiesProvider() {
          public UIProperties getSelectedUIProperties() { return colourMap; }
          public DataHandler getSelectedDataHandler() { return data; }
          public String getSelectedVariable() { return "temp"; }
        };
        PlotLineStyleProvider styles = new PlotLineStyleProvider() {
          public PlotLineStyle getPlotLineStyle(DataVariable var) { return new PlotLineStyle(Color.red, new float[0]); }
          public boolean hasMultipleSamplePoints() { return false; }
          public boolean hasMultipleVariables() { return false; }
          public boolean hasMultipleContourDataLayers() { return false; }
        };
        // Empty provider and handler lists and an empty map.
        PropertyCoordinator properties = new PropertyCoordinator(new Vector<VariablePropertiesProvider>(),
            new Vector<PropertyRefreshHandler>(), new HashMap());
        group = new DataPlotPanelGroup();
        // the status line and the attribute summary the map fills as the mouse moves
        StatusPresenterInterface status = new StatusPresenterInterface() {
          public void setStatusLabel(String msg) {}
        };
        map = new MapPlotPanel(group, coast.getPath(), null, properties, status, null, new AttributeInfoPane(), null,
            styles);
        map.init(selection, new HashMap());
        ts = new TSPlotPanel(group.getDisplayProjection(), properties, null, null, styles);
        ts.init(selection, new HashMap());
        profile = new ProfilePlotPanel(null, null, styles, false);
        profile.init(selection, new HashMap());
        section = new SectionPlotPanel(properties, null, null, null, styles);
        section.setName(DataPlotPanelGroup.PFP_NAMES[1]);
        section.init(selection, new HashMap());
        // Each panel is initialised before it joins the group.
        group.addPlotPanel(map);
        group.addPlotPanel(ts);
        group.addPlotPanel(profile);
        group.addPlotPanel(section);
        // The temp colour map is put on the map before the frame is shown, and the map must accept
        // it.
        assertTrue(map.addVariable(event(null)));
        frame = new JFrame();
        frame.getContentPane().add(group);
        frame.setSize(900, 700);
        frame.setVisible(true);
        return null;
      }
    });
    // A second event-thread task, queued after the one that showed the frame, sends the map a
    // selection event with the action command fit2extents.
    edt(new Callable<Object>() {
      public Object call() {
        DataChangeEvent fit = event(null);
        fit.actionCommand = "fit2extents:";
        map.selectVariable(fit);
        return null;
      }
    });
  }

  /**
   * Only the frame is disposed; the static fields still refer to the panels.
   */
  @AfterClass
  public static void dispose() throws Exception {
    edt(new Callable<Object>() {
      public Object call() {
        frame.dispose();
        return null;
      }
    });
  }

  /**
   * Returns the first data layer of the type, searching the panel's plot regions in order, or null
   * when there is none.
   */
  static <T> T layer(PlotPanel pp, Class<T> type) {
    for (PlotRegionIterator r = pp.getPlotRegionIterator(); r.hasNext();)
      for (DataLayerIterator it = r.nextPlotRegion().getDataLayerIterator(); it.hasNext();) {
        DataLayerInterface dl = it.nextDataLayer();
        if (type.isInstance(dl))
          return type.cast(dl);
      }
    return null;
  }

  /** The drawing component's pixel under the geographic point. */
  static int pixel(BufferedImage image, double lon, double lat) {
    // Lon and lat go through the group's display projection, and then to screen through the map's
    // first plot region. The alpha byte is masked off so the value compares with colours masked
    // the same way.
    EastNorth en = new EastNorth();
    group.getDisplayProjection().forward(new LatLong(lon, lat), en);
    GeoPoint p = map.getPlotRegionIterator().nextPlotRegion().toScreen(en);
    return image.getRGB((int) p.getX(), (int) p.getY()) & 0xffffff;
  }

  /**
   * Paints the map's drawing component, at its current size, into an opaque RGB image on the event
   * thread.
   */
  static BufferedImage draw() throws Exception {
    return edt(new Callable<BufferedImage>() {
      public BufferedImage call() {
        Component c = map.getDrawingComponent();
        BufferedImage im = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        c.paint(im.getGraphics());
        return im;
      }
    });
  }

  @Test
  public void theMapHasTheColourMapColoursWhereTheDataIs() throws Exception {
    BufferedImage image = draw();
    ColourMapDataLayer layer = layer(map, ColourMapDataLayer.class);
    ColourAxis colours = layer.getColourAxis();
    // The colours for the values 10 and 20, which must differ for the check to mean anything; the
    // test expects 10 at lon 122 and 20 at lon 128.
    int west = colours.getColour(10).getRGB() & 0xffffff, east = colours.getColour(20).getRGB() & 0xffffff;
    assertTrue(west != east);
    // Only the inner rows, 1 to N − 2, are checked.
    for (int j = 1; j < PlotFiles.N - 1; j++) {
      double lat = PlotFiles.LAT0 + j * PlotFiles.STEP;
      assertEquals(Integer.toHexString(west), Integer.toHexString(pixel(image, 122, lat)));
      assertEquals(Integer.toHexString(east), Integer.toHexString(pixel(image, 128, lat)));
    }
    // the colours are the layer's: without it the map shows neither
    layer.setVisible(false);
    // The layer is shown again in finally because the other tests share this map.
    try {
      image = draw();
    } finally {
      layer.setVisible(true);
    }
    // With the layer hidden, the pixel at (122, -34) must be neither data colour.
    int under = pixel(image, 122, -34);
    assertTrue(under != west && under != east);
  }

  @Test
  public void aSamplePointGivesTheTimeSeriesAndTheProfileAtThatGridCell() throws Exception {
    // sample points of a grid are grid indices: lon index 1 (west) and lat index 3
    final SamplePoints west = new SamplePoints(new GeoPoint[] {new GeoPoint(1, 3)});
    edt(new Callable<Object>() {
      public Object call() {
        // Each panel must accept the event for the sample point.
        assertTrue(ts.addVariables(new DataChangeEvent[] {event(west)}));
        assertTrue(profile.addVariables(new DataChangeEvent[] {event(west)}));
        return null;
      }
    });
    // The time-series values at that cell span 10 to 11, and the profile's first row holds 10
    // twice.
    AxisExtent days = layer(ts, au.jalrara.dmpl.plot.layers.TSDataLayer.class).computeYAxisExtent();
    assertEquals(10, days.getLower(), 1e-6);
    assertEquals(11, days.getUpper(), 1e-6);
    assertArrayEquals(new double[] {10, 10}, layer(profile, NDimProfileDataLayer.class).getData()[0], 1e-6);
  }

  @Test
  public void aLineDrawnInCrossSectionModeGivesASectionOfTheColourMap() throws Exception {
    edt(new Callable<Object>() {
      public Object call() throws Exception {
        // The group is set to the file's first time before the line is drawn.
        group.timeChanged(new DataChangeEvent(group, "temp", data.getTimes()[0], Double.NaN, data, colourMap));
        // Cross-section mode puts a SingleLineEditDataLayer on the map.
        group.handleInfoMode(DataPlotPanelGroup.CROSS_SECTION, null);
        SingleLineEditDataLayer line = layer(map, SingleLineEditDataLayer.class);
        assertNotNull(line);
        Component c = map.getDrawingComponent();
        // Two presses, at (121, -39) and (129, -31) and projected as in pixel, give the line its
        // two ends. They go straight to the layer's mousePressed, not through the event queue.
        for (double[] ll : new double[][] {{121, -39}, {129, -31}}) {
          EastNorth en = new EastNorth();
          group.getDisplayProjection().forward(new LatLong(ll[0], ll[1]), en);
          GeoPoint p = map.getPlotRegionIterator().nextPlotRegion().toScreen(en);
          line.mousePressed(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
              (int) p.getX(), (int) p.getY(), 1, false, MouseEvent.BUTTON1));
        }
        return null;
      }
    });
    // the line's Apply button is laid out on the toolbar
    AbstractButton apply = edt(new Callable<AbstractButton>() {
      public AbstractButton call() {
        for (Component c : group.getToolBar().getComponents())
          if (c instanceof AbstractButton && "Apply".equals(((AbstractButton) c).getToolTipText()))
            return (AbstractButton) c;
        return null;
      }
    });
    // The button is looked up in a later task, once the toolbar has been laid out, and a width
    // above 0 confirms it was placed.
    assertNotNull(apply);
    assertTrue(edt(new Callable<Integer>() {
      public Integer call() {
        return apply.getWidth();
      }
    }) > 0);
    edt(new Callable<Object>() {
      public Object call() {
        // Applying the line must leave a ColourSectionDataLayer on the section panel.
        apply.doClick();
        return null;
      }
    });
    assertNotNull(layer(section, ColourSectionDataLayer.class));
  }

  /** The first showing window of the type, waited for up to 10 s. */
  static <T extends Window> T showing(Class<T> type) throws Exception {
    // Polls the window list every 100 ms, 100 times.
    for (int i = 0; i < 100; i++) {
      for (Window w : Window.getWindows())
        if (type.isInstance(w) && w.isShowing())
          return type.cast(w);
      Thread.sleep(100);
    }
    throw new AssertionError("no " + type.getSimpleName());
  }

  @Test
  public void aClickOnALabelOfTheCustomLabelLayerOpensItsSymbolDialog() throws Exception {
    final File sff = tmp.newFile("labels.sff");
    FileWriter w = new FileWriter(sff);
    // One point label, Alpha, at 124 east and -36, in a blue points style named towns.
    w.write("# SFF-1.0\nprojection geographic\nstyle points towns\ncolour 0,0,255\nend\n"
        + "points\nstyle towns\n124 -36 Alpha\nend\nend\n");
    w.close();
    // Posted with invokeLater rather than edt, so this thread does not wait on the event thread
    // and can find the file dialog the call opens.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        group.addCustomShapeDataLayer(true);
      }
    });
    final JDialog open = showing(JDialog.class);
    edt(new Callable<Object>() {
      public Object call() {
        // The chosen file is approved as a user would approve it, which must leave a
        // CustomShapeDataLayer on the map.
        JFileChooser chooser = ImportWizardTest.find(open, JFileChooser.class, null);
        chooser.setSelectedFile(sff);
        chooser.approveSelection();
        return null;
      }
    });
    try {
      // the mouse comes onto the label, then clicks it
      final Component c = map.getDrawingComponent();
      final GeoPoint p = edt(new Callable<GeoPoint>() {
        public GeoPoint call() {
          assertNotNull(layer(map, CustomShapeDataLayer.class));
          EastNorth en = new EastNorth();
          group.getDisplayProjection().forward(new LatLong(124, -36), en);
          return map.getPlotRegionIterator().nextPlotRegion().toScreen(en);
        }
      });
      // A move with no button, then a click with button 1, both at the label's screen point,
      // posted in that order to the drawing component.
      for (final int id : new int[] {MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_CLICKED})
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            c.dispatchEvent(new MouseEvent(c, id, 0, id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_MASK,
                (int) p.getX(), (int) p.getY(), 1, false, MouseEvent.BUTTON1));
          }
        });
      // The symbol dialog must show the label's text; its Dismiss button closes it.
      final SymbolDialog symbol = showing(SymbolDialog.class);
      edt(new Callable<Object>() {
        public Object call() {
          assertEquals("Alpha", ImportWizardTest.find(symbol, JTextField.class, null).getText());
          ImportWizardTest.find(symbol, AbstractButton.class, "Dismiss").doClick();
          return null;
        }
      });
    } finally {
      edt(new Callable<Object>() {
        public Object call() {
          // Removing the label layer in finally leaves later layer lookups on the map as they
          // were.
          group.removeCustomLabelsSymbolsDataLayer();
          return null;
        }
      });
    }
  }

  @Test
  public void thePdfButtonWritesOneLayerForTheWholeGroupAndOneForEachDataLayer() throws Exception {
    // The export writes test.pdf in the working directory; any old file is removed first so the
    // isFile check sees this run's output.
    File pdf = new File("test.pdf");
    pdf.delete();
    try {
      edt(new Callable<Object>() {
        public Object call() {
          for (Component c : group.getToolBar().getComponents())
            if (c instanceof AbstractButton && "Export to PDF".equals(((AbstractButton) c).getToolTipText()))
              ((AbstractButton) c).doClick();
          return null;
        }
      });
      assertTrue(pdf.isFile());
      PdfReader reader = new PdfReader(pdf.getPath());
      // The whole group is exported on one page.
      assertEquals(1, reader.getNumberOfPages());
      // the page is the pane; the data layers lie on the map's drawing area, y counted up from
      // the page's foot, each image letting the layers under it show
      Component pane = group.getExportPane(), da = map.getDrawingComponent();
      // The drawing area's corner in pane coordinates. PDF counts y up from the foot, so the
      // area's lower edge sits at paneHeight − at.y − daHeight: for a pane 700 high with the area
      // 500 high at y 40, that is 160. The "w 0 0 h x y cm" matrix scales the image to the area at
      // that place.
      Point at = SwingUtilities.convertPoint(da, 0, 0, pane);
      assertEquals(pane.getWidth() + "x" + pane.getHeight(), (int) reader.getPageSize(1).getWidth() + "x"
          + (int) reader.getPageSize(1).getHeight());
      assertTrue(new String(reader.getPageContent(1), "ISO-8859-1").contains(da.getWidth() + " 0 0 "
          + da.getHeight() + " " + at.x + " " + (pane.getHeight() - at.y - da.getHeight()) + " cm"));
      int main = 0, named = 0;
      // The loop starts at 1 because xref entry 0 holds no object. Each RGB image as wide as the
      // drawing area must carry a soft or a hard mask, and each optional content group is counted
      // by its name.
      for (int i = 1; i < reader.getXrefSize(); i++) {
        PdfObject o = reader.getPdfObject(i);
        if (o instanceof PdfDictionary && PdfName.DEVICERGB.equals(((PdfDictionary) o).get(PdfName.COLORSPACE))
            && ((PdfDictionary) o).getAsNumber(PdfName.WIDTH).intValue() == da.getWidth())
          assertTrue(((PdfDictionary) o).contains(PdfName.SMASK) || ((PdfDictionary) o).contains(PdfName.MASK));
        if (o instanceof PdfDictionary && PdfName.OCG.equals(((PdfDictionary) o).get(PdfName.TYPE))) {
          if ("main".equals(((PdfDictionary) o).getAsString(PdfName.NAME).toString()))
            main++;
          else
            named++;
        }
      }
      reader.close();
      // each layer is written as a pair: the group and each panel as "main", then the layers
      assertTrue(main >= 4);
      assertTrue(named > 0);
      // and the layers are all shown again afterwards
      assertTrue(layer(map, ColourMapDataLayer.class).isVisible());
    } finally {
      pdf.delete();
    }
    // The finally block has removed the file.
    assertFalse(pdf.exists());
  }
}
