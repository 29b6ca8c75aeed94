package au.jalrara.dmpl.text.param;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** A panel that can contain a set of ParameterComponents, created
 * from ParameterTemplates.
 */
public class ParameterPanel extends JPanel implements ActionListener {
    
    /**
     * Stacks the components vertically inside the scroll pane.
     */
    JPanel componentPanel;

    /**
     * Kept in the order added, so OK writes back every component.
     */
    Vector componentList=new Vector();

    public ParameterPanel() {
	createPanel();
    }

    private void createPanel() {
	setLayout(new BorderLayout());

	componentPanel=new JPanel();
	componentPanel.setLayout(new BoxLayout(componentPanel,BoxLayout.Y_AXIS));

	JButton ok=new JButton("OK");
	JButton apply=new JButton("Apply");
	JButton cancel=new JButton("Cancel");
	ok.addActionListener(this);
	apply.addActionListener(this);
	cancel.addActionListener(this);

	JPanel buttonPanel=new JPanel(new FlowLayout());
	buttonPanel.add(ok);
	buttonPanel.add(apply);
	buttonPanel.add(cancel);
	add(buttonPanel,BorderLayout.SOUTH);

	JScrollPane scrollPane=new JScrollPane(componentPanel);

	add(scrollPane,BorderLayout.CENTER);
    }
   
    public void addParameterComponent(ParameterComponent pc) {
	componentList.addElement(pc);
	componentPanel.add(pc);
    }

    /**
     * The action command is the button text, so renaming a button changes which branch runs.
     * Apply writes the values and leaves the panel open. Cancel exits with status -1 without
     * writing any values.
     */
    public void actionPerformed(ActionEvent e) {
	String cmd=e.getActionCommand();

	if (cmd.equals("OK")) {
	    // Values must be written before System.exit, which ends the JVM.
	    setParameterValues();
	    System.exit(0);
	}
	else if (cmd.equals("Apply")) {
	    setParameterValues();
	}
	else if (cmd.equals("Cancel")) {
	    System.exit(-1);
	}
    }

    private void setParameterValues() {
	for (int i=0; i<componentList.size(); i++) {
	    ((ParameterComponent) componentList.elementAt(i)).readAndSet();	    
	}
    }
}
