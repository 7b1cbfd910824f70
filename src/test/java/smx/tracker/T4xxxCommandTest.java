package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Connect, and the commands (calibrate startup, moveto, home, fr, backsight, sd ?, servo) and settings. */
class T4xxxCommandTest extends T4xxxStandIn {

    @Test
    void userNameSetsThePrivileges() throws Exception {
        for (String user : new String[] {"user", "admin", "factory"}) {
            Tracker t = connected(user);
            assertTrue(t.connected());
            assertEquals(List.of(true, !user.equals("user"), user.equals("factory")),
                List.of(t.standardPrivilege(), t.adminPrivilege(), t.factoryPrivilege()), user);
            t.disconnect();
            assertFalse(t.connected());
        }
        assertThrows(ConnectFailedException.class, () -> connected("guest"));
    }

    /** Driving the elevation past its stop fails the motors; calibrate startup brings them back. */
    @Test
    void initializeRecoversFromAMotorFault() throws Exception {
        assertThrows(MotorStateException.class, () -> tracker.move(0.0, 3.0, 2.0, false));
        assertFalse(tracker.initialized());
        tracker.initialize();
        assertTrue(tracker.initialized());
        assertTrue(tracker.motorsOn());
    }

    @Test
    void homeFindsTheTargetInTheHomeNest() throws Exception {
        tracker.move(1.0, 1.0, 2.0, false);
        assertFalse(tracker.targetPresent());
        tracker.home(false);
        assertTrue(tracker.targetPresent());
        assertArrayEquals(new double[] {0.0, 0.75 * Math.PI, 0.14}, beam(), 1e-4);
    }

    @Test
    void moveLocksOnATargetInItsNest() throws Exception {
        tracker.move(N1[0], N1[1], N1[2], false);
        assertTrue(tracker.targetPresent());
        assertArrayEquals(N1, beam(), 1e-4);
        tracker.move(0.1, 0.0, 0.0, true);   // relative, away from the nest
        assertFalse(tracker.targetPresent());
        assertEquals(0.6, beam()[0], 1e-4);
    }

    @Test
    void searchFindsANearbyTarget() throws Exception {
        tracker.move(N1[0] + 0.02, N1[1], N1[2], false);
        assertFalse(tracker.targetLocationValid());
        tracker.search(0.05, 0.05);
        assertTrue(tracker.targetPresent());
        assertArrayEquals(N1, beam(), 1e-4);
        tracker.move(1.0, 1.0, 2.0, false);
        assertThrows(NoTargetException.class, () -> tracker.search(0.05));
    }

    /** With the ADM on, the flip ends with "sd ?", which needs the target. */
    @Test
    void toggleSightOrientationKeepsTheTarget() throws Exception {
        tracker.move(N1[0], N1[1], N1[2], false);
        tracker.toggleSightOrientation();
        assertTrue(tracker.backsightOrientation());
        assertEquals(-N1[1], beam()[1], 1e-4);
        tracker.toggleSightOrientation();
        assertFalse(tracker.backsightOrientation());
        tracker.move(1.0, 1.0, 2.0, false);
        assertThrows(NoTargetException.class, tracker::toggleSightOrientation);
        tracker.home(false);
    }

    @Test
    void motorsAndTracking() throws Exception {
        tracker.changeMotorState(false);
        assertFalse(tracker.motorsOn());
        assertThrows(MotorStateException.class, () -> tracker.home(false));
        tracker.changeMotorState(true);
        assertTrue(tracker.motorsOn());
        tracker.changeTrackingState(false);
        assertFalse(tracker.trackingOn());
        tracker.changeTrackingState(true);
        assertTrue(tracker.trackingOn());
    }

    /** Both are tags: a new connection reads the distance mode back; the target type is read each time. */
    @Test
    void distanceModeAndTargetType() throws Exception {
        tracker.changeDistanceMeasureMode(new InterferometerOnly());
        Tracker other = connected("user");
        assertInstanceOf(InterferometerOnly.class, other.distanceMeasureMode());
        other.disconnect();
        tracker.changeDistanceMeasureMode(new InterferometerSetByADM());
        assertInstanceOf(InterferometerSetByADM.class, tracker.distanceMeasureMode());
        assertThrows(UnsupportedFeatureException.class, () -> tracker.changeDistanceMeasureMode(new ADMOnly()));
        tracker.changeTargetType(new MirrorTargetType());
        assertInstanceOf(MirrorTargetType.class, tracker.targetType());
        tracker.changeTargetType(new SMRTargetType(0.0127));
        assertEquals(0.0127, ((SMRTargetType) tracker.targetType()).getDiameter());
    }
}
