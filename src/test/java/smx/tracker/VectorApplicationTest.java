package smx.tracker;

import org.junit.jupiter.api.BeforeAll;

/**
 * The application jobs through TrackerVector: the test stores the application's jar on the
 * stand-in, reconnects so that connect reads it from capability.dat, and the driver loads it over
 * ftp:// from the stand-in.
 */
class VectorApplicationTest extends VectorStandIn implements ApplicationJobs {

    @BeforeAll
    void installApp() throws Exception {
        AppJar.install(tracker, "smx.tracker.appsvector.trackerpad.TrackerPad");
    }

    /** The application's own exit code: closed. */
    @Override
    public int stoppedExitCode() {
        return TrackerVector.ApplicationExitCode.CLOSED;
    }
}
