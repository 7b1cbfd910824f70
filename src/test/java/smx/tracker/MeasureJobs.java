/*
 * Default point-measurement tests for any driver that implements tracker(). Each test moves the
 * beam to N1 first, starts a measurement, reads a fixed number of points, stops, and removes its
 * listener. It then checks every point with assertOnTheTarget and waits on a latch sized to the
 * number of points read, so a driver that returns points without firing listener events fails.
 */
package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static smx.tracker.StandIn.N1;
import static smx.tracker.StandIn.assertOnTheTarget;
import static smx.tracker.StandIn.cfg;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import smx.tracker.event.BkndMeasureDataListener;
import smx.tracker.event.FactoryBkndMeasureDataListener;
import smx.tracker.event.MeasureDataListener;

/**
 * Point measurements in the foreground, background and factory background while the beam sits on
 * the target in nest N1, the same through every driver of the stand-in: a driver's test class (a
 * StandIn) implements this with its initialized, blocking tracker.
 */
interface MeasureJobs {

    /**
     * Each default method calls this once and keeps the result in a local, so it must return the
     * same connected tracker every time.
     */
    Tracker tracker();

    @BeforeEach
    default void onTheTarget() throws Exception {
        // Runs before every default test here, so each starts with the beam on N1 whatever earlier
        // tests moved.
        tracker().move(N1[0], N1[1], N1[2], false);
    }

    @Test
    default void foregroundPointMeasurement() throws Exception {
        Tracker tracker = tracker();
        // The latch needs five events, the number of points read below.
        CountDownLatch events = new CountDownLatch(5);
        MeasureDataListener listener = e -> events.countDown();
        tracker.addMeasureDataListener(listener);
        tracker.startMeasurePoint(cfg(16, new AverageFilter(), new NullContinueTrigger()));
        MeasurePointData[] points = tracker.readMeasurePointData(5);
        tracker.stopMeasurePoint();
        // The listener is removed before the checks. Events delivered before removal have already
        // counted down the latch awaited below.
        tracker.removeMeasureDataListener(listener);
        for (MeasurePointData point : points)
            assertOnTheTarget(point);
        assertTrue(events.await(2, TimeUnit.SECONDS));
    }

    @Test
    default void backgroundPointMeasurementWithDeviationsAtAnInterval() throws Exception {
        Tracker tracker = tracker();
        // With background blocking set, the read below is expected to wait for all three points
        // rather than return fewer.
        tracker.setBkndMeasureBlocking(true);
        CountDownLatch events = new CountDownLatch(3);
        BkndMeasureDataListener listener = e -> events.countDown();
        tracker.addBkndMeasureDataListener(listener);
        // StdDevFilter gives each point a MeasurePointStdDev, which the cast below relies on.
        // IntervalTrigger(0.1) sets the spacing checked after the loop.
        tracker.startBkndMeasurePoint(cfg(32, new StdDevFilter(), new IntervalTrigger(0.1)));
        MeasurePointData[] points = tracker.readBkndMeasurePointData(3);
        tracker.stopBkndMeasurePoint();
        tracker.removeBkndMeasureDataListener(listener);
        for (MeasurePointData point : points) {
            assertOnTheTarget(point);
            MeasurePointStdDev deviation = (MeasurePointStdDev) point.statistics();
            // Each deviation must be above zero and below 1e-4. The message prints the value when
            // the check fails.
            assertTrue(deviation.distanceStdDev() > 0 && deviation.distanceStdDev() < 1e-4, "" + deviation.distanceStdDev());
            assertTrue(deviation.azimuthStdDev() > 0 && deviation.azimuthStdDev() < 1e-4, "" + deviation.azimuthStdDev());
        }
        // Points 1 and 2 must be 0.1 apart within 0.03, so a gap from 0.07 to 0.13 passes.
        assertEquals(0.1, points[2].time() - points[1].time(), 0.03);
        assertTrue(events.await(2, TimeUnit.SECONDS));
    }

    @Test
    default void factoryBackgroundPointMeasurement() throws Exception {
        Tracker tracker = tracker();
        // The factory background mode has its own blocking switch, listener type and start, read
        // and stop calls, used in the same order as the background test.
        tracker.setFactoryBkndMeasureBlocking(true);
        CountDownLatch events = new CountDownLatch(3);
        FactoryBkndMeasureDataListener listener = e -> events.countDown();
        tracker.addFactoryBkndMeasureDataListener(listener);
        tracker.startFactoryBkndMeasurePoint(cfg(16, new NullFilter(), new NullContinueTrigger()));
        MeasurePointData[] points = tracker.readFactoryBkndMeasurePointData(3);
        tracker.stopFactoryBkndMeasurePoint();
        tracker.removeFactoryBkndMeasureDataListener(listener);
        for (MeasurePointData point : points)
            assertOnTheTarget(point);
        assertTrue(events.await(2, TimeUnit.SECONDS));
    }
}
