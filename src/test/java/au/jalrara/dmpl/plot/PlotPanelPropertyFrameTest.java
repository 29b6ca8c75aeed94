/*
 * Opens the property frame of a time-series panel on the event dispatch thread and selects the
 * panel's time axis in the frame's tree. It then drives the property table by changing the
 * selected cell. The test checks that merely moving between rows leaves a fixed axis extent
 * exactly as it was. It also checks that text typed into the axisExtent editor and committed
 * becomes the new AxisExtent.
 */
package au.jalrara.dmpl.plot;

import static org.junit.Assert.assertEquals;

import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.PlotAxis;
import au.jalrara.dmpl.plot.primitives.PlotPanelPropertyFrame;
import au.jalrara.dmpl.ui.ImportWizardTest;

import java.util.concurrent.Callable;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/** The Standard tab of a plot panel's properties, on the time axis of a time-series panel. */
public class PlotPanelPropertyFrameTest {

  /**
   * Matches the property name against column 0 and fails with that name, not with a bad index,
   * when no row matches.
   */
  static int row(JTable table, String property) {
    for (int i = 0; i < table.getRowCount(); i++)
      if (property.equals(table.getValueAt(i, 0)))
        return i;
    throw new AssertionError(property);
  }

  @Test
  public void clickingThroughTheRowsChangesNothingAndATypedValueApplies() throws Exception {
    // The panel, the frame and its table are built and driven on the event dispatch thread through
    // the helper in DataPlotPanelGroupTest.
    DataPlotPanelGroupTest.edt(new Callable<Object>() {
      public Object call() throws Exception {
        BasicTSPlotPanel panel = new BasicTSPlotPanel();
        PlotAxis time = panel.getDefaultXPlotAxis();
        // With autoscaling off, the explicit extent is the value the later assertions compare.
        time.setAutoScaling(false);
        // two days in seconds: shown rounded as "9.55E8, 9.55E8"
        time.setAxisExtent(955323936, 955412064);
        PlotPanelPropertyFrame frame = new PlotPanelPropertyFrame(panel);
        try {
          JTree tree = ImportWizardTest.find(frame.getContentPane(), JTree.class, null);
          for (int i = 0; i < tree.getRowCount(); i++) {
            TreePath path = tree.getPathForRow(i);
            // Compares by identity, so only the node holding this very PlotAxis is selected, and
            // the table then lists that axis's properties.
            if (((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() == time)
              tree.setSelectionPath(path);
          }
          JTable table = ImportWizardTest.find(frame.getContentPane(), JTable.class, null);
          // Column 1 is the value column. Entering axisExtent, leaving it, coming back and leaving
          // again opens its editor with the rounded text without typing anything.
          table.changeSelection(row(table, "axisExtent"), 1, false, false);
          table.changeSelection(row(table, "inverted"), 1, false, false);
          table.changeSelection(row(table, "axisExtent"), 1, false, false);
          table.changeSelection(row(table, "autoScaling"), 1, false, false);
          // Zero tolerance: writing back the rounded text 9.55E8 would move the lower limit by
          // about 323936 seconds.
          assertEquals(955323936, time.getAxisExtent().getLower(), 0);
          assertEquals(955412064, time.getAxisExtent().getUpper(), 0);

          table.changeSelection(row(table, "axisExtent"), 1, false, false);
          ((JTextField) table.getEditorComponent()).setText("955320000, 955450000");
          // Stopping the edit commits the typed text to the axis.
          table.getCellEditor().stopCellEditing();
          assertEquals(new AxisExtent(955320000, 955450000), time.getAxisExtent());
        } finally {
          // Disposed in finally so that a failed assertion leaves no window open.
          frame.dispose();
        }
        return null;
      }
    });
  }
}
