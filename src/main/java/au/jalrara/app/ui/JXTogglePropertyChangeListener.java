/*
 * Keeps a group of SwingX task panes working as an accordion by listening to each pane's property
 * changes. Whenever one pane is collapsed or expanded, it sets the collapsed state of every pane
 * so that afterwards exactly one is open. The constructors and addPane attach this listener to
 * each pane and start with the first pane open and the rest collapsed; the Vector constructor
 * leaves the first pane's state as it is. Calling setCollapsed on a pane fires further property
 * changes back into propertyChange, so the updating flag marks changes made by this class and
 * those echoes are ignored.
 */
package au.jalrara.app.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import org.jdesktop.swingx.JXTaskPane;

/**
 * Encapsulates a mechanism for controlling a number of task panes in the grip
 * of a toggle object. A set of task panes is collapsed and expanded in a round
 * robin such that only one is expanded at a time.
 * 
 *
 */
public class JXTogglePropertyChangeListener implements PropertyChangeListener {

	/**
	 * True while this class is changing panes itself; propertyChange returns at once while it is
	 * set.
	 */
	private boolean updating = false;
	private Vector<JXTaskPane> paneGroup;

	public JXTogglePropertyChangeListener() {
		paneGroup = new Vector<JXTaskPane>();
	}

	public JXTogglePropertyChangeListener(JXTaskPane[] panes) {
		paneGroup = new Vector<JXTaskPane>();
		if (panes == null) {
			return;
		}

		updating = true;

		for (int i = 0; i < panes.length; i++) {
			paneGroup.add(panes[i]);
			panes[i].setCollapsed(!(i == 0));
			panes[i].addPropertyChangeListener(this);
		}

		updating = false;
	}

	public JXTogglePropertyChangeListener(Vector<JXTaskPane> panes) {
		if (panes == null) {
			paneGroup = new Vector<JXTaskPane>();
		} else {
			// The caller's vector is kept as the group itself, so later changes the caller makes
			// to it also change the group.
			paneGroup = panes;
		}

		if (paneGroup.isEmpty()) {
			return;
		}

		updating = true;

		paneGroup.elementAt(0).addPropertyChangeListener(this);
		for (int i = 1; i < paneGroup.size(); i++) {
			JXTaskPane pane = paneGroup.elementAt(i);
			pane.setCollapsed(true);
			pane.addPropertyChangeListener(this);
		}

		updating = false;
	}

	/**
	 * The first pane added to an empty group is opened and later ones are collapsed. The listener
	 * is attached only after the collapsed state is set.
	 */
	public void addPane(JXTaskPane p) {
		if (!paneGroup.isEmpty()) {
			p.setCollapsed(true);
		} else {
			p.setCollapsed(false);
		}

		paneGroup.add(p);

		p.addPropertyChangeListener(this);
	}

	public void removePane(JXTaskPane p) {
		paneGroup.remove(p);
		p.removePropertyChangeListener(this);
	}

	/**
	 * Returns the pane's index in the group; a pane not in the group raises a RuntimeException.
	 */
	private int findPane(JXTaskPane pane) {
		int i = paneGroup.indexOf(pane);
		if (i > -1) {
			return i;
		}

		throw new RuntimeException(
				"JXTogglePropertyChangeListener.findPane: Unknown task pane");
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (updating) {
			return;
		}

		if (paneGroup == null) {
			return;
		}

		updating = true;

		if ("collapsed".equals(evt.getPropertyName())) {
			JXTaskPane pane = (JXTaskPane) evt.getSource();
			boolean collapsed = pane.isCollapsed();

			int paneIndex = findPane(pane);
			// Wraps around to the start: with three panes, collapsing pane 2 opens pane 0. With a
			// single pane the next index is the pane itself, so a lone pane that is collapsed is
			// reopened.
			int nextPaneIndex = (paneIndex + 1) % paneGroup.size();

			// Expanding a pane keeps that pane open; collapsing it passes the open slot to the
			// next pane.
			int showPaneIndex = collapsed ? nextPaneIndex : paneIndex;

			for (int i = 0; i < paneGroup.size(); i++) {
				boolean collapse = !(i == showPaneIndex);
				pane = paneGroup.elementAt(i);
				pane.setCollapsed(collapse);
			}
		}

		updating = false;
	}
}
