/*
 * Keeps a registry that maps file suffixes to exporter instances. The singleton is created on the
 * first getInstance() call. Its constructor instantiates each built-in exporter class by name
 * through the application class loader and registers it under its suffix. Entries are kept and
 * searched in registration order, so the first entry listing a suffix is the one returned. Each
 * lookup hands back that same registered instance, not a new one.
 */
package au.jalrara.media;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Loggable;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

public class ExportFactory extends Loggable
    {
    private static ExportFactory  _THIS = null;
                       
    /**
     * Pairs of suffix list and exporter class name; a suffix list may hold several comma-separated
     * suffixes.
     */
    private static String[][]     INTERFACE__CLASSES = new String[][]{
                                                          new String[]{"gif", "au.jalrara.media.AnimatedGIFEncoder"},
                                                          new String[]{"avi", "au.jalrara.media.AVIWriter"},
                                                          new String[]{"swf", "au.jalrara.media.external.FlashWriter"}
                                                          };

    Vector<ExporterEntry>   mediaMap = null;

    private ExportFactory()
        {
        registerKnown();
        }

    public static ExportFactory getInstance()
        {
        return (_THIS == null ? _THIS = new ExportFactory() : _THIS);
        }

    private Vector<ExporterEntry> getMediaMap() { return mediaMap == null ? mediaMap = new Vector<ExporterEntry>() : mediaMap; }
    
    public void registerMediaExporter(String name, MediaExportInterface exporter)
        {
        // 'jpg,jpeg' registers one entry that answers to both suffixes. Duplicates are not
        // checked, so an earlier entry keeps precedence.
        String[]   suffices = name.split(",");

        getMediaMap().add(new ExporterEntry(suffices, exporter));
        }

    public void deregisterMediaExporter(String name)
        {
        // Uses ExporterEntry.equals, which matches on any one suffix, so every entry listing the
        // name is removed together with its other suffixes.
        getMediaMap().removeIf(ee -> ee.equals(name));
        }

    public MediaExportInterface getMediaExporter(String name)
        {
        int      index = -1;
        boolean  found = false;

        // index counts the entries visited and the loop stops at the first match, so it ends on
        // that entry. With no match, found stays false and null is returned.
        for(Enumeration en = getMediaMap().elements();!found && en.hasMoreElements();)
            {
            index++;
            
            ExporterEntry  ee= (ExporterEntry)en.nextElement();
            
            if(ee.keys.indexOf(name) >= 0)
                found = true;
            }

        return (found ? getMediaMap().elementAt(index).getExporter() : null);
        }

    private void registerKnown()
        {
        for(int i=0;i<INTERFACE__CLASSES.length;i++)
            {
            try
                {
                Class   c = ApplicationManager.getClassLoader().loadClass(INTERFACE__CLASSES[i][1]);
                // A class that can't be found or instantiated is skipped without a message; its
                // suffix then has no exporter, and getMediaExporter returns null for it.
                registerMediaExporter(INTERFACE__CLASSES[i][0], (MediaExportInterface) c.newInstance());
                }
            catch(Exception e)
                {
                // exporters that can't be loaded are skipped
                }
            }
        }

    /**
     * Each suffix once, in first-registered order.
     */
    public String[] getAvailableSuffices()
        {
        Vector<String>   availableInterfaces = new Vector<String>(); 
        
        for(Enumeration en = getMediaMap().elements();en.hasMoreElements();)
            {
            ExporterEntry  ee= (ExporterEntry)en.nextElement();
            
            for(int i=0;i<ee.keys.size();i++)
                {
                String   nn = ee.keys.elementAt(i);

                if(!availableInterfaces.contains(nn))
                    availableInterfaces.add(nn);
                }
            }

        return availableInterfaces.toArray(new String[0]);
        }

    protected class ExporterEntry
        {
        Vector<String> keys;
        
        MediaExportInterface exporter;
        
        public MediaExportInterface getExporter()
            {
            return exporter;
            }
        
        protected ExporterEntry(String[] keys, MediaExportInterface exporter)
            {
            this.keys = new Vector<String>(Arrays.asList(keys));
            this.exporter = exporter;
            }
        
        /**
         * Equal to a String when that String is one of the entry's suffixes; anything else,
         * including another entry, is never equal.
         */
        @Override
        public boolean equals(Object o)
            {
            if(!(o instanceof String))
                return false;

            return keys.contains(o);
            }
        }
    }
