/*
 * Shows one simple parameter as a label and a text field in a horizontal row, and readAndSet
 * copies the edited text back into the parameter.
 */
package au.jalrara.dmpl.text.param;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class SimpleParameterComponent extends ParameterComponent {
    
    SimpleParameter sp;

    JTextField textField;
    
    public SimpleParameterComponent(SimpleParameter sp) {
	this.sp=sp;
	createPanel();
    }

    private void createPanel() {
	setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
	setBorder(new EmptyBorder(5,10,5,10));
	// Edits stay in the field until readAndSet is called.
	textField=new JTextField(sp.getValue());

	JLabel label=new JLabel(sp.getTag());
	String desc=sp.getTemplate().getDescription();
	// A null description does not throw here.
	if (!"".equals(desc)) {
	    label.setToolTipText(desc);
	}
	add(label);
	add(Box.createRigidArea(new Dimension(10,0)));
	add(textField);
    }
   
    public void readAndSet() {
	System.out.println("Before = "+sp.getValue());
	// The raw text is stored unchecked.
	sp.setValue(textField.getText());
	System.out.println("After = "+sp.getValue());
    }
}
