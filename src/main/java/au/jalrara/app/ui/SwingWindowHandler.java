/*
 * Gathers the application's Swing helpers behind one lazily created shared instance. Static
 * methods wrap JOptionPane message, confirmation and help dialogs, and share a single JFileChooser
 * whose last approved open and save directories persist in static fields across calls. Other
 * static methods compute centred positions, resize top-level windows, and lift components out of
 * their parent into their own JFrame, putting them back when that frame closes. Instance methods
 * register only Window objects by name through the Manager base class, cache images and icons by
 * name in imageRefs, and pass UI policy checks to a static delegate when one is set. Lift-outs are
 * tracked in the static parentRefs map keyed by component, which ParentContainer consults and
 * clears on close.
 */
package au.jalrara.app.ui;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.text.StringSupport;
import au.jalrara.app.ui.policy.ActionPolicy;
import au.jalrara.app.ui.policy.UIPolicyEvent;
import au.jalrara.app.ui.policy.UIPolicyManager;
import au.jalrara.app.util.Manager;
import au.jalrara.app.util.NetIOUtils;
import au.jalrara.app.util.ParserUtils;
import au.jalrara.app.util.SuffixFilenameFilter;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.media.MediaUtils;

import java.applet.Applet;
import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.jdesktop.swingx.JXBusyLabel;
import org.jdesktop.swingx.JXDialog;
import org.jdesktop.swingx.icon.EmptyIcon;
import org.jdesktop.swingx.painter.BusyPainter;

/**
 * WindowHandler is the UI Manager for the Application. It also handles the UI policy.
 */
public class SwingWindowHandler extends Manager implements IWindowHandler, UIPolicyManager {
    
    /**
     * Holds the shared instance, created on the first getInstance call and returned by every later
     * one.
     */
    private static SwingWindowHandler _THIS = null;

    public static String[] DEFAULTIMAGEPATH = {"au/jalrara/images/", "au/jalrara/app/ui/images/"};

    /**
     * Key prefix that separates ImageIcon entries from BufferedImage entries in imageRefs. An
     * image cached under "a.gif" has its icon cached under "ICON_a.gif".
     */
    public static String ICONPREFIX = "ICON_";

    /**
     * Extra class-path prefixes that createImage tries in order, through the application class
     * loader, when the path does not resolve as a resource of this class.
     */
    protected static Vector<String> imagePaths = new Vector<String>();

    /**
     * Maps each lifted-out component (the key) to the ParentContainer that remembers where it came
     * from. An entry's presence marks the component as currently lifted out, and ParentContainer
     * removes the entry when the lift-out window closes.
     */
    private static IndexMap parentRefs = new IndexMap();

    /**
     * Per-instance cache of loaded images and icons, keyed by name. ICONPREFIX describes how the
     * two kinds share it.
     */
    private IndexMap imageRefs = new IndexMap();

    /**
     * One chooser shared by every open, save and directory dialog, created on first use. Settings
     * made by one call persist into the next, so each method sets the title and selection mode it
     * needs before showing the dialog.
     */
    private static JFileChooser m_fchooser;

    /**
     * Last directory in which an open or directory dialog was approved. It stays null until the
     * first approval, and setCurrentDirectory(null) then points the chooser at the user's default
     * directory.
     */
    private static File m_odir = null;

    /**
     * Last directory in which a save dialog was approved. selectFilteredFiles seeds it from m_odir
     * while it is still null.
     */
    private static File m_sdir = null;

    /**
     * Pixel width that StringSupport uses when wrapping message text into HTML for dialogs.
     */
    public static double MAX_MESSAGEWIDTH = 220;

    /**
     * Optional delegate for policy decisions. While it is null, events are dropped and testPolicy
     * allows everything.
     */
    private static UIPolicyManager uiPolicyManager = null;

    /**
     * Created lazily by getProgressDialog and reused by every later call.
     */
    private static ProgressDialog __PROGRESSDIALOG = null;

    SimpleDateFormat sdf;

    /**
     * HTML help text holding a table of SimpleDateFormat pattern letters, suitable for display in
     * a JLabel such as the one showHelp builds.
     */
    public static final String DATE_FORMAT_HELP = "<html><body>"
            + "<h4>Date and Time Patterns</h4>  <p>Date and time formats are specified by <em>date and time pattern</em> strings. "
            + "Within date and time pattern strings, unquoted letters from  'A' to 'Z' and from 'a' to 'z' are interpreted as pattern letters representing the components of a date or time string. "
            + "Text can be quoted using single quotes ' to avoid interpretation. '' represents a single quote. "
            + "All other characters are not interpreted; they're  simply copied into the output string during formatting or matched against the input string  during parsing. "
            + "<p>  The following pattern letters are defined (all other characters from 'A' to 'Z' and from 'a' to 'z' are reserved):  "
            + "<blockquote><table border=0 cellspacing=3 cellpadding=0 summary=\"Chart shows pattern letters, date/time component, presentation, and examples.\">"
            + "<tr bgcolor=\"#ccccff\"><th align=left>Letter</th><th align=left>Date or Time Component</th> <th align=left>Presentation<th align=left>Examples</th>"
            + "<tr><td>G</td><td>Era designator</td><td><a href=\"#text\">Text</a></td><td>AD</td> </tr>"
            + "<tr bgcolor=\"#eeeeff\"><td>y</td><td><a href=\"#year\">Year</a></td><td>1996; 96</td></tr>"
            + "<tr><td>M</td><td>Month in year</td><td><a href=\"#month\">Month</a></td><td><code>July; Jul</code>; <code>07</code></td></tr>"
            + "<tr bgcolor=\"#eeeeff\"><td><code>w</code></td><td>Week in year</td><td><a href=\"#number\">Number</a></td><td><code>27</code></td> </tr>"
            + "<tr><td><code>W</code><td>Week in month<td><a href=\"#number\">Number</a></td><td><code>2</code></td></tr>"
            + "<tr bgcolor=\"#eeeeff\"><td><code>D</code></td><td>Day in year</td><td><a href=\"#number\">Number</a></td><td><code>189</code></td></tr>"
            + "<tr><td><code>d</code></td><td>Day in month</td><td><a href=\"#number\">Number</a></td><td><code>10</code></td></tr>"
            + "<tr bgcolor=\"#eeeeff\"><td><code>F</code></td><td>Day of week in month</td><td><a href=\"#number\">Number</a></td><td><code>2</code></td></tr>"
            + "<tr><td><code>E</code></td><td>Day in week</td><td><a href=\"#text\">Text</a></td><td><code>Tuesday</code>; <code>Tue</code></td></tr>"
            + "<tr bgcolor=\"#eeeeff\"><td><code>a</code></td><td>Am/pm marker</td><td><a href=\"#text\">Text</a></td><td><code>PM</code></td></tr>"
            + "<tr><td><code>H</code></td><td>Hour in day (0-23)</td><td><a href=\"#number\">Number</a></td><td><code>0</code></td></tr>"
            + "<tr bgcolor=\"#eeeeff\"><td><code>k</code></td><td>Hour in day (1-24)</td><td><a href=\"#number\">Number</a></td><td><code>24</code></td></tr>"
            + "<tr><td><code>K</code></td><td>Hour in am/pm (0-11)</td><td><a href=\"#number\">Number</a></td><td><code>0</code></td></tr>"
            + "<tr bgcolor=\"#eeeeff\"></td><td><code>h</code></td><td>Hour in am/pm (1-12)</td><td><a href=\"#number\">Number</a></td><td><code>12</code></td></tr>"
            + "<tr><td><code>m</code></td><td>Minute in hour</td><td><a href=\"#number\">Number</a></td><td><code>30</code></td></tr>"
            + "<tr bgcolor=\"#eeeeff\"><td><code>s</code></td><td>Second in minute</td><td><a href=\"#number\">Number</a></td><td><code>55</code></td></tr>"
            + "<tr><td><code>S</code></td><td>Millisecond</td><td><a href=\"#number\">Number</a></td><td><code>978</code></td></tr>"
            + "<tr bgcolor=\"#eeeeff\"></td><td><code>z</code></td><td>Time zone</td><td><a href=\"#timezone\">General time zone</a></td><td><code>Pacific Standard Time</code>; <code>PST</code>; <code>GMT-08:00</code></td></tr>"
            + "<tr><td><code>Z</code></td><td>Time zone</td><td><a href=\"#rfc822timezone\">RFC 822 time zone</a></td><td><code>-0800</code></td></tr>"
            + "</table></body></html>";

    /**
     * Creates the instance on the first call through the assignment inside the conditional, and
     * returns that same object afterwards.
     */
    public static SwingWindowHandler getInstance() {
        return _THIS == null ? _THIS = new SwingWindowHandler() : _THIS;
    }

    /**
     * Handles Fatal Warnings
     * @param message The message to be displayed by the dialog
     * @param origin The Object creating the Warning
     */
    public static void doPanic(Object message, Object origin) {
        // Order matters here. The modal warning blocks until dismissed, then the message is logged
        // at PANIC level under the origin's class, and then the application shuts down. origin
        // must be non-null because its class is read.
        showWarn(message, "Fatal Warning", null);
        ApplicationManager.getInstance().log(PANIC, origin.getClass(),
                String.valueOf(message));
        ApplicationManager.getInstance().shutdown(true);
    }

    /**
     * These overloads fix the title and message type and pass everything else through to
     * showMessage.
     */
    public static void showWarn(Object message) {
        showMessage(message, "Warning", null, JOptionPane.WARNING_MESSAGE);
    }

    public static void showWarn(Object message, Component parentComponent) {
        showMessage(message, "Warning", parentComponent, JOptionPane.WARNING_MESSAGE);
    }

    public static void showError(Object message, Component parentComponent) {
        showMessage(message, "Error", parentComponent, JOptionPane.ERROR_MESSAGE);
    }

    public static void showError(Object message) {
        showMessage(message, "Error", null, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Builds an HTML message with the subtitle in bold above the text. With a parent, the text is
     * first wrapped to MAX_MESSAGEWIDTH using the parent's graphics and font; without one it is
     * appended unchanged. Either way the result starts with <html>, so htmlize inside showMessage
     * leaves it as it is.
     */
    public static void showWarn(Object message, String title, String subtitle,
            Component parentComponent) {
        if (parentComponent != null) {
            showMessage(
                    new StringBuilder("<html><strong>").append(subtitle)
                            .append("</strong><br>").append(
                                    StringSupport.html_breaks(parentComponent.getGraphics(),
                                            parentComponent.getFont(), String.valueOf(message),
                                            MAX_MESSAGEWIDTH)).append("</html>").toString(),
                    title, parentComponent, JOptionPane.WARNING_MESSAGE);
        } else {
            showMessage(
                    new StringBuilder("<html><strong>").append(subtitle)
                            .append("</strong><br>").append(message).append("</html>")
                            .toString(), title, parentComponent, JOptionPane.WARNING_MESSAGE);
        }
    }

    public static void showWarn(Object message, String title, Component parentComponent) {
        showMessage(message, title, parentComponent, JOptionPane.WARNING_MESSAGE);
    }

    public static void showInfo(Object message) {
        showMessage(message, "Info", null, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showInfo(Object message, Component parentComponent) {
        showMessage(message, "Info", parentComponent, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showInfo(Object message, String title, Component parentComponent) {
        showMessage(message, title, parentComponent, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Only with a parent is the text converted to wrapped HTML, because the parent's Graphics and
     * Font are needed for measuring. With a null parent the message object goes to JOptionPane
     * unchanged, and JOptionPane then uses its default frame.
     */
    public static void showMessage(Object message, String title, Component parentComponent,
            int type) {
        if (parentComponent != null) {
            JOptionPane.showMessageDialog(parentComponent, htmlize(parentComponent.getGraphics(),
                    parentComponent.getFont(), String.valueOf(message)), title, type);
        } else {
            JOptionPane.showMessageDialog(parentComponent, message, title, type);
        }
    }

    /**
     * Shows the message in a scrolling JLabel inside a 600 by 400 JXDialog. parentComponent is
     * dereferenced for its graphics and font without a null check, so callers must pass a
     * component. The dialog itself is not attached to that component.
     */
    public static void showHelp(Object message, String title, Component parentComponent) {
        JLabel pane = new JLabel();
        JScrollPane scroll = new JScrollPane();
        pane.setText(htmlize(parentComponent.getGraphics(), parentComponent.getFont(),
                String.valueOf(message)));
        scroll.getViewport().add(pane);
        JXDialog dlg = new JXDialog(scroll);
        dlg.setTitle(title);
        dlg.setSize(600, 400);
        dlg.setVisible(true);
    }

    /**
     * Same as showConfirmation(Object message, String title, Component parent) but with the
     * default title=INFO and parent=null.
     */
    public static boolean showConfirmation(Object message) {
        return showConfirmation(message, "Info", null);
    }

    /**
     * Same as showConfirmation(Object message, String title, Component parent) but with the
     * default title=INFO
     */
    public static boolean showConfirmation(Object message, Component parentComponent) {
        return showConfirmation(message, "Info", parentComponent);
    }

    /**
     * Handles a common dialog confirming to a Yes/No button set
     * @param message The message to be displayed by the dialog
     * @param title The dialogs title
     * @param parentComponent the parent component
     * @return true if and only if the Yes button was pressed
     */
    public static boolean showConfirmation(Object message, String title, Component parentComponent) {
        // Returns true only for YES_OPTION; choosing No or closing the dialog gives false. A
        // parent triggers htmlize in the same way as showMessage.
        if (parentComponent != null) {
            if (JOptionPane.showConfirmDialog(parentComponent, htmlize(parentComponent.getGraphics(),
                    parentComponent.getFont(), String.valueOf(message)), title,
                    JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE) == JOptionPane.YES_OPTION) {
                return true;
            }
            return false;
        }
        if (JOptionPane.showConfirmDialog(parentComponent, message, title,
                JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE) == JOptionPane.YES_OPTION) {
            return true;
        }
        return false;
    }

    /**
     * These short overloads fill in null for dir and parent; they reach the full method with a
     * null title and multi set to false.
     */
    public static File openDirChooser() {
        return openDirChooser(null, null);
    }

    public static File openDirChooser(Component parent) {
        return openDirChooser(null, parent);
    }

    public static File openDirChooser(File dir) {
        return openDirChooser(dir, null);
    }

    public static File openDirChooser(File dir, Component parent) {
        return openDirChooser(dir, parent, null, false);
    }

    /**
     * An existing chooser is first reset to m_odir, and an explicit dir then overrides that. With
     * multi false only directories can be picked. With multi true, files are accepted too and
     * multi-selection is enabled, but only getSelectedFile is returned. A null title clears any
     * title left by an earlier call.
     */
    public static File openDirChooser(File dir, Component parent, String title, boolean multi) {
        if (m_fchooser == null) {
            m_fchooser = new JFileChooser();
        } else {
            m_fchooser.setCurrentDirectory(m_odir);
        }
        if (dir != null) {
            m_fchooser.setCurrentDirectory(dir);
        }
        m_fchooser.setDialogTitle(title);
        m_fchooser.resetChoosableFileFilters();
        m_fchooser.setFileSelectionMode(multi ? JFileChooser.FILES_AND_DIRECTORIES
                : JFileChooser.DIRECTORIES_ONLY);
        m_fchooser.setMultiSelectionEnabled(multi);
        // On approval, the directory the user ended in is stored in m_odir for the next open
        // dialog. Cancelling leaves m_odir untouched and returns null.
        if (m_fchooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            m_odir = m_fchooser.getCurrentDirectory();
            return m_fchooser.getSelectedFile();
        }
        return null;
    }

    /**
     * These short overloads fill in null for dir, parent and title.
     */
    public static File openFileChooser() {
        return openFileChooser(null, null);
    }

    public static File openFileChooser(Component parent) {
        return openFileChooser(null, parent);
    }

    public static File openFileChooser(File dir) {
        return openFileChooser(dir, null);
    }

    public static File openFileChooser(File dir, Component parent) {
        return openFileChooser(dir, parent, null);
    }

    /**
     * Uses the same directory handling as openDirChooser but is restricted to files.
     * Multi-selection is not reset here, so it stays as the previous call on the shared chooser
     * left it.
     */
    public static File openFileChooser(File dir, Component parent, String title) {
        if (m_fchooser == null) {
            m_fchooser = new JFileChooser();
        } else {
            m_fchooser.setCurrentDirectory(m_odir);
        }
        m_fchooser.setDialogTitle(title);
        m_fchooser.resetChoosableFileFilters();
        if (dir != null) {
            m_fchooser.setCurrentDirectory(dir);
        }
        m_fchooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if (m_fchooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            m_odir = m_fchooser.getCurrentDirectory();
            return m_fchooser.getSelectedFile();
        }
        return null;
    }

    /**
     * The open variants pass true for open, so the chooser starts in m_odir and updates it, and
     * the approve button shows acceptString.
     */
    public static final File openFileChooser(String title, String acceptString, String[] exts,
            String extDesc) {

        return selectFilteredFile(title, acceptString, exts, extDesc, true, null);
    }

    public static final File openFileChooser(String title, String acceptString, String[] exts,
            String extDesc, Component parent) {
        return selectFilteredFile(title, acceptString, exts, extDesc, true, parent);
    }

    public static final File openFileChooser(String title, String acceptString, FileFilter[] exts,
            String extDesc) {

        return selectFilteredFile(title, acceptString, exts, extDesc, true);
    }

    /**
     * The save variants pass false for open, so m_sdir is used and updated, and the approve button
     * reads Save.
     */
    public static final File saveFileChooser(String title, String[] exts, String extDesc) {

        return selectFilteredFile(title, "Save", exts, extDesc, false, null);
    }

    public static final File saveFileChooser(String title, FileFilter[] exts, String extDesc) {

        return selectFilteredFile(title, "Save", exts, extDesc, false);
    }

    /**
     * Wraps the extensions in one SuffixFilenameFilter and asks for a single file.
     * selectFilteredFiles returns either null or an array whose first element is the chosen file.
     */
    public static final File selectFilteredFile(String title, String acceptString, String[] exts,
            String extDesc, boolean open, Component parent) {

        FileFilter filter = new SuffixFilenameFilter(exts, extDesc);

        FileFilter[] ff = {filter};
        File[] fs = selectFilteredFiles(title, acceptString, ff, extDesc, open, false, parent);
        if (fs != null) {
            return fs[0];
        } else {
            return null;
        }

    }

    /**
     * Same as the overload above, but takes caller-supplied filters and uses no parent component.
     */
    public static final File selectFilteredFile(String title, String acceptString,
            FileFilter[] exts, String extDesc, boolean open) {

        File[] fs = selectFilteredFiles(title, acceptString, exts, extDesc, open, false, null);
        if (fs != null) {
            return fs[0];
        } else {
            return null;
        }

    }

    /**
     * Shows the shared chooser as a custom dialog whose approve button reads acceptString, with
     * the given filters and the first one active. Choosing a directory does not end the dialog:
     * the chooser moves into that directory and reopens. The loop ends only on a file selection,
     * which is returned, or on cancel or error, which returns null.
     */
    public static final File[] selectFilteredFiles(String title, String acceptString,
            FileFilter[] exts, String extDesc, boolean open, boolean multi, Component parent) {

        // The first filtered call seeds the save directory from the open directory, so a save
        // dialog starts where files were last opened.
        if (m_sdir == null) {
            m_sdir = m_odir;
        }

        if (m_fchooser == null) {
            m_fchooser = new JFileChooser();
        } else {
            // open decides which remembered directory the chooser starts in: m_odir for open,
            // m_sdir for save.
            m_fchooser.setCurrentDirectory(open ? m_odir : m_sdir);
        }
        m_fchooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
        m_fchooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        m_fchooser.setDialogTitle(title);
        // Clears the filters left by an earlier call before adding this call's set.
        m_fchooser.resetChoosableFileFilters();
        m_fchooser.setMultiSelectionEnabled(multi);
        if (exts != null && exts.length > 0) {
            for (int i = 0; i < exts.length; i++) {
                m_fchooser.addChoosableFileFilter(exts[i]);
            }
            // Makes the first filter the active one. A null or empty array leaves the reset filter
            // list as it is.
            m_fchooser.setFileFilter(exts[0]);
        }
        boolean finished = false;
        do {

            int res = m_fchooser.showDialog(parent, acceptString);
            if (res == JFileChooser.APPROVE_OPTION) {
                File[] fs = null;
                File f = null;

                // In multi mode the first selected file decides whether the choice counts as a
                // directory. In single mode the one file is wrapped in a one-element array, so
                // both paths return the same shape.
                if (multi) {
                    fs = m_fchooser.getSelectedFiles();
                    f = fs[0];

                } else {
                    f = m_fchooser.getSelectedFile();
                    fs = new File[1];
                    fs[0] = f;
                }
                // Only a non-directory ends the loop. The directory the dialog ended in is stored
                // as the open or save directory, depending on open.
                if (!f.isDirectory()) {
                    if (open) {
                        m_odir = m_fchooser.getCurrentDirectory();
                    } else {
                        m_sdir = m_fchooser.getCurrentDirectory();
                    }
                    return fs;
                }
                // A directory was chosen, so the chooser navigates into it and the loop shows the
                // dialog again.
                m_fchooser.setCurrentDirectory(f);
            } else {
                finished = true;
            }
        } while (!finished);
        return null;
    }

    /**
     * These short overloads fill in null for dir, parent and title.
     */
    public static File saveFileChooser() {
        return saveFileChooser(null, null);
    }

    public static File saveFileChooser(Component parent) {
        return saveFileChooser(null, parent);
    }

    public static File saveFileChooser(File f) {
        return saveFileChooser(f, null);
    }

    public static File saveFileChooser(File dir, Component parent) {
        return saveFileChooser(dir, parent, null);
    }

    /** Opens a JFileChooser to select a file to save.
	 * @param dir The starting directory or null for the last used save directory.
	 * @param parent The parent component or null for no parent.
	 * @param title The dialog title
	 * @return the selected file 
	 */
	public static File saveFileChooser(File dir, Component parent, String title) {

        // Starts in m_sdir, or in dir if one is given, and stores the final directory in m_sdir on
        // approval. Filters are not reset here, so filters added by an earlier filtered dialog
        // remain in the list.
        if (m_fchooser == null) {
            m_fchooser = new JFileChooser();
        } else {
            m_fchooser.setCurrentDirectory(m_sdir);
        }
        if (dir != null) {
            m_fchooser.setCurrentDirectory(dir);
        }
        m_fchooser.setDialogTitle(title);
        m_fchooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if (m_fchooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
            m_sdir = m_fchooser.getCurrentDirectory();
            return m_fchooser.getSelectedFile();
        }
        return null;
    }

    /** Opens a JFileChooser to select a file to save.
	 * @param initialFileName The initial file name.
	 * @param parent The parent component or null for no parent.
	 * @param title The dialog title
	 * @return the selected file 
	 */
	public static File saveFileChooser(String initialFileName, Component parent, String title) {
        // initialFileName must be non-null, because new File throws NullPointerException for null.
        // The file is preselected before the save dialog opens, and the approved directory is
        // stored in m_sdir.
        if (m_fchooser == null) {
            m_fchooser = new JFileChooser();
        } else {
            m_fchooser.setCurrentDirectory(m_sdir);
        }
      
        m_fchooser.setDialogTitle(title);
        File file = new File(initialFileName);
		m_fchooser.setSelectedFile(file);
        m_fchooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if (m_fchooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
            m_sdir = m_fchooser.getCurrentDirectory();
            return m_fchooser.getSelectedFile();
        }
        return null;
    }

    /**
     * Without a title, the lift-out frame is left untitled.
     */
    public static JButton createLiftOutButton(JComponent c) {
        return createLiftOutButton(c, null);
    }

    /**
     * Builds a borderless button sized to the plus icon. Its LiftOutActionListener moves c into
     * its own window when the button is clicked and disables the button at the same time.
     */
    public static JButton createLiftOutButton(JComponent c, String title) {
        ImageIcon icon = GUIUtilities.getImageIcon("plus.gif", "plus");

        JButton liftout = new JButton(icon);
        liftout.setSize(icon.getIconWidth(), icon.getIconHeight());
        liftout.addActionListener(new LiftOutActionListener(liftout, c, title));
        liftout.setActionCommand("liftout");
        liftout.setToolTipText("Display in separate Window");
        liftout.setIconTextGap(0);
        liftout.setBorder(null);
        return liftout;
    }

    /**
     * Wraps c in a LiftoutWrapperPanel and hands it a button that lifts out the whole panel rather
     * than c alone, so the button and the content move together. setButton must follow
     * construction because it is what lays out both children.
     */
    public static JComponent createLiftOutComponent(JComponent c, String title) {
        LiftoutWrapperPanel panel = new LiftoutWrapperPanel(c, title);
        JButton b = createLiftOutButton(panel, title);

        panel.setButton(b);

        return panel;
    }

    /**
     * Creates a stand alone split-off window for Component c
     * @param c The Component to be displayed as split-off
     */
    public static void createLiftOut(JComponent c) {
        createLiftOut(c, null);
    }

    /**
     * Creates a stand alone split-off window for Component c
     * @param c The Component to be displayed as split-off
     * @param title The text for the title bar
     */
    public static void createLiftOut(JComponent c, String title) {
        // Places the new window 80 pixels right of and 10 pixels above the component's current
        // screen position. c must be showing, since getLocationOnScreen throws
        // IllegalComponentStateException otherwise.
        Point sp = c.getLocationOnScreen();

        createLiftOut(c, title, new Point(sp.x + 80, sp.y - 10));
    }

    /**
     * Creates a stand alone split-off window for Component c
     * @param c The Component to be displayed as split-off
     * @param title The text for the title bar
     * @param location The screen location of the new window
     */
    public static void createLiftOut(JComponent c, String title, Point location) {
        // When c has a parent, the ParentContainer must be created before d.add(c), because adding
        // c to the frame removes it from its old parent; the record then restores c when the frame
        // closes. The frame is 20 pixels wider and 40 taller than c, so a 300x200 component gives
        // a 320x240 frame.
        JFrame d = null;
        Container p = c.getParent();

        if (p != null) {
            ParentContainer pc = createParentEntry(c);

            d = new JFrame();
            d.add(c);
            d.addWindowListener(pc);
            // The old parent has lost a child, so it is laid out again if it is a JComponent, or
            // otherwise repainted.
            if (p instanceof JComponent) {
                ((JComponent) p).revalidate();
            } else {
                p.repaint();
            }
        } else {
            // With no parent there is nothing to restore, so no window listener is attached and
            // closing the frame does not move c anywhere.
            d = new JFrame();
            d.add(c);
        }
        if (valid(title)) {
            d.setTitle(title);
        }
        d.setSize(c.getSize().width + 20, c.getSize().height + 40);
        d.setLocation(location);
        d.setVisible(true);
    }

    /**
     * On Mac OS X a control-click with button 1 also counts as a trigger. On every platform, the
     * event's own popup flag or button 3 counts. For example, a plain button-1 click returns
     * false, while the same click with Control on Mac OS X returns true.
     */
    public static boolean isPopupTrigger(MouseEvent e) {
        if (ApplicationManager.isMacOSX()) {
            if ((e.isControlDown() && e.getButton() == MouseEvent.BUTTON1) || e.isPopupTrigger()
                   || e.getButton() == MouseEvent.BUTTON3) {
                return true;
            }
            return false;
        } else {
            if (!(e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3)) {
                return false;
            }
            return true;
        }

    }

    /**
     * Returns Ctrl+V on key press on other systems and null on Mac OS X. The copy, undo and redo
     * getters below always return null.
     */
    public static javax.swing.KeyStroke getPasteKeyStroke() {
        if (ApplicationManager.isMacOSX()) {
            return null;
        }
        return KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK, false);
    }

    public static javax.swing.KeyStroke getCopyKeyStroke() {
        return null;
    }

    public static javax.swing.KeyStroke getUndoKeyStroke() {
        return null;
    }

    public static javax.swing.KeyStroke getRedoKeyStroke() {
        return null;
    }

    /**
     * Casts the Manager element registered under name. The add override below rejects any
     * non-Window, and these casts rely on that.
     */
    public Window window(String name) {
        return (Window) element(name);
    }

    public Window window(int i) {
        return (Window) elementAt(i);

    }

    /**
     * Throws IllegalArgumentException naming the element's class before a non-Window can reach the
     * Manager store.
     */
    @Override
    public void add(Object name, Object element) {
        if (!(element instanceof Window)) {
            throw new IllegalArgumentException("Object not of type Window: "
                    + ParserUtils.className(element));
        }

        super.add(name, element);
    }

    /**
     * Wraps text into HTML at MAX_MESSAGEWIDTH unless it already starts with <html> in any letter
     * case. Text of 7 or fewer characters after trimming is returned unchanged: "Saved." stays
     * plain, while "File saved." is wrapped. text must be non-null.
     */
    public static String htmlize(Graphics g, Font f, String text) {
        String t = text.trim();

        if (t.length() > 7 && !t.substring(0, 7).toUpperCase().startsWith("<HTML>")) {
            return StringSupport.htmlize(g, f, text, MAX_MESSAGEWIDTH);
        }
        return text;
    }

    /**
     * Copies the loaded image into a BufferedImage compatible with the default screen, using
     * BITMASK transparency. When headless, it uses a TYPE_INT_ARGB image instead. hasAlpha is
     * true, so the alpha branches are the ones taken. The result is scaled smoothly only when both
     * width and height differ from -1; passing -1 for either keeps the original size.
     */
    public static ImageIcon createImageIcon(java.net.URL url, int width, int height) {
        Image bufferedImage = null;
        ImageIcon icon = new ImageIcon(url);
        Image image = icon.getImage();
        int transparency = Transparency.OPAQUE;
        boolean hasAlpha = true;
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        try {
            // Determine the type of transparency of the new buffered image
            if (hasAlpha) {
                transparency = Transparency.BITMASK;
            }

            // Create the buffered image.
            GraphicsDevice gs = ge.getDefaultScreenDevice();
            GraphicsConfiguration gc = gs.getDefaultConfiguration();
            // getWidth(null) and getHeight(null) can be used directly here because the ImageIcon
            // constructor has already waited for the image to load.
            bufferedImage = gc.createCompatibleImage(image.getWidth(null), image
                    .getHeight(null), transparency);
        } catch (HeadlessException e) {
            // The system does not have a screen
        }

        if (bufferedImage == null) {
            // Create a buffered image using the default color model.
            int type = BufferedImage.TYPE_INT_RGB;
            if (hasAlpha) {
                type = BufferedImage.TYPE_INT_ARGB;
            }
            bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), type);
        }

        // Copy image to buffered image and free resources used by image
        Graphics g = ((BufferedImage) bufferedImage).createGraphics();
        // Drawing into the buffer gives a result independent of the source image, and dispose
        // releases the Graphics afterwards.
        g.drawImage(image, 0, 0, null);
        g.dispose();
        if (width != -1 && height != -1) {
            // getScaledInstance returns a plain Image, which is why bufferedImage is declared as
            // Image rather than BufferedImage.
            bufferedImage = bufferedImage.getScaledInstance(width, height, Image.SCALE_SMOOTH);
        }
        return new ImageIcon(bufferedImage);
    }

    /**
     * Searches ancestors for a Dialog first, then a Frame, then an Applet, so a component inside a
     * dialog yields the dialog even when a frame owns it. The search starts at c's parent, so c
     * itself is never returned. The result is null when no such ancestor exists.
     */
    public static Component getTopLevelComponent(Component c) {
        Component nc = SwingUtilities.getAncestorOfClass(Dialog.class, c);
        if (nc != null) {
            return nc;
        }
        nc = SwingUtilities.getAncestorOfClass(Frame.class, c);
        if (nc != null) {
            return nc;
        }
        return SwingUtilities.getAncestorOfClass(Applet.class, c);
    }

    /**
     * Requests focus on the enclosing dialog, frame or applet; nothing happens when there is none.
     */
    public static void bringToFront(Component c) {
        Component nc = getTopLevelComponent(c);

        if (nc != null) {
            nc.requestFocus();
        }
    }

    /**
     * Centres c on parent using both components' getBounds. For example, a parent at (100,100)
     * sized 400x300 and a 200x100 c put c at (200,200). A null for either argument does nothing.
     */
    public static void centre(Component c, Component parent) {
        if (parent == null) {
            return;
        }
        if (c == null) {
            return;
        }

        Rectangle cbounds = c.getBounds();
        Rectangle pbounds = parent.getBounds();
        int pxcentre = (int) (pbounds.getX() + pbounds.getWidth() / 2);
        int pycentre = (int) (pbounds.getY() + pbounds.getHeight() / 2);

        cbounds.x = (int) (pxcentre - cbounds.getWidth() / 2);
        cbounds.y = (int) (pycentre - cbounds.getHeight() / 2);
        c.setBounds(cbounds);
    }

    public static void centreOnScreen(Component c, Component parent) {
        if (parent == null) {
            return;
        }
        centreOnScreen(c, parent.getBounds());
    }

    /**
     * Uses the same arithmetic as centre but takes the rectangle's centre. The position comes only
     * from pbounds; no screen size is read.
     */
    public static void centreOnScreen(Component c, Rectangle pbounds) {
        if (pbounds == null) {
            return;
        }
        if (c == null) {
            return;
        }

        Rectangle cbounds = c.getBounds();

        int pxcentre = (int) pbounds.getCenterX();
        int pycentre = (int) pbounds.getCenterY();

        cbounds.x = (int) (pxcentre - cbounds.getWidth() / 2);
        cbounds.y = (int) (pycentre - cbounds.getHeight() / 2);
        c.setBounds(cbounds);
    }

    /**
     * Returns the top-left corner that centres a box of size cbounds on p. For example, p
     * (640,400) with 200x100 gives (540,350). A null argument gives the origin.
     */
    public static Point centreOnPoint(Point p, Dimension cbounds) {
        if (cbounds == null) {
            return new Point();
        }

        if (p == null) {
            return new Point();
        }
        return new Point(p.x - cbounds.width / 2, p.y - cbounds.height / 2);
    }

    /**
     * Centres a box on the primary screen size reported by Toolkit. On a 1920x1080 screen, a
     * 400x300 box starts at (760,390).
     */
    public static Point getOriginOnScreen(Dimension cbounds) {

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

        return centreOnPoint(new Point(screen.width / 2, screen.height / 2), cbounds);
    }

    /**
     * Uses the same centring as getOriginOnScreen and returns the size as well. cbounds must be
     * non-null, because its width is read after centreOnPoint.
     */
    public static Rectangle getBoundsOnScreen(Dimension cbounds) {

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

        Point o = centreOnPoint(new Point(screen.width / 2, screen.height / 2), cbounds);

        return new Rectangle(o.x, o.y, cbounds.width, cbounds.height);
    }

    /**
     * Moves the component so it sits centred on the screen, keeping its current size.
     */
    public static void centreOnScreen(Component parent) {

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

        Dimension cbounds = parent.getSize();

        Point o = centreOnPoint(new Point(screen.width / 2, screen.height / 2), cbounds);
        parent.setLocation(o);
    }

    /**
     * Returns the centre of parent.getBounds(), in whatever coordinate space those bounds use. A
     * null argument gives (0,0).
     */
    public static Point getPointOnScreen(Component parent) {
        if (parent == null) {
            return new Point();
        }
        Rectangle pbounds = parent.getBounds();

        return new Point((int) pbounds.getCenterX(), (int) pbounds.getCenterY());

    }

    /**
     * Starts from c's screen position, so the result is in screen coordinates and can place a
     * window of size dim centred over c. c must be showing for getLocationOnScreen, and dim must
     * be non-null. A null c gives (0,0).
     */
    public static Point centreOnComponent(Component c, Dimension dim) {
        if (c == null) {
            return new Point();
        }

        Rectangle cbounds = c.getBounds();
        Point pp = c.getLocationOnScreen();
        Point p = new Point();

        int pxcentre = (int) (pp.getX() + cbounds.getWidth() / 2);
        int pycentre = (int) (pp.getY() + cbounds.getHeight() / 2);

        p.x = pxcentre - dim.width / 2;
        p.y = pycentre - dim.height / 2;

        return p;
    }

    public static Rectangle getBoundsOnComponent(Component c, Dimension dim) {
        // Pairs the centred origin from centreOnComponent with dim to form the returned bounds.
        Point p = centreOnComponent(c, dim);

        if (p == null) {
            return new Rectangle(0, 0, dim.width, dim.height);
        }
        return new Rectangle(p.x, p.y, dim.width, dim.height);
    }

    /**
     * Grows the enclosing dialog, frame or applet by d while keeping its centre. Each positive
     * growth is clamped so the right or bottom edge stays on screen, and the clamped value is
     * written back into the caller's d. For example, a window at x=1500 with width 300 on a
     * 1920-wide screen asked to grow 200 wider grows by 120 instead, and x moves left by 60.
     */
    public static void increaseParent(JComponent c, Dimension d) {
        Component p = getTopLevelComponent(c);

        if (p == null) {
            return;
        }
        Rectangle bounds = p.getBounds();
        Dimension screend = Toolkit.getDefaultToolkit().getScreenSize();

        if (d.width > 0) {
            if ((bounds.x + bounds.width + d.width) > screend.width) {
                d.width = screend.width - bounds.x - bounds.width;
                if (d.width <= 0) {
                    d.width = 0;
                }
            }
        }
        if (d.height > 0) {
            if ((bounds.y + bounds.height + d.height) > screend.height) {
                d.height = screend.height - bounds.y - bounds.height;
                if (d.height <= 0) {
                    d.height = 0;
                }
            }
        }
        bounds.width += d.width;
        bounds.height += d.height;
        bounds.x -= (d.width / 2);
        bounds.y -= (d.height / 2);
        p.setBounds(bounds);

    }

    /**
     * Shrinks the enclosing window by d while keeping its centre, and writes any change to d back
     * into the caller's object. For example, width 300 with d.width 100 becomes 200, and x moves
     * right by 50. A d.width of 360 exceeds 300 plus 50, so it is set to 0 and the width stays the
     * same.
     */
    public static void decreaseParent(JComponent c, Dimension d) {
        Component p = getTopLevelComponent(c);

        if (p == null) {
            return;
        }
        Rectangle bounds = p.getBounds();

        if (d.width > 0 && bounds.width + 50 < d.width) {
            d.width = 0;
        }
        if (d.height > 0 && bounds.height + 50 < d.height) {
            d.height = 0;
        }

        bounds.width -= d.width;
        bounds.height -= d.height;
        bounds.x += (d.width / 2);
        bounds.y += (d.height / 2);
        p.setBounds(bounds);

    }

    /**
     * Adds a toggle Button to a Toolbar containing a ButtonModelAction and keeps the
     * ButtonModel of the Action in a Group.
     */
    public static JToggleButton addToolToggleButton(JToolBar tBar, Action a) {
        // When the action has a small icon, hideActionText is set and the text is cleared so the
        // button shows only the icon. Otherwise the action's name is shown. A ButtonModelAction
        // also receives the button's model. Margins are removed before the button is added to the
        // bar.
        JToggleButton b = new JToggleButton();

        if (a.getValue(Action.SMALL_ICON) != null) {
            b.putClientProperty("hideActionText", new Boolean(true));
            b.setAction(a);
            b.setText(null);
        } else {
            b.setAction(a);
        }

        if (a instanceof ButtonModelAction) {
            ((ButtonModelAction) a).addSelectable(b.getModel());
        }
        b.setMargin(new Insets(0, 0, 0, 0));
        tBar.add(b);

        return b;
    }

    /**
     * Puts c in a new ownerless AlphaWindow painted at the given opacity and sized to c's
     * preferred size. The window is returned without being shown, so the caller decides when to
     * make it visible.
     */
    public static Window showComponent(JComponent c, float alpha, Color cl) {
        JWindow w = new AlphaWindow(null, alpha);

        w.add(c);
        if (c.getPreferredSize() != null) {
            w.setSize(c.getPreferredSize());
        } else {
            w.setSize(c.getSize());
        }

        return w;
    }

    /**
     * Forwards the event to the delegate when one is set; otherwise the event is dropped.
     */
    public void handleUIPolicyEvent(UIPolicyEvent e) {
        if (uiPolicyManager != null) {
            uiPolicyManager.handleUIPolicyEvent(e);
        }
    }

    /**
     * Without a delegate, every policy passes.
     */
    public boolean testPolicy(ActionPolicy ap) {
        if (uiPolicyManager != null) {
            return uiPolicyManager.testPolicy(ap);
        }
        return true;
    }

    /**
     * Scans the parent's children in order using equals. Returns the child's index, or -1 when it
     * is not a direct child.
     */
    public int getComponentIndex(JComponent parent, JComponent child) {
        int ii = parent.getComponentCount();
        Component[] cc = parent.getComponents();

        for (int i = 0; i < ii; i++) {
            if (cc[i].equals(child)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Records c's current parent, bounds and constraints and registers the record under c in
     * parentRefs. It must run while c is still inside its original parent.
     */
    protected static ParentContainer createParentEntry(JComponent c) {
        ParentContainer pc = new ParentContainer(c);

        parentRefs.put(c, pc);
        return pc;
    }

    public ImageIcon getIconByPath(String path) {
        return getIconByPath(path, null);
    }

    /**
     * Looks in the icon cache under ICONPREFIX plus the name, where the name is defaultname or
     * path when defaultname is invalid. On a miss it calls getImageByPath, which loads and caches
     * the raw image, and then caches an ImageIcon wrapping it under the prefixed name. For
     * example, path "images/a.gif" caches "ICON_images/a.gif" and "images/a.gif". Exceptions go to
     * error and return whatever icon was found so far.
     */
    public ImageIcon getIconByPath(String path, String defaultname) {
        if (!isValid(defaultname)) {
            defaultname = path;
        }
        ImageIcon icon = null;

        try {

            if (defaultname.startsWith(ICONPREFIX)) {
                icon = getIconByName(defaultname);
            } else {
                icon = getIconByName(ICONPREFIX + defaultname);
            }
            if (icon != null) {
                return icon;
            }
            // Passing defaultname on keeps the image key and the icon key derived from the same
            // name.
            BufferedImage image = getImageByPath(path, defaultname);
            if (image != null) {
                icon = new ImageIcon(image);
                if (defaultname.startsWith(ICONPREFIX)) {
                    imageRefs.add(defaultname, icon);
                } else {
                    imageRefs.add(ICONPREFIX + defaultname, icon);
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            error(e);
        }
        return icon;
    }

    /**
     * Checks the image cache under the name with any ICON_ prefix stripped. On a miss it loads
     * through createImage and caches the result under that stripped name. A failed load is not
     * cached, so the next call tries again. Exceptions are reported with the path and result in
     * null.
     */
    public BufferedImage getImageByPath(String path, String defaultname) {

        if (!isValid(defaultname)) {
            defaultname = path;
        }
        BufferedImage icon = null;
        try {
            if (defaultname.startsWith(ICONPREFIX)) {
                icon = getImageByName(defaultname.substring(ICONPREFIX.length()));
            } else {
                icon = getImageByName(defaultname);
            }
            if (icon == null) {
                icon = createImage(path);
                if (icon != null) {
                    if (defaultname.startsWith(ICONPREFIX)) {
                        imageRefs.add(defaultname.substring(ICONPREFIX.length()), icon);
                    } else {
                        imageRefs.add(defaultname, icon);
                    }
                }
            }

        } catch (Exception e) {
            error("getImageByPath: " + path, e, true);
        }
        return icon;
    }

    /**
     * Strips one ICON_ prefix before the lookup, so image entries are stored and found without it.
     * An entry of the wrong type under that key raises IllegalArgumentException rather than
     * returning null.
     */
    public BufferedImage getImageByName(String name) {
        Object element = imageRefs.get(name.startsWith(ICONPREFIX) ? name.substring(ICONPREFIX
                .length()) : name);
        if (element == null) {
            return null;
        }
        if (!(element instanceof BufferedImage)) {
            throw new IllegalArgumentException("Object with name: " + name
                    + " is not of requested type BufferedImage!");
        }
        return (BufferedImage) element;
    }

    /**
     * Adds the prefix when it is missing, so "a.gif" and "ICON_a.gif" find the same icon. A
     * non-ImageIcon entry raises IllegalArgumentException.
     */
    public ImageIcon getIconByName(String name) {
        Object element = imageRefs.get(name.startsWith(ICONPREFIX) ? name : ICONPREFIX + name);
        if (element == null) {
            return null;
        }
        if (!(element instanceof ImageIcon)) {
            throw new IllegalArgumentException("Object with name: " + name
                    + " is not of requested type ImageIcon!");
        }
        return (ImageIcon) element;
    }

    /**
     * First resolves path as a resource of the runtime class, where a leading slash makes it
     * absolute on the class path. ImageIO.read returns null for formats it cannot decode, which
     * moves the search on to the next source. On the final file step, a missing or unreadable file
     * makes ImageIO throw an IOException.
     */
    protected BufferedImage createImage(String path) throws Exception {
        URL imgURL = getClass().getResource(path);
        BufferedImage image = null;

        if (imgURL != null) {
            image = ImageIO.read(imgURL);
            if (image != null) {
                return image;
            }
        }
        // fall back to the registered image paths, then to the file system

        for (int i = 0; i < imagePaths.size(); i++) {
            imgURL = ApplicationManager.getClassLoader().getResource(
                    NetIOUtils.conformPath(imagePaths.elementAt(i), path));
            if (imgURL != null) {
                image = ImageIO.read(imgURL);
                if (image != null) {
                    return image;
                }
            }
        }
        image = ImageIO.read(new File(path));
        return image;
    }

    /**
     * These shorter overloads pass -1 as intro and false as add on to ToolTipWindow.show.
     */
    public static void showToolTip(String tip, Point p, long ti) {
        showToolTip(tip, p, ti, -1, false);
    }

    public static void showToolTip(String tip, Point p, long ti, long intro) {
        showToolTip(tip, p, ti, intro, false);
    }

    public static void showToolTip(String tip, Point p, long ti, long intro, boolean add) {
        ToolTipWindow.show(tip, p, ti, intro, add);
    }

    /**
     * Derives the spinner geometry from the size. Each of the 8 points is a square of width/4.75,
     * on a path offset by width/6.91 with extent width/1.41 by height/1.41. For example, 38x38
     * gives 8-pixel points on a path starting near 5.5 and spanning about 27 each way. An
     * EmptyIcon of the same size sits in the label.
     */
    public static JXBusyLabel createBusyLabel(int width, int height) {
        JXBusyLabel label = new JXBusyLabel(new Dimension(width, height));
        BusyPainter painter = new BusyPainter(
                new Rectangle2D.Float(0, 0, (float) (width / 4.75), (float) (width / 4.75)),
                new Rectangle2D.Float((float) (width / 6.91), (float) (width / 6.91),
                        (float) (width / 1.41), (float) (height / 1.41)));
        painter.setTrailLength(4);
        painter.setPoints(8);
        painter.setFrame(-1);
        painter.setBaseColor(Color.blue.brighter().brighter());
        painter.setHighlightColor(Color.orange);
        label.setPreferredSize(new Dimension(width, height));
        label.setIcon(new EmptyIcon(width, height));
        label.setBusyPainter(painter);
        return label;
    }

    /**
     * Creates the shared dialog on the first call and returns that same dialog on every later
     * call.
     */
    public static ProgressDialog getProgressDialog() {
        return __PROGRESSDIALOG == null ? __PROGRESSDIALOG = new ProgressDialog(null, " Progress",
                "") : __PROGRESSDIALOG;
    }

    /**
     * A JWindow whose whole content is painted through an SRC_OVER AlphaComposite at the given
     * alpha, so 0.5 paints it half transparent.
     */
    protected static class AlphaWindow extends JWindow {
        private float alpha = 1.0f;

        /**
         * f may be null, in which case JWindow gives the window a shared hidden owner.
         */
        public AlphaWindow(JFrame f, float alpha) {
            super(f);
            this.alpha = alpha;
        }

        @Override
        public void paint(Graphics g) {
            // The composite is set only when alpha is below 1 and the Graphics is a Graphics2D. It
            // is applied to a copy, so the caller's Graphics keeps its state, and the copy is
            // disposed after painting.
            if (g instanceof Graphics2D && alpha < 1.0) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
                super.paint(g2);
                g2.dispose();
            } else {
                super.paint(g);
            }
        }
    }

    /**
     * Lifts c out when its own button fires, placing the window 50 pixels left of and 10 above the
     * button's screen position, and disables the button. When c is a LiftoutWrapperPanel,
     * ParentContainer's setEnabled(true) on the panel re-enables this button after the window
     * closes.
     */
    protected static class LiftOutActionListener implements ActionListener {
        JButton b;

        JComponent c;

        String title;

        protected LiftOutActionListener(JButton b, JComponent c, String title) {
            this.b = b;
            this.c = c;
            this.title = title;
        }

        public void actionPerformed(ActionEvent e) {
            // Ignores events from any other source that may share this listener.
            if (b == e.getSource()) {
                b.setEnabled(false);
                Point sp = b.getLocationOnScreen();

                createLiftOut(c, title, new Point(sp.x - 50, sp.y - 10));
            }
        }
    }

    /**
     * When a click counts as a popup trigger under isPopupTrigger, shows a one-item Export menu on
     * the watched component at offset (20,40).
     */
    protected static class MediaExportListener extends MouseAdapter {
        Component comp = null;

        protected MediaExportListener(Component c) {
            comp = c;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            if (isPopupTrigger(e)) {
                JPopupMenu pop = new JPopupMenu();
                JMenuItem item = new JMenuItem("Export");

                if (comp != null) {
                    item.addActionListener(new MediaActionListenr(comp));
                    pop.add(item);
                    pop.show(comp, 20, 40);
                }
            }

        }
    }

    /**
     * Renders comp to an image through MediaUtils and writes it as PNG to a path that NetIOUtils
     * builds from the current user's home directory, componentExport and png. NetIOUtils.backup is
     * called on that path before writing. An IOException ends the action without any message.
     */
    protected static class MediaActionListenr implements ActionListener {
        Component comp = null;

        protected MediaActionListenr(Component c) {
            comp = c;
        }

        public void actionPerformed(ActionEvent e) {
            if (comp != null) {
                try {
                    BufferedImage img = MediaUtils.exportComponent(comp);
                    String file = NetIOUtils.conformPath(ApplicationManager.getInstance()
                            .getCurrentUser().getHomeDir(), "componentExport", "png");

                    NetIOUtils.backup(file, 100, ".png");
                    ImageIO.write(img, "png", new File(file));
                } catch (IOException e1) {
                    return;
                }
            }
        }
    }

    /**
     * Attaches the export popup to w. Each popup-trigger click builds a fresh menu.
     */
    public static void addMediaExport(Component w) {
        w.addMouseListener(new MediaExportListener(w));
    }

    /**
     * Holds a lift-out button above the wrapped component, and lets a drag that starts on the
     * panel, the component or the button lift the whole panel out. Three DragSources register
     * link-action recognizers on these three widgets, and all of them report to this panel.
     */
    public static class LiftoutWrapperPanel extends JPanel implements
            DragGestureListener, DragSourceListener {
        JButton b;

        JComponent c;

        DragSource dragSource;

        DragSource dragSource1;

        DragSource dragSource2;

        String title = null;

        /**
         * The recognizers for the panel and for c are created here. The button's recognizer waits
         * for setButton, so the panel is complete only once setButton has run.
         */
        protected LiftoutWrapperPanel(JComponent c, String title) {
            this.c = c;
            this.title = title;
            dragSource = new DragSource();
            dragSource1 = new DragSource();
            dragSource2 = new DragSource();
            dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_LINK, this);
            dragSource1.createDefaultDragGestureRecognizer(c, DnDConstants.ACTION_LINK, this);

        }

        /**
         * Places the button in row 0, anchored to the right without stretching, and c in row 1
         * filling all spare space. The button's recognizer is registered first.
         */
        protected void setButton(JButton bb) {
            b = bb;
            dragSource2.createDefaultDragGestureRecognizer(b, DnDConstants.ACTION_LINK, this);
            this.setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.weightx = 0;
            gbc.weighty = 0;
            this.add(b, gbc);
            gbc.gridy = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.weightx = 1;
            gbc.weighty = 1;
            this.add(c, gbc);
        }

        @Override
        public void setEnabled(boolean b) {
            // this.b is needed because the parameter b shadows the button field. The button and
            // the content are enabled or disabled together, so setButton must have run first.
            this.b.setEnabled(b);
            c.setEnabled(b);
            super.setEnabled(b);
        }

        /**
         * Starts a drag with the DefaultMoveDrop cursor, a StringSelection payload and this panel
         * as the listener. An exception from startDrag, such as InvalidDnDOperationException while
         * another drag is running, is swallowed.
         */
        public void dragGestureRecognized(DragGestureEvent evt) {
            // Usual stuff to set up a DnD Operation
            Transferable t = new StringSelection("aString");

            try {
                evt.getDragSource().startDrag(evt, DragSource.DefaultMoveDrop, t, this);
            }
            // Just in case the drag fails immediately.
            catch (Exception e) {

            }
        }

        /**
         * The remaining DragSourceListener callbacks need no handling; only dragDropEnd acts.
         */
        public void dragEnter(DragSourceDragEvent evt) {
        }

        public void dragOver(DragSourceDragEvent evt) {

        }

        public void dragExit(DragSourceEvent evt) {
        }

        public void dropActionChanged(DragSourceDragEvent evt) {
        }

        /**
		 * This is the method where things are triggered when the drop actually occurs
		 */
        public void dragDropEnd(DragSourceDropEvent evt) {

            // This runs when any drag started on the panel, on c or on b ends, whether or not it
            // was dropped. Unless already lifted out, the panel is lifted out 50 pixels left of
            // and 10 above the end location. The transferred string and the drop target are not
            // looked at.
            if (parentRefs.containsKey(this)) {
                return;
            }
            // Disabling the button matches the click path. ParentContainer's setEnabled(true) on
            // this panel re-enables the button when the window closes.
            b.setEnabled(false);
            // The location is in screen coordinates, which is what createLiftOut expects for the
            // frame position.
            Point sp = evt.getLocation();

            createLiftOut(this, title, new Point(sp.x - 50, sp.y - 10));

        }
    }

    /**
     * Captures a lifted-out component's parent, bounds and, for GridBagLayout or BorderLayout, its
     * layout constraints at construction time. On windowClosing or windowClosed it puts the
     * component back into that parent with those constraints, disposes the lift-out frame, removes
     * the parentRefs entry, re-enables the component and refreshes the parent.
     */
    protected static class ParentContainer implements WindowListener {
        Rectangle bounds;

        Container parent;

        JComponent comp;

        Object constraints = null;

        public ParentContainer(JComponent c) {
            bounds = c.getBounds();
            parent = c.getParent();
            comp = c;
            // Only these two layouts expose per-component constraints here. For any other layout
            // the component is re-added with plain add, which appends it after the parent's
            // remaining children.
            if (parent.getLayout() instanceof GridBagLayout) {
                constraints = ((GridBagLayout) parent.getLayout()).getConstraints(comp);
            } else if (parent.getLayout() instanceof BorderLayout) {
                constraints = ((BorderLayout) parent.getLayout()).getConstraints(comp);
            }

        }

        /**
         * The parentRefs check makes the restore happen only once. windowClosing normally runs
         * first and removes the entry, so by the time the windowClosed caused by its dispose
         * arrives, this returns at once.
         */
        public void windowClosed(WindowEvent e) {
            if (!parentRefs.containsKey(comp)) {
                return;
            }
            if (constraints != null) {
                // Re-adding the component moves it out of the frame and back into its old parent.
                parent.add(comp, constraints);
            } else {
                parent.add(comp);
            }
            // Restores the old bounds, although the parent's layout manager may reposition the
            // component during the revalidate below.
            comp.setBounds(bounds);
            e.getWindow().dispose();
            parentRefs.remove(comp);
            comp.setEnabled(true);
            if (parent instanceof JComponent) {
                ((JComponent) parent).revalidate();
            } else {
                parent.repaint();
            }
        }

        public void windowActivated(WindowEvent e) {
        }

        public void windowDeactivated(WindowEvent e) {
        }

        public void windowIconified(WindowEvent e) {
        }

        public void windowOpened(WindowEvent e) {
        }

        /**
         * Performs the same restore as windowClosed, for when the user closes the frame. Removing
         * the entry here keeps windowClosed from restoring a second time.
         */
        public void windowClosing(WindowEvent e) {
            if (!parentRefs.containsKey(comp)) {
                return;
            }
            if (constraints != null) {
                parent.add(comp, constraints);
            } else {
                parent.add(comp);
            }
            comp.setBounds(bounds);
            e.getWindow().dispose();
            parentRefs.remove(comp);
            comp.setEnabled(true);
            if (parent instanceof JComponent) {
                ((JComponent) parent).revalidate();
            } else {
                parent.repaint();
            }
        }

        public void windowDeiconified(WindowEvent e) {
        }
    }
}
