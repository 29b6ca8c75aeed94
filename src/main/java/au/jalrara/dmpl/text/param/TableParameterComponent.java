package au.jalrara.dmpl.text.param;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

/**
 * Shows the tag with the description as its tooltip, above an editable JTable bound directly to
 * the TableParameter.
 */
public class TableParameterComponent extends ParameterComponent {
    
    TableParameter lp;

    TableTemplate lpt;

    JTextField textField;
    
    public TableParameterComponent(TableParameter lp) {
	this.lp=lp;
	// The cast assumes the parameter was built from a TableTemplate. Column headings come from
	// that template.
	lpt=(TableTemplate) lp.getTemplate();
	createPanel();
    }

    private void createPanel() {
	setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
	setBorder(new EmptyBorder(5,10,5,10));
	
	JLabel label=new JLabel(lp.getTag());
	String desc=lp.getTemplate().getDescription();
	if (!"".equals(desc)) {
	    label.setToolTipText(desc);
	}
	add(label);
	add(Box.createRigidArea(new Dimension(0,10)));

	TableParameterTableModel listModel=new TableParameterTableModel();
	JTable tableView=new JTable(listModel);

	JScrollPane jsp=new JScrollPane(tableView);

	tableView.setCellSelectionEnabled(true);
	tableView.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	tableView.getTableHeader().setReorderingAllowed(false);

	tableView.setPreferredScrollableViewportSize(new Dimension(450, 10));
	
	add(jsp);
    }
   
    /**
     * Table edits are written to the parameter immediately in setValueAt, so nothing is left to
     * copy when OK is pressed.
     */
    public void readAndSet() {
	
    }
    
    /**
     * Not static, so it reads lp and lpt of the enclosing component. Sizes come from the parameter
     * and headings from the template.
     */
    public class TableParameterTableModel extends AbstractTableModel {

	public int getColumnCount() {
	    return lp.numberColumns();
	}

	public int getRowCount() {
	    return lp.numberRows();
	}

	public Object getValueAt(int row, int col) {
	    return lp.getValue(row,col);
	}

	/** The name of each column in the table. This is simply the
	 * name of the column as defined in the template.
	 *
	 * @return The column name.
	 */
	public String getColumnName(int column) {
	    // Assumes the template has a heading for every column of the parameter. A higher index
	    // throws.
	    return lpt.getColHeading(column);
	}

	/** The class of the objects contained in each column of the
	 * table.
	 *
	 * @return The class of each column element.
	 */
	public Class	getColumnClass(int c) {
	    /** Currently treating all elements as strings */
	    return String.class;
	}

	/** All table cells are editable. */
	public boolean isCellEditable(int row, int col) {
	    return true;
	}

	/** Set the value of the table at the given position.
	 *
	 * @param aValue The object to be placed in the table.
	 * @param row The row of the element to be set.
	 * @param column The column of the element to be set.
	 */
	public void setValueAt(Object aValue, int row, int column) {
	    // Null edits are ignored. The cast relies on getColumnClass reporting String for every
	    // column.
	    if (aValue!=null) {
		System.out.println("Before = "+lp);
		lp.setValue((String)aValue,row,column);
		System.out.println("After = "+lp);
	    }
	}
    }
}
