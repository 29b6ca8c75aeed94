/*
 * Shows the descriptor's 'description' text as a read-only, word-wrapped text area below a name
 * label and a blank units label. initialise does not use the base-class layout: it puts both
 * labels in row 0, calls initialiseComponent to fill in the text, adds the value component across
 * row 1 and then registers with the host. The value component is a scroll pane around a lazily
 * created text area. getValue returns null and setData and setValue ignore their input, so the
 * panel carries no data.
 */
package au.jalrara.app.ui.swing;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * The JLabelPanel class is a generic non-editable data panel.
 * 
 * Uses attribute from descriptor 'description'.
 * 
 * @see JDataPanel
 */
public class JLabelPanel extends JDataPanel {
	
	public static final long serialVersionUID = 12345678901255L;
	
	/**
	 * Created lazily by getPanelComponent, so initialiseComponent can set its text before
	 * createComponent wraps it.
	 */
	private JTextArea text;
	
	/**
	 * Creates a new JLabelPanel object.
	 */
	public JLabelPanel() {
		// default constructor
	}
	
	/**
	 * Creates a new JLabelPanel object.
	 */
	public JLabelPanel(final LayoutManager layout, final boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
	}
	
	/**
	 * Creates a new JLabelPanel object.
	 */
	public JLabelPanel(final LayoutManager layout) {
		super(layout);
	}
	
	/**
	 * Creates a new JLabelPanel object.
	 */
	public JLabelPanel(final boolean isDoubleBuffered) {
		super(isDoubleBuffered);
	}
	
	@Override
	public String getValue() {
		return null;
	}
	
	@Override
	protected JComponent createComponent() {
		// Assigning the field makes later getValueComponent calls return this scroll pane instead
		// of building another.
		valueComponent = new JScrollPane();
		((JScrollPane) valueComponent).getViewport().add(getPanelComponent());
		((JScrollPane) valueComponent)
				.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		((JScrollPane) valueComponent)
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		getPanelComponent().setWrapStyleWord(true);
		// Four rows set the preferred height; longer text wraps and scrolls vertically, since
		// horizontal scrolling is off.
		getPanelComponent().setRows(4);
		getPanelComponent().setLineWrap(true);
		getPanelComponent().setEditable(false);
		
		return valueComponent;
	}
	
	protected JTextArea getPanelComponent() {
		return this.text == null ? text = new JTextArea() : text;
	}
	
	@Override
	public void initialise(final IDataPanelHost host) {
		// Labels are added directly here, not through a JVerifiedDataPanel as in the base class.
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		int elements = 0;
		
		setLayout(layout);
		
		setDescriptor(host.getDescriptor());
		
		if (getDescriptor().hasAttribute("nicename")) {
			getNameLabel().setText(
					getDescriptor().getAttribute("nicename").getStringValue());
		} else {
			getNameLabel().setText(getDescriptor().getName());
		}
		
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = elements;
		constraints.gridy = 0;
		constraints.weightx = 0.05;
		constraints.weighty = 0.0;
		constraints.anchor = GridBagConstraints.WEST;
		add(getNameLabel(), constraints);
		// After both labels elements is 2, matching the gridwidth the value row spans.
		elements++;
		
		// Always blank; no 'unit' attribute is read here.
		getUnitsLabel().setText("");
		
		constraints.gridx = elements;
		constraints.weightx = 0.05;
		constraints.weighty = 0.0;
		constraints.anchor = GridBagConstraints.EAST;
		add(getUnitsLabel(), constraints);
		elements++;
		
		initialiseComponent();
		
		// Full weights let the text area take all extra space below the labels.
		constraints.gridx = 0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridwidth = 2;
		constraints.gridy = 1;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.anchor = GridBagConstraints.NORTH;
		add(getValueComponent(), constraints);
		
		host.setDataPanel(this);
	}
	
	@Override
	protected void initialiseComponent() {
		// Without a 'description' attribute the text area stays empty.
		if (getDescriptor().hasAttribute("description")) {
			getPanelComponent().setText(
					getDescriptor().getAttribute("description").getStringValue());
		}
	}
	
	@Override
	public void setData(final Object data) {
		// do nothing
	}
	
	@Override
	public void setValue(final String value) {
		// do nothing
	}
	
}
