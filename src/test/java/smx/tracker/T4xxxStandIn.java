package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import standin.Instrument;

/** The stand-in's 4xxx profile on 127.0.0.1:21 and one initialized Tracker4xxx on it, a test class. */
abstract class T4xxxStandIn {
    static final double[] N1 = {0.5, 1.5, 3.0};   // a nest of the stand-in, with a target in it
    static final double ARCSEC = Math.toRadians(1.0 / 3600);
    static Instrument instrument;
    static Tracker tracker;

    @BeforeAll
    static void start() throws Exception {
        for (int attempt = 1; instrument == null; attempt++) {
            try {
                instrument = new Instrument(21, "4xxx");
            } catch (java.net.BindException e) {   // another run holding the port: wait for it
                if (attempt == 20)
                    throw e;
                Thread.sleep(500);
            }
        }
        tracker = connected("user");
        tracker.initialize();
    }

    @AfterAll
    static void stop() throws Exception {
        try {
            assertTimeoutPreemptively(Duration.ofSeconds(20), () -> tracker.disconnect());   // stops async and measurements
        } finally {
            instrument.close();
            instrument = null;
        }
    }

    static Tracker connected(String user) throws TrackerException {
        Tracker t = new Tracker("Tracker4xxx");
        t.setBlocking(true);
        t.connect("127.0.0.1", user, "");
        return t;
    }

    /** The beam's azimuth and elevation (radians) and distance (m), from the 4xxx's units. */
    static double[] beam() throws TrackerException {
        Object[] v = tracker.readOneTimeData(new DataTag[] {new DataTagDouble("az_corrected.output"),
            new DataTagDouble("el_corrected.output"), new DataTagDouble("dist_corrected.output")});
        return new double[] {(Double) v[0] * ARCSEC, (Double) v[1] * ARCSEC, (Double) v[2] / 1e6};
    }
}
