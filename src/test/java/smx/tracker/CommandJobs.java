/*
 * Defines JUnit tests as default methods over a driver's tracker: privileges by user name,
 * recovery from a motor fault, home, move and search locking onto a target, sight orientation, and
 * motor and tracking switches. Implementers supply the shared tracker, fresh connections per user,
 * and beam.
 */
package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static smx.tracker.StandIn.N1;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Connect, initialize and the motion commands, the same through every driver of the stand-in: a
 * driver's test class (a StandIn) implements this with its initialized, blocking tracker.
 */
interface CommandJobs {

    Tracker tracker();

    /** A new blocking tracker of the driver, connected as the user. */
    Tracker connected(String user) throws TrackerException;

    /** The beam's azimuth, zenith and distance. */
    double[] beam() throws TrackerException;

    @Test
    default void userNameSetsThePrivileges() throws Exception {
        for (String user : new String[] {"user", "admin", "factory"}) {
            Tracker t = connected(user);
            assertTrue(t.connected());
            // Expected privileges are standard for every user, admin for admin and factory, and
            // factory only for factory.
            assertEquals(List.of(true, !user.equals("user"), user.equals("factory")),
                List.of(t.standardPrivilege(), t.adminPrivilege(), t.factoryPrivilege()), user);
            t.disconnect();
            assertFalse(t.connected());
        }
        // An unknown user name fails the connect itself rather than connecting with fewer
        // privileges.
        assertThrows(ConnectFailedException.class, () -> connected("guest"));
    }

    /** Driving the zenith past either stop fails the motors; either initialize brings them back. */
    @Test
    default void initializeRecoversFromAMotorFault() throws Exception {
        Tracker tracker = tracker();
        // Zeniths of 3.0 and -3.0 rad lie past the stops. The fault clears initialized, which is
        // why each recovery is checked.
        assertThrows(MotorStateException.class, () -> tracker.move(0.0, 3.0, 2.0, false));
        assertFalse(tracker.initialized());
        tracker.initialize();
        assertTrue(tracker.initialized());
        assertTrue(tracker.motorsOn());
        assertThrows(MotorStateException.class, () -> tracker.move(0.0, -3.0, 2.0, false));
        assertFalse(tracker.initialized());
        tracker.initializeSmart();
        assertTrue(tracker.initialized());
    }

    @Test
    default void homeFindsTheTargetInTheHomeNest() throws Exception {
        Tracker tracker = tracker();
        tracker.move(1.0, 1.0, 2.0, false);
        // At azimuth 1.0 and zenith 1.0 no target is in reach, so home has to find one itself.
        assertFalse(tracker.targetPresent());
        tracker.home(false);
        assertTrue(tracker.targetPresent());
        // Home leaves the beam at azimuth 0, zenith 0.75π (about 2.356 rad) and distance 0.14, to
        // within 1e-4.
        assertArrayEquals(new double[] {0.0, 0.75 * Math.PI, 0.14}, beam(), 1e-4);
    }

    @Test
    default void moveLocksOnATargetInItsNest() throws Exception {
        Tracker tracker = tracker();
        tracker.move(N1[0], N1[1], N1[2], false);
        assertTrue(tracker.targetPresent());
        assertTrue(tracker.targetLocationValid());
        assertArrayEquals(N1, beam(), 1e-4);
        tracker.move(N1[0] + 0.1, N1[1], N1[2], false);   // away from the nest
        assertFalse(tracker.targetPresent());
        // 0.6 is N1[0] + 0.1: with no target to lock onto, the beam stays at the commanded
        // azimuth.
        assertEquals(0.6, beam()[0], 1e-4);
    }

    @Test
    default void searchFindsANearbyTargetOrThereIsNone() throws Exception {
        Tracker tracker = tracker();
        // A 0.02 rad offset loses the target yet lies inside the 0.05 search window used next, so
        // the search relocks at N1.
        tracker.move(N1[0] + 0.02, N1[1], N1[2], false);
        assertFalse(tracker.targetPresent());
        assertFalse(tracker.targetLocationValid());
        tracker.search(0.05, 0.05);
        assertTrue(tracker.targetPresent());
        assertArrayEquals(N1, beam(), 1e-4);
        tracker.move(1.0, 1.0, 2.0, false);
        // With no target in reach, the one-argument search throws NoTargetException instead of
        // returning.
        assertThrows(NoTargetException.class, () -> tracker.search(0.05));
    }

    @Test
    default void toggleSightOrientationKeepsTheTarget() throws Exception {
        Tracker tracker = tracker();
        tracker.move(N1[0], N1[1], N1[2], false);
        tracker.toggleSightOrientation();
        assertTrue(tracker.backsightOrientation());
        assertTrue(tracker.targetPresent());
        // Backsight flips the zenith's sign while the target stays locked.
        assertEquals(-N1[1], beam()[1], 1e-4);
        tracker.toggleSightOrientation();
        assertFalse(tracker.backsightOrientation());
    }

    @Test
    default void motorsAndTracking() throws Exception {
        Tracker tracker = tracker();
        tracker.changeMotorState(false);
        assertFalse(tracker.motorsOn());
        // With the motors off, a motion command such as home throws MotorStateException instead of
        // moving.
        assertThrows(MotorStateException.class, () -> tracker.home(false));
        tracker.changeMotorState(true);
        assertTrue(tracker.motorsOn());
        tracker.changeTrackingState(false);
        assertFalse(tracker.trackingOn());
        tracker.changeTrackingState(true);
        assertTrue(tracker.trackingOn());
    }
}
