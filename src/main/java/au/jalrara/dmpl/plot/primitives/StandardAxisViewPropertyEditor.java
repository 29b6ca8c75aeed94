package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.PropertySheet;

import java.beans.Customizer;
import java.beans.PropertyChangeListener;

/**
 * StandardAxisViewPropertyEditor is a property editor for StandardAxisViews.
 * This property editor provides general and tick PropertySheets for the
 * standard axis view.
 */
public class StandardAxisViewPropertyEditor extends AxisViewPropertyEditor
        implements Customizer {
    protected StandardAxisView view;

    protected PropertySheet gaps = null;

    protected PropertySheet taps = null;

    /**
     * Constructs a new StandardAxisViewPropertyEditor
     */
    public StandardAxisViewPropertyEditor() {
    }

    /**
     * Constructs a new StandardAxisViewPropertyEditor for the specified
     * StandardAxisView
     * 
     * @param v
     *            the StandardAxisView to provide the standard property sheets
     *            for
     */
    public StandardAxisViewPropertyEditor(StandardAxisView v) {
        initialise(v);
    }

    /**
     * Set the provided object up as the item whose properties should be edited.
     * Objects of this class should only edit beans of the appropriate type.
     * 
     * @param v
     *            a StandardAxisView to provide the standard property sheets for
     */
    public void setObject(Object v) {
        // Any object that is not a StandardAxisView throws ClassCastException here.
        initialise((StandardAxisView) v);
    }

    /**
     * Ignores property change listeners.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
    }

    /**
     * Ignores property change listeners.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
    }

    /**
     * Set the provided object up as the item whose properties should be edited.
     * Objects of this class should only edit beans of the appropriate type.
     * 
     * @param v
     *            A StandardAxisView to provide the standard property sheets for
     */
    protected void initialise(StandardAxisView v) {
        // The editor title is the axis title plus " Property Editor", or "Axis Property Editor"
        // when the title is empty. A null title throws.
        super
                .initialise(
                        new StringBuilder(String
                                .valueOf(v.getTitle().length() > 0 ? v
                                        .getTitle() : "Axis")).append(
                                " Property Editor").toString(), v);
        view = v;
        // The general sheet is added before the tick sheet. Every call to initialise adds both
        // sheets again.
        gaps = getGeneralAxisPropertySheet(view);
        addPropertySheet(gaps);
        taps = getTickAxisPropertySheet(view);
        addPropertySheet(taps);
    }

    /**
     * Subclasses override this and the tick-sheet factory below to supply their own sheets.
     */
    protected PropertySheet getGeneralAxisPropertySheet(StandardAxisView v) {
        return new GeneralAxisPropertySheet(v);
    }

    protected PropertySheet getTickAxisPropertySheet(StandardAxisView v) {
        return new TickAxisPropertySheet(v);
    }

}
