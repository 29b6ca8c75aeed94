/*
 * Builds a Swing frame from descriptors read through the inherited parser. initui rebuilds the
 * menu bar with File actions and, when initialised, calls initComponents. initComponents lays each
 * visual descriptor into a GridBagLayout on the root panel and keeps non-visual ones aside. The
 * frame, the content panel and the data descriptor vector are each created on first access by
 * their getters and then shared. The Save, Quit and Save and Quit menu items and the window-close
 * events lead to doSave and doShutdown, and wiring each component to its data is delegated to the
 * "SWING" component factory.
 */
package au.jalrara.app.ui.swing;

import au.jalrara.app.Args;
import au.jalrara.app.ui.JXLoggableFrame;
import au.jalrara.app.ui.SwingWindowHandler;
import au.jalrara.app.ui.factory.GUIApplicationAssembler;
import au.jalrara.app.ui.factory.IComponentDescriptor;
import au.jalrara.app.ui.factory.IObjectDescriptor;
import au.jalrara.data.AttributeInfo;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public abstract class SwingAppAssembler extends GUIApplicationAssembler implements WindowListener, ActionListener {


    /**
     * Created on first call to getWindow and reused afterwards, so code that goes through
     * getWindow never sees null.
     */
    protected JFrame frame = null;
    /**
     * Set by getRootContainer, which also installs it as the frame's content pane the first time.
     */
    protected JPanel contentPane;
    /**
     * Kept in step with the frame's own menu bar by setMenuBar, so getMenuBar returns what the
     * frame shows.
     */
    protected JMenuBar mMenu;

    /**
     * Holds the non-visual descriptors collected by initComponents; it is cleared at the start of
     * each build, so rebuilding does not accumulate duplicates.
     */
    protected Vector dataDescriptors = null;


    public SwingAppAssembler() {
    }

    public SwingAppAssembler(Args args) {
        super(args);
    }


    /**
     * Builds the menu bar and, if the assembler is initialised, the UI
     * components. Returns true if done, false otherwise.
     * 
     */
    @Override
    protected boolean initui() {
        // add file menu options
        if (getMenuBar() != null) {
            // Reusing and clearing the existing bar means repeated initui calls replace the File
            // menu rather than stacking a second one.
            getMenuBar().removeAll();
        } else {
            setMenuBar(new JMenuBar());
        }

        // Removing before adding keeps a single registration of this listener, so repeated initui
        // calls do not make one close event run the save and shutdown handlers several times.
        getWindow().removeWindowListener(this);
        getWindow().addWindowListener(this);

        //file menu
        JMenu fileMenu = new JMenu("File");
        addMenu(fileMenu);
        // Quit is created first but added after the separator, so it ends up as the last File menu
        // entry.
        JMenuItem quitMenu = new JMenuItem("Quit");
        quitMenu.setActionCommand("ACTIONCOMMAND_QUIT");
        quitMenu.addActionListener(this);

        JMenuItem saveMenu = new JMenuItem("Save");
        saveMenu.setActionCommand("ACTIONCOMMAND_SAVE");
        saveMenu.addActionListener(this);
        fileMenu.add(saveMenu);
        saveMenu.setEnabled(isInitialised()); // only enabled if init'd successfully

        saveMenu = new JMenuItem("Save and Quit");
        saveMenu.setActionCommand("ACTIONCOMMAND_QUITSAVE");
        saveMenu.addActionListener(this);
        fileMenu.add(saveMenu);
        saveMenu.setEnabled(isInitialised()); // only enabled if init'd successfully

        fileMenu.addSeparator();
        fileMenu.add(quitMenu);

        // With no descriptor loaded, a placeholder label is shown and false is returned, while the
        // menu is still built so Quit remains usable.
        if (!isInitialised()) {
            getRootContainer().add(new JLabel("No Descriptor Loaded!"));
            return false;
        }

        // initComponents reaches its end only with true, so a successful initialisation always
        // reports true here.
        return initComponents();
    }


    /**
     * Walks the parser's descriptors from index 0 to getSize() - 1. Each visual descriptor gets a
     * component from extractComponent, grid constraints from its ui: attributes, optional scroll
     * wrapping, and then a call to assembleComponent. An exception for one descriptor is passed to
     * error and the loop moves on, so the remaining descriptors are still placed.
     */
    protected boolean initComponents() {
        // add components to the panel using the current parser

        // how many components
        int size = getParser().getSize();
        // Logged before removeAll, so the count reflects the previous build or the placeholder
        // label, not the components about to be added.
        log("number of component in window: " + getRootContainer().getComponentCount() + " " + getRootContainer(), GUI);

        GridBagLayout layout = new GridBagLayout();
        // One constraints object is reused for every component; GridBagLayout.setConstraints
        // stores a copy, which is why every field is reset in each branch below, since otherwise a
        // value from the previous descriptor would carry over.
        GridBagConstraints constr = new GridBagConstraints();
        constr.insets = new Insets(5,5,5,5);

        // Clearing the panel and the descriptor vector first makes a rebuild replace the layout
        // rather than append to it.
        getRootContainer().removeAll();
        getDataDescriptors().clear();
        getRootContainer().setLayout(layout);

        // add components to the panel
        for (int i = 0; i < size; i++) {
            try {
                // some component
                IObjectDescriptor objectdesc = getParser().getComponent(i);
                // visual components are laid out in the root container
                if (objectdesc instanceof IComponentDescriptor) {

                    // descriptor
                    IComponentDescriptor descriptor = (IComponentDescriptor) objectdesc;

                    // Created before the attributes are read; an unrecognised UI type still yields
                    // an empty JLabel, so the layout code always has a component.
                    JComponent c = extractComponent(descriptor);
                    AttributeInfo info;

                    // number of columns across (default 1 if not set)
                    info = descriptor.getAttribute("ui:cols");
                    if (info != null) {
                        // For example ui:cols of 2 spans two grid columns; intValue truncates, so
                        // 2.7 also becomes 2.
                        constr.gridwidth = info.getNumericValue().intValue();
                    } else {
                        constr.gridwidth = 1;
                    }

                    // number of rows down (default 1 if not set)
                    info = descriptor.getAttribute("ui:rows");
                    if (info != null) {
                        // get the value from the AttributeInfo
                        constr.gridheight = info.getNumericValue().intValue();
                    } else {
                        constr.gridheight = 1;
                    }

                    // x weighting
                    info = descriptor.getAttribute("ui:widthw");
                    if (info != null) {
                        // get the value from the AttributeInfo
                        constr.weightx = info.getNumericValue().doubleValue();
                    } else {
                        // With no weight attributes every component gets weight 1, so extra space
                        // is shared equally among them.
                        constr.weightx = 1;
                    }

                    // y weighting
                    info = descriptor.getAttribute("ui:heightw");
                    if (info != null) {
                        // get the value from the AttributeInfo
                        constr.weighty = info.getNumericValue().doubleValue();
                    } else {
                        constr.weighty = 1;
                    }

                    // grid x
                    info = descriptor.getAttribute("ui:xpos");
                    if (info != null) {
                        // get the value from the AttributeInfo
                        constr.gridx = info.getNumericValue().intValue();
                    } else {
                        // RELATIVE places the component just after the previously added one, so
                        // descriptors without positions flow in parser order.
                        constr.gridx = GridBagConstraints.RELATIVE;
                    }

                    // grid y
                    info = descriptor.getAttribute("ui:ypos");
                    if (info != null) {
                        // get the value from the AttributeInfo object
                        constr.gridy = info.getNumericValue().intValue();
                    } else {
                        constr.gridy = GridBagConstraints.RELATIVE;
                    }

                    constr.anchor = GridBagConstraints.NORTHWEST;
                    constr.fill = GridBagConstraints.BOTH;

                    info = descriptor.getAttribute("ui:scroll");
                    // The constraints go on the scroll pane when wrapping, because the scroll
                    // pane, not c, is the direct child of the root container.
                    if ((info != null) && (isTrue(info.getStringValue()))) {
                        JScrollPane scroll = new JScrollPane();
                        scroll.getViewport().add(c);
                        getRootContainer().add(scroll);
                        layout.setConstraints(scroll, constr);
                    } else {
                        getRootContainer().add(c);
                        layout.setConstraints(c, constr);
                    }
                    // now associate underlying object if needed
                    assembleComponent(getRootContainer(), c, descriptor);
                } else {
                    // keep non-visual descriptors, as in data sources
                    getDataDescriptors().add(objectdesc);
                }
            } catch (Exception e) {
                // Reported per descriptor; the build continues and still ends by returning true.
                error(e);
            }
        }

        // Packing sizes the frame to the preferred sizes of the newly laid-out components.
        getWindow().pack();
        getRootContainer().repaint();
        return true;
    }

    @Override
    protected void startUI() {
        // Only makes the frame visible; all building happens in initui.
        getWindow().setVisible(true);
    }

    @Override
    protected void doShutdown() {
        // hide window and run shutdown

        getWindow().setVisible(false);
        // The window is hidden before the base shutdown runs.
        super.doShutdown();
    }



    protected JPanel getRootContainer() {
        if (contentPane == null) {
            contentPane = new JPanel();
            // The first call replaces whatever content pane the frame had.
            getWindow().setContentPane(contentPane);
        }
        return contentPane;
    }

    protected JMenu getFileMenu() {
        // Index 0 is the File menu, because initui adds it first after clearing or creating the
        // bar.
        return getMenu(0);
    }

    protected JMenuBar getMenuBar() {
        return mMenu;
    }

    protected void setMenuBar(JMenuBar menu) {
        // getWindow creates the frame if needed, so the menu bar can be set before anything else
        // is built.
        JFrame window = getWindow();
        mMenu = menu;
        window.setJMenuBar(menu);
    }

    protected JMenu getMenu(int i) {
        return getMenuBar().getMenu(i);
    }

    protected JFrame getWindow() {
        if (frame == null) {
            frame = new JXLoggableFrame();
            return frame;
        } else {
            return frame;
        }
    }


    protected void addMenu(JMenu c) {
        getMenuBar().add(c);
    }



    protected void assembleComponent(Container root, JComponent c, IComponentDescriptor descriptor) {
        // Without a registered "SWING" factory the component stays in the layout with no
        // underlying object attached, and only a PANIC log records it.
        if (getAppComponentFactory("SWING") != null) {
            getAppComponentFactory("SWING").assembleComponent(root, c, descriptor);
        } else {
            log("Don't have a AppComponentFactory for SWING!!", PANIC);
        }
    }

    protected void finalizeComponents(Container root, Collection descriptors, Object data) {
        if (getAppComponentFactory("SWING") != null) {
            // The same fallback applies here: if no "SWING" factory is registered, nothing is
            // finalised and only a PANIC log records it.
            getAppComponentFactory("SWING").finalizeComponents(root, descriptors, data);
        } else {
            log("Don't have a AppComponentFactory for SWING!!", PANIC);
        }
    }


    // override if you want to verify save by another method
    protected boolean doVerifySave() {
        // A Swing confirmation dialog titled "Quit Confirmation" decides whether the close
        // handlers save.
        return SwingWindowHandler.showConfirmation("Save Changes?", "Quit Confirmation", null);
    }


    public void windowOpened(WindowEvent e) {
    } // window opened

    public void windowClosed(WindowEvent e) {
        // window closed
        if (isInitialised() && doVerifySave()) {
            // Saving is offered only when initialised; shutdown follows in every case.
            doSave();
        }

        doShutdown();
    }


    /**
     * Like windowClosed, this offers to save only when initialised.
     */
    public void windowClosing(WindowEvent e) {
        // window is closing
        if (isInitialised() && doVerifySave()) {
            // Same sequence as windowClosed: save if initialised and confirmed, then shut down
            // regardless.
            doSave();
        }

        doShutdown();
    }

    public void windowIconified(WindowEvent e) {
    } // window iconified

    public void windowDeiconified(WindowEvent e) {
    } // window deiconified


    public void windowActivated(WindowEvent e) {
    } // window activated


    public void windowDeactivated(WindowEvent e) {
    } // window deactivated


    public void actionPerformed(ActionEvent e) {

        // These strings must match the action commands set in initui.
        if ("ACTIONCOMMAND_QUIT".equals(e.getActionCommand())) {
            doShutdown();
        } else if ("ACTIONCOMMAND_QUITSAVE".equals(e.getActionCommand())) {
            // Save and Quit saves without the confirmation prompt that the window-close path uses.
            doSave();
            doShutdown();
        } else if ("ACTIONCOMMAND_SAVE".equals(e.getActionCommand())) {
            doSave();
        }
    }

    /**
     * retrieves an appropriate UI component based on the parameters
     * 
     * @param des The ComponentDescriptor
     * @return the UI
     */
    public JComponent extractComponent(IComponentDescriptor des) {
        // what type are we dealing with here?
        if (isType(des.getUIType(), UI_TREE)) {
            // Starts with a single "root" node; false makes the tree treat nodes without children
            // as leaves.
            return new JTree(new DefaultMutableTreeNode("root"), false);
        } else if (isType(des.getUIType(), UI_PANE)) {
            // isType matches the pane family, then exact comparison picks split or tabbed panes;
            // any other pane type becomes a plain JPanel.
            if (des.getUIType() == UI_SPLITPANE) {
                return new JSplitPane();
            } else if (des.getUIType() == UI_TPANE) {
                return new JTabbedPane();
            } else {
                return new JPanel();
            }
        } else if (isType(des.getUIType(), UI_TABLE)) {
            return new JTable();
        } else if (isType(des.getUIType(), UI_LIST)) {
            return new JList();
        }
        // Unmatched types log a warning and yield an empty JLabel, so the caller still gets a
        // component.
        log("Cannot establish UI type! " + des.getUIType(), WARN);
        return new JLabel();
    }

    /**
     * @return the dataDescriptors
     */
    protected Vector getDataDescriptors() {
        // Created on first use, so initComponents can clear it even on the first build.
        if (dataDescriptors == null) {
            dataDescriptors = new Vector();
        }
        return dataDescriptors;
    }

}
