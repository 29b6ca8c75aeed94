package au.jalrara.app.text.parser;

import au.jalrara.app.text.StringSupport;
import au.jalrara.app.util.LoggableThread;
import au.jalrara.app.util.event.BusyEnabled;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.table.DefaultTableModel;

/**
 * Background thread that reads a delimited text file into a table model, adding one row per line
 * and widening the table as needed.
 */
public class TableParserRunner extends LoggableThread
{     
    DefaultTableModel tableModel;
	File fileSource;
	String delimters;
	String comment;
	BusyEnabled busystate = null;

	 public TableParserRunner(DefaultTableModel model, File f, String del, String comment, BusyEnabled busy)
	{
		tableModel = model;
		fileSource = f;
		delimters = del;
		this.comment = comment;
		busystate = busy;
	}
	 public TableParserRunner(DefaultTableModel model, File f, String del, String comment)
		{
			this(model, f, del, comment, null);
		}

	public void run() 
	{
			// Busy is raised before the file is opened so the indicator covers the whole parse,
			// and the finally block always clears it, whether the parse succeeds or fails.
			setBusy(true);
			BufferedReader reader = null;
			try
			{ 
				reader = new BufferedReader( new FileReader(fileSource) );
				String line = null;
				while((line = reader.readLine()) !=null)
				{
					if(valid(line))
					{
						// lines starting with the comment prefix are skipped as comments
						if(!line.trim().startsWith(comment))
						{
								String[] sdata = StringSupport.split(line, delimters, 1000, false);
						    	// Unnamed columns are added until the model is as wide as the
						    	// widest row so far. Earlier, shorter rows keep their existing
						    	// cells.
						    	while (tableModel.getColumnCount() < sdata.length)	{  tableModel.addColumn(null); }
						    	tableModel.addRow(sdata);
						}
					}
				}
			}
			catch (Exception ex)
			{
				// Any read or parse failure is logged and ends the parse, so rows already added
				// stay in the model.
				error(ex, 1536);
				return;
			}
			finally
			{
				try { if (reader != null) reader.close(); } catch (IOException e) {}
				setBusy(false);
			}
	}
	
	protected void setBusy(boolean b)
	{
		if(busystate != null)
			busystate.setBusy(b);
	}

}
