package au.jalrara.app.ui;

import java.awt.Component;

/**
 * Handles Swing delegated printing.
 * @see javax.swing.JComponent
 */
public class Print
{
    /** 
     * Indicates that the print job has been checked, either explicitly or implicitly.
     * true if the job has been checked, false otherwise.
     */
    protected static boolean printJobChecked = false;
    
    /**
     * true if printing is allowed, false otherwise.
     */
    protected static boolean printingAllowed = false;
    
    /**
     * Print the specified component.
     * @param title String
     * @param c Component
     */
    public static final void component(String title, Component c)
    {
        Draw.cmg.printComponent(title, c);
    }
    
    public static final boolean allowPrintPreview()
    {
        return Draw.cmg.allowPrintPreview();
    }
    
    public static final void preview(String title, Component c)
    {
        Draw.cmg.printPreview(title, c);
    }
    
    public static final void disablePrinting()
    {
      // After this, allowPrinting() returns false without consulting the SecurityManager.
      printJobChecked = true;
      printingAllowed = false;
    }
    
    /**
     * Determines if printing is available and allowed.
     * Only attempts to determine this once.
     * @return boolean true if printing is allowed, false otherwise.
     */
    public static final boolean allowPrinting()
    {
        //
        // If there's no check yet, do one.
        //
        if (!printJobChecked)
        {
            //
            // Assume that printing is allowed.
            // If there's no print rights then the SecurityManager will stop it here.
            //
            printingAllowed = true;
            // With no security manager installed, printing stays allowed.
            SecurityManager sm = System.getSecurityManager();
            if (sm != null)
            {
                try
                {
                    sm.checkPrintJobAccess();
                }
                catch (SecurityException e)
                {
                    //
                    // The security manager doesn't allow printing, so don't allow it.
                    //
                    printingAllowed = false;
                }
            }
            // The result is cached in static state for the whole application, and later calls
            // return it without checking again.
            printJobChecked = true;
            
            return printingAllowed;
        }
        
        return printingAllowed;
    }    
}
