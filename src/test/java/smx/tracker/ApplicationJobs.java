/*
 * Defines JUnit tests as default methods that a driver's test class inherits by supplying tracker
 * and stoppedExitCode. One test follows an application through start, modify and stop, checking
 * its Swing frame, the started list, the listener's two events and the exit code. Another starts
 * it inside a caller's frame and panel, and a third expects an unlisted name to fail. TestApp.last
 * gives each test the instance just created, and waitFor polls for conditions that need not hold
 * yet when a call returns.
 */
package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import smx.tracker.event.ApplicationEvent;
import smx.tracker.event.ApplicationListener;

/**
 * The application jobs, the same through every driver: a driver's test class implements this with
 * its connected, blocking tracker, which lists the test application (TestApp) as "TrackerPad".
 * The frames need a display (the tests run under xvfb-run).
 */
interface ApplicationJobs {

    /**
     * The name under which the driver lists TestApp; every start, stop and event check uses it.
     */
    String APP = "TrackerPad";

    Tracker tracker();

    /** What applicationExitCode tells of the application once it has stopped. */
    int stoppedExitCode();

    @Test
    default void availableApplicationsListsTheApplication() throws Exception {
        assertTrue(List.of(tracker().availableApplications()).contains(APP));
    }

    @Test
    default void applicationFrameShowsTheApplicationUntilStopped() throws Exception {
        Tracker t = tracker();
        // The listener queues events in arrival order, so the first assertEvent takes the start
        // and the second takes the stop.
        BlockingQueue<ApplicationEvent> events = new LinkedBlockingQueue<>();
        ApplicationListener listener = events::add;
        t.addApplicationListener(listener);
        try {
            t.startApplicationFrame(APP, "-uLength=mm,1000");
            TestApp app = TestApp.last;
            waitFor(app::isShowing);
            Window frame = SwingUtilities.getWindowAncestor(app);
            assertEquals(APP, ((JFrame) frame).getTitle());
            assertNotNull(((JFrame) frame).getIconImage());
            assertEquals("mm", app.lengthUnits.getName());
            assertArrayEquals(new String[] {APP}, t.startedApplications());
            assertEvent(events, true);

            t.modifyApplication(APP, "-uLength=in,39.37");
            assertEquals(List.of("-uLength=in,39.37"), app.modified);

            t.stopApplicationFrame(APP);
            assertTrue(app.stopped);
            waitFor(() -> !frame.isDisplayable());
            // Once the only application stops, startedApplications returns null rather than an
            // empty array.
            assertNull(t.startedApplications());
            assertEvent(events, false);
            assertEquals(stoppedExitCode(), t.applicationExitCode(APP));
        } finally {
            // Keeps the shared tracker from feeding this test's queue after the test ends.
            t.removeApplicationListener(listener);
        }
    }

    @Test
    default void startApplicationIntoTheCallersFrameAndComponent() throws Exception {
        JFrame own = new JFrame("caller");
        JPanel panel = new JPanel();
        own.add(panel);
        own.setSize(400, 200);
        own.setVisible(true);
        try {
            tracker().startApplication(APP, "", own, panel, 0);
            TestApp app = TestApp.last;
            waitFor(() -> app.getParent() == panel && app.isShowing());
            assertSame(own, app.frame);
            tracker().stopApplication(APP);
            waitFor(() -> panel.getComponentCount() == 0);
            assertTrue(own.isShowing());
        } finally {
            own.dispose();
        }
    }

    @Test
    default void anApplicationTheDriverDoesNotListFails() {
        assertThrows(ApplicationFailedException.class, () -> tracker().startApplicationFrame("NoSuchApp", ""));
    }

    private static void assertEvent(BlockingQueue<ApplicationEvent> events, boolean running) throws Exception {
        // poll returns null after 10 s, so a missing event fails with a NullPointerException on
        // the next line rather than blocking.
        ApplicationEvent e = events.poll(10, TimeUnit.SECONDS);
        assertEquals(APP, e.getAppName());
        assertEquals(running, e.isAppRunning());
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks up to 200 times, 50 ms apart (about 10 s), then asserts once more, so a condition
        // still false fails the test.
        for (int i = 0; i < 200 && !condition.call(); i++)
            Thread.sleep(50);
        assertTrue(condition.call());
    }
}
