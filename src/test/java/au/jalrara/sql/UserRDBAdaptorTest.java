/*
 * Tests the user, group, role, privilege, preference, session and location operations of the store
 * against one file database shared by the whole class. prime deletes the database folder, lets
 * UserRDBAdaptor.main build it, and opens the store; dropDatabase shuts the database down and
 * deletes the folder. Each test creates what it needs and removes it in a finally block, so later
 * tests start from empty tables. The sql helper writes test data and reads results through the
 * pooled USER_CONTEXT connection.
 */
package au.jalrara.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.jalrara.app.security.SimplePermission;
import au.jalrara.app.user.Group;
import au.jalrara.app.user.GroupList;
import au.jalrara.app.user.Individual;
import au.jalrara.app.user.Location;
import au.jalrara.app.user.PrivilegeSet;
import au.jalrara.app.user.Role;
import au.jalrara.app.user.RoleList;
import au.jalrara.app.user.User;
import au.jalrara.app.user.UserContext;
import au.jalrara.app.util.containers.ParameterSet;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The user store on the HSQLDB file database that UserRDBAdaptor's main primes from the shipped
 * scripts (./user/test under the tests' working directory).
 */
public class UserRDBAdaptorTest {

    /**
     * A relative path, so it resolves against the working directory; it must match the ./user/test
     * path in the store's JDBC URL.
     */
    static final File DB = new File("user");

    /**
     * Shared by every test; it is created once in prime.
     */
    static IndividualRDBAdaptor store;

    @BeforeClass
    public static void prime() {
        // Removes leftovers from an earlier run, so main primes a fresh database.
        delete(DB);
        UserRDBAdaptor.main(new String[0]);
        store = new IndividualRDBAdaptor("jdbc:hsqldb:file:./user/test");
    }

    @AfterClass
    public static void dropDatabase() throws Exception {
        // Shuts the database down first, so its files are released before the folder is deleted.
        sql("shutdown");
        delete(DB);
    }

    /**
     * Deletes recursively. listFiles is null for a plain file or a missing path, so only f.delete
     * runs, and its false result on failure is ignored.
     */
    static void delete(File f) {
        File[] files = f.listFiles();
        if (files != null)
            for (File c : files)
                delete(c);
        f.delete();
    }

    /** Runs test-data SQL with its values as parameters; returns the first column of a query. */
    static Object sql(String sql, Object... values) throws Exception {
        // The connection is closed in finally, whether execute throws or not, so test helpers do
        // not leave connections checked out.
        Connection c = RDBConnectionManager.getInstance().getConnection("USER_CONTEXT");
        try {
            PreparedStatement s = c.prepareStatement(sql);
            // JDBC parameters are 1-based, so values[0] binds to the first question mark.
            for (int i = 0; i < values.length; i++)
                s.setObject(i + 1, values[i]);
            // execute returns false for an update or DDL statement, which has no result set, so
            // those calls return null.
            if (!s.execute())
                return null;
            ResultSet r = s.getResultSet();
            // Only the first column of the first row is returned, and null when the query yields
            // no rows.
            return r.next() ? r.getObject(1) : null;
        } finally {
            c.close();
        }
    }

    /**
     * The script goes to a temporary file that is deleted when the JVM exits, encoded in the
     * platform's default charset, and is returned as a URL for executeUrl.
     */
    static URL script(String text) throws Exception {
        File f = File.createTempFile("script", ".sql");
        f.deleteOnExit();
        Files.write(f.toPath(), text.getBytes());
        return f.toURI().toURL();
    }

    /**
     * The count is cast to Number, so any integral type the driver returns works; the table name
     * is concatenated, while the user id is bound as a parameter.
     */
    static long count(String table, int userId) throws Exception {
        return ((Number) sql("select count(*) from " + table + " where user_id = ?", userId)).longValue();
    }

    /**
     * Takes alternating names and values, and LinkedHashMap keeps their order. An odd argument
     * count throws ArrayIndexOutOfBoundsException on the last name.
     */
    static Map<String, String> map(String... nameValue) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i < nameValue.length; i += 2)
            m.put(nameValue[i], nameValue[i + 1]);
        return m;
    }

    /**
     * Clears the role, privilege and group-role tables, so each role or privilege-set test starts
     * with none.
     */
    static void dropRoles() throws Exception {
        sql("delete from role");
        sql("delete from default_privilege");
        sql("delete from privilege");
        sql("delete from user_group_role");
    }

    @Test
    public void mainPrimesTheDatabase() {
        assertTrue(UserRDBAdaptor.testRDBExist(false));
    }

    @Test
    public void userIsCreatedFoundChangedAndDeletedWithItsGroups() throws Exception {
        // Creating a user also creates a default group named after that user, which the group
        // checks below rely on.
        int id = store.createUser("alice", "secret", "tester", 3);
        try {
            User u = store.getUser("alice");
            assertEquals(id, u.getId());
            assertEquals("secret", u.getPassword());
            assertEquals("tester", u.getDescription());
            assertEquals(3, u.getPrivilegeSetId());
            // A second user created right after gets the next id, so the test expects consecutive
            // ids.
            assertEquals(id + 1, store.createUser("alice2", "x", "second", 0));
            store.deleteUser(id + 1);

            // The apostrophe checks that the password is stored intact through SQL quoting.
            u.setPassword("it's new");
            store.updateUser(u);
            assertEquals("it's new", store.getUser(id).getPassword());

            GroupList groups = store.getGroups(id);
            assertEquals(1, groups.size());
            assertEquals("alice", ((Group) groups.get(0)).getName());
            assertEquals("User Default Group", ((Group) groups.get(0)).getDescription());
        } finally {
            store.deleteUser(id);
        }
        assertNull(store.getUser(id));
        assertNull(store.getUser("alice"));
        // Deleting the user also removes its rows in user_group and user_group_members.
        assertEquals(0, count("user_group", id));
        assertEquals(0, count("user_group_members", id));
    }

    @Test
    public void preferencesFallBackOnTheDefaults() throws Exception {
        int id = store.createUser("bob", "pw", "prefs", 0);
        sql("insert into user_default_preferences (name, value) values (?, ?)", "units", "metric");
        sql("insert into user_default_preferences (name, value) values (?, ?)", "theme", "dark");
        try {
            // The first update stores theme and grid; the second changes theme only, and grid
            // stays. units exists only in the defaults, so the read returns light, on and metric.
            store.updatePreferences(id, map("theme", "dark", "grid", "on"));
            store.updatePreferences(id, map("theme", "light"));
            ParameterSet p = store.getPreferences(id);
            assertEquals("light", p.getParameter("theme"));
            assertEquals("on", p.getParameter("grid"));
            assertEquals("metric", p.getParameter("units"));
        } finally {
            store.deleteUser(id);
            sql("delete from user_default_preferences");
        }
        assertEquals(0, count("user_preferences", id));
    }

    @Test
    public void roleAndItsPrivilegeSetAreRead() throws Exception {
        try {
            // The returned role id is also the id of the role's privilege set, as the next
            // assertions show; the id after it has no role, so the read returns null.
            int id = store.createRole("editor", "edits plots", map("export", "true"));
            Role r = store.getRole(id);
            assertEquals("editor", r.getName());
            assertEquals("edits plots", r.getDescription());
            assertEquals(id, store.getPrivilegeSet(id).getId());
            assertNull(store.getRole(id + 1));
        } finally {
            dropRoles();
        }
    }

    @Test
    public void userHasTheDefaultPrivilegesOfItsSet() throws Exception {
        // Privilege values are strings, and getBoolean reads "false" as false.
        int set = store.createPrivilegeSet("plotter", "plots", map("export", "true", "delete", "false", "print", "true"));
        int id = store.createUser("dave", "pw", "user", set);
        try {
            ParameterSet p = store.getPrivilegeSet(store.getUser(id).getPrivilegeSetId()).getPrivileges();
            assertEquals(3, p.size());
            assertTrue(p.getBoolean("export"));
            assertFalse(p.getBoolean("delete"));

            PrivilegeSet[] sets = store.getPrivilegeSets();
            // Only one set is listed, because every other test clears its sets through dropRoles.
            assertEquals(1, sets.length);
            assertEquals("plotter", sets[0].getName());
            assertEquals("plots", sets[0].getDescription());
        } finally {
            store.deleteUser(id);
            dropRoles();
        }
    }

    @Test
    public void roleIsUpdatedWithThePrivilegesOfItsSet() throws Exception {
        try {
            int id = store.createRole("editor", "edits plots", map("export", "true", "delete", "true"));
            // The new privilege set has only print, so after updateRole the stored privileges are
            // replaced: export and delete are gone and the size is 1.
            Role r = new Role("writer", new PrivilegeSet(id, null, null, map("print", "false")), new User(0, "x", "pw", null, 0));
            r.setRoleId(id);
            r.setDescription("writes");
            store.updateRole(r);
            assertEquals("writer", store.getRole(id).getName());
            assertEquals("writes", store.getRole(id).getDescription());
            ParameterSet p = store.getPrivilegeSet(id).getPrivileges();
            assertEquals(1, p.size());
            assertFalse(p.getBoolean("print"));
        } finally {
            dropRoles();
        }
    }

    @Test
    public void privilegeSetIsUpdated() throws Exception {
        try {
            int id = store.createPrivilegeSet("plotter", "plots", map("export", "true"));
            // Name, description and privileges are all replaced; export changes to false, and
            // print is added, giving 2 entries.
            store.updatePrivilegeSet(new PrivilegeSet(id, "printer", "prints", map("print", "true", "export", "false")));
            PrivilegeSet[] sets = store.getPrivilegeSets();
            assertEquals("printer", sets[0].getName());
            assertEquals("prints", sets[0].getDescription());
            assertEquals(2, sets[0].getPrivileges().size());
            assertFalse(sets[0].getPrivileges().getBoolean("export"));
        } finally {
            dropRoles();
        }
    }

    @Test
    public void privilegeSetIsRemovedOnce() throws Exception {
        try {
            int id = store.createPrivilegeSet("plotter", "plots", map("export", "true"));
            // Removal returns true the first time and false once the set is gone; reading the
            // removed id then gives a set with no privileges rather than null.
            assertTrue(store.removePrivilegeSet(id));
            assertFalse(store.removePrivilegeSet(id));
            assertEquals(0, store.getPrivilegeSets().length);
            assertEquals(0, store.getPrivilegeSet(id).getPrivileges().size());
        } finally {
            dropRoles();
        }
    }

    @Test
    public void sessionsAreRegisteredListedByUserAndDeregistered() throws Exception {
        // One session uses the Date constructor and the next two use the host-name constructor;
        // the first two share user 7.
        UserContext first = new UserContext(7, "a1", "127.0.0.1", new Date(86400000L));
        try {
            store.registerUser(first);
            store.registerUser(new UserContext(7, "a2", "127.0.0.1", "localhost"));
            store.registerUser(new UserContext(8, "b1", "127.0.0.1", "localhost"));
            assertEquals(2, store.getOpenRegisteredUser(7).size());
            // Deregistering the first context leaves only a2 for user 7, and the session for user
            // 8 is untouched.
            store.deregisterUser(first);
            Collection<UserContext> open = store.getOpenRegisteredUser(7);
            assertEquals(1, open.size());
            UserContext c = open.iterator().next();
            assertEquals("a2", c.getOriginHash());
            assertEquals("localhost", c.getInetName());
            assertEquals(1, store.getOpenRegisteredUser(8).size());
        } finally {
            sql("delete from user_session");
        }
    }

    @Test
    public void groupMembersHoldTheGroupsRolesForThemselves() throws Exception {
        int ann = store.createUser("ann", "pw", "owner", 0);
        int ben = store.createUser("ben", "pw", "member", 0);
        try {
            // The user's default group is the only group right after creation, so index 0 is it.
            int annGroup = ((Group) store.getGroups(ann).get(0)).getGroupId();
            int editor = store.createRole("editor", "edits plots", map("print", "true", "delete", "false"));
            assertTrue(store.addRoleToGroup(annGroup, editor));
            assertTrue(store.addUserToGroup(annGroup, ben));

            // The member now has two groups: its own and the owner's.
            assertEquals(2, store.getGroups(ben).size());
            // The only group the two users share is the owner's default group, which carries the
            // editor role.
            GroupList shared = store.getSharedGroups(new int[] { ann, ben });
            assertEquals(1, shared.size());
            assertEquals(annGroup, ((Group) shared.get(0)).getGroupId());
            assertTrue(((Group) shared.get(0)).hasRole("editor"));

            RoleList roles = store.getRoles(ben);
            assertEquals(1, roles.size());
            Role r = roles.roleAt(0);
            assertEquals(editor, r.getRoleId());
            User benUser = store.getUser(ben);
            // The role read for the member grants print and denies delete to the member, but does
            // not grant print when checked against the owner's user.
            assertTrue(r.checkPermission(benUser, new SimplePermission("print")));
            assertFalse(r.checkPermission(benUser, new SimplePermission("delete")));
            assertFalse(r.checkPermission(store.getUser(ann), new SimplePermission("print")));

            // Removing the member succeeds once and reports false the second time; without the
            // membership, the member has no roles.
            assertTrue(store.removeUserFromGroup(annGroup, ben));
            assertFalse(store.removeUserFromGroup(annGroup, ben));
            assertEquals(0, store.getRoles(ben).size());
            assertTrue(store.removeRoleFromGroup(annGroup, editor));
            assertEquals(0, store.getRoles(ann).size());
        } finally {
            store.deleteUser(ann);
            store.deleteUser(ben);
            dropRoles();
        }
    }

    @Test
    public void rolesOfADeletedUsersGroupNoLongerReachItsMembers() throws Exception {
        int ann = store.createUser("ann", "pw", "owner", 0);
        int ben = store.createUser("ben", "pw", "member", 0);
        try {
            int annGroup = ((Group) store.getGroups(ann).get(0)).getGroupId();
            store.addRoleToGroup(annGroup, store.createRole("editor", null, map("print", "true")));
            store.addUserToGroup(annGroup, ben);
            // Deleting the owner removes the owner's group, so the member keeps only its own group
            // and loses the editor role.
            store.deleteUser(ann);
            assertEquals(1, store.getGroups(ben).size());
            assertEquals(0, store.getRoles(ben).size());
        } finally {
            store.deleteUser(ben);
            // Clears any membership rows deleteUser leaves behind, so later tests start empty.
            sql("delete from user_group_members");
            dropRoles();
        }
    }

    @Test
    public void readsHandTheirConnectionsBackToThePool() throws Exception {
        // Runs more reads than the pool size, so the loop only gets past its limit if each getRole
        // gives its connection back.
        int id = store.createRole("viewer", null, map("print", "true"));
        try {
            // the pool holds at most 500 connections
            for (int i = 0; i < 510; i++)
                store.getRole(id);
        } finally {
            dropRoles();
        }
    }

    @Test
    public void scriptStatementsMayBreakBetweenWords() throws Exception {
        // The statement is split by line breaks between words, and the select shows it still ran
        // as a single insert.
        RDBConnectionManager.getInstance().executeUrl("USER_CONTEXT",
                script("insert into\nuser_default_preferences (name, value)\nvalues ('units', 'metric');\n"));
        try {
            assertEquals("metric", sql("select value from user_default_preferences where name = ?", "units"));
        } finally {
            sql("delete from user_default_preferences");
        }
    }

    @Test
    public void scriptsHandTheirConnectionsBackToThePool() throws Exception {
        URL u = script("select count(*) from user;\n");
        // the pool holds at most 500 connections
        for (int i = 0; i < 510; i++)
            RDBConnectionManager.getInstance().executeUrl("USER_CONTEXT", u);
    }

    @Test
    public void selectQueryFindsItsRow() throws Exception {
        sql("insert into user_default_preferences (name, value) values (?, ?)", "units", "metric");
        try {
            // createSelectQuery builds SQL with the condition inlined, run here with no
            // parameters; the first column of the matching row is the name, units.
            assertEquals("units", sql(store.createSelectQuery("user_default_preferences", new String[][] { { "value", "metric" } })));
        } finally {
            sql("delete from user_default_preferences");
        }
    }

    @Test
    public void individualIsUpdatedAndOnlyCurrentLocationsListed() throws Exception {
        int id = store.createUser("carol", "pw", "person", 0);
        sql("insert into individual (user_id, firstname, familyname, email, birthdate) values (?, ?, ?, ?, ?)",
                id, "Carol", "Jones", "carol@example.org", Date.valueOf("1980-02-03"));
        // Location 1 has no end date and location 2 has one, so only location 1 counts as current
        // and getLocations returns a single entry.
        sql("insert into location (location_id, city) values (?, ?)", 1, "Hobart");
        sql("insert into location (location_id, city, endDate) values (?, ?, ?)", 2, "Perth", Date.valueOf("2001-01-01"));
        sql("insert into location_user_intersct (location_id, user_id) values (?, ?)", 1, id);
        sql("insert into location_user_intersct (location_id, user_id) values (?, ?)", 2, id);
        try {
            Individual ind = store.getIndividual(id);
            assertEquals("Carol", ind.getUser().getFirstName());
            assertEquals(Date.valueOf("1980-02-03"), ind.getBirthday());
            ind.setEmail("c.jones@example.org");
            // Only the email is changed, and the reread shows the first and family names survive
            // the update.
            store.updateIndividual(ind);

            Individual again = store.getIndividual(id);
            assertEquals("c.jones@example.org", again.getEmail());
            assertEquals("Carol", again.getUser().getFirstName());
            assertEquals("Jones", again.getUser().getFamilyName());
            assertEquals(1, store.getLocations(id).size());
            // There is no individual row for id + 100, so the read returns null.
            assertNull(store.getIndividual(id + 100));
        } finally {
            store.deleteUser(id);
            sql("delete from individual");
            sql("delete from location_user_intersct");
            sql("delete from location");
        }
    }

    @Test
    public void locationRowIsUpdatedByItsId() throws Exception {
        sql("insert into location (location_id, city, country) values (?, ?, ?)", 3, "Hobart", "Australia");
        // User 9 has no user row; the link table alone is enough for getLocations to find the
        // location.
        sql("insert into location_user_intersct (location_id, user_id) values (?, ?)", 3, 9);
        try {
            Location l = store.getLocations(9).get(0);
            l.setCity("Launceston");
            l.setEndDate(Date.valueOf("2020-01-01"));
            // Only the changed fields are checked: the city is updated and the country kept. With
            // the end date set, the location is no longer listed as current.
            store.updateLocation(l, 9);
            assertEquals("Launceston", sql("select city from location where location_id = ?", 3));
            assertEquals("Australia", sql("select country from location where location_id = ?", 3));
            assertEquals(0, store.getLocations(9).size());
        } finally {
            sql("delete from location_user_intersct");
            sql("delete from location");
        }
    }
}
