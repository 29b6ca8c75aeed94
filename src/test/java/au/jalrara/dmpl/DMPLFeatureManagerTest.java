/*
 * Checks that the shared DMPLFeatureManager instance registers data handlers under string keys,
 * finds a registered handler by identity, and replaces a handler when its key is added again. It
 * must return null for an unknown key, and for the coastline and map tile layers when none is
 * registered.
 */
package au.jalrara.dmpl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import au.jalrara.dmpl.data.TestFiles;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.DataHandlerFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DMPLFeatureManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void registersAndReturnsReaders() throws Exception {
        DMPLFeatureManager fm = DMPLFeatureManager.getInstance();
        DataHandler dh = DataHandlerFactory.getDataHandler(TestFiles.netcdf("cf", tmp.newFile("cf.nc")).getPath());
        // A second handler opened on the same file path is a distinct object, so it can show that
        // lookup is by identity.
        DataHandler other = DataHandlerFactory.getDataHandler(tmp.getRoot() + "/cf.nc");
        fm.addDataHandler("model", dh);
        assertSame(dh, fm.getDataHandler("model"));
        assertTrue(fm.hasDataHandler("model"));
        // a handler is found by identity, not by being equal
        assertTrue(fm.hasDataHandler(dh));
        assertFalse(fm.hasDataHandler(other));
        assertNull(fm.getDataHandler("none"));
        // a key registered again takes the new reader
        fm.addDataHandler("model", other);
        assertSame(other, fm.getDataHandler("model"));
        // no default coastline or map tiles registered: no layers
        assertNull(fm.getCoastLineDataLayer());
        assertNull(fm.getMapTileReader());
    }
}
