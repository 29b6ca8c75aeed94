package au.jalrara.server.version;

import au.jalrara.app.Loggable;
import au.jalrara.app.text.SequenceFormat;
import au.jalrara.app.text.parser.IElementParser;
import au.jalrara.app.util.ExportProvider;
import au.jalrara.app.util.NetIOUtils;
import au.jalrara.app.util.containers.GroupedProperties;
import au.jalrara.app.util.containers.IndexedProperties;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 
 * <p> Provides the services for mapping the currently attached libraries to the version library names
 * in the mapping file. The mapping implies that the attached context (attached library)
 * will be mapped to an entry in the header file when lines are read from the file and the attached context
 * (attached library) will be changed to match the entry if required.
 *   
 */
public class VersionMapper extends Loggable implements IElementParser, VersionConstants {

    /**
     * Shared by all instances; decodes version strings into int arrays.
     */
    static SequenceFormat format = SequenceFormat.FORMAT4;

    private GroupedProperties elementParserMap = null;

    String elementParserContext = null;

    ExportProvider export = null;

    /**
     * Once setExportStream sets this to true, it is never reset.
     */
    boolean deleteFirst = false;

    /**
     * Set when exportData records a newer version. export writes nothing until this is true.
     */
    boolean changed = false;

    /**
     * Sets the map to use with this mapper.
     * @see au.jalrara.app.util.containers.GroupedProperties
     * 
     * @param props the map to use of propertied entries, keyed by the attached context (attached library),
     * that should contain the library references to match the library name in the file.
     */
    public VersionMapper(GroupedProperties props) {
        elementParserMap = props;
    }

    /**
     * Sets the context (key) for the set of properties in use with this element mapper. 
     * 	Use this to select the context to use in the version mapping properties
     * 
     * @param cntxt The context key. This must exists in the GroupedProperties context. Otherwise
     * the mapper will fail to process the file read.
     * 
     * @return true if the version map file has the context, else false (it is set regardless)
     * @see IElementParser#setContext(String)
     */
    public boolean setContext(String cntxt) {
        elementParserContext = cntxt;
        // The context is kept even when the map lacks it; importData and exportData then return
        // null.
        return hasContext();
    }

    /**
     * Tests if the context of this mapper exists in the GroupedProperties context.
     * 
     * @return boolean true if the version map file has the context, else false
     */
    protected boolean hasContext() {
        if (elementParserMap != null) {
            if (elementParserMap.containsKey(elementParserContext)) return true;
        }
        return false;
    }

    /**
     * Tests if the input object can be matched to property entry using the current context.
     * 
     * @param o an object to test, must be a String
     * @return boolean returns true if the input object can be translated else false
     */
    public boolean canImport(Object o) {
        // A null input becomes the string "null" and is matched like any other path.
        final String val = String.valueOf(o);
        final String key = getValidKey(val);
        return valid(key);
    }

    /**
     * At the moment this method is not used on the export call. It also does not by-pass the call.
     * It is here as a place holder for export logic.
     * 
     * @param o the object to test, must be a String
     * @return boolean always returns false, because not used.
     */
    public boolean canExport(Object o) {
        if ((o != null) && hasContext()) {
            final String val = String.valueOf(o);
            removeVersion(val);
            return false;
        }
        return false;
    }

    /**
     * Translates the input data into a new object if the current map object contains the library
     * name and a version reference entry. The current properties entry following the context is used
     * to provide the correct mapping.
     * 
     * @param o The input object to translate
     * @return The object which is either the input object, or the translated output string.
     */
    public Object importData(Object o) {
        if ((o != null) && hasContext()) {
            final String val = String.valueOf(o);
            final String key = getValidKey(val);
            // A path with no matching key passes through unchanged, as does a key with no version
            // entry.
            if (!valid(key)) return o;
            String ver = elementParserMap.get(elementParserContext).getProperty(key);
            if (valid(ver)) {
                // For example, "lib/foo.jar" with version "1.2" becomes "lib/foo-1.2.jar".
                return insertVersion(val, ver);
            }
            return o;
        }
        // Null input or an unknown context gives null, not the input.
        return null;
    }

    /**
     * Translates the input data into a new object if the map object contains the mapped library
     * reference. The attached context is replaced with the reference a new Object is created to
     * represent the change. The current properties entry following the context is used to provide
     * the correct mapping.
     * 
     * @param o The input object to translate
     * @return The object which is either the input object, or the translated output string.
     */
    public Object exportData(Object o) {
        if ((o != null) && hasContext()) {

            final String val = String.valueOf(o);
            // For example, "lib/foo-1.2.jar" gives "lib/foo.jar" and version "1.2".
            String rval = removeVersion(val);
            if (rval == null) return null;
            String ver = extractVersion(val);

            String key = getValidKey(rval);
            if (!valid(key)) return null;
            String over = elementParserMap.get(elementParserContext).getProperty(key);
            // Only an existing, decodable stored version is replaced, and only by a newer one. A
            // missing entry decodes to null and is never added.
            if (isNewer(decodeVersionNumbers(over), decodeVersionNumbers(ver))) {
                elementParserMap.get(elementParserContext).put(key, ver);
                changed = true;
            }

            // The unversioned path is returned whether or not the map changed.
            return rval;
        }
        return null;
    }

    /**
     * Finds the first key of the current context that the given path ends with.
     * 
     * @param p the path to match
     * @return the matching key, or null if none matches
     */
    protected String getValidKey(String p) {
        IndexedProperties pp = elementParserMap.getProperties(elementParserContext);
        // Keys are tried in index order and the first suffix match wins. With keys "foo.jar" then
        // "barfoo.jar", the path "lib/barfoo.jar" matches "foo.jar".
        for (int i = 0; i < pp.size(); i++) {
            String k = pp.keyAt(i);
            if (p.endsWith(k)) return k;
        }

        return null;
    }

    /**
     * Set the export stream, the provider of the stream to write the new version header data into.
     * @see au.jalrara.app.util.ExportProvider
     * 
     * @param exportStream The new export stream to use on the export() method
     * @param deleteFirst true to delete the data source before exporting
     */
    public void setExportStream(ExportProvider exportStream, boolean deleteFirst) {

        export = exportStream;
        if (export != null) {
            // A false flag or a null stream leaves the earlier setting as it was.
            if (deleteFirst) this.deleteFirst = true;
        }
    }

    /**
     * Set the export stream, the provider of the stream to write the new version header data into.
     * @see au.jalrara.app.util.ExportProvider
     * 
     * @param exportStream The new export stream to use on the export() method
     */
    public void setExportStream(ExportProvider exportStream) {

        export = exportStream;

    }

    /**
     * Writes the version mapped data out to the internal ExportStream. If no ExportStream has been
     * set the data is written to the data source of the map, or an IllegalAccessError is thrown if there is none.
     * This method does nothing if the system has not had any new version data loaded.
     * 
     * @see au.jalrara.app.text.parser.IElementParser#export()
     */
    public void export() {
        if (!changed)return;

        // The data source file is deleted before writing, even when the data then goes to the
        // export stream.
        if (deleteFirst) {
            if (valid(elementParserMap.getDatasource())) {
                File f = new File(elementParserMap.getDatasource());
                f.delete();
            }
        }

        if (export != null) elementParserMap.save(export.getExportStream());
        else {
            // With no stream set, the data source path is used instead. With neither, there is
            // nowhere to write.
            if (!valid(elementParserMap.getDatasource())) throw new IllegalAccessError("Export Stream not set!");            
			try {
				elementParserMap.save(new FileOutputStream(elementParserMap.getDatasource()));
			} catch (Exception e) {
				// Write failures are logged, not thrown.
				error(e);
			}
            
        }
    }

    /**
     * Extracts the version string from the given path. The version string always follows a version
     * separator '-' and a version suffix separator '.'. It is assumed that the version string will
     * lie inside the '-' and '.' separators.
     * 
     * @param path the path
     * @return the version string, or null if there is none
     */
    public static String extractVersion(String path) {
        if (!valid(path)) return null;
        int dashIndex = path.lastIndexOf(VERSION_NAME_ID_SEPARATOR);
        int dotIndex = path.lastIndexOf(VERSION_ID_SUFFIX_SEPARATOR);
        // Both separators must lie past position 0, and the last '-' must come before the last
        // '.'. For example, "foo-1.2.jar" gives "1.2", since the version may itself contain dots.
        if ((dotIndex < 1) || (dashIndex < 1) || (dashIndex > dotIndex)) return null;
        return path.substring(dashIndex + 1, dotIndex);
    }

    /**
     * Inserts the version string into the given path. The insertion is made before the last version
     * suffix separator '.'. This version in the path if any is ignored.
     * 
     * @param path the path
     * @param version the version to insert
     * @return the path with the version inserted
     */
    public static String insertVersion(String path, String version) {
        if (!valid(path)) return null;
        // The path must contain a '.'. The version goes in before the last one, so "foo.jar" with
        // "1.2" gives "foo-1.2.jar".
        int dotIndex = path.lastIndexOf(VERSION_ID_SUFFIX_SEPARATOR);
        path = path.substring(0, dotIndex) + VERSION_NAME_ID_SEPARATOR + version + path.substring(dotIndex);
        return path;
    }

    /**
     * Removed the version from the given path if any. The version is removed between the last version
     * separator '-' and a version suffix separator '.'.
     * 
     * @param path the path
     * @return the path without the version, or null if there is no version
     */
    public static String removeVersion(String path) {
        if (!valid(path)) return null;
        int dashIndex = path.lastIndexOf(VERSION_NAME_ID_SEPARATOR);
        int dotIndex = path.lastIndexOf(VERSION_ID_SUFFIX_SEPARATOR);
        if ((dotIndex < 1) || (dashIndex < 1)) return null;
        // Cuts from the last '-' up to the last '.', keeping the suffix: "foo-1.2.jar" gives
        // "foo.jar".
        path = path.substring(0, dashIndex) + path.substring(dotIndex);
        return path;
    }

    /**
     * Extracts the library name from the given path. The library name is defined to be the filename
     * string from the path that is before any version separator '-' character.
     * 
     * @param path the path
     * @return the library name
     */
    public static String extractLib(String path) {
        String lib = NetIOUtils.parseFileName(path, "/");
        int dashIndex = lib.lastIndexOf(VERSION_NAME_ID_SEPARATOR);
        // Only a dash after the first character splits the name, so "foo-1.2.jar" gives "foo". A
        // name with no dash keeps its suffix, e.g. "foo.jar".
        if (dashIndex > 0) lib = lib.substring(0, dashIndex);
        return lib;
    }

    /**
     * Builds a path from the parent directory of the old path and the file name of the new library.
     * 
     * @param oldpathlib the old library path
     * @param newLib the new library
     * @return the new library path
     */
    public static String parseNewLib(String oldpathlib, String newLib) {
        String ppath = NetIOUtils.parseParentDir(oldpathlib, "/");
        String lib = NetIOUtils.parseFileName(newLib, "/");
        return ppath + "/" + lib;
    }

    /**
     * Builds a path from the parent directory of the old path and a file name assembled from the
     * name, the versions and the suffix.
     * 
     * @param oldpathlib the old library path
     * @param name the library name
     * @param suffix the file suffix
     * @param versions the version parts
     * @return the new library path
     */
    public static String parseNewLib(String oldpathlib, String name, String suffix, String[] versions) {
        String ppath = NetIOUtils.parseParentDir(oldpathlib, "/");
        StringBuffer b = new StringBuffer();
        b.append(name);
        b.append('-');
        // Every part is followed by '.', which then also separates the suffix. Name "bar", parts
        // {"2","1"} and suffix "jar" give "bar-2.1.jar".
        for (int i = 0; i < versions.length; i++) {
            b.append(versions[i]);
            b.append('.');
        }
        b.append(suffix);
        return ppath + "/" + b.toString();
    }

    /**
     * Appends the library to the url.
     * 
     * @param url the base url
     * @param newLib the library
     * @return the library url
     */
    public static String parseURL(String url, String newLib) {
        return url + "/" + newLib;
    }

    /**
     * Extracts and decodes the version string from the path and returns the result in an integer
     * array. This call is the same as decodeVersionNumbers(extractVersion(path)).
     * 
     * @param path The path to extract from
     * @return The decoded version array
     */
    public static int[] extractVersionNumbers(String path) {
        String ver = extractVersion(path);
        // A path with no version gives null.
        if (!valid(ver)) return null;
        return decodeVersionNumbers(ver);
    }

    /**
     * Extracts and decodes an encoded version string and returns the result in an integer array.
     * Uses the <tt>SequenceFormat</tt> to decode the string.
     * 
     * @see au.jalrara.app.text.SequenceFormat
     * @param ver The encoded version string
     * @return The decoded version array
     */
    public static int[] decodeVersionNumbers(String ver) {
        if (!valid(ver)) return null;
        try {
            // Any parse failure, or a result that is not an int array, gives null.
            return (int[])format.parseObject(ver);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Compares two sets of decoded version numbers. The test version is newer if the decimal value of
     * the first sub version reference that differs is greater than the version reference under text or, the test
     * version has more sub version references than the referenced file and has at least one greater
     * than 0.
     * 
     * @param version The reference files's version
     * @param testversion The new test version
     * @return Returns true if the test version is newer than the reference version.
     */
    public static boolean isNewer(int[] version, int[] testversion) {
        if ((version == null) || (testversion == null)) return false;
        // The first position where the values differ decides. For example, {1,3} is newer than
        // {1,2}, and {1,5} is not newer than {2,0}.
        for (int i = 0; i < version.length; i++) {
            if (i >= testversion.length) break;
            if (testversion[i] > version[i]) return true;
            if (testversion[i] < version[i]) return false;
        }
        if (testversion.length > version.length) {
            // Only the first extra part counts: {1,2,1} is newer than {1,2}, but {1,2,0,5} is not.
            if (testversion[version.length] > 0) return true;
        }
        return false;
    }
}
