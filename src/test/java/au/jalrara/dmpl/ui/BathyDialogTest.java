/*
 * Builds a BathyDialog on the Swing thread from a 4 by 3 grid, named point sets and one depth
 * array passed as both depth arguments. One test checks that named sets, and a bare point vector,
 * are kept as ticked data sources. Another paints the dialog's before and after panels and checks
 * the colour under a grid cell and a sounding. dialog() sets the static survey field, which the
 * first test reads back.
 */
package au.jalrara.dmpl.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.dmpl.geom.GeoGridBase;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPoint3D;
import au.jalrara.dmpl.geom.GeoRectangularGrid;
import au.jalrara.dmpl.math.GridInterpolationFactory;
import au.jalrara.dmpl.plot.GridPanel;
import au.jalrara.dmpl.proj.EastNorth;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.proj.Mercator;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** The bathymetry dialog built from named point sets and the proposed and coarse depths. */
public class BathyDialogTest {

  /**
   * Set anew by each call of dialog(), so a test can check that the dialog keeps this very vector.
   */
  static Vector<GeoPoint3D> survey;

  static BathyDialog dialog() throws Exception {
    GeoRectangularGrid grid = new GeoRectangularGrid(new GeoPoint(0, 0), 4, 3, 0.01, 0.01, 0);
    // Three rows of four depths that fall by one per step along each axis, starting at -1 in the
    // first cell.
    double[][] depths = { { -1, -2, -3, -4 }, { -2, -3, -4, -5 }, { -3, -4, -5, -6 } };
    Vector<GeoPoint3D> soundings = new Vector<GeoPoint3D>();
    survey = new Vector<GeoPoint3D>();
    survey.add(new GeoPoint3D(new GeoPoint(0.01, 0.01), -5));
    survey.add(new GeoPoint3D(new GeoPoint(0.02, 0.02), -7));
    soundings.add(new GeoPoint3D(new GeoPoint(0.035, 0.005), -2));
    // Two named sets: survey with two points on the grid, and soundings with one point at 0.035
    // east.
    IndexMap<String, Vector<GeoPoint3D>> points = new IndexMap<String, Vector<GeoPoint3D>>();
    points.put("survey", survey);
    points.put("soundings", soundings);
    // One-element array so that the lambda run on the Swing thread can hand back the dialog it
    // builds.
    BathyDialog[] dialog = new BathyDialog[1];
    SwingUtilities.invokeAndWait(() -> dialog[0] = new BathyDialog(new Mercator(0),
        new GeoGridBase[] { grid }, points, depths, depths));
    return dialog[0];
  }

  @Test
  public void namedPointSetsBecomeDataSources() throws Exception {
    BathyDialog dialog = dialog();
    try {
      assertSame(survey, dialog.data.getData("survey"));
      // listed, ticked, in the dialog's source table
      assertTrue(dialog.dsPanel.getContentAsBoolean().getBoolean("survey"));
    } finally {
      SwingUtilities.invokeAndWait(() -> dialog.dispose());
    }
  }

  /** Points alone: the dialog interpolates at once (here with no interpolation program, so it fails). */
  @Test
  public void aPointVectorAloneBecomesTheUserDataSource() throws Exception {
    GeoRectangularGrid grid = new GeoRectangularGrid(new GeoPoint(0, 0), 4, 3, 0.01, 0.01, 0);
    Vector<GeoPoint3D> points = new Vector<GeoPoint3D>();
    points.add(new GeoPoint3D(new GeoPoint(0.01, 0.01), -5));
    // the factory is built once from the configuration; the one built here is not kept
    Field instance = GridInterpolationFactory.class.getDeclaredField("_THIS");
    instance.setAccessible(true);
    Object factory = instance.get(null);
    // Asks for the dmpl-context configuration group, passing true, before the dialog needs the
    // factory.
    ApplicationManager.getInstance().getConfigurationGroup("dmpl-context", true);
    BathyDialog[] dialog = new BathyDialog[1];
    try {
      SwingUtilities.invokeAndWait(() -> dialog[0] = new BathyDialog(new Mercator(0), grid, points));
      // USER_BATHY_DATA is the name under which the bare vector is kept, the same vector instance.
      assertSame(points, dialog[0].data.getData("USER_BATHY_DATA"));
      assertTrue(dialog[0].dsPanel.getContentAsBoolean().getBoolean("USER_BATHY_DATA"));
    } finally {
      instance.set(null, factory);
      // dialog[0] stays null if the constructor threw, so there is then nothing to dispose.
      if (dialog[0] != null)
        SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
    }
  }

  /** The drawing area's pixel under the geographic point. */
  static int pixel(GridPanel panel, BufferedImage image, double lon, double lat) {
    EastNorth en = new EastNorth();
    panel.getDisplayProjection().forward(new LatLong(lon, lat), en);
    GeoPoint p = panel.getDefaultPlotRegion().toScreen(en);
    return image.getRGB((int) p.getX(), (int) p.getY());
  }

  @Test
  public void bothPanelsShowTheirGridAndPointsWhenTheDialogOpens() throws Exception {
    BathyDialog dialog = dialog();
    try {
      // Shown first, so the drawing components are laid out and have a size for the images below.
      SwingUtilities.invokeAndWait(() -> dialog.setVisible(true));
      SwingUtilities.invokeAndWait(() -> {
        for (GridPanel panel : new GridPanel[] { dialog.before, dialog.after }) {
          Component c = panel.getDrawingComponent();
          // Each panel is painted into its own opaque RGB image at its component's size.
          BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
          c.paint(image.getGraphics());
          // the south-west cell, 0 to 0.01 east and north, holds -1
          assertEquals(dialog.ca.getColour(-1).getRGB() | 0xff000000, pixel(panel, image, 0.005, 0.005));
          if (panel == dialog.after) // a sounding east of the grid
            assertNotEquals(image.getRGB(1, 1), pixel(panel, image, 0.035, 0.005));
        }
      });
    } finally {
      SwingUtilities.invokeAndWait(() -> dialog.dispose());
    }
  }
}
