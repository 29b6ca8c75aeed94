package au.jalrara.app.ui;

import au.jalrara.app.util.event.BusyEvent;
import au.jalrara.app.util.event.BusyListener;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JToolBar;

import org.jdesktop.swingx.JXBusyLabel;

/**
 * Description : A tool bar that displays a busy icon, when the application
 * is busy, located just at the right side.
 *
 */
public class JInfoToolBar extends JToolBar
implements BusyListener {
    
    private JXBusyLabel busyLabel = null;
    
    public JInfoToolBar(int orientation) {
        this(null, orientation);
    }
    
    public JInfoToolBar(String name) {
        this(name,HORIZONTAL);
    }
    
    public JInfoToolBar(String name, int orientation) {
        super(name,orientation);
        addBusyLabel();
    }
    
    public JInfoToolBar() {
        this(null,HORIZONTAL);
    }
    
    protected void addBusyLabel() {
        busyLabel = new JXBusyLabel(new Dimension(16,16));
        // This add goes through addImpl, which also appends the glue and the busy label after the
        // spacer.
        add(new JLabel(" ")); // add separator
        // The label stays hidden until setBusy(true) or a busy event shows it.
        busyLabel.setVisible(false);
    }
    
    public void setMessage(String message) {
        busyLabel.setToolTipText(message);
    }
    
    public void busyStatus(BusyEvent e) {
        if (e.isBusy()) {
            setBusy(true);
            busyLabel.setToolTipText(e.getMessage());
        }
        else {
            setBusy(false);
            busyLabel.setToolTipText(null);
        }
    }
    public void setBusy(boolean b) {
        busyLabel.setVisible(b);
        busyLabel.setBusy(b);
    }
    
    public void busyStatusIncrement(Object source, int currentIncrement, String message) {
        // The tooltip changes only for a positive increment, but the toolbar is always set busy.
        if (currentIncrement>0) {
            busyLabel.setToolTipText(message);
        }
        setBusy(true);
    }
    /**
     * Keeps a glue and the busy label placed after the last added component.
     */
    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        int i = getComponentIndex(busyLabel);
        // The glue always sits just before the label, so both are removed before the new component
        // is inserted.
        if (i>0) {
            remove(i);
            remove(i-1);
        }
        if (index>getComponentCount()) {
            index = getComponentCount();
        }
        super.addImpl(comp,constraints,index);
        // Whatever the index, the glue and label are placed after the last component.
        super.addImpl(Box.createHorizontalGlue(), null, getComponentCount());
        super.addImpl(busyLabel, null, getComponentCount());
    }
}
