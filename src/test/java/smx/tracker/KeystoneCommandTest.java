package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import smx.tracker.event.CommandCompleteListener;

class KeystoneCommandTest extends KeystoneStandIn {

    /** Driving the zenith past its stop fails the motors; an initialize brings them back. */
    @Test
    void initializeRecoversFromAMotorFault() throws Exception {
        assertThrows(MotorStateException.class, () -> tracker.move(0.0, 3.0, 2.0, false));
        assertFalse(tracker.initialized());
        tracker.initialize();
        assertTrue(tracker.initialized());
        assertTrue(tracker.motorsOn());
    }

    @Test
    void initializeSmartRecoversFromAMotorFault() throws Exception {
        assertThrows(MotorStateException.class, () -> tracker.move(0.0, -3.0, 2.0, false));
        assertFalse(tracker.initialized());
        tracker.initializeSmart();
        assertTrue(tracker.initialized());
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
        assertTrue(tracker.targetLocationValid());
        assertArrayEquals(N1, beam(), 1e-4);
        tracker.move(0.1, 0.0, 0.0, true);   // relative, away from the nest
        assertFalse(tracker.targetPresent());
        assertEquals(0.6, beam()[0], 1e-4);
    }

    @Test
    void searchFindsANearbyTargetOrThereIsNone() throws Exception {
        tracker.move(N1[0] + 0.02, N1[1], N1[2], false);
        assertFalse(tracker.targetPresent());
        tracker.search(0.05, 0.05);
        assertTrue(tracker.targetPresent());
        assertArrayEquals(N1, beam(), 1e-4);
        tracker.move(1.0, 1.0, 2.0, false);
        assertThrows(NoTargetException.class, () -> tracker.search(0.05, 0.05));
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

    /** The stand-in's capability.dat lists an ADM and no interferometer. */
    @Test
    void distanceModeAndTargetType() throws Exception {
        tracker.changeDistanceMeasureMode(new UserSpecifiedDistance());
        assertInstanceOf(UserSpecifiedDistance.class, tracker.distanceMeasureMode());
        tracker.changeDistanceMeasureMode(new ADMOnly());
        assertInstanceOf(ADMOnly.class, tracker.distanceMeasureMode());
        assertThrows(UnsupportedFeatureException.class,
            () -> tracker.changeDistanceMeasureMode(new InterferometerOnly()));
        tracker.changeTargetType(new MirrorTargetType());
        assertInstanceOf(MirrorTargetType.class, tracker.targetType());
        tracker.changeTargetType(new SMRTargetType(0.0127));
        assertEquals(0.0127, ((SMRTargetType) tracker.targetType()).getDiameter());
    }

    @Test
    void releaseLockHandsTheInstrumentToAnotherConnection() throws Exception {
        tracker.home(false);
        Tracker other = connected("user");
        try {
            assertThrows(DeviceLockedException.class, () -> other.changeTrackingState(true));
            other.releaseLock();
            other.changeTrackingState(true);
            assertThrows(DeviceLockedException.class, () -> tracker.changeTrackingState(true));
        } finally {
            other.disconnect();
        }
        tracker.changeTrackingState(true);
    }

    @Test
    void slewTurnsTheBeamForATimeOrUntilStopped() throws Exception {
        tracker.home(false);
        tracker.startSlew(1.0, 0.0, 0.2);
        Thread.sleep(400);
        assertEquals(0.2, beam()[0], 0.02);
        assertFalse(tracker.targetPresent());
        tracker.startSlew(-1.0, 0.0);
        Thread.sleep(100);
        tracker.stopSlew();
        double azimuth = beam()[0];
        assertTrue(azimuth < 0.15, "azimuth " + azimuth);
        Thread.sleep(100);
        assertEquals(azimuth, beam()[0], 1e-4);
    }

    @Test
    void abortEndsARunningSearch() throws Exception {
        tracker.move(1.0, 1.0, 2.0, false);   // nothing to find here: the search runs its course
        BlockingQueue<Object> completed = new LinkedBlockingQueue<>();
        CommandCompleteListener listener = e -> completed.add(String.valueOf(e.getRelatedException()));
        tracker.addCommandCompleteListener(listener);
        tracker.setBlocking(false);
        try {
            tracker.search(0.05, 0.05);
            tracker.abort();
        } finally {
            tracker.setBlocking(true);
            tracker.removeCommandCompleteListener(listener);
        }
        assertTrue(String.valueOf(completed.poll(5, TimeUnit.SECONDS)).contains("AbortedException"));
        tracker.changeTrackingState(true);   // the connection goes on
    }

    @Test
    void commandSendsAnInstrumentCommand() throws Exception {
        tracker.command("tracking off", 6000);
        assertFalse(tracker.trackingOn());
        tracker.command("tracking on", 6000);
        assertTrue(tracker.trackingOn());
        assertThrows(BadCommandException.class, () -> tracker.command("warp 9", 6000));
    }
}
