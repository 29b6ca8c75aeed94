package au.jalrara.app.ui;

import javax.swing.JPanel;

/**
 * Panel for the plot key.
 */
public class PlotKeyPane extends JPanel
{
}
