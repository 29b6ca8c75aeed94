import au.jalrara.app.util.containers.GroupedProperties;
import au.jalrara.server.version.VersionFactory;

import java.io.File;
import java.util.Map;

/**
 * Example VersionFactory for the README: it serves the files of one local folder, named by the key
 * "repository" of the configuration the server reads with -conf, over their file: URLs. An entry
 * the client lists as name-version.suffix is answered with the folder's newest file of the same
 * name and suffix when that one is newer; the download goes next to the listed entry.
 */
public class FolderVersionFactory implements VersionFactory {

    File folder;

    public VersionElementFactory getInstance(String context) {
        return new FolderElementFactory();
    }

    public void setConfiguration(Map conf) {
        folder = new File(((GroupedProperties) conf).getRootProperties().getProperty("repository"));
    }

    public boolean isEncrypted() {
        return false;
    }

    class FolderElementFactory implements VersionElementFactory {

        public void setRequstContext(Map system, Map appconfig, Map origin) {
        }

        public String[] assembleNewer(String path, int type) {
            String dir = path.substring(0, path.lastIndexOf('/') + 1);
            String[] listed = split(path.substring(dir.length()));
            File[] files = folder.listFiles();
            if (listed == null || files == null) return null;
            File newest = null;
            String[] best = listed;
            for (File f : files) {
                String[] s = split(f.getName());
                if (s != null && s[0].equals(listed[0]) && s[2].equals(listed[2]) && newer(s[1], best[1])) {
                    newest = f;
                    best = s;
                }
            }
            if (newest == null) return null;
            return new String[] {dir + newest.getName(), newest.toURI().toString()};
        }

        /** "demo-1.2.jar" gives {"demo", "1.2", "jar"}; a name without both separators gives null. */
        String[] split(String name) {
            int v = name.lastIndexOf(VERSION_NAME_ID_SEPARATOR);
            int s = name.lastIndexOf(VERSION_ID_SUFFIX_SEPARATOR);
            if (v < 0 || s < v) return null;
            return new String[] {name.substring(0, v), name.substring(v + 1, s), name.substring(s + 1)};
        }

        boolean newer(String a, String b) {
            String[] x = a.split("\\."), y = b.split("\\.");
            try {
                for (int i = 0; i < Math.max(x.length, y.length); i++) {
                    int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
                    if (d != 0) return d > 0;
                }
            } catch (NumberFormatException e) {
            }
            return false;
        }
    }
}
