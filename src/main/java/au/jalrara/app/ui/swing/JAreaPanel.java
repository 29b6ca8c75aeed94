/*
 * Data-entry panel whose value is edited in a wrapping, vertically scrolling three-row text area.
 * createComponent builds the scroll pane and the area and stores the pane as the inherited value
 * component. getValue, setValue and setEditable all go through the area, so they rely on
 * createComponent having run first.
 */
package au.jalrara.app.ui.swing;

import au.jalrara.data.AttributeInfo;

import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class JAreaPanel extends JDataPanel
{
    public final static long serialVersionUID = 12345678901257L;
    
    private JTextArea area;
    public JAreaPanel()
    {
        super();
    }
    public JAreaPanel(LayoutManager mgr, boolean bool)
    {
        super(mgr, bool);
    }
    public JAreaPanel(LayoutManager mgr)
    {
        super(mgr);
    }
    public JAreaPanel(boolean bool)
    {
        super(bool);
    }
    
    public String getValue()
    {
        return getPanelComponent().getText();
    }
    protected JComponent createComponent()
    {
        // Horizontal scrolling is turned off because lines wrap at word boundaries; a vertical bar
        // appears only when the text outgrows the view.
        this.valueComponent = new JScrollPane();
        area = new JTextArea();
        ((JScrollPane)this.valueComponent).getViewport().add(area);
        ((JScrollPane)this.valueComponent).setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        ((JScrollPane)this.valueComponent).setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        area.setRows(3);
        area.setWrapStyleWord(true);
        area.setLineWrap(true);
        return valueComponent;
    }
    protected void initialiseComponent()
    {}
    
    public void setData(Object data)
    {
        // An AttributeInfo contributes its string value; anything else goes through
        // String.valueOf, so null shows as the text "null".
        if(data instanceof AttributeInfo)
            setValue(((AttributeInfo)data).getStringValue());
        else setValue(String.valueOf(data));
    }
    
    public void setValue(String value)
    {
        getPanelComponent().setText(value);
    }
    
    protected JTextArea getPanelComponent()
    {
        return area;
    }
    protected double getWeightY()
    {
        return 1d;
    }
    /**
     * Three label heights tall, to fit the three rows set in createComponent.
     */
    protected Dimension getValueComponentSize()
    {
        return new Dimension(JDataPanel.LABELWIDTH, JDataPanel.LABELHEIGHT * 3);
    }
    public void setEditable(boolean b)
    {
       getPanelComponent().setEditable(b);
    }
}
