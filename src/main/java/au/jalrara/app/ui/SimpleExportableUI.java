/*
 * Exportable UI that also writes its data to a PrintWriter.
 */
package au.jalrara.app.ui;

import java.io.PrintWriter;

public interface SimpleExportableUI extends ExportableUI{
	public void printData(PrintWriter pw);
}
