/*
 * Builds a Swing form for choosing one of six bathymetry profile shapes, a left/right spread, a
 * name and a distance, and passes the result to a caller's StateListener. A lazily created
 * singleton registers an image path once, when it is constructed. createSelectionUI wires every
 * control to a single StateActionListener, which keeps the latest value of each control as the
 * user acts. On Apply it packs those values into an IndexMap and sends them in a CREATED
 * StateEvent; Cancel sends a CANCELLED event with no data.
 */
package au.jalrara.dmpl.math;

import au.jalrara.app.Loggable;
import au.jalrara.app.ui.ComponentPublisher;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.app.util.event.StateListener;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoProfileGraph;
import au.jalrara.dmpl.plot.primitives.PlotPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

/**
 * This class manages bathymetry profiles to be applied to the supplied grid.
 */
public class BathyProfileManager extends Loggable {

	/**
	 * Holds the single instance; it stays null until the first getInstance call creates it.
	 */
	private static BathyProfileManager _THIS = null;
	
	/**
	 * Joined with "profile1" to "profile6" to form the toggle buttons' action commands; used
	 * alone, it is also the IndexMap key for the selected command.
	 */
	public static final String BATHY_PROFILE_PREFIX 	= "BATHY_PROFILE_" ;
	public static final String BATHY_SPREAD             = "BATHY_SPREAD";
	public static final String BATHY_APPLY             	= "BATHY_APPLY";
	/**
	 * BATHY_NAME and BATHY_DISTANCE are set as component names on the two text fields, so
	 * focusLost can tell the fields apart; they are also keys in the Apply map.
	 */
	public static final String BATHY_NAME              	= "BATHY_NAME";
	public static final String BATHY_DATA              	= "BATHY_DATA";
	public static final String BATHY_DISTANCE           = "BATHY_DISTANCE";
	public static final String BATHY_CANCEL             = "BATHY_CANCEL";
	
	
	
	/**
	 * Singleton implementation.
	 * @return The single instance if already existing or creates and returns a
	 * new one.
	 */
	public static BathyProfileManager getInstance(){
		// Creates the instance on first use and returns the same object on every later call.
		return _THIS == null ? (_THIS = new BathyProfileManager()) : _THIS;
	}
	
	
	/**
	 * PRIVATE constructor
	 */
	private BathyProfileManager() {
		// Registers the image directory so the getImageIcon calls in createSelectionUI can find
		// the bathy_profile gif files.
		GUIUtilities.addImagePath("au/jalrara/dmpl/images", true);
	}
	
	
	/**
	 * This method adds the uis of the supplied plotpanels to make bathymetry profile
	 * editable through the UI.
	 * @param pp the panel to make editable
	 * @param cp the component publisher
	 */
	public void addUI(PlotPanel pp,ComponentPublisher cp){
	}


	/**
	 * This method creates the profile selection UI.
	 * @param l the state listener to listen to the componentn
	 * @return JComponent the panel holding the selection UI
	 */
	public JComponent createSelectionUI(StateListener l){
		// Each call builds a new listener, so every panel keeps its own selection state and
		// reports to its own StateListener.
		StateActionListener listener = new StateActionListener(l);
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints constr = new GridBagConstraints();
		// The instruction label spans all three grid columns; later rows reset gridwidth and gridx
		// as they need.
		constr.gridwidth  = 3;
		constr.gridx      = 0;
		constr.gridy      = 0;
		constr.insets     = new Insets(3,3,3,3);
		constr.fill       = GridBagConstraints.HORIZONTAL;
		panel.add(new JLabel("<html>Select a profile and adjust the prportion of left and right spread of the profile.<br> Give the extent of the profile in " +
				"metres.<br> Apply a name for identification to the created profile</html>"),constr);
		constr.gridy++;
		JPanel profilePanel = new JPanel();
		// Zero rows and one column lays the buttons out in a single column with as many rows as
		// there are buttons.
		profilePanel.setLayout(new GridLayout(0,1,2,1));
		// The ButtonGroup makes the six toggles mutually exclusive, so at most one profile is
		// selected at a time.
		ButtonGroup group = new ButtonGroup();
		ImageIcon icon = GUIUtilities.getImageIcon("bathy_profile1.gif",null);
		JToggleButton b = new JToggleButton(icon);
		b.addActionListener(listener);
		b.setActionCommand(BATHY_PROFILE_PREFIX+"profile1");
		group.add(b);
		// The size is set first and then copied as the preferred size, because layout managers use
		// the preferred size rather than setSize.
		b.setSize(125,40);
		b.setPreferredSize(b.getSize());
		profilePanel.add(b );
		icon = GUIUtilities.getImageIcon("bathy_profile2.gif",null);
		b = new JToggleButton(icon);
		b.addActionListener(listener);
		b.setActionCommand(BATHY_PROFILE_PREFIX+"profile2");
		group.add(b);
		b.setSize(125,40);
		b.setPreferredSize(b.getSize());
		profilePanel.add(b );
		icon = GUIUtilities.getImageIcon("bathy_profile3.gif",null);
		b = new JToggleButton(icon);
		b.addActionListener(listener);
		b.setActionCommand(BATHY_PROFILE_PREFIX+"profile3");
		group.add(b);
		b.setSize(125,40);
		b.setPreferredSize(b.getSize());
		profilePanel.add(b);
		icon = GUIUtilities.getImageIcon("bathy_profile4.gif",null);
		b = new JToggleButton(icon);
		b.addActionListener(listener);
		b.setActionCommand(BATHY_PROFILE_PREFIX+"profile4");
		group.add(b);
		b.setSize(125,40);
		b.setPreferredSize(b.getSize());
		profilePanel.add(b);
		icon = GUIUtilities.getImageIcon("bathy_profile5.gif",null);
		b = new JToggleButton(icon);
		b.addActionListener(listener);
		b.setActionCommand(BATHY_PROFILE_PREFIX+"profile5");
		group.add(b);
		b.setSize(125,40);
		b.setPreferredSize(b.getSize());
		profilePanel.add(b);
		icon = GUIUtilities.getImageIcon("bathy_profile6.gif",null);
		b = new JToggleButton(icon);
		b.addActionListener(listener);
		b.setActionCommand(BATHY_PROFILE_PREFIX+"profile6");
		b.setSize(125,40);
		b.setPreferredSize(b.getSize());
		group.add(b);
		profilePanel.add(b);
		// The viewport is fixed at 200x130. Six 40-pixel buttons plus five 1-pixel gaps need 245
		// pixels, so a vertical scrollbar appears, while horizontal scrolling is turned off.
		JScrollPane scroll = new JScrollPane();
		scroll.getViewport().add(profilePanel);
		scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setSize(200,130);
		scroll.setPreferredSize(scroll.getSize());
		scroll.setMinimumSize(scroll.getSize());
		panel.add(scroll,constr);
		constr.gridy++;
		constr.gridwidth = 3;
		constr.gridx = 0;
		JLabel label =  new JLabel("<html>Assign the proportion of left and right half of the profile </html>");
		label.setToolTipText("<html>Assign the proportion of left and right half of the profile,<br> the position of the slider indicates the ratio as to how far each half<br> of the profile is applied over the distance defined below. </html>");
		panel.add(label,constr);
		constr.gridy++;
		// Range 0 to 100 starting at 50, which matches the listener's default spread of 50.
		JSlider slider = new JSlider(0,100,50);
		panel.add(slider,constr);
		constr.gridy++;
		slider.addChangeListener(listener);
		slider.setToolTipText(label.getToolTipText());
		JTextField namefield = new JTextField();
		// The prompt takes columns 0 and 1 and the text field takes column 2; the distance row
		// below repeats this split.
		constr.gridwidth = 2;
		constr.gridx     =0;
		panel.add(new JLabel("Select an unique name"),constr);
		constr.gridwidth = 1;
		constr.gridx     =2;
		panel.add(namefield,constr);
		// focusLost uses this name, not the field reference, to send the text to selection_name.
		namefield.setName(BATHY_NAME);
		namefield.addFocusListener(listener);
		constr.gridy++;
		constr.gridwidth = 2;
		constr.gridx     =0;
		panel.add(new JLabel("Select the applicable distance [m]"),constr);
		constr.gridwidth = 1;
		constr.gridx     =2;
		JTextField distancefield = new JTextField();
		panel.add(distancefield,constr);
		distancefield.setName(BATHY_DISTANCE);
		distancefield.addFocusListener(listener);
		JButton bb = new JButton("Cancel");
		bb.setActionCommand(BATHY_CANCEL);
		bb.addActionListener(listener);
		constr.gridy++;
		constr.gridwidth = 1;
		constr.gridx     =0;
		panel.add(bb,constr);
		constr.gridx++;
		// A blank label fills the middle column, so Cancel lands in column 0 and Apply in column
		// 2.
		panel.add(new JLabel(" "),constr);
		
		constr.gridx++;
		bb = new JButton("Apply");
		bb.setActionCommand(BATHY_APPLY);
		bb.addActionListener(listener);
		panel.add(bb,constr);
		return panel;
	}
	
	
	public GeoProfileGraph getProfile(String name){
		return null;
	}
	
	/**
	 * Creates the profile data from the supplied points.
	 * @param profile the profile to create data for
	 * @param points the points that have been previously extracted from a grid
	 * @return double[][] the profile data
	 */
	protected double[][] getProfileData(GeoProfileGraph profile,Vector<GeoPoint> points){
		return null;
	}
	
	
	/**
	 * This methods creates the image representation of the profile data.
	 * @param d the dimension of the icon
	 * @param data the profile data
	 * @return the icon
	 */
	protected Icon createProfileImage(Dimension d,double[][] data){
		
		
		return null;
	}
	
	
	/**
	 * This class is used as an generic listener class used to 
	 * get events from the profile creator UI.
	 */
	protected class StateActionListener 
	implements ActionListener,FocusListener,ChangeListener{

		/**
		 * The listener state starts with profile and selection_name null until the user acts,
		 * spread at 50 and distance at 100 metres.
		 */
		StateListener listener;
		String profile;
		double spread = 50d;
		double distance = 100d;
		String selection_name;
		
		/**
		 * Constructor creating the delegation
		 * @param l the state listener to send events to
		 */
		public StateActionListener(StateListener l){
			listener = l;
		}

		/**
		 * (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			// The null check guards startsWith. The full command, for example
			// "BATHY_PROFILE_profile3", is stored, including the prefix.
			if(e.getActionCommand() != null && e.getActionCommand().startsWith(BATHY_PROFILE_PREFIX))
				profile = e.getActionCommand();
			else if(BATHY_APPLY.equals(e.getActionCommand())){
				// The map captures the values current at the moment Apply is clicked. Spread and
				// distance are boxed as Double; the name and profile may still be null if their
				// controls were never used.
				IndexMap map = new IndexMap();
				map.add(BATHY_SPREAD,new Double(spread));
				map.add(BATHY_PROFILE_PREFIX,profile);
				map.add(BATHY_NAME,selection_name);
				map.add(BATHY_DATA,BathyProfileManager.this.getProfile(profile));
				map.add(BATHY_DISTANCE,new Double(distance));
				// Only Apply sends data, as the third argument of the CREATED event; Cancel below
				// sends the manager alone.
				listener.stateChanged(new StateEvent(StateEvent.CREATED,BathyProfileManager.this,map));
			}
			else if(BATHY_CANCEL.equals(e.getActionCommand())){
				listener.stateChanged(new StateEvent(StateEvent.CANCELLED,BathyProfileManager.this));
			}
		}
		
		
		/**
		 * (non-Javadoc)
		 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
		 */
		public void focusLost(FocusEvent e) {
			// Only text components are handled; any other focus source is ignored.
			if(e.getSource() instanceof JTextComponent){
				JTextComponent c = ((JTextComponent)e.getSource());
				if(BATHY_NAME.equals(c.getName())){
					// The cast assumes the component named BATHY_NAME is a JTextField, as
					// createSelectionUI builds it.
					selection_name = ((JTextField) e.getSource()).getText();
				}
				else if(BATHY_DISTANCE.equals(c.getName())){
					// The text is parsed only when valid accepts it. A parse failure shows an
					// error and selects the whole text for retyping, and distance keeps its
					// previous value.
					if(valid(c.getText())){
						try{
							distance = Double.valueOf(c.getText());
						}catch(Exception ee){
							GUIUtilities.displayError("The selected Value does not appear to be a number!");
							c.selectAll();
						}
					}
				}
			}
		}


		/**
		 * (non-Javadoc)
		 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
		 */
		public void focusGained(FocusEvent e) {}


		/**
		 * (non-Javadoc)
		 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
		 */
		public void stateChanged(ChangeEvent e) {
			if(e.getSource() instanceof JSlider){
				// The slider's integer position is stored as a double, for example 30 becomes
				// 30.0. It is read on every change, so spread always follows the latest slider
				// move.
				spread = (double) ((JSlider)e.getSource()).getValue();
			}
		}
		
	}
}
