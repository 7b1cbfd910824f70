package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.TestInstance;

import standin.Instrument;

/**
 * One stand-in instrument on 127.0.0.1:21 and one initialized tracker of a driver on it, a test
 * class: a driver's fixture names the driver and the stand-in's profile. The test class's one
 * instance holds them, started before its tests and stopped after.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
abstract class StandIn {
    static final double[] N1 = {0.5, 1.5, 3.0};   // a nest of the stand-in and nest "N1" of temp.dat, with a target in it
    private Instrument instrument;
    Tracker tracker;
    private final String driver;
    private final String profile;

    StandIn(String driver, String profile) {
        this.driver = driver;
        this.profile = profile;
    }

    @BeforeAll
    void start() throws Exception {
        // Binding port 21 is tried up to 20 times, 500 ms apart, so about 9.5 s of waiting before
        // the BindException is passed on. Any other exception ends start at once.
        for (int attempt = 1; instrument == null; attempt++) {
            try {
                instrument = new Instrument(21, profile);
            } catch (java.net.BindException e) {   // another run holding the port: wait for it
                if (attempt == 20)
                    throw e;
                Thread.sleep(500);
            }
        }
        // The tracker connects only after the instrument is listening on the port.
        tracker = connected("user");
        tracker.initialize();
    }

    @AfterAll
    void stop() throws Exception {
        // The timeout stops a hung disconnect from stalling the run. The finally block closes the
        // instrument even when disconnect fails or times out, so port 21 is free for the next test
        // class.
        try {
            assertTimeoutPreemptively(Duration.ofSeconds(20), () -> tracker.disconnect());   // stops async and measurements
        } finally {
            instrument.close();
            instrument = null;
        }
    }

    public Tracker tracker() {
        return tracker;
    }

    public Tracker connected(String user) throws TrackerException {
        Tracker t = new Tracker(driver);
        t.setBlocking(true);
        t.connect("127.0.0.1", user, "");
        return t;
    }

    /** The beam's azimuth, zenith and distance. */
    public double[] beam() throws TrackerException {
        // Values come back in the order of the tags, and each cast assumes a DataTagDouble yields
        // a Double.
        Object[] v = tracker.readOneTimeData(new DataTag[] {new DataTagDouble("target.corrected.azimuth.value"),
            new DataTagDouble("target.corrected.zenith.value"), new DataTagDouble("target.corrected.distance.value")});
        return new double[] {(Double) v[0], (Double) v[1], (Double) v[2]};
    }

    /**
     * Every configuration starts with a NullStartTrigger; only the sample count, the filter and
     * the continue trigger vary.
     */
    static MeasureCfg cfg(int samples, Filter filter, ContinueTrigger trigger) {
        return new MeasureCfg(samples, filter, new NullStartTrigger(), trigger);
    }

    static void assertOnTheTarget(MeasurePointData point) {
        assertEquals(N1[0], point.azimuth(), 1e-4);
        assertEquals(N1[1], point.zenith(), 1e-4);
        assertEquals(N1[2], point.distance(), 1e-4);
        assertEquals(MeasurePointData.DATA_ACCURATE, point.status());
    }
}
