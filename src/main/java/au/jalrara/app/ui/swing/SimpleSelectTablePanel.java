/*
 * Shows an IndexMap in a JXTable through a SimpleSelectTableModel, so each key has a selection
 * column next to it. getContent turns the selections back into a map. In the default case,
 * selected keys keep their original values and unselected keys map to null; with no content, or
 * when the model reports isAsBoolean, the model's own properties are returned instead.
 */
package au.jalrara.app.ui.swing;

import au.jalrara.app.ui.SimpleSelectTableModel;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.containers.TypedProperties;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.JXTable;

public abstract class SimpleSelectTablePanel extends WizardPanel
{

	JXTable table;
	IndexMap content;
	
	public SimpleSelectTablePanel()
	{
		super();
		
		JScrollPane scroll = new JScrollPane();
		
		this.setLayout(new BorderLayout());
		
		// Starts with a model built on null content; setContent swaps in the real model later.
		table = new JXTable(new SimpleSelectTableModel(null));
		scroll.getViewport().add(table);
		this.add(scroll,BorderLayout.CENTER);
	}
	
	public SimpleSelectTablePanel(IndexMap content)
	{
		// Runs the no-argument constructor first, so the table exists before setContent replaces
		// its model.
		this();
		setContent(content);
	}
	
	public IndexMap getContent()
	{
		if(content == null || ((SimpleSelectTableModel)table.getModel()).isAsBoolean())
			return (IndexMap)((SimpleSelectTableModel)table.getModel()).getProperties();
		else
		{
			IndexMap newContent = new IndexMap();
			
			TypedProperties p = ((SimpleSelectTableModel)table.getModel()).getProperties();
			for(int i=0 ; i< p.size() ; i++)
			{
				String key = p.keyAt( i );
				// Reads each selection flag by position in the same loop that reads the key, so
				// keys and flags stay paired.
				boolean selected = p.getBoolean( i );
				
				if( selected)
					newContent.put( key,content.get( key ));
				else
					newContent.put(key, null);

			}
			
			return newContent;
		}
	}

	public TypedProperties getContentAsBoolean()
	{
		return ((SimpleSelectTableModel)table.getModel()).getProperties();
	}
	
	
	
	/**
	 * Prefers the component's own name, then the content's name, and otherwise returns null.
	 */
	@Override
	public String getName()
	{
		if(valid(super.getName()))
			return super.getName();
		else if(content != null && valid(content.getName()))
			return content.getName();
		else
			return null;
	}

	/**
	 * content must not be null, since its name is read straight away.
	 */
	public void setContent(IndexMap content)
	{
		this.content = content;
		setName(content.getName());
		
		table.setModel( new SimpleSelectTableModel(content) );
		
		TableColumnModel cm = table.getColumnModel();
		
		// Widths are set after the model swap so they apply to the columns of the new model; the
		// second column is fixed at 60.
		cm.getColumn( 0 ).setPreferredWidth( 100 );
		
		TableColumn tc = cm.getColumn( 1 );
		tc.setPreferredWidth( 60 );
		tc.setMaxWidth( 60 );
		tc.setMinWidth( 60 );
		tc.setWidth( 60 );

		table.validate();
		table.repaint();
		
		// The panel asks for 200 by 200 however many rows the content has.
		setPreferredSize(new Dimension(200,200));
	}
	
	
	
}
