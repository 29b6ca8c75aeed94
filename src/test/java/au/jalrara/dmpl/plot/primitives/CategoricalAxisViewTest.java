/*
 * Checks a categorical axis view with three categories. The view widens its axis to 0..3 and
 * places major ticks at the centre of each unit. It has no minor iterator, and it labels each
 * category by its 1-based number until given labels replace those numbers.
 */
package au.jalrara.dmpl.plot.primitives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import au.jalrara.dmpl.plot.BasicXYPlotPanel;
import au.jalrara.dmpl.plot.PlotConstants;

import org.junit.Test;

public class CategoricalAxisViewTest {

  @Test
  public void eachCategoryIsLabelledAtTheCentreOfItsUnit() throws Exception {
    PlotAxis bins = new PlotAxis(0, 1);
    CategoricalAxisView view = new CategoricalAxisView(new BasicXYPlotPanel(), bins, PlotConstants.HORIZONTAL, PlotConstants.TOP);
    view.setNumberCategories(3);
    assertEquals(3, view.numberCategories());
    assertEquals(3, bins.getAxisExtent().getUpper(), 0);

    AxisIterator it = view.getMajorAxisIterator();
    double[] centres = {0.5, 1.5, 2.5};
    for (double c : centres) {
      assertEquals(c, it.nextValue(), 1e-9);
      // The distance along is the value over the axis width 3, so the centre 1.5 lies at 0.5.
      assertEquals(c / 3, it.getDistanceAlong(), 1e-6);
    }
    assertFalse(it.hasNext());
    assertNull(view.getMinorAxisIterator(bins.getAxisExtent()));

    // numbered from 1 until labels are given; a missing label keeps the number
    assertEquals("2", view.getMajorAxisLabel(1.5, 1));
    // The label array is shorter than the number of categories and holds a null, so both the null
    // and the missing third entry keep their numbers.
    view.setCategoryLabels(new String[] {"a", null});
    assertEquals("a", view.getMajorAxisLabel(0.5, 1));
    assertEquals("2", view.getMajorAxisLabel(1.5, 1));
    assertEquals("3", view.getMajorAxisLabel(2.5, 1));
  }
}
