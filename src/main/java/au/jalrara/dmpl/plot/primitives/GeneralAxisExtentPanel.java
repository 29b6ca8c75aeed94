/*
 * Property panel that edits the lower and upper extent of a StandardAxisView's axis through two
 * text fields. It listens to the view's PlotAxis: extent events refresh the fields, and
 * auto-scaling events enable or disable them. restoreSettings loads the fields from the view, and
 * applySettings parses, checks and writes them back. The listener is added in the constructor,
 * re-registered in addNotify and removed in removeNotify, so the panel only follows the axis while
 * it is in a container.
 */
package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.text.Formatting;
import au.jalrara.app.ui.PropertyException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * The extent of the axis
 */
public class GeneralAxisExtentPanel extends GeneralPropertySheetPanel {

        protected transient StandardAxisView view;

        protected transient JTextField lowerTB = new JTextField(20);

        protected transient JTextField upperTB = new JTextField(20);

        /**
         * Constructor
         *
         * @param v The view
         */
        public GeneralAxisExtentPanel(StandardAxisView v) {
                view = v;
                view.getPlotAxis().addPropertyChangeListener(this);
                GridBagLayout gbl = new GridBagLayout();
                GridBagConstraints gbc = new GridBagConstraints();
                setLayout(gbl);
                setBorder(new TitledBorder(LineBorder
                        .createBlackLineBorder(), "Extents"));

                // Labels go in column 0 with no horizontal weight. The text fields go in column 1
                // with weightx 1, so they take the spare width, and REMAINDER ends each row. Upper
                // is row 0 and lower is row 1.
                gbc.gridx = 0;
                gbc.gridy = 0;
                gbc.weightx = 0.0;
                gbc.weighty = 0.0;
                gbc.anchor = GridBagConstraints.WEST;
                gbc.fill = GridBagConstraints.BOTH;
                add(new JLabel("Upper "), gbc);
                gbc.gridy = 1;
                add(new JLabel("Lower "), gbc);
                gbc.weightx = 1.0;
                gbc.gridwidth = GridBagConstraints.REMAINDER;
                gbc.gridx = 1;
                gbc.gridy = 0;
                add(upperTB, gbc);
                gbc.gridy = 1;
                add(lowerTB, gbc);
        }

        public void addNotify() {
                super.addNotify();
                // Removing first keeps a single registration, because the constructor has already
                // added this listener.
                view.getPlotAxis().removePropertyChangeListener(this);
                view.getPlotAxis().addPropertyChangeListener(this);
        }

        public void removeNotify() {
                // Unhook before leaving the container so a hidden panel stops receiving axis
                // events.
                view.getPlotAxis().removePropertyChangeListener(this);
                super.removeNotify();
        }

        /**
         * Disable control
         * @param as true if the control to be disabled
         */
        public void setAutoScaling(boolean as) {
            // autoScaling is the inherited flag that applySettings reads to decide whether the
            // fields are used.
            autoScaling = as;
            lowerTB.setEnabled(!autoScaling);
            upperTB.setEnabled(!autoScaling);
        }

        public void restoreSettings() {
                // Reload both fields from the view's current extent, then match the enabled state
                // to the axis's auto-scaling setting.
                AxisExtent extent = view.getAxisExtent();
                lowerTB.setText(Formatting.convert(extent.getLower()));
                upperTB.setText(Formatting.convert(extent.getUpper()));
                setAutoScaling(view.getPlotAxis().getAutoScaling());
        }

        public void applySettings() throws PropertyException {
                try {
                  // With auto-scaling on, the typed values are ignored and the extent is left to
                  // the axis.
                  if (!autoScaling) {
                        // Empty or non-numeric text makes Double.valueOf throw. The catch below
                        // turns that into a PropertyException with the parse message.
                        double l = Double
                                .valueOf(lowerTB.getText()).doubleValue();

                        double u = Double
                                .valueOf(upperTB.getText()).doubleValue();
                        // Equal bounds pass this check; for example, lower 5 and upper 2 is
                        // rejected. This PropertyException is also caught below and rethrown with
                        // the same message.
                        if( l > u){
                          throw new PropertyException("The lower extent must be smaller than the upper extent value");
                        }
                        view.setAxisExtent(l, u);
                  }
                } catch (Exception e) {
                       throw new PropertyException(e.getMessage());
                }
        }

        public void propertyChange(PropertyChangeEvent e) {
            String prop = e.getPropertyName();
            if (prop.equals("plot.axis.extent")) {
                AxisExtent extent = view.getAxisExtent();
                lowerTB.setText(Formatting.convert(extent.getLower()));
                upperTB.setText(Formatting.convert(extent.getUpper()));
            } else if (prop.equals("plot.axis.auto.scaling")) {
                // The new value must be a Boolean; anything else fails the cast.
                setAutoScaling(((Boolean)e.getNewValue()).booleanValue());
            }
        }
}
