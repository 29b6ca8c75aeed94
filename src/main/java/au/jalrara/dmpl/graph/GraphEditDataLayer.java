/*
 * Draws a graph's vertices and edges over a plot and lets the user edit that graph with the mouse
 * in one of four edit modes. initActions builds five Swing actions (index 0 turns editing off; the
 * others sit at the index of their mode constant), and registerControls puts them in a popup menu,
 * binds their keys and groups them in the component publisher. actionPerformed switches mode,
 * clears any half-finished edit in lastVertex and eolVertex, and starts editing. The mouse
 * handlers change the shared graph and update the screen by XOR drawing: drawing a shape twice
 * erases it, so each change draws the old state, changes the graph, then draws the new state.
 * Vertex coordinates also supply the axis extents for autoscaling.
 */
package au.jalrara.dmpl.graph;

import au.jalrara.app.ui.ButtonModelAction;
import au.jalrara.app.ui.ComponentPublisher;
import au.jalrara.app.ui.Draw;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.ui.symbols.Symbol;
import au.jalrara.app.ui.symbols.Symbols;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.ShapeEditorDataLayer;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.ComputableExtents;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.util.Screen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * This class draws a graph as edit dataLayer on top of a plot display. 
 */
public class GraphEditDataLayer extends ShapeEditorDataLayer implements ComputableExtents {
    /**
     * Mode constants double as indexes into actions; mode 0 is the "none" action, so setEditMode
     * can select a button by comparing its index with the mode.
     */
    public static final int ADD_EDGE = 1;
    public static final int EDIT_POINT = 2;
    public static final int REMOVE_POINT = 3;
    public static final int REMOVE_EDGE = 4;
    
    // Graph data and settings
    protected Graph graph;
    /**
     * In ADD_EDGE this is the vertex the next edge starts from; in EDIT_POINT it is the vertex
     * being dragged.
     */
    protected VertexPoint lastVertex;
    /**
     * Temporary rubber-band endpoint that follows the mouse in ADD_EDGE, joined by an edge to
     * lastVertex; it is removed on a press, an action or a non-editing draw.
     */
    protected VertexPoint eolVertex;
    
    protected Color graphLineColour = Color.blue;
    protected Color graphSymbolColour = Color.orange;
    /**
     * XOR alternation colour: while editing, pixels flip between the drawing colour and this one.
     */
    protected Color graphEditColour = Color.cyan;
    /**
     * Symbol size in pixels, also used as the pick radius through toleranceDistance.
     */
    protected int graphSymbolSize = 6;
    
    // UI Elements
    protected JMenu menu;
    protected JToggleButton buttons[];
    /**
     * Null until initActions runs; registerControls, deregisterControls and toggleActions all read
     * it.
     */
    protected ButtonModelAction actions[] = null;

    protected boolean DEBUG = false;
    /**
     * Keeps initActions from rebuilding the actions, and deregisterControls from running before
     * they exist.
     */
    protected boolean actions_initialised = false;

    public GraphEditDataLayer() {
        this(new Graph());
    }
    /**
     * Create a graph editor layer, and register it with the supplied component publisher.
     */
    public GraphEditDataLayer(ComponentPublisher cp) {
        this(new Graph());
        setComponentPublisher(cp);
    }
    public GraphEditDataLayer(Graph graph) {
        super();
        this.graph = graph;
    }

    /**
     * Removes any earlier registration first, so repeated calls don't add a second menu or
     * duplicate key bindings; actions must already be built by initActions.
     */
    protected void registerControls() {
        if (this.menu != null)
            deregisterControls();

        super.registerControls();
        JComponent c = (JComponent)getDrawingComponent();

        menu = new JMenu("Graph edit mode");
        getPlotRegion().getPlotPanel().getPopupMenu().add(menu);

        for (int i = 0; i < actions.length; i++) {
            JMenuItem propMenuItem = new JMenuItem();
            propMenuItem.setAction(actions[i]);
            KeyStroke k = (KeyStroke)actions[i].getValue(Action.ACCELERATOR_KEY);
            if (k != null) {
                // The key press is sent to this layer's actionPerformed with the action's command
                // string, whenever the window has focus.
                c.registerKeyboardAction(this, actions[i].getActionCommand(),
                                         k, JComponent.WHEN_IN_FOCUSED_WINDOW);
            }
            menu.add(propMenuItem);
            // Grouping the actions under this layer lets setComponentPublisher later remove them
            // together.
            if (componentPublisher != null)
                componentPublisher.addToGroup(this, actions[i]);
        }
    }

    /**
     * Matches on the action's name, ignoring case, and disables every action that matches.
     */
    protected void disableControlButton(String cmd) {
        for (int i = 0; i < actions.length; i++) {

            if (actions[i].getName().equalsIgnoreCase(cmd)) {
                ButtonModelAction act = actions[i];
                act.setEnabled(false);
            }
        }
    }

    /**
     * Undoes registerControls; does nothing if controls were never registered or the actions were
     * never built.
     */
    protected void deregisterControls() {
        if (this.menu == null || !this.actions_initialised)
            return;
        // Remove menu from plot panel
        getPlotRegion().getPlotPanel().getPopupMenu().remove(menu);

        // Unregister keyboard actions
        JComponent c = (JComponent)getDrawingComponent();
        for (int i = 0; i < actions.length; i++) {
            KeyStroke k = (KeyStroke)actions[i].getValue(Action.ACCELERATOR_KEY);
            if (k != null) {
                c.unregisterKeyboardAction(k);
            }
        }
        // A null menu marks the controls as unregistered, so the next registerControls won't
        // deregister again.
        menu = null;

        super.deregisterControls();
    }
    /**
     * Builds the actions, then returns the publisher itself as the controls; the publisher must be
     * a Component or the cast throws.
     */
    public Component getEditModeControls() {
        // Populate actions
        initActions();

        // If the componentPublisher is actually a toolbar.
        if (componentPublisher instanceof JToolBar)
            ((JToolBar)componentPublisher).setFloatable(false);
        // Return component publisher as the edit mode controls.
        return (Component)componentPublisher;
    }

    /**
     * Runs once: creates a default publisher if none is set, then fills all five actions with
     * their icon, tooltip, key and name.
     */
    protected void initActions() {
        if (!actions_initialised) {
            // Create default publisher if not set.
            if (this.componentPublisher == null)
                this.componentPublisher = new InternalComponentPublisher();

            // Set up edit mode actions
            actions = new ButtonModelAction[5];

            // None action.
            actions[0] = this.createToolAction(componentPublisher, "none",
                                               "select", "Turn editing off.");
            // Plain N, with no modifier, turns editing off.
            actions[0].putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, 0));
            actions[0].putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_N));

            // Add edge action
            actions[ADD_EDGE] = this.createToolAction(componentPublisher, "add_edge",
                                                      "add_edge", "Add new edges.");
            actions[ADD_EDGE].putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0));
            actions[ADD_EDGE].putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
            actions[ADD_EDGE].putValue(Action.NAME, "Add edge");

            // Edit point action
            actions[EDIT_POINT] = this.createToolAction(componentPublisher, "edit_point",
                                                        "edit_point", "Edit or add new points.");
            actions[EDIT_POINT].putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E, 0));
            actions[EDIT_POINT].putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_E));
            actions[EDIT_POINT].putValue(Action.NAME, "Edit Point");

            // Remove vertex action.
            actions[REMOVE_POINT] = this.createToolAction(componentPublisher, "remove_point",
                                                          "remove_point", "Remove points");
            actions[REMOVE_POINT].putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, 0));
            actions[REMOVE_POINT].putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
            actions[REMOVE_POINT].putValue(Action.NAME, "Remove Point");

            actions[REMOVE_EDGE] = this.createToolAction(componentPublisher, "remove_edge",
                                                         "remove_edge", "Remove edges");
            // Ctrl+R keeps remove edge apart from remove point's plain R; this action has no
            // mnemonic.
            actions[REMOVE_EDGE].putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK));
            actions[REMOVE_EDGE].putValue(Action.NAME, "Remove Edge");

            // Use the setEditMode to set the selection for the current edit mode
            setEditMode(getEditMode());
            actions_initialised = true;
        }
    }

    /**
     * Ignores the publisher it already has; otherwise it drops this layer's group from the old
     * publisher before handing over.
     */
    public void setComponentPublisher(ComponentPublisher cp) {
        boolean add = false;
        if (componentPublisher == cp)
            return;

        if (componentPublisher != null)
            componentPublisher.removeGroup(this);

        super.setComponentPublisher(cp);
    }

    /**
     * Selects only the action whose index equals the mode. Any non-zero mode turns off autoscaling
     * on both axes, so the view does not rescale while vertices are added or moved. If the axes
     * refuse, the failure is ignored.
     */
    public void setEditMode(int editMode) {
        super.setEditMode(editMode);
        // Make sure the correct button shows as selected
        for (int i = 0; actions != null && i < actions.length; i++) {
            actions[i].setSelected(i == editMode);
        }
        if (editMode != 0) {
            PlotRegion pr = getPlotRegion();
            try {
                pr.getXPlotAxis().setAutoScaling(false);
                pr.getYPlotAxis().setAutoScaling(false);
            } catch (Exception e) {
                // Can't set auto scaling, not vital.
            }
        }
    }

    /**
     * Smallest and largest vertex x, with NaN meaning "not yet set"; an empty graph gives null.
     * Example: x values 3, -1, 5 give the extent (-1, 5).
     */
    public AxisExtent computeXAxisExtent() {
        double lower = Double.NaN;
        double upper = Double.NaN;

        VertexIterator vit = graph.getVertexIterator();
        while(vit.hasNext()) {
            VertexPoint v = (VertexPoint)vit.nextVertex();
            if (Double.isNaN(lower) || v.getX() < lower) lower = v.getX();
            if (Double.isNaN(upper) || v.getX() > upper) upper = v.getX();
        }
        if (Double.isNaN(lower))
            return null;
        return new AxisExtent(lower, upper);
    }

    /**
     * Same scan as computeXAxisExtent, on y.
     */
    public AxisExtent computeYAxisExtent() {
        double lower = Double.NaN;
        double upper = Double.NaN;

        VertexIterator vit = graph.getVertexIterator();
        while(vit.hasNext()) {
            VertexPoint v = (VertexPoint)vit.nextVertex();
            if (Double.isNaN(lower) || v.getY() < lower) lower = v.getY();
            if (Double.isNaN(upper) || v.getY() > upper) upper = v.getY();
        }
        if (Double.isNaN(lower))
            return null;
        return new AxisExtent(lower, upper);
    }

    /**
     * When editing, the graph is drawn in XOR so the mouse handlers' later XOR draws can erase
     * parts of it. Otherwise the rubber-band vertex is removed first, so it never shows in a
     * normal render.
     */
    public synchronized void drawData(Graphics g, PlotRegionGraphics prg) throws PlotException {
        if (isEditing()) {
            // If in edit mode, use XOR graphics.
            g.setXORMode(graphEditColour);
            drawGraph(g, prg, graph);
            g.setPaintMode();
        }
        else {
            this.removeEOLVertex();
            drawGraph(g, prg, graph);
        }
    }

    public Graph getGraph() { return graph; }

    /**
     * Copies vertex coordinates into x and y in iteration order, then draws each edge by finding
     * its endpoints' array positions with getIndexByVertex. That index has to match the iteration
     * order, or edges join the wrong points.
     */
    protected synchronized void drawGraph(Graphics g, PlotRegionGraphics prg, Graph graph) {
        int npoints = graph.size();
        double x[] = new double[npoints];
        double y[] = new double[npoints];

        int j = 0;

        VertexIterator vit = graph.getVertexIterator();
        while(vit.hasNext()) {
            VertexPoint v = (VertexPoint)vit.nextVertex();
            x[j] = v.getX(); y[j++] = v.getY();
        }

        g.setColor(graphLineColour);
        // Draw edges using line string
        double edgex[] = new double[2];
        double edgey[] = new double[2];
        int vp0, vp1;
        int lastIndicies[] = new int[2];
        int lastIds[] = new int[2];
        lastIds[1] = lastIds[0] = -1;

        EdgeIterator ei = graph.getEdges();
        while(ei.hasNext()) {
            Edge e = ei.nextEdge();
            // Puts the lower id first so every edge is drawn in the same direction as xorDrawEdge
            // and xorDrawVertex draw it. XOR erasure needs the same pixels each time.
            int ev0 = e.v0 < e.v1 ? e.v0 : e.v1;
            int ev1 = e.v0 < e.v1 ? e.v1 : e.v0;
            // Reuses the last id-to-index lookup, so runs of edges that share an endpoint skip a
            // search.
            if (lastIds[0] == ev0)
                vp0 = lastIndicies[0];
            else
                vp0 = graph.getIndexByVertex(ev0);
            if (lastIds[1] == ev1)
                vp1 = lastIndicies[1];
            else
                vp1 = graph.getIndexByVertex(ev1);

            edgex[0] = x[vp0]; edgex[1] = x[vp1];
            edgey[0] = y[vp0]; edgey[1] = y[vp1];

            lastIds[0] = ev0;
            lastIndicies[0] = vp0;
            lastIds[1] = ev1;
            lastIndicies[1] = vp1;
            prg.drawPolyline(g, edgex, edgey, 2);
        }

        g.setColor(graphSymbolColour);
        // Draw symbols
        if (editing || getSymbols(npoints) == null) {
            prg.drawSymbols(g, x, y, npoints, 
                            getSymbol(),
                            graphSymbolSize);
        }
        else {
            prg.drawSymbols(g, x, y, npoints, 
                    getSymbols(npoints),
                    graphSymbolSize);
        }

        // Debug print vertex indexes if required.
        if (DEBUG) {
            Font labelFont = GUIUtilities.standardFont(Font.PLAIN, 8);
            g.setFont(labelFont);
            vit = graph.getVertexIterator();
            while(vit.hasNext()) {
                VertexPoint v = (VertexPoint)vit.nextVertex();
                GeoPoint p = prg.toScreen(v.getLocation());
                String label = new Integer(v.getIdentifier()).toString();
                Draw.string(g, label, p.getX(), p.getY(), 0.5, 0.5);
            }
        }
    }
    /**
     * Hook for per-vertex symbols; returning null selects the single getSymbol path in drawGraph.
     */
    protected Symbol[] getSymbols(int n) { return null; }
    protected Symbol getSymbol() { return Symbols.getStandardSymbol(Symbols.FILLED_CIRCLE); }

    /**
     * Draws the whole graph straight onto the component in XOR; calling it before and after a
     * change erases the old picture and draws the new one.
     */
    protected synchronized void xorDrawGraph() {
        Graphics g = getDrawingComponent().getGraphics();
        PlotRegionGraphics prg = getPlotRegion();
        g.setXORMode(graphEditColour);
        drawGraph(g, prg, graph);
        g.setPaintMode();
        g.dispose();
    }

    /**
     * XOR-draws one vertex and the edges that touch it, so a call before a move and a call after
     * it erase the old position and draw the new one. A null vertex is ignored, so callers can
     * pass eolVertex even when there isn't one.
     */
    protected void xorDrawVertex(VertexPoint v) {
        if (v == null)
            return;

        Graphics g = getDrawingComponent().getGraphics();
        PlotRegionGraphics prg = getPlotRegion();
        g.setXORMode(graphEditColour);

        // Draw edges first
        g.setColor(graphLineColour);

        AdjacencyIterator ait = new AdjacencyIterator(v);
        while(ait.hasNext()) {
            Adjacency a = ait.nextAdjacency();
            VertexPoint vp1 = (VertexPoint)graph.getVertex(a.id);
            GeoPoint p0 = prg.toScreen(v.getLocation());
            GeoPoint p1 = prg.toScreen(vp1.getLocation());
            // Lower id first, matching drawGraph's direction, so this line cancels the one
            // drawGraph drew.
            if (v.getIdentifier() < a.id)
                Draw.line(g, p0.getX(), p0.getY(), p1.getX(), p1.getY());
            else
                Draw.line(g, p1.getX(), p1.getY(), p0.getX(), p0.getY());
        }

        // Draw the vertex/symbol
        g.setColor(graphSymbolColour);
        double x[] = new double[1];
        double y[] = new double[1];
        x[0] = v.getLocation().getX(); y[0] = v.getLocation().getY();
        // Always a filled circle, whatever getSymbol returns, with coordinates in data units as in
        // drawGraph.
        prg.drawSymbols(g, x, y, 1, 
                        Symbols.getStandardSymbol(Symbols.FILLED_CIRCLE), 
                        graphSymbolSize);

        g.setPaintMode();
        g.dispose();
    }
    /**
     * XOR-draws a single edge, lower id first as drawGraph does; passing it an edge already on
     * screen erases it.
     */
    protected void xorDrawEdge(Edge e) {
        if (e == null)
            return;
        Graphics g = getDrawingComponent().getGraphics();
        PlotRegionGraphics prg = getPlotRegion();
        g.setXORMode(graphEditColour);

        g.setColor(graphLineColour);

        VertexPoint vp0 = (VertexPoint)graph.getVertex(e.v0 < e.v1 ? e.v0 : e.v1);
        VertexPoint vp1 = (VertexPoint)graph.getVertex(e.v0 < e.v1 ? e.v1 : e.v0);

        GeoPoint p0 = prg.toScreen(vp0.getLocation());
        GeoPoint p1 = prg.toScreen(vp1.getLocation());
        Draw.line(g, p0.getX(), p0.getY(), p1.getX(), p1.getY());
        g.setPaintMode();
        g.dispose();
    }

    /**
     * Takes the temporary rubber-band vertex out of the graph and forgets it; does nothing if
     * there is none.
     */
    protected synchronized void removeEOLVertex() {
        if (eolVertex != null)
            graph.removeVertex(eolVertex);
        eolVertex = null;
    }

    /**
     * Converts the symbol size from pixels to data units using the horizontal scale. Example:
     * extent width 100, panel width 500 px, size 6 gives 6 × 0.2 = 1.2.
     */
    protected double toleranceDistance() {
        PlotRegion pr = getPlotRegion();
        GeoExtent e = pr.getExtent();
        Dimension sz = pr.getSize();
        return graphSymbolSize * (e.getWidth() / sz.width);
    }

    /**
     * Hook; subclasses can return false to stop a vertex being snapped to or merged.
     */
    protected boolean canSnapToVertex(Vertex vertex) { return true; }

    /**
     * In EDIT_POINT, erases the dragged vertex, moves it to the pointer and draws it again.
     */
    public synchronized void mouseDragged(MouseEvent e) {
        if (!isEditing())
            return; // Don't perform action if not in edit mode.

        switch(getEditMode()) {
        case EDIT_POINT:
            if (lastVertex != null) {
                xorDrawVertex(lastVertex);
                // The event point goes through Screen.toLogical before fromScreen maps it from
                // screen to data coordinates.
                GeoPoint p = getPlotRegion().fromScreen(Screen.toLogical(e.getPoint()));
                lastVertex.getLocation().setLocation(p.getX(), p.getY());
                xorDrawVertex(lastVertex);
            }
            break;
        }
    }

    /**
     * In ADD_EDGE, once a start vertex exists, moves a rubber-band vertex with the pointer. The
     * first call creates it and links it to lastVertex; later calls erase it at the old spot
     * before drawing it at the new one.
     */
    public synchronized void mouseMoved(MouseEvent e) {
        if (!isEditing())
            return; // Don't perform action if not in edit mode.

        switch(getEditMode()) {
        case ADD_EDGE:
            if (lastVertex != null) {
                xorDrawVertex(eolVertex);
                if (eolVertex == null) {
                    eolVertex = new VertexPoint(0);
                    graph.addVertex(eolVertex);
                    if (!graph.edgeExists(lastVertex, eolVertex))
                        graph.addEdge(lastVertex, eolVertex);
                }
                GeoPoint p = getPlotRegion().fromScreen(Screen.toLogical(e.getPoint()));
                eolVertex.getLocation().setLocation(p.getX(), p.getY());
                xorDrawVertex(eolVertex);
            }
            break;
        }
    }

    public synchronized void mousePressed(MouseEvent e) {
        if (!isEditing())
            return; // Don't perform action if not in edit mode.
        GeoPoint p2d = getPlotRegion().fromScreen(Screen.toLogical(e.getPoint()));
        Edge edge = null;

        switch(getEditMode()) {
        case ADD_EDGE:
            boolean drawLastVertex = false;
            // The rubber band is erased and removed before the hit test, so a press can't snap to
            // the temporary vertex.
            xorDrawVertex(eolVertex);
            removeEOLVertex();
            VertexPoint vertex = VPointAlgorithms.findClosestVertex(graph, p2d, null, toleranceDistance());
            // With no vertex within tolerance, or one that refuses snapping, a new vertex is made
            // at the press point.
            if (vertex == null || !canSnapToVertex(vertex)) {
                vertex = new VertexPoint(graph.getNextVertexId(), new GeoPoint(p2d));
                graph.addVertex(vertex);
                drawLastVertex = true;
            }
            if (lastVertex != null && !graph.edgeExists(lastVertex, vertex)) {
                graph.addEdge(lastVertex, vertex);
                // A new vertex's edges are drawn by xorDrawVertex below; an existing vertex is
                // already on screen, so only the new edge is drawn.
                if (!drawLastVertex)
                    xorDrawEdge(new Edge(lastVertex.getIdentifier(), vertex.getIdentifier()));
            }
            // Chains edges: the next press connects from this vertex.
            lastVertex = vertex;
            if (drawLastVertex)
                xorDrawVertex(vertex);
            break;
        case EDIT_POINT:
            // Picks the vertex to drag. If none is near, a new one is made; when it lands near an
            // edge, that edge is erased and split by the new vertex, then the vertex is drawn with
            // its edges.
            lastVertex = VPointAlgorithms.findClosestVertex(graph, p2d, null, toleranceDistance());
            if (lastVertex == null) {
                lastVertex = new VertexPoint(graph.getNextVertexId(), new GeoPoint(p2d));
                edge = VPointAlgorithms.findClosestEdge(graph, p2d, toleranceDistance());
                if (edge != null) {
                    xorDrawEdge(edge);
                    graph.insertVertexAlongEdge(lastVertex, edge);
                }
                else {
                    graph.addVertex(lastVertex);
                }
                xorDrawVertex(lastVertex);
            }
            break;
        case REMOVE_POINT:
            lastVertex = VPointAlgorithms.findClosestVertex(graph, p2d, null, toleranceDistance());
            // Erase the vertex and its edges before removing it
            if (lastVertex != null) {
                 xorDrawVertex(lastVertex);
                 // For a vertex with exactly two neighbours, the line joining those neighbours is
                 // also drawn, so the display shows that link after the vertex and its own edges
                 // are erased.
                 if (lastVertex.size() == 2) {
                     int id0 = lastVertex.getAdjacencyByIndex(0).id;
                     int id1 = lastVertex.getAdjacencyByIndex(1).id;
                     xorDrawEdge(new Edge(id0, id1));
                 }
                 graph.removeVertex(lastVertex, true);
                 lastVertex = null;
            }
            break;
        case REMOVE_EDGE:
            // Erases the nearest edge within tolerance, then removes it from the graph.
            edge = VPointAlgorithms.findClosestEdge(graph, p2d, toleranceDistance());
            if (edge != null) {
                xorDrawEdge(edge);
                graph.removeEdge(edge);
            }
            break;
        }
    }

    /**
     * When a dragged vertex is dropped within tolerance of another vertex (itself excluded), the
     * two are merged. The whole graph is erased and redrawn around the merge, because any number
     * of edges may change.
     */
    public synchronized void mouseReleased(MouseEvent e) {
        if (!isEditing())
            return; // Don't perform action if not in edit mode.

        switch(getEditMode()) {
        case EDIT_POINT:
            if (lastVertex !=null && canSnapToVertex(lastVertex)){
                GeoPoint p2d = getPlotRegion().fromScreen(Screen.toLogical(e.getPoint()));
                VertexPoint vertex = VPointAlgorithms.findClosestVertex(graph, p2d, lastVertex, toleranceDistance());
                if (vertex != null) {
                    // Erase the current graph.
                    xorDrawGraph();
                    // Merge the dragged vertex with the one it was dropped on.
                    graph.mergeVertices(vertex, lastVertex);
                    // Redraw graph.
                    xorDrawGraph();
                }
            }
            break;
        }
    }
    /**
     * Every command first drops the rubber band and forgets lastVertex, so a new mode never
     * continues an old edge chain. Any command other than "none" starts editing, even one it does
     * not recognise; then the mode stays as it was.
     */
    public synchronized void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        removeEOLVertex();
        lastVertex = null;
        if (cmd.equals("none")) {
            setEditMode(0);
            toggleActions("none");
        }
        else {
            if (cmd.equals("add_edge")) {
                setEditMode(ADD_EDGE);
                toggleActions("add_edge");
            }
            else if (cmd.equals("edit_point")) {
                setEditMode(EDIT_POINT);
                toggleActions("edit_point");
            }
            else if (cmd.equals("remove_point")) {
                setEditMode(REMOVE_POINT);
                toggleActions("remove_point");
            }
            else if (cmd.equals("remove_edge")) {
                setEditMode(REMOVE_EDGE);
                toggleActions("remove_edge");
            }
            startEditing();
        }
    }
    /**
     * Deselects every action except the one with the given command; that one's selection is left
     * to setEditMode.
     */
    protected void toggleActions(String except) {
        for(int i = 0; i < actions.length; i++) {
            if (!except.equals(actions[i].getActionCommand()))
                actions[i].setSelected(false);
        }
    }
}
