/*
 * Checks ApplicationManager's privilege, permission, policy and role queries once a
 * ContextPolicyManager is installed. UserPolicy answers every query from one User's roles. JUnit
 * builds a fresh instance for each test, so each test gets a new alice holding a new editor role.
 * That role's privilege set grants export and denies delete, and alice owns its access list. The
 * policy manager is cleared after each test so it cannot leak into later tests.
 */
package au.jalrara.app.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.security.AclEntryImpl;
import au.jalrara.app.security.SimplePermission;
import au.jalrara.app.util.containers.ParameterSet;

import java.security.acl.LastOwnerException;
import java.security.acl.NotOwnerException;
import java.security.acl.Permission;

import org.junit.After;
import org.junit.Test;

/**
 * ApplicationManager's tests answered by a policy manager that, as an application installs one,
 * asks the roles of the signed-in user: each role's access list holds the privileges of its
 * privilege set as granted (true) or denied (false) permissions.
 */
public class PermissionTest {

    /**
     * Both testPolicy overloads ignore value and treat the policy name as a privilege name.
     * verifyCompatability always returns false.
     */
    static class UserPolicy implements ContextPolicyManager {
        final User user;

        UserPolicy(User user) {
            this.user = user;
        }

        public boolean testPolicy(String policyName) {
            return testPrivilege(policyName);
        }

        public boolean testPolicy(String policyName, String value) {
            return testPrivilege(policyName);
        }

        public boolean testRole(Role role) {
            return user.getRoles().contains(role);
        }

        public boolean testRole(RoleList roleList) {
            // The test expects a RoleList of viewer and editor to match a user who holds editor.
            return user.getRoles().contains(roleList);
        }

        public boolean testPrivilege(String privilege) {
            return testPermission(new SimplePermission(privilege));
        }

        /**
         * Asks each role in turn, passing the user as the principal. The first grant returns true;
         * a user with no roles gets false.
         */
        public boolean testPermission(Permission permission) {
            for (int i = 0; i < user.getNumberOfRoles(); i++)
                if (user.roleAt(i).checkPermission(user, permission))
                    return true;
            return false;
        }

        public boolean verifyCompatability(Object context) {
            return false;
        }
    }

    /**
     * Reads the arguments as name/value pairs. For example, ("export", "true", "delete", "false")
     * gives two parameters. An odd count would index past the end of the array.
     */
    static ParameterSet privileges(String... nameValue) {
        ParameterSet p = new ParameterSet();
        for (int i = 0; i < nameValue.length; i += 2)
            p.setParameter(nameValue[i], nameValue[i + 1]);
        return p;
    }

    final ApplicationManager app = ApplicationManager.getInstance();

    final User alice = new User(1, "alice", "pw", "editor", 1);

    final Role editor;

    /**
     * The Role constructor can throw NotOwnerException, so the test constructor declares it too.
     */
    public PermissionTest() throws NotOwnerException {
        editor = new Role("editor", new PrivilegeSet(1, "editor", "edits plots", privileges("export", "true", "delete", "false")), alice);
        alice.addRole(editor);
    }

    @After
    public void noPolicy() {
        app.setPolicyContextManager(null);
    }

    @Test
    public void userWithTheRoleIsGrantedAndUserWithoutIsRefused() {
        app.setPolicyContextManager(new UserPolicy(alice));
        assertTrue(app.testPrivilege("export"));
        assertTrue(app.testPermission(new SimplePermission("export")));
        assertTrue(app.testPolicy("export"));
        // A Role built from its name alone is expected to match the role alice holds.
        assertTrue(app.testRole(new Role("editor")));
        assertTrue(app.testRole(new RoleList(new Role[] { new Role("viewer"), new Role("editor") })));
        assertFalse(app.testPrivilege("delete"));
        // A privilege absent from the set, such as print, is refused just like a denied one.
        assertFalse(app.testPrivilege("print"));
        assertFalse(app.testRole(new Role("admin")));

        User bob = new User(2, "bob", "pw", "viewer", 0);
        app.setPolicyContextManager(new UserPolicy(bob));
        assertFalse(app.testPrivilege("export"));
        assertFalse(app.testRole(new Role("editor")));
    }

    @Test
    public void roleHeldByAnotherPrincipalGrantsNothing() {
        User bob = new User(2, "bob", "pw", "viewer", 0);
        bob.addRole(editor);
        app.setPolicyContextManager(new UserPolicy(bob));
        assertFalse(app.testPrivilege("export"));
    }

    @Test
    public void aDeniedPrivilegeWinsOverAGrantedOne() {
        // The privilege set is replaced with export set to false. The test expects export to be
        // refused.
        editor.setPrivileges(privileges("export", "false"));
        app.setPolicyContextManager(new UserPolicy(alice));
        assertFalse(app.testPrivilege("export"));
    }

    @Test(expected = NotOwnerException.class)
    public void onlyAnOwnerMayChangeTheAccessList() throws NotOwnerException {
        User bob = new User(2, "bob", "pw", "viewer", 0);
        // Bob is not an owner of the access list, so adding an entry in his name throws.
        editor.addEntry(bob, new AclEntryImpl(bob));
    }

    @Test(expected = LastOwnerException.class)
    public void theLastOwnerCannotBeRemoved() throws Exception {
        // Alice is the only owner. Removing her would leave the list without an owner, and
        // java.security.acl reports that as LastOwnerException.
        editor.deleteOwner(alice, alice);
    }
}
