/*
 * Turns a raw list of attribute names and values into display form. Hyphens in names become
 * spaces, a few known names are renamed, and each name gets a capital first letter with the rest
 * lower-cased. In values, a server root is substituted for a placeholder and DODS links are
 * rewritten as HTTP. The result is then reordered by sort, so the known attributes come first in a
 * fixed order and the rest follow in their original order.
 */
package au.jalrara.dmpl.ui;

import au.jalrara.app.util.containers.IndexedProperties;

import java.util.HashMap;

public class AttributeDisplayHandler {
    /**
     * Display names that sort looks for; they are already in the capital-first, rest-lower form
     * that format produces, so format's case change leaves them intact.
     */
    public static String IMAGE = "Biomass statistics";
    public static String DATA_FILE = "Data file";
    public static String LOCATION = "Geographic location";
    public static String REGION = "Region";
    public static String TAXON = "Taxon";
    public static String YEAR = "Year";
    public static String SITE_NAME = "Site name";
    public static String MARLIN_LINK = "Additional metadata";
    private static final String REPOSITORY_ROOT = "<REPOSITORY-ROOT>";

    public static IndexedProperties format(IndexedProperties original, String serverRoot) {
        IndexedProperties modified = new IndexedProperties();

        // loop thru the attributes replacing the hyphens in the names and
        // changing the case to the same
        for (int i = 0; i < original.size(); i++) {
            String name = original.getName(i);
            String value = original.getProperty(i);

            // Entries with a null name are dropped entirely.
            if (name != null) {
                name = name.replaceAll("-", " ");
                if (name.equalsIgnoreCase("image file")) {
                    name = IMAGE;
                }

                if (name.equalsIgnoreCase("Citation")) {
                    name = MARLIN_LINK;
                }

                if (name.equalsIgnoreCase("location")) {
                    name = LOCATION;

                    // For the location attribute, every '.' and every ':' in the value becomes the
                    // degree sign (character 0xB0).
                    if (value.indexOf('.') != -1) {
                        value = value.replace('.', (char) 0xB0);
                    }
                    if (value.indexOf(':') != -1) {
                        value = value.replace(':', (char) 0xB0);
                    }
                }

                // capitalise the first char
                String firstChar = name.substring(0, 1);
                // The rest is lower-cased too, so 'SITE-NAME' ends as 'Site name', which matches
                // SITE_NAME; the name must have at least one character for substring(0, 1).
                String restOfChars = name.substring(1, name.length());
                firstChar = firstChar.toUpperCase();
                restOfChars = restOfChars.toLowerCase();
                name = firstChar + restOfChars;

                // The placeholder is substituted before the DODS rewrite, so a link built from the
                // server root is rewritten as well.
                value = prefixURL(value, serverRoot);
                value = handleDODSURL(value);
                modified.add(name, value);
            }
        }
        modified = sort(modified);
        return modified;
    }

    private static String prefixURL(String attrValue, String serverRoot) {
        String newValue = attrValue;
        // find the replacement string before carrying out the conversion
        int index = attrValue.indexOf(REPOSITORY_ROOT);
        if (index != -1) {
            // serverRoot is used as a replaceAll replacement, so any '$' or '\' in it is read as a
            // group reference or an escape.
            newValue = attrValue.replaceAll(REPOSITORY_ROOT, serverRoot);
        }
        return (newValue);
    }

    private static String handleDODSURL(String attrValue) {
        String newValue = attrValue;

        if (attrValue.indexOf("dods://") != -1 && attrValue.indexOf("/cgi-bin/nph-dods/") != -1) {
            newValue = attrValue.replaceAll("/cgi-bin/nph-dods/", "/");
            newValue = newValue.replaceAll("dods", "http");
        }

        return (newValue);
    }

    private static IndexedProperties sort(IndexedProperties original) {

        IndexedProperties modified = new IndexedProperties();

        // Maps each name to its value; when a name appears twice, the later value wins.
        HashMap attributesMap = new HashMap();
        for (int i = 0; i < original.size(); i++) {
            String name = original.getName(i);
            String value = original.getProperty(i);
            if (name != null) {
                attributesMap.put(name, value);
            }
        }

        // now add in the priority attributes first to the new list
        if (attributesMap.containsKey(REGION)) {
            // Priority attributes are taken in this fixed order: region, site name, taxon, year,
            // location, data file, image. Each one is removed from the list passed in, so the loop
            // below appends only the others, in their original order.
            modified.add(REGION, attributesMap.get(REGION).toString());
            original.remove(REGION);
        }

        if (attributesMap.containsKey(SITE_NAME)) {
            modified.add(SITE_NAME, attributesMap.get(SITE_NAME).toString());
            original.remove(SITE_NAME);
        }

        if (attributesMap.containsKey(TAXON)) {
            modified.add(TAXON, attributesMap.get(TAXON).toString());
            original.remove(TAXON);
        }

        if (attributesMap.containsKey(YEAR)) {
            modified.add(YEAR, attributesMap.get(YEAR).toString());
            original.remove(YEAR);
        }

        if (attributesMap.containsKey(LOCATION)) {
            modified.add(LOCATION, attributesMap.get(LOCATION).toString());
            original.remove(LOCATION);
        }

        if (attributesMap.containsKey(DATA_FILE)) {
            modified.add(DATA_FILE, attributesMap.get(DATA_FILE).toString());
            original.remove(DATA_FILE);
        }

        if (attributesMap.containsKey(IMAGE)) {
            modified.add(IMAGE, attributesMap.get(IMAGE).toString());
            original.remove(IMAGE);
        }

        // now add in all the remaining attributes
        for (int i = 0; i < original.size(); i++) {
            String name = original.getName(i);
            String value = original.getProperty(i);
            if (name != null) {
                modified.add(name, value);
            }
        }

        return (modified);
    }
}
