/*
 * Builds a JButtonGroup whose choices come from the accessor's limits container, and moves the
 * group's selection in and out as data. createUI creates the group once and rebuilds its actions
 * on each call: one Action per enum limit, or a single Action for the user limit when there are no
 * enum limits. importData and exportData only reach the group after createUI has run; before that,
 * the selection is not set and export returns null.
 */
package au.jalrara.app.ui.swing;

import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComponent;

public class ButtonComponentAccessor extends AbstractComponentAccessor {
    JButtonGroup comp;
    Vector<Action> selectionData = null;

    public ButtonComponentAccessor() {
        super(UI_CHECKBOX);
    }

    public ButtonComponentAccessor(long type) {
        super(type);
    }

    @Override
    public Object importData(Object data) {
        if (comp != null)
            comp.setSelection(data);

        return data;
    }

    @Override
    public JComponent createUI() {
        if (comp == null) {
            comp = new JButtonGroup();
        }
        if (limit != null) {
            if (limit.getEnumLimits() != null) {
                selectionData = new Vector<>();
                for (Object val: limit.getEnumLimits())
                    selectionData.add(SwingComponentFactory.getInstance()
                            .createAction(val));
                comp.initialise(selectionData);
            } else if (limit.getUserLimits() != null) {
                selectionData = new Vector<>();
                selectionData.add(SwingComponentFactory.getInstance()
                        .createAction(limit.getUserLimits()));
                comp.initialise(selectionData);
            }
        }
        return comp;
    }

    @Override
    public Object exportData(Object data) {
        return comp != null ? comp.getSelection() : null;
    }

    @Override
    public void populateUI(JComponent component) {
        // A given JButtonGroup reuses the actions from the last createUI call. If that call found
        // no enum or user limits, selectionData is still null and the component is left untouched.
        if (component == null)
            component = createUI();
        else if (component instanceof JButtonGroup && selectionData != null)
            ((JButtonGroup)component).initialise(selectionData);
    }
}
