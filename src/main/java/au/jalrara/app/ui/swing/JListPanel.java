package au.jalrara.app.ui.swing;

import au.jalrara.app.util.ParserUtils;
import au.jalrara.data.AttributeInfo;

import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JList;

/**
 * The JListPanel class is an implementation of a customisable multiple select list.
 */
public class JListPanel
	extends		JDataPanel {
	
	public static final long	serialVersionUID = 12345678901253L;
	
	/** The defaults field. */
	private String[] defaults;
	
	/**
	 * Creates a new JListPanel object.
	 */
	public JListPanel() {
		// default constructor
	}
	
	/**
	 * Creates a new JListPanel object.
	 */
	public JListPanel(final LayoutManager layout,
			final boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
	}
	
	/**
	 * Creates a new JListPanel object.
	 */
	public JListPanel(final LayoutManager layout) {
		super(layout);
	}
	
	/**
	 * Creates a new JListPanel object.
	 */
	public JListPanel(final boolean isDoubleBuffered) {
		super(isDoubleBuffered);
	}
	
	@Override
	public String getValue() {
		// Requires the 'separator' attribute; the selected items are joined with it.
		return ParserUtils.arrayToString(
				getPanelComponent().getSelectedValuesList().toArray(new String[0]),
				getDescriptor().getAttribute("separator").getStringValue());
	}
	
	@Override
	protected JComponent createComponent() {
		// defaults is filled by initialiseComponent, which must run before this component is first
		// requested.
		valueComponent = new JList<String>(defaults);
		return valueComponent;
	}
	
	@Override
	protected void initialiseComponent() {
		// Both 'default' and 'separator' are mandatory. A missing one throws with the descriptor
		// name in the message.
		if (!getDescriptor().hasAttribute("default")) {
			throw new IllegalArgumentException(
					"A list needs values to select from, no default list set ["
							+ getDescriptor().getName() + "]");
		}
		
		if (!getDescriptor().hasAttribute("separator")) {
			throw new IllegalArgumentException(
					"With the option of multiple selections this element needs a "
							+ "'separator' string to concatenate its results ["
							+ getDescriptor().getName() + "]");
		}
		
		// Choices are always split on ':', whatever the 'separator' attribute says.
		defaults = ParserUtils.split(getDescriptor().getAttribute("default")
				.getStringValue(), ":");
	}
	
	@Override
	public void setData(final Object data) {
		if (data instanceof AttributeInfo) {
			setValue(((AttributeInfo) data).getStringValue());
		} else {
			// Other data goes through String.valueOf, so null becomes the text "null".
			setValue(String.valueOf(data));
		}
	}
	
	@Override
	public void setValue(final String value) {
		String[] selection = ParserUtils.split(value, getDescriptor()
				.getAttribute("separator").getStringValue());
		
		// Cleared first so the new value replaces the selection rather than adding to it.
		getPanelComponent().clearSelection();
		
		for (int i = 0; i < selection.length; i++) {
			// Each listed item is added to the selection (setSelectedValue replaced it).
			for (int j = 0; j < getPanelComponent().getModel().getSize(); j++) {
				if (selection[i].equals(getPanelComponent().getModel().getElementAt(j))) {
					getPanelComponent().addSelectionInterval(j, j);
				}
			}
		}
	}
	
	
	@Override
	protected double getWeightY() {
		// Unlike the base weight of 0.0, lists take extra vertical space.
		return 1.0;
	}
	
	@Override
	protected Dimension getValueComponentSize() {
		// Four label heights tall, 96 pixels with the default constants.
		return new Dimension(LABELWIDTH, 4 * LABELHEIGHT);
	}
	
	/**
	 * The value component as a list.
	 * 
	 * @return the list holding the values
	 */
	protected JList<String> getPanelComponent() {
		// Assumes the value component is a JList; any other component set through
		// setValueComponent fails here with ClassCastException.
		return (JList<String>) getValueComponent();
	}
	
}
