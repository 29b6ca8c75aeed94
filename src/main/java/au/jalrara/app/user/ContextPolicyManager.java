/*
 * Declares boolean checks of the current context against a named policy, optionally with a value,
 * against a role or role list, a privilege name or an ACL permission, and against a context
 * object.
 */
package au.jalrara.app.user;

import java.security.acl.Permission;

public interface ContextPolicyManager
{
    public boolean testPolicy(String policyName);
    public boolean testPolicy(String policyName, String value);
    public boolean testRole(Role role);
    public boolean testRole(RoleList roleList);
    
    public boolean testPrivilege(String privilege);
    public boolean testPermission(Permission permission);

    public boolean verifyCompatability(Object context);
}
