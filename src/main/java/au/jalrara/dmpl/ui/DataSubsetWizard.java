/*
 * Builds a step-by-step Swing wizard for choosing a data file, optionally a geographic extent
 * page, and the variables to extract. Pages live in an ordered map, and the inner provider serves
 * them to GenericWizard, setting each page's forward mode by its position. setVisible starts a
 * background thread that polls the file chooser every 500 ms and clears the controller's problem
 * once a file is picked. The variable page loads a DataHandler for that file, and its Extract
 * button runs a DataExtractionRunner whose result is forwarded to the caller's StateListener. The
 * wizard state is shared between the Swing thread, the polling thread and the runner callbacks.
 */
package au.jalrara.dmpl.ui;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Loggable;
import au.jalrara.app.ui.SwingWindowHandler;
import au.jalrara.app.ui.swing.GenericWizard;
import au.jalrara.app.ui.swing.LoggableWizardPanelProvider;
import au.jalrara.app.ui.swing.WizardPanel;
import au.jalrara.app.ui.swing.wizard.WizardController;
import au.jalrara.app.ui.swing.wizard.WizardException;
import au.jalrara.app.util.SuffixFilenameFilter;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.event.BusyEvent;
import au.jalrara.app.util.event.BusyListener;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.app.util.event.StateListener;
import au.jalrara.data.DataBlock;
import au.jalrara.data.DataVariableList;
import au.jalrara.dmpl.DMPLConstants;
import au.jalrara.dmpl.data.DataHandlerUtilities;
import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.DataHandlerFactory;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.Geometry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;

/**
 * Wizard that lets the user pick a data source, optionally a geographical
 * extent, and the variables to extract from it.
 */

public class DataSubsetWizard extends Loggable implements BusyListener 
{

    /**
     * Created by SourceChooser.init and read by the polling thread in SourceChooser.run.
     */
    JFileChooser chooser;
    VerticalExtent vextent = null;
    GeoExtent gextent = null;
    JComponent parent;
    /**
     * Pages keyed by id in insertion order: index 0 is always the source chooser and the last
     * index is always VarPanel, which the provider's index checks rely on.
     */
    IndexMap <String, WizardPanel> panels = new IndexMap <String, WizardPanel> ();
    /**
     * Stays null until the provider first creates or recycles a panel; the busy methods do nothing
     * before then.
     */
    WizardController controller = null;
        
    /**
     * visible keeps the polling loop alive; setVisible sets it, and finish and cancel clear it.
     */
    boolean noSelection = true, visible = false;
    /**
     * Set when VarPanel cannot load the file and read from other threads; while true, polling does
     * not clear the problem and Extract does nothing.
     */
    volatile boolean loadFailed = false;
    
    /**
     * Written by the polling thread and read by VarPanel.refresh to pick the data handler.
     */
    File file = null;
    PanelProviderWapper panelProvider;

    Geometry geometry = null;
    DataHandler dataHandler;
    DataBlock data = null;
    StateListener listener;


            

   /**
    * Throws IllegalArgumentException for a null listener; a null gextent adds the extent page.
    */
   public DataSubsetWizard(StateListener l, GeoExtent gextent, VerticalExtent vextent, JComponent p) {
      this.gextent = gextent;
      this.vextent = vextent;
      this.parent = p;
      this.listener = l;

      if (listener == null) {
         throw new IllegalArgumentException ("StateListener cannot be null!");
      }

      init();

   }

   protected void init() {
      WizardPanel p;
      // ids and descriptions are collected in the same order so the provider receives parallel
      // arrays.
      IndexMap <String, String> idDes = new IndexMap <String, String>();

      p = new SourceChooser();
      panels.add(p.getId(), p);
      idDes.add(p.getId(), p.getDescription());
      // With gextent null the ids are DATA_ID, GEO_ID, VAR_ID; otherwise DATA_ID, VAR_ID, making
      // VAR_ID index 1 and still last.
      if (gextent == null) {
         p = new GeoExtentPanel();
         panels.add(p.getId(), p);
         idDes.add(p.getId(), p.getDescription());
      }
      p = new VarPanel();
      panels.add(p.getId(), p);
      idDes.add(p.getId(), p.getDescription());


      panelProvider = new PanelProviderWapper("Data Select Wizard", idDes.keyArray(new String[0]),
            idDes.values().toArray(new String[0]));

      
   }

      protected class PanelProviderWapper extends LoggableWizardPanelProvider {

         public PanelProviderWapper(String title, String _ids[], String _descriptions[]) {
            super(title, _ids, _descriptions);
         }

         protected JComponent createPanel(WizardController controller, String id,
               Map wizardData) {
            // Create and initialise a new settings panel
            if (DataSubsetWizard.this.controller == null) {
               // The first controller seen is kept for the busy methods and the polling thread.
               DataSubsetWizard.this.controller = controller;
            }
            
            int index = DataSubsetWizard.this.panels.keyIndexOf(id);

            // Entering the first page sets a problem, which the polling thread clears once a file
            // is chosen.
            if (index == 0) {
               DataSubsetWizard.this.controller.setProblem("Select a Data Source to continue!");
            }
            JComponent panel = DataSubsetWizard.this.panels.get(id);

            // last page may finish, earlier pages continue
            if (index == DataSubsetWizard.this.panels.size() - 1) {
               controller.setForwardNavigationMode(WizardController.MODE_CAN_FINISH);
            } else {
               controller.setForwardNavigationMode(WizardController.MODE_CAN_CONTINUE);

            }
            // For VarPanel, refresh is what loads the handler and variable list for the chosen
            // file.
            if (panel instanceof WizardPanel) {
               ((WizardPanel)panel).refresh();
            }

            return panel;
         }

         protected void recycleExistingPanel(String id, WizardController controller,
               Map wizardData, JComponent panel) {
            // Initialise the recycled panel
            
            int index = DataSubsetWizard.this.panels.keyIndexOf(id);
            if (index == 0) {
               // Going back to the source page clears an earlier load failure so a new file can be
               // tried.
               loadFailed = false;
            }
            if (DataSubsetWizard.this.controller == null) {
               DataSubsetWizard.this.controller = controller;
            }
            
            if (index == 0) {
               DataSubsetWizard.this.controller.setProblem("Select a Data Source to continue!");
            }

            // last page may finish, earlier pages continue
            if (index == DataSubsetWizard.this.panels.size() - 1) {
               controller.setForwardNavigationMode(WizardController.MODE_CAN_FINISH);
            } else {
               controller.setForwardNavigationMode(WizardController.MODE_CAN_CONTINUE);

            }

            if (panel instanceof WizardPanel) {
               ((WizardPanel)panel).refresh();
            }
         }

         /**
          * Returns no result object; extracted data reaches the caller through the StateListener
          * events instead.
          */
         protected Object finish(Map wizardData) throws WizardException {
            // The window closes, so the SourceChooser polling loop ends too.
            visible = false;
            return null;
         }

         public boolean cancel(Map wizardData) {
            visible = false;
            return super.cancel(wizardData);
         }

      }

   
   /**
    * Lists the selectable variables of the chosen source and starts the extraction.
    */
   protected class VarPanel extends WizardPanel {

      JList list;
      DataVariableList dvl;
      
      
      public VarPanel() {
         init();
      }

      public String getDescription() {
         return "Variable Definition";
      }

      public String getId() {
         return "VAR_ID";
      }

      
      protected void init() {
         this.setLayout(new BorderLayout());
        
         list = new JList();
         add(list, BorderLayout.CENTER);
         JButton b = new JButton("Extract");
         b.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent a) {
               // Extraction is refused after a failed load until the user goes back to the source
               // page.
               if (loadFailed) {
                  return;
               }
               // Marks the wizard busy before the runner starts; the runner is also given the
               // wizard, which is a BusyListener.
               DataSubsetWizard.this.setBusy(true);
               startExtract();
            }

         });
         // Minimum, maximum and preferred sizes are all pinned to 60 by 24.
         b.setSize(new Dimension(60, 24));
         b.setMinimumSize(b.getSize());
         b.setMaximumSize(b.getSize());
         b.setPreferredSize(b.getSize());
         add(b, BorderLayout.SOUTH);
      }

      public void refresh() {
         // Reloads only when there is no handler or its source differs from the chosen file's
         // path, so revisiting with the same file keeps the list and selection.
         if ((dataHandler == null) || 
               ((dataHandler != null) && !dataHandler.getDataSourceName().equals(file.getAbsolutePath()))) {
            
            try {
               dataHandler = DataHandlerFactory.getDataHandler(file.getAbsolutePath(), DataSubsetWizard.this);
               if (dataHandler != null) {
                  dataHandler.init();
                  dvl = dataHandler.getSelectionDataVariables();
                  list.removeAll();
                  list.setListData(dvl.extractDescriptions());
               }
            } catch (Exception e) {

               // On any failure the handler and list are cleared, loadFailed is set, and the
               // exception message is reported through setProblem.
               dataHandler = null;
               dvl = null;
               list.setListData(new Object[0]);
               loadFailed = true;
               controller.setProblem(e.getMessage());
            }
         }
         
         
      }

      protected void startExtract() {
         // With no selection JList returns an empty array, so the runner starts with an empty
         // variable list.
         int indices[] = list.getSelectedIndices();
         if (indices == null) {
            return;
         }

         DataVariableList dl = new DataVariableList();
         // List rows follow the order of dvl.extractDescriptions, so selected indices {0, 2} take
         // the first and third variables.
         for (int i = 0; i < indices.length; i ++) {
            dl.add(dvl.dataVariableAt(indices[i]));
         }

         // The runner's block is kept for getData and handed on by the wizard's own events.
         StateListener keep = new StateListener() {
            public void stateChanged(StateEvent e) {
               if (e.isFinished()) {
                  data = (DataBlock)e.getNewObject();
                  fireFinishedEvent();
               } else {
                  fireNoDataEvent();
               }
            }
         };
         // gextent is the constructor's extent; the extent page never sets one, so it stays null
         // when none was supplied.
         DataHandlerUtilities.DataExtractionRunner runner =
            new DataHandlerUtilities.DataExtractionRunner(dataHandler, dl, keep, gextent, DataSubsetWizard.this);
         runner.start();
            
      }

   }

   /**
    * Adds no components and sets no extent, so this page shows empty.
    */
   protected class GeoExtentPanel extends WizardPanel {

      public GeoExtentPanel() {
         init();
      }

      public String getDescription() {
         return "Select geographical Extent";
      }

      public String getId() {
         return "GEO_ID";
      }

      protected void init() {
      }

      




   }
   /**
    * Its run method is the polling loop started by setVisible.
    */
   protected class SourceChooser extends WizardPanel implements Runnable {
      public SourceChooser() {
         init();
      }

      public String getDescription() {
         return "Select Data Source";
      }

      public String getId() {
         return "DATA_ID";
      }

      protected void init() {
         this.setLayout(new BorderLayout());
         DataSubsetWizard.this.chooser = new JFileChooser();
         add(DataSubsetWizard.this.chooser, BorderLayout.CENTER);
         DataSubsetWizard.this.chooser.setApproveButtonText("Select");
         DataSubsetWizard.this.chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
         DataSubsetWizard.this.chooser.setFileFilter(new SuffixFilenameFilter(
               DMPLConstants.DMPLFORMATS, "Data Files"));
      }

      /**
       * Every 500 ms copies the chooser's selection into file and clears the problem when a file
       * is set and no load failed. Any exception, such as a null controller before the first page
       * or an interrupt, is swallowed and the loop keeps going until visible turns false.
       */
      public void run() {
         
         // poll the chooser's selection while the wizard is shown
         while (visible) {
            try {
               DataSubsetWizard.this.file = DataSubsetWizard.this.chooser.getSelectedFile();
               if (DataSubsetWizard.this.file != null && !loadFailed) {
                  DataSubsetWizard.this.controller.setProblem(null);
               }
               Thread.sleep(500);
            } catch (Exception e) {
               
            }
         }

      }
   }

   

   protected void fireFinishedEvent() {
      // Sends the extracted block to the caller tagged "DATA_EXTRACTION".
      listener.stateChanged(new StateEvent(StateEvent.FINISHED, 
            this, "DATA_EXTRACTION", data));
   }

   /**
    * Sent for every non-finished state from the runner, with no data.
    */
   protected void fireNoDataEvent() {
      listener.stateChanged(new StateEvent(StateEvent.ERRORED, 
            this));
   }



   /**
    * setVisible(false) only clears the flag, which ends the polling loop.
    */
   public void setVisible(boolean b) {
      visible = b;
      if (visible) {
         // The cast needs the first page to be the Runnable SourceChooser, which init always adds
         // first.
         Runnable r = (Runnable)panels.valueAt(0);
         new Thread(r).start();

         // Shown in 640 by 480 bounds; a media export is attached only when the application policy
         // allows it.
         Object dlg = GenericWizard.showPages(panelProvider, null, new Rectangle(640, 480), null, false);
         if (dlg instanceof Component) {
            if (ApplicationManager.getInstance().testPolicy("allow_visual-component-export")) {
               SwingWindowHandler.addMediaExport((Component)dlg);
            }
         }

      }
   }

   public void busyStatus(BusyEvent e) {
      if (controller != null) {
         controller.setBusy(e.isBusy());
      }
   }

   /**
    * Any progress increment just marks the controller busy; the count and message are ignored.
    */
   public void busyStatusIncrement(Object source, int currentIncrement, String message) {
      if (controller != null) {
         controller.setBusy(true);
      }
   }

   public void setBusy(boolean b) {
      if (controller != null) {
         controller.setBusy(b);
      }
   }

   /**
    * Null until an extraction reports finished.
    */
   public DataBlock getData() {
      return data;
   }

   public static void main (String args[]) {

      GeoExtent extent = null;
      // An optional first argument is parsed as the extent, which removes the extent page.
      if (args != null && (args.length > 0)) {
         extent = (GeoExtent)GeoExtent.parseExtent(args[0]);
      }
      DataSubsetWizard w = new DataSubsetWizard(new TestListner(), extent, null, null);
      w.setVisible(true);
      w.getData();
      
   }

   /**
    * Prints every event it receives to standard output.
    */
   private static class TestListner implements StateListener {
      protected TestListner(){}

      public void stateChanged(StateEvent e) {
         System.out.println(e);
      }

   }

}
