package au.jalrara.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.jalrara.app.user.Individual;
import au.jalrara.app.user.Role;
import au.jalrara.app.user.User;
import au.jalrara.app.util.containers.ParameterSet;

import java.io.File;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The user store on the HSQLDB file database that UserRDBAdaptor's main primes from the shipped
 * scripts (./user/test under the tests' working directory).
 */
public class UserRDBAdaptorTest {

    static final File DB = new File("user");

    static IndividualRDBAdaptor store;

    @BeforeClass
    public static void prime() {
        delete(DB);
        UserRDBAdaptor.main(new String[0]);
        store = new IndividualRDBAdaptor("jdbc:hsqldb:file:./user/test");
    }

    @AfterClass
    public static void dropDatabase() throws Exception {
        sql("shutdown");
        delete(DB);
    }

    static void delete(File f) {
        File[] files = f.listFiles();
        if (files != null)
            for (File c : files)
                delete(c);
        f.delete();
    }

    /** Runs test-data SQL with its values as parameters; returns the first column of a query. */
    static Object sql(String sql, Object... values) throws Exception {
        Connection c = RDBConnectionManager.getInstance().getConnection("USER_CONTEXT");
        try {
            PreparedStatement s = c.prepareStatement(sql);
            for (int i = 0; i < values.length; i++)
                s.setObject(i + 1, values[i]);
            if (!s.execute())
                return null;
            ResultSet r = s.getResultSet();
            return r.next() ? r.getObject(1) : null;
        } finally {
            c.close();
        }
    }

    static long count(String table, int userId) throws Exception {
        return ((Number) sql("select count(*) from " + table + " where user_id = ?", userId)).longValue();
    }

    @Test
    public void mainPrimesTheDatabase() {
        assertTrue(UserRDBAdaptor.testRDBExist(false));
    }

    @Test
    public void userIsCreatedFoundChangedAndDeletedWithItsGroups() throws Exception {
        int id = store.createUser("alice", "secret", "tester", 3);
        try {
            User u = store.getUser("alice");
            assertEquals(id, u.getId());
            assertEquals("secret", u.getPassword());
            assertEquals("tester", u.getDescription());
            assertEquals(3, u.getPrivilegeSetId());
            assertEquals(id + 1, store.createUser("alice2", "x", "second", 0));
            store.deleteUser(id + 1);

            u.setPassword("it's new");
            store.updateUser(u);
            assertEquals("it's new", store.getUser(id).getPassword());

            sql("insert into user_group (group_id, user_id, name) values (?, ?, ?)", 1, id, "alice");
            sql("insert into user_group_members (group_id, user_id) values (?, ?)", 1, id);
        } finally {
            store.deleteUser(id);
        }
        assertNull(store.getUser(id));
        assertNull(store.getUser("alice"));
        assertEquals(0, count("user_group", id));
        assertEquals(0, count("user_group_members", id));
    }

    @Test
    public void preferencesFallBackOnTheDefaults() throws Exception {
        int id = store.createUser("bob", "pw", "prefs", 0);
        sql("insert into user_default_preferences (name, value) values (?, ?)", "units", "metric");
        sql("insert into user_default_preferences (name, value) values (?, ?)", "theme", "dark");
        sql("insert into user_preferences (user_id, name, value) values (?, ?, ?)", id, "theme", "light");
        try {
            ParameterSet p = store.getPreferences(id);
            assertEquals("light", p.getParameter("theme"));
            assertEquals("metric", p.getParameter("units"));
        } finally {
            store.deleteUser(id);
            sql("delete from user_default_preferences");
        }
        assertEquals(0, count("user_preferences", id));
    }

    @Test
    public void roleAndItsPrivilegeSetAreRead() throws Exception {
        sql("insert into role (role_id, name, description) values (?, ?, ?)", 7, "editor", "edits plots");
        sql("insert into default_privilege (priv_set_id, name, description) values (?, ?, ?)", 7, "export", "Export");
        sql("insert into privilege (priv_set_id, name, value) values (?, ?, ?)", 7, "export", "true");
        try {
            Role r = store.getRole(7);
            assertEquals("editor", r.getName());
            assertEquals("edits plots", r.getDescription());
            assertEquals(7, store.getPrivilegeSet(7).getId());
            assertNull(store.getRole(8));
        } finally {
            sql("delete from role");
            sql("delete from default_privilege");
            sql("delete from privilege");
        }
    }

    @Test
    public void individualIsUpdatedAndOnlyCurrentLocationsListed() throws Exception {
        int id = store.createUser("carol", "pw", "person", 0);
        sql("insert into individual (user_id, firstname, familyname, email, birthdate) values (?, ?, ?, ?, ?)",
                id, "Carol", "Jones", "carol@example.org", Date.valueOf("1980-02-03"));
        sql("insert into location (location_id, city) values (?, ?)", 1, "Hobart");
        sql("insert into location (location_id, city, endDate) values (?, ?, ?)", 2, "Perth", Date.valueOf("2001-01-01"));
        sql("insert into location_user_intersct (location_id, user_id) values (?, ?)", 1, id);
        sql("insert into location_user_intersct (location_id, user_id) values (?, ?)", 2, id);
        try {
            Individual ind = store.getIndividual(id);
            assertEquals("Carol", ind.getUser().getFirstName());
            assertEquals(Date.valueOf("1980-02-03"), ind.getBirthday());
            ind.setEmail("c.jones@example.org");
            store.updateIndividual(ind);

            Individual again = store.getIndividual(id);
            assertEquals("c.jones@example.org", again.getEmail());
            assertEquals("Carol", again.getUser().getFirstName());
            assertEquals("Jones", again.getUser().getFamilyName());
            assertEquals(1, store.getLocations(id).size());
            assertNull(store.getIndividual(id + 100));
        } finally {
            store.deleteUser(id);
            sql("delete from individual");
            sql("delete from location_user_intersct");
            sql("delete from location");
        }
    }
}
