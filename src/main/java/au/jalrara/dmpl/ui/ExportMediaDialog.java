/*
 * Offers three actions on a dialog: playing an animation of the plots over the data's time range,
 * saving that animation as a movie file, and saving the current drawing as a single image. Play
 * and Save start a MovieThread. Its playMovie reads the frame rate, step, start and end fields and
 * converts them to milliseconds with the unit spinner. It then runs StepMovie on the event thread
 * once per frame through invokeAndWait, which moves the time slider, paints the export pane into
 * an image and, when saving, hands that image to a MediaExportInterface. The shared doCancel flag
 * stops the frame loop. While playback runs, the Dismiss button reads Cancel and the other buttons
 * are disabled.
 */
package au.jalrara.dmpl.ui;

import au.jalrara.app.exceptions.ApplicationException;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.ui.SwingWindowHandler;
import au.jalrara.dmpl.plot.PlotPanelGroup;
import au.jalrara.media.ExportFactory;
import au.jalrara.media.MediaExportInterface;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;

/**
 *  UI for creating animations and saving graphic images. The animation is made by drawing the plots at a
 *  series of times in the data, from the start to the end time, and optionally writing each frame out to a
 *  movie file. Saving an image writes out only 1 image (frame) at the current time.
 *
 */

public class ExportMediaDialog extends JDialog
   implements ActionListener, PropertyChangeListener,  ChangeListener {
    private TimeSlider timeSlider;
    private DataTimeSlider dataTimeSlider;
    private PlotPanelGroup plotPanelGroup;

    /**
     * Overwritten with the packed size at the end of mediaDialogInit.
     */
    protected int minwidth = 400;
    protected int minheight = 120;
    protected static String SECSTR = "Seconds";
    protected static String MINSTR = "Minutes";
    protected static String HOURSTR = "Hours";
    protected static String DAYSTR = "Days";
    protected static int MAXHEIGHT = 500;
    protected static int FRAMES_SECONDS = 5;
    /**
     * Only the starting value of the interval in playMovie; every path that reaches the frame loop
     * replaces it with the parsed step.
     */
    protected static int ONEHOUR = 60 * 60 * 1000;		//the default time offset between frames
    protected static int SEC2MSEC = 1000;
    protected static int MIN2MSEC = 60 * 1000;
    /**
     * Unit factors used by convertToMsec and by the end-field rewrite; for example, 1.5 hours
     * gives 1.5 × 3,600,000 = 5,400,000 ms.
     */
    protected static int HOUR2MSEC = 60 * MIN2MSEC;
    protected static int DAY2MSEC = 24 * HOUR2MSEC;
    /**
     * This default is replaced in playMovie by 1000 / frames per second.
     */
    protected static int DELAY = 1000;	//in msec between frame redraw when the frame rate is 1 fps (1000 msec)
    protected static int MAXMULTIPLES = 3;
    /**
     * Set by the Cancel button, by a failed frame in StepMovie and by a failed invokeAndWait;
     * cleared before each playback and checked before every frame.
     */
    protected boolean doCancel ;
    
    private JSpinner unitSpinner = null;
    private JLabel labelStep;
    private JLabel labelStart;
    private JLabel labelEnd = null;
   
    JPanel panel1 = new JPanel();
    JPanel insetsPanel1 = new JPanel();
    JButton dismissButton = new JButton();
    JButton playButton = new JButton();
    JButton saveButton = new JButton();
    JButton imageButton = new JButton();
    JTextField fpsField ;
    JTextField startTimeField ;
    JTextField endTimeField ;
    JTextField stepIntvlField ;
    BorderLayout borderLayout1 = new BorderLayout();
    FlowLayout flowLayout1 = new FlowLayout();

    /** Create media save dialog */
    public ExportMediaDialog(Frame parent, DataTimeSlider datats,PlotPanelGroup plotPanelGroup) {
	super(parent);
	this.dataTimeSlider = datats;
	// Without a DataTimeSlider, timeSlider stays null, and mediaDialogInit then leaves out all
	// animation controls.
	this.timeSlider = (datats != null) ? datats.getSlider() : null;
	this.plotPanelGroup = plotPanelGroup;

	// Enables window events so that processWindowEvent receives WINDOW_CLOSING.
	enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	
	// mediaDialogInit ends with setVisible(true), so the dialog is already showing when it is
	// moved below.
	mediaDialogInit();
	// A parent must be showing on screen, as getLocationOnScreen requires. The dialog opens 100
	// pixels right of and below it; without a parent it stays where pack put it.
	if (parent != null) {
	Point loc = parent.getLocationOnScreen();
	loc.translate(100,100);
	setLocation(loc);
	}
    }

    // Initialize the dialog
    private void mediaDialogInit() {
	JXTaskPaneContainer taskPaneContainer = null;
	
	this.setTitle("Create Animation");
	panel1.setLayout(borderLayout1);
	insetsPanel1.setLayout(flowLayout1);
	dismissButton.setText("Dismiss");
	dismissButton.addActionListener(this);
	this.getContentPane().add(panel1, null);
	panel1.add(insetsPanel1, BorderLayout.PAGE_START);
	this.getContentPane().add(panel1, null);

	insetsPanel1.add(dismissButton, null);
	// With no slider, only Dismiss and Save image are added, and the fields used by playMovie stay
	// null.
	if (timeSlider != null){
	    playButton.addActionListener(this);
	    saveButton.addActionListener(this);
	    playButton.setText("Play animation");
	    saveButton.setText("Save animation");
	    insetsPanel1.add(playButton, null);
	    insetsPanel1.add(saveButton, null);
	    JXTaskPane advancedPane = new JXTaskPane();
	    taskPaneContainer = new JXTaskPaneContainer();
	    advancedPane.setTitle("Advanced Image Control...");
	    advancedPane.setLayout(new GridLayout(0,2,4,4));
	    // With animation off, the pane changes size in one step; propertyChange then repacks this
	    // non-resizable dialog to fit it.
	    advancedPane.setAnimated(false);
	    advancedPane.addPropertyChangeListener(this);

	    taskPaneContainer.add(advancedPane);
	    JLabel label = new JLabel("Frames saved per sec");
	    advancedPane.add(label);
	    label.setToolTipText("25 frames/sec is movie quality, 1 frame/sec is slow but visible");
	    fpsField = new JTextField(""+FRAMES_SECONDS);
	    advancedPane.add(fpsField);

	    labelStep = new JLabel("Time step interval");
	    advancedPane.add(labelStep);
	    // The defaults of 60 in Minutes give a one-hour step, and start and end values of 0 mean
	    // the first and last times of the data.
	    stepIntvlField = new JTextField("60");
	    advancedPane.add(stepIntvlField);

	    labelStart = new JLabel("Start time (0 beginning)");
	    advancedPane.add(labelStart);
	    startTimeField = new JTextField("0");
	    advancedPane.add(startTimeField);
	    labelEnd = new JLabel("End time (0 end)");
	    advancedPane.add(labelEnd);
	    endTimeField = new JTextField("0");
	    advancedPane.add(endTimeField);
	    
	    SpinnerListModel listModel =
		new SpinnerListModel(new String[] { SECSTR, MINSTR, HOURSTR, DAYSTR });
	   
	    unitSpinner = new JSpinner(listModel);
	    // stateChanged calls setToolTips, so the step, start and end labels must exist before this
	    // listener can fire.
	    unitSpinner.addChangeListener(this);
	    unitSpinner.setValue(MINSTR);
	    setToolTips(MINSTR);
	    label = new JLabel("Units");
	    label.setToolTipText("Select the units used - Seconds, Minutes, Hours, Days or Months");
	    advancedPane.add(label);
	    advancedPane.add(unitSpinner);
	    panel1.add(taskPaneContainer) ;
	}
	insetsPanel1.add(imageButton, null);
	imageButton.addActionListener(this);
	imageButton.setText("Save image");
	panel1.add(insetsPanel1, BorderLayout.NORTH);
	this.setResizable(false);
	this.invalidate();
	// The dialog is packed first, so its recorded size is the size of the laid-out controls.
	this.pack();
	Dimension d = this.getSize();
	minwidth = d.width;
	minheight = d.height;
	setVisible(true);
    }

    protected void processWindowEvent(WindowEvent e) {
	// Closing the window only hides the dialog through dismiss before the default processing runs.
	if (e.getID() == WindowEvent.WINDOW_CLOSING) 
	    dismiss();
	super.processWindowEvent(e);
    }

    void dismiss() {
	this.setVisible(false);
    }

    public void actionPerformed(ActionEvent e) {
	if (e.getSource() == dismissButton){
	    // During playback playMovie relabels this button Cancel, and a click then only sets
	    // doCancel, which the frame loop checks before each frame.
	    if (dismissButton.getText().equals("Dismiss")){
		dismiss();
	    }
	    else {
		 doCancel = true;
	    }
	}
	else if (e.getSource() == playButton) {
	    // Playback runs on its own thread so the event thread stays free to paint the frames
	    // passed through invokeAndWait and to handle a Cancel click.
	    MovieThread mt = new MovieThread(false);
	    new Thread(mt).start();
	}
	else if (e.getSource() == saveButton) {
	    MovieThread mt = new MovieThread(true);
	    new Thread(mt).start();
	}
	else if (e.getSource() == imageButton) {
	    makeImage();
	}
    }


    /**
     * Any property change on the advanced pane, such as expanding or collapsing it, repacks the
     * dialog.
     */
    public void propertyChange(PropertyChangeEvent evt){
	this.pack();
    }

    /** separate thread for playing, and possibly saving, the animation so the event thread is not blocked */
    private class MovieThread implements Runnable {
	boolean saveMovie;

	MovieThread(boolean saveMovie) {
	    this.saveMovie = saveMovie;
	}

	public void run() {
	    playMovie(saveMovie);
	}
    }

    /** Moves the time slider to the given time, draws the export pane into an image and, when saving,
        adds that image as a frame of the movie.
    */
    private class StepMovie implements Runnable {
	BufferedImage bimage = null;
	long thetime ;
	Graphics bufferGraphics = null;
	boolean saveMovie;
	MediaExportInterface mediaExpInterface;

	StepMovie(boolean saveMovie, long thetime,MediaExportInterface mediaExpInterface) {
	    this.thetime = thetime;
	    this.saveMovie = saveMovie;
	    this.mediaExpInterface = mediaExpInterface;
	}

	/**
	 * Runs on the event thread; each frame image is sized to the export pane as it is at that
	 * moment.
	 */
	public void run() {
	    timeSlider.setCurrent(new Date(thetime));
	    timeSlider.paint(timeSlider.getGraphics());
	    Component panel = plotPanelGroup.getExportPane();
	    bimage = new BufferedImage(panel.getWidth(),panel.getHeight(),BufferedImage.TYPE_INT_RGB);
	    bufferGraphics = bimage.getGraphics();
	    panel.paint(bufferGraphics);
	    if (saveMovie) {
		try {
		    mediaExpInterface.addFrame(bimage);
		}
		catch (ApplicationException e) {
		    e.printStackTrace();
		    // A failed frame sets doCancel, so the loop in playMovie stops after this frame.
		    doCancel = true;
		    GUIUtilities.displayMessage("Unable to create movie.");
		}
	    }
	}
    }

    /** Step the time  intvl of each step*/
    private void playMovie(boolean saveMovie){
	MediaExportInterface mediaExpInterface = null;
	int frames = -1;
	int delay = DELAY ; //default rate is 1fps or 1000
	long end ;
	long start ;
	long thetime ;
	long interval = ONEHOUR;
	int frames_sec;
	boolean showEndFrame = false;

	if (timeSlider != null){
	    timeSlider.timeSlider.clearSliderAction();
	    end = timeSlider.getMaximum().getTime();
	    start = timeSlider.getMinimum().getTime();

	    try {
		frames_sec = Integer.valueOf(fpsField.getText()).intValue();
		// Integer division gives the per-frame delay: 5 fps gives 200 ms and 3 fps gives 333 ms. A
		// value of 0 throws an ArithmeticException that lands in the same catch and shows the
		// integer message.
		delay = 1000 / frames_sec ;
	    }
	    catch(Exception e) {
		GUIUtilities.displayMessage("'Frames per sec' must be an integer!");
		return ;
	    }

	    try {
		double intervalDouble = Double.valueOf(stepIntvlField.getText()).doubleValue();
		// convertToMsec returns 0 both for an unknown unit and for a step that rounds to zero, and
		// both cases are rejected here.
		interval = this.convertToMsec(intervalDouble);
		if (interval == 0) {
		    GUIUtilities.displayMessage("'Time Step Interval' must not be zero!");
		    return;
		}
	    }
	    catch(Exception e) {
		GUIUtilities.displayMessage("'Time Step Interval' must be a number!");
		return;
	    }
	    try {
		// A blank start field keeps the slider minimum read above; any number entered is an offset
		// from that minimum.
		if (startTimeField.getText().trim().length()> 0) {
		    double startDouble = Double.valueOf(startTimeField.getText()).doubleValue();
		    start = this.convertToMsec(startDouble);
		    // For example, 30 in Minutes gives minimum + 1,800,000 ms; an offset that lands past
		    // end resets the start to the minimum and the field to "0".
		    if (start > 0) {
			start = start + timeSlider.getMinimum().getTime() ;
			if (start > end) {
			  /* reset start to the beginning */
			    start = timeSlider.getMinimum().getTime();
			    startTimeField.setText("0");
			}
		    }
		    else
			start = timeSlider.getMinimum().getTime();

		}
	    }
	    catch(Exception e) {
		GUIUtilities.displayMessage("'Start time' must be an number.");
		return;
	    }
	    
	    try {
		if (endTimeField.getText().trim().length()> 0) {
		    double endDouble = Double.valueOf(endTimeField.getText()).doubleValue();
		    end = this.convertToMsec(endDouble);
		    if (end > 0) {
			end = end + timeSlider.getMinimum().getTime() ;
			// An end offset beyond the slider maximum, or one that overflows below zero, is
			// clamped to the maximum, and the field is rewritten with the full range in the
			// current unit; for example, a three-hour range in Minutes shows "180.0".
			if ( (end < 0) || (end > timeSlider.getMaximum().getTime())) {
			  /* set end to maximum */
			    end = timeSlider.getMaximum().getTime();
			    String units = unitSpinner.getValue().toString();
			    long timeRange = timeSlider.getMaximum().getTime() - timeSlider.getMinimum().getTime();
			    double endVal;
			    // These identity comparisons hold because the spinner returns the same String
			    // objects it was built from, and toString on a String returns that same object.
			    if (units == SECSTR)
				endVal = timeRange / this.SEC2MSEC;
			    else if (units == MINSTR)
				endVal = timeRange / this.MIN2MSEC;
			    else if (units == HOURSTR)
				endVal = timeRange / this.HOUR2MSEC;
			    else if (units == DAYSTR)
				endVal = timeRange / this.DAY2MSEC;
			    else
				endVal = timeRange / this.DAY2MSEC;
			    endTimeField.setText(String.valueOf(endVal));
			}
		    }
		    else 
			end = timeSlider.getMaximum().getTime();
		}
	    }
	    catch(Exception e) {
		GUIUtilities.displayMessage("'End Time' must be a number.");
		return;
	    }

	    // For example, a range of 150 minutes with a 60-minute step gives steps = 2; since 120 <
	    // 150, frames = 4 and an extra end frame is drawn. A range of 120 minutes gives frames =
	    // 3.
	    int steps = (int)((end - start)/interval);
	    if (steps*interval < (end-start)) {
		frames = steps+2;
		showEndFrame = true;
	    }
	    else
		frames = steps + 1;

	    if (saveMovie) {
		String[] formats = ExportFactory.getInstance().getAvailableSuffices();
		File file = GUIUtilities.selectFileForSaving( "Save movie", formats,
							      "Movie Format: ");
		this.repaint();
		if (file == null)
		    return;
		else {
		    try {
			String filename = file.getName();
			String fullPathFileName = file.getPath();
			String ext = null;
			//if no extension supplied then assume movie is in gif format
			if (filename.lastIndexOf(".") < 0) {
			    fullPathFileName = fullPathFileName + ".gif";
			    ext = "gif";
			}
			else
			    ext = filename.substring(filename.lastIndexOf(".")+1,filename.length());
			// The exporter is chosen by file extension; null means the extension is not supported,
			// and the dialog returns before any frames are drawn.
			mediaExpInterface  = ExportFactory.getInstance().getMediaExporter(ext);
			if (mediaExpInterface == null) {
			    SwingWindowHandler.showError("Can't create animations for files of type '"+ext+"'");
			    return;
			}
			Component panel = plotPanelGroup.getExportPane();
			// All setup, including the frame count as length, must be done before init, and init
			// must come before StepMovie calls addFrame.
			mediaExpInterface.setOutputFile(fullPathFileName);
			mediaExpInterface.setFrameRate(frames_sec);
			mediaExpInterface.setSize(panel.getWidth(),panel.getHeight());
			mediaExpInterface.setDelay(delay);
			mediaExpInterface.setLoops(0);       // Looping always at 0
			mediaExpInterface.setLength(frames);
			mediaExpInterface.init();
		    }
		    catch (ApplicationException e) {
			e.printStackTrace();
			SwingWindowHandler.showError("Unable to create movie file '"+file.getPath()+"'");
			return;
		    }
		}
	    }
	    
	    // All validation has passed by now, so every early return above leaves the buttons
	    // unchanged.
	    doCancel = false;
	    dismissButton.setText("Cancel");
	    this.playButton.setEnabled(false);
	    this.saveButton.setEnabled(false);
	    this.imageButton.setEnabled(false);
	   
	    thetime = start;
	    // Frame i is at start + i × interval for i = 0 to steps; with a 60-minute step from the
	    // minimum, these are 0, 60 and 120 minutes.
	    for (int i=0; i<=steps && !doCancel; i++) {
		thetime = Math.round(Double.valueOf(start+interval*i).doubleValue());
		showNextFrame(saveMovie,thetime,mediaExpInterface);
	    }
	    
	    // When the step does not divide the range evenly, the exact end time is drawn as a final
	    // frame.
	    if (!doCancel && showEndFrame)
		showNextFrame(saveMovie,end,mediaExpInterface);

	    //need to do this to finish the movie frame saving
	    if (saveMovie) {
		try {
		   
		    // The movie is closed after the loop, whether it finished or was cancelled.
		    mediaExpInterface.close();
		}
		catch (ApplicationException e) {
		    e.printStackTrace();
		}
	    }
	    dismissButton.setText("Dismiss");
	    this.playButton.setEnabled(true);
	    this.saveButton.setEnabled(true);
	    this.imageButton.setEnabled(true);
	}
    }

    /** show, and possibly save, the frame at the given time on the event thread and wait for it */
     private void showNextFrame(boolean saveMovie,long thetime,MediaExportInterface mediaExpInterface) {
	StepMovie stepMovie = new StepMovie(saveMovie,thetime,mediaExpInterface);
	try {
	   // invokeAndWait paints and stores the frame on the event thread and blocks this thread
	   // until that is done, so frames reach the exporter in order. A failure sets doCancel, which
	   // ends the loop; the movie is still closed.
	   SwingUtilities.invokeAndWait(stepMovie);
	   // After the frame is drawn and stored, the data slider value is set from this worker
	   // thread.
	   dataTimeSlider.setSliderValue(thetime);
	   }
	catch (Exception e) {
	    GUIUtilities.displayMessage("Unable to create movie.");
	    doCancel = true;
	}
    }

		
    //Save the image of the frame
    private void makeImage(){

	Graphics bufferGraphics = null ;
	BufferedImage bimage = null ;

	boolean foundFormat=false;
	String extension;
	String imageFormat="";
	
	String[] formats = {"bmp","jpg","png"};
	// Single images come from the drawing pane, while movie frames come from the export pane.
	plotPanelGroup.paint(plotPanelGroup.getGraphics());
	Component panel = plotPanelGroup.getDrawingPane();
	bimage = new BufferedImage(panel.getWidth(),panel.getHeight(),BufferedImage.TYPE_INT_RGB);
	bufferGraphics = bimage.getGraphics();
	panel.paint(bufferGraphics);

	File file = GUIUtilities.selectFileForSaving( "Save image", formats,"Image Formats: bmp, jpg, png");
	if (file == null)
	    return ;

	// The format comes from a case-sensitive match of the name's suffix; any other name gets
	// ".png" appended, so "plot.gif" is saved as "plot.gif.png".
	for (int i=0; i<formats.length && !foundFormat; i++) {
	    extension = "."+formats[i];
	    if (file.getName().endsWith(extension)) {
		imageFormat = formats[i];
		foundFormat = true;
	    }
	}
	// if the format is not supported for images then we create a png file as a default.
	if (! foundFormat) {
	    imageFormat = "png";
	    file = new File(file.getAbsolutePath()+".png");
	}
	
	try    {
	    ImageIO.write(bimage,imageFormat,file);
	}
	catch (IOException e) {
	    GUIUtilities.displayException(e);
	}
	// The dialog is disposed after the write attempt, even after an IOException; cancelling the
	// file chooser returns without disposing.
	this.dispose();
    }

    /**
     * Only called once the labels exist: from mediaDialogInit and from the spinner listener, both
     * of which run only in the branch where a slider is present.
     */
    private void setToolTips(String units) {
	labelStep.setToolTipText("Time between displayed frames in dataset time [" + units + "].");
	labelStart.setToolTipText("Time in " + units + " offset from beginning.");
	labelEnd.setToolTipText("Time in " + units + " offset from beginning.");
    }
    
    public void stateChanged(ChangeEvent e) {
	String units = unitSpinner.getValue().toString();
	setToolTips(units);
    }

    /** Convert the time number to milliseconds using the units in the unit spinner */
    public long convertToMsec(Double val)  {
	String units = unitSpinner.getValue().toString();
	if (units == SECSTR) {
	    return Long.valueOf(Math.round(val * this.SEC2MSEC));
	}
	else if (units == MINSTR) {
	    return Long.valueOf(Math.round(val * this.MIN2MSEC));
	}
	else if (units == HOURSTR) {
	    return Long.valueOf(Math.round(val * this.HOUR2MSEC));
	}
	else if (units == DAYSTR) {
	    return Long.valueOf(Math.round(val * this.DAY2MSEC));
	}
	else
	    return 0;
    }

}
