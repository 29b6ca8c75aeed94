/*
 * A SwingX JXBusyLabel that also has the BusyEnabled type and adds no behaviour of its own.
 */
package au.jalrara.app.ui;

import au.jalrara.app.util.event.BusyEnabled;

import java.awt.Dimension;

import org.jdesktop.swingx.JXBusyLabel;

public class BusyLabel extends JXBusyLabel implements BusyEnabled
{

	public BusyLabel()
	{
		super();
	}

	public BusyLabel(Dimension dim)
	{
		super(dim);
	}


}
