package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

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
            // The move runs on its own thread so this one can send commands while it is busy; its
            // exception is dropped because only the refusals are checked.
            Thread move = new Thread(() -> {
                try {
                    driver.trackerCommand("move 3.0 1.5 3.0 a", 0);   // about a second
                } catch (TrackerException e) {
                }
            });
            move.start();
            // 200 ms gives the move time to start before the first refusal is tried.
            Thread.sleep(200);
            // This is done twice: the first refusal must not end the running move, so the second
            // command is refused as well.
            for (int i = 0; i < 2; i++)
                assertThrows(InterfaceBusyException.class, () -> driver.trackerCommand("level run", 0));
            move.join();
        } finally {
            driver.trackerCommand("release_lock", 0);
            driver.disconnect();
        }
    }

    /** Firmware 2.0 is newer than 1.2, so initialize runs no encoder line-jump correction. */
    @Test
    void initializeOnFirmwareTwoRunsNoLineJumpCorrection() throws Exception {
        DataTag[] firmware = {new DataTagUnsigned32("system.version.mcu_firmware.num.value")};
        List<String> read = new ArrayList<>();
        // This subclass records the name of every tag read, so the test can see which reads
        // initialize makes.
        TrackerVector driver = new TrackerVector() {
            @Override
            public synchronized Object[] readOneTimeData(DataTag[] tags) throws TrackerException {
                for (DataTag tag : tags)
                    read.add(tag.getName());
                return super.readOneTimeData(tags);
            }
        };
        driver.connect("127.0.0.1", "user", "");
        try {
            // The firmware tag is given the value the test treats as 2.0 before initialize reads
            // it.
            driver.writeOneTimeData(firmware, new Object[] {0x02000000L});
            driver.trackerCommand("release_lock", 0);
            driver.initialize();
            assertFalse(read.contains("servo.compensation.azimuth.ref.value"));   // the correction's first read
        } finally {
            // The tag is set back to 0x01010000 whatever the test's outcome.
            driver.writeOneTimeData(firmware, new Object[] {0x01010000L});
            driver.trackerCommand("release_lock", 0);
            driver.disconnect();
        }
    }
}
