/*
 * A Swing panel that lists named privilege sets on the left, shows an editor for the selected set
 * on the right, and has a toolbar to duplicate or delete the selected set. setContent loads an
 * IndexMap and builds a working vector, newPrivileges, that lines up index for index with it. Each
 * change of list selection saves the panel's edits into that vector and then shows the newly
 * selected set. getContentChanged returns every set whose entries differ from the original,
 * followed by any duplicates appended past the original size. Deletion is only reported, as a
 * property change carrying the selected index. setContent must run before selection or the toolbar
 * is used, because privileges and newPrivileges start null.
 */
package au.jalrara.app.ui.user;

import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.ui.JInfoToolBar;
import au.jalrara.app.ui.JLoggablePanel;
import au.jalrara.app.ui.SwingWindowHandler;
import au.jalrara.app.ui.swing.SimpleSelectTablePanel;
import au.jalrara.app.ui.swing.SingleElementEditDialog;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.containers.TypedProperties;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PrivilegeDialog extends JLoggablePanel implements ActionListener
{
    /**
     * actionPerformed uses these commands to tell the two toolbar buttons apart. The delete
     * command is also the property name of the change event fired on delete.
     */
    private static final String COMMAND_DUPLICTAE_SET = "duplicate-set";
    private static final String COMMAND_DELETE_SET = "delete-set";
    PrivilegeSetActionListener listener;
    /**
     * The original sets keyed by name. List indices are used as indices into this map, so the list
     * must show its keys in valueAt order.
     */
    IndexMap<String,TypedProperties> privileges;
    /**
     * Working copies. The first privileges.size() entries match privileges by index, and any
     * entries after them are duplicates that the list does not show.
     */
    Vector<TypedProperties> newPrivileges;
    JList list; 
    SimpleSelectTablePanel selectionPanel;
    JInfoToolBar toolBar;
    
    public PrivilegeDialog()
    {
        init();
    }
    
    protected void init()
    {
        this.setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        list = new JList();
         
        list.addListSelectionListener(new SetSelectionListener());
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Anonymous subclass whose description and id are always null.
        selectionPanel = new SimpleSelectTablePanel()
        {
            public String getDescription(){return null;}
            public String getId(){return null;}
        };
        
        // --- Tool bar
        toolBar = new JInfoToolBar();
        JButton newSet = new JButton(GUIUtilities.getImageIcon("new_user.gif"));
        newSet.addActionListener(this);
        newSet.setActionCommand(COMMAND_DUPLICTAE_SET);
        newSet.setToolTipText("Duplicate the selected Set");
        toolBar.add(newSet);
        newSet = new JButton(GUIUtilities.getImageIcon("delete_user.gif"));
        newSet.addActionListener(this);
        newSet.setActionCommand(COMMAND_DELETE_SET);
        newSet.setToolTipText("Delete the selected Set");
        toolBar.add(newSet);
        toolBar.setFloatable(false);
        
        mainPanel.add(list, BorderLayout.WEST);
        mainPanel.add(selectionPanel, BorderLayout.EAST);
        mainPanel.add(toolBar, BorderLayout.NORTH);
        this.add(mainPanel, BorderLayout.CENTER);
    }

    
    public void setContent(IndexMap<String,TypedProperties> properties, PrivilegeSetActionListener listener)
    {
        // The working vector is filled in map order, so index i names the same set in the list, in
        // privileges and in newPrivileges.
        newPrivileges = new Vector<TypedProperties>(properties.size());
        for (int i=0; i<properties.size(); i++)
        {
            newPrivileges.add(properties.valueAt(i));
        }
        privileges = properties;
        this.listener = listener;
        String[] names = properties.keyArray(new String[0]);
        list.setListData(names);
        list.revalidate();
        // Vector.elementAt(0) throws ArrayIndexOutOfBoundsException when the map is empty.
        selectionPanel.setContent(newPrivileges.elementAt(0));
        // The shown set is the selected one, which Duplicate copies.
        list.setSelectedIndex(0);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (COMMAND_DUPLICTAE_SET.equals(e.getActionCommand()))
        {
            try
            {
                // Asks for the new set's name. A null result, from a cancelled dialog, ends the
                // action with nothing added.
                SingleElementEditDialog dialog = new SingleElementEditDialog("Create Privilege Set", VALUE_SINGLE, "New Privilege Set");
                dialog.setVisible(true);
                Object res = dialog.getResult();
                if (res == null)
                    return;
                String name = res.toString();
                // Keeps asking until the name is not a key of privileges. Names already given to
                // duplicates in newPrivileges are not checked.
                for (;privileges.containsKey(name);)
                {
                    SwingWindowHandler.showWarn("The choosen name must be unique!", "Unique name exists!", this);
                    dialog = new SingleElementEditDialog("Create Privilege Set", VALUE_SINGLE, "New Privilege Set");
                    dialog.setVisible(true);
                    res = dialog.getResult();
                    if (res == null)
                        return;
                    name = res.toString();
                }
                String desc = name;
                
                // Copies the original set at the selected index from privileges, not the working
                // copy, so edits not yet saved by a selection change are left out of the
                // duplicate.
                TypedProperties tps =  (new TypedProperties(privileges.valueAt(list.getSelectedIndex())));
                tps.setName(name);
                tps.setDescription(desc);
                // Appended after the original entries and not added to the list, so
                // getContentChanged reports it as new.
                newPrivileges.add(tps);
                return;
            }
            catch(Exception ee)
            {
                // Any failure in the dialog or the copy is passed to error with the flag set to
                // true.
                error(ee,true);
                return;
            }
        }
        else if (COMMAND_DELETE_SET.equals(e.getActionCommand()))
        {
            if (SwingWindowHandler.showConfirmation("The choosen set will be deleted Permanentaly, Continue?", this))
            {
                toolBar.setBusy(true);
                // The deletion itself is left to property change listeners. The old value is the
                // selected index and the new value is null, and the toolbar stays busy afterwards.
                this.firePropertyChange(COMMAND_DELETE_SET, new Integer(list.getSelectedIndex()), null);
            }
        }
    }
    
    /**
     * Saves the shown set back into newPrivileges and then shows the working copy of the newly
     * selected set.
     */
    private class SetSelectionListener implements ListSelectionListener
    {
	    public void valueChanged(ListSelectionEvent e)
        {
		    if (!e.getValueIsAdjusting())
            {
			    int index = ((JList)e.getSource()).getSelectedIndex();
                if (index == -1) return;
                // The panel's name tells which set is shown. If that name is not a key of
                // privileges, lastIndex is -1 and the edits are not saved.
                String last = PrivilegeDialog.this.selectionPanel.getName();
                int lastIndex = PrivilegeDialog.this.privileges.keyIndexOf(last);
                // Selecting the set that is already shown keeps the edits in progress.
                if(lastIndex == index)return;// no need to change
                
                if (lastIndex > -1)
                {
                    TypedProperties ps = PrivilegeDialog.this.selectionPanel.getContentAsBoolean();
                    // The name is restored on the set read back from the panel so that it keeps
                    // its key.
                    ps.setName(last);
                    PrivilegeDialog.this.newPrivileges.set(lastIndex,ps);
                }
                PrivilegeDialog.this.selectionPanel.setContent(PrivilegeDialog.this.newPrivileges.elementAt(index));
		    }
	    }
    }
    
    /**
     * Saves the panel the same way the selection listener does, then compares. Example: with 3
     * originals, set 1 edited and one duplicate made, newPrivileges has 4 entries and the result
     * is [edited set 1, duplicate].
     */
    public Vector<TypedProperties> getContentChanged()
    {
        Vector<TypedProperties> changed = new Vector<TypedProperties>();
        String last = selectionPanel.getName();
        int lastIndex = privileges.keyIndexOf(last);
        if (lastIndex > -1)
        {
            TypedProperties ps = selectionPanel.getContentAsBoolean();
            ps.setName(last);
            newPrivileges.set(lastIndex,ps);
        }
        // --- first copy and deal with changed
        for (int i=0;i<privileges.size();i++)
        {
            TypedProperties tps = newPrivileges.elementAt(i);
            // IndexMap has no equals: the sets' entries are compared.
            if (!new HashMap<String,Object>(tps).equals(new HashMap<String,Object>(privileges.valueAt(i))))
            {
                // The original name is copied on, so the caller can match each changed set to its
                // stored set.
                tps.setName(privileges.valueAt(i).getName());
                changed.add(tps);
            }
        }
        // Entries from privileges.size() onward are the duplicates appended by actionPerformed.
        if (newPrivileges.size()>privileges.size())
        {// there were new entries;
            for (int i=privileges.size();i<newPrivileges.size();i++)
            {
                changed.add(newPrivileges.elementAt(i));
            }
        }
        return changed;
    }

}
