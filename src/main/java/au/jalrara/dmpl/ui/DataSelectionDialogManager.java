/*
 * Opens map-based area selection dialogs: a GraphicalSelectionPanel beside a
 * GeoExtentPropetySheet, each notifying the other of changes, inside a SwingX JXDialog sized 800
 * by 600. A DelegatedPropertyObservable listens on the property sheet with the command names
 * execute (only when addExec is true), close and GEO-SELECTION. The Observer overloads register
 * the caller with that observable, while the PropertyChangeListener overloads attach the caller
 * directly to both the sheet and the selection panel. main registers coastline and map tile
 * readers from its arguments and opens a dialog whose observer prints each update it receives.
 */
package au.jalrara.dmpl.ui;

import au.jalrara.app.Loggable;
import au.jalrara.app.ui.ButtonAction;
import au.jalrara.app.util.DelegatedPropertyObservable;
import au.jalrara.dmpl.DMPLFeatureManager;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.maptiles.CachedMapTileReader;
import au.jalrara.dmpl.maptiles.MapTileFactory;
import au.jalrara.dmpl.maptiles.MapTileReader;
import au.jalrara.dmpl.maptiles.readers.RecurrentNestedTiledImageReader;
import au.jalrara.dmpl.plot.primitives.PlotKey;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.jdesktop.swingx.JXDialog;

public class DataSelectionDialogManager extends Loggable {
	public static final Dimension DIALOG_SIZE = new Dimension(800, 600);
	public DataSelectionDialogManager() {
	}

	/**
	 * Passes addExec as true and a null origin and screen location.
	 */
	public static void createDialog(Observer obs) {
		createDialog(obs, true, null,  null);
	}	
	
	public static void createDialog(Observer obs, boolean addExec, GeoPoint origin, Point screenLocation) {
		JPanel panel = new JPanel();
		panel.setName("Selection DIalog");
		panel.setLayout(new BorderLayout());
		GraphicalSelectionPanel selectionDialog = new GraphicalSelectionPanel(origin) {
			@Override
			public PlotKey getPlotKey() {
				return null;
			}
		};
		panel.add(selectionDialog, BorderLayout.CENTER);
		GeoExtentPropetySheet propertySheet = new GeoExtentPropetySheet("Selection", null);
		panel.add(propertySheet, BorderLayout.EAST);
		propertySheet.addListener(selectionDialog);
		selectionDialog.addPropertyChangeListener(propertySheet);

		// execute is passed only when Apply is offered, so without addExec the observable handles
		// just close and GEO-SELECTION.
		DelegatedPropertyObservable obsrvable = new DelegatedPropertyObservable( ( addExec ? "execute" : null ), "close", "GEO-SELECTION");
		propertySheet.addListener(obsrvable);
		if ( addExec ) {
			// The actions are stored under execute and close in the panel's action map, where
			// JXDialog looks up the commands for its buttons.
			panel.getActionMap().put( "execute", new ButtonAction( "execute", "Apply", obsrvable) );
			panel.getActionMap().put( "close", new ButtonAction( "close", "Close", obsrvable) );			
		}

		JXDialog dialog = new JXDialog(panel);
		// Without Apply and Close buttons, closing the window disposes the dialog.
		if ( !addExec )
			dialog.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
		obsrvable.addObserver(obs);
		obsrvable.setUIParent(dialog);
		dialog.pack();
		// The fixed size set after pack makes DIALOG_SIZE override the packed size, and the
		// preferred size is then pinned to it.
		dialog.setSize(DIALOG_SIZE);
		if ( screenLocation != null )
			dialog.setLocation(screenLocation);
		dialog.setSize(DIALOG_SIZE);
		dialog.setPreferredSize(dialog.getSize());
		dialog.setVisible(true);
	}

	public static void createDialog(PropertyChangeListener listener) {
		createDialog(listener, true, null,  null);
	}	
	
	public static void createDialog(PropertyChangeListener obs, boolean addExec) {
		createDialog(obs, addExec, null,  null);
	}	
	
	public static void createDialog(PropertyChangeListener listener, boolean addExec, GeoPoint origin, Point screenLocation) {
		JPanel panel = new JPanel();
		panel.setName("Selection DIalog");
		panel.setLayout(new BorderLayout());
		GraphicalSelectionPanel selectionDialog = new GraphicalSelectionPanel(origin) {
			@Override
			public PlotKey getPlotKey() {
				return null;
			}
		};

		panel.add(selectionDialog, BorderLayout.CENTER);
		GeoExtentPropetySheet propertySheet = new GeoExtentPropetySheet("Selection", null);
		panel.add(propertySheet, BorderLayout.EAST);
		propertySheet.addListener(selectionDialog);
		selectionDialog.addPropertyChangeListener(propertySheet);

		DelegatedPropertyObservable obsrvable = new DelegatedPropertyObservable( ( addExec ? "execute" : null ), "close", "GEO-SELECTION");
		propertySheet.addListener(obsrvable);
		// Here the caller hears the sheet and the panel directly, and the observable gets no
		// outside observer.
		propertySheet.addListener(listener);
		selectionDialog.addPropertyChangeListener(listener);
		if ( addExec ) {
			panel.getActionMap().put( "close", new ButtonAction( "close", "Close", obsrvable) );
			panel.getActionMap().put( "execute", new ButtonAction( "execute", "Apply", obsrvable) );
		}

		JXDialog dialog = new JXDialog(panel);
		if ( !addExec )
			dialog.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
		obsrvable.setUIParent(dialog);
		dialog.pack();
		if ( screenLocation != null )
			dialog.setLocation(screenLocation);
		dialog.setSize(DIALOG_SIZE);
		dialog.setPreferredSize(dialog.getSize());
		dialog.setVisible(true);
	}
	
	/**
	 * Test observer that prints the observable and its argument on each update.
	 */
	private static class ObsTest implements Observer {

		public ObsTest() {
		}

		public void update(Observable o, Object arg) {
			System.out.println(o);
			System.out.println(arg);
		}

	}

	/**
	 * Needs at least two arguments: args[0] is the coastline source, args[1] the topography tile
	 * source, and an optional args[2] the default map tile reader.
	 */
	public static void main(String args[]) {

		DMPLFeatureManager.getInstance().addCoastlineReader("__DEFAULT_COASTLINEREADER", args[0]);

		if ( args.length > 2 )
			DMPLFeatureManager.getInstance().addMapTileReader("__DEFAULT_MAPTILEREADER", args[2] );

		double zoomLevels[] = { -360.0, 360.0 };
		MapTileReader topoReader;
		try {
			// The topography reader is wrapped in a nested tiled reader with these zoom levels and
			// then in a cache before it is registered. Any failure prints the stack trace and
			// returns without opening a dialog.
			topoReader = new CachedMapTileReader( new RecurrentNestedTiledImageReader( MapTileFactory.getInstance().getMapTileReader(args[1]), zoomLevels ) );
			DMPLFeatureManager.getInstance().addMapTileReader("__DEFAULT_TOPOGRAPHY", topoReader );
		}
		catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		
		new DataSelectionDialogManager();
		
		// Uses the Observer overload, so ObsTest is registered with the dialog's observable.
		createDialog( new ObsTest() );
		// The map tile worker thread keeps the JVM running after the dialog, so the program ends
		// when the dialog closes: execute and close dispose it, its window's close button hides it.
		for (Window w : Window.getWindows())
			if (w.isShowing())
				w.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) { System.exit(0); }
					public void windowClosed(WindowEvent e) { System.exit(0); }
				});
	}
}
