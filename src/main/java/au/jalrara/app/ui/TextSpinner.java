package au.jalrara.app.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Similar to a spinner, but does not use a combo-box. This allows more flexibility in types
 * of values which can be displayed.
 */
public abstract class TextSpinner extends JPanel implements ActionListener, FocusListener {



    /**
     * Default width in columns. Constructors without a maxDigits argument pass this value, which
     * is already 10 when initialise runs.
     */
    protected int maxDigits = 10;
    protected JTextField textBox = null;
    protected JButton upArrow = null;
    protected JButton downArrow = null;
    protected JPanel arrowPanel = null;
    protected Vector listeners = null;






    public TextSpinner() {
        initialise("", maxDigits, null, true);
    }


    public TextSpinner(String value) {
        initialise(value, maxDigits, null, true);
    }


    /**
     * Construct a spinner with the specified text value and tooltip text.
     */
    public TextSpinner(String value, String toolText) {
        initialise(value, maxDigits, toolText, true);

    }


    public TextSpinner(String value, int maxDigits, String toolText) {
        initialise(value, maxDigits, toolText, true);
    }


    public TextSpinner(String value, int maxDigits, String toolText, boolean arrowsVisible) {
        initialise(value, maxDigits, toolText, arrowsVisible);
    }



    /**
     * Actual initialisation.
     */
    private void initialise(String value, int maxDigits, String toolText, boolean arrowsVisible) {
        // Clears any existing children so the panel holds only the text field and arrow panel
        // built below.
        removeAll();
        this.maxDigits = maxDigits;
        this.textBox = new JTextField(this.maxDigits);
        upArrow = new ArrowButton(SwingConstants.NORTH);
        downArrow = new ArrowButton(SwingConstants.SOUTH);
        arrowPanel = new JPanel(new BorderLayout());
        arrowPanel.add(upArrow, BorderLayout.NORTH);
        arrowPanel.add(downArrow, BorderLayout.SOUTH);
        // Must follow creation of arrowPanel and both buttons, which this call uses.
        setArrowsVisible(arrowsVisible);
        setLayout(new BorderLayout());
        add(textBox, BorderLayout.CENTER);
        add(arrowPanel, BorderLayout.EAST);
        if(toolText != null && toolText.length() > 0)
            textBox.setToolTipText(toolText);
        upArrow.addActionListener(this);
        upArrow.setActionCommand("up");
        downArrow.addActionListener(this);
        downArrow.setActionCommand("down");
        textBox.addFocusListener(this);
        textBox.addActionListener(this);
        textBox.setActionCommand("text_changed");
        textBox.setText(value);
        // Up and down keys in the text field send the same commands as the arrow buttons, so both
        // paths go through actionPerformed.
        textBox.registerKeyboardAction(this, "up", KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), WHEN_FOCUSED);
        textBox.registerKeyboardAction(this, "down", KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), WHEN_FOCUSED);

    }






    /**
     * Is textfield editable? If set, directly typed values are allowed.
     */
    public boolean isEditable() {
        return textBox.isEditable();
    }


    /**
     * Set the editable level of the textbox. If set, values can be directly typed.
     */
    public void setEditable(boolean e) {
        textBox.setEditable(e);
    }




    /**
     * Set enabled level of spinner.
     */
    public void setEnabled(boolean enabled) {
        // Children are set explicitly because disabling the panel alone does not disable the
        // components it contains.
        textBox.setEnabled(enabled);
        upArrow.setEnabled(enabled);
        downArrow.setEnabled(enabled);
        super.setEnabled(enabled);
    }



    public void setArrowsVisible(boolean arrowsVisible) {
        arrowPanel.setVisible(arrowsVisible);
        upArrow.setVisible(arrowsVisible);
        downArrow.setVisible(arrowsVisible);
    }


    /**
     * Get spinner text.
     */
    public String getText() {
        return textBox.getText();
    }


    /**
     * Set spinner text.
     */
    public void setText(String value) {
        // value must be non-null. Identical text is not set again, avoiding a needless change to
        // the field's document.
        if(value.equals(textBox.getText()) == false) {
            textBox.setText(value);
        }
    }






    public void focusGained(FocusEvent e) {
    }

    /**
     * Leaving the field reports a change even if the text is unchanged; a disabled spinner stays
     * silent.
     */
    public void focusLost(FocusEvent e) {
        if(isEnabled())
            notifyStateChanged();
    }





    /**
     * text_changed comes from the text field's action event, normally Enter; it notifies without
     * altering the text.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if(cmd.equals("up")) {
            setText(incrementText());
            notifyStateChanged();
        }
        else if(cmd.equals("down")) {
            setText(decrementText());
            notifyStateChanged();
        }
        else if(cmd.equals("text_changed")) {
            notifyStateChanged();
        }
    }






    /**
     * The textfield which holds the value.
     */
    public JTextField getTextField() {
        return textBox;
    }


    public String getToolTipText() {
        return textBox.getToolTipText();
    }


    
    /**
     * This method is invoked when the textbox value is updated to its next highest permissible value. Subclasses must define
     * this method as it is what effectively defines this "spinner".
     *
     * @return The next permissible, greater, value.
     */
    public abstract String incrementText();




    /**
     * This method is invoked when the textbox value is updated to its next lowest permissible value. Subclasses must define
     * this method as it is what effectively defines this "spinner".
     *
     * @return The next permissible, lesser, value.
     */
    public abstract String decrementText();









    public void addChangeListener(ChangeListener l) {
        // The list is created on the first add; until then notifyStateChanged returns at once.
        if(listeners == null)
            listeners = new Vector();
        listeners.addElement(l);
    }


    public void removeChangeListener(ChangeListener l) {
        if(listeners == null)
            return;
        listeners.removeElement(l);
    }



    protected void notifyStateChanged() {
        Vector targets;
        synchronized(this) {
            if(listeners == null)
                return;
            // Listeners are copied under the lock and called outside it, so a listener may add or
            // remove listeners during dispatch without affecting this round.
            targets = (Vector)listeners.clone();
        }

        ChangeEvent changeEvent = new ChangeEvent(this);
        for(int i = 0; i < targets.size(); i++) {
            ChangeListener target = (ChangeListener)targets.elementAt(i);
            target.stateChanged(changeEvent);
        }
    }











}
