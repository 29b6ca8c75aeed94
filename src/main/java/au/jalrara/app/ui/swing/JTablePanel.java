/*
 * Shows a tree of IDataPanelHost objects as a table. refresh hands a host to the inner
 * ViewPanelModel, which walks that host and its descendant hosts depth-first. It makes one row for
 * each host that has panel children, and each cell holds one child's data panel value.
 * createComponent must run before refresh, because that is where the table and its model are
 * created. A double left click passes the host behind the selected row to the IDataParent given at
 * construction, if there is one.
 */
package au.jalrara.app.ui.swing;

import au.jalrara.data.AttributeInfo;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class JTablePanel extends JParentPanel { 
	
    private JTable table;
    
    /**
     * Receives the host of a double-clicked row. It stays null with the no-argument constructor,
     * and then double clicks do nothing.
     */
    private IDataParent refresher;
    
    /**
     * Assigned only in createComponent, yet refresh and the mouse listener dereference it.
     */
    private ViewPanelModel tablemodel;
    
    public JTablePanel() {
        this.refresher = null;
    }
    
    public JTablePanel(IDataParent r) {
        this.refresher = r;
    }
    
    @Override
    protected JComponent createComponent() {
        JScrollPane scroll = new JScrollPane();
        // The model is kept in tablemodel so that refresh and the mouse listener reach the same
        // instance the table displays.
        this.table = new JTable(this.tablemodel = new ViewPanelModel());
        scroll.getViewport().add(table);
        table.addMouseListener(new TableMouseListener());
        return scroll;
    }
    
    /**
     * The cast expects getValueComponent to return the JScrollPane that createComponent builds.
     */
    protected JScrollPane getScollComponent() {
        return (JScrollPane) getValueComponent();
    }
    
        
    @Override
    protected void initialiseComponent() {
        
    }
    
    public void setData(AttributeInfo data) {   
    }
    
    @Override
    public String getValue() {
        return null;
    }
    
    @Override
    public void setValue(String value) {
    }

    /**
     * Replaces the table contents with rows built from the given host, then validate re-lays out
     * the scroll pane around the new structure.
     */
    public void refresh(IDataPanelHost host) {
        tablemodel.setHost(host);
        getScollComponent().validate();
    }
    
    protected class TableMouseListener extends MouseAdapter {
        
        @Override
        public void mouseClicked(MouseEvent e) {
            // A click count above one accepts any double or faster click, but only with the left
            // button.
            if (e.getClickCount() > 1 &&
                e.getButton() == MouseEvent.BUTTON1) {
                
                // The row comes from the table's selection, which the first click has set, not
                // from the mouse position; -1 means nothing is selected.
                int row = table.getSelectedRow();
                if (row > -1 && refresher != null) {
                    refresher.refresh(tablemodel.getRowElementAt(row));
                }
            }
        }
    }
    
    protected class ViewPanelModel extends AbstractTableModel {
        
        protected IDataPanelHost host;
        
        /**
         * One Vector of child panel hosts per row; rowhosts holds the owning host at the same
         * index, since both are always added to together.
         */
        protected Vector list;
        
        protected Vector rowhosts;
        
        /**
         * Width of the widest row, so shorter rows leave their trailing cells empty.
         */
        protected int ncol;
        
        protected ViewPanelModel() {
            super();
            this.ncol = 0;
        }
        
        public void setHost(IDataPanelHost h) {
            this.host = h;
            // h must not be null, since it is dereferenced here. The children hosts are read now
            // but walked only after the root's own row is added, so that row always comes first.
            Collection h_hostpanels = host.getChildrenHosts();
            this.list = new Vector();
            this.rowhosts = new Vector();
            this.ncol = 0;
            if (this.host.hasPanelChildren()) {
                this.rowhosts.add(this.host);
                Collection nodechildren = this.host.getPanelChildren();
                // A Vector returned by getPanelChildren is kept as the row itself; any other
                // collection is copied so that getRow can cast it to Vector.
                if (nodechildren instanceof Vector) {
                    this.list.add(nodechildren);
                } else {
                    this.list.add(new Vector(nodechildren));
                }
            }
            
            extractChildren(h_hostpanels.iterator(), list);
            
            // Example: a root with 2 panel children, a child host with 3 and a grandchild with 1
            // give rows of sizes 2, 3 and 1, so ncol is 3.
            for (int i=0; i < this.list.size(); i++) {
                if (ncol < ((Vector) list.elementAt(i)).size()) {
                    ncol = ((Vector) list.elementAt(i)).size(); 
                }
            }
            // This fires a structure change rather than a data change, because the column count
            // may differ and the JTable must rebuild its columns.
            fireTableStructureChanged();
        }
        
        /**
         * Pre-order recursion: a host's row comes before its descendants' rows. A host without
         * panel children adds no row, but its descendants are still visited.
         */
        protected void extractChildren(Iterator it, Vector list) {
            while(it.hasNext()) {
                IDataPanelHost node = (IDataPanelHost) it.next();
                if (node.hasPanelChildren()) {
                    rowhosts.add(node);
                    Collection nodechildren = node.getPanelChildren();
                    if (nodechildren instanceof Vector) {
                        list.add(nodechildren);
                    } else {
                        list.add(new Vector(nodechildren));
                    }
                }
                if (node.hasChildrenHosts()) {
                    extractChildren(node.getChildrenHosts().iterator(), list);
                }
            }
        }
        
        public int getRowCount() {
            // Before the first setHost, list is still null, so the table reports no rows.
            if (host != null) {
                return this.list.size();
            } else {
                return 0;
            }
        }
        
        public IDataPanelHost getRowElementAt(int i) {
            return (IDataPanelHost) this.rowhosts.elementAt(i);
        }
 
        
        public int getColumnCount() {
            return ncol;
        }
        
        protected Vector getRow(int i) {
            return (Vector) list.elementAt(i);
        }
        
        protected String getCol(Vector row, int col) {
            // rows may be shorter than the widest row
            if (col >= row.size()) {
                return null;
            }
            // Each cell is the value of the row element's data panel. In the example above, cell
            // (2, 0) reads the grandchild row's only element, and cell (2, 1) is null.
            return ((IDataPanelHost) row.elementAt(col)).getDataPanel().getValue(); 
        }
        
        public Object getValueAt(int row, int column) {
            return getCol(getRow(row), column);
        }
}


}
