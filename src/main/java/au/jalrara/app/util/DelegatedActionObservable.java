/*
 * Turns action events into observer notifications: an abort command notifies with no argument, an
 * exec command notifies with the held data object, and either one then hides and disposes the
 * attached window.
 */
package au.jalrara.app.util;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DelegatedActionObservable extends LoggableObservable implements ActionListener {

	private String execActionCommand = null;
	private String abortActionCommand = null;
	private String lastCommand = null;
	protected Window uiParent = null;
	protected Object data = null;
	public DelegatedActionObservable(String exec, String abort) {
		this.execActionCommand = exec;
		this.abortActionCommand = abort;
		// The abort command is mandatory; exec may be null, in which case only abort is acted on.
		if (!valid(abort)){
			throw new IllegalArgumentException("A valid 'abort' command is required!");
		}
	}
	public DelegatedActionObservable(String abort) {
		this(null, abort);
	}
	public void actionPerformed(ActionEvent ae){
		// Marked changed and recorded for every event, matched or not, so getLastCommand tells
		// observers which command fired.
		setChanged();
		lastCommand = ae.getActionCommand();
		if (abortActionCommand.equals(ae.getActionCommand())){
			notifyObservers();
			if (uiParent != null){
				uiParent.setVisible(false);
				uiParent.dispose();
			}
		}
		else if (valid(execActionCommand) && execActionCommand.equals(ae.getActionCommand())){
			notifyObservers(data);
			if (uiParent != null){
				uiParent.setVisible(false);
				uiParent.dispose();
			}
		}
	}
	public String getLastCommand(){
		return lastCommand;
	}
	public void setUIParent(Window w){
		uiParent = w;
	}
}
