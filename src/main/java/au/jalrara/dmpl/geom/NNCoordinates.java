package au.jalrara.dmpl.geom;

import au.jalrara.app.math.Delaunay;
import au.jalrara.app.math.DelaunayWatson;
import au.jalrara.app.math.MathException;
import au.jalrara.app.util.Assert;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * Computes the planar neighbor's coordinates for an arbitrary planar point
 * within a Delaunay triangulation. 
 * <p><em>Formal definition of natural neighbors.</em>
 * For a given data set of points <em>d<sub>i</sub></em>,
 * the points in Voronnoi tessellation the Voronnoi diagram of <em>S</em> clip the diagram.
 * Let <em>C(x)</em> be the Voronnoi cell of <em>N(x)</em> (the natural neighbor points (2d)).
 * Then the <em>natural neghbor coordinates</em> w<sub>i</sub> of arbitrary planar point <em>x</em>
 * with respct to point <em>d<sub>i</sub></em> in <em>S</em> are given by 
 * natural neighbor coordinates function:
 * <pre>w<sub>i</sub>(x) = area[C(x) &#8745; C(d<sub>i</sub>)] / area[C(x)]</pre>
 * This implementation follows the Sibson rule -
 * one particular approximation of natural neighbors.
 * The Sibson rule is the following: 
 * add x to be inserted into the set of nodes and compute the resulting 
 * Delaunay triangulation; the natural neighbors of x are precisely its neighbors 
 * in the triangulation, which may be efficiently determined using the 
 * Bowyer-Watson algorithm; compute new areas V(x,d(i)) ~ old areas V(d(i));
 * for each neighbor x let the new areas of Voronoi cells associated to 
 * its neighbors or the same cells truncated by the new cell of x
 */
public class NNCoordinates {
  /**
   * Initial capacity of values and vertices. addVertice only reallocates once more vertices than
   * this are added.
   */
  static final int nstart = 10;  
  /**
   * Results of the calculation. 
   * NN coordinate (weight) values 
   */
  public double[] values = new double[nstart];
  /**
   * Results of the calculation. 
   * Triangulation vertices associated with the calculated values. 
   * There is always the same number as the doubles array values. 
   */
  public int[] vertices = new int[nstart];
  /**
   * Results of the calculation. 
   * Number of vertices affecting the result.
   */
  public int n = 0;
  
  /** Reference Delaunay triangulation structure */
  private Delaunay delaunay = null;
  /**
   * These hold the very arrays passed to setGrid. calculate reads vertex coordinates from them
   * through the Tri indices, so their contents must match the triangulation.
   */
  private double[] x = null;
  private double[] y = null;
  /** Whether the result has already been printed by the test display. */
  public boolean printed = false;
  /** Addes a new coordinate point vertice, unless it is already present.    
   * !! Like everything else, not thread safe
   * @param vert vertice (index) 
   * @return index of the vertice within arrays. 
   */
  private int addVertice(int vert) {
  	for(int i = 0; i < n; i++)
  		if(vertices[i] == vert)
  			return i;
  	n++;
  	// The arrays grow by exactly one slot per new vertex beyond nstart. For example, the 11th
  	// vertex resizes both arrays to length 11, copying the first 10 entries.
  	if(n > nstart) {
  		// need to grow the arrays
  		int[] ve = new int[n];
  		double[] va = new double[n];
  		System.arraycopy(vertices, 0, ve, 0, n - 1);
  		System.arraycopy(values, 0, va, 0, n - 1);
  		vertices = ve;
  		values = va;
  	}
  	// vertices and values stay the same length and share index i for each vertex. A new vertex
  	// starts from the value already left in that slot, which is 0.0 for a freshly created array.
  	vertices[n - 1] = vert;
  	return n - 1;
  }
  
  /**
   * Add a value to a coordinate point vertice.
   * !! Like everything else, not thread safe
   * @param vert vertice (index) 
   * @param val value
   */
  private void addValue(int vert, double val) {
  	int i = addVertice(vert);
  	values[i] += val;
  }
  
  /**
   * Obtains index in the arrays of the value correspoidn
   * to the point with vertice (index) equal to vert. 
   * @param vert index of the vertice of the point (int the vertices array), 
   * if any.
   * @return index in the array of the point. Integer.MIN_VALUE obtained if no point in the 
   * collection with the required index in the triangulation.
   */
  private int vertexToIndex(int vert) {
  	for(int i = 0; i < n; i++)
  		if(vertices[i] == vert)
  			return i;
  	// Integer.MIN_VALUE acts as the "not found" marker because no real array index can be
  	// negative. getValue turns it into NaN.
  	return Integer.MIN_VALUE;
  }
  
  /**
   * Public access to the array of values/weights.   
   * @param vert index of the vertice of the point (int the vertices array), 
   * if any.
   * @return value corresopnding to the waight of the triangulation vertice with
   * given (int) index. NaN if no such vertice (as most likely no such
   * triangulation point with such index)
   */
  public double getValue(int vert) {
  	int i = vertexToIndex(vert);
  	if(i == Integer.MIN_VALUE)
  		return Double.NaN;
  	return values[i]; 
  }

  public String toString() {
  	String str = "NNCoordinates[";
  	for(int i = 0; i < n; i++) {
  		if(i > 0)
  			str += ", ";
  		str += "{" + vertices[i] + ", " + values[i] + "}";
  	}
  	str += "]";
  	return str;
  }

  
  /**
   * Normalize coordinates (weights) (sum = 1.0).
   * !! Like everything else, not thread safe
   */
  private void normalize() {
  	// If n is 0 both loops do nothing. If the accumulated sum is 0, the divisions yield NaN or
  	// infinite values.
  	double sum = 0.0;
  	for(int i = 0 ; i < n; i++) 
  		sum += values[i];
  	for(int i = 0 ; i < n; i++) 
  		values[i] /= sum;
  }
  
  
  /**
   * Sets the triangulation grid/mesh/tessiation. Does the full triangulatio calculation. 
   * @param xo X coordinates of the triangulation mesh/grid.
   * @param yo Y coordinates of the triangulation mesh/grid.
   * @throws MathException On triangulation error.
   */
  public void setGrid(double[] xo, double[] yo) throws MathException
  {
  	// calculate must not run before this, as its assertion requires a triangulation.
  	x = xo;
  	y = yo;
    delaunay = new DelaunayWatson(new double[][] { xo, yo }) ;
  }  
  
  /**
   * Calculate planar neighbor coordinates for the given arbitrary planar point, with the result placed in 
   * accessible members of the class. 
   * Sibson rule -
   * As described in the class description this is one particular approximation of natural neighbors.
   * The Sibson rule is the following: 
   * add x to be inserted into the set of nodes and compute the resulting 
   * Delaunay triangulation; the natural neighbors of x are precisely its neighbors 
   * in the triangulation, which may be efficiently determined using the 
   * Bowyer-Watson algorithm; compute new areas V(x,d(i)) ~ old areas V(d(i));
   * for each neighbor x let the new areas of Voronoi cells associated to 
   * its neighbors or the same cells truncated by the new cell of x
   * @param xPnt planar point coordinate
   * @param yPnt planar point coordinate
   */
  public void calculate(double xPnt, double yPnt) {
  	Assert.that(delaunay != null);
  	n = 0;
  	Arrays.fill(values, 0.0);
    // The cast holds because setGrid always builds a DelaunayWatson. Circle i is paired with
    // triangle Tri[i].
    double[][] Centers = ((DelaunayWatson)delaunay).Centers;
    double[]   Radii   = ((DelaunayWatson)delaunay).Radii;    
    int[][] Tri = delaunay.Tri;
    
    int N = Centers.length;

    // Go through all the circles
    for (int i = 0; i < N; i++) {
      GeoCircle cc = new GeoCircle(Centers[i][0], Centers[i][1], Radii[i]);
      // Only triangles whose circumcircle contains the point contribute. These are the triangles
      // that inserting the point would replace in a Bowyer-Watson step. If no circle contains the
      // point, nothing is added.
      if(cc.contains(xPnt, yPnt)) {
      	// Set to +1 for a counterclockwise triangle and -1 otherwise, so that det below comes out
      	// with a consistent sign for either vertex order.
      	double cc_sign = GeometryUtilities.isCounterclockwiseTriplet(
      			x[Tri[i][0]], y[Tri[i][0]],
      			x[Tri[i][1]], y[Tri[i][1]],
      			x[Tri[i][2]], y[Tri[i][2]]) ? 1.0 : -1.0;

      	GeoCircle cc_new[] = new GeoCircle[3];
        // Make 3 new circles passing through the new point and two adjacent original points
      	for(int j = 0; j < 3; j++) {
      	  // First adjacent point
      		int ind1 = (j + 1) % 3;
      		int ind2 = (j + 2) % 3;
          int vert1 = Tri[i][ind1];
          int vert2 = Tri[i][ind2];
          cc_new[j] = new GeoCircle(xPnt, yPnt, x[vert1], y[vert1], x[vert2], y[vert2]);
      	}
      	// FOr each of the vertext of the original triange, we will find a new area.
      	// The area is the signed area spanned by the centres of the two new circles
      	// opposite the vertex, relative to the centre of the original circle.
    		for(int j = 0; j < 3; j++) {
    			int vert = Tri[i][j];
    			// For vertex j these pick the two new circles whose edges touch vertex j, namely
    			// cc_new[j+1] and cc_new[j+2] taken cyclically.
    			int ind1 = (j + 1) % 3;
    			int ind2 = (j + 2) % 3;
          // This cross product of the vectors from the old circumcentre to the two new centres is
          // twice the signed area of that triangle. The factor of two cancels in normalize().
          // Multiplying by cc_sign keeps the sign independent of how the triangle's vertices
          // happen to be ordered.
          double det = (
          		(cc_new[ind1].getX() - cc.getX()) * (cc_new[ind2].getY() - cc.getY()) -
          		(cc_new[ind2].getX() - cc.getX()) * (cc_new[ind1].getY() - cc.getY())) * cc_sign;
          // A vertex shared by several such triangles gets the sum of its contributions, because
          // addValue adds to any value already stored for that vertex.
          addValue(vert, det);
    		}
  		} 
    }
    
    // normalise the determinants/weights/areas.
    normalize();
  }
  
  public static void main(String[] argv) throws MathException, GeometryException, RemoteException {
    boolean problem = false;
    int npoints = 0;
    int l = 1;
    if (argv.length <= 0) problem = true;
    else
      try {
        npoints = Integer.parseInt(argv[0]);
        if (argv.length > 1)
        	l = Integer.parseInt(argv[1]);
        // Requires at least one point and a label of 0, 1 or 2. Anything else, including
        // non-numeric input, prints the usage text and exits.
        if (npoints < 1 || l < 0 || l > 2)
          problem = true;
      }
      catch (NumberFormatException exc) { problem = true; }

    if (problem) {
      System.out.println("Usage: java csiro.dmpl.math.NNCoordinates <npoints> [label]\n" +
      		"npoints - The number of points to triangulate.\n" +
          "label - How to label the diagram:\n" +
          "  0 - No labels (default)\n" +
          "  1 - Triangle numbers\n" + 
          "  2 - Vertex numbers");
      System.exit(1);
    }
    double[] xp = new double[npoints];
    double[] yp = new double[npoints];
    for (int i = 0; i < npoints; i++) {
      xp[i] = 500. * Math.random();
      yp[i] = 500. * Math.random();
    }
    NNCoordinates nnc = new NNCoordinates();
    nnc.setGrid(xp, yp);

    System.out.print("Testing triangulation integrity...");
    if (nnc.delaunay.test(new double[][] { xp, yp }))
      System.out.println("OK");
    else
      System.out.println("FAILED!");

    final int   label = l;
    final int[][] tri = nnc.delaunay.Tri;
    
    JFrame frame = new JFrame();
    // Closing the window ends the whole program.
    frame.addWindowListener(new WindowAdapter() { 
        public void windowClosing(WindowEvent e) { System.exit(0); } 
      });
    
    final double[] s0 = xp;
    final double[] s1 = yp;
    final double[][] Centers = ((DelaunayWatson)nnc.delaunay).Centers;
    final double[]   Radii   = ((DelaunayWatson)nnc.delaunay).Radii;    
    final double xcoord = 500. * Math.random();
    final double ycoord = 500. * Math.random();
    
    final NNCoordinates fnnc = nnc;
    JComponent jc = new JComponent() {
      public void paint(Graphics gr) {
      	int avgX, avgY;
        // Draw triangint structure
      	for(int i = 0; i < tri.length; i++) {
      		int[] t = tri[i];
      		gr.drawLine((int)s0[t[0]], (int)s1[t[0]], (int)s0[t[1]], (int)s1[t[1]]);
      		gr.drawLine((int)s0[t[1]], (int)s1[t[1]], (int)s0[t[2]], (int)s1[t[2]]);
      		gr.drawLine((int)s0[t[2]], (int)s1[t[2]], (int)s0[t[0]], (int)s1[t[0]]);
      	}
        // Save and set color to red
      	Color c = gr.getColor();
     		gr.setColor(Color.red);
        // Draw circles
      	for(int i = 0; i < Centers.length; i++) {
      		gr.drawOval((int)Centers[i][0]-1, (int)Centers[i][1]-1, 3, 3);
      		// The red outline is the circumcircle of triangle i.
      		gr.drawOval((int)(Centers[i][0]-Radii[i]), (int)(Centers[i][1]-Radii[i]), 2 * (int)Radii[i] + 1, 2 * (int)Radii[i] + 1);        		
        // Draw triangle name
    		  if(label == 3) {
    		  	avgX = (int)Centers[i][0];
    		  	avgY = (int)Centers[i][1];
    		  	gr.drawString(String.valueOf(i), avgX - 4, avgY - 2);
    	    }
      	}
       	// Draw tested point
     		gr.setColor(Color.yellow);
       	// Highlight the circles containing the tested point
       	for(int i = 0; i < Centers.length; i++) {
       		GeoCircle cc = new GeoCircle(Centers[i][0], Centers[i][1], Radii[i]);
       		if(cc.contains(xcoord, ycoord)) {
       	    if(label == 3) {
       	    	avgX = (int)Centers[i][0];
       	    	avgY = (int)Centers[i][1];
       	    	gr.drawString(String.valueOf(i), avgX - 4, avgY - 2);
       	    }
       	    // Circles containing the tested point are redrawn in yellow. The three circles through
       	    // the point and each pair of their vertices are then drawn in blue.
       	    gr.drawOval((int)(Centers[i][0]-Radii[i]), (int)(Centers[i][1]-Radii[i]), 2 * (int)Radii[i] + 1, 2 * (int)Radii[i] + 1);        		
       			Color c1 = gr.getColor();
       			gr.setColor(Color.blue);
       	    GeoCircle cc_new[] = new GeoCircle[3];
       	    // Make 3 new circles passing through the new point and two adjacent original points
       	    for(int j = 0; j < 3; j++) {
       	    	int ind1 = (j + 1) % 3;
       	    	int ind2 = (j + 2) % 3;
       	    	int vert1 = tri[i][ind1];
       	    	int vert2 = tri[i][ind2];
       	    	cc_new[j] = new GeoCircle(xcoord, ycoord, s0[vert1], s1[vert1], s0[vert2], s1[vert2]);
       	    }
       	    for(int j = 0; j < 3; j++)
       	    	gr.drawOval((int)(cc_new[j].getX() - cc_new[j].getRadius()), (int)(cc_new[j].getY() - cc_new[j].getRadius()), 2 * (int)cc_new[j].getRadius() + 1, 2 * (int)cc_new[j].getRadius() + 1);
        	  gr.setColor(c1);
       		}
       	}
       	// Calculate the coordinates and print them once. 
       	try {
       		// paint may run many times. Every repaint repeats the calculation, but the printed
       		// flag lets the result be written only once.
       		fnnc.calculate(xcoord, ycoord);
       	}
       	catch (Exception exc) {
       		exc.printStackTrace();
       		System.exit(1);
       	}
       	if(!fnnc.printed) {
       		fnnc.printed = true;
       		System.out.println(fnnc);
       	}
       	// Back to default color 
     		gr.setColor(c);
     		if(label == 1) {
     			gr.setColor(Color.black);
        	for(int i = 0; i < tri.length; i++) {
        		int t0 = tri[i][0];
        		int t1 = tri[i][1];
        		int t2 = tri[i][2];
        		
        		// The label sits at the triangle's centroid, the average of its three vertices.
        		avgX = (int)((s0[t0] + s0[t1] + s0[t2]) / 3.0);
        		avgY = (int)((s1[t0] + s1[t1] + s1[t2]) / 3.0);
      		  gr.drawString(String.valueOf(i), avgX - 4, avgY);
        	}
     		}
     		else
     		if(label == 2) {
       		for(int i = 0; i < s0.length; i++)
       			gr.drawString(i + "", (int)s0[i], (int)s1[i]);		
     		}
     		gr.setColor(Color.yellow);
     		gr.fillOval((int)xcoord - 2, (int)ycoord - 2, 5, 5);
     		gr.setColor(c);
      }  
    };

    frame.getContentPane().add(jc);
    frame.setSize(new Dimension(510,530));
    frame.setTitle("Triangulation results");
    frame.setVisible(true);
  }
}
