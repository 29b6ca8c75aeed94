/*
 * Shows a dialog that edits a TypedProperties map: a property sheet sits in a scroll pane above a
 * row of Dismiss, Revert, Apply and Save buttons. The constructor also shows the window. Apply
 * writes the sheet's field values into the map and then passes that map to the PropertyEditTarget.
 * Save does the same, then calls saveSettings and closes the dialog. Revert copies back a snapshot
 * that the built-in SimplePropertySheet takes when it is created. That sheet adds one labelled
 * panel per property, choosing a text field or a check control from the property's type, and
 * writes into the same map the dialog hands to the target.
 */
package au.jalrara.app.ui.swing;

import au.jalrara.app.text.NumberVerificator;
import au.jalrara.app.ui.PropertyEditTarget;
import au.jalrara.app.ui.PropertyException;
import au.jalrara.app.ui.PropertySheet;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.containers.TypedProperties;
import au.jalrara.data.DataConstants;
import au.jalrara.data.DataUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.JXDialog;

/**
 * <p>
 * Title: PropertyEditorDialog
 * </p>
 * <p>
 * Description: this class provides a simple editor for the TypedProperties of
 * an object. The actual modification of the properties is projected to the
 * provided listener.
 * </p>
 *
 */
public class PropertyEditorDialog extends JXDialog implements DataConstants
{

    /**
     * Content pane of the dialog, assigned in setupPreferences; buildButtonPanel adds to it, so it
     * must be set before that call.
     */
    protected JPanel pane = null;
    
    private String booleanPrefix = "use-";

    /**
     * Receives the apply and save callbacks; it is never null-checked, so Apply and Save need a
     * non-null target.
     */
    protected PropertyEditTarget pdActions;

    protected PropertySheet sheet;

    /**
     * Map handed to the target; with the map-based constructors it is the same object the sheet
     * writes field values into.
     */
    protected TypedProperties typedProperties; 

    /**
     * Overwritten with the button row's preferred width once buildButtonPanel has run.
     */
    protected int min_width = 200;

    /**
     * Constructor for PropertyEditorDialog.
     * 
     * @param typedProperties
     * @param displayedProperties
     * @param psdActions
     */
    public PropertyEditorDialog(TypedProperties typedProperties,
            Map displayedProperties, PropertyEditTarget psdActions)
    {
        // A null owner makes setupPreferences place the window relative to the screen instead of
        // an owner window.
        this(null, typedProperties, displayedProperties, psdActions);
    }

    public PropertyEditorDialog(JFrame parent, TypedProperties typedProperties,
            Map displayedProperties, PropertyEditTarget psdActions)
    {
        // The sheet is built inline because a constructor call must come first; it is then read
        // back from the content field inherited from JXDialog.
        super(parent, new SimplePropertySheet(typedProperties, displayedProperties));
        this.sheet = (SimplePropertySheet) super.content;
        this.pdActions = psdActions;
        this.typedProperties = typedProperties; 
        // setupPreferences calls the overridable buildButtonPanel and shows the window, so a
        // subclass override runs before that subclass's own field initialisers.
        setupPreferences();
    }

    /**
     * Constructor for PropertyEditorDialog.
     * 
     * @param propSheet
     * @param psdActions
     */
    public PropertyEditorDialog(PropertySheet propSheet,
            PropertyEditTarget psdActions)
    {
        this(null, propSheet, psdActions);
    }

    public PropertyEditorDialog(JFrame parent, PropertySheet propSheet,
            PropertyEditTarget psdActions)
    {
        super(parent, propSheet);
        sheet = propSheet;
        // The sheet's settings must really be a TypedProperties, otherwise this cast throws
        // ClassCastException.
        typedProperties = (TypedProperties) propSheet.getSettings(); 
        pdActions = psdActions;
        setupPreferences();
    }

    private void setupPreferences()
    {
        pane = (JPanel) getContentPane();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // Provisional size only; pack below replaces it with the preferred size.
        this.setSize(400, 400);

        pane.setLayout(new BorderLayout());

        JScrollPane panel = new JScrollPane();
        pane.add(panel, BorderLayout.CENTER); 

        panel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        panel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Putting the sheet in the viewport lets a long property list scroll instead of growing
        // the dialog.
        panel.getViewport().add(sheet);

        buildButtonPanel();

        // pack must come before positioning, because the screen-centred branch reads the pane's
        // packed width and height.
        pack();
        validate();

        // deal with initial window position
        if (getOwner() != null)
        {
            Point p = getOwner().getLocation();
            // Offsets the dialog 100 pixels right of and 80 pixels below the owner's top-left
            // corner.
            setLocation(p.x + 100, p.y + 80);
        } else
        {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Uses the pane size, not the window size, and places it at a quarter of the free
            // width; for a 1920x1080 screen and a 300x500 pane it lands at (405, 290).
            setLocation((screenSize.width - pane.getWidth()) / 4, (screenSize.height - pane
                    .getHeight()) / 2);
        }

        // Adds 20 pixels of slack in each direction to the packed size, e.g. 320x460 becomes
        // 340x480, before the size is locked by setResizable(false).
        Dimension d = getSize();
        d.height += 20;
        d.width += 20;
        this.setSize(d);
        this.setResizable(false);

        // Showing happens inside the constructor, so callers get back an already visible dialog.
        this.setVisible(true);
    }

    protected void buildButtonPanel()
    {
        // The four buttons sit in one GridBag row at columns 0 to 3, each with 10 pixels above,
        // below and to the right.
        JPanel buttonPanel = new JPanel();
        GridBagLayout bpGbl = new GridBagLayout();
        buttonPanel.setLayout(bpGbl);
        GridBagConstraints bpGbc = new GridBagConstraints();
        bpGbc.insets = new Insets(10, 0, 10, 10);

        JButton dismissButton = new JButton("Dismiss"); 
        dismissButton.addActionListener(new ActionListener()
        {

                public void actionPerformed(ActionEvent e)
                {
                    // Closes without applying, so values typed since the last Apply never reach
                    // the map or the target.
                    dispose();
                }

            });
        bpGbc.gridx = 0;
        bpGbc.gridy = 0;
        buttonPanel.add(dismissButton, bpGbc);
        JButton revertButton = new JButton("Revert");
        revertButton.addActionListener(new ActionListener()
        {

                public void actionPerformed(ActionEvent e)
                {
                    revertAction();
                }

            });
        bpGbc.gridx = 1;
        buttonPanel.add(revertButton, bpGbc);
        JButton applyButton = new JButton("Apply");
        applyButton.addActionListener(new ActionListener()
        {

                public void actionPerformed(ActionEvent e)
                {
                    applyAction();
                }

            });
        bpGbc.gridx = 2;
        buttonPanel.add(applyButton, bpGbc);
        JButton saveButton = new JButton("Save");

        saveButton.addActionListener(new ActionListener()
        {

                public void actionPerformed(ActionEvent e)
                {
                    saveAction();
                }

            });

        bpGbc.gridx = 3;
        buttonPanel.add(saveButton, bpGbc);

        pane.add(buttonPanel, BorderLayout.SOUTH);

        // Read after all four buttons are added so the width covers the whole row.
        min_width = buttonPanel.getPreferredSize().width;

    } // end of method buildButtonPanel()

    /**
     * This function is associated with pressing the Save button in this
     * dialogue.
     * 
     */
    private void saveAction()
    {
        // Apply runs first so the map passed to saveSettings holds the values currently in the
        // fields; the dialog is disposed afterwards.
        applyAction();
        pdActions.saveSettings(typedProperties);
        this.dispose();

    }

    /**
     * This function is associated with pressing the Apply button in this
     * dialogue.
     * 
     */
    private void applyAction()
    {
        // If the sheet throws PropertyException, the target's applySettings is skipped and the
        // dialog stays open unchanged.
        try
        {
            sheet.applySettings();
            pdActions.applySettings(typedProperties);
        } catch (PropertyException ex)
        {
        }

    } // end of method applyAction()

    /**
     * This function is associated with pressing the Revert button in this
     * dialogue.
     * 
     */
    private void revertAction()
    {
        // Only the sheet is reverted; the target is not told, so it keeps whatever the last Apply
        // gave it until Apply or Save is pressed again.
        sheet.restoreSettings();
    }

    /**
     * Builds one JVerifiedDataPanel per property in a single column and copies values between
     * those panels and the edited map, keyed by property name.
     */
    protected static class SimplePropertySheet extends PropertySheet
    {

        /**
         * Live map that applySettings writes into and getSettings returns.
         */
        private TypedProperties props;

        /**
         * Snapshot taken once at construction; Revert always returns to these values, not to the
         * last applied ones.
         */
        private TypedProperties typedPropertiesOrig;

        /**
         * Lookup from property name to its panel, filled by initialise and read by getComponent.
         */
        private IndexMap<String, JVerifiedDataPanel> valueMap;

        /**
         * When non-null, its keys choose which properties are shown and its values become the
         * labels; when null, every key of props is shown with the key itself as label.
         */
        private Map displayProps;

        public SimplePropertySheet(TypedProperties typedProperties, Map displayedProperties)
        {
            super("properties");

            props = typedProperties; 
            // copyInto fills the fresh TypedProperties and its result is kept as the snapshot.
            typedPropertiesOrig = props.copyInto(new TypedProperties()); 
            displayProps = displayedProperties;
            // Must run after displayProps is assigned, since initialise decides from it which
            // panels to create.
            initialise();
        }

        /**
         * Method applySettings.
         * 
         * @see au.jalrara.app.ui.PropertySheet#applySettings()
         */
        public void applySettings()
        {
            // Only displayed keys are written back; properties left out of the display map keep
            // their current values.
            if (displayProps != null)
            {
                for (Iterator it = displayProps.keySet().iterator(); it.hasNext();)
                {
                    String name = (String) it.next(); 
                    setPropsValue(name, props); 
                }
                return;
            }//if

            for (Iterator it = props.keySet().iterator(); it.hasNext();)
            {
                String name = (String) it.next(); 
                setPropsValue(name, props); 
            }

        }

        /**
         * Method restoreSettings.
         * 
         * @see au.jalrara.app.ui.PropertySheet#restoreSettings()
         */
        public void restoreSettings()
        {
            typedPropertiesOrig.copyInto(props);
            // Pushes the restored values from the map back into the visible components.
            setSettings(props);
        }

        /**
         * Method setSettings.
         * 
         * @param properties
         */
        public void setSettings(Map properties)
        {
            // A null map leaves every component as it is.
            if (properties == null)
                return;
            TypedProperties thisProps;
            // Plain maps are wrapped with TypedProperties.create so their values can be read by
            // type.
            if (!(properties instanceof TypedProperties))
                thisProps = (TypedProperties) TypedProperties.create(properties);
            else
                thisProps = (TypedProperties) properties;

            if (displayProps != null)
            {
                for (Iterator it = displayProps.keySet().iterator(); it.hasNext();)
                {
                    String name = (String) it.next(); 
                    setComponentValue(name, thisProps); 
                }
                return;
            }//if

            // Names come from props while values are read from thisProps, so the passed map is
            // looked up only for names props already has.
            for (Iterator it = props.keySet().iterator(); it.hasNext();)
            {
                String name = (String) it.next(); 
                setComponentValue(name, thisProps); 
            }//for 

        }

        /**
         * Method getSettings.
         * 
         * @return Map
         */
        public Map getSettings()
        {
            // Returns the live map itself, so changes made by the caller show up in this sheet's
            // data.
            return props;
        }

        protected void initialise()
        {
            // GridLayout with zero rows and one column stacks every panel vertically, adding rows
            // as needed.
            setLayout(new GridLayout(0, 1));
            valueMap = new IndexMap<String, JVerifiedDataPanel>();
            if (displayProps != null)
            {
                for (Iterator it = displayProps.keySet().iterator(); it.hasNext();)
                {
                    String name = (String) it.next();
                    // String.valueOf turns a null display value into the label "null" rather than
                    // failing.
                    String label = String.valueOf(displayProps.get(name));
                    JVerifiedDataPanel panel = new JVerifiedDataPanel(
                            (JComponent) null, label);
                    // The name must be set before setField, because the boolean branch uses it as
                    // the action name and as the selection value.
                    panel.setName(name); 
                    setField(props.getPropertyType(name), panel, props
                            .getProperty(name));
                    add(panel);
                    valueMap.add(name, panel);
                }
            }//if 
            else
            {
                for (Iterator it = props.keySet().iterator(); it.hasNext();)
                {
                    String name, label;
                    label = name = (String) it.next();
                    JVerifiedDataPanel panel = new JVerifiedDataPanel(
                            (JComponent) null, label);
                    panel.setName(name); 
                    setField(props.getPropertyType(name), panel, props
                            .getProperty(name));
                    add(panel);
                    valueMap.add(name, panel);
                }
            }//for 
            revalidate();
        }//initialise

        /**
         * Method getComponent.
         * 
         * @param name
         * @return JVerifiedDataPanel
         */
        private JVerifiedDataPanel getComponent(String name)
        {
            // Returns null for a name that has no panel.
            return valueMap.get(name);
        }

        /**
         * Method setField.
         * 
         * @param type
         * @param panel
         * @param val
         */
        private void setField(int type, JVerifiedDataPanel panel, String val)
        {
            // Numbers and plain strings get a text editor and booleans a check control; an
            // accessor from the factory is preferred, and the raw component is used when none is
            // offered.
            if (DataUtilities.isNumberType(type))
            {
                UIComponentAccessor accessor = SwingComponentFactory.getInstance()
                        .extractComponentAccessor(
                                SwingComponentFactory.UI_TEXT);

                // Without an accessor, the factory's UI_TEXT component is assumed to be a
                // JTextComponent, so the cast below fails for any other type.
                if (accessor == null)
                {

                    JComponent c = SwingComponentFactory.getInstance()
                            .extractComponent(SwingComponentFactory.UI_TEXT);
                    panel.setComponent(c);
                    ((JTextComponent) c).setText(val);
                }//if
                else
                {
                    panel.setComponentAccessor(accessor);

                    accessor.importData(val);
                }//else

                // Only numeric panels get a NumberVerificator veto listener; string panels accept
                // any text.
                panel.addVetoListener(new NumberVerificator());
            } else if (type == BOOLEAN)
            {
                UIComponentAccessor accessor = SwingComponentFactory.getInstance()
                    .extractComponentAccessor(
                            SwingComponentFactory.UI_CHECKBOX);
                if (accessor == null)
                {
                    JComponent c = SwingComponentFactory.getInstance()
                            .extractComponent(
                                    SwingComponentFactory.UI_CHECKBOX);
                    // A button group is given a single action named after the property and
                    // selected when val parses as true; Boolean parsing yields true only for
                    // "true" in any case, so null or other text leaves it unselected.
                    if (c instanceof JButtonGroup)
                    {
                        Vector list = new Vector(); 
                        //uses the panel name to control actions
                        Action action = SwingComponentFactory.getInstance().createAction(
                                panel.getName()); 
                        action.putValue(Action.NAME, panel.getName());
                        list.add(action); 
                        ((JButtonGroup) c).initialise(list);
                        ((JButtonGroup) c).setSelection(new String[] {new Boolean(val)
                                .booleanValue() ? panel.getName() : ""});
                    }//if
                    else if (c instanceof AbstractButton)
                    {
                        ((AbstractButton) c).setSelected(new Boolean(val)
                                .booleanValue());
                    }//else

                    panel.setComponent(c);  
                    
                }//if
                else
                {
                    // The accessor is limited to one choice, the property name; importing that
                    // name selects it and importing null clears it.
                    accessor.setLimits(new String[] {panel.getName()});
                    panel.setComponentAccessor(accessor);  
                    
                    accessor.importData((new Boolean(val)
                            .booleanValue()) ? panel.getName() : null); 
                }//else
                
            } else
            {
                // Any type that is neither numeric nor boolean is edited as text.
                UIComponentAccessor accessor = SwingComponentFactory.getInstance()
                    .extractComponentAccessor(
                            SwingComponentFactory.UI_TEXT);

                if (accessor == null)
                {

                    JComponent c = SwingComponentFactory.getInstance()
                            .extractComponent(SwingComponentFactory.UI_TEXT);
                    panel.setComponent(c);
                    ((JTextComponent) c).setText(val);
                }//if
                else
                {
                    panel.setComponentAccessor(accessor);

                    accessor.importData(val);
                }//else

            }//else 
        }//setField

        /**
         * Method setPropsValue.
         * 
         * @param name
         * @param prop
         */
        private void setPropsValue(String name, TypedProperties prop)
        {
            // Reads each panel back by the property's type; numeric and string values are read
            // from a JTextField and stored as text with setProperty.
            int type = prop.getPropertyType(name);
            JVerifiedDataPanel c = getComponent(name);
            if (DataUtilities.isNumberType(type))
            {
                prop.setProperty(name, ((JTextField) c.getComponent())
                        .getText());
            } else if (type == BOOLEAN)
            {
                // Stays false when the component is neither a button nor a button group.
                boolean b = false; 
                if (c.getComponent() instanceof AbstractButton)
                    b = ((AbstractButton) c.getComponent()).isSelected();
                else if (c.getComponent() instanceof JButtonGroup)
                {
                    // A group selection must be a Collection; any other value throws
                    // IllegalArgumentException out of applySettings.
                    Object o = ((JButtonGroup) c.getComponent()).getSelection(); 
                    if (o instanceof Collection)
                    {
                        // only the first selected entry is considered
                        Iterator it = ((Collection) o).iterator();
                        if (it.hasNext())
                        {
                            Object v = it.next();
                            // Only the first selected entry counts, and it sets true only when it
                            // passes valid.
                            if (valid(v))
                            {   
                                b = new Boolean(true);
                            }
                        }
                    }
                    else throw new IllegalArgumentException(
                            "Don't know what todo with:  " + o);
                }//else if 
                // Writes the result back with its boolean type rather than as free text.
                prop.setBoolean(name, b);
                
            } else
            {
                prop.setProperty(name, ((JTextField) c.getComponent())
                        .getText());
            }//else 
        }//setPropsValue

        /**
         * Method setComponentValue.
         * 
         * @param name
         * @param prop
         */
        private void setComponentValue(String name, TypedProperties prop)
        {
            // Mirrors setPropsValue in the other direction: numbers are shown with
            // getNumber(name).toString(), so a double 10.0 appears as "10.0".
            int type = prop.getPropertyType(name);
            JVerifiedDataPanel c = getComponent(name);
            if (DataUtilities.isNumberType(type))
            {
                ((JTextField) c.getComponent()).setText(prop.getNumber(name)
                        .toString());
            } else if (type == BOOLEAN)
            {
                // For a button group, selecting the panel's name ticks the single entry and an
                // empty string clears it.
                boolean b = prop.getBoolean(name);

                if (c.getComponent() instanceof AbstractButton)
                    ((AbstractButton) c.getComponent()).setSelected(b);
                else if (c.getComponent() instanceof JButtonGroup)
                    ((JButtonGroup) c.getComponent()).setSelection(
                            new String[] {b ? c.getName() : ""});
            } else
            {
                ((JTextField) c.getComponent()).setText(prop.getProperty(name));
            }//else 
        }//setComponentValue

    }//class SimplePropertySheet 

    /**
     * Demo with fourteen mixed boolean, double and string entries and no display map, so every key
     * appears with its own name as label.
     */
    public static void main(String[] args)
    {
        TypedProperties typedProperties = new TypedProperties();
        typedProperties.setBoolean("value 1", false);
        typedProperties.setProperty("value 2", "val2");
        typedProperties.setProperty("value 3", "val3");
        typedProperties.setProperty("value 4", "val4");
        typedProperties.setProperty("value 5", "val5");
        typedProperties.setProperty("value 6", "val6");
        typedProperties.setProperty("value 7", "val7");
        typedProperties.setProperty("value 8", "val8");
        typedProperties.setProperty("value 9", "val9");
        typedProperties.setDouble("value 10", 10.0);
        typedProperties.setProperty("value 11", "val11");
        typedProperties.setProperty("value 12", "val12");
        typedProperties.setProperty("value 13", "val13");
        typedProperties.setBoolean("value 14", false);

        // A null owner and a null display map take the screen-positioned, show-all-keys paths.
        new PropertyEditorDialog(null, typedProperties, null,
                new TestPropertyDialogActionHandler());
    }//main 

    /**
     * Demo target that prints the map it receives on each Apply or Save.
     */
    static class TestPropertyDialogActionHandler implements PropertyEditTarget
    {

        public void applySettings(Map properties)
        {
            System.out.println("applySettings");
            System.out.println(properties);
        }

        public void saveSettings(Map properties)
        {
            System.out.println("saveSettings");
            System.out.println(properties);
        }

    }//class TestPropertyDialogActionHandler 

}//class PropertyEditorDialog
