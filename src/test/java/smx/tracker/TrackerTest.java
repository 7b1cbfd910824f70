/*
 * Checks that a driver name matching no class throws ClassLoadException when constructing a
 * Tracker.
 */
package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class TrackerTest {

    @Test
    void unknownDriverIsAClassLoadException() {
        assertThrows(ClassLoadException.class, () -> new Tracker("NoSuchDriver"));
    }
}
