/*
 * Checks that rescaling the reversed extent 10..0 by 2 about its centre 5 gives 15..-5, which is
 * still reversed.
 */
package au.jalrara.dmpl.plot.primitives;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AxisExtentTest {

  @Test
  public void rescalingAReversedExtentKeepsItReversed() {
    AxisExtent e = new AxisExtent(10, 0);
    e.rescale(2);
    assertEquals(new AxisExtent(15, -5), e);
  }
}
