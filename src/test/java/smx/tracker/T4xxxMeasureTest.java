package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Records stream on the FTP data connection, little-endian, while the beam sits on the target in nest N1. */
class T4xxxMeasureTest extends T4xxxStandIn implements MeasureJobs {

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
