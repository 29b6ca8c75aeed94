package au.jalrara.app.ui;

import au.jalrara.app.util.event.BusyEvent;
import au.jalrara.app.util.event.BusyListener;
import au.jalrara.app.util.event.CancelHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

import org.jdesktop.swingx.JXPanel;

/**
 * Dialog used to show progress of a long-running operation.
 * Display one of these in response to a busyStatus event, i.e. busy(start) then setValue(n), followed by
 * finished()
 */
public class ProgressDialog extends JWindow implements BusyListener
{
	/**
	 * This is the minimum width after pack(). A wider packed size is kept.
	 */
	private static final int DEFAULT_WIDTH = 250;
	
	/**
	 * This is set by run(). abort() calls abortHandler and then joins it, if set, so it expects a
	 * CancelHandler to have been given.
	 */
	private Thread pThread;
	
	/**
	 * progress bar
	 */
	private JProgressBar pBar;

	/**
	 * Message (task) display label.
	 */
	private JLabel messageLabel;

	/**
	 * Title label.
	 */
	private JLabel titleLabel;
	
	/**
	 * Last value displayed.
	 */
	private int lastValue = -999999;
	
	/**
	 * Allows user to cancel progress of the operation, if any.
	 */
	private CancelHandler abortHandler = null;
	
	/**
	 * Indicates if an abort was requested.
	 */
	private boolean abortRequested = false;
	
	private JXPanel contentp = null;

	/**
	 * This is the default constructor to display a progress dialog with 
	 * a progress range of 0 to 100.
	 * 
	 * @param parentFrame parent frame to display the dialog over
	 * @param title title to display
	 * @param message message to display
	 */
	public ProgressDialog(Window parentFrame, String title, String message)
	{
	    // The range is 0 to 100 and there is no cancel button.
	    this(parentFrame, title, message, 0, 100, null);
	}

    /**
     * Constructor to display a progress dialog with 
     * a progress range of 0 to 100.
     * 
     * @param parentFrame parent frame to display the dialog over
     * @param title title to display
     * @param message message to display
     * @param allowUserAbort Handles an abort request from the progress dialog, if not null.
     * If null no abort button is displayed.
     */
    public ProgressDialog(Window parentFrame, String title, String message, CancelHandler allowUserAbort)
    {
        this(parentFrame, title, message, 0, 100, allowUserAbort);
    }
    
    /**
     * This is a constructor to display a progress dialog with 
     * a determinate progress bar.
     * 
     * @param parentFrame parent frame to display the dialog over
     * @param title title to display
     * @param message message to display
     * @param minValue minimum value
     * @param maxValue maximum value
     * @param allowUserAbort Handles an abort request from the progress dialog, if not null.
     * If null no abort button is displayed.
     */
    public ProgressDialog(Window parentFrame, 
                          String title, String message, 
                          int minValue, int maxValue, 
                          CancelHandler allowUserAbort)
    {
        super(parentFrame);
        
        contentp = new JXPanel();
        // The content is translucent at 0.8 alpha, and setAlpha() changes it later.
        contentp.setAlpha(0.8f);
        contentp.setBorder(BorderFactory.createRaisedBevelBorder());
        setContentPane(contentp);
        
        getContentPane().setLayout(new BorderLayout());

        //
        // Title.
        //
        titleLabel = new JLabel(valid(title)? title: " ");
        // A null or blank title is shown as a single space so the label still takes up its line.
        getContentPane().add(titleLabel, BorderLayout.NORTH);
        // Bold is added to the label's existing style rather than replacing it.
        titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getStyle() | java.awt.Font.BOLD));
        
        //
        // Message label.
        //
        messageLabel = new JLabel(valid(message)? message: " ");
        getContentPane().add(messageLabel, BorderLayout.CENTER);
        
        //
        // The progress bar.
        //
        pBar = new JProgressBar(minValue, maxValue);
        pBar.setStringPainted(true);
        pBar.setValue(minValue);
        pBar.setString(" ");   // <- needed for initial size 
        getContentPane().add(pBar, BorderLayout.SOUTH);        

        abortHandler = allowUserAbort;
        if (abortHandler != null)
        {
            //
            // A cancel button.
            //
            JButton cancel = new JButton("Cancel");
            getContentPane().add(cancel, BorderLayout.EAST);
            cancel.addActionListener(new ActionListener() 
            {
                public void actionPerformed(ActionEvent e) 
                {
                    abort();
                }
            });
            //
            // Handle a close button event.
            //
            WindowListener l = new WindowAdapter()
            {
                @Override
                public void windowClosing(WindowEvent e)
                {
                    // Closing the window is treated the same as pressing Cancel.
                    abort();
                }
            };
            addWindowListener(l);
        }
        
        //
        // Show the content components.
        //
        setAlwaysOnTop(true);
        // The dialog is packed first so its natural size is known before it is widened to at least
        // DEFAULT_WIDTH.
        pack();
        Dimension dim = getSize();
        if (dim.width < DEFAULT_WIDTH) 
        {
            dim.width = DEFAULT_WIDTH;
            setSize(dim);
        }
        
        //
        // Show in the centre of the frame.
        //
        if (parentFrame != null)
            SwingWindowHandler.centreOnScreen(this, parentFrame);
        else SwingWindowHandler.centreOnScreen(this);
        setVisible(false); // But don't show until starting a task
        
    }
    
    public void run(Runnable pActivity)
    {
        abortRequested = false;
        pThread = new Thread(pActivity);
        // The activity runs on its own thread, so the dialog repaints and Cancel answers meanwhile.
        pThread.start();
        
        setVisible(true);  // <-- use this to show the runnable in operation
    }
    
    public void abort()
    {
        // The flag is set before the handler runs, so isAborted() is already true while doCancel()
        // executes.
        abortRequested = true;
        abortHandler.doCancel();
        if (pThread != null)
        {
            try
            {
                // The activity is told to stop first, then waited for; join returns at once on a
                // thread that has ended.
                pThread.join(0);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    public void setAlpha(float a)
    {
        contentp.setAlpha(a);
    }
    
	/**
	 * Returns indication if an abort was requested.
	 */
	public boolean isAborted()
	{
	    return abortRequested;
	}
	
	/**
	 * Set the range of the progress bar.
	 * @param minValue int
	 * @param maxValue int
	 */
	public void setRange(int minValue, int maxValue)
	{
	    pBar.setMinimum(minValue);
	    pBar.setMaximum(maxValue);
	}
    
    /**
     * Changes the displayed message.
     * @param message String
     */
    public void setMessage(String message)
    {
        messageLabel.setText(message);
    }        
    
    ///////////////////////////////////////////////
    // BusyListener interface
    ///////////////////////////////////////////////
    public void busyStatus(BusyEvent e)
    {
        if (e.isBusy())
        {
            // A busy event updates the value and text, and a not-busy event hides the dialog.
            setValue(e.getProgress(), e.getMessage());
        }
        else
        {
            finished();
        }
    }

    public void setBusy(boolean b)
    {
        if (b) setVisible(b);
        else finished();
    }

    /**
     * Increment the displayed value by the specified amount.
     * n.b. A null text leaves the displayed text unchanged.
     * @param source Object
     * @param increment int
     * @param newText String
     */
    public void busyStatusIncrement(Object source, int increment, String newText)
    {
        if (!isVisible() && increment > 0) setVisible(true);

        // The increment is applied to the last displayed value, or to the bar's current value
        // before any value has been displayed.
        setValue((lastValue == -999999 ? pBar.getValue() : lastValue) + increment, newText);
    }
    ///////////////////////////////////////////////
    // End BusyListener interface
    ///////////////////////////////////////////////
    
    /**
     * Display at the specified value.
     * @param newValue int
     * @param newText String
     */
    public void setValue(int newValue, String newText)
	{
	    // An unchanged value skips the update entirely, so a new text with the same value is not
	    // shown.
	    if (newValue != lastValue)
	    {
            // Values above the maximum wrap by subtracting it. With a maximum of 100, 250 becomes
            // 150 and then 50. The minimum is not taken into account.
            while (newValue > pBar.getMaximum())
            {
                newValue -= pBar.getMaximum();
            }
    	    pBar.setValue(newValue);
            
            if (newText != null)
            {
                pBar.setString(newText);
            }
            
            lastValue = newValue;  // Save refresh if no change in value (because of rollover)
	    }
        
        //
        // Redraw the progress bar.
        //
        setVisible(true);
		//
	    // Common for progress dialogs.
	    //
	    validate();
	}
	
	/**
	 * Increment the displayed value by the specified amount.
	 * @param incValue int
	 */
	public void setIncrement(int incValue)
	{
	    // This uses the bar's current value, with no wrap. JProgressBar clamps a value above the
	    // maximum, so with a maximum of 100, 90 plus 20 shows 100.
	    if (incValue + pBar.getValue() != lastValue)
	    {
    	    pBar.setValue(incValue + pBar.getValue());
            lastValue = pBar.getValue();  // Save refresh if no change in value (because of rollover)
	    }
	    
	    
        //
        // Redraw the progress bar.
        //
        setVisible(true);
		//
	    // Common for progress dialogs.
	    //
	    validate();
	}	
	
	public void finished()
	{
		setVisible(false);
		// The bar is reset to its minimum after hiding, ready for the next task.
		pBar.setValue(pBar.getMinimum());
		lastValue = -999999;
	}
	
	protected boolean valid(String o)
	{
	    // Null, empty and whitespace-only strings all count as not valid.
	    if (o != null && o.trim().length() > 0) return true;
	    else return false;
	}
}
