package au.jalrara.app.ui;

import au.jalrara.app.util.ParserUtils;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * A generic popup menu for use with a JTABLE.  This
 * class adds a popup menu to a table component for
 * editing the table.
 * 
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class DefaultTableMenu extends JPopupMenu implements ActionListener, MouseListener
{
	/**
	 * No menu is enabled
	 */
	public static final int NO_MENU						= 0;
	/**
	 * The edtiable table enables row editing
	 */
	public static final int ROW_MENU					= 2;
	/**
	 * The editable table enables column editing
	 */
	public static final int COLUMN_MENU					= 4;

	// The table whose model every command edits; the commands cast its model to DefaultTableModel,
	// apart from the branch that checks it first.
	JTable table;
	// When null, Add Row appends an empty vector; otherwise each Add Row appends a fresh copy, so
	// rows never share one vector.
	Vector defaultRow			= null;

	// Set only by a Button 3 or Ctrl+Button 1 click; while it is null, actionPerformed ignores
	// every command.
	Point lastPoint				= null;

	// Bit flags; any value above NO_MENU builds the row items, and the COLUMN_MENU bit adds the
	// column items.
	int emenu					= NO_MENU;

	/**
	 * Create a new table menu
	 * @param t the table to edit
	 * @param m the menu flags
	 */
	public DefaultTableMenu(JTable t, int m)
	{
		emenu					= m;
		table					= t;
		init();
	}

	public DefaultTableMenu(JTable t)
	{
		this(t, ROW_MENU);
	}

	/**
	 * @param t the table to edit
	 * @param drow the default row
	 */
	public DefaultTableMenu(JTable t, Object[] drow)
	{
		this(t, drow, ROW_MENU);
	}

	/**
	 * @param t the table to edit
	 * @param drow the default row
	 */
	public DefaultTableMenu(JTable t, Collection drow)
	{
		this(t, drow, ROW_MENU);
	}

	/**
	 * @param t the table to edit
	 * @param drow the default row
	 */
	public DefaultTableMenu(JTable t, Object[] drow, int menu)
	{
		// init runs here, before defaultRow is filled; init does not read defaultRow, so the order
		// is harmless.
		this(t, menu);

		defaultRow				= new Vector();
		// A null array throws NullPointerException here, after the menu has already been built.
		for(int i = 0; i < drow.length; i++)
		{
			defaultRow.add(drow[i]);
		}
	}

	/**
	 * @param t the table to edit
	 * @param drow the default row
	 */
	public DefaultTableMenu(JTable t, Collection drow, int menu)
	{
		// this(t, menu) builds the menu with the given flags, so the menu argument decides which
		// items are present.
		this(t, menu);
		defaultRow		= new Vector(drow);
		emenu			= menu;
	}

	/**
	 * Register listener and initialise the table
	 */
	protected void init()
	{
		// With NO_MENU no items are built and no mouse listener is registered, so the table never
		// shows this popup.
		if (emenu > NO_MENU)
		{
			JMenuItem menu			= null;

			menu					= new JMenuItem("Add Row");
			menu.setActionCommand("ADDR");
			menu.addActionListener(this);
			add(menu);

			menu					= new JMenuItem("Remove Row");
			menu.setActionCommand("REMOVER");
			menu.addActionListener(this);
			add(menu);

			addSeparator();

			menu					= new JMenuItem("Remove All Rows");
			menu.setActionCommand("REMOVEALLR");
			menu.addActionListener(this);
			add(menu);

			// Column items are added only when ParserUtils.isTrue reports the COLUMN_MENU flag in
			// emenu.
			if (ParserUtils.isTrue(emenu, COLUMN_MENU))
			{
				addSeparator();

				menu					= new JMenuItem("Add Column");
				menu.setActionCommand("ADDC");
				menu.addActionListener(this);
				add(menu);

				menu					= new JMenuItem("Remove Column");
				menu.setActionCommand("REMOVEC");
				menu.addActionListener(this);
				add(menu);

				addSeparator();

				menu					= new JMenuItem("Remove All Columns");
				menu.setActionCommand("REMOVEALLC");
				menu.addActionListener(this);
				add(menu);
			}

			// Registered only when a menu exists; clicks on the table drive lastPoint and the
			// popup.
			table.addMouseListener(this);
			pack();
		}
	}

	/**
	 * Handle menu actions.
	 * @param e the event
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (lastPoint == null)
		{
			return;
		}

		if ("ADDR".equals(e.getActionCommand()))
		{
			// DefaultTableModel pads or truncates a new row to the column count, so an empty
			// vector becomes a row of nulls.
			if (defaultRow == null)
			{
				((DefaultTableModel)table.getModel()).addRow(new Vector());
			}
			else
			{
				((DefaultTableModel)table.getModel()).addRow(new Vector(defaultRow));
			}
		}
		else if ("REMOVER".equals(e.getActionCommand()))
		{
			// rowAtPoint returns -1 when the stored point lies below the last row.
			int row					= table.rowAtPoint(lastPoint);
			if (row >= 0)
			{
				((DefaultTableModel)table.getModel()).removeRow(row);
			}
		}
		else if ("REMOVEALLR".equals(e.getActionCommand()))
		{
			// Always removes index 0 until the table reports no rows, so indices never shift past
			// the loop.
			while (table.getRowCount() > 0)
			{
				((DefaultTableModel)table.getModel()).removeRow(0);
			}
		}
		else if ("ADDC".equals(e.getActionCommand()))
		{
			if (table.getModel() instanceof DefaultTableModel)
			{
				((DefaultTableModel)table.getModel()).addColumn(null);
				((DefaultTableModel)table.getModel()).fireTableDataChanged();
			}
			else
			{
				TableColumn tc	= new TableColumn();
				tc.setHeaderValue(null);
			}
		}
		else if ("REMOVEC".equals(e.getActionCommand()))
		{
			// The selected column leaves every row and the identifiers; the second event names it,
			// so model listeners can drop what they keep for that column.
			int column				= table.getSelectedColumn();
			if (column >= 0)
			{
				DefaultTableModel model	= (DefaultTableModel)table.getModel();
				column					= table.convertColumnIndexToModel(column);
				Vector names			= new Vector();
				for (int i = 0; i < model.getColumnCount(); i++)
				{
					names.add(model.getColumnName(i));
				}
				names.remove(column);
				for (int i = 0; i < model.getRowCount(); i++)
				{
					((Vector)model.getDataVector().elementAt(i)).remove(column);
				}
				model.setColumnIdentifiers(names);
				model.fireTableChanged(new TableModelEvent(model, TableModelEvent.HEADER_ROW, TableModelEvent.HEADER_ROW, column, TableModelEvent.DELETE));
			}
		}
		else if ("REMOVEALLC".equals(e.getActionCommand()))
		{
			// Removes the last column until none is left, naming each one as Remove Column does.
			DefaultTableModel model	= (DefaultTableModel)table.getModel();
			while (model.getColumnCount() > 0)
			{
				model.setColumnCount(model.getColumnCount() - 1);
				model.fireTableChanged(new TableModelEvent(model, TableModelEvent.HEADER_ROW, TableModelEvent.HEADER_ROW, model.getColumnCount(), TableModelEvent.DELETE));
			}
		}
	}

	/**
	 * Handle right mouse click event/
	 * Handle popup menu events.
	 * @param e the event
	 */
	public void mouseClicked(MouseEvent e)
	{
		// Ctrl with the primary button opens the same menu, so a third mouse button is not
		// required.
		if ((e.getButton() == MouseEvent.BUTTON3) || 
			((e.getButton() == MouseEvent.BUTTON1) && ((e.getModifiers() & MouseEvent.CTRL_MASK) != 0)))
		{
			// Kept so Remove Row acts on the row under the click, not on the selection.
			lastPoint						= new Point(e.getX(), e.getY());

			this.show(table, e.getX(), e.getY());
		}
		else
		{
			// Any other click clears the point, so a later command is ignored until the popup is
			// opened again.
			lastPoint						= null;
		}
	}

	/**
	 * Mouse listener event unused
	 * @param e the event
	 */
	public void mousePressed(MouseEvent e)
	{
	}

	/**
	 * Mouse listener event unused
	 * @param e the event data
	 */
	public void mouseReleased(MouseEvent e)
	{
	}

	/**
	 * Mouse listener event unused
	 * @param e the event data
	 */
	public void mouseEntered(MouseEvent e)
	{
	}

	/**
	 * Mouse listener event unused
	 * @param e the event data
	 */
	public void mouseExited(MouseEvent e)
	{
	}
}
