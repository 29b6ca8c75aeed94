package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.ui.PropertyEditor;
import au.jalrara.app.ui.PropertyException;
import au.jalrara.app.ui.PropertySheet;

import javax.swing.JTabbedPane;

/**
 *	A property editor panel that contains a number of property sheets for all
 *	the relevant axis parameters.   
 */
public class AxisViewPropertyEditor extends JTabbedPane implements 
																PropertyEditor {
	/**
	 *	The title of the property editor.
	 */
	private String	title	= "";

	/**
	 * The component this editor relates to
	 */
	protected transient PlotPanelComponent	comp;
	
	/**
	 * Default constructor required by JavaBean specification
	 */
	public AxisViewPropertyEditor() {
		// This constructor leaves comp unset, and initialise must be called before applySettings,
		// which dereferences it.
		super(JTabbedPane.TOP);
	} //	end constructor
	
	/**
	 * Construct an initialise a PlotProperty editor with the specified
	 * title.
	 *	@param title	The title of the editor.
	 *	@param c		The component the editor relates to.
	 */
	public AxisViewPropertyEditor(String title, PlotPanelComponent c) {
		initialise(title,c);
	} //	end constructor

	/**
	 * Method used to initialise a new instance of the AxisViewPropertyEditor object.
	 * 
	 * @param title	The tile of the editor
	 * @param c		The component the editor relates to
	 */
	protected void initialise(String title, PlotPanelComponent c) { 
		this.title = title;	comp = c;
	} //	end	initialise

    /**
     * Add a sheet to this property editor.
     *
     * @param	ps	the property sheet to add.
     */
    public void addPropertySheet(PropertySheet ps) {
		addTab(ps.getTitle(),ps);
		// Each addition reselects the first tab, so the editor opens on the first sheet.
		setSelectedIndex(0);
    } //  end addPropertySheet
	
	/**
	 *	Get the property sheet at a particular index.
	 */
	public PropertySheet getPropertySheet(int index) {
		// Every tab is assumed to be a PropertySheet, which holds as long as tabs are added only
		// through addPropertySheet.
		return ((PropertySheet)getComponentAt(index));
	} //	end	getPropertySheet
	
	/**
	 * Obtain the number of property sheets for this editor.
	 *
	 * @return	the number of property sheets.
	 */
	public int getPropertySheetCount() {
		return (getTabCount());
	} //	end	getPropertySheetCount
	
	/**
	 * Reset all the properties to their previous (outside editor) values.
	 */
	public void restoreSettings() {
		
		//	For each sheet call its restore function
		int count = getPropertySheetCount();
		for(int i = 0; i < count; i++)
			getPropertySheet(i).restoreSettings();
	} //	end	restoreSettings
	
	/**
	 *	Get the editor title
	 *
	 *	@return	The title of the property editor.
	 */
	public String getEditorTitle() {
		return (title);
	} //	end	getEditorTitle

	/**
	 * Apply the changes made in these property sheets to their target
	 * objects.
	 * 
	 * @exception	PropertyException	A problem occurred in assigning the value.
	 */
	public void applySettings() throws PropertyException {

		//	Apply the settings for each sheet
		int count = getPropertySheetCount();
		// A PropertyException from one sheet stops the loop, leaving later sheets unapplied and
		// skipping the repaint below.
		for(int i = 0; i < count; i++)
			getPropertySheet(i).applySettings();

		/*
		 *	Ensure that changes to the axis correctly update all the
		 *	components on the plot panel.
		 */
		PlotPanel panel = comp.getPlotPanel();
		// Only axis views are invalidated and their whole panel marked for repaint; other
		// components rely on the sheets alone.
		if (comp instanceof PlotPanelAxisView) {
			comp.invalidate();
			GUIUtilities.markCompletelyDirty(panel);
		} //	end if
	} //	end	applySettings
} //	end	class AxisViewPropertyEditor
