/*
 * Lets an implementer report its depth-order action as a string.
 */
package au.jalrara.dmpl.plot.layers;

public interface DepthOrderHandler {
	
	String getDepthOrderAction();
	
}
