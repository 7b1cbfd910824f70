package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/** Records stream on the FTP data connection, little-endian, while the beam sits on the target in nest N1. */
class T4xxxMeasureTest extends T4xxxStandIn implements MeasureJobs {

    @Test
    void measurementOfDataTags() throws Exception {
        DataTag[] tags = {new DataTagDouble("dist_corrected.output"), new DataTagUnsigned32("target_state.int_output"),
            new DataTagUnsigned16("dist_corrected.status"), new DataTagDouble("temp_input_1.output")};
        tracker.startMeasure(cfg(16, new StdDevFilter(), new IntervalTrigger(0.05)), tags);
        // Two records are read while the stream runs, and stopMeasure comes before the asserts, so
        // a failing assert still leaves no measurement running.
        MeasureData[] data = tracker.readMeasureData(2);
        tracker.stopMeasure();
        for (MeasureData d : data) {
            // The nest is 3 m away, which is 3e6 micrometres, and the tolerance of 100 allows 100
            // µm either side.
            assertEquals(N1[2] * 1e6, (Double) d.getDataElement(0), 100);   // micrometres
            assertEquals(2L, d.getDataElement(1));
            assertEquals(0, d.getDataElement(2));
            assertEquals(20.3, (Double) d.getDataElement(3), 1e-9);
            // With a StdDevFilter, statistics() is a MeasureStdDev, and the deviation of element
            // 0, the distance over 16 samples, must be above zero.
            assertTrue((Double) ((MeasureStdDev) d.statistics()).getDeviation(0) > 0);
        }
    }

    /** The stand-in has no digital input, so a background stream on an external trigger ends at once. */
    @Test
    void backgroundReadOfAnEndedStreamThrows() throws Exception {
        Tracker4xxx driver = new Tracker4xxx();
        driver.connect("127.0.0.1", "user", "");
        try {
            driver.startBkndMeasure(cfg(16, new NullFilter(), new ExternalContinueTrigger()),
                new DataTag[] {new DataTagDouble("dist_corrected.output")});
            // The preemptive timeout turns a read that blocks into a failure after 10 s instead of
            // a hung run.
            assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> assertThrows(CommunicationException.class, () -> driver.readBkndMeasureData(1)));
        } finally {
            // This runs even when the start or the read throws, ending the background measurement
            // before disconnect closes the second session.
            driver.stopBkndMeasure();
            driver.disconnect();
        }
    }
}
