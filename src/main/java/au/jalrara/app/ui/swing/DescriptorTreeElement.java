/*
 * Tree node that pairs a component descriptor with an optional JDataPanel, and splits its children
 * into leaves (panel children) and non-leaves (host children). The node's label (user object) is
 * normally the descriptor's nice name. A nice name of the form "ui:ref=<child>" makes the label
 * follow the named child's data, kept in step by insert, remove and updateRef. Inserted children
 * are placed by their "ui:index" attribute. A node's name comes from its descriptor when present,
 * otherwise from setName; path lookups walk child names one level at a time.
 */
package au.jalrara.app.ui.swing;

import au.jalrara.app.ui.UIConstants;
import au.jalrara.app.ui.factory.IComponentDescriptor;
import au.jalrara.app.util.ParserUtils;

import java.util.Collection;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Tree Node that has a descriptor and an optional data panel
 */
public class DescriptorTreeElement extends DefaultMutableTreeNode implements
        IDataPanelHost, UIConstants {
    public static final long serialVersionUID = 12345678901258l;

    private IComponentDescriptor descriptor;
    private JDataPanel dataPanel;

    private String ui_ref = null;
    private String name = null;

    public DescriptorTreeElement() {
        super();
    }

    /**
     * Create element for a descriptor
     * 
     * @param descriptor
     */
    public DescriptorTreeElement(IComponentDescriptor descriptor) {
        this();
        setDescriptor(descriptor);
    }

    public DescriptorTreeElement(IComponentDescriptor descriptor,
            JDataPanel dataPanel) {
        this();
        setDescriptor(descriptor);
        this.dataPanel = dataPanel;
    }

    public void initialise() {

    }

    /**
     * @return the descriptor
     */
    public IComponentDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * @param descriptor
     *          the descriptor to set
     */
    public void setDescriptor(IComponentDescriptor descriptor) {
        this.descriptor = descriptor;
        if (descriptor != null) {
            // A nice name starting with "ui:ref" names a child whose data should become this
            // node's label, and the part after "=" is kept in ui_ref. For example, "ui:ref=title"
            // sets ui_ref to "title". If the split gives no second part, no label is set at all.
            if (descriptor.getNiceName().startsWith("ui:ref")) {
                String[] split = ParserUtils
                        .splitSimple(descriptor.getNiceName(), "=");
                if (split.length > 1) {
                    ui_ref = split[1];
                    // When reached from a constructor there are no children yet, so the label
                    // falls back to the raw nice name until insert or updateRef replaces it.
                    DescriptorTreeElement child = getChild(ui_ref);
                    if (child != null)
                        setUserObject(child.getData());
                    else
                        setUserObject(descriptor.getNiceName());
                }
            } else
                setUserObject(descriptor.getNiceName());
        }
    }

    /**
     * Atach UI to a component
     * 
     * @param c
     */
    public void attachUI(JComponent c) {
        c.add(dataPanel);
    }

    /**
     * @return the data panel
     */
    @Override
    public JDataPanel getDataPanel() {
        return dataPanel;
    }

    /**
     * @param dataPanel
     *          the data panel to set
     */
    @Override
    public void setDataPanel(JDataPanel dataPanel) {
        this.dataPanel = dataPanel;
    }

    @Override
    public Collection getPanelChildren() {
        // Leaves count as panel children whether or not they actually hold a data panel;
        // hasPanelChildren uses the same leaf test.
        Vector list = new Vector();
        for (int i = 0; i < getChildCount(); i++) {
            TreeNode node = getChildAt(i);
            if (node.isLeaf())
                list.add(node);
        }
        return list;
    }

    /**
     * Check if parent has children that have Data Panels
     * 
     * @return
     */
    @Override
    public boolean hasPanelChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            TreeNode node = getChildAt(i);
            if (node.isLeaf()) return true;
        }

        return false;
    }

    /**
     * Check if parent has host elements
     * 
     * @return
     */
    @Override
    public boolean hasChildrenHosts() {
        for (int i = 0; i < getChildCount(); i++) {
            TreeNode node = getChildAt(i);
            if (!node.isLeaf()) return true;
        }

        return false;
    }

    @Override
    public int getChildrenHostCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (!getChildAt(i).isLeaf()) count++;
        }
        return count;
    }

    @Override
    public Collection getChildrenHosts() {
        Vector list = new Vector();
        for (int i = 0; i < getChildCount(); i++) {
            TreeNode node = getChildAt(i);
            if (!node.isLeaf()) list.add(node);
        }
        return list;
    }

    /**
     * Set data to relevant panel
     * 
     * @param data
     */
    public void setData(Object data) {
        // Precondition: a data panel must be set. getData tolerates its absence, but this method
        // does not.
        getDataPanel().setData(data);
    }

    /**
     * @return the name
     */
    public String getName() {
        // A descriptor's name takes priority; the name field only serves nodes without a
        // descriptor, which is why setName ignores calls once a descriptor is set.
        if (getDescriptor() != null)
            return getDescriptor().getName();
        else
            return name;

    }

    /**
     * @param name
     *          the name to set
     */
    public void setName(String name) {
        if (getDescriptor() != null)
            return;
        else
            this.name = name;
    }

    public Object getData() {
        if (getDataPanel() != null)
            return getDataPanel().getValue();
        else
            return null;
    }

    public DescriptorTreeElement getChild(String name) {

        for (int i = 0; i < getChildCount(); i++) {
            // Assumes every child is a DescriptorTreeElement with a non-null name. The first match
            // in child order wins, so a duplicate name hides later children with the same name.
            DescriptorTreeElement child = (DescriptorTreeElement)getChildAt(i);
            if (child.getName().equals(name))
                return child;
        }

        return null;
    }

    @Override
    public void insert(MutableTreeNode child, int childIndex) {
        if (child instanceof DescriptorTreeElement) {
            DescriptorTreeElement elem = (DescriptorTreeElement)child;
            // Assumes the inserted element has a descriptor. A "ui:index" attribute replaces the
            // caller's index with the position computed by extractUIIndex.
            if (elem.getDescriptor().hasAttribute("ui:index"))
                childIndex = extractUIIndex(elem.getDescriptor()
                        .getAttribute("ui:index").getNumericValue().intValue());
            // If the new child is the one this node refers to through ui:ref and it holds valid
            // data, that data becomes this node's label at once.
            if (doRefName() && elem.getName().equals(getRefName()) &&
                    ParserUtils.valid(elem.getData()))
                setUserObject(elem.getData());

        }
        super.insert(child, childIndex);
    }

    @Override
    public void remove(int i) {
        MutableTreeNode node = (MutableTreeNode)getChildAt(i);
        super.remove(i);
        // Removing the referenced child reverts the label to this node's name, not to the nice
        // name it started with.
        if (doRefName() && node instanceof DescriptorTreeElement &&
                ((DescriptorTreeElement)node).getName().equals(getRefName()))
            setUserObject(getName());
    }

    /**
     * Walks names from position start, one segment per tree level. For example, names {"a","b"}
     * with start 0 finds child "a", then that child's child "b". Running past the end returns the
     * node reached, so a start equal to the array length returns this node; any unmatched segment
     * gives null.
     */
    public DescriptorTreeElement getChild(String[] names, int start) {
        if (names.length <= start)
            return this;
        for (int i = 0; i < getChildCount(); i++) {
            DescriptorTreeElement child = (DescriptorTreeElement)getChildAt(i);
            if (child.getName().equals(names[start]))
                return child.getChild(names, start + 1);
        }

        return null;
    }

    protected boolean doRefName() {
        return ParserUtils.valid(getRefName());
    }

    protected String getRefName() {
        return ui_ref;
    }

    /**
     * Nodes without "ui:index" sort as Integer.MAX_VALUE.
     */
    protected int getUIINdex() {
        if (getDescriptor().hasAttribute("ui:index"))
            return getDescriptor().getAttribute("ui:index").getNumericValue()
                    .intValue();
        else
            return Integer.MAX_VALUE;
    }

    /**
     * Returns the first position whose child has a smaller ui:index than the given one, otherwise
     * the end, which keeps children in descending index order. Example: for children indexed 5 and
     * 3, a new index 4 fails against 5, passes against 3, and gives position 1. Children without
     * an index count as MAX_VALUE, so a new index never passes against them.
     */
    protected int extractUIIndex(int index) {
        for (int j = 0; j < getChildCount(); j++) {
            DescriptorTreeElement child = (DescriptorTreeElement)getChildAt(j);
            if (index > child.getUIINdex())
                return j;
        }
        return getChildCount();
    }

    /**
     * Refreshes labels over the whole subtree. A child matching ui:ref with valid data sets both
     * this node's user object and its data panel label, so the data panel must be present whenever
     * such a match occurs.
     */
    public void updateRef() {
        for (int i = 0; i < getChildCount(); i++) {
            DescriptorTreeElement node = (DescriptorTreeElement)getChildAt(i);
            if (doRefName() && node.getName().equals(getRefName()) &&
                    ParserUtils.valid(node.getData())) {
                setUserObject(node.getData());
                getDataPanel().setLabel(String.valueOf(node.getData()));
            }

            node.updateRef();
        }

    }
}
