/*
 * createComponent builds a scroll pane whose viewport shows portpanel. refresh fills portpanel
 * with each child host's data panel in one column, logs the counts, and validates the scroll pane.
 * The refreshed flag makes refresh a one-time operation per panel instance.
 */
package au.jalrara.app.ui.swing;

import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * JParent panel shows the data panels of a host's children in a scrollable
 * column
 */
public class JParentPanel extends JLabelPanel implements IDataParent {

    public static final long serialVersionUID = 12345678901252L;

    /**
     * Created in createComponent; refresh uses it, so createComponent must have run before
     * refresh.
     */
    private JPanel portpanel;

    /**
     * Package-private; once true, refresh returns immediately and later changes to the host's
     * children are not shown.
     */
    boolean refreshed = false;

    public JParentPanel() {
    }

    public JParentPanel(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
    }

    public JParentPanel(LayoutManager layout) {
        super(layout);
    }

    public JParentPanel(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
    }

    /**
     * @see au.jalrara.app.ui.swing.JLabelPanel#createComponent()
     */
    @Override
    protected JComponent createComponent() {
        JScrollPane scroll = new JScrollPane();
        portpanel = new JPanel();
        scroll.getViewport().add(portpanel);
        return scroll;
    }

    /**
     * @see au.jalrara.app.ui.swing.JLabelPanel#initialiseComponent()
     */
    @Override
    protected void initialiseComponent() {
        // do nothing

    }
    
    /**
     * The cast holds only while the value component is the scroll pane built in createComponent.
     */
    protected JScrollPane getScollComponent()
    {
        return (JScrollPane) getValueComponent();
    }

	/**
     * Adds the children's data panels once; later calls do nothing.
     * 
     * @param host
     */
    public void refresh(IDataPanelHost host) {
        if (refreshed)
            return;
        Collection list = host.getPanelChildren();
        Iterator it = list.iterator();
        // One column with size + 1 rows and a 5-pixel vertical gap; for example, 3 children give a
        // 4-row grid whose last cell stays empty.
        portpanel.setLayout(new GridLayout(list.size() + 1, 1, 0, 5));
        while (it.hasNext())
            portpanel.add(((IDataPanelHost) it.next()).getDataPanel());
        // Reports the child count, the descriptor name, how many components portpanel now holds,
        // and the host's child count.
        log(new StringBuilder("Added  ").append(list.size()).append(
                " elements at parent: ").append(getDescriptor().getName())
                .append(" elements: ").append(portpanel.getComponentCount())
                .append(" node: ").append(host.getChildCount()).toString(),
                GUI);
        getScollComponent().validate();
        // Set only after the panels are added, so a repeated call cannot add them a second time.
        refreshed = true;
    }
 
}
