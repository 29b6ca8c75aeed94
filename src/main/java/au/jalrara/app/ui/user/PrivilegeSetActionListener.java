/*
 * Callback with three no-argument requests, to create, edit or delete a privilege set.
 */
package au.jalrara.app.ui.user;

public interface PrivilegeSetActionListener
{
    public void newPrivilegeSetRequest();
    public void editPrivilegeSetRequest();
    public void deletePrivilegeSetRequest();
}
