/*
 * Checks that a TextComponentAccessor keeps text imported before createUI has built its field,
 * returns it from exportData(null), and shows it in the field once the field is made.
 */
package au.jalrara.app.ui.swing;

import static org.junit.Assert.assertEquals;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

public class TextComponentAccessorTest {

    @Test
    public void textImportedAndExportedBeforeTheFieldExistsIsShownInIt() throws Exception {
        final TextComponentAccessor accessor = new TextComponentAccessor();
        accessor.importData("Station 12");
        assertEquals("Station 12", accessor.exportData(null));
        final String[] shown = new String[1];
        SwingUtilities.invokeAndWait(() -> shown[0] = ((JTextComponent) accessor.createUI()).getText());
        assertEquals("Station 12", shown[0]);
    }
}
