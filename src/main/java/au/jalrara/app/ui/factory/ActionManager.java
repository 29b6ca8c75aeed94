/*
 * Bit flags for kinds of UI action; each is a distinct power of two, so several can be combined
 * with bitwise OR and tested with AND.
 */
package au.jalrara.app.ui.factory;

import au.jalrara.app.util.Manager;

public class ActionManager extends Manager{
    public static final int KEY=1;
    public static final int DRAG=2;
    public static final int EDIT=4;

    public static final int NOT=8;
    public static final int MOUSE=32;
    public static final int SELECT=64;
    public static final int CHANGE=128;
    public static final int ACTION=256;

    protected void initialise(){};
}
