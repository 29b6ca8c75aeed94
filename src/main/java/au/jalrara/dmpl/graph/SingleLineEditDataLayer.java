/*
 * Starts editing in ADD_EDGE mode and offers a single Apply action bound to the X key. While the
 * pointer moves, any crossing between the pending segment and existing edges pulls the event onto
 * the crossing nearest the line's end, and presses at such spots are swallowed. Apply sets mode 0,
 * publishes the graph and rebuilds the symbol array that getSymbols returns, with its first entry
 * drawn red.
 */
package au.jalrara.dmpl.graph;

import au.jalrara.app.ui.ButtonModelAction;
import au.jalrara.app.ui.symbols.AbstractSymbol;
import au.jalrara.app.ui.symbols.Symbol;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeometryUtilities;
import au.jalrara.dmpl.geom.ShapeEditorDataLayer;
import au.jalrara.dmpl.util.Screen;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class SingleLineEditDataLayer extends GraphEditDataLayer {
	/**
	 * Last result of findIntersection; it is overwritten for each tested edge, so after a call it
	 * holds the final edge's outcome, possibly null.
	 */
	GeoPoint intersectGP;
	/**
	 * Cached symbol array; null until getSymbols is first called with a positive count, and
	 * rebuilt on each Apply.
	 */
	Symbol[] symbols;

	@Override
	protected void initActions() {

	    if (componentPublisher == null) {
	      setComponentPublisher(new ShapeEditorDataLayer.InternalComponentPublisher());
	    }

	    if (!actions_initialised) {
	      actions = new ButtonModelAction[1];
	      actions[0] = this.createToolAction(componentPublisher, "apply", "apply", "Apply");
	      actions[0].putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, 0));
	      actions[0].putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_X));
	      actions[0].putValue(Action.NAME, "Apply");
	      setEditMode(getEditMode());
	      actions_initialised = true;
	    }

	}

	@Override
	public synchronized void actionPerformed(ActionEvent e) {
	    String cmd = e.getActionCommand();
	    // The end-of-line vertex and the last-vertex link are cleared for every command, not only
	    // Apply.
	    removeEOLVertex();

	    lastVertex = null;

	    if (cmd.equals("apply")) {
			setEditMode(0);
			componentPublisher.publishResults(this, getGraph());
			disableControlButton(cmd);
		    setupSymbols(getGraph().size());
		    toggleActions("deselect all buttons");
	    }
	}
	
	
	@Override
	public synchronized void mousePressed(MouseEvent e) {
		if (isLineCrossOver(e) == null) {
			super.mousePressed(e);
		} else {
			trace("mousePressed", "Ignored as there is a cross-over");
			e.consume();
		}
	}

	@Override
	public synchronized void mouseMoved(MouseEvent e) {
		GeoPoint crossingGP;
		// Both points are screen pixels and the crossing is truncated to int; crossing (120.7,
		// 45.2) with the pointer at (130, 50) shifts the event by (-10, -5).
		if ((crossingGP = isLineCrossOver(e)) != null) {
			int xDiff = (int) crossingGP.getX() - e.getX();
			int yDiff = (int) crossingGP.getY() - e.getY();	  
			e.translatePoint(xDiff, yDiff);
		}
		super.mouseMoved(e);
	}

	@Override
	public void startEditing() {
		setEditMode(ADD_EDGE);
		super.startEditing();
    }

	private GeoPoint isLineCrossOver(MouseEvent e) {
		// Graphs of two or fewer vertices are never tested, so calculateIntersetction only runs
		// with at least three vertices.
		if (graph.size() <= 2) {
			return null;
		}
		return calculateIntersetction(getPlotRegion().fromScreen(Screen.toLogical(e.getPoint())));
	}

	// Returns, in screen coordinates, the crossing with an existing edge that lies closest to the line's end node.
	protected GeoPoint calculateIntersetction(GeoPoint newEdgeStGP) {
		// The first edge only supplies the fixed end point, its v1 location; that edge is never
		// tested for crossing.
		EdgeIterator edgeIt = graph.getEdges();
		GeoPoint closestCrossingGP = null;
		double closestCrossingToNodeDistance = -1;
		Edge anEdge = edgeIt.nextEdge();
		int stVertexIndex = graph.getIndexByVertex(anEdge.v0);
		int endVertexIndex = graph.getIndexByVertex(anEdge.v1);
		Vertex endVertex = graph.getVertexByIndex(endVertexIndex);
		VertexPoint endVP = (VertexPoint) endVertex;
		GeoPoint newEdgeEndGP = endVP.getLocation();
		// Starting at 2 and stopping before size - 1 tests size - 3 further edges; with 5 vertices
		// that is i = 2 and 3, the two edges after the first.
		for (int i = 2; i < graph.size() - 1; i++) {
			anEdge = edgeIt.nextEdge();
			stVertexIndex = graph.getIndexByVertex(anEdge.v0);
			endVertexIndex = graph.getIndexByVertex(anEdge.v1);
			Vertex stVertex = graph.getVertexByIndex(stVertexIndex);
			endVertex = graph.getVertexByIndex(endVertexIndex);
			VertexPoint stVP = (VertexPoint) stVertex;
			endVP = (VertexPoint) endVertex;
			GeoPoint stGP = stVP.getLocation();
			GeoPoint endGP = endVP.getLocation();    
			intersectGP = GeometryUtilities.findIntersection(newEdgeStGP, newEdgeEndGP, stGP, endGP);
			if (intersectGP != null) {
				// Distance is measured in plot units but the kept point is in screen units; -1
				// means nothing kept yet, and ties keep the earlier edge.
				double thisCrossingToNodeDistance = Math.sqrt(Math.pow(newEdgeEndGP.getX() - intersectGP.getX(), 2) + Math.pow(newEdgeEndGP.getY() - intersectGP.getY(), 2));
				GeoPoint thisCrossingGP = getPlotRegion().toScreen(intersectGP);
				if (closestCrossingToNodeDistance < 0) {
					closestCrossingGP = thisCrossingGP;
		    		closestCrossingToNodeDistance = thisCrossingToNodeDistance;
				} else if (thisCrossingToNodeDistance < closestCrossingToNodeDistance) {
					closestCrossingToNodeDistance = thisCrossingToNodeDistance;
					closestCrossingGP = thisCrossingGP;
				}
			}
		}
		return closestCrossingGP;
	}

	protected void setupSymbols(int n) {
		if (n < 1) {
			return;
		}
		symbols = new Symbol[n];
		for (int i = 0; i < n; i++) {
			symbols[i] = super.getSymbol();
		}
		if (getSymbol() instanceof AbstractSymbol) {
			symbols[0] = ((AbstractSymbol) getSymbol()).cloneSymbol(Color.red);
		}
	}

	@Override
	protected Symbol[] getSymbols(int n) {
		// Built only on first use; later calls return the same array whatever n is, until Apply
		// rebuilds it, and a first n below 1 returns null.
		if (symbols == null) {
			setupSymbols(n);
		}
		return symbols;
	}

} // SingleLineEditDataLayer
