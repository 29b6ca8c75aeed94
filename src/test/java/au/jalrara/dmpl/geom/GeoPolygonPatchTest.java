/*
 * Checks GeoPolygonPatch and its 3-D form on rows of adjacent unit squares: that one row of layer
 * depths gives a single ZArray for every polygon, even after a polygon is removed, and that the
 * area is worked out again when the polygon list is replaced.
 */
package au.jalrara.dmpl.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Patches of unit squares side by side along x. */
public class GeoPolygonPatchTest {

    private static GeoPolygon square(double x) {
        return new GeoPolygon(new double[] { x, x + 1, x + 1, x }, new double[] { 0, 0, 1, 1 });
    }

    @Test
    public void oneLayerArrayIsSharedByEveryPolygon() {
        // The third layer value, 20, is read back through the ZArray found in the first square.
        GeoPolygonPatch3D patch = new GeoPolygonPatch3D(new GeoPolygon[] { square(0), square(1), square(2) },
                new double[][] { { 0, 10, 20 } }, false);
        ZArray shared = patch.getZArray(0.5, 0.5);
        assertEquals(20, shared.getCoords()[2], 0);
        assertSame(shared, patch.getZArray(2.5, 0.5));
        patch.removePolygon(0);
        assertSame(shared, patch.getZArray(1.5, 0.5));
    }

    @Test
    public void areaFollowsNewPolygons() {
        GeoPolygonPatch patch = new GeoPolygonPatch(new GeoPolygon[] { square(0) });
        assertEquals(1, patch.calculateArea(), 1e-12);
        // Three unit squares replace one, so the area goes from 1 to 3.
        patch.setPolygons(new GeoPolygon[] { square(0), square(1), square(2) });
        assertEquals(3, patch.calculateArea(), 1e-12);
    }
}
