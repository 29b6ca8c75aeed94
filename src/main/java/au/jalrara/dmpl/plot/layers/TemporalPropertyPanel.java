/*
 * Swing panel where the user picks a time offset and a limited time range for a temporal layer,
 * and each change is sent as a DataChangeEvent to the registered DataPropertyChangeListeners.
 * Button clicks go through actionPerformed by action command. Spinner edits update offsetStartTime
 * in stateChanged, and Enter in keyTyped sends a notification. The fields offset, limitRange,
 * offsetStartTime, startTime and endTime are shared by these handlers, by refresh (which copies
 * them from a TemporalPropertyModel) and by updateSettings, which pushes the offset state back
 * into the widgets. setPropertyPanel supplies the data handler that every notification carries and
 * that "fit to data" reads.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.ui.DateTimeSpinner;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.ui.DataChangeEvent;
import au.jalrara.dmpl.ui.DataPropertyChangeListener;
import au.jalrara.dmpl.ui.PropertyChangeListenerHandler;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.PropertyUpdateListener;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Property panel for the time offset and time range
 * of a temporal layer.
 * 
 *
 */
public class TemporalPropertyPanel 
	extends PropertyChangeListenerHandler
	implements PropertyUpdateListener, ActionListener, ChangeListener, KeyListener {
	
	private JPanel parentPanel = new JPanel();
	private JPanel offsetPanel = new JPanel();
	private ButtonGroup offsetGroup = new ButtonGroup();
	private JRadioButton noOffsetButton = new JRadioButton("no offset", true);
	private JRadioButton setOffsetButton = new JRadioButton("set offset");
	/**
	 * The spinner starts at the current date and stays disabled until "set offset" is chosen.
	 */
	private DateTimeSpinner offsetSpinner = new DateTimeSpinner(new Date(), 0.0);
	private JButton applyOffsetButton = new JButton("apply offset");

	private JPanel rangeLimitPanel = new JPanel();
	private JButton fitToDataButton = new JButton("fit to data");
	private JButton resetFitButton = new JButton("fit to all data");
	
	private GridBagLayout gbLayout = new GridBagLayout();
	private GridBagLayout gbLayout2 = new GridBagLayout();
	private GridBagConstraints gbc = new GridBagConstraints();
	private GridBagConstraints gbc2 = new GridBagConstraints();
	
	/*
	 * keeps track of whether the panel is offset or not
	 */
	private boolean offset = false;

	
	/*
	 * whether the time range is limited to the data
	 */
	private boolean limitRange = false;
	/*
	 * offset start time, in seconds
	 */
	private double offsetStartTime = 0;
	/**
	 * Holds the first data time after "fit to data" and 0 after "fit to all data"; endTime follows
	 * the same rule with the last data time.
	 */
	private double startTime = 0;
	
	private double endTime = 0;
	
	/**
	 * Passed along with every notification and read by "fit to data"; it stays null until
	 * setPropertyPanel receives a handler.
	 */
	private DataHandler dataHandler = null;
	
	/*
	 * the panel's first layout; setupPane replaces it, and the panel is left blank when there is
	 * no data handler by hiding parentPanel
	 */
	private CardLayout cardLayout = new CardLayout();
	private JPanel blankPanel = new JPanel();

	
	/**
	 * Constructor.
	 * 
	 */
	public TemporalPropertyPanel() {
		super();
		setupPane();
		offsetSpinner.addChangeListener(this);
		offsetSpinner.addKeyListener(this);
	}
	
	/**
	 * setup layout.
	 * 
	 */
	private void setupPane() {
 
		setPreferredSize(new Dimension(150,300));	
		setLayout(cardLayout);
		add(blankPanel, "blankPanel");
		Insets inset = new Insets(5, 1, 5, 1);
		offsetGroup.add(noOffsetButton);
		offsetGroup.add(setOffsetButton);
		
		setLayout(new BorderLayout());
		parentPanel.setLayout(gbLayout);
		offsetPanel.setBorder(BorderFactory.createTitledBorder("Time Offset"));

		// offsetPanel and parentPanel share one GridBagLayout; this works because GridBagLayout
		// keeps constraints per component and the two panels hold different children.
		offsetPanel.setLayout(gbLayout);
		rangeLimitPanel.setBorder(BorderFactory.createTitledBorder("Limit Time Range"));
		rangeLimitPanel.setLayout(gbLayout2);
	
		gbc.anchor = GridBagConstraints.NORTHWEST;

		gbc.weightx = 1.0;
		gbc.gridx = 0;
		gbc.gridy = 0;
		
		noOffsetButton.addActionListener(this);
		noOffsetButton.setActionCommand("no_offset");
		offsetPanel.add(noOffsetButton, gbc);
	
	
		
		// GridBagLayout copies the constraints when a component is added, so changing gbc and gbc2
		// after an add affects only later adds.
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.weightx = 1.0;
		
		gbc.gridx = 0;
		gbc.gridy = 1;
		setOffsetButton.addActionListener(this);
		setOffsetButton.setActionCommand("set_offset");
		offsetPanel.add(setOffsetButton, gbc);

		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 0.5;
		offsetSpinner.setEnabled(false);
		offsetPanel.add(offsetSpinner, gbc);

		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.gridx = 0;
		gbc.gridy = 3;
		
		applyOffsetButton.addActionListener(this);
		applyOffsetButton.setActionCommand("apply_offset");
		applyOffsetButton.setEnabled(false);
		offsetPanel.add(applyOffsetButton, gbc);
		
		gbc2.anchor = GridBagConstraints.NORTH;
		gbc2.weightx = 1.0;
		gbc2.gridx = 0;
		gbc2.gridy = 0;
		
		fitToDataButton.addActionListener(this);
		fitToDataButton.setActionCommand("fit_to_data");
		rangeLimitPanel.add(fitToDataButton, gbc2);
	
		gbc2.insets = inset;
		gbc2.anchor = GridBagConstraints.NORTH;
		gbc2.weightx = 1.0;
		
		gbc2.gridx = 0;
		gbc2.gridy = 1;
		resetFitButton.addActionListener(this);
		resetFitButton.setActionCommand("reset_fit");
		rangeLimitPanel.add(resetFitButton, gbc2);

		gbc2.insets = inset;
		
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridx = 0;
		gbc.gridy = 0;
		// This gridwidth of 2 replaces the REMAINDER set a few lines above for the two sub-panels.
		gbc.gridwidth = 2;
	
		parentPanel.add(offsetPanel, gbc);
		gbc.gridy = 1;
		parentPanel.add(rangeLimitPanel, gbc);
	
		add(parentPanel, BorderLayout.NORTH);
	}

	/**
	 * load property panel with necessary variables.
	 * 
	 * @param dataHandler
	 */
	public void setPropertyPanel(DataHandler dataHandler) {
		this.dataHandler = dataHandler;
		
		try {			
			if(dataHandler != null) {
				// The handler is stored even when null, so later notifications then carry a null
				// handler and the panel contents are hidden.
				this.dataHandler = dataHandler;
				parentPanel.setVisible(true);
			} else {
				parentPanel.setVisible(false);
			}
		} catch (Exception e) { 
			System.out.println(e.getMessage());
			parentPanel.setVisible(false);
		}
	}
	
	
	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e){
		try {
			if(e.getActionCommand().equals("no_offset")) {
				offset = false;
				offsetSpinner.setEnabled(false);
				applyOffsetButton.setEnabled(false);
				offsetStartTime = 0;
				this.notifyTemporalPropertyChanged(this, dataHandler);
			} else if(e.getActionCommand().equals("set_offset")) {
				offset = true;
				offsetSpinner.setEnabled(true);
				applyOffsetButton.setEnabled(true);
			} else if(e.getActionCommand().equals("apply_offset")) {
				// Date.getTime gives milliseconds and dividing by 1000 as a double keeps the
				// fraction; for example 86,400,500 ms becomes 86400.5 seconds.
				offsetStartTime = new Long(offsetSpinner.getDate().getTime()).doubleValue() / 1000;
				notifyTemporalPropertyChanged(this, dataHandler);
			} else if(e.getActionCommand().equals("fit_to_data")) {
				limitRange = true;
				// The range comes from the first and last entries of the handler's times, so {10,
				// 20, 35} gives 10 to 35. A missing handler or empty times throws here, and the
				// catch below shows the message.
				startTime = dataHandler.getTimes()[0];
				endTime = dataHandler.getTimes()[dataHandler.getTimes().length - 1];				
				notifyTemporalPropertyChanged(this, dataHandler);
			} else if(e.getActionCommand().equals("reset_fit")) {
				// Resetting puts the range back to the zero defaults that TemporalPropertyModel
				// also starts with.
				limitRange = false;
				startTime = 0;
				endTime = 0;
				notifyTemporalPropertyChanged(this, dataHandler);
			}
		} catch (Exception ex) {
			// Any failure in a handler, such as a failed getTimes call, is shown to the user
			// instead of being propagated.
			GUIUtilities.displayMessage(ex.getMessage());
		}
	}
	
	/*
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent e) {
		Object o = e.getSource();
		DateTimeSpinner spinner = (DateTimeSpinner)o;
		// Each spinner change only records the offset in seconds. Listeners hear about it only
		// after "apply offset" or Enter.
		offsetStartTime = new Long(spinner.getDate().getTime()).doubleValue() / 1000; 
	}
	
	/**
	 * notify listeners about property changed matching event signature.
	 * 
	 * @param object property model
	 * @param dataHandler data handler
	 */
	private void notifyTemporalPropertyChanged(Object object, DataHandler dataHandler) {
				
		// With no listener list there is nothing to notify, so no event is built.
		if(propChangeListeners == null) {
			return;
		}
	
		// The event has no time or height. Every call site passes the panel itself as the property
		// object, so receivers read the new values through this panel's getters.
		DataChangeEvent changeEvent = 
			new DataChangeEvent( 
					this, 
	    			null, 
	    			DataChangeEvent.NOTIME, 
	    			DataChangeEvent.NOHEIGHT,
	    			dataHandler, 
	    			null, 
	    			object);
		
		for(int i = 0; i < propChangeListeners.size(); i++) {
			// Listeners that are not DataPropertyChangeListeners are skipped.
			if(propChangeListeners.get(i) instanceof DataPropertyChangeListener) {
				DataPropertyChangeListener listener = (DataPropertyChangeListener) propChangeListeners.elementAt(i);		
				listener.propertyChanged(changeEvent);
			}
		}		
	}
	
	/*
	 * @see au.jalrara.dmpl.ui.PropertyUpdateListener#update(java.beans.PropertyChangeEvent)
	 */
	public void update(PropertyChangeEvent event) {
		this.updateSettings();
	}
	
	/*
	 * @see au.jalrara.dmpl.ui.PropertyUpdateListener#refresh(au.jalrara.dmpl.ui.PropertyModel)
	 */
	public void refresh(PropertyModel propertyModel) {
		// The model must be a TemporalPropertyModel, otherwise the cast throws. The values are
		// copied first so that updateSettings sees them; only the offset values reach the widgets.
		TemporalPropertyModel pm = (TemporalPropertyModel)propertyModel;
		setOffset(pm.isOffset());
		setOffsetStartTime(pm.getOffsetStartTime());
		setLimitRange(pm.isLimitRange());
		setStartTime(pm.getStartTime());
		setEndTime(pm.getEndTime());
		updateSettings();
	}
	
	@Override
	public void propertyChanged(DataPropertyChangeListener listener, DataChangeEvent changeEvent) {
		// Forwards the event unchanged to the one listener given.
		listener.propertyChanged(changeEvent);
	}

	/**
	 * setSelected on a radio button does not fire actionPerformed, so syncing the widgets here
	 * sends no notification.
	 */
	private void updateSettings() {
		if(offset) {
			setOffsetButton.setSelected(true);
			offsetSpinner.setEnabled(true);
			applyOffsetButton.setEnabled(true);
		} else {
			noOffsetButton.setSelected(true);
			offsetSpinner.setEnabled(false);
			applyOffsetButton.setEnabled(false);
		}
		// Zero counts as "no offset time", so the spinner keeps its current date.
		if(offsetStartTime != 0 ) {
			// Seconds are turned back into milliseconds after longValue drops the fraction; for
			// example 86400.7 becomes 86,400,000 ms.
			offsetSpinner.setDate(new Date(new Double(offsetStartTime).longValue() * 1000));
		}
	}

	/**
	 * @return the endTime
	 */
	public double getEndTime() {
		return endTime;
	}

	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(double endTime) {
		this.endTime = endTime;
	}

	/**
	 * @return the limitRange
	 */
	public boolean isLimitRange() {
		return limitRange;
	}

	/**
	 * @param limitRange the limitRange to set
	 */
	public void setLimitRange(boolean limitRange) {
		this.limitRange = limitRange;
	}

	/**
	 * @return the offset
	 */
	public boolean isOffset() {
		return offset;
	}

	/**
	 * @param offset the offset to set
	 */
	public void setOffset(boolean offset) {
		this.offset = offset;
	}

	/**
	 * @return the offsetStartTime
	 */
	public double getOffsetStartTime() {
		return offsetStartTime;
	}

	/**
	 * @param offsetValue the offsetStartTime to set
	 */
	public void setOffsetStartTime(double offsetValue) {
		this.offsetStartTime = offsetValue;
	}

	/**
	 * @return the startTime
	 */
	public double getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(double startTime) {
		this.startTime = startTime;
	}

	/*
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent e) {		
		// Enter in the spinner sends the current values without needing the apply button.
		if(e.getKeyChar() == '\n') {
			notifyTemporalPropertyChanged(this, dataHandler);
		}
	}

	/**
	 * Key presses and releases are only printed; they change no state.
	 */
	public void keyPressed(KeyEvent e) {
		System.out.println("key pressed");
	}
	
	public void keyReleased(KeyEvent e) {
		System.out.println("key released");
	}
}
