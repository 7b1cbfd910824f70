package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import smx.tracker.event.BkndMeasureDataListener;
import smx.tracker.event.FactoryBkndMeasureDataListener;
import smx.tracker.event.MeasureDataListener;

/** Point measurements stream over UDP from the stand-in while the beam sits on the target in nest N1. */
class VectorMeasureTest extends VectorStandIn {

    @BeforeEach
    void onTheTarget() throws Exception {
        tracker.move(N1[0], N1[1], N1[2], false);
    }

    private static MeasureCfg cfg(int samples, Filter filter, ContinueTrigger trigger) {
        return new MeasureCfg(samples, filter, new NullStartTrigger(), trigger);
    }

    private static void assertOnTheTarget(MeasurePointData point) {
        assertEquals(N1[0], point.azimuth(), 1e-4);
        assertEquals(N1[1], point.zenith(), 1e-4);
        assertEquals(N1[2], point.distance(), 1e-4);
        assertEquals(MeasurePointData.DATA_ACCURATE, point.status());
    }

    @Test
    void foregroundPointMeasurement() throws Exception {
        CountDownLatch events = new CountDownLatch(3);
        MeasureDataListener listener = e -> events.countDown();
        tracker.addMeasureDataListener(listener);
        tracker.startMeasurePoint(cfg(16, new AverageFilter(), new NullContinueTrigger()));
        MeasurePointData[] points = tracker.readMeasurePointData(3);
        tracker.stopMeasurePoint();
        tracker.removeMeasureDataListener(listener);
        for (MeasurePointData point : points)
            assertOnTheTarget(point);
        assertTrue(events.await(2, TimeUnit.SECONDS));
    }

    @Test
    void backgroundPointMeasurementWithDeviationsAtAnInterval() throws Exception {
        tracker.setBkndMeasureBlocking(true);
        CountDownLatch events = new CountDownLatch(3);
        BkndMeasureDataListener listener = e -> events.countDown();
        tracker.addBkndMeasureDataListener(listener);
        tracker.startBkndMeasurePoint(cfg(32, new StdDevFilter(), new IntervalTrigger(0.1)));
        MeasurePointData[] points = tracker.readBkndMeasurePointData(3);
        tracker.stopBkndMeasurePoint();
        tracker.removeBkndMeasureDataListener(listener);
        for (MeasurePointData point : points) {
            assertOnTheTarget(point);
            double deviation = ((MeasurePointStdDev) point.statistics()).distanceStdDev();
            assertTrue(deviation > 0 && deviation < 1e-4, "deviation " + deviation);
        }
        assertEquals(0.1, points[2].time() - points[1].time(), 0.03);
        assertTrue(events.await(2, TimeUnit.SECONDS));
    }

    @Test
    void factoryBackgroundPointMeasurement() throws Exception {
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
