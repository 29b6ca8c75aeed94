/*
 * initialise takes the host's descriptor and places the panel's value component in a single
 * GridBag cell that fills in both directions. It then registers the panel with the host as its
 * data panel.
 */
package au.jalrara.app.ui.swing;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;

/**
 * JOpenPanel wraps a value component supplied from outside; its own
 * setValue()/getValue() do nothing.
 */
public class JOpenPanel extends JDataPanel
{

    public JOpenPanel()
    {
    }

    /**
     * The no-argument constructor sets no component, so initialise adds whatever getValueComponent
     * returns at that time.
     */
    public JOpenPanel(JComponent c)
    {
        setValueComponent(c);
    }

    
    protected JComponent createComponent()
    {
        return null;
    }

    
    public String getValue()
    {
        return null;
    }

    
    protected void initialiseComponent()
    {
    }

    
    public void setData(Object data)
    {
    }

    
    public void setValue(String value)
    {

    }

    
    public void initialise(IDataPanelHost host)
    {
        this.setDescriptor(host.getDescriptor());

        GridBagLayout layout = new GridBagLayout();
        this.setLayout(layout);

        // constraints is an inherited field; these settings overwrite whatever it held before.
        constraints.gridx = 0;
        constraints.gridy = 0;

        constraints.weightx = 0.8;
        constraints.weighty = 0.2;

        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.BOTH;

        this.add(getValueComponent(), constraints);
        // The host is told about this panel only after the component has been added to it.
        host.setDataPanel(this);
    }
}
