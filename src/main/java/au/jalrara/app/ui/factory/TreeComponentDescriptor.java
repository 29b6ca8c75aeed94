/*
 * Builds a tree of component descriptors addressed by colon-separated paths such as "a:b:c".
 * addChildAs and getChild split the path and walk it through ensurePath and the array form of
 * getChild, which can create intermediate nodes and replace a plain descriptor on the path with a
 * tree node wrapping it. addChild and removeChild also set or clear the parent link of
 * AbstractComponentDescriptor children, and cloneDescriptor copies the tree recursively.
 */
package au.jalrara.app.ui.factory;

import au.jalrara.app.util.ParserUtils;
import au.jalrara.data.AttributeInfo;

import java.util.Collection;
import java.util.Vector;

/**
 * a tree component
 */
public class TreeComponentDescriptor extends DefaultComponentDescriptor {

    /**
     * Stays null until getChilden creates it, so hasChildren checks for null rather than forcing
     * creation.
     */
    private Vector children = null;

    public TreeComponentDescriptor() {
    }

    public TreeComponentDescriptor(int datatype) {
        super(datatype);

    }
    public TreeComponentDescriptor(int datatype, int uitype){
        super(datatype, uitype);
    }

    public TreeComponentDescriptor(IComponentDescriptor data) {
        super(data);
    }

    protected Collection getChilden() {
        Vector v;
        if (children == null) {
            children = v = new Vector();
        } else {
            v = children;
        }

        return v;
    }

    public boolean hasChildren() {
        if (children != null && children.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Goes through getChilden, so on a fresh node it creates an empty list and returns 0.
     */
    public int getElements() {
        return getChilden().size();
    }

    public IComponentDescriptor getChild(int i) {
        return (IComponentDescriptor) children.elementAt(i);
    }

    /**
     * Appends without a duplicate check, so a descriptor added twice appears twice.
     */
    public IComponentDescriptor addChild(IComponentDescriptor child) {

        getChilden().add(child);
        if (child instanceof AbstractComponentDescriptor)
            ((AbstractComponentDescriptor) child).setParent(this);
        return child;
    }

    /**
     * If the first part is this node's name, the walk starts below it, and a bare name returns
     * this without adding the child. Example: on node root, "root:a:b" finds or creates a, then b
     * under it, and adds the child under b.
     */
    public IComponentDescriptor addChildAs(IComponentDescriptor child, String path) {

        String[] cpath = ParserUtils.split(path, ":");

        if (getName().equals(cpath[0])) {
            if (cpath.length < 2) {
                return this;
            } else {
                return addChildAs(child, cpath, 1);
            }
        } else {
            return addChildAs(child, cpath, 0);
        }
    }

    /**
     * The last path entry names the parent the child is added to, not the child itself.
     */
    public IComponentDescriptor addChildAs(IComponentDescriptor child, String[] path, int start) {

        TreeComponentDescriptor parent = ensurePath(path, start, path.length - 1);
        parent.addChild(child);

        return child;

    }

    protected void removeChild(IComponentDescriptor child) {

        if (child instanceof AbstractComponentDescriptor)
            ((AbstractComponentDescriptor) child).setParent(null);
        getChilden().remove(child);

    }

    /**
     * Children that are not AbstractComponentDescriptor are left out of the copy; cloned children
     * get the new node as their parent through addChild.
     */
    public AbstractComponentDescriptor cloneDescriptor() {

        TreeComponentDescriptor des = (TreeComponentDescriptor)doCloneDescriptor(new TreeComponentDescriptor());
        for (int i = 0; i < getElements(); i++) {
            IComponentDescriptor child = getChild(i);
            if (child instanceof AbstractComponentDescriptor)
                des.addChild(((AbstractComponentDescriptor) child).cloneDescriptor());
        }
        return des;
    }

    /**
     * Walks down the given path, creating missing nodes and turning plain
     * descriptors into tree nodes where needed.
     */
    public TreeComponentDescriptor ensurePath(String[] path, int from, int to) {
        // Recursion stops once from passes to and this node carries the name of the last entry.
        if (from > to && getName().equals(path[to]))
            return this;

        IComponentDescriptor child = getChild(path[from]);
        TreeComponentDescriptor tchild;

        if (child == null) {
            tchild = createChild(path[from]);
            addChild(tchild);
        } else if (!(child instanceof TreeComponentDescriptor)) {
            removeChild(child);
            tchild = new TreeComponentDescriptor(child);
            addChild(tchild);
        } else {

            tchild = (TreeComponentDescriptor) child;
        }
        return tchild.ensurePath(path, from + 1, to);
    }

    /**
     * The new node is not attached here; its ui:PATH attribute stores this parent's getPath()
     * value.
     */
    public TreeComponentDescriptor createChild(String name) {
        TreeComponentDescriptor tchild;

        tchild = new TreeComponentDescriptor();
        tchild.setName(name);
        tchild.addAttribute(new AttributeInfo("ui:PATH", getPath()));

        return tchild;
    }

    public IComponentDescriptor getChild(String child) {
        String[] path = ParserUtils.split(child, ":");
        if (path.length == 1) {
            for (int i = 0; i < getElements(); i++) {
                IComponentDescriptor desc = getChild(i);
                if (desc.getName().equals(child))
                    return desc;
            }
        } else {
            return getChild(path, 0);
        }

        return null;
    }

    /**
     * The first matching name wins, and a missing name at any level returns null without creating
     * nodes.
     */
    public IComponentDescriptor getChild(String[] path, int start) {

        for (int i = 0; i < getElements(); i++) {
            IComponentDescriptor desc = getChild(i);
            if (desc.getName().equals(path[start])) {
                if ((path.length - 1) == start) {
                    return desc;
                } else {

                    if (!(desc instanceof TreeComponentDescriptor)) {
                        // a leaf on the path is replaced by a tree node holding the rest of the path
                        removeChild(desc);
                        desc = new TreeComponentDescriptor(desc);
                        addChild(desc);
                        TreeComponentDescriptor tchild = (TreeComponentDescriptor) desc;
                        // Example: "a:b:c" through leaf a rebuilds a as a tree node, creates b
                        // under it, then adds and returns a new empty descriptor c under b.
                        tchild = tchild.ensurePath(path, start + 1, path.length - 2);
                        DefaultComponentDescriptor dchild = new DefaultComponentDescriptor();
                        dchild.setName(path[path.length - 1]);
                        tchild.addChild(dchild);
                        return dchild;
                    } else {

                        return ((TreeComponentDescriptor) desc).getChild(path, start + 1);
                    }
                }
            }
        }

        return null;
    }
}
