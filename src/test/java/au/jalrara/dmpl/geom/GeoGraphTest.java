/*
 * Checks that an empty GeoGraph reports the default GeoExtent, a boundary with as many points as
 * that extent's boundary, and zero area.
 */
package au.jalrara.dmpl.geom;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeoGraphTest {

    @Test
    public void aGraphWithNoVerticesHasTheDefaultExtentAndNoArea() {
        GeoGraph g = new GeoGraph();
        assertEquals(new GeoExtent(), g.getExtent());
        assertEquals(new GeoExtent().getBoundary().npoints, g.getBoundary().npoints);
        assertEquals(0.0, g.calculateArea(), 0);
    }
}
