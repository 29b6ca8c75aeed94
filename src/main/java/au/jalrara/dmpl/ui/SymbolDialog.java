/*
 * Shows a modal dialog that edits one shape's point symbol, colour, size and label. Each edit is
 * written straight into the style of the shape's group, or into the shape for the label, and the
 * supplied listener is then told through its componentShown callback. The constructor records the
 * starting values, builds the panels and blocks in setVisible until the dialog is disposed. The
 * symbol list, the colour button and the two text fields each have their own handler, and each
 * handler ends in fireVisibilityChangedEvent; Revert writes the recorded values back.
 */
package au.jalrara.dmpl.ui;

import au.jalrara.app.ui.symbols.CompositeSymbol;
import au.jalrara.app.ui.symbols.Symbol;
import au.jalrara.app.ui.symbols.SymbolIcon;
import au.jalrara.app.ui.symbols.Symbols;
import au.jalrara.dmpl.geom.readers.ShapeEntry;
import au.jalrara.dmpl.geom.readers.ShapeGroup;
import au.jalrara.dmpl.geom.readers.ShapeStyle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SymbolDialog extends JDialog implements ListSelectionListener, KeyListener, ActionListener {

	/**
	 * Palette indexed by the selection in colourJList inside valueChanged.
	 */
	Color[] colours = { Color.darkGray, Color.orange, Color.magenta, Color.cyan, Color.pink, Color.green, Color.black, Color.blue, Color.red, };
	private JPanel symbolPanel = null;
	private JPanel colourPanel = null;
	private JPanel sizePanel =null;
	private JPanel labelPanel = null;
	private JButton revertButton = null;
	private JButton dismissButton = null;
	private ComponentListener listener = null;
	private JList colourJList = null;
	private JList symbolJList = null;
	private Symbol[] allSymbols = null;
	private JTextField labelTF = null;
	private JFormattedTextField sizeTF = null;
	private JLabel colorLabel; // displays color as an icon
	private JButton colorChoose; // brings up color chooser
	private Color currentColour = null;
	private ShapeEntry shape;
	private ShapeStyle style = null;
	private Symbol initialSymbol = null;;
	private Color initialColour = null;
	private String initialLabel = null;
	/**
	 * These four values are read once in the constructor and are what Revert writes back.
	 */
	private float initialSymbolSize = 0;
	
	/**
	 * The style is looked up from the reader of the shape's parent group, so every shape in that
	 * group shares the edits. Because the dialog is modal, setVisible(true) does not return until
	 * the dialog is disposed.
	 */
	public SymbolDialog(Frame owner, ShapeEntry shape,ComponentListener changeListener) {
		super(owner, "Edit Symbol",true);
		this.shape = shape;
		listener = changeListener;
		setResizable(false);
		ShapeGroup sg = shape.getParent();
		style = sg.getReader().getStyle(sg.getId());
		allSymbols = Symbols.getStandardSymbols();
		
		// save off current settings, so we can revert
		initialSymbol = style.getPointSymbol();
		initialColour = style.getPointColour();
		initialLabel = shape.getLabel();
		initialSymbolSize = style.getPointSymbolSize();
		
		// For a composite symbol only the message box is shown, and the panels are never built.
		if (initialSymbol instanceof CompositeSymbol) {
			JOptionPane.showMessageDialog(this, "Can't edit composite symbols.");
		} else {
			
			buildPanels();
			// This must follow buildPanels, because colorLabel is only created inside
			// populateColours.
			selectColour(initialColour); // once everything is set up
			pack();
			setVisible(true);
		}
	}
	
	private void buildPanels() {
		symbolPanel = new JPanel(new GridBagLayout());
		colourPanel = new JPanel(new GridBagLayout());
		sizePanel = new JPanel(new GridBagLayout());
		labelPanel = new JPanel(new GridBagLayout());
		
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		
		// One constraints object is reused for every panel. Row 0 holds the symbols across columns
		// 1 to 3, and row 1 holds colour in columns 0 and 1, label in column 2 and size in column
		// 3.
		gbc.gridy = 0;
		gbc.gridx = 1;
		gbc.gridwidth = 3;
		add(symbolPanel, gbc);
		gbc.gridy =1;
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		add(colourPanel,gbc);
		symbolPanel.setBorder(new TitledBorder("Symbols"));
		populateSymbols();
		colourPanel.setBorder(new TitledBorder("Colour"));
		populateColours();
		gbc.gridx = 2;
		gbc.gridwidth = 1;
		add(labelPanel, gbc);
		gbc.gridx =3;
		add(sizePanel, gbc);
		labelPanel.setBorder(new TitledBorder("Label"));
		labelTF = new JTextField(initialLabel,25);
		labelTF.addKeyListener(this);
		labelPanel.add(labelTF);
		sizePanel.setBorder(new TitledBorder("Size"));
		// The pattern shows at most one decimal place, so a size of 12.0 displays as "12".
		sizeTF = new JFormattedTextField(new DecimalFormat("###.#"));
		sizeTF.setValue(initialSymbolSize);
		sizeTF.setColumns(4);// four columns wide
		sizeTF.addKeyListener(this);
		sizePanel.add(sizeTF);
		revertButton = new JButton("Revert");
		revertButton.addActionListener(this);
		dismissButton = new JButton("Dismiss");
		dismissButton.addActionListener(this);
		
		// Only the buttons in row 2 get the 20 pixel top gap, because the insets are set after all
		// the other panels are added.
		gbc.insets = new Insets(20,5,5,5);
		gbc.gridy = 2;
		gbc.gridx = 2;
		add(revertButton, gbc);
		gbc.gridx = 3;
		add(dismissButton,gbc);
		
	}
	
	/**
	 * Selects the list row whose entry is the same object as the starting symbol, using an
	 * identity match. If no entry matches, the selection is left as it is.
	 */
	private void selectJListSymbol(Symbol sym) {
		for (int i =0;i < allSymbols.length;i++) {
			if (initialSymbol == allSymbols[i] ) {
				symbolJList.setSelectedIndex(i);
				return;
			}
		}
	}
	
	private void populateSymbols() {
		// Each symbol gets a 30 pixel icon, with its toString text, or "Unknown", as the tooltip.
		dialogIcon[] dIcons = new dialogIcon[allSymbols.length];
		for (int i = 0;i<allSymbols.length;i++) {
			String symbolDescription = allSymbols[i].toString();
			if (symbolDescription == null) {
				symbolDescription = "Unknown";
			}
			SymIcon si = new SymIcon(allSymbols[i],30);
			dIcons[i] = new dialogIcon(symbolDescription,si);
		}
		symbolJList = new JList<dialogIcon>(dIcons);
		symbolJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		symbolJList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		symbolJList.addListSelectionListener(this);
		// With horizontal wrap and two visible rows, the icons fill across the list and then wrap
		// onto a second row.
		symbolJList.setVisibleRowCount(2);
		symbolJList.setCellRenderer(new SymDialogCellRenderer());
		selectJListSymbol(initialSymbol);
		symbolPanel.add(symbolJList);
	}
	
	private void selectColour(Color color) {
		// The colour is previewed as a 20 pixel filled square. The value is also kept in
		// currentColour, which seeds the chooser the next time it opens.
		colorLabel.setIcon(new SymbolIcon(Symbols.getStandardSymbol(Symbols.FILLED_SQUARE), color, 20));
		currentColour = color;
	}
	
	private void populateColours() {
		colorLabel = new JLabel();
		colorChoose = new JButton("Choose");

		colourPanel.setLayout(new GridLayout(1, 0, 2, 2));
		colourPanel.add(colorLabel);
		colourPanel.add(colorChoose);
		
		colorChoose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color c = JColorChooser.showDialog(SymbolDialog.this, "Select a Colour", currentColour);
				// A null result means the chooser was cancelled, so the style is left unchanged.
				if (c != null) {
					selectColour(c);
					style.setPointColour(c);
					fireVisibilityChangedEvent();
				}
			}
		});
	}

	public void valueChanged(ListSelectionEvent e) {
		// Events that are still adjusting are skipped, so one click writes the style and notifies
		// the listener just once.
		if (!e.getValueIsAdjusting()) {
			if (e.getSource().equals(colourJList)) {
				style.setPointColour(colours[colourJList.getSelectedIndex()]);
			} else if (e.getSource().equals(symbolJList)) {
				style.setPointSymbol(allSymbols[symbolJList.getSelectedIndex()]);
			}
			fireVisibilityChangedEvent();
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(dismissButton)){
			dispose();
		} else if (e.getSource().equals(revertButton)) {
			// revert all settings: symbol, colour, size, and label
			selectJListSymbol(initialSymbol);
			selectColour(initialColour);
			labelTF.setText(initialLabel);
			shape.setLabel(initialLabel);
			sizeTF.setValue(initialSymbolSize);
			style.setPointSymbolSize(initialSymbolSize);
			style.setPointColour(initialColour);
			fireVisibilityChangedEvent();
		}
		
	}

	public void keyPressed(KeyEvent e) {}

	/**
	 * The key release is handled because by then the field text already includes the typed
	 * character. Each keystroke updates the shape or style live.
	 */
	public void keyReleased(KeyEvent e) {
		if (e.getComponent().equals(labelTF)) {
			shape.setLabel(labelTF.getText());
			fireVisibilityChangedEvent();
		} else if (e.getComponent().equals(sizeTF)) {
			try {
				// For example, "12.5" sets a size of 12.5. Text that does not parse, such as an
				// empty field or a lone "-", leaves the current size unchanged.
				float size = Float.valueOf(sizeTF.getText().trim());
				style.setPointSymbolSize(size);
				fireVisibilityChangedEvent();
			} catch (NumberFormatException ex) {
				// ignore
			}
		}
	}

	public void keyTyped(KeyEvent e) {}

	/**
	 * Uses the componentShown callback of the ComponentListener as a general notice that something
	 * changed. Nothing is sent when no listener was given.
	 */
	protected void fireVisibilityChangedEvent() {
		if (listener != null) {
			listener.componentShown(new ComponentEvent(this, ComponentEvent.COMPONENT_SHOWN));
		}
	}
	
	// simple class to capture the symbol name, and its associated icon
	private class dialogIcon{
		String symbolName;
		Icon symbolIcon;
		dialogIcon(String symbolName,Icon image) {
			this.symbolName = symbolName;
			this.symbolIcon = image;
		}
	}
	
	// class to handle dislpay of JList
	private class SymDialogCellRenderer extends JLabel implements ListCellRenderer {
		public SymDialogCellRenderer() {
			setOpaque(true);
		}
		public Component getListCellRendererComponent(JList list, Object value,
	            int index, boolean isSelected, boolean cellHasFocus) {
			// get the dialogIcon in the value
			dialogIcon val = (dialogIcon) value;
			setIcon(val.symbolIcon);
			if (isSelected) {
				setBackground(Color.lightGray);
			} else {
				setBackground(Color.white);
			}
			setToolTipText(val.symbolName);
			return this;
		}
	}// end SymDialogCellRenderer
	
	// minimal private class to provide symbols as Icons
	private class SymIcon implements Icon {
		int border = 4;
		Symbol symbol = null;
		int sideLength = 0;
		public SymIcon(Symbol sym,int side) {
			symbol = sym;
			sideLength = side;
		}
		public int getIconHeight() {
			return sideLength;
		}
		public int getIconWidth() {
			return sideLength;
		}
		/**
		 * Draws the symbol in black, centred in the square. For example, a side of 30 gives a
		 * centre of (x+15, y+15) and a drawn size of 30 - 2*4 = 22.
		 */
		public void paintIcon(Component component, Graphics g, int x, int y) {
			SymbolDialog.this.setForeground(Color.black);
			g.setColor(Color.black);
			symbol.draw(g, x + sideLength/2, y + sideLength/2, sideLength - 2 * border);
		}
	}//end SymIcon
    
}
