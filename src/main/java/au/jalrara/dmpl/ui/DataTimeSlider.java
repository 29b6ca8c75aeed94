/*
 * Provides a Swing time slider whose range follows the time axes (in seconds) of registered data
 * handlers and their variables, and broadcasts the chosen instant to listeners. Handlers and their
 * variables are recorded in dataHandlerList by addDataset, addVariable and removeDataset. Each of
 * these then widens or recomputes the slider bounds through the setExtents overloads. User changes
 * arrive through stateChanged and mouseClicked, and the StepRunner thread drives forward and
 * backward stepping. Every move ends in doSetTime, which notifies each registered variable, the
 * property listener and any TSPlotPanel listeners.
 */
package au.jalrara.dmpl.ui;

import au.jalrara.app.text.ISODateFormat;
import au.jalrara.app.util.LoggableThread;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.DataHandlerUtilities;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.plot.event.ContextChangeEvent;
import au.jalrara.dmpl.plot.layers.TSPlotPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A time slider control that tracks the time ranges of the loaded data handlers.
 */
@SuppressWarnings("serial")
public class DataTimeSlider extends ControlChangeListenerHandler implements ChangeListener, ActionListener, MouseListener,
        UIConstants {

   /**
    * Seconds versus milliseconds: the data handlers give times in seconds, while the slider and
    * the Date fields work in milliseconds.
    */
   private TimeSlider slider;
   /**
    * Bounds of all loaded times in seconds. Zero means unset, so the next handler's range is taken
    * as it stands instead of being compared.
    */
   private double sliderMinTime = 0;
   private double sliderMaxTime = 0;
   private ISODateFormat df = new ISODateFormat();
   /**
    * Last instant passed to doSetTime, in milliseconds. The extent recomputations restore the
    * slider to this value.
    */
   private Date current = null;

   private Date minimum = null;
   private Date maximum = null;

   private int maxSteps = 0;
   /**
    * Smallest gap found between the first two samples of any handler, or -1 while none is known.
    */
   private long currentStepValue = -1;
   
   private DataPropertyChangeListener propertyListener = null;

   private StepRunner stepRunner = null;
   private JPopupMenu popupMenu = null;

   // maps each dataHandler to a vector of its variable names
   private IndexMap<DataHandler, Vector<String>> dataHandlerList;
   /**
    * Position in seconds from which doStepTime searches for the next sample. It is updated by
    * stepping, dragging, double-clicking and setSliderValue.
    */
   private double sliderValueSecs = 0D;

   public DataTimeSlider() {
      try {
         // Fixed starting values let the slider be built before any data is loaded. A parse
         // failure only prints the message and leaves the dates null.
         current = df.parse("1990-01-01 00:00:00");
         minimum = df.parse("1991-01-01 00:00:00");
         maximum = df.parse("1992-01-01 00:00:00");
      } catch (Exception e) {
         System.out.println(e.getMessage());
      }
      slider = new TimeSlider(current, minimum, maximum);
      slider.setToolTipText("Drag slider or double click to set new time instant.");
      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();
      setLayout(gbl);
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.weightx = 0.0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      add(new JLabel("Time"), gbc);
      gbc.gridx = 1;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridx = 2;
      gbc.weightx = 1.0;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      add(slider, gbc);
      slider.addChangeListener(this);
      slider.addMouseListener(this);
      
      dataHandlerList = new IndexMap<DataHandler, Vector<String>>();
   }
   
   /**
    * Sets the DataPropertyChangeListener to notify of timeline changes.
    */
   public void addListener(DataPropertyChangeListener propertyListener) {
     this.propertyListener = propertyListener;
   }
   
   /**
    * Registers the event's variable and widens the slider range to include the dataset's times.
    */
   public void addDataset(DataChangeEvent event) {
      DataHandler dataHandler = event.dataHandler;
      // Registers the variable first, so the handler is counted even if reading its times fails
      // below.
      testDataHandler(dataHandler, event.getVariable());

      double[] times = null;
      try {
         times = dataHandler.getTimes();
         if (times != null) {
            // Takes the first and last entries as the handler's extremes, so times must be in
            // ascending order. An empty array throws here, and the exception is reported through
            // error.
            double minTime = times[0];
            double maxTime = times[times.length - 1];
            // keep track of the max number of time steps
            if (maxSteps < times.length) maxSteps = times.length;
            // keep track of the minimum and maximum times
            if (sliderMinTime != 0) {
               if (minTime < sliderMinTime) {
                  sliderMinTime = minTime;
               }
            } else {
               sliderMinTime = minTime;
            }
            if (sliderMaxTime != 0) {
               if (maxTime > sliderMaxTime) {
                  sliderMaxTime = maxTime;
               }
            } else {
               sliderMaxTime = maxTime;
            }
            // values from the data handler are in secs, Date wants
            // msecs
            java.util.Date minDate = new java.util.Date((long) (sliderMinTime * 1000D));
            java.util.Date maxDate = new java.util.Date((long) (sliderMaxTime * 1000D));
            slider.setMinimum(minDate);
            slider.setMaximum(maxDate);

            // find the smallest timestep in this and all the other variables
            if (times.length > 1) {
               // The step comes only from the first two samples and is truncated to whole seconds,
               // so samples 10 and 10.5 give a step of 0. A zero step is then replaced by the next
               // handler's step, because the check treats 0 as unset.
               double step = Math.abs(times[0] - times[1]);
               if (currentStepValue <= 0 || currentStepValue > step) {
                  currentStepValue = (long) step;
               }
            }
         }
      } catch (Exception ex) {
         error(ex);
      }
   }
   
   public void removeDataset(DataChangeEvent event) {
      // Remove a variable (a handler only in the case where no more
      // variables
      // remain for that dataset).
      if (event.dataHandler != null) {
         // Removes only the event's variable. The handler itself is dropped once its last variable
         // is gone.
         Vector<String> v = dataHandlerList.get(event.dataHandler);
         if (v != null) {
            v.remove(event.getVariable());
            if (v.isEmpty()) {
               dataHandlerList.remove(event.dataHandler);
            }
         }
      }
      // manage axis
      if (dataHandlerList.isEmpty()) {
         // With no handlers left, the tracked bounds return to the unset value, but the slider
         // keeps its current range.
         sliderMinTime = 0;
         sliderMaxTime = 0;
      } else {
         // Iterate over remaining datasets and reset axis bounds
         // accordingly.
         setExtents(dataHandlerList.keySet().iterator());
      }
   }

   public void addVariable(DataChangeEvent event) {
      boolean found = false;
      if (event.dataHandler != null)
         testDataHandler(event.getDataHandler(), event.getVariable());
      // Widens the extents for every registered handler and moves the slider to that handler's
      // first sample. The slider therefore ends on the first time of the last handler in index
      // order, for example 7200 s giving Date(7200000).
      for (int i = 0; i < dataHandlerList.size(); i++) {
         DataHandler dh = dataHandlerList.keyAt(i);
         try {
            setExtents(dh);
            double[] times = dh.getTimes();
            if (times != null && times.length > 0) {
               slider.setCurrent(new java.util.Date(new Double(times[0]).longValue() * 1000));
            }
         } catch (DataException ex) {
            error(ex);
         }
      }
      // Copies the slider position back into sliderValueSecs so that the next step starts from it.
      long timeMsecs = slider.getCurrent().getTime();
      setSliderValue(timeMsecs / 1000L);
   }
   
   /**
    * Unlike the setExtents overloads, this replaces the bounds with those of the given array
    * alone, ignoring the registered list. It then restores the slider to the last set instant.
    */
   public void setAxisExtent(DataHandler[] dataHandlers){
	   double minTime=0.0;
	   double maxTime=0.0;
	   try {
		   for (int i=0; i< dataHandlers.length; i++){
		      double[] times = dataHandlers[i].getTimes();
		      if (times!=null){
		    	  if (minTime==0.0)
		    		  minTime=times[0];
		    	  else if (minTime>times[0])
		    		  minTime=times[0];
		    	  if (maxTime==0.0)
		    		  maxTime=times[times.length-1];
		    	  else if (maxTime<times[times.length-1])
		    		  maxTime=times[times.length-1];
		      }
		   }
		   
		   sliderMinTime = minTime;
		   sliderMaxTime = maxTime;
		   
		   java.util.Date minDate = new java.util.Date((long) (sliderMinTime * 1000D));
		   java.util.Date maxDate = new java.util.Date((long) (sliderMaxTime * 1000D));
	               
		   slider.setMinimum(minDate);
	       slider.setMaximum(maxDate);
	       
	       slider.setCurrent(current);
       } catch (DataException e) {
         error(e);
       }
   }
     
   protected void testDataHandler(DataHandler dataHandler, String variable) {
      if (dataHandlerList.containsKey(dataHandler)) {
         // just add the variable
         Vector<String> vars = dataHandlerList.get(dataHandler);
         // Keeps each handler's variable list free of duplicates.
         if (!vars.contains(variable)) vars.add(variable);
      } else {
         // add the dataHandler
         Vector<String> vars = new Vector<String>();
         vars.add(variable);
         dataHandlerList.put(dataHandler, vars);
      }
   }
   
   protected void setExtents(Iterator it) {
      double minTime=0.0;
      double maxTime=0.0;
      try {
         // Recounts maxSteps from scratch because handlers may have been removed. currentStepValue
         // is not reset, so a smaller step seen earlier persists.
         maxSteps = 0;
         while (it.hasNext()) {
            DataHandler dh = (DataHandler)it.next();
            double[] times = dh.getTimes();
            if (times!=null){
              if (maxSteps < times.length) maxSteps = times.length;
              if (minTime==0.0)
                minTime=times[0];
              else if (minTime>times[0])
                minTime=times[0];
              if (maxTime==0.0)
                maxTime=times[times.length-1];
              else if (maxTime<times[times.length-1])
                maxTime=times[times.length-1];
             }
             // find the smallest timestep in this and all the other variables
             if (times != null && times.length>1) {
               double step = Math.abs(times[0] - times[1]);
               // This compares and stores the step in milliseconds, e.g. a 60 s gap gives 60000.
               if (currentStepValue <=0 || currentStepValue>(step*1000D)) currentStepValue = (long)step*1000L;
             }
         }
         
         sliderMinTime = minTime;
         sliderMaxTime = maxTime;
         
         java.util.Date minDate = new java.util.Date((long)(sliderMinTime * 1000D));
         java.util.Date maxDate = new java.util.Date((long)(sliderMaxTime * 1000D));
               
         slider.setMinimum(minDate);
         slider.setMaximum(maxDate);
         
         slider.setCurrent(current);
      } catch (DataException e) {
        error(e);
      }
   }

   /**
    * Performs the same widening as addDataset but without registering a variable or updating the
    * step value. Exceptions are caught inside, so in practice it does not throw the declared
    * DataException.
    */
   private void setExtents(DataHandler dataHandler) throws DataException {
      try {
          double[] times = dataHandler.getTimes();
          if (times != null) {
                double minTime = times[0];
                double maxTime = times[times.length - 1];
                // keep track of the max number of time steps
                if (maxSteps < times.length) maxSteps = times.length;
                // keep track of the minimum and maximum times
                if (sliderMinTime != 0) {
                   if (minTime < sliderMinTime) sliderMinTime = minTime;
                } else {
                   sliderMinTime = minTime;
                }
                if (sliderMaxTime != 0) {
                   if (maxTime > sliderMaxTime) sliderMaxTime = maxTime;
                } else {
                   sliderMaxTime = maxTime;
                }
                // values from the data handler are in secs, Date wants msecs
                java.util.Date minDate = new java.util.Date((long) (sliderMinTime * 1000D));
                java.util.Date maxDate = new java.util.Date((long) (sliderMaxTime * 1000D));

                slider.setMinimum(minDate);
                slider.setMaximum(maxDate);
          }
       } catch (Exception ex) {
          error(ex);
       }
   }

   public synchronized void setTime(long selectedValue) {
      doSetTime(selectedValue);
   }

   protected void doSetTime(long selectedValue) {
      // Clamps only the upper end to the slider maximum. Values below the minimum pass through
      // unchanged.
      if (selectedValue >= slider.getMaximum().getTime()) {
         selectedValue = slider.getMaximum().getTime();
      }
      current = new java.util.Date(selectedValue);

      // A time of 0 skips the per-variable notifications. Each handler's variables are then told
      // the new time in whole seconds, e.g. 3600500 ms becomes 3600.
      if (selectedValue != 0) {
         for (int i = 0; i < dataHandlerList.size(); i++) {
            DataHandler dataHandler = dataHandlerList.keyAt(i);
            Vector<String> v = dataHandlerList.valueAt(i);
            for (int j = 0; j < v.size(); j++) {
               notifyTimeChanged(v.get(j), selectedValue/1000L, dataHandler, null, this);
            }
         }
      }
      // The context change is withheld while the slider is being dragged, so listeners receive it
      // only once the position settles.
      if ( !isAdjusting()) {
         ContextChangeEvent contextEvent = new ContextChangeEvent(this, CHANGE_DIMENSION_TIME);
         propertyListener.stateChanged(contextEvent);
      }     
      setMarkerInTSPlotPanel("", selectedValue/1000L, null, null, this);      
   }

   /**
    * The sign of direction selects forward or backward. The method moves to the nearest next
    * sample across all handlers.
    */
   protected void doStepTime(int direction) {
      double dhNextTime = 0;
      double nextTime = 0;
      boolean increasingTime = (direction >= 0);
      double diff = 0, dhDiff = 0;
      try {
         nextTime = sliderValueSecs;
         for (int i = 0; i < dataHandlerList.size(); i++) {
            DataHandler dataHandler = dataHandlerList.keyAt(i);
            if (dataHandler.getTimes() != null) {
               dhNextTime = DataHandlerUtilities.getNextValue(dataHandler.getTimes(), sliderValueSecs, increasingTime);
               if (!Double.isNaN(dhNextTime)) {
                  // nextTime still equal to the start position means no candidate has been found
                  // yet. The first non-NaN result is therefore taken directly, and later ones
                  // replace it only if closer. For example, from 100 s, handler results of 160 and
                  // 130 give 130. If no handler returns a value, the position does not change.
                  if (nextTime == sliderValueSecs) {
                     nextTime = dhNextTime;
                     diff = Math.abs(sliderValueSecs - dhNextTime);
                  } else {
                     dhDiff = Math.abs(sliderValueSecs - dhNextTime);
                     if (dhDiff < diff) {
                        nextTime = dhNextTime;
                        diff = dhDiff;
                     }
                  }
               }
            }
         }
      } catch (DataException de) {
         error("doStepTime", de);
      }
      sliderValueSecs = nextTime;
      // The cast applies before the multiplication, so fractional seconds are dropped, e.g. 130.7
      // s gives 130000 ms.
      doSetTime((long)sliderValueSecs*1000L);
      slider.setCurrent(new java.util.Date((long)sliderValueSecs*1000L));
   }

   private void printTime(String label, long time) {
      java.util.Date date = new java.util.Date(time);
      System.out.println(label + " " + date.toString());
   }


   public void setMarkerInTSPlotPanel(String varName, double time, DataHandler dataHandler, UIProperties props, Object source){

      if (controlChangeListeners == null)
         return;

      DataChangeEvent changeEvent;

      changeEvent = new DataChangeEvent(this, varName, time, DataChangeEvent.NOHEIGHT, dataHandler, props, source);

      // Iterates over a copy so that listeners added or removed during dispatch do not disturb the
      // loop. The local current shadows the Date field. Only TSPlotPanel listeners receive the
      // marker time.
      Vector current = new Vector(controlChangeListeners);
      for (int i = 0; i < current.size(); i++) {
         if (current.get(i) instanceof ControlChangeListener) {
            ControlChangeListener listener = (ControlChangeListener) current.elementAt(i);
            if (listener instanceof TSPlotPanel){
               timeChanged(listener, changeEvent);
            }
         }
      }
   }


   public synchronized boolean isAdjusting() {
      return slider.isTimeAdjusting();
   }

   public void timeChanged(ControlChangeListener listener, DataChangeEvent e) {
      listener.timeChanged(e);

   }

   /**
    * Depth changes are ignored by this time-only control.
    */
   public void depthChanged(ControlChangeListener listener, DataChangeEvent e) {
   }

   public void stateChanged(ChangeEvent e) {
      Object source = e.getSource();
      // only react to events originating from a TimeSlider
      if (source instanceof TimeSlider) {
         TimeSlider timeSlider = (TimeSlider)source;
         long selValue = timeSlider.getCurrent().getTime();
         setTime(selValue);
         // sliderValueSecs follows the slider only for user drags and double clicks. Other slider
         // changes still set the time but leave the stepping origin where it was.
         ArrowSlider arrowSlider = timeSlider.timeSlider;
         if (arrowSlider.isSliderDragged() || arrowSlider.isSliderDoubleClicked()){
            sliderValueSecs = ((double)selValue) / 1000D; // back to secs
         }
      }
   }

   public TimeSlider getSlider() {
      return slider;
   }

   /**
    * Largest number of time samples held by any handler seen since the last full recount in
    * setExtents(Iterator).
    */
   protected int getMaxSteps() {
      return maxSteps;
   }

   public void startStepping(int direction) {
      // Only one runner exists at a time, so a second start request is ignored until stopStepping
      // is called.
      if (stepRunner == null) {
         stepRunner = new StepRunner(direction);
         stepRunner.start();
      }
   }

   public void stopStepping() {
      if (stepRunner != null) {
         stepRunner.doStop();
         stepRunner = null;
      }
   }

   public void actionPerformed(ActionEvent e) {
      if ("ACTIONCOMMAND_FORWARD".equals(e.getActionCommand())) {
         // The magnitude is not used, because StepRunner reduces the direction to its sign.
         startStepping(10);
      } else if ("ACTIONCOMMAND_BACKWARD".equals(e.getActionCommand())) {
         startStepping(-10);
      } else if ("AC_STOP".equals(e.getActionCommand())) {
         stopStepping();
      }
   }

   public void mouseReleased(MouseEvent e) {
   }

   public void mousePressed(MouseEvent e) {
   }

   public void mouseClicked(MouseEvent e) {
      // Any single click other than the right button steps one sample in the direction last
      // clicked on the slider. Double clicks reach stateChanged through the slider instead.
      if (e.getButton() != MouseEvent.BUTTON3) {
         if (e.getClickCount() == 1) {
            doStepTime(slider.getLastClickDirection());
         }
      }
   }

   public void mouseEntered(MouseEvent e) {
   }

   public void mouseExited(MouseEvent e) {
   }

   /**
    * Steps every 400 ms, timed on its own thread and done on the event thread, and skips a turn
    * while the slider is being dragged.
    */
   protected class StepRunner extends LoggableThread {
      /**
       * Always -1 or 1 after construction.
       */
      int direction = 1;
      /**
       * Volatile, so a doStop call from another thread is seen by both the loop and any already
       * queued step.
       */
      volatile boolean doRun = true;
      long currentTime, startTime, stopTime, increment;

      protected StepRunner(int dir) {
         direction = dir < 0 ? -1 : 1;
      }

      public void run() {
         while (doRun) {
            // step on the event thread, only while the slider is not being dragged
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  // Checking doRun again here drops steps that were queued before stopping.
                  if (doRun && !isAdjusting()) {
                     doStepTime(direction);
                  }
               }
            });
            try {
               sleep(400);
            } catch(Exception ignored){}
         }
      }

      public void doStop() {
         doRun = false;
      }
   }

   public void setSliderValue(long sliderValue) {
     // Takes whole seconds, not milliseconds.
     this.sliderValueSecs = sliderValue;
   }
   
   public void setSliderValue(java.util.Date date) {
     // Converts milliseconds to fractional seconds, e.g. 1500 ms gives 1.5.
     this.sliderValueSecs = date.getTime() / 1000D;
   }
   
}
