/*
 * Reads a text file that describes a tree of tiled coastline files and sends each request to the
 * one tile reader that best fits the view. open parses the tokens: "{" starts a node as a child of
 * the current node, "filename" opens that node's TileCoastlineReader, "resolution" sets its
 * threshold, and "}" returns to the parent. getTileIterator chooses a node and tags its tile
 * iterator with the node's position in coasts. getPolylineIterator reads that tag back from the
 * MultiTileIndex and uses the same reader, so the tile indexes it is given must come from this
 * class's iterators.
 */
package au.jalrara.dmpl.coast;

import au.jalrara.app.util.Assert;
import au.jalrara.dmpl.geom.GeoExtent;

import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.Vector;

/**
 * A coast reader that allows multiple styles of coastlines to be defined within
 * the same coast file.
 */
public class MultiTileCoastlineReader implements CoastlineReader {

	/**
	 * A resolution in metres is divided by this to get degrees. For example, 1111.2 becomes 0.01.
	 */
	public static final double DEGREES_TO_METRES = 111120.0;

	/**
	 * Only the top-level nodes are kept here. coasts keeps every node in the order its "{" was
	 * read, and that position is the node's index.
	 */
	protected Vector coastTree = new Vector();

	protected Vector coasts = new Vector();

	public static boolean isValid(String filename) {
		// the first line of the file must contain the '# mcf-' header.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filename)))) {
			// Only the first line is checked, after lowercasing, so the header may appear anywhere
			// in that line in any case. An empty file makes readLine return null, and the
			// exception this throws is caught and gives false.
			String header = reader.readLine().trim().toLowerCase();

			int headerIndex = header.indexOf("# mcf-");

			if (headerIndex < 0) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	public void open(String name) throws IOException {
		// Closes the readers of the previously parsed nodes before the lists are cleared.
		close();

		InputStreamReader reader = new InputStreamReader(new FileInputStream(name));
		StreamTokenizer in = new StreamTokenizer(reader);

		// some parsing details. see java.io.StreamTokenizer javadoc.
		in.resetSyntax();
		// Every character up to the space is whitespace and all others form words, so braces count
		// as tokens only when whitespace separates them. The comment setting then takes '#' out of
		// the word characters, so the header line and any other '#' text is skipped up to the end
		// of the line.
		in.whitespaceChars(0, ' ');
		in.wordChars('!', (char) 255);
		in.commentChar('#');
		in.eolIsSignificant(false);
		in.slashStarComments(false);
		in.slashSlashComments(false);
		in.lowerCaseMode(false);

		int ttype = 0;

		coastTree.removeAllElements();
		coasts.removeAllElements();

		Coastline current = null;

		int nestLevel = 0;

		File f = new File(name);
		String parentPath = f.getParent();

		try {
		while ((ttype = in.nextToken()) != StreamTokenizer.TT_EOF) {

			if (ttype == StreamTokenizer.TT_WORD) {

				String token = in.sval;
				// The "coastline" keyword is accepted and ignored.
				if (token.equals("coastline")) {

				} else if (token.equals("filename")) {
					// The word after "filename" is opened as given. If that throws
					// FileNotFoundException, it is opened again relative to the directory that
					// holds this file.
					in.nextToken();
					try {
						current.reader.open(in.sval);
					} catch (FileNotFoundException fnfe) {
						String cstFile = parentPath + "/" + in.sval;
						current.reader.open(cstFile);
					}
				} else if (token.equals("resolution")) {
					in.nextToken();
					// Example: "resolution 11112" gives a threshold of 0.1 degrees.
					current.threshold = Double.valueOf(in.sval).doubleValue() / DEGREES_TO_METRES;
				} else if (token.equals("{")) {
					Coastline newCoastline = new Coastline();

					newCoastline.parent = current;
					// The index is taken before the node is appended, so it equals the node's
					// position in coasts.
					newCoastline.index = coasts.size();

					if (current == null) {
						coastTree.addElement(newCoastline);
					} else {
						current.children.addElement(newCoastline);
					}

					coasts.addElement(newCoastline);

					current = newCoastline;

					nestLevel++;
				} else if (token.equals("}")) {
					nestLevel--;

					// A "}" with no open "{" stops parsing with an IOException that gives the line
					// number.
					if (nestLevel < 0) {
						throw new IOException(name + ": unbalanced braces at line " + in.lineno());
					}

					current = current.parent;

				} else {
					throw new IOException(name + ": unknown token (" + token + ") at line " + in.lineno());
				}
			}
		}
		} finally {
			// The file is closed even when parsing fails.
			reader.close();
		}
	}

	public void close() throws IOException {
		for (int i = 0; i < coasts.size(); i++) {
			getCoastByIndex(i).reader.close();
		}
	}

	public synchronized TileIterator getTileIterator(Rectangle2D r, int level, double res) throws IOException {

		// Clip the viewport to the valid longitude and latitude ranges
		double x0 = Math.max(-180, r.getMinX());
		// The view is clipped to the world only to choose a node. The chosen reader still gets the
		// original rectangle.
		double x1 = Math.min(180, r.getMaxX());
		double y0 = Math.max(-90, r.getMinY());
		double y1 = Math.min(90, r.getMaxY());

		Rectangle2D trimmed = new Rectangle2D.Double(x0, y0, x1 - x0, y1 - y0);
		// When no node fits, findCoastline returns -1, and the first node parsed (index 0) is used
		// instead.
		int readerIndex = Math.max(0, findCoastline(coastTree, trimmed, res));

		return new MultiTileIterator(readerIndex, getCoastByIndex(readerIndex).reader.getTileIterator(r, level, res));
	}

	public synchronized CoastPolylineIterator getPolylineIterator(TileIndex tileIndex) throws IOException {
		// Only indexes made by MultiTileIterator carry the reader tag needed here.
		Assert.that(tileIndex instanceof MultiTileIndex);
		int readerIndex = ((MultiTileIndex) tileIndex).getTileReader();

		return getCoastByIndex(readerIndex).reader.getPolylineIterator(tileIndex);
	}

	public synchronized GeoExtent getExtent() throws IOException {
		GeoExtent r = null;

		// The extent is the union of all nodes' extents, and null when no nodes were parsed.
		if (coasts.size() > 0) {
			r = new GeoExtent(getCoastByIndex(0).reader.getExtent());

			for (int i = 1; i < coasts.size(); i++) {
				r.add(getCoastByIndex(i).reader.getExtent());
			}
		}

		return r;
	}

	public void finalize() {
		try {
			close();
		} catch (Exception e) {
		}
	}

	/* Finds the best coastline based on its extent and resolution. */
	private int findCoastline(Vector list, Rectangle2D extent, double res) throws IOException {
		// The search is depth first. In each list it takes the first node whose threshold is
		// strictly above res and whose extent contains the view, then looks for a finer match
		// among that node's children. For example, with a world root at threshold 0.1 and a
		// regional child at 0.01 that covers the view, res 0.005 picks the child and res 0.05
		// picks the root.
		if (list == null) {
			return -1;
		}

		for (int i = 0; i < list.size(); i++) {
			Coastline c = (Coastline) list.elementAt(i);
			if ((res < c.threshold) && c.reader.getExtent().contains(extent)) {
				int index = findCoastline(c.children, extent, res);
				return (index < 0) ? c.index : index;
			}
		}
		return -1;
	}

	private Coastline getCoastByIndex(int index) {
		return (Coastline) coasts.elementAt(index);
	}

	/**
	 * One node of the tree, holding its own tile reader, its threshold in degrees and links to its
	 * parent and children.
	 */
	public final class Coastline {

		public int index; // position in coasts

		public double threshold;

		public TileCoastlineReader reader = new TileCoastlineReader();

		public Vector children = new Vector();

		public Coastline parent = null;
	}
}
