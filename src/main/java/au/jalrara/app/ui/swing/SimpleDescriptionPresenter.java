/*
 * Shows a short description with an icon in a strip at the top of the panel, with a toolbar of
 * export buttons to the right of it. It can also wrap a content component in a scroll pane below
 * the strip. When a content component is given, components added to this panel later are placed
 * inside that content instead, and the preferred height follows the content plus 60 pixels for the
 * strip. The description comes from an IDescriptionProvider, and resetDescription clears it again.
 * Exportables and their toolbar buttons are kept in two lists that are updated together.
 */
package au.jalrara.app.ui.swing;

import au.jalrara.app.ui.ButtonModelAction;
import au.jalrara.app.ui.ExportableUI;
import au.jalrara.app.ui.JLoggablePanel;
import au.jalrara.app.ui.UIConstants;
import au.jalrara.app.ui.factory.IDescriptionPresenter;
import au.jalrara.app.ui.factory.IDescriptionProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

public class SimpleDescriptionPresenter extends JLoggablePanel implements IDescriptionPresenter, UIConstants  , ActionListener
{


	private JTextArea text;
	private JLabel    iconlabel;
	private JPanel topPanel;
	private JToolBar toolbar;
	/**
	 * When non-null, addImpl sends every later child into this component, so it must be set before
	 * initialise runs.
	 */
	private JComponent content = null;
	
	/**
	 * Holds the exportables currently shown, in the order they were added, and drives
	 * hasExportable.
	 */
	private Vector<ExportableUI> exportableUIs      = new Vector<ExportableUI>();
	/**
	 * Holds one toolbar button for each added exportable; removal finds a button by its action
	 * command, not by its position.
	 */
	private Vector<JButton>        buttons          = new Vector<JButton>();
		
	public SimpleDescriptionPresenter()
	{
		super();
		
		initialise();
	}



	public SimpleDescriptionPresenter( JComponent c )
	{
		super();
		content = c;
		
		initialise();
	}

	@Override
	public void resetDescription()
	{
		iconlabel.setVisible( false );
		text.setText( null );
	}

	@Override
	public void showDescription( IDescriptionProvider provider )
	{
		// The text and icon change only when valid accepts the description; otherwise whatever was
		// shown before stays on screen.
		if(valid(provider.getDescription()))
		{
			iconlabel.setVisible( true );
			text.setText(provider.getDescription());
		}
		
	}
	
	public void addExportable( ExportableUI e )
	{
		exportableUIs.add( e );
		
		// Keeps the button that addToolButton placed in the toolbar, so removeExportable can find
		// it again.
		buttons.add( addToolButton(toolbar, e.exportAction()));
		
		toolbar.revalidate();
		
		// The toolbar starts hidden in initialise and becomes visible once it holds a button.
		toolbar.setVisible( true );
		
		
	}
	
	public void removeExportable( ExportableUI e )
	{
		exportableUIs.remove( e );

		for( int i=0 ; i<buttons.size() ; i++)
		{
			JButton b = buttons.elementAt( i) ;
			// A button matches when its command is the same reference as the exportable's, which
			// covers both being null, or an equal string; because of the break, only the first
			// match is removed.
			if( b.getActionCommand() == e.exportAction().getActionCommand() || ( b.getActionCommand() != null && b.getActionCommand().equals( e.exportAction().getActionCommand())))
			{
				toolbar.remove( b );
				buttons.remove( b );
				break;
			}
		}
		
		toolbar.revalidate();
		
		// Hides the toolbar again once its last button is gone.
		if(toolbar.getComponentCount() == 0)
			toolbar.setVisible( false );
	}
	
	public void removeAllExportables()
	{
		// Takes every tracked button out of the toolbar before both lists are cleared.
		for( int i=0 ; i<buttons.size() ; i++)
			toolbar.remove( buttons.elementAt( i) );
		
		exportableUIs.removeAllElements();
		buttons.removeAllElements();
		
		toolbar.revalidate();

		toolbar.setVisible( false );
	}

	public boolean hasExportable()
	{
		return !exportableUIs.isEmpty();
	}

	
	/**
	 * Both constructors call this after content is set, because whether content exists decides
	 * between the scroll-pane layout and the fixed 150 by 60 size.
	 */
	protected void initialise()
	{
		setLayout(new BorderLayout());
		
		topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		
		text = new JTextArea();
				
		iconlabel = new JLabel(SwingComponentFactory.getInstance().getIconByPath("import_obj.png"));
		
		topPanel.add(iconlabel,BorderLayout.WEST);
		
		topPanel.add(text,BorderLayout.CENTER);
		
		toolbar = new JToolBar();
		topPanel.add(toolbar, BorderLayout.EAST);
		toolbar.setFloatable( false );
		toolbar.setVisible( false );
		
		// bypasses the overridden addImpl so the panel is not put into the content
		super.addImpl(topPanel,BorderLayout.NORTH, -1);
		
		text.setEditable( false );
		// Copying the panel background makes the read-only text area blend into the strip.
		text.setBackground( this.getBackground() );
		text.setWrapStyleWord( true );
		text.setLineWrap( true );
		text.setRows( 2 );
		text.setForeground( Color.BLUE );
		
		// The icon stays hidden until showDescription receives a valid description.
		iconlabel.setVisible( false );

		if(content != null )
		{
		
		
			JScrollPane pane = new JScrollPane();
									
			pane.getViewport().add(content);
		
			pane.setHorizontalScrollBarPolicy (JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
			pane.setVerticalScrollBarPolicy (JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		
			super.addImpl(pane,BorderLayout.CENTER, -1);
		
			// The preferred size takes the content's width and adds 60 to its height for the top
			// strip, so a 300 by 200 content gives 300 by 260.
			setPreferredSize(new Dimension(content.getPreferredSize().width, 60+content.getPreferredSize().height));
		}
		else
		{
		
			// With no content, the panel is held at exactly 150 by 60 through its size, minimum,
			// preferred and maximum.
			this.setSize(new Dimension(150,60));
			this.setMinimumSize(new Dimension(150,60));
		
			this.setPreferredSize(new Dimension(150,60));
		
			this.setMaximumSize(new Dimension(150,60));
		
		}
	}
	
	
	/**
	 * Only reached from addImpl when content is non-null; it applies the same content-plus-60 rule
	 * as initialise.
	 */
	private void revalidateSize()
	{
		setPreferredSize(new Dimension(content.getPreferredSize().width, 60+content.getPreferredSize().height));
	}
	
	
	/**
	 * Routes children into the content component and then recomputes the preferred size; this is
	 * why initialise itself calls super.addImpl.
	 */
	@Override
	protected void addImpl(Component comp, Object constraints, int index)
    {
		if( content != null )
		{
			content.add( comp, constraints, index);
			content.revalidate();
			
			revalidateSize();
		}
		else
			super.addImpl( comp , constraints , index );
    }

	/**
	 * Does nothing; the toolbar buttons act through the Action objects set on them.
	 */
	@Override
	public void actionPerformed( ActionEvent e )
	{
	}
	
	 /**
	  * Builds a button that shows only the action's icon with no text and no margin; a
	  * ButtonModelAction also gets the button's model registered through addSelectable.
	  */
	 protected JButton addToolButton( JToolBar tBar, Action a)  
	 {
			JButton b = new JButton() ;
			
			b.putClientProperty("hideActionText", new Boolean(true));
			
			b.setAction( a );
			
			if( a instanceof ButtonModelAction )
				((ButtonModelAction)a).addSelectable( b.getModel() );
			
			b.setMargin( new Insets(0,0,0,0) );
			
			tBar.add( b );
						
			return b;
		}

}
