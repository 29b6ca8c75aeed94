package au.jalrara.app.ui;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.exceptions.ExceptionCollection;
import au.jalrara.app.exceptions.NestedException;
import au.jalrara.app.text.StringSupport;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A class of static methods which provide support for graphical
 * user interfaces.
 * Some of the methods provided include :
 * <ul>
 * <li>Adding tool buttons to toolbars
 * <li>Finding images on the standard classpath
 * <li>Getting text input from users
 * <li>Displaying simple messages
 * <li>Setting up the user interface to use the native look and feel
 *      on the current platform.
 * </ul>
 *
 * The field <code>imagePath</code> is used to control the search
 * mechanism for images on the classpath. The field <code>messageOS</code>,
 * when non-null determines the output stream to be used when writing
 * dialog messages etc to a console. When <code>messageOS</code> is set to
 * null, dialogs are used to display text messages.
 */
public class GUIUtilities {
    
    /**
     * The default output stream to be used when writing
     * messages to the console etc. When this field is set
     * to <code>null</code>, the message will be displayed
     * in a dialog, otherwise the message will be sent to the
     * PrintWriter specified by this field.
     */
    public static PrintWriter messageOS = null;
    
    /**
     * String which determines the delimiters used to separate each element in the
     * image path. The delimeter is currently set to <code>:</code>.
     */
    public static String IMAGEPATH_DELIMITER = ":";
    
    /**
     * String which identifies known image types by extension.
     * Currently known image file types are <code>gif,jpg,png,jpeg</code>.
     */
    public static String[] IMAGE_suffix = new String[]{".gif", ".jpg", ".png", ".jpeg"};
    
    /**
     * A classloader which can be used to access
     * resources on the classpath.
     */
    public static ClassLoader classLoader = GUIUtilities.class.getClassLoader();
    
    /**
     * An internal field which stores the image path.
     * When images are searched for, each element in the image path
     * is searched in turn.
     */
    private static String imagePath = "au/jalrara/app/images/icons";
    
    /**
     * A decider for the case when <code>revalidate()</code> is to be used
     * when a Swing component needs to be redrawn to refresh the GUI display
     * of contained components. Some methods in this class will use the flag
     * to selectively determine how components are to be repainted etc as
     * part of an overall invalidate/repaint action to ensure the correct
     * implementation is used when dealing with Swing components.
     */
    public static boolean useSwingRevalidate = true;
    
    /**
     * An internal properties cache used to store
     * information about the interface.
     */
    static private Properties guiProperties;
    
    static {
        // Any failure to open or read gui.properties is ignored, so the cache stays empty and
        // getFontByLabel falls back to the default font description it is given.
        guiProperties = new Properties();
        try {
            // A relative name like this is resolved against the process working directory, not the
            // classpath.
            FileInputStream file = new FileInputStream("gui.properties");
            try {
                guiProperties.load(file);
            } finally {
                file.close();
            }
        }
        catch (Exception e){ }
    }
    
    /**
     * Adds a toggle button to the <code>JToolBar</code> specified
     * using the supplied image name and tooltip argument.
     * The image name <code>name</code> is assumed to be of type <code>gif</code>.
     * @param   toolBar The toolbar to add the button to.
     * @param   name    The name of the image.
     * @param   toolTip The tooltip.
     * @return  The added button.
     * @see #getImageIcon(String)
     */
    public static final AbstractButton addToolButton(JToolBar toolBar, String name, String toolTip) {
        // The ".gif" suffix is added here, and the bare name doubles as the icon description. A
        // missing image gives a null icon, so the button is added with no image after a message
        // has been shown.
        JToggleButton bb = new JToggleButton(getImageIcon(name + ".gif", name));
        bb.setToolTipText(toolTip);
        bb.setMargin(new Insets(0,0,0,0));
        // JToolBar.add returns the component it was given, so the cast is always to the button
        // built above.
        return  (AbstractButton)toolBar.add(bb);
    }
    
    /**
     * Adds a toggle button to the <code>JToolBar</code> specified
     * using the supplied image names and tooltip argument.
     * The image <code>name1</code> is the initial image
     * unless <code>isEnabled</code> is <code>false</code>,
     * in which case the image <code>name2</code> is used. <code>name1</code>
     * is also the selected icon and <code>name2</code> the disabled icon.
     * @param   toolBar The toolbar to add the button to.
     * @param   isEnabled Whether the button starts with the enabled image.
     * @param   name1   The name of the enabled image.
     * @param   name2   The name of the disabled image.
     * @param   toolTip The tooltip.
     * @return  The added button.
     * @see #getImageIcon(String)
     */
    public static final AbstractButton addToolButton(JToolBar toolBar, boolean isEnabled,
            String name1, String name2, String toolTip) {
        
        // Each lookup reports its own failure, so two missing images produce two messages.
        Icon b1 = getImageIcon(name1, name1);
        Icon b2 = getImageIcon(name2, name2);
        // Only the starting icon depends on isEnabled. The selected and disabled icons below are
        // always b1 and b2.
        JToggleButton bb = new JToggleButton(isEnabled ? b1 : b2);
        bb.setSelectedIcon(b1);
        bb.setDisabledIcon(b2);
        bb.setMargin(new Insets(0,0,0,0));
        bb.setToolTipText(toolTip);
        return (AbstractButton)toolBar.add(bb);
    }
    
    /**
     * @return The current path used to
     * search for image resources.
     */
    public static final String[] getImagePath() {
        synchronized (GUIUtilities.class) {
            return StringSupport.split(imagePath, IMAGEPATH_DELIMITER, 100);
        }
    }
    
    /**
     * Adds the supplied string <code>path</code> onto the search path used to
     * search for images used by classes seeking to access image/icon resources.
     * Any existing occurrence of <code>path</code> is removed first.
     * @param path  An absolute or relative path to be added to the image path.
     * @param append <code>true</code> to add the path at the end, otherwise
     *               it is added at the start.
     */
    public static final void addImagePath(String path, boolean append) {
        synchronized (GUIUtilities.class) {
            String[] paths = getImagePath();
            // Prepending seeds the result with path. Appending starts empty and adds path after
            // the loop. For example, with "a:b", addImagePath("b", false) gives "b:a" and
            // addImagePath("a", true) gives "b:a".
            imagePath = !append ? path : "";
            
            for (int i=0; (paths != null) &&  (i<paths.length); i++) {
                // Dropping entries equal to path keeps each entry once and moves it to its new
                // position.
                if(!paths[i].equals(path)) {
                    // The delimiter goes only between entries, never at the start.
                    if (imagePath.length() != 0) {
                        imagePath += IMAGEPATH_DELIMITER;
                    }
                    imagePath += paths[i];
                }
            }
            
            if (append) {
                if (imagePath.length() != 0) {
                    imagePath += IMAGEPATH_DELIMITER;
                }
                imagePath += path;
            }
        }
    }
    
    /**
     * Removes and deletes the image path specified as an argument from
     * the current list of image locations.
     * @param path The image location to remove.
     */
    public static final void removeImagePath(String path) {
        synchronized (GUIUtilities.class) {
            String[] paths = getImagePath();
            // Rebuilds the path without every entry equal to path. For example, "a:b:a" with "a"
            // removed gives "b", and removing the only entry leaves an empty path.
            imagePath = "";
            
            for (int i=0; (paths != null) &&  (i<paths.length); i++) {
                if(!paths[i].equals(path)) {
                    if (imagePath.length() != 0) {
                        imagePath += IMAGEPATH_DELIMITER;
                    }
                    imagePath += paths[i];
                }
            }
        }
    }
    /**
     * Finds the specified file as a resource on the classpath.
     * @param   name   The name of the image resource.
     * @return  An image, otherwise <code>null</code> after displaying
     *          a message if not found.
     */
    public static final ImageIcon getImageIcon(String name) {
        // The icon is created with a null description.
        return getImageIcon(name, null);
    }
    
    /**
     * Finds the specified file as a resource on the classpath.
     * @param   name The name of the image resource.
     * @param   desc  A description of the image.
     * @return  An image with the specified description. If
     *          the image was not found then a message is displayed
     *          and <code>null</code> is returned.
     */
    public static final ImageIcon getImageIcon(String name, String desc) {
        ImageIcon icon = null;
        try {
            // An exception from the lookup or from ImageIcon is swallowed and treated the same as
            // not found.
            URL url = findImageResource(name);
            if (url  != null) {
                icon = new ImageIcon(url, desc);
            }
        } catch (Exception e) { }
        // The failure is reported through displayMessage, to messageOS or an info dialog, and the
        // caller still receives null.
        if (icon == null) {
            displayMessage("Unable to locate the image file '" + name +"'.");
        }
        return icon;
    }
    
    /**
     * Finds the specified file as a resource on the classpath.
     * @param   name  The name of the image resource.
     * @return  An image, otherwise <code>null</code> after displaying
     *          a message if not found.
     */
    public static final Image getImage(String name) {
        Image image = null;
        URL url = findImageResource(name);
        
        if (url  != null) {
            try {
                // If this load throws, the error is logged and a file URL is retried as a plain
                // path. A null return from loadImage is not retried and goes straight to the
                // message below.
                image = ApplicationManager.getInstance().getImageLoader().loadImage(url);
            }catch (Exception ex) {
                ApplicationManager.getInstance().error(GUIUtilities.class, "", ex, false);
                try { // try just loading the file
                    // Removes the 5-character "file:" scheme, so "file:/tmp/x.png" is retried as
                    // "/tmp/x.png". Jar and other URLs get no retry.
                    if ((image == null) && (url.toExternalForm().startsWith("file:"))) {
                        image = ApplicationManager.getInstance().getImageLoader().loadImage(url.toExternalForm().substring(5));
                    }
                }catch (Exception exx) {
                    ApplicationManager.getInstance().error(GUIUtilities.class, "", exx, false);
                }
                
            }
        }
        if (image == null) {
            displayMessage("Unable to locate the image file '" + name +"'.");
        }
        return image;
    }
    
    /**
     * Finds the specified image on the classpath and returns the URL.
     * If <code>name</code> is an existing file, its URL is returned.
     * Otherwise the search loops through each entry in the image path,
     * searching for the resource by appending the supplied
     * name (or relative path) to each image path entry, also trying
     * each known image suffix.
     * @param   name        The name of the image (or relative path) to find.
     * @return  The URL of the resource if found, otherwise <code>null</code>.
     * @see au.jalrara.app.ApplicationManager#getClassLoader()
     */
    public static final URL findImageResource(String name) {
        URL url = null;
        synchronized(GUIUtilities.class) {
            try {
                // An existing file, relative to the working directory, wins over any classpath
                // entry.
                if (new File(name).exists()) {
                    return new File(name).toURI().toURL();
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
            // Entries are searched in order and the first hit is returned, so earlier entries
            // shadow later ones.
            String[] paths = getImagePath();
            
            for (int i=0; (paths != null) &&  (i<paths.length); i++) {
                try {
                    // Resource names use "/" and no leading slash. With the default path and name
                    // "open" this tries "au/jalrara/app/images/icons/open" first.
                    url = ApplicationManager.getClassLoader().getResource(paths[i] + "/" + name);
                    if (url == null) { // try again with the supported extensions
                        // The suffixes are then tried in IMAGE_suffix order: "open.gif",
                        // "open.jpg", "open.png", "open.jpeg". A name that already ends in ".gif"
                        // is also tried with a second suffix, such as "x.gif.gif".
                        for (int j=0; j<IMAGE_suffix.length; j++) {
                            try {
                                url = ApplicationManager.getClassLoader().getResource(paths[i] + "/" + name + IMAGE_suffix[j]);
                                if (url!= null) {
                                    break;
                                }
                            }catch (Exception e){}
                        }
                    }
                    if (url != null) {
                        return url;
                    }
                }catch (Exception e){
                }
            }
        }
        // This is only reached when no entry matched, so url is null here.
        return url;
    }
    /**
     * Prompts the user for a text input string using the specified message and title.
     * Note that the <code>null</code> value can be returned and should be tested for.
     * This method uses the JOptionPane dialog for input using <code>showInputDialog</code>.
     * @param message   The message prompt.
     * @param title     The title of the input box.
     * @param initValue The initial value to be used as the default value
     *                  inside the input text field.
     * @return  The input string, or <code>null</code> if the user
     *          clicked on cancel.
     */
    public static final String inputText(String message, String title, String initValue) {
        // With no selection values the dialog shows a text field, so the result is a String or
        // null on cancel. The null parent gives the dialog no owner window.
        return (String)JOptionPane.showInputDialog(null, message, title,
                JOptionPane.PLAIN_MESSAGE, null, null, initValue);
    }
    
    /**
     * Gets a double value from the user using a standard swing dialog,
     * and using the value of <code>initValue</code> as the initial
     * input value.
     * @param   message  The message to be displayed to the user.
     * @param   title  The title of the input dialog.
     * @param   initValue The default initial value.
     * @param   minimum   The minimum value allowed.
     * @param   maximum   The maximum value allowed.
     * @return  A double value between minimum and maximum, otherwise
     *          <code>Double.NaN</code> if <code>Cancel</code> was invoked.
     */
    public static final double inputDouble(String message, String title, double initValue, double minimum, double maximum) {
        double value = 0.0;
        // Each retry offers this initial value again, not the rejected text.
        String inputString = new Double(initValue).toString();
        boolean finished = false;
        
        do {
            String text = inputText(message, title, inputString);
            if (text == null) {
                // Cancel returns NaN. Callers must test for it with Double.isNaN, because NaN
                // never compares equal to itself.
                return Double.NaN;
            }
            
            try {
                // "NaN" and "Infinity" parse successfully. The range test below rejects NaN
                // always, and rejects infinity unless a bound is infinite.
                value = new Double(text).doubleValue();
                if ((value >= minimum) && (value <= maximum)) {
                    finished = true;
                }else {
                    displayMessage("Value must be between "+ minimum + " and " + maximum + ".");
                }
            }catch (NumberFormatException ex) {
                displayMessage("Input was non-numeric ... please try again");
            }
        }while (! finished);
        return value;
    }
    
    /**
     * Gets a integer value from the user using a standard swing dialog,
     * and using the value of <code>initValue</code> as the initial
     * input value.
     * @param   message  The message to be displayed to the user.
     * @param   title  The title of the input dialog.
     * @param   initValue The default initial value.
     * @param   minimum   The minimum value allowed.
     * @param   maximum   The maximum value allowed.
     * @return  A integer value between minimum and maximum, otherwise <code>
     *          Integer.MIN_VALUE</code> if <code>Cancel</code> was invoked.
     */
    public static final int inputInteger(String message, String title, int initValue, int minimum, int maximum) {
        int value = Integer.MIN_VALUE;
        // Each retry offers this initial value again, not the rejected text.
        String inputString = new Integer(initValue).toString();
        boolean finished = false;
        
        do {
            String text = inputText(message, title, inputString);
            if (text == null) {
                return Integer.MIN_VALUE;
            }
            
            try {
                // Text outside the int range also throws NumberFormatException and is reported as
                // non-numeric.
                value = new Integer(text).intValue();
                if ((value >= minimum) && (value <= maximum)) {
                    finished = true;
                }else {
                    displayMessage("Value must be between "+ minimum + " and " + maximum + ".");
                }
            }catch (NumberFormatException ex) {
                displayMessage("Input was non-numeric ... please try again");
            }
        }while (! finished);
        return value;
    }
    
    /**
     * Displays a simple message, for a desktop system this can be
     * a dialog with only an Ok button and the supplied message text.
     * @param message The message text to display.
     */
    public static final void displayMessage(String message) {
        if (messageOS != null) {
            messageOS.println(message);
        }else {
            SwingWindowHandler.showInfo(message);
        }
    }
    
    /**
     * Displays a simple message using the specified title and message text.
     * If <code>messageOS</code> is non-null, then the message is instead written
     * to the <code>messageOS</code> stream.
     * @param title     The title of the message.
     * @param message  The message to display.
     */
    public static final void displayMessage(String title, String message) {
        if (messageOS != null) {
            // On the console the title is not printed.
            messageOS.println(message);
        }else {
            SwingWindowHandler.showInfo(message, title, null);
        }
    }
    
    /**
     * Displays a simple error message using a supplied message.
     * If <code>messageOS</code> is non-null, then the message is instead written
     * to that stream.
     * @param message The message to be written.
     */
    public static final void displayError(String message) {
        if (messageOS != null) {
            // On the console the message gets an "ERROR: " prefix, which the dialog does not use.
            messageOS.println("ERROR: "+message);
        }else {
            SwingWindowHandler.showError(message);
        }
    }
    
    /**
     * Displays an <code>Exception</code> using a standard text message.
     * Optionally, a dialog with the stack trace will be opened.
     * @param ex   The <code>Exception</code> to display.
     */
    public static final void displayException (Exception ex) {
        
        // ex must not be null. The localized message may be null, and on the console it then
        // prints as "null".
        String message = ex.getLocalizedMessage();
        
        if (messageOS != null) {
            // On the console the message and full stack trace are written, and no dialog is shown.
            messageOS.println(message);
            ex.printStackTrace(messageOS);
            return;
        }
        
        String text = "An error has occured.\n\nError: ";
        if (message == null)
            text +=  ex.toString();
        else
            text += message;
        
        text += "\n\nDo you wish to see view details of error ?";
        
        int res = JOptionPane.showConfirmDialog(null, text, "Error message dialog", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
        
        if (res == JOptionPane.YES_OPTION) {
            
            StringWriter sw = new StringWriter();
            
            ex.printStackTrace(new PrintWriter(sw));
            
            try {
                // Closing a StringWriter has no effect, and its buffer stays readable afterwards.
                sw.close();
            }catch (Exception e){}
            
            String stackTrace = sw.getBuffer().toString();
            
            JOptionPane.showMessageDialog(null, stackTrace, "Exception stack trace.", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Confirms a message with the user using a dialog button.
     * @param   title    The title of the dialog.
     * @param   message The message to display.
     * @return  The option chosen by the user.
     */
    static public boolean displayConfirm(String title, String message) {
        
        return SwingWindowHandler.showConfirmation(message, title, null);
    }
    
    /**
     * Prompts the user for the name of a file using the
     * given dialog title.
     * @param title The title to use for the dialog.
     * @return  The selected file, otherwise <code>null</code>.
     */
    public final static java.io.File selectFileForOpening(String title) {
        return SwingWindowHandler.openFileChooser(null, null, title);
    }
    
    /**
     * Prompts the user for the name of a file using the
     * given dialog title. A list of file extensions
     * may be specified using the <code>exts</code> argument
     * and a description for those extensions may be specified
     * using a string argument <code>extDesc</code>.
     * @param title            The title to use for the dialog.
     * @param exts             The list of extensions.
     * @param extDesc          The description of those extensions.
     * @return  The selected file, otherwise <code>null</code>.
     */
    public final static java.io.File selectFileForOpening(String title, String[] exts, String extDesc) {
        
        return SwingWindowHandler.openFileChooser(title, "Open", exts, extDesc);
    }
    
    /**
     * Prompts the user for the name of a file using the
     * given dialog title.
     * @param title The title to use for the dialog.
     * @return  The selected file, otherwise <code>null</code>.
     */
    public final static java.io.File selectFileForSaving(String title) {
        // The casts pick the File/Component overload. A bare null would be ambiguous with the
        // String overload used below.
        return SwingWindowHandler.saveFileChooser((java.io.File)null, (Component)null, title);
    }
    
    /**
     * Prompts the user for the name of a file using the
     * given dialog title.
     * @param title The title to use for the dialog.
     * @param  fileName        The filename for the starting point of the save dialog.
     * @return  The selected file, otherwise <code>null</code>.
     */
    public final static java.io.File selectFileForSaving(String fileName, String title) {
        return SwingWindowHandler.saveFileChooser(fileName, (Component)null, title);
    }
    
    /**
     * Prompts the user for the name of a file using the
     * given dialog title. A list of file extensions
     * may be specified using the <code>exts</code> argument
     * and a description for those extensions may be specified
     * using a string argument <code>extDesc</code>.
     * @param title            The title to use for the dialog.
     * @param exts             The list of extensions.
     * @param extDesc          The description of those extensions.
     * @return  The selected file, otherwise <code>null</code>.
     */
    public final static java.io.File selectFileForSaving(String title, String[] exts, String extDesc) {
        return SwingWindowHandler.saveFileChooser(title, exts, extDesc);
    }
    
    /**
     * Gets the standard swing label font for the default JComponent label.
     * @return A standard Swing label font.
     */
    public static Font standardFont() {
        // This can be null if the current look and feel defines no "Label.font".
        return UIManager.getDefaults().getFont("Label.font");
    }
    
    /**
     * Returns a new standard Swing label font for the default JComponent label;
     * however, the style and size of the font are defined by their respective arguments.
     * @param style  The style to set for the font.
     * @param size   The size of the font.
     * @return A new font with the same name as the standard Swing label font,
     * but with the specified style and size. If no default font is set, then a new font
     * will be created with name "Dialog".
     */
    public static Font standardFont(int style, int size) {
        Font swingFont = UIManager.getDefaults().getFont("Label.font");
        
        if (swingFont == null) {
            // "Dialog" is a logical font name that every Java platform maps to a real font.
            return new Font("Dialog", style, size);
        }else {
            return new Font(swingFont.getName(), style, size);
        }
    }
    /**
     * Returns the font associated the   label with name <code>appLabel</code>.
     * The label should be in the gui.properties file as a pair in the form <code> appLabel = NameStyleSize </code>
     * The <code>Font.decode()</code> method is used for mapping.
     * @param appLabel The application label name.
     * @param defFont  The font description used when no label is found.
     * @return A Font based on the definition found in the gui.properties file.
     * @see java.awt.Font#decode(java.lang.String str)
     */
    public static Font getFontByLabel(String appLabel, String defFont) {
        try {
            // Values use the Font.decode form, such as "Arial-BOLD-12".
            String val = guiProperties.getProperty(appLabel);
            if (val != null) {
                return Font.decode(val);
            }
        }catch (Exception e){}
        // Font.decode(null) gives the default "Dialog" plain 12 font, so a null defFont still
        // yields a font.
        return Font.decode(defFont);
    }
    /**
     * Marks a given component completely dirty using the appropriate method,
     * depending on the implementation of the supplied component.
     * @param c       The dirty component.
     */
    public static final void markCompletelyDirty(Component c) {
        if (c == null)
            return;
        // Swing components are queued with their RepaintManager to be fully repainted. AWT
        // components, or all components when useSwingRevalidate is false, are invalidated instead.
        if ((c instanceof JComponent) && (useSwingRevalidate)) {
            RepaintManager manager = RepaintManager.currentManager(c);
            manager.markCompletelyDirty((JComponent)c);
        }else {
            c.invalidate();
        }
    }
    
    /**
     * Marks a given component as being out of date and in need of recalculation,
     * using the appropriate method, depending on the implementation of the supplied component,
     * as given in the <code>useSwingRevalidate</code> field.
     * @param c       The out of date component.
     */
    public static final void invalidate(Component c) {
        if (c == null)
            return;
        if ((c instanceof JComponent) && (useSwingRevalidate)) {
            // Swing components are skipped here because validate() revalidates them, which
            // invalidates them as part of the same call.
            return;
        }else {
            c.invalidate();
        }
    }
    
    /**
     * Revalidates a Swing component, or repaints other components,
     * as given in the <code>useSwingRevalidate</code> field.
     * @param c       The component to validate.
     */
    public static final void validate(Component c) {
        if (c == null)
            return;
        if ((c instanceof JComponent) && (useSwingRevalidate)) {
            ((JComponent)c).revalidate();
        }else {
            // Non-Swing components are only repainted here, so any layout change depends on an
            // earlier invalidate.
            c.repaint();
        }
    }
    
    /**
     * Gets the top-level parent (frame or dialog) of the given component (can be null).
     * @param   c The component to check.
     * @return  The parent (Frame or Dialog or Applet) window,
     *          otherwise <code>null</code> if no parent could be determined.
     */
    static public Component getTopLevelComponent(Component c) {
        // Dialog is checked before Frame, so a component inside a dialog resolves to that dialog
        // even when the dialog is owned by a frame. Applet is checked last.
        Component nc = SwingUtilities.getAncestorOfClass(Dialog.class, c);
        if (nc != null)
            return nc;
        nc = SwingUtilities.getAncestorOfClass(Frame.class, c);
        if (nc != null)
            return nc;
        return SwingUtilities.getAncestorOfClass(Applet.class, c);
    }
    
    /**
     * Calls the more appropriate <code>UIManager.setLookAndFeel()</code>
     * using the information passed in the <code>os.name</code> system
     * property. If no property is found, then the cross-platform look and feel
     * is used.
     * @param root The swing component to use.
     */
    static public void setNative(java.awt.Component root) {
        
        String osName = System.getProperty("os.name");
        String lf = UIManager.getCrossPlatformLookAndFeelClassName();
        if(osName != null) {
            // Matching is by substring, in this order. Any name containing "Windows" wins, and
            // names containing "Mac", such as "Mac OS X", map to the Mac look and feel. Any other
            // name keeps the cross-platform default.
            if(osName.indexOf("Windows") != -1) {
                lf = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
            }else{
                if ((osName.indexOf("Solaris") != -1) || (osName.indexOf("SunOS") != -1)) {
                    lf = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
                }else{
                    if(osName.indexOf("Mac") != -1) {
                        lf = "javax.swing.plaf.mac.MacLookAndFeel";
                    }
                }
            }
        }
        
        try {
            UIManager.setLookAndFeel (lf);
            
            // Components that already exist keep their old UI delegates until their tree is
            // updated. Only root's tree is updated, and other windows are left as they were.
            if (root != null)
                SwingUtilities.updateComponentTreeUI(root);
            
        }catch (Exception ex){
            // A failure is reported through displayException, which writes to messageOS or opens a
            // dialog.
            GUIUtilities.displayException(ex);
        }
    }
    
    /**
     * Set the UI using <code>"com.sun.java.swing.plaf.motif.MotifLookAndFeel"</code>
     * @param root The swing component to use.
     */
    static public void setMotif(java.awt.Component root) {
        try {
            UIManager.setLookAndFeel (
                    "com.sun.java.swing.plaf.motif.MotifLookAndFeel"
                    );
            // Only root's tree is updated. Other open windows keep their old look.
            if (root != null)
                SwingUtilities.updateComponentTreeUI(root);
            
        }catch (Exception ex) {GUIUtilities.displayException(ex);}
    }
    
    /**
     * Set the UI using <code>"javax.swing.plaf.mac.MacLookAndFeel"</code>
     * @param root The swing component to use.
     */
    static public void setMac(java.awt.Component root) {
        try {
            UIManager.setLookAndFeel (
                    "javax.swing.plaf.mac.MacLookAndFeel"
                    );
            if (root != null)
                SwingUtilities.updateComponentTreeUI(root);
            
        }catch (Exception ex) {GUIUtilities.displayException(ex);}
    }
    
    
    
    /**
     * Set the UI using <code>"javax.swing.plaf.metal.MetalLookAndFeel"</code>
     * @param root The swing component to use.
     */
    static public void setMetal(java.awt.Component root) {
        
        try {
            UIManager.setLookAndFeel (
                    "javax.swing.plaf.metal.MetalLookAndFeel"
                    );
            if (root != null)
                SwingUtilities.updateComponentTreeUI(root);
            
        }catch (Exception ex) {GUIUtilities.displayException(ex);}
    }
    
    /**
     * Set the UI using <code>"com.sun.java.swing.plaf.windows.WindowsLookAndFeel"</code>
     * @param root The swing component to use.
     */
    static public void setWindows(java.awt.Component root) {
        
        try {
            UIManager.setLookAndFeel (
                    "com.sun.java.swing.plaf.windows.WindowsLookAndFeel"
                    );
            if (root != null)
                SwingUtilities.updateComponentTreeUI(root);
            
        }catch (Exception ex) {GUIUtilities.displayException(ex);}
    }
    
    /**
     * Expands a <code>NestedException</code> class instance by unravelling the
     * nested messages and printing them to standard output.
     * @param ex  The exception to expand.
     */
    static final public void expandExceptionMessages(Exception ex) {
        boolean finished = false;
        
        if (ex == null) {
            return;
        }
        
        if (ex instanceof NestedException) {
            NestedException ne = (NestedException)ex;
            // A collection is expanded member by member, depth first in array order. The
            // NestedException's own message is never printed, only the messages of its leaf
            // exceptions.
            if (ne.hasExceptionCollection()) {
                ExceptionCollection ec = ne.getExceptionCollection();
                Exception[] exs = ec.getExceptions();
                for (int i=0; exs != null && i<exs.length; i++) {
                    expandExceptionMessages(exs[i]);
                }
            }else { // not an exception collection, so just get nested exception
                // A null nested exception ends the recursion through the check at the top.
                expandExceptionMessages(ne.getNestedException());
            }
        }else {
            // The message can be null, and then "null" is printed.
            System.out.println(ex.getMessage());
        }
    }
}
