package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The simulated tracker that the simulator tests share: connected to the 127.0.0.1 tracker of
 * temp.dat (tests run from the project root) and initialized once per JVM, since the simulator's
 * initialize takes 30 s. Tests leave it connected, initialized, blocking, with motors on and no
 * measurement running.
 */
final class SimTracker {

    private static Tracker shared;

    private SimTracker() {
    }

    /**
     * Builds the shared tracker on first use. It is synchronized so that two test classes starting
     * together cannot both run the 30 s initialize. shared is set only after initialize returns,
     * so if initialize throws, the next call tries again.
     */
    static synchronized Tracker initialized() throws TrackerException {
        if (shared == null) {
            Tracker t = connected();
            t.initialize();
            shared = t;
        }
        return shared;
    }

    /** A new blocking tracker connected as "user". */
    static Tracker connected() throws TrackerException {
        Tracker t = new Tracker("TrackerKeystoneSim");
        t.setBlocking(true);
        t.connect("127.0.0.1", "user", "");
        return t;
    }

    /**
     * nest holds azimuth, zenith and distance in that order. Each must match within 1e-3, which is
     * looser than StandIn's 1e-4.
     */
    static void assertNear(double[] nest, MeasurePointData p) {
        assertEquals(MeasurePointData.DATA_ACCURATE, p.status());
        assertEquals(nest[0], p.azimuth(), 1e-3);
        assertEquals(nest[1], p.zenith(), 1e-3);
        assertEquals(nest[2], p.distance(), 1e-3);
    }
}
