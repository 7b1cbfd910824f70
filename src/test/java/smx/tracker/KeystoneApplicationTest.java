package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The application jobs through TrackerKeystone: the test stores the applications' jars on the
 * stand-in, reconnects so that connect reads them from capability.dat, and the driver loads them
 * over ftp:// from the stand-in.
 */
class KeystoneApplicationTest extends KeystoneStandIn implements ApplicationJobs {

    /**
     * Runs once before the tests. Installing the jars ends with the tracker reconnected.
     */
    @BeforeAll
    void installApps() throws Exception {
        // TrackerPad is the application the jobs use. CompIT is the one self-compensation starts.
        AppJar.install(tracker, "smx.tracker.appskeystone.trackerpad.TrackerPad",
            "smx.tracker.appskeystone.compit.CompIT");
    }

    /** The application's own exit code: closed. */
    @Override
    public int stoppedExitCode() {
        // Expected from applicationExitCode after stopApplicationFrame.
        return TrackerKeystone.ApplicationExitCode.CLOSED;
    }

    @Test
    void applicationResultsOfTheChecksComeFromTheirTags() throws Exception {
        // Each result and its time come from tags the instrument holds.
        ApplicationResults pointing = tracker.applicationResults("Pointing");
        assertEquals(List.of("Pass", 1700000000L), List.of(pointing.result(), pointing.time()));
        assertEquals("Fail", tracker.applicationResults("AngularAccuracy").result());
        assertEquals("Recommendation", tracker.applicationResults("ADM").result());
    }

    @Test
    void noUISelfCompensationRunsAndAbortsCompIT() throws Exception {
        assertTrue(tracker.isSelfCompensationNoUICapable());
        // Starts CompIT, so TestApp.last is that application.
        tracker.runNoUISelfCompensation();
        TestApp compit = TestApp.last;
        assertEquals("CompIT", compit.getClass().getSimpleName());
        ApplicationJobs.waitFor(compit::isShowing);
        // Abort returns true and must reach the application.
        assertTrue(tracker.abortNoUISelfCompensation());
        assertTrue(compit.aborted);
        tracker.stopApplication("CompIT");
        // An aborted self-compensation is recorded as "Fail".
        assertEquals("Fail", tracker.applicationResults("SelfCompensation").result());
    }
}
