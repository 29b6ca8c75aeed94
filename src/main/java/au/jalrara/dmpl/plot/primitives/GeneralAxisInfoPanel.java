/*
 * Property panel that edits a StandardAxisView's title and units through two text fields. It
 * listens to the view itself, so title and units property events overwrite the fields as they
 * happen. restoreSettings copies the view's values in, and applySettings writes the field text
 * back. The listener is added in the constructor, re-registered in addNotify and removed in
 * removeNotify.
 */
package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.PropertyException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The (simple) axis information panel
 */
public class GeneralAxisInfoPanel extends GeneralPropertySheetPanel {

        protected transient StandardAxisView view;

        protected JTextField titleTB = new JTextField(20);

        protected JTextField unitsTB = new JTextField(20);

        /**
         * The constructor
         *
         * @param v The view
         */
        public GeneralAxisInfoPanel(StandardAxisView v) {
                view = v;
                view.addPropertyChangeListener(this);
                GridBagLayout gbl = new GridBagLayout();
                GridBagConstraints gbc = new GridBagConstraints();
                setLayout(gbl);

                // Labels sit in column 0 and fields in column 1. Only the fields have weightx, so
                // they alone stretch.
                gbc.gridx = 0;
                gbc.gridy = 0;
                gbc.fill = GridBagConstraints.BOTH;
                add(new JLabel("Title "), gbc);
                gbc.gridy = 1;
                add(new JLabel("Units "), gbc);
                gbc.weightx = 1.0;
                gbc.gridwidth = GridBagConstraints.REMAINDER;
                gbc.gridx = 1;
                gbc.gridy = 0;
                add(titleTB, gbc);
                gbc.gridy = 1;
                add(unitsTB, gbc);
        }

        public void addNotify() {
                super.addNotify();
                // Remove before adding so the constructor's registration is not doubled when the
                // panel is shown.
                view.removePropertyChangeListener(this);
                view.addPropertyChangeListener(this);
        }

        public void removeNotify() {
                view.removePropertyChangeListener(this);
                super.removeNotify();
        }

        public void restoreSettings() {
                titleTB.setText(view.getTitle());
                unitsTB.setText(view.getUnits());
        }

        public void applySettings() throws PropertyException {
                // No validation: any text, including empty text, is passed to the view as typed.
                view.setTitle(titleTB.getText());
                view.setUnits(unitsTB.getText());
        }

        public void propertyChange(PropertyChangeEvent e) {
            String prop = e.getPropertyName();
            // Only these two property names are handled; other view events leave the fields
            // untouched.
            if (prop.equals("plot.panel.axis.title")) {
                titleTB.setText((String) e.getNewValue());
            } else if (prop.equals("plot.panel.axis.units")) {
                unitsTB.setText((String) e.getNewValue());
            }
        }
}
