/*
 * Binds Ctrl+C and Ctrl+V on one Swing component to copy and paste through the system clipboard,
 * and leaves the data handling to subclasses. Key presses reach actionPerformed with an action
 * command. Copy asks doCopy for an object and places it on the clipboard. Paste reads the
 * clipboard as a string, passes it through adjustOrder, offers it to the registered
 * VetoableChangeListeners and then hands it to doPaste. A PropertyVetoException from a listener or
 * a subclass stops the operation, and its message is shown through SwingWindowHandler and logged.
 */
package au.jalrara.app.ui.clipboard;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Loggable;
import au.jalrara.app.ui.SwingWindowHandler;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public abstract class ClipboardAdaptor extends Loggable implements
        ActionListener
{
        private String rowstring,value;
        /**
         * Looked up here and again on every copy; the paste branch reads from whatever this field
         * last held.
         */
        private Clipboard system;
        private StringSelection stsel;
        private JComponent jComponent;
        /**
         * Listeners that may veto a paste; the Vector keeps registration order, which is the order
         * notifyListeners calls them in.
         */
        private Vector<VetoableChangeListener> vetoListener;

        public ClipboardAdaptor(JComponent jcomp) {
                super();
                this.jComponent=jcomp;
                vetoListener = new Vector<VetoableChangeListener>();
                KeyStroke copy, paste;
                if (ApplicationManager.isMacOSX())
                {
                        copy = KeyStroke.getKeyStroke(KeyEvent.VK_C,
                                KeyEvent.CTRL_MASK, false);
                        paste = KeyStroke.getKeyStroke(KeyEvent.VK_V,
                                KeyEvent.CTRL_MASK, false);
                }
                else
                {
                        copy = KeyStroke.getKeyStroke(KeyEvent.VK_C,
                                KeyEvent.CTRL_MASK, false);
                        paste = KeyStroke.getKeyStroke(KeyEvent.VK_V,
                                KeyEvent.CTRL_MASK, false);
                }

                // WHEN_FOCUSED makes the bindings fire only while this component has keyboard
                // focus; the command strings are what actionPerformed tests to tell copy from
                // paste.
                jcomp.registerKeyboardAction(this, "ACTIONCOMMAND_COPY", copy,
                        JComponent.WHEN_FOCUSED);
                jcomp.registerKeyboardAction(this, "ACTIONCOMMAND_PASTE", paste,
                        JComponent.WHEN_FOCUSED);

                system = Toolkit.getDefaultToolkit().getSystemClipboard();
        }

        public void addVetoableChangeListener(VetoableChangeListener l) {
                vetoListener.add(l);
        }

        public void removeVetoableChangeListener(VetoableChangeListener l) {
                vetoListener.remove(l);
        }

        public void actionPerformed(ActionEvent e) {
                if (e.getActionCommand().equalsIgnoreCase("ACTIONCOMMAND_COPY"))
                {

                        try
                        {
                                // A null from doCopy means there is nothing to copy and leaves the
                                // clipboard untouched.
                                Object o = doCopy();

                                if (o != null)
                                {
                                        system = Toolkit.getDefaultToolkit().
                                                getSystemClipboard();
                                        StringSelection strsel = new
                                                StringSelection(o.toString());
                                        // An object that already implements Transferable or
                                        // ClipboardOwner is used as such; otherwise the
                                        // StringSelection of its toString serves as both, so an
                                        // Integer 42 goes onto the clipboard as the text "42".
                                        Transferable t = (o instanceof
                                                Transferable) ? (Transferable) o
                                                : strsel;
                                        ClipboardOwner own = (o instanceof
                                                ClipboardOwner) ? (ClipboardOwner) o
                                                : strsel;
                                        system.setContents(t,own);
                                }
                        }
                        catch (PropertyVetoException pve)
                        {
                                // Only vetoes are caught on the copy path; other runtime
                                // exceptions from doCopy or the clipboard propagate to the caller
                                // of actionPerformed.
                                SwingWindowHandler.showError(pve.getMessage());
                                error(pve);
                        }
                } else if (e.getActionCommand().equalsIgnoreCase(
                        "ACTIONCOMMAND_PASTE"))
                {
                        debug("actionPerformed","Trying to Paste");
                        try
                        {
                                // Requests the plain string flavour; clipboard content that is not
                                // text makes getTransferData throw, and the catch below reports
                                // it.
                                String trstring = (String) (system.getContents(this)).getTransferData(DataFlavor.stringFlavor);

                                debug("String is:"+trstring);
                                trstring = adjustOrder(trstring);
                                //notify listeners if veto (cancel paste)
                                notifyListeners(trstring, e.getActionCommand());
                                // Reached only if no listener vetoed, because a veto exception
                                // jumps straight to the catch and skips doPaste.
                                doPaste(trstring);

                        }
                        catch (Exception ex)
                        {
                                SwingWindowHandler.showError(ex.getMessage());
                                error(ex);
                        }
                }
        }

        /**
         * The event's property name is the action command, its old value null and its new value
         * the pasted data; the first listener that throws ends the loop, so later listeners never
         * see the event.
         */
        protected void notifyListeners(Object transfered, String prop) throws
                PropertyVetoException {
                PropertyChangeEvent event = new PropertyChangeEvent(this, prop,
                        null, transfered);
                for (int i = 0; i < vetoListener.size(); i++)
                {
                        vetoListener.elementAt(i).vetoableChange(event);
                }
        }

        /**
         * Receives the text after adjustOrder and the veto round; a PropertyVetoException thrown
         * here is shown as an error.
         */
        abstract protected void doPaste(Object data) throws
                PropertyVetoException;

        /**
         * Returning null makes actionPerformed skip the clipboard update.
         */
        abstract protected Object doCopy() throws PropertyVetoException;

        public JComponent getJComponent() {
                return jComponent;
        }

        /**
         * Hook applied to the pasted text before listeners and doPaste see it; this default
         * returns it unchanged.
         */
        protected String adjustOrder(String data)
        {
                return data;
        }
}
