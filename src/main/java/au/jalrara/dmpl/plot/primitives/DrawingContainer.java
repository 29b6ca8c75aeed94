package au.jalrara.dmpl.plot.primitives;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * The component a PlotPanel draws into. It paints the data of every plot region of the panel,
 * then their graticules over all the data, then the panel's drag layer. Undocked plot keys are
 * added with their location as an Integer (0 left, 1 right, 2 bottom, 3 top) and laid out
 * along that edge.
 */
public class DrawingContainer extends JComponent {

  private static final String[] EDGES = { BorderLayout.WEST, BorderLayout.EAST,
      BorderLayout.SOUTH, BorderLayout.NORTH };

  protected PlotPanel plotPanel = null;

  public DrawingContainer() {
    setLayout(new BorderLayout());
    setOpaque(true);
  }

  public void setPlotPanel(PlotPanel plotPanel) {
    this.plotPanel = plotPanel;
  }

  @Override
  protected void addImpl(Component comp, Object constraints, int index) {
    if (constraints instanceof Integer) {
      int l = ((Integer) constraints).intValue();
      constraints = (l >= 0 && l < EDGES.length) ? EDGES[l] : BorderLayout.CENTER;
    }
    super.addImpl(comp, constraints, index);
  }

  @Override
  protected void paintComponent(Graphics g) {
    Dimension sz = getSize();
    g.setColor(getBackground());
    g.fillRect(0, 0, sz.width, sz.height);
    if (plotPanel == null)
      return;
    PlotRegionIterator it = plotPanel.getPlotRegionIterator();
    while (it.hasNext())
      it.nextPlotRegion().paint(g);
    it = plotPanel.getPlotRegionIterator();
    while (it.hasNext())
      it.nextPlotRegion().paintGraticules(g);
    if (plotPanel.getDragLayer() != null)
      plotPanel.getDragLayer().paint(g);
  }
}
