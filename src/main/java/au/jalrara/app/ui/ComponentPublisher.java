package au.jalrara.app.ui;

import java.awt.Component;

import javax.swing.Action;

/**
 * The Interface ComponentPublisher.
 */
public interface ComponentPublisher{

    /**
     * Adds the to group.
     *
     * @param grp the grp
     * @param c the c
     */
    public void addToGroup(Object grp, Component c);

    /**
     * Adds the to group.
     *
     * @param grp the grp
     * @param a the a
     */
    public void addToGroup(Object grp, Action a);

    /**
     * Adds the group.
     *
     * @param grp the grp
     */
    public void addGroup(Object grp);

    /**
     * Removes the group.
     *
     * @param grp the grp
     */
    public void removeGroup(Object grp);

    /**
     * Publish results.
     *
     * @param grp the grp
     * @param results the results
     */
    public void publishResults(Object grp, Object results);
}
