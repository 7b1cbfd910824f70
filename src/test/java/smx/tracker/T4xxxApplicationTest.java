package smx.tracker;

/**
 * The application jobs through Tracker4xxx, which loads the test application by its listed class
 * name (smx.tracker.apps4xxx.trackerpad.TrackerPad) from the class path.
 */
class T4xxxApplicationTest extends T4xxxStandIn implements ApplicationJobs {

    /** Tracker4xxx reports no exit code of its own: always 4. */
    @Override
    public int stoppedExitCode() {
        // This is not TestApp's applicationExitCode, which gives 0 once the application is
        // stopped.
        return 4;
    }
}
