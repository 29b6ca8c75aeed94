package au.jalrara.dmpl.ui;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.dmpl.geom.GeoGridBase;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPoint3D;
import au.jalrara.dmpl.geom.GeoRectangularGrid;
import au.jalrara.dmpl.proj.Mercator;

import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** The bathymetry dialog built from named point sets and the proposed and coarse depths. */
public class BathyDialogTest {

  @Test
  public void namedPointSetsBecomeDataSources() throws Exception {
    GeoRectangularGrid grid = new GeoRectangularGrid(new GeoPoint(0, 0), 4, 3, 0.01, 0.01, 0);
    double[][] depths = { { -1, -2, -3, -4 }, { -2, -3, -4, -5 }, { -3, -4, -5, -6 } };
    Vector<GeoPoint3D> survey = new Vector<GeoPoint3D>();
    survey.add(new GeoPoint3D(new GeoPoint(0.01, 0.01), -5));
    survey.add(new GeoPoint3D(new GeoPoint(0.02, 0.02), -7));
    IndexMap<String, Vector<GeoPoint3D>> points = new IndexMap<String, Vector<GeoPoint3D>>();
    points.put("survey", survey);
    BathyDialog[] dialog = new BathyDialog[1];
    SwingUtilities.invokeAndWait(() -> dialog[0] = new BathyDialog(new Mercator(0),
        new GeoGridBase[] { grid }, points, depths, depths));
    try {
      assertSame(survey, dialog[0].data.getData("survey"));
      // listed, ticked, in the dialog's source table
      assertTrue(dialog[0].dsPanel.getContentAsBoolean().getBoolean("survey"));
    } finally {
      SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
    }
  }
}
