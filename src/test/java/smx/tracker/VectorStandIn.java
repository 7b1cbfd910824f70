package smx.tracker;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import standin.Instrument;

/** One stand-in instrument on 127.0.0.1:21 and one initialized TrackerVector on it, a test class. */
abstract class VectorStandIn {
    static final double[] N1 = {0.5, 1.5, 3.0};   // a nest of the stand-in, with a target in it
    static Instrument instrument;
    static Tracker tracker;

    @BeforeAll
    static void start() throws Exception {
        for (int attempt = 1; instrument == null; attempt++) {
            try {
                instrument = new Instrument(21);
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
            tracker.disconnect();
        } finally {
            instrument.close();
            instrument = null;
        }
    }

    static Tracker connected(String user) throws TrackerException {
        Tracker t = new Tracker("TrackerVector");
        t.setBlocking(true);
        t.connect("127.0.0.1", user, "");
        return t;
    }

    /** The beam's azimuth, zenith and distance. */
    static double[] beam() throws TrackerException {
        Object[] v = tracker.readOneTimeData(new DataTag[] {new DataTagDouble("target.corrected.azimuth.value"),
            new DataTagDouble("target.corrected.zenith.value"), new DataTagDouble("target.corrected.distance.value")});
        return new double[] {(Double) v[0], (Double) v[1], (Double) v[2]};
    }
}
