package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** Connect, initialize and the motion commands through TrackerVector. */
class VectorCommandTest extends VectorStandIn implements CommandJobs, FactoryAndSlewJobs {

    /** A command refused because another runs leaves that one running, so the next is refused too. */
    @Test
    void commandsRefusedWhileAMoveRuns() throws Exception {
        TrackerVector driver = new TrackerVector();
        driver.connect("127.0.0.1", "user", "");
        try {
            driver.trackerCommand("release_lock", 0);
            driver.trackerCommand("init", 0);
            Thread move = new Thread(() -> {
                try {
                    driver.trackerCommand("move 3.0 1.5 3.0 a", 0);   // about a second
                } catch (TrackerException e) {
                }
            });
            move.start();
            Thread.sleep(200);
            for (int i = 0; i < 2; i++)
                assertThrows(InterfaceBusyException.class, () -> driver.trackerCommand("level run", 0));
            move.join();
        } finally {
            driver.trackerCommand("release_lock", 0);
            driver.disconnect();
        }
    }
}
