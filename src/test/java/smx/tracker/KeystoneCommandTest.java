/*
 * Exercises one TrackerKeystone through mode and target changes, lock hand-over between two
 * connections, aborting a non-blocking search, a connect that fails, and raw instrument commands.
 * Most tests use the inherited `tracker`. Tests that switch blocking mode or add listeners undo
 * that in finally blocks, so later tests, including the default ones from CommandJobs and
 * FactoryAndSlewJobs, find the same setup.
 */
package smx.tracker;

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
import standin.Instrument;

/** Connect, initialize, the motion commands and the instrument's own commands through TrackerKeystone. */
class KeystoneCommandTest extends KeystoneStandIn implements CommandJobs, FactoryAndSlewJobs {

    /** The stand-in's capability.dat lists an ADM and no interferometer. */
    @Test
    void distanceModeAndTargetType() throws Exception {
        // Two supported modes are set in turn and each is read back by type before the unsupported
        // one is tried.
        tracker.changeDistanceMeasureMode(new UserSpecifiedDistance());
        assertInstanceOf(UserSpecifiedDistance.class, tracker.distanceMeasureMode());
        tracker.changeDistanceMeasureMode(new ADMOnly());
        assertInstanceOf(ADMOnly.class, tracker.distanceMeasureMode());
        // The refusal must come as UnsupportedFeatureException rather than as a silent mode
        // change.
        assertThrows(UnsupportedFeatureException.class,
            () -> tracker.changeDistanceMeasureMode(new InterferometerOnly()));
        tracker.changeTargetType(new MirrorTargetType());
        assertInstanceOf(MirrorTargetType.class, tracker.targetType());
        tracker.changeTargetType(new SMRTargetType(0.0127));
        // This assertEquals on doubles has no tolerance, so the diameter must come back exactly as
        // set.
        assertEquals(0.0127, ((SMRTargetType) tracker.targetType()).getDiameter());
    }

    @Test
    void releaseLockHandsTheInstrumentToAnotherConnection() throws Exception {
        // The second connection opens after this command. Until it releases the lock, each of its
        // commands is expected to throw DeviceLockedException.
        tracker.home(false);
        Tracker other = connected("user");
        try {
            assertThrows(DeviceLockedException.class, () -> other.changeTrackingState(true));
            // After releaseLock the second connection may command, and the lock now refuses the
            // first connection instead.
            other.releaseLock();
            other.changeTrackingState(true);
            assertThrows(DeviceLockedException.class, () -> tracker.changeTrackingState(true));
        } finally {
            // Disconnecting in finally runs even when an assertion fails, so the main tracker is
            // not left locked out.
            other.disconnect();
        }
        // With the other connection gone, the main tracker is expected to command again without
        // DeviceLockedException.
        tracker.changeTrackingState(true);
    }

    @Test
    void abortEndsARunningSearch() throws Exception {
        tracker.move(1.0, 1.0, 2.0, false);   // nothing to find here: the search runs its course
        BlockingQueue<Object> completed = new LinkedBlockingQueue<>();
        // The listener records the related exception as text. String.valueOf turns a null
        // exception into "null", which does not contain "AbortedException".
        CommandCompleteListener listener = e -> completed.add(String.valueOf(e.getRelatedException()));
        tracker.addCommandCompleteListener(listener);
        // In non-blocking mode search returns at once, so abort can reach it while it runs.
        // Blocking is restored in finally for later tests.
        tracker.setBlocking(false);
        try {
            tracker.search(0.05, 0.05);
            tracker.abort();
        } finally {
            tracker.setBlocking(true);
            tracker.removeCommandCompleteListener(listener);
        }
        // poll waits up to 5 s. With no completion it returns null, String.valueOf gives "null",
        // and the check fails.
        assertTrue(String.valueOf(completed.poll(5, TimeUnit.SECONDS)).contains("AbortedException"));
        tracker.changeTrackingState(true);   // the connection goes on
    }

    /** The older instrument knows no firmware version tag of this one: connect fails and closes. */
    @Test
    void connectWhoseFirmwareReadFailsLeavesTheTrackerUnconnected() throws Exception {
        // A fresh Tracker is used, not the shared one, so the failed connect cannot disturb the
        // main connection.
        Tracker t = new Tracker("TrackerKeystone");
        t.setBlocking(true);
        // try-with-resources closes the older instrument on port 2121 before the second connect
        // runs.
        try (Instrument older = new Instrument(2121, "4xxx")) {
            assertThrows(TrackerException.class, () -> t.connect("127.0.0.1:2121", "user", ""));
        }
        // Connecting the same Tracker again, without a port, shows that the failed connect left it
        // unconnected and reusable.
        t.connect("127.0.0.1", "user", "");
        t.disconnect();
    }

    @Test
    void commandSendsAnInstrumentCommand() throws Exception {
        // The second argument, 6000, goes to command as its timeout. The effect is then checked
        // through trackingOn.
        tracker.command("tracking off", 6000);
        assertFalse(tracker.trackingOn());
        tracker.command("tracking on", 6000);
        assertTrue(tracker.trackingOn());
        // Text the instrument does not know is expected to come back as BadCommandException.
        assertThrows(BadCommandException.class, () -> tracker.command("warp 9", 6000));
    }
}
