package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Records stream on the FTP data connection, little-endian, while the beam sits on the target in nest N1. */
class T4xxxMeasureTest extends T4xxxStandIn {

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

    /** Every record of the stream carries a deviation a tag: the points stay aligned record after record. */
    @Test
    void foregroundPointMeasurementWithDeviations() throws Exception {
        tracker.startMeasurePoint(cfg(16, new StdDevFilter(), new NullContinueTrigger()));
        MeasurePointData[] points = tracker.readMeasurePointData(5);
        tracker.stopMeasurePoint();
        for (MeasurePointData point : points) {
            assertOnTheTarget(point);
            MeasurePointStdDev deviation = (MeasurePointStdDev) point.statistics();
            assertTrue(deviation.distanceStdDev() > 0 && deviation.distanceStdDev() < 1e-4, "" + deviation.distanceStdDev());
            assertTrue(deviation.azimuthStdDev() > 0 && deviation.azimuthStdDev() < 1e-4, "" + deviation.azimuthStdDev());
        }
    }

    /** The background stream runs on a second login ("user") on port 21. */
    @Test
    void backgroundPointMeasurementAtAnInterval() throws Exception {
        tracker.setBkndMeasureBlocking(true);
        tracker.startBkndMeasurePoint(cfg(16, new AverageFilter(), new IntervalTrigger(0.1)));
        MeasurePointData[] points = tracker.readBkndMeasurePointData(3);
        tracker.stopBkndMeasurePoint();
        for (MeasurePointData point : points)
            assertOnTheTarget(point);
        assertEquals(0.1, points[2].time() - points[1].time(), 0.03);
    }

    @Test
    void measurementOfDataTags() throws Exception {
        DataTag[] tags = {new DataTagDouble("dist_corrected.output"), new DataTagUnsigned32("target_state.int_output"),
            new DataTagUnsigned16("dist_corrected.status"), new DataTagDouble("temp_input_1.output")};
        tracker.startMeasure(cfg(16, new StdDevFilter(), new IntervalTrigger(0.05)), tags);
        MeasureData[] data = tracker.readMeasureData(2);
        tracker.stopMeasure();
        for (MeasureData d : data) {
            assertEquals(N1[2] * 1e6, (Double) d.getDataElement(0), 100);   // micrometres
            assertEquals(2L, d.getDataElement(1));
            assertEquals(0, d.getDataElement(2));
            assertEquals(20.3, (Double) d.getDataElement(3), 1e-9);
            assertTrue((Double) ((MeasureStdDev) d.statistics()).getDeviation(0) > 0);
        }
    }
}
