package au.jalrara.app.ui.swing;

import au.jalrara.app.event.VetoHandler;
import au.jalrara.app.event.VetoableEvent;
import au.jalrara.app.ui.JLoggablePanel;
import au.jalrara.app.ui.UIConstants;
import au.jalrara.app.ui.ValueListModel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Collection;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;

/**
 * The JEnumList is a double list selector: items are moved from the enumeration on the left to
 * the selection on the right and back. Registered veto listeners may reject a change, which is
 * then rolled back.
 */
public class JEnumList extends JLoggablePanel implements ActionListener,
		VetoHandler, UIConstants {

	/** The enumeration field. */
	private ListModel enumeration = null;

	/** The data field. */
	private DefaultComboBoxModel data = null;

	/** The enumList field. */
	private JList enumList = null;

	/** The targetList field. */
	private JList targetList = null;

	/** The filler labels around the buttons. */
	private JLabel dummy1, dummy2;

	/** The addto field. */
	private JButton addto;

	/** The removefrom field. */
	private JButton removefrom;

	/** The listeners field. */
	private Vector<VetoableChangeListener> listeners;

	/**
	 * Creates a new JEnumList object.
	 */
	public JEnumList() {
		// Leaves both models null, so initialise supplies empty ones.
		listeners = new Vector<VetoableChangeListener>();
		initialise();
	}

	/**
	 * Creates a new JEnumList object.
	 * 
	 * @param enums
	 *            the values to select from
	 * @param selection
	 *            the initial selection, may be null
	 */
	public JEnumList(final Collection enums, final Collection selection) {
		super();
		// The model is built on a copy of the collection, so later changes to enums do not show in
		// the list.
		enumeration = new ValueListModel(new Vector(enums));

		// With a null selection, data stays null until initialise supplies an empty model.
		if (selection != null) {
			data = new ValueListModel(new Vector(selection));
		}
		listeners = new Vector<VetoableChangeListener>();
		initialise();
	}

	/**
	 * Creates a new JEnumList object.
	 * 
	 * @param enums
	 *            the values to select from
	 * @param selection
	 *            the initial selection, may be null
	 */
	public JEnumList(final ListModel enums,
			final DefaultComboBoxModel selection) {
		super();
		enumeration = enums;

		if (selection != null) {
			// The given model is used directly, so adds and removes made here show in the caller's
			// model.
			data = selection;
		}
		listeners = new Vector<VetoableChangeListener>();
		initialise();
	}

	/**
	 * Builds the lists and buttons and lays them out.
	 */
	public void initialise() {
		setLayout(new GridBagLayout());

		// Both fallbacks also assign the field, so enumeration and data are never null after this
		// method; actionPerformed relies on that.
		if (enumeration != null) {
			enumList = new JList(enumeration);
		} else {
			enumList = new JList(enumeration = new ValueListModel());
		}

		if (data != null) {
			targetList = new JList(data);
		} else {
			targetList = new JList(data = new ValueListModel());
		}

		// There are three columns. The source list is in column 0 and spans three rows. Fillers
		// and buttons are in column 1. The target list is in column 2 and also spans three rows.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 0.8;
		constraints.weighty = 0.8;
		constraints.gridheight = 3;
		constraints.gridwidth = 1;

		JScrollPane scroll = new JScrollPane();
		scroll.getViewport().add(enumList);
		scroll
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		add(scroll, constraints);

		// create button panel, add to self
		constraints.gridheight = 1;
		// The middle column has zero weight, so the side lists take all extra width.
		constraints.gridx = 1;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		// Empty labels fill rows 0 and 2 around the button panel in row 1. They also receive mouse
		// listeners in addMouseListener.
		add(dummy1 = new javax.swing.JLabel(), constraints);
		constraints.gridy = 1;
		// NONE keeps the buttons at their preferred size.
		constraints.fill = GridBagConstraints.NONE;
		add(createButtons(), constraints);

		constraints.gridheight = 1;
		constraints.gridy = 2;
		constraints.weightx = 0.0;
		constraints.fill = GridBagConstraints.BOTH;
		add(dummy2 = new javax.swing.JLabel(), constraints);

		// restore
		constraints.gridy = 0;
		// Restores the three-row span for the target list after the single-row middle cells.
		constraints.gridheight = 3;
		constraints.gridx = 2;

		constraints.weightx = 0.8;
		constraints.weighty = 0.8;
		scroll = new JScrollPane();
		scroll.getViewport().add(targetList);
		scroll
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		add(scroll, constraints);

		// The minimum size of 100 by 100 also serves as the preferred size.
		setMinimumSize(new Dimension(100, 100));
		setPreferredSize(getMinimumSize());

		revalidate();
	}

	/**
	 * Creates the add and remove buttons.
	 * 
	 * @return the panel holding the buttons
	 */
	protected JComponent createButtons() {
		JPanel panel = new JPanel(new GridLayout(2, 1));

		addto = new JButton(SwingComponentFactory.getInstance()
				.getIconByPath("yel_right_arrow.png", null));
		removefrom = new JButton(SwingComponentFactory.getInstance()
				.getIconByPath("yel_left_arrow.png", null));

		panel.add(addto);
		panel.add(removefrom);

		addto.addActionListener(this);
		// These command strings must match the ones tested in actionPerformed.
		addto.setActionCommand("ACTIONCOMMAND_ADD");
		addto.setToolTipText("Add selected...");
		removefrom.addActionListener(this);
		removefrom.setActionCommand("ACTIONCOMMAND_REMOVE");
		removefrom.setToolTipText("Remove selected...");

		return panel;
	}

	/**
	 * Moves the selected items between the lists, rolling back if a listener vetoes.
	 * 
	 * @param event
	 *            the button event
	 */
	public void actionPerformed(final ActionEvent event) {

		if ("ACTIONCOMMAND_ADD".equals(event.getActionCommand())) {
			int[] selection = enumList.getSelectedIndices();
			boolean ignore = false;
			Vector items = new Vector();

			// If the target was empty before this add, listeners are not consulted, so that add is
			// never vetoed or rolled back.
			if (data.getSize() == 0) {
				ignore = true;
			}
			if (data instanceof ValueListModel
					&& enumeration instanceof ValueListModel) {
				for (int i = 0; i < selection.length; i++) {
					Object o = enumeration.getElementAt(selection[i]);

					// Items already in the target are skipped. Duplicates never arise, and items
					// holds only what this click added, which is exactly what a veto removes.
					if (data.getIndexOf(o) < 0) {
						items.add(o);
						((ValueListModel) data).addElement(o,
								((ValueListModel) enumeration).getValue(selection[i]));
					}
				}
			} else {
				for (int i = 0; i < selection.length; i++) {
					Object o = enumeration.getElementAt(selection[i]);

					if (data.getIndexOf(o) < 0) {
						items.add(o);
						data.addElement(o);
					}
				}
			}

			if (!ignore) {
				try {
					fireVetoableEvent(new VetoableEvent(this));
				} catch (PropertyVetoException e) {
					for (int i = 0; i < items.size(); i++) {
						data.removeElement(items.elementAt(i));
					}
				}
			}
		} else if ("ACTIONCOMMAND_REMOVE".equals(event.getActionCommand())) {
			int[] selection = targetList.getSelectedIndices();
			Vector items = new Vector();

			// remove from the end so the remaining indices stay valid
			for (int i = selection.length - 1; i >= 0; i--) {
				// Items are collected from the highest index down and re-appended at the end on
				// veto, so order can change. Removing indices 1 and 3 from [a,b,c,d] leaves [a,c],
				// and a veto gives [a,c,d,b].
				items.add(data.getElementAt(selection[i]));
				data.removeElementAt(selection[i]);
			}

			// Fired on every remove, even when nothing was selected.
			try {
				fireVetoableEvent(new VetoableEvent(this));
			} catch (PropertyVetoException e) {
				for (int i = 0; i < items.size(); i++) {
					data.addElement(items.elementAt(i));
				}
			}
		}
	}

	/**
	 * Getter for data.
	 * 
	 * @return Returns the data.
	 */
	public ListModel getData() {
		return data;
	}

	/**
	 * Exports the selected items, using their values if the selection is a ValueListModel.
	 * 
	 * @return the selected items
	 */
	public Vector exportData() {
		// Returns the same contents as extractSelection: stored values for a ValueListModel,
		// otherwise the elements themselves.
		Vector v = new Vector();

		if (data instanceof ValueListModel) {
			for (int i = 0; i < data.getSize(); i++) {
				v.add(((ValueListModel) data).getValue(i));
			}

			return v;
		}

		for (int i = 0; i < data.getSize(); i++) {
			v.add(data.getElementAt(i));
		}

		return v;
	}

	/**
	 * Extracts the selected items, using their values if the selection is a ValueListModel.
	 * 
	 * @return the selected items
	 */
	public Collection extractSelection() {
		Vector v = new Vector();

		if (data instanceof ValueListModel) {
			for (int i = 0; i < data.getSize(); i++) {
				v.add(((ValueListModel) data).getValue(i));
			}

			return v;
		}

		for (int i = 0; i < data.getSize(); i++) {
			v.add(data.getElementAt(i));
		}

		return v;
	}

	/**
	 * Setter for data.
	 * 
	 * @param data
	 *            The data to set.
	 */
	public void setData(final DefaultComboBoxModel data) {
		// Later adds and removes operate on this model.
		this.data = data;

		targetList.setModel(data);
		targetList.revalidate();
	}

	/**
	 * Setter for enumeration.
	 * 
	 * @param enumeration
	 *            The enumeration to set.
	 */
	public void setEnumeration(final ListModel enumeration) {
		this.enumeration = enumeration;

		enumList.setModel(enumeration);
		enumList.revalidate();
	}

	/**
	 * Adds the listener to this panel and all its parts.
	 * 
	 * @param l
	 *            the listener to add
	 */
	@Override
	public void addMouseListener(final MouseListener l) {
		// Listeners are also added to each child, because mouse events over a child go to that
		// child and not to this panel.
		super.addMouseListener(l);

		dummy1.addMouseListener(l);
		dummy2.addMouseListener(l);
		addto.addMouseListener(l);
		removefrom.addMouseListener(l);
		enumList.addMouseListener(l);
		targetList.addMouseListener(l);
	}

	/**
	 * Removes the listener from this panel and all its parts.
	 * 
	 * @param l
	 *            the listener to remove
	 */
	@Override
	public void removeMouseListener(final MouseListener l) {
		super.removeMouseListener(l);

		dummy1.removeMouseListener(l);
		dummy2.removeMouseListener(l);
		addto.removeMouseListener(l);
		removefrom.removeMouseListener(l);
		enumList.removeMouseListener(l);
		targetList.removeMouseListener(l);
	}

	/**
	 * Registers a veto listener once.
	 * 
	 * @param l
	 *            the listener to add
	 */
	public void addVetoListener(final VetoableChangeListener l) {
		// Duplicates are ignored, so a listener sees each event once.
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	/**
	 * Unregisters a veto listener.
	 * 
	 * @param l
	 *            the listener to remove
	 */
	public void removeVetoListener(final VetoableChangeListener l) {
		listeners.remove(l);
	}

	/**
	 * Returns the veto listener at the given index.
	 * 
	 * @param i
	 *            the index
	 * 
	 * @return the listener
	 */
	protected VetoableChangeListener vetoListenerAt(final int i) {
		return listeners.elementAt(i);
	}

	/**
	 * Notifies all veto listeners; the first veto aborts.
	 * 
	 * @param e
	 *            the event
	 * 
	 * @throws PropertyVetoException
	 *             if a listener vetoes the change
	 */
	protected void fireVetoableEvent(final VetoableEvent e)
			throws PropertyVetoException {
		// The first veto ends the loop. Later listeners are not called, while earlier ones have
		// already accepted the change.
		for (int i = 0; i < listeners.size(); i++) {
			vetoListenerAt(i).vetoableChange(e);
		}
	}

}
