/*
 * Runs the ComponentVisibilityManager demo through ComponentEnabledManagerTest.clickThrough with
 * visibility read instead of enabled state. Each group holds three characters, for sets 1 to 3,
 * after one click.
 */
package au.jalrara.app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ComponentVisibilityManagerTest {

    @Test
    public void mainShowsAndHidesTheSetsFromTheirActors() throws Exception {
        // set 3 (all actors) hides only once both of its actors are hidden
        assertEquals("+++ +++ +++ -++ -++ --+ --+ --+ --+ --- +--", ComponentEnabledManagerTest.clickThrough(
                () -> ComponentVisibilityManager.main(new String[0]),
                new String[] {"a1 set 1", "a1 set 1", "a 2 set 1", "a 2 set 1", "a 1 set 2", "a 1 set 2", "a 1 set 3", "a 1 set 3",
                        "a 2 set 3", "a 2 set 3", "a 2 set 1"}, true));
    }
}
