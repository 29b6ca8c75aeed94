package au.jalrara.dmpl.ui;

import javax.swing.event.ChangeListener;

/**
 * A change (depending on the input) have occurred in the control panel.
 *
 */
public interface ControlChangeListener extends ChangeListener {
    
    /**
     * A time of display (i.e. time index) has been changed for a data handler.
     */
    public void timeChanged(DataChangeEvent changeEvent);
    
    /**
     * A depth of view (i.e. depth index) has been changed for a data handler.
     */
    public void heightChanged(DataChangeEvent changeEvent);
}
