package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Initialize and the motion commands through TrackerVector. */
class VectorCommandTest extends VectorStandIn {

    /** Driving the zenith past its stop fails the motors; either initialize brings them back. */
    @Test
    void initializeRecoversFromAMotorFault() throws Exception {
        assertThrows(MotorStateException.class, () -> tracker.move(0.0, 3.0, 2.0, false));
        assertFalse(tracker.initialized());
        tracker.initialize();
        assertTrue(tracker.initialized());
        assertTrue(tracker.motorsOn());
        assertThrows(MotorStateException.class, () -> tracker.move(0.0, -3.0, 2.0, false));
        tracker.initializeSmart();
        assertTrue(tracker.initialized());
    }

    @Test
    void moveSearchAndHome() throws Exception {
        tracker.move(N1[0], N1[1], N1[2], false);
        assertTrue(tracker.targetPresent());
        assertArrayEquals(N1, beam(), 1e-4);
        tracker.move(0.02, 0.0, 0.0, true);   // relative, off the target
        assertFalse(tracker.targetPresent());
        assertEquals(N1[0] + 0.02, beam()[0], 1e-4);
        tracker.search(0.05, 0.05);
        assertArrayEquals(N1, beam(), 1e-4);
        tracker.move(1.0, 1.0, 2.0, false);
        assertThrows(NoTargetException.class, () -> tracker.search(0.05));
        tracker.home(false);
        assertTrue(tracker.targetPresent());
        assertArrayEquals(new double[] {0.0, 0.75 * Math.PI, 0.14}, beam(), 1e-4);
    }

    @Test
    void toggleSightOrientationKeepsTheTarget() throws Exception {
        tracker.move(N1[0], N1[1], N1[2], false);
        tracker.toggleSightOrientation();
        assertTrue(tracker.backsightOrientation());
        assertTrue(tracker.targetPresent());
        assertEquals(-N1[1], beam()[1], 1e-4);
        tracker.toggleSightOrientation();
        assertFalse(tracker.backsightOrientation());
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

    @Test
    void slewTurnsTheBeamForATimeOrUntilStopped() throws Exception {
        tracker.home(false);
        tracker.startSlew(1.0, 0.0, 0.2);
        Thread.sleep(400);
        assertEquals(0.2, beam()[0], 0.02);
        tracker.startSlew(-1.0, 0.0);
        Thread.sleep(100);
        tracker.stopSlew();
        double azimuth = beam()[0];
        Thread.sleep(100);
        assertEquals(azimuth, beam()[0], 1e-4);
        assertTrue(azimuth < 0.15, "azimuth " + azimuth);
    }
}
