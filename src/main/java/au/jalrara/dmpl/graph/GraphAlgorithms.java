package au.jalrara.dmpl.graph;

import java.util.Vector;

public class GraphAlgorithms
{
	/**
	 * Removes isolated vertices from the graph, these are vertices for which size() == 0
	 * @param graph
	 */
	public static final void removeIsolatedVertices(Graph graph)
	{
		// we collect isolated vertices, then remove them all at once
		Vector isolatedVertices = new Vector();
		for(int i=0; i<graph.size(); i++ )
		{
			Vertex vertex = graph.getVertexByIndex(i);
			if(vertex.size() == 0)
				isolatedVertices.addElement(vertex);
		}
		if(isolatedVertices.size() > 0)
			graph.removeVertices(new VertexIterator(isolatedVertices));
	}


	/**
	 * Removes isolated edges along with all the associated vertices from the graph.
	 * The graph must be undirected.
	 * An isolated edge is traced from a vertex of size one through vertices of size two
	 * until it reaches another vertex of size one or a vertex with more links.
	 * 
	 * @param graph
	 */
	public static final void removeIsolatedEdges(Graph graph)
	{
		if(graph.isUndirected())
		{
			// we collect isolated vertices, then remove them all at once
			Vector isolatedVertices = new Vector();
			for(int i=0; i<graph.size(); i++ )
			{
				Vertex vertex = graph.getVertexByIndex(i);
				if(vertex.size() == 1)
				{
					boolean done = false;
					// trace the isolated edge and collect each vertex
					isolatedVertices.addElement(vertex);
					int prevId = vertex.getIdentifier();
					// With one link, index 0 is the only neighbour.
					int id = vertex.getAdjacencyByIndex(0).id;
					do
					{
						Vertex v = graph.getVertex(id);
						if(v.size() == 1 )
						{
							// reached another end of the edge
							isolatedVertices.addElement(v);
							done = true;
						}
						// follow the curve to reach the end of the edge
						else if(v.size() == 2)
						{
							isolatedVertices.addElement(v);
							// which end is the previous?
							Adjacency a0 = v.getAdjacencyByIndex(0);
							// Picks the neighbour other than the one just left so the walk keeps
							// moving forward.
							if(a0.id == prevId)
							{
								prevId = id;
								id = v.getAdjacencyByIndex(1).id;
							}
							else
							{
								prevId = id;
								id = v.getAdjacencyByIndex(0).id;
							}
						}
						else
							done = true;
					}while(!done);
				}
				else if(vertex.size() == 0)
					isolatedVertices.addElement(vertex);
			}
			if(isolatedVertices.size() > 0)
				graph.removeVertices(new VertexIterator(isolatedVertices));
		}
		else
			throw new GraphException("Graph must be undriected to delete the isolated edges.");
	}


	/**
	 * Traces all the closed regions inside the edge graph and adds them to the regions vector.
	 * The graph must be undirected.
	 * The regions vector will be cleared.
	 * Each region object contains an ordered list of vertices representing the closed region.
	 * Adjacency flags of the links belonging to a traced region are set to 2.
	 * Problem edges found while tracing are removed from the graph.
	 *  
	 * @param graph
	 * @param regions 
	 * @return false if the graph is not undirected or a region could not be traced
	 */
	public static final boolean traceClosedRegions(Graph graph, Vector regions)
	{
		boolean failed = false;
		int regionId = 0;
		// Cleared even when the graph is directed and nothing is traced.
		regions.removeAllElements();
		if(graph.isUndirected())
		{
			boolean hasASingleHubVertex = false;
			
			// clear all adjacency flags
			graph.resetFlags();

			// the second pass picks up rings of two-link vertices that no hub reaches
			for(int pass=0; pass<2; pass++ )
			for(int i=0; i<graph.size(); i++ )
			{
				Vertex vertex = graph.getVertexByIndex(i);

				// a hub node, or the last vertex if no hub node has been found,
				// or in the second pass a two-link vertex (links already traced are skipped below)
				if(pass == 0 ? (vertex.size() > 2 || (i == graph.size()-1 && !hasASingleHubVertex)) : vertex.size() == 2 )
				{
					int v0 = vertex.getIdentifier();

					hasASingleHubVertex = true;
					
					// follow every neighbouring edge that has not been visited yet
					boolean retry;
					do
					{
						// process each adjacent edge one at a time so that we can break due to a problem in between
						retry = false;
						for(int j=0; !retry && j<vertex.size(); j++)
						{
							Adjacency adj = vertex.getAdjacencyByIndex(j);
							// process this adjacent edge only if not processed yet
							if((adj.flag & Adjacency.BLACK) == 0)
							{
								// get the next vertex and trace its closed region
								int v1 = adj.id;
								Vector problemEdges = new Vector();
								GraphRegion region = new GraphRegion();
								if(traceClosedRegion(v0, v1, regionId, graph, region, problemEdges))
								{
									// add the closed region to the list
									// update the graph colours
									setRegion(graph, region, Adjacency.BLACK);
									regions.addElement(region);
									regionId++;
								}
								else
								{
									// remove the problem edges and try again
									if(problemEdges.size() > 0)
									{
										for(int k=0; k<problemEdges.size(); k++)
										{
											Edge edge = (Edge) problemEdges.elementAt(k);
											graph.removeEdge(edge);
										}
									}
									else
									{
										// serious issue!
										failed = true;
									}
									// break and reprocess from the beginning
									// because links below the broken links may need re-processing
									retry = true;
								}
							}
						}
					}while(!failed && retry);
				}
			}
		}
		else 
			failed = true;
		return !failed;
	}

	/**
	 * Traces a closed region starting from the specified edge formed by v0, v1. 
	 * 
	 * @param v0 Edge's starting vertex.
	 * @param v1 Edge's ending vertex followed from v0.
	 * @param regionId A unique id for the closed region
	 * @param graph The input graph.
	 * @param region Results are put herein.
	 * @param problemEdges Edges traced to a hub or dead end are put herein.
	 * 
	 * @return true if successful, false if a problem was encountered in finding the closed region. 
	 */
	private static final boolean traceClosedRegion(int v0, int v1, int regionId, Graph graph, GraphRegion region, Vector problemEdges) 
	{
		boolean ok = false;
		problemEdges.removeAllElements();
		region.removeAllElements();
		region.setIdentifier(regionId);
		// follow links in anticlockwise fashion from v0, v1
		// so that we get the closed region to the left
		// and the outer territory to the right
		int cur = v0, next = v1;
		region.addVertexId(cur);
		boolean done = false;
		// read vertex links in the anticlockwise fashion
		do
		{
			Vertex curVertex = graph.getVertex(cur);
			Vertex nextVertex = graph.getVertex(next);

			int curIndex = curVertex.findIndex(next);

			// compute the adjacency index for next which will lead 
			// the anticlockwise tracing
			int nextIndex = nextVertex.findIndex(cur);

			Adjacency nextAdjacency = nextVertex.getAdjacencyByIndex(nextIndex);

			// Bit 0x01 marks a direction already walked in this attempt. Meeting the reverse link
			// marked means the walk has doubled back along a spur, so the spur is collected as
			// problem edges.
			if((nextAdjacency.flag & Adjacency.GRAY) != 0)
			{
				// the reverse link has already been traversed
				// collect the edges from here to the hub
				traceToHub(cur, next, graph, problemEdges);
				done = true;
			}
			else
			{
				region.addVertexId(next);
				// Only the cur-to-next direction is marked, and only after the reverse check, so
				// an edge can still be walked once in each direction.
				curVertex.getAdjacencyByIndex(curIndex).flag |= Adjacency.GRAY;

				if(next == v0 )
				{
					// back to the beginning: the closed region is complete
					ok = true;
					done = true;
				}
				else
				{  
					// move to next vertex and follow its link accordingly
					int size = nextVertex.size();
					if(size <= 1)
					{
						// the next vertex is a dead end, terminate tracing here.
						traceToHub(cur, next, graph, problemEdges);
						done = true;
					}
					else
					{
						cur = next;
						// decrement.. but make sure the value is >= 0
						next = nextVertex.getAdjacencyByIndex((nextIndex+size-1)%size).id;
					}
				}
			}
		}while(!done);

		if(ok )
		{
			// reached back to the beginning of the region
			// too small closed regions must be discarded.
			if(region.size() < 4)
			{
				System.out.print(v0 + " " + v1 + ": ");
				for(int i=0; i<region.size(); i++ )
					System.out.print(region.getVertexIdByIndex(i) + " ");
				System.out.println();
				ok = false;
			}
		}
		// if not ok then reset all the adjacent link colours
		if(!ok )
			setRegion(graph, region, Adjacency.WHITE);
		return ok;
	}

	/**
	 * When a closed region tracing fails due to a hub node then all the links from the closed region to the hub node must
	 * be removed from the graph.
	 *
	 * It is the responsibility of the caller to reprocess the graph from the beginning until it fails to return any hub nodes.
	 *
	 * @param v0 First Vertex from which we should start tracing.
	 * @param v1 Second Vertex to which we should go to trace on.
	 * @param edges All problem edges collected here.
	 * @param graph The input graph.
	 */
	protected static final void traceToHub(int v0, int v1, Graph graph, Vector edges)
	{
		boolean done = false;
		int id = v1, ev0 = v0, ev1 = v1;
		do
		{
			// Each step records the edge just walked. The walk stops at the first vertex without
			// exactly two links, a dead end or a hub.
			Vertex v = graph.getVertex(id);
			ev1 = id;
			// add this edge to the list of edges to be removed
			edges.addElement(new Edge(ev0, ev1));

			// terminate if this is a dead end or a hub point
			if(v.size() == 2)
			{
				// follow the curve to the end other than the previous one
				Adjacency a0 = v.getAdjacencyByIndex(0);
				// A vertex with two links leads on through the neighbour other than the one just
				// left.
				if(a0.id == ev0)
					id = v.getAdjacencyByIndex(1).id;
				else
					id = v.getAdjacencyByIndex(0).id;
				// advance the current vertex
				ev0 = ev1;
			}
			else
				done = true;
		}while(!done);
	}

	/**
	 * Sets the adjacency flag for each edge of this region to the specified value.
	 *    
	 * @param graph The graph itself.
	 * @param region Region to be filled in.
	 * @param flag Value of adjacency flag for all region's edges.
	 */
	protected final static void setRegion(Graph graph, GraphRegion region, short flag)
	{
		// Only the link from each vertex to its successor is written; the reverse link keeps its
		// own flag.
		for(int i=1; i<region.size(); i++ )
		{
			int v0 = region.getVertexIdByIndex(i-1), v1 = region.getVertexIdByIndex(i);

			Vertex vertex = graph.getVertex(v0);
			int vertexIndex = vertex.findIndex(v1);
			Adjacency adjacency = vertex.getAdjacencyByIndex(vertexIndex);
			
			// The whole flag is assigned, so writing 2 also clears bit 0x01.
			adjacency.flag = flag;
		}
	}

}
