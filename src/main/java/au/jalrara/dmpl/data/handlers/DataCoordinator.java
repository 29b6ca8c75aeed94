/*
 * Keeps one shared instance that caches a DataHandler for each file name and drops it when the
 * data source goes away. getDataHandler returns the cached handler or builds one through
 * DataHandlerFactory, initialises it, stores it and subscribes to its property changes. When a
 * handler fires DATASOURCE_REMOVED, propertyChange removes it from the handler cache, removes view
 * entries whose request uses it, and unsubscribes. getData asks the request's own handler for the
 * raw data and wraps it through DataViewFactory.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.event.BusyListener;
import au.jalrara.data.DataConstants;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.views.DataView;
import au.jalrara.dmpl.data.views.DataViewFactory;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.data.views.UnsupportedDataView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

public class DataCoordinator implements PropertyChangeListener, DataConstants  {
    private IndexMap<String, DataHandler> dataHandlerMap = new IndexMap<String, DataHandler>();
    private IndexMap<DataViewRequest, DataView> dataViewMap = new IndexMap<DataViewRequest, DataView>();

    private static DataCoordinator dataCoordinator;

    private DataCoordinator() {
    }

    public static DataCoordinator getInstance() {
        // The instance is created on the first call; every later call returns that same object.
        if (dataCoordinator == null) {
            dataCoordinator = new DataCoordinator();
        }
        return dataCoordinator;
    }


    public DataHandler getDataHandler(String fileName) throws DataException, IOException {
        return getDataHandler(fileName, null);
    }

    public DataHandler getDataHandler(String fileName, BusyListener bl) throws DataException, IOException {
        DataHandler dataHandler = null;

        // A cache hit ignores bl, so a busy listener only sees progress on the call that first
        // creates the handler for that file name.
        if (dataHandlerMap.containsKey(fileName)) {
            dataHandler = dataHandlerMap.get(fileName);
        } else	{
            dataHandler = DataHandlerFactory.getDataHandler(fileName, bl);

            // The factory returns null when no handler fits the file; null is not cached, so a
            // later call for that name tries the factory again.
            if (dataHandler != null) {
                // init runs before the handler is stored, so if init throws, the handler is
                // neither cached nor listened to and the exception reaches the caller.
                dataHandler.init();
                dataHandlerMap.put(fileName, dataHandler);

                //listen to the data handler if the data source
                //is removed
                dataHandler.addPropertyChangeListener(this);
            }
        }
        return dataHandler;
    }




    public DataView getData(DataViewRequest dvRequest) throws DataException, UnsupportedDataView {
        Object drc = (Object) dvRequest.getDataHandler().getData(dvRequest);

        // A handler that yields no data for the request makes this method return null instead of
        // building a view.
        if (drc == null)  {
            return null;
        }
        DataView dataView = DataViewFactory.create(dvRequest, drc);
        return dataView.getDataView();
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getSource() instanceof DataHandler)         {
            DataHandler handler = (DataHandler) evt.getSource();

            // Only this property name is acted on; any other event from a handler is ignored.
            if ("DATASOURCE_REMOVED".equals(evt.getPropertyName())) {
                //remove this data source from map
                if (dataHandlerMap.containsValue(handler))	{
                    // The map is keyed by file name, so the entry is found by its value's index
                    // and removed by position.
                    int i = dataHandlerMap.valueIndexOf(handler);
                    dataHandlerMap.remove(i);
                }

                //also get al data views that uses this
                //data handler and remove those requests..
                removeDataViewsByHandler(handler);

                //and tell the handler we are done..
                handler.removePropertyChangeListener(this);
            }
        }
    }

    protected void removeDataViewsByHandler(DataHandler handler) {
        for (int i = 0; i < dataViewMap.size(); i++) {
            DataViewRequest dvRequest = dataViewMap.keyAt(i);

            // Handlers are matched with equals, against the handler stored in each request.
            if (dvRequest.getDataHandler().equals(handler)) {
                //			 and remove those requests..
                DataView view = dataViewMap.valueAt(i);
                dataViewMap.remove(dvRequest);
                // Stepping back one keeps the loop from skipping the entry that moves into slot i
                // after the removal, e.g. removing slot 2 of 5 puts the former slot 3 at slot 2.
                i--;
            }
        }

    }

}
