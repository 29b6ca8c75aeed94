/*
 * Runs CSWServiceProvider against a catalogue server process that is started once for the class in
 * a temporary folder and stopped after all tests. The tests therefore share one server and its two
 * records. Providers are built either from the server's full URL or, as the wizard does, from
 * host, port and service path set separately. Each failing case also checks the text that
 * getProblem reports.
 */
package au.jalrara.dmpl.data.csw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSWServiceProviderTest {

    /**
     * This is a class rule, so the folder exists before the static start method writes the
     * catalogue into it and lasts until after stop.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static CatalogueStandInProcess catalogue;

    @BeforeClass
    public static void start() throws Exception {
        catalogue = new CatalogueStandInProcess(tmp.getRoot());
    }

    @AfterClass
    public static void stop() throws Exception {
        catalogue.stop();
    }

    /** A provider set up the way the wizard sets it: host, port and service apart. */
    CSWServiceProvider wizardProvider(int port) {
        CSWServiceProvider p = CSWAccessFactory.getInstance().createServiceProvider();
        p.setCswServer("localhost");
        p.setCswPort("" + port);
        p.setCswService("/geonetwork/srv/en/csw");
        return p;
    }

    @Test
    public void wrongCredentialsAreRefused() {
        // The catalogue's users file only holds admin with password admin, so this login fails.
        CSWServiceProvider p = CSWAccessFactory.getInstance().createServiceProvider(catalogue.url());
        assertFalse(p.canLoginWithCredentials("admin", "wrong"));
        assertFalse(p.isCanLogin());
        assertEquals("Unsuccessful username and password", p.getProblem());
    }

    @Test
    public void recordsBecomeDatasetsTypedByTheirDownloadLink() {
        CSWServiceProvider p = wizardProvider(catalogue.port);
        assertTrue(p.canConnectWithCswService());
        // Keys are indexes from 0. The public Soundings record is expected at 0 and the private
        // sst record at 1, so the test relies on the order the catalogue returns them.
        Hashtable<Integer, CSWDataset> datasets = p.requestOnLineRecords();
        assertEquals(2, datasets.size());

        CSWDataset open = datasets.get(0);
        // The public record gets an external download link and the private one a disclaimer link.
        // That link decides how the dataset is typed.
        assertTrue(open.urlIsExternal());
        assertEquals("Soundings", open.getMetaDataHash().get("title"));
        assertEquals("2007-06-20", open.getMetaDataHash().get("date"));

        CSWDataset restricted = datasets.get(1);
        assertTrue(restricted.urlHasDislclaimer());
        assertEquals("sst.txt", restricted.getName());
        assertEquals("SST daily means", restricted.getDescription());
        // The provider URL comes back as the full server URL, even though this provider was set
        // from host and port separately.
        assertEquals(catalogue.url(), restricted.getProviderURL());
    }

    @Test
    public void downloadsThatCannotGoAheadReportWhy() throws Exception {
        CSWServiceProvider p = wizardProvider(catalogue.port);
        assertTrue(p.canConnectWithCswService());

        // a disclaimer link to a dataset the catalogue does not hold
        CSWDataset missing = new CSWDataset(CSWConstants.CSW_DisclaimerURL);
        missing.addMetaData("url", catalogue.url()
                + "/geonetwork/srv/en/file.disclaimer?id=none&fname=none.txt&access=private");
        // The disclaimer page for an unknown id yields no form parameters. The download is
        // therefore refused and the dataset stays not downloaded.
        assertFalse(p.downloadDataSet(missing, true));
        assertEquals("Parameters returned for disclaimer dialog are unexpectedly null", p.getProblem());
        assertFalse(missing.isDownloaded());

        // no catalogue at the port
        int closed;
        // Binding port 0 takes a free port from the system. Closing the socket at once leaves
        // nothing listening there, so a connection to it is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        CSWServiceProvider nowhere = wizardProvider(closed);
        assertFalse(nowhere.canConnectWithCswService());
        // Only that some reason is recorded is checked, not its wording.
        assertNotNull(nowhere.getProblem());
    }
}
