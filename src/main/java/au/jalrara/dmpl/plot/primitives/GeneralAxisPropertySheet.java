/*
 * "General" property page for one StandardAxisView that stacks an info panel, an extent panel and
 * an auto scale check box. Toggling the box pushes the auto-scaling state to both panels straight
 * away. restoreSettings sets the box and the extent panel from the axis, then has each panel
 * reload. applySettings writes the box state to the axis first, then applies the info and extent
 * panels. A veto of the auto-scaling change stops the apply before either panel writes anything.
 */
package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.PropertyException;
import au.jalrara.app.ui.PropertySheet;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The general axis property page
 */
public class GeneralAxisPropertySheet extends PropertySheet implements ChangeListener,
        PropertyChangeListener {

        protected transient StandardAxisView view;

        protected GeneralPropertySheetPanel infoPanel;

        protected GeneralPropertySheetPanel extentPanel;

        protected JCheckBox autoScaleCB = new JCheckBox("auto scale", false);

        /**
         * Constructor
         *
         * @param v The view
         */
        public GeneralAxisPropertySheet(StandardAxisView v) {
                super("General");
                view = v;
                GridBagLayout gbl = new GridBagLayout();
                GridBagConstraints gbc = new GridBagConstraints();
                setLayout(gbl);

                // The axis attributes
                infoPanel = getInfoPanel();
                // The axis extent
                extentPanel = getAxisExtentPanel();
                // Pass auto scaling changes on to the panels
                autoScaleCB.addChangeListener(this);

                gbc.gridx = 0;
                gbc.gridy = 0;
                // One column stretched horizontally. Spare height is shared 1 : 2 : 0.5, so the
                // extent panel gets twice the info panel's share.
                gbc.weighty = 1.0;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                add(infoPanel, gbc);
                gbc.gridy = 1;
                gbc.weighty = 2.0;
                add(extentPanel, gbc);
                gbc.gridy = 2;
                gbc.weighty = 0.5;
                add(autoScaleCB, gbc);
        }

        public void stateChanged(ChangeEvent e) {
            // Both panels get the flag. The extent panel uses it to lock its fields and to skip
            // its values on apply.
            infoPanel.setAutoScaling(autoScaleCB.isSelected());
            extentPanel.setAutoScaling(autoScaleCB.isSelected());
        }

        public void propertyChange(PropertyChangeEvent e) {
            if (e.getPropertyName().equals("plot.axis.auto.scaling")) {
                // Only auto-scaling events are handled, and only the extent panel is updated; the
                // check box keeps its own state.
                extentPanel.setAutoScaling(((Boolean) e.getNewValue()).booleanValue());
            }
        }

        public void restoreSettings() {
                // setSelected raises a change event only when the state differs, so the next line
                // sets the extent panel explicitly for the unchanged case.
                autoScaleCB.setSelected(view.getPlotAxis().getAutoScaling());
                extentPanel.setAutoScaling(view.getPlotAxis().getAutoScaling());
                infoPanel.restoreSettings();
                extentPanel.restoreSettings();
        }

        public void applySettings() throws PropertyException {
            try{
                // Axis auto-scaling is set before the panels apply; a PropertyVetoException
                // becomes a PropertyException and nothing else is written.
                view.getPlotAxis().setAutoScaling(autoScaleCB.isSelected());
            }catch(PropertyVetoException ex){
               throw new PropertyException(ex.getMessage());
            }
            infoPanel.applySettings();
            // The extent panel goes last and writes its values only if its auto-scaling flag,
            // taken from the check box, is off.
            extentPanel.applySettings();
        }

        /**
         * get the General info page panel
         *
         * @return The info panel
         */
        protected GeneralPropertySheetPanel getInfoPanel() {
                return new GeneralAxisInfoPanel(view);
        }

        /**
         * get the General property page extent
         *
         * @return The extent page
         */
        protected GeneralPropertySheetPanel getAxisExtentPanel() {
                return new GeneralAxisExtentPanel(view);
        }

}
