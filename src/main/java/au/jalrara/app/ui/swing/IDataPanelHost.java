package au.jalrara.app.ui.swing;

import au.jalrara.app.ui.factory.IComponentDescriptor;

import java.util.Collection;

/**
 * An interface for JDataPanel containers
 */
public interface IDataPanelHost {
    /**
     * Get Data panel associated with this element
     */
    public JDataPanel getDataPanel();

    /**
     * Set a data panel
     * 
     * @param panel
     */
    public void setDataPanel(JDataPanel panel);

    /**
     * Descriptor
     * 
     * @return
     */
    public IComponentDescriptor getDescriptor();

    /**
     * Same signature as the tree node method, so DescriptorTreeElement satisfies it through
     * DefaultMutableTreeNode without extra code.
     */
    public int getChildCount();

    /**
     * Fetch children with an attached data panel
     * 
     * @return
     */
    public Collection getPanelChildren();

    /**
     * Check if it does have children that are panel hosts
     * 
     * @return
     */
    public boolean hasChildrenHosts();

    /**
     * Fetch children host elements
     * 
     * @return
     */
    public Collection getChildrenHosts();

    /**
     * Fetch number of host children
     * 
     * @return
     */
    public int getChildrenHostCount();

    /**
     * Check if immediate children have any with a panel
     * 
     * @return
     */
    public boolean hasPanelChildren();
}
