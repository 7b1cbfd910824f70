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

/** Measurements stream over UDP from the stand-in while the beam sits on the target in nest N1. */
class KeystoneMeasureTest extends KeystoneStandIn {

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
        CountDownLatch events = new CountDownLatch(5);
        MeasureDataListener listener = e -> events.countDown();
        tracker.addMeasureDataListener(listener);
        tracker.startMeasurePoint(cfg(16, new AverageFilter(), new NullContinueTrigger()));
        MeasurePointData[] points = tracker.readMeasurePointData(5);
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

    @Test
    void measurementOfDataTags() throws Exception {
        DataTag[] tags = {new DataTagDouble("target.corrected.distance.value"), new DataTagUnsigned32("target.state"),
            new DataTagUnsigned16("target.corrected.distance.status"), new DataTagDouble("weather.current.air_temperature.value")};
        tracker.startMeasure(cfg(16, new StdDevFilter(), new IntervalTrigger(0.05)), tags);
        MeasureData[] data = tracker.readMeasureData(2);
        tracker.stopMeasure();
        for (MeasureData d : data) {
            assertEquals(N1[2], (Double) d.getDataElement(0), 1e-4);
            assertEquals(2L, d.getDataElement(1));
            assertEquals(0, d.getDataElement(2));
            assertEquals(20.4, (Double) d.getDataElement(3), 1e-9);
            assertTrue((Double) ((MeasureStdDev) d.statistics()).getDeviation(0) > 0);
        }
    }

    /** A distance trigger sends an observation each time the beam has moved 0.5 m. */
    @Test
    void backgroundMeasurementTriggeredByDistance() throws Exception {
        tracker.setBkndMeasureBlocking(true);
        DataTag[] tags = {new DataTagDouble("target.corrected.azimuth.value"),
            new DataTagDouble("target.corrected.zenith.value"), new DataTagDouble("target.corrected.distance.value")};
        tracker.startBkndMeasure(cfg(8, new AverageFilter(), new DistanceTrigger(0.5)), tags);
        double[] last = xyz(tracker.readBkndMeasureData(1)[0]);
        tracker.move(-1.2, 1.3, 4.5, false);   // to nest N2
        double[] n2 = xyz(-1.2, 1.3, 4.5);
        for (int i = 0; i < 30 && distance(last, n2) > 1e-3; i++) {
            double[] next = xyz(tracker.readBkndMeasureData(1)[0]);
            assertTrue(distance(last, next) >= 0.5 - 1e-3);
            last = next;
        }
        tracker.stopBkndMeasure();
        assertEquals(0, distance(last, n2), 1e-3);
    }

    private static double[] xyz(MeasureData d) {
        return xyz((Double) d.getDataElement(0), (Double) d.getDataElement(1), (Double) d.getDataElement(2));
    }

    private static double[] xyz(double azimuth, double zenith, double distance) {
        return new double[] {distance * Math.sin(zenith) * Math.cos(azimuth),
            distance * Math.sin(zenith) * Math.sin(azimuth), distance * Math.cos(zenith)};
    }

    private static double distance(double[] p, double[] q) {
        return Math.sqrt(Math.pow(p[0] - q[0], 2) + Math.pow(p[1] - q[1], 2) + Math.pow(p[2] - q[2], 2));
    }
}
