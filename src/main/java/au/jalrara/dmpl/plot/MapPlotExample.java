package au.jalrara.dmpl.plot;

import au.jalrara.dmpl.data.handlers.DataCoordinator;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.plot.layers.MapPlotPanel;
import au.jalrara.dmpl.plot.layers.PropertyCoordinator;
import au.jalrara.dmpl.plot.layers.PropertyRefreshHandler;
import au.jalrara.dmpl.ui.DataChangeEvent;
import au.jalrara.dmpl.ui.UIProperties;
import au.jalrara.dmpl.ui.VariablePropertiesProvider;
import au.jalrara.dmpl.util.PDFExporter;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.lowagie.text.Rectangle;

/**
 * The library example: opens a data file, plots one of its variables as a colour map on a map
 * with a coastline, and writes the map as a PNG image and as a PDF file.
 * <p>
 * <code>MapPlotExample &lt;data file&gt; &lt;coastline file&gt; &lt;variable&gt; &lt;png&gt; &lt;pdf&gt;</code>
 */
public class MapPlotExample {

	static DataPlotPanelGroup group;
	static MapPlotPanel map;
	static DataChangeEvent event;

	static final String USAGE = "usage: MapPlotExample <data file> <coastline file> <variable> <png> <pdf>";

	public static void main(final String[] args) throws Exception {
		if (args.length != 5) {
			System.err.println(USAGE);
			System.exit(2);
		}
		// Swing builds, lays out and paints on its own thread: the map is set up there first, fitted
		// once the window has its size, then drawn into the files.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					DataHandler data = DataCoordinator.getInstance().getDataHandler(args[0]);
					if (data == null)
						throw new IllegalArgumentException("Unknown data file " + args[0]);
					// addVariable makes a layer even for a name the file does not hold
					if (data.getVariable(args[2]) == null) {
						System.err.println("No variable " + args[2] + " in " + args[0]);
						System.err.println(USAGE);
						System.exit(2);
					}
					PropertyCoordinator properties = new PropertyCoordinator(
							new Vector<VariablePropertiesProvider>(), new Vector<PropertyRefreshHandler>(),
							new HashMap());
					group = new DataPlotPanelGroup();
					map = new MapPlotPanel(group, args[1], null, properties, null, null, null, null, null);
					map.init(null, new HashMap());
					group.addPlotPanel(map);

					UIProperties colourMap = new UIProperties("ocean", "image");
					colourMap.setShowMapPlotKey(true);
					event = new DataChangeEvent(group, args[2], Double.NaN, Double.NaN, data, colourMap);
					if (!map.addVariable(event))
						throw new IllegalArgumentException("Cannot plot " + args[2] + " of " + args[0]);

					JFrame frame = new JFrame(args[2] + " - " + args[0]);
					group.setFrame(frame);
					frame.getContentPane().add(group);
					frame.setSize(800, 600);
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
					System.exit(1);
				}
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				event.actionCommand = "fit2extents:";
				map.selectVariable(event);
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					Component pane = group.getExportPane();
					BufferedImage image = new BufferedImage(pane.getWidth(), pane.getHeight(),
							BufferedImage.TYPE_INT_RGB);
					pane.paint(image.getGraphics());
					ImageIO.write(image, "png", new File(args[3]));

					PDFExporter pdf = new PDFExporter(args[4], new Rectangle(pane.getWidth(), pane.getHeight()),
							0, 0, 0, 0);
					pdf.addTitle(args[2]);
					pdf.addLayer(pane, args[2]);
					pdf.close();
					System.out.println("Wrote " + args[3] + " and " + args[4]);
					System.exit(0);
				} catch (Exception e) {
					e.printStackTrace();
					System.exit(1);
				}
			}
		});
	}
}
