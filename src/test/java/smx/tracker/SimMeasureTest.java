/*
 * Tests measurements on one simulated tracker that is initialized and aimed at nest N1 before all
 * tests. It covers foreground points with two continue triggers, a non-blocking start reported
 * through a command-complete event, background points, distance-triggered measurements that give
 * nothing while the beam stands still, a general tag measurement, and a tag read during a point
 * measurement. Each test stops its own measurement, in finally or before its checks, so the next
 * test finds none in progress.
 */
package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static smx.tracker.ApplicationJobs.waitFor;
import static smx.tracker.StandIn.N1;
import static smx.tracker.SimTracker.assertNear;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import smx.tracker.event.CommandCompleteListener;
import smx.tracker.event.MeasureDataListener;

/** Measurements of the simulated tracker, on the shared initialized tracker aimed at nest N1. */
class SimMeasureTest {

    /**
     * Shared by all tests, so each must leave it stopped and in blocking mode.
     */
    private static Tracker t;

    @BeforeAll
    static void aimAtN1() throws Exception {
        t = SimTracker.initialized();
        // No test here moves the beam, so every point read stays near N1.
        t.move(N1[0], N1[1], N1[2], false);
    }

    /**
     * Every measurement in this class uses 400, NullFilter and NullStartTrigger; only the continue
     * trigger varies.
     */
    private static MeasureCfg cfg(ContinueTrigger trigger) {
        return new MeasureCfg(400, new NullFilter(), new NullStartTrigger(), trigger);
    }

    @Test
    void foregroundPointsWithNullAndIntervalTriggersReachListeners() throws Exception {
        // Both triggers run the same steps in turn with their own latch and listener, so the
        // second pass must find the first measurement stopped.
        for (ContinueTrigger trigger : new ContinueTrigger[] {
                new NullContinueTrigger(), new IntervalTrigger(0.05) }) {
            CountDownLatch events = new CountDownLatch(3);
            MeasureDataListener listener = e -> events.countDown();
            t.addMeasureDataListener(listener);
            try {
                t.startMeasurePoint(cfg(trigger));
                assertTrue(t.measureInProgress());
                MeasurePointData[] points = t.readMeasurePointData(3);
                t.stopMeasurePoint();
                assertEquals(3, points.length);
                for (MeasurePointData p : points)
                    assertNear(N1, p);
                // Events arrive through the listener, so the latch is awaited for up to 5 s after
                // the read.
                assertTrue(events.await(5, TimeUnit.SECONDS));
            } finally {
                // Removed in finally so a failing pass does not leave a listener on the shared
                // tracker.
                t.removeMeasureDataListener(listener);
            }
            assertFalse(t.measureInProgress());
        }
    }

    @Test
    void nonBlockingStartReportsThroughCommandComplete() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<TrackerException> error = new AtomicReference<>();
        CommandCompleteListener listener = e -> {
            error.set(e.getRelatedException());
            done.countDown();
        };
        t.addCommandCompleteListener(listener);
        // In non-blocking mode startMeasurePoint returns at once and reports only through
        // CommandCompleteListener. A null related exception means the start succeeded.
        t.setBlocking(false);
        try {
            t.startMeasurePoint(cfg(new NullContinueTrigger()));
            assertTrue(done.await(5, TimeUnit.SECONDS));
            assertNull(error.get());
            // waitFor polls until two points are available, so the read below has data without
            // relying on blocking.
            waitFor(() -> t.availableMeasurements() >= 2);
            for (MeasurePointData p : t.readMeasurePointData(2))
                assertNear(N1, p);
        } finally {
            t.removeCommandCompleteListener(listener);
            // The stop is also non-blocking here, so the test waits until the tracker is neither
            // busy nor measuring before it restores blocking mode.
            t.stopMeasurePoint();
            waitFor(() -> !t.busy() && !t.measureInProgress());
            t.setBlocking(true);
        }
    }

    @Test
    void backgroundPointsAreCountedAndRead() throws Exception {
        t.startBkndMeasurePoint(cfg(new NullContinueTrigger()));
        try {
            assertTrue(t.bkndMeasureInProgress());
            // Waiting on availableBkndMeasurements ensures two points exist before the read.
            waitFor(() -> t.availableBkndMeasurements() >= 2);
            for (MeasurePointData p : t.readBkndMeasurePointData(2))
                assertNear(N1, p);
        } finally {
            t.stopBkndMeasurePoint();
        }
        assertFalse(t.bkndMeasureInProgress());
    }

    /** Nothing moves, so a distance trigger gives no point; each stop still ends its measurement. */
    @Test
    void distanceTriggerMeasurementsStopWithNoPoint() throws Exception {
        // The 20 s preemptive timeout turns a stop that never returns into a failure. Each 200 ms
        // sleep lets a measurement run before it is stopped.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            t.startMeasurePoint(cfg(new DistanceTrigger(0.01)));
            Thread.sleep(200);
            t.stopMeasurePoint();
            t.startBkndMeasurePoint(cfg(new DistanceTrigger(0.01)));
            Thread.sleep(200);
            t.stopBkndMeasurePoint();
            // The target must still be present after both stops, so the beam is still on N1.
            assertTrue(t.targetPresent());
        });
        assertFalse(t.measureInProgress() || t.bkndMeasureInProgress());
    }

    @Test
    void generalMeasurementReadsTheTags() throws Exception {
        DataTag[] tags = { new DataTagDouble("Weather.Device.Air Pressure.Reading") };
        t.startMeasure(cfg(new NullContinueTrigger()), tags);
        try {
            MeasureData[] data = t.readMeasureData(1);
            // The element is compared with a boxed 500.0 through assertEquals(Object, Object), so
            // it must be a Double equal to 500.0.
            assertEquals(500.0, data[0].getDataElement(0));
        } finally {
            t.stopMeasure();
        }
        assertFalse(t.measureInProgress());
    }

    @Test
    void readMeasureDataDuringAPointMeasurementHasNoData() throws Exception {
        t.startMeasurePoint(cfg(new NullContinueTrigger()));
        try {
            // While a point measurement runs, readMeasureData is expected to throw
            // NoDataAvailableException rather than return data.
            assertThrows(NoDataAvailableException.class, () -> t.readMeasureData(1));
        } finally {
            t.stopMeasurePoint();
        }
    }
}
