/*
 * Saves a user's environment under a fresh temporary home directory, then reads it back with a
 * second manager built the same way. Each call to environment makes a new User whose home is that
 * directory, with or without a default context. The directory tree is deleted after each test.
 */
package au.jalrara.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.jalrara.app.util.containers.GroupedProperties;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * A user's environment is saved under the user's home and loaded back by the next manager.
 */
public class UserEnvironmentManagerTest {

    final File home;

    public UserEnvironmentManagerTest() throws Exception {
        home = Files.createTempDirectory("home").toFile();
    }

    @After
    public void deleteHome() {
        delete(home);
    }

    /**
     * Removes children first, because a folder must be empty before it can be deleted. listFiles
     * returns null for a plain file, which ends the recursion.
     */
    static void delete(File f) {
        File[] files = f.listFiles();
        if (files != null)
            for (File c : files)
                delete(c);
        f.delete();
    }

    UserEnvironmentManager environment(String defaultContext) {
        User u = new User("alice", "pw", "", 0);
        u.setHomeDir(home.getPath());
        return defaultContext == null ? u.getUserEnvironment() : u.getUserEnvironment(defaultContext);
    }

    @Test
    public void savedEnvironmentIsLoadedBack() {
        UserEnvironmentManager env = environment(null);
        assertFalse(env.hasGroupedProperties());
        // Passing true creates the group if it is missing. After setPropertiesName("options"),
        // getProperties writes into the root properties of the options group, as the read-back
        // shows.
        GroupedProperties plots = (GroupedProperties) env.getGroupMap("plots", true);
        plots.getProperties("colours", true).setProperty("land", "green");
        env.setPropertiesName("options");
        env.getProperties().setProperty("units", "metric");
        env.save();

        UserEnvironmentManager again = environment(null);
        plots = (GroupedProperties) again.getGroupMap("plots");
        assertEquals("green", plots.getProperties("colours").getProperty("land"));
        GroupedProperties options = (GroupedProperties) again.getGroupMap("options");
        assertEquals("metric", options.getRootProperties().getProperty("units"));
    }

    @Test
    public void withAContextOnlyThatGroupIsSaved() {
        // With a default context, only that context's group is expected on disk, as a folder. The
        // other group is not written.
        UserEnvironmentManager env = environment("app-context");
        ((GroupedProperties) env.getGroupMap("app-context", true)).getProperties("view", true).setProperty("zoom", "2");
        ((GroupedProperties) env.getGroupMap("other", true)).getProperties("view", true).setProperty("zoom", "3");
        env.save();

        File dir = new File(env.getUserApplicationPath());
        assertTrue(new File(dir, "app-context").isDirectory());
        assertFalse(new File(dir, "other.properties").exists());
    }

    @Test
    public void backupsOfAnEarlierSaveAreNotLoadedAsGroups() {
        UserEnvironmentManager env = environment(null);
        ((GroupedProperties) env.getGroupMap("plots", true)).getProperties("colours", true).setProperty("land", "green");
        // The second save finds the first one's files. The test expects none of the backups left
        // behind, such as plots.properties.0, to load back as a group.
        env.save();
        env.save();

        UserEnvironmentManager again = environment(null);
        assertTrue(again.hasGroupMap("plots"));
        assertFalse(again.hasGroupMap("plots.properties.0"));
    }
}
