/*
 * Shows a table of attributes inside a collapsible task pane and forwards the presenter calls
 * setValue and clear to that table. Three mouse listeners on the table add behaviour. A single
 * click on the plus or minus icon in column 0 expands or collapses the rows of the key in column
 * 1. A click on a link in column 2 opens it in a browser. Moving over a link shows a hand cursor.
 * Entering the table over a column 2 cell whose column 1 holds a URLContainer shows that URL's
 * image in a popup window. The icon descriptions set in the constructor are how the click handler
 * tells expanded rows from collapsed ones.
 */
package au.jalrara.dmpl.ui;

import au.jalrara.app.ui.BrowserLaunch;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.ui.SwingWindowHandler;
import au.jalrara.app.ui.ToolTipWindow;
import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.dmpl.attribute.AttributeKey;
import au.jalrara.dmpl.attribute.URLContainer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.JXTaskPane;

/** The presenter that contains a panel (a JXTaskPane) that contains a table (of attributes)  */
public class DetailedAttributeInfoPane extends JXTaskPane implements
		IAttributeDetailPresenter {

	/**
	 * Read only once, when PREFERED_DIMENSION is built during class initialisation, so assigning
	 * it later does not change the pane's size.
	 */
	public static int PREFERRED_WIDTH = 200;
	public static final Dimension PREFERED_DIMENSION =
		new Dimension(PREFERRED_WIDTH, 550);

	private AttributeTable attributeTable;

	private ImageIcon plusImage = new ImageIcon(GUIUtilities.getImage("plus.gif"));  
	private ImageIcon minusImage ;
	private ImageIcon blankImage ;
	/**
	 * One label is reused as the content of every image preview window, and mouseExited hides that
	 * same label.
	 */
	private JLabel label ;

	/** Constructor */
	public DetailedAttributeInfoPane() {

		// The click handler compares these descriptions, case-insensitively, against "plus" and
		// "minus", so they must match the strings tested in mousePressed.
		plusImage.setDescription("plus");
		minusImage = new ImageIcon(GUIUtilities.getImage("minus.gif")) ; 
		minusImage.setDescription("minus");
		blankImage = new ImageIcon(GUIUtilities.getImage("blank.gif")) ; 
		blankImage.setDescription("blank");


		// The table is given the same three icon objects that the click handler later writes back
		// into column 0.
		this.attributeTable = new AttributeTable(plusImage,minusImage,blankImage);
		JScrollPane scrollPane = new JScrollPane(this.attributeTable);
		scrollPane.setPreferredSize(PREFERED_DIMENSION);
		this.setLayout(new BorderLayout());
		this.add(scrollPane, BorderLayout.CENTER);

		// The viewport is painted white so that the area below the last row matches the table.
		scrollPane.getViewport().setBackground(Color.WHITE);
		label = new JLabel() ;

		// L&F
		ImageIcon icon = GUIUtilities.getImageIcon("attribute_info.gif");
		this.setIcon(icon);
		
		setupListeners();
	}

	@Override
	public void setValue(AttributeKey key, IndexedProperties nameValueColl) {
		this.attributeTable.setValue(key, nameValueColl);
	}

	@Override
	public void clear() {
		// Calls the one-argument setValue with null, so no key is passed, unlike the two-argument
		// form used by setValue above.
		this.attributeTable.setValue(null);
	}
	private void setupListeners() {

		/** Add a mouse listener to the attribute table, When the mouse is pressed*/
		MouseListener ml = new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				int selRow = attributeTable.rowAtPoint(e.getPoint());
				int selCol = attributeTable.columnAtPoint(e.getPoint());
				if (e.getClickCount() == 1) {
					if (selCol == 0) {		//the first column
						// Column 0 holds the expansion icon and column 1 holds the row's value;
						// only rows whose column 1 is an AttributeKey toggle, and for those rows
						// column 0 must hold an ImageIcon for the cast to work.
						Object o = attributeTable.getValueAt(selRow,selCol);
						Object obj = attributeTable.getValueAt(selRow,selCol+1);
						if (obj instanceof AttributeKey) {
							AttributeKey key = (AttributeKey)obj;
							if ((((ImageIcon)o).getDescription()).equalsIgnoreCase("plus")) {
								// The icon is swapped before rows change, and new rows go directly
								// below the clicked one; for example, clicking plus on row 3 shows
								// minus there and inserts the key's rows starting at row 4.
								attributeTable.setValueAt(minusImage,selRow,selCol);
								attributeTable.insertRows(key,selRow+1);
							}
							else if ((((ImageIcon)o).getDescription()).equalsIgnoreCase("minus")) {
								attributeTable.setValueAt(plusImage,selRow,selCol);
								attributeTable.removeRows(key,selRow+1);
							}
						}
					}
					
					/* if a link is clicked on column 3, then launch it in a browser */
					if (selCol == 2) {
						Object cell = attributeTable.getValueAt(selRow,selCol);
						String value = cell == null ? null : cell.toString();
						if (value != null) {
							// Only these three schemes make a cell count as a link, and mouseMoved
							// uses the same test for the hand cursor.
							if (value.indexOf("http://") != -1 ||
							    value.indexOf("https://") != -1 ||
							    value.indexOf("dods://") != -1) {
								try {
									// The target opened is the text between the first "<u>" and
									// the first "</u>"; a cell that lacks either marker is ignored
									// even if it contains a scheme.
									int index1 = value.indexOf("<u>");
									int index2 = value.indexOf("</u>");
									if ((index1 != -1) && (index2 != -1)) {
										String val = value.substring(index1+3, index2);
										
										// A target containing "dods" anywhere gets ".dods"
										// appended before it is opened.
										if (val.indexOf("dods") != -1)
											BrowserLaunch.open(val + ".dods");
										else
											BrowserLaunch.open(val);

									}

								}
								catch (Exception ioe) {
								    // A failure to open is only printed to standard output; no
								    // dialog is shown.
								    System.out.println(ioe.getMessage());
								}
							}
						}
					}	
				}
			}
		};  
		this.attributeTable.addMouseListener(ml);  
	
		/** add a mouse listener to the attribute table, when the mouse moves */
		MouseMotionListener mml = new MouseMotionAdapter(){
			// The cursor is set on the enclosing pane, not on the table, and it is only updated
			// over non-null cells in column 2.
			public void mouseMoved(MouseEvent e){
				int selRow = attributeTable.rowAtPoint(e.getPoint());
				int selCol = attributeTable.columnAtPoint(e.getPoint());
				if (selCol == 2) {
					Object obj = attributeTable.getValueAt(selRow,selCol);
					if (obj != null) {
						String value = obj.toString();
						if (value.indexOf("http://") != -1 ||
							value.indexOf("https://") != -1 ||
						    value.indexOf("dods://") != -1) {
							setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
						}
						else {
							setCursor(Cursor.getDefaultCursor());
						}
					}
				}	
			}
		};
		this.attributeTable.addMouseMotionListener(mml);
		
//		 add a mouse listener to the attribute table, when the mouse enters the area 
		this.attributeTable.addMouseListener(new MouseAdapter() {
			// This fires when the pointer enters the table component, not when it moves between
			// cells, so the preview depends on the cell at the entry point.
			public void mouseEntered(MouseEvent e) {
				int selRow = attributeTable.rowAtPoint(e.getPoint());
				int selCol = attributeTable.columnAtPoint(e.getPoint());
				if (selCol == 2) {
					Object obj = attributeTable.getValueAt(selRow,selCol);
					if (obj != null) {
						Object prevCol = attributeTable.getValueAt(selRow,selCol-1);
						if ((prevCol != null) && (prevCol instanceof URLContainer)) {
							URL url = null ;
							try {
								url = new URL(((URLContainer)prevCol).getUrl());
							} catch (MalformedURLException e1) {
								System.out.println(e1.getMessage());
							}
							ImageIcon img = SwingWindowHandler.createImageIcon(url,-1,-1);
							label.setIcon(img);
							// The preview is placed at the table's screen location rather than
							// under the pointer.
							ToolTipWindow.show(label,e.getComponent().getLocationOnScreen(),20000);
						}
					}
				}
			}
			public void mouseExited(MouseEvent e) {
				ToolTipWindow.hide(label);
			}
		});
	}
	
}
