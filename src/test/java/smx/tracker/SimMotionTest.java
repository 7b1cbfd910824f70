/*
 * Tests motion and state commands on one simulated tracker initialized before all tests: homing,
 * moving to nests, search, sight orientation, abort, motor and tracking states, distance modes,
 * target types, capabilities, a pose transform and level measurement. JUnit does not guarantee the
 * order of the tests on the shared tracker. Each test therefore either restores what it changes or
 * first sets the state it checks.
 */
package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Moving the simulated tracker and changing its states, on the shared initialized tracker. */
class SimMotionTest {

    /**
     * Shared by all tests and set once by initialize.
     */
    private static Tracker t;

    @BeforeAll
    static void initialize() throws Exception {
        t = SimTracker.initialized();
    }

    @Test
    void initializeTurnsTheMotorsOn() throws Exception {
        assertTrue(t.initialized());
        assertTrue(t.motorsOn());
    }

    @Test
    void homeFindsTheTargetInTheHomeNest() throws Exception {
        t.home(false);
        assertTrue(t.targetPresent());
        // Homing is expected to leave the tracker in frontsight orientation.
        assertFalse(t.backsightOrientation());
    }

    @Test
    void moveToANestFindsItsTarget() throws Exception {
        t.move(1.0, 1.2, 4.0, false);                 // nest N2
        assertTrue(t.targetPresent());
        // A move onto a nest should give a valid target location as well as a present target.
        assertTrue(t.targetLocationValid());
        t.move(0.2, 0.2, 2.0, false);                 // no nest there
        assertFalse(t.targetPresent());
    }

    @Test
    void searchFindsANestInsideTheWindowOnly() throws Exception {
        t.move(0.52, 1.5, 3.0, false);                // 0.02 rad beside N1
        assertFalse(t.targetPresent());
        // A search with argument 0.1 reaches N1 from 0.02 rad away. From a spot with no nest, a
        // search with 0.01 must throw NoTargetException.
        t.search(0.1);
        assertTrue(t.targetPresent());
        t.move(0.2, 0.2, 2.0, false);
        assertThrows(NoTargetException.class, () -> t.search(0.01));
    }

    @Test
    void toggleSightOrientation() throws Exception {
        // Toggling twice must return to the starting orientation, whatever it was.
        boolean backsight = t.backsightOrientation();
        t.toggleSightOrientation();
        assertEquals(!backsight, t.backsightOrientation());
        t.toggleSightOrientation();
        assertEquals(backsight, t.backsightOrientation());
    }

    @Test
    void abortCutsAMoveShort() throws Exception {
        // The aborter waits until busy() shows the move has started, then 200 ms more, then
        // aborts. If interrupted, it returns without aborting.
        Thread aborter = new Thread(() -> {
            try {
                while (!t.busy())
                    Thread.sleep(5);
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            t.abort();
        });
        aborter.start();
        long start = System.currentTimeMillis();
        // move blocks this thread. An abort at about 200 ms keeps the total well under the 1500 ms
        // limit, which a full 2 s move would exceed.
        t.move(0.5, 1.5, 3.0, false);                 // takes 2 s unless aborted
        aborter.join();
        assertTrue(System.currentTimeMillis() - start < 1500);
    }

    @Test
    void motorsOffRefuseAMove() throws Exception {
        // With the motors off a move must be refused. finally turns them back on so later tests
        // can move.
        t.changeMotorState(false);
        try {
            assertFalse(t.motorsOn());
            assertThrows(MotorStateException.class, () -> t.move(0.5, 1.5, 3.0, false));
        } finally {
            t.changeMotorState(true);
        }
        assertTrue(t.motorsOn());
    }

    @Test
    void trackingState() throws Exception {
        t.changeTrackingState(true);
        assertTrue(t.trackingOn());
        t.changeTrackingState(false);
        assertFalse(t.trackingOn());
    }

    @Test
    void distanceMeasureMode() throws Exception {
        t.changeDistanceMeasureMode(new ADMOnly());
        assertInstanceOf(ADMOnly.class, t.distanceMeasureMode());
        // ADMOnly and InterferometerSetByADM are accepted and UserSpecifiedDistance is refused.
        // The last mode set stays on the shared tracker.
        assertThrows(UnsupportedFeatureException.class,
                () -> t.changeDistanceMeasureMode(new UserSpecifiedDistance()));
        t.changeDistanceMeasureMode(new InterferometerSetByADM());
        assertInstanceOf(InterferometerSetByADM.class, t.distanceMeasureMode());
    }

    @Test
    void targetType() throws Exception {
        assertEquals(5, t.availableTargetType().length);
        t.changeTargetType(new MirrorTargetType());
        assertInstanceOf(MirrorTargetType.class, t.targetType());
        assertThrows(UnsupportedFeatureException.class,
                () -> t.changeTargetType(new WindowedSMRTargetType(0.0381)));
        t.changeTargetType(new SMRTargetType(0.0381));
        assertEquals(0.0381, ((SMRTargetType) t.targetType()).getDiameter());
    }

    @Test
    void capabilities() throws Exception {
        assertTrue(t.admCapable());
        assertTrue(t.interferometerCapable());
        assertTrue(t.levelCapable());
        assertTrue(t.admOnlyCapable());
        assertTrue(t.admScanCapable());
        // Every capability checked here is expected to be true except adaptive filtering.
        assertFalse(t.isAdaptiveFilterCapable());
    }

    /** A pose's turn about z is right-handed, as its turns about x and y are: x goes to y. */
    @Test
    void poseTurnsAboutZRightHanded() {
        // The point (0, π/2, 1), taken as azimuth, zenith and distance as in move, lies on the x
        // axis. With a zero translation and a π/2 turn about z only, its azimuth should become
        // π/2, which puts it on the y axis.
        double[] p = new TrackerKeystoneSim().coordTransfer(new double[] {0.0, Math.PI / 2, 1.0},
            new double[3], new double[] {0.0, 0.0, Math.PI / 2});
        assertEquals(Math.PI / 2, p[0], 1e-9);
    }

    @Test
    void measureLevel() throws Exception {
        LevelData level = t.measureLevel();           // 30 s on the simulator
        // The simulated level is expected to read exactly zero about both axes.
        assertEquals(0.0, level.rx());
        assertEquals(0.0, level.ry());
    }
}
