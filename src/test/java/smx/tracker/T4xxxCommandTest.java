package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Connect, and the commands (calibrate startup, moveto, home, fr, backsight, sd ?, servo) and settings. */
class T4xxxCommandTest extends T4xxxStandIn implements CommandJobs {

    /** The move flag is rush mode: a rush move goes to the position, not relative to the beam. */
    @Test
    void rushMoveGoesToThePosition() throws Exception {
        // The beam moves off the target first, so only a move to the absolute position can land on
        // N1.
        tracker.move(1.0, 1.0, 2.0, false);
        tracker.move(N1[0], N1[1], N1[2], true);
        assertTrue(tracker.targetPresent());
        assertArrayEquals(N1, beam(), 1e-4);
    }

    /** With the ADM on, the flip ends with "sd ?", which needs the target. */
    @Test
    void toggleSightOrientationNeedsTheTarget() throws Exception {
        // At (1, 1, 2) no target is in the beam. The home afterwards puts the beam back for the
        // class's later tests, but it runs only if the assertion passes.
        tracker.move(1.0, 1.0, 2.0, false);
        assertThrows(NoTargetException.class, tracker::toggleSightOrientation);
        tracker.home(false);
    }

    /** Both are tags: a new connection reads the distance mode back; the target type is read each time. */
    @Test
    void distanceModeAndTargetType() throws Exception {
        // A second connection reads the mode written through the first, which shows that the mode
        // is held on the device and not in the Tracker object.
        tracker.changeDistanceMeasureMode(new InterferometerOnly());
        Tracker other = connected("user");
        assertInstanceOf(InterferometerOnly.class, other.distanceMeasureMode());
        other.disconnect();
        tracker.changeDistanceMeasureMode(new InterferometerSetByADM());
        assertInstanceOf(InterferometerSetByADM.class, tracker.distanceMeasureMode());
        // This profile refuses ADMOnly with UnsupportedFeatureException.
        assertThrows(UnsupportedFeatureException.class, () -> tracker.changeDistanceMeasureMode(new ADMOnly()));
        tracker.changeTargetType(new MirrorTargetType());
        assertInstanceOf(MirrorTargetType.class, tracker.targetType());
        tracker.changeTargetType(new SMRTargetType(0.0127));
        // The comparison has no delta, so the diameter must come back exactly as set.
        assertEquals(0.0127, ((SMRTargetType) tracker.targetType()).getDiameter());
    }
}
