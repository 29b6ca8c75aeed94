package au.jalrara.dmpl.math;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.util.NetIOUtils;
import au.jalrara.app.util.ParserUtils;
import au.jalrara.app.util.SystemCallAdaptor;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.app.util.event.StateListener;
import au.jalrara.dmpl.DMPLConstants;
import au.jalrara.dmpl.geom.GeoGridBase;
import au.jalrara.dmpl.geom.GeoPoint3D;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Vector;

/**
 * This Interpolation Factory calculates the interpolation of x-y grid data values based on supplied 
 * z values by delegating the work to an external command.
 */
public class GridInterpolationFactory extends SystemCallAdaptor implements DMPLConstants {


	private static GridInterpolationFactory _THIS = null;
	/**
	 * Used only when the "dmpl-context" configuration has no "interpolation-delegate" entry.
	 */
	private String delegate  = "/Users/jdoe/nnbathy.sh";
	/**
	 * Prefix of the per-call temporary directory name.
	 */
	private String workdir   = "gridbathy_tmp";


	/**
	 * (non-Javadoc)
	 * @see au.jalrara.app.util.SystemCallAdaptor#getDataByContext(java.lang.String)
	 */
	public double[][] getDataByContext(String context) {
		return null;
	}




	/**
	 * Singleton Implementation
	 * @return the single instance of this factory
	 */
	public static GridInterpolationFactory getInstance(){
		return _THIS == null ? (_THIS = new GridInterpolationFactory()) : _THIS;
	}


	/**
	 * Private constructor for singleton
	 */
	private GridInterpolationFactory(){
		// The configuration is read once, when the singleton is built; later configuration changes
		// are not picked up.
		if(ApplicationManager.getInstance().getConfigurationGroup("dmpl-context").contains("interpolation-delegate"))
			delegate = ApplicationManager.getInstance().getConfigurationGroup("dmpl-context").getProperty("interpolation-delegate");
		else
			warn("Working with default intrpolation directive, will likely NOT work!");
	}


	/**
	 * This method calculates an array of x-y coordinate grid vertices corresponding to 
	 * the grid supplied in the method call. The calculation is based on the linear type
	 * of calculation.
	 * @param grid - the grid to be filled with z values
	 * @param data - the supplied x-y-z data value to use 
	 * @return a two dimensional grid corresponding to the x-y grid locations interpolated to z values.
	 */
	public double[][] calculate(GeoGridBase grid, Vector<GeoPoint3D> data){
		// All convenience overloads default the type to "INTERP_TYPE_LINEAR".
		return calculate(grid,data,"INTERP_TYPE_LINEAR");
	}


	/**
	 * This method calls the state listener event fireing process to be informed once the calculation has been finished 
	 * @param grid the grid to be used for the calculation
	 * @param data the x-y-z data points from which to build up interpolation of the z values 
	 * @param listener the state listener that listens for result errors from the calculation
	 */
	public void calculate(GeoGridBase grid,Vector<GeoPoint3D> data, StateListener listener){
		calculate(grid,data,listener,"INTERP_TYPE_LINEAR");
	}


	/**
	 * This method calculates the interpolation for each of the supplied grids 
	 * @param grids the group of grids to be used for the calculation
	 * @param data the x-y-z data points from which to build up interpolation of the z values 
	 * @return the calculations of the grid interpolations. Number of grids should be equal to the number of 
	 * result grids
	 */
	public Vector<double[][]> calculate(GeoGridBase[] grids,Vector<GeoPoint3D> data){
		return calculate(grids,data,"INTERP_TYPE_LINEAR");
	}


	/**
	 * This method calls the state listener event fireing process to be informed once the calculation has been finished 
	 * @param grids the group of grids to be used for the calculation
	 * @param data the x-y-z data points from which to build up interpolation of the z values 
	 * @param listener state listener to get events about the state and results of the calculation
	 */
	public void calculate(GeoGridBase[] grids,Vector<GeoPoint3D> data, StateListener listener){
		calculate(grids,data, listener,"INTERP_TYPE_LINEAR");
	}


	/**
	 * This method calculates an array of x-y coordinate grid vertices corresponding to 
	 * the grid supplied in the method call.
	 * @param grid - the grid to be filled with z values
	 * @param data - the supplied x-y-z data value to use 
	 * @param type the type of interplation
	 * @return a two dimensional grid corresponding to the x-y grid locations interpolated to z values.
	 */
	public double[][] calculate(GeoGridBase grid, Vector<GeoPoint3D> data,String type){

		double[][] values = null;

		/*
		 * Create the temporary directory where files will me saved during runtime
		 */
		String rootpath       = NetIOUtils.conformPath(ApplicationManager.getInstance().getUserLocalTmpPath(),workdir+(System.currentTimeMillis()/1000)+"_"+Thread.currentThread().getId());
		File rootDir          = new File(rootpath);
		String inputFile      = NetIOUtils.conformPath(rootpath,"input.xyz");
		String ouputFile      = NetIOUtils.conformPath(rootpath,"output.z");
		String locationFile   = NetIOUtils.conformPath(rootpath,"locations.xy");


		try{
			if(!rootDir.exists()) rootDir.mkdirs();
			PrintWriter writer = new PrintWriter(new FileWriter(inputFile));
			double[][]  xcoord,ycoord;

			// Input file: one "x y z" line per data point, separated by single spaces.
			for(int i=0;i<data.size();i++){
				GeoPoint3D p = data.elementAt(i);
				writer.println(p.x+" "+p.y+" "+p.getZ());
			}
			writer.close();
			writer = new PrintWriter(new FileWriter(locationFile));
			xcoord = grid.getXCentres();
			ycoord = grid.getYCentres();
			// Locations are written row by row (i outer, j inner); the read-back loop below relies
			// on this same order.
			for(int i=0;i<xcoord.length;i++){
				for (int j = 0; j < xcoord[i].length; j++) {
					writer.println(xcoord[i][j]+" "+ycoord[i][j]);
				}

			}
			writer.close();

			/*
			 * Creating the system command call
			 */
			String qq = "";
			// On Windows each path argument is wrapped in double quotes; elsewhere each array
			// element is already a separate argument.
			if(ApplicationManager.isMSWIN()) qq = "\"";
			// Argument order expected by the delegate: work directory, input, locations, output.
			String[] cmd = {delegate,qq+rootpath+qq,qq+inputFile+qq,qq+locationFile+qq,qq+ouputFile+qq};
			debug("Executing: "+ParserUtils.arrayToString(cmd, ","));
			ArrayList<String> list = new ArrayList<String>();
			executeCmd(cmd, list);
			BufferedReader reader = new BufferedReader(new FileReader(ouputFile));
			String line = null;
			while((line = reader.readLine()) != null) {
				// Only the last space-separated token of each output line is used, so a line may
				// also carry its coordinates.
				String[] ll = line.split(" ");
				list.add(ll[ll.length-1]);
			}
			reader.close();
			// Every row gets the length of row 0, so the grid must be rectangular. A grid with no
			// rows throws here, and the method returns null.
			values = new double[xcoord.length][xcoord[0].length];
			
			// c runs across rows to map the flat output back row-major. If there are fewer values
			// than cells, the remaining cells stay 0.0.
			int c = 0;
			for(int y = 0; y < xcoord.length;y++){
				for(int x = 0; x < xcoord[y].length && c < list.size(); c++,x++){
					String s= list.get(c).toString();
					try{
						// NaN tokens become Double.NaN; a token that does not parse leaves its
						// cell at 0.0.
						if(ParserUtils.isNaN(s))
							values[y][x] = Double.NaN;
						else
							values[y][x] = Double.valueOf(s);
					}catch(Exception e){
						
					}
				}
			}
		}catch(Exception e){
			// Failures are logged, not thrown. The caller receives null, or a partly filled array
			// if the failure came after allocation.
			error(e,true);
		}
		finally{
			// keep the temporary files when the most detailed log levels are enabled
			if(!isLevelEnabled(DEBUG) && ! isLevelEnabled(TRACE)){
				try{
					(new File(inputFile)).delete();
					(new File(ouputFile)).delete();
					(new File(locationFile)).delete();
					// The directory is deleted last because File.delete does not remove a
					// non-empty directory.
					rootDir.delete();
				}catch(Exception e){
					warn("There was an error removing temporary files!",e.getMessage());
				}
			}
		}
		return values;

	}


	/**
	 * This method calls the state listener event fireing process to be informed once the calculation has been finished 
	 * @param grid the grid to be used for the calculation
	 * @param data the x-y-z data points from which to build up interpolation of the z values 
	 * @param listener the state listener that listens for result errors from the calculation
	 * @param type the type of interplation
	 */
	public void calculate(GeoGridBase grid,Vector<GeoPoint3D> data, StateListener listener, String type){
		// A single grid is wrapped in an array, and the runner then delivers a plain double[][]
		// for it rather than a Vector.
		calculate(new GeoGridBase[]{grid},data,listener,type);
	}


	/**
	 * This method calculates a vector of two dimensional arrays, one for each of the supplied grids.
	 * This method is a delegation method forwarded for the single grid n times.
	 * @param grids the grids to be used for the calculation
	 * @param data the x-y-z data points from which to build up interpolation of the z values 
	 * @param type the type of interplation
	 * @return the calculations of the grid interpolations. Number of grids should be equal to the number of 
	 * result grids
	 */
	public Vector<double[][]> calculate(GeoGridBase[] grids,Vector<GeoPoint3D> data,String type){
		Vector<double[][]> res = new Vector<double[][]>();
		// Grids run one after another, each with its own external call. A failed grid adds a null
		// entry instead of stopping the loop.
		for (int i = 0; i < grids.length; i++){ res.add(calculate(grids[i],data,type));}
		return res;
	}


	/**
	 * This method calls the state listener event fireing process to be informed once the calculation has been finished 
	 * @param grids the group of grids to be used for the calculation
	 * @param data the x-y-z data points from which to build up interpolation of the z values 
	 * @param listener state listener to get events about the state and results of the calculation
	 * @param type the type of interplation
	 */
	public void calculate(GeoGridBase[] grids,Vector<GeoPoint3D> data, StateListener listener, String type){
		// The result is delivered only through the listener, so a null listener is rejected before
		// any thread starts.
		if(listener == null) throw new IllegalArgumentException("The state listener canot be null for this call!");
		// Returns at once. The listener is called on this new worker thread, not on the Swing
		// event thread.
		new CalculationRunner(grids,data,listener,type).start();
	}


	/**
	 * Runner implementation to execute the calculation in its own thread as 
	 * to not block the GUI
	 */
	protected static class CalculationRunner extends Thread{

		GeoGridBase[] grids;
		Vector<GeoPoint3D> data;
		StateListener listener;
		String type;


		/**
		 * Method creating the Object
		 * @param grids the grids to be used for the calculation
		 * @param data the x-y-z data points from which to build up interpolation of the z values
		 * @param listener the listener to propagate results and error to
		 * @param type the type of interplation
		 */
		public CalculationRunner(GeoGridBase[] grids,Vector<GeoPoint3D> data,StateListener listener, String type){
			this.type = type;
			this.grids = grids;
			this.listener = listener;
			this.data = data;
		}


		/**
		 * THREAD Implementation
		 * @see java.lang.Thread#run()
		 */
		public void run(){
			try{
				// Both cases use the same event id, so listeners must check whether the payload is
				// double[][] or Vector<double[][]>.
				if(grids.length == 1){
					double[][] result = GridInterpolationFactory.getInstance().calculate(grids[0],data, type);
					listener.stateChanged(new StateEvent(StateEvent.FINISHED,GridInterpolationFactory.getInstance(),result));
				}
				else{
					Vector<double[][]> result = GridInterpolationFactory.getInstance().calculate(grids,data, type);
					listener.stateChanged(new StateEvent(StateEvent.FINISHED,GridInterpolationFactory.getInstance(),result));
				}
			}catch(Exception e){
				// Reached only by exceptions thrown outside calculate itself, since calculate logs
				// and swallows its own.
				listener.stateChanged(new StateEvent(StateEvent.ERRORED,GridInterpolationFactory.getInstance(),e));
			}
		}
	}
}
