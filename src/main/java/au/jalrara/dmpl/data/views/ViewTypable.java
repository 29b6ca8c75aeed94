/*
 * Interface for objects that hold a current integer view type, a settable array of allowed types
 * and a variable name, inheriting UIConstants' members.
 */
package au.jalrara.dmpl.data.views;

import au.jalrara.dmpl.ui.UIConstants;

public interface ViewTypable extends UIConstants {

    public void setViewType(int viewType);

    public int getViewType();

    public void setAvailableViewTypes(int[] availableTypes);

    public int[] getAvailableViewTypes();

    public String getVariable();
}
