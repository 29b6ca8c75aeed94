/*
 * Callback that is given a whole PlotPanelGroup to export.
 */
package au.jalrara.dmpl.plot;

public interface PPGExportListener {

  void exportPlotPanelGroup(PlotPanelGroup plotpanelgroup);
}
