/*
 * Builds a ParameterPanel holding one component for a mandatory double parameter dt set to 60, and
 * shows it in a frame. It types 120 into the panel's text field and clicks Apply, then checks that
 * the parameter now holds 120 and that the panel is still showing.
 */
package au.jalrara.dmpl.text.param;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.jalrara.dmpl.ui.ImportWizardTest;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ParameterPanelTest {

    @Test
    public void applyWritesTheEditedValueAndLeavesThePanelOpen() throws Exception {
        ParameterFileTemplate t = new ParameterFileTemplate(new String[] {"NPARAMETERS=1", "PARAM0.TYPE=SIMPLE",
                "PARAM0.TAG=dt", "PARAM0.DESCRIPTION=time step", "PARAM0.MANDATORY=TRUE", "PARAM0.DATATYPE=DOUBLE"});
        SimpleParameter dt = new SimpleParameter(t.getParameterTemplate(0), "60");
        ParameterPanel panel = new ParameterPanel();
        panel.addParameterComponent(new SimpleParameterComponent(dt));
        JFrame frame = new JFrame();
        try {
            // Showing, typing and clicking all run in one invokeAndWait, so the components are
            // touched only on the event thread; the checks run after it returns.
            SwingUtilities.invokeAndWait(() -> {
                frame.getContentPane().add(panel);
                frame.pack();
                frame.setVisible(true);
                // find returns the first JTextField in the panel, which here is the dt field.
                ImportWizardTest.find(panel, JTextField.class, null).setText("120");
                ImportWizardTest.find(panel, AbstractButton.class, "Apply").doClick();
            });
            assertEquals("120", dt.getValue());
            assertTrue(panel.isShowing());
        } finally {
            // Disposed in finally so that a failed assertion does not leave the frame open.
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }
}
