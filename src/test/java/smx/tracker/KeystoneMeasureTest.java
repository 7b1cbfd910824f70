/*
 * Runs tag-based measurements on a TrackerKeystone whose beam MeasureJobs moves to nest N1 before
 * each test. The foreground test reads distance, state, status and temperature tags. The
 * background test uses a distance trigger and checks it by turning each azimuth, zenith and
 * distance observation into a Cartesian point with xyz and measuring straight-line gaps with
 * distance.
 */
package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Measurements stream over UDP from the stand-in while the beam sits on the target in nest N1. */
class KeystoneMeasureTest extends KeystoneStandIn implements MeasureJobs {

    @Test
    void measurementOfDataTags() throws Exception {
        DataTag[] tags = {new DataTagDouble("target.corrected.distance.value"), new DataTagUnsigned32("target.state"),
            new DataTagUnsigned16("target.corrected.distance.status"), new DataTagDouble("weather.current.air_temperature.value")};
        // StdDevFilter makes each record's statistics() a MeasureStdDev, which the cast below
        // relies on.
        tracker.startMeasure(cfg(16, new StdDevFilter(), new IntervalTrigger(0.05)), tags);
        MeasureData[] data = tracker.readMeasureData(2);
        tracker.stopMeasure();
        for (MeasureData d : data) {
            // Element indexes follow the tags array: 0 distance, 1 target state, 2 distance
            // status, 3 air temperature.
            assertEquals(N1[2], (Double) d.getDataElement(0), 1e-4);
            assertEquals(2L, d.getDataElement(1));
            assertEquals(0, d.getDataElement(2));
            assertEquals(20.4, (Double) d.getDataElement(3), 1e-9);
            // A deviation above zero needs differing samples inside each record.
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
        // The first background record marks the start. Every later one must lie at least 0.5 m,
        // less 1 mm of slack, from the one before it.
        double[] last = xyz(tracker.readBkndMeasureData(1)[0]);
        tracker.move(-1.2, 1.3, 4.5, false);   // to nest N2
        double[] n2 = xyz(-1.2, 1.3, 4.5);
        // Reads at most 30 records and stops once one lies within 1 mm of N2. The final assertion
        // then fails if the loop ran out first.
        for (int i = 0; i < 30 && distance(last, n2) > 1e-3; i++) {
            double[] next = xyz(tracker.readBkndMeasureData(1)[0]);
            assertTrue(distance(last, next) >= 0.5 - 1e-3);
            last = next;
        }
        tracker.stopBkndMeasure();
        assertEquals(0, distance(last, n2), 1e-3);
    }

    /**
     * Takes elements 0 to 2 as azimuth, zenith and distance, the order of the background test's
     * tags.
     */
    private static double[] xyz(MeasureData d) {
        return xyz((Double) d.getDataElement(0), (Double) d.getDataElement(1), (Double) d.getDataElement(2));
    }

    /**
     * Zenith is measured from the z axis. For example, azimuth 0, zenith π/2 and distance 2 give
     * (2, 0, 0).
     */
    private static double[] xyz(double azimuth, double zenith, double distance) {
        return new double[] {distance * Math.sin(zenith) * Math.cos(azimuth),
            distance * Math.sin(zenith) * Math.sin(azimuth), distance * Math.cos(zenith)};
    }

    private static double distance(double[] p, double[] q) {
        return Math.sqrt(Math.pow(p[0] - q[0], 2) + Math.pow(p[1] - q[1], 2) + Math.pow(p[2] - q[2], 2));
    }
}
