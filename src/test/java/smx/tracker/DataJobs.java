/*
 * Defines JUnit tests as default methods over an implementer's tracker: one-time data round trips,
 * file transfer, asynchronous messages, level, temperatures and alarm configuration. writableTags
 * and writableValues are matched by index, so an implementer overriding one must override the
 * other. The asynchronous test feeds four listeners into one queue and uses next to skip messages
 * of other kinds.
 */
package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One-time data, asynchronous messages, level, temperatures, alarms and files, the same through every
 * driver of the stand-in: a driver's test class (a StandIn) implements this with its initialized,
 * blocking tracker.
 */
interface DataJobs {

    Tracker tracker();

    /** Tags of each type that a user may write: by default of the instrument TrackerKeystone and TrackerVector drive. */
    default DataTag[] writableTags() {
        // One tag of each type: double, unsigned 32-bit and unsigned 16-bit.
        return new DataTag[] {new DataTagDouble("weather.config.humidity.manual"), new DataTagUnsigned32("alarm.4.type"),
            new DataTagUnsigned16("system.serial_num.status")};
    }

    /** Values for the writable tags. */
    default Object[] writableValues() {
        // A Double, a Long and an Integer, matching the tags' types; assertArrayEquals compares
        // with equals, so a differently boxed number would not match.
        return new Object[] {33.5, 2L, 0};
    }

    @Test
    default void oneTimeDataWriteThenRead() throws Exception {
        Tracker tracker = tracker();
        tracker.writeOneTimeData(writableTags(), writableValues());
        assertArrayEquals(writableValues(), tracker.readOneTimeData(writableTags()));
        // An unknown tag makes the whole read throw.
        assertThrows(TrackerException.class,
            () -> tracker.readOneTimeData(new DataTag[] {new DataTagDouble("no.such.tag")}));
    }

    /** A missing file is refused at once, not after the 15 s reply timeout, and the tracker goes on. */
    @Test
    default void writeFileThenReadFile(@TempDir Path dir) throws Exception {
        Tracker tracker = tracker();
        byte[] bytes = new byte[3000];
        // Seeding Random with 7 makes the 3000 bytes the same on every run.
        new Random(7).nextBytes(bytes);
        Path sent = dir.resolve("sent.bin"), back = dir.resolve("back.bin");
        Files.write(sent, bytes);
        tracker.writeFile(sent.toString(), "\\user\\test.bin");
        long start = System.nanoTime();
        assertThrows(TrackerException.class, () -> tracker.readFile("\\user\\missing.bin", back.toString()));
        // 10e9 ns is 10 s, below the 15 s timeout, so a refusal that only came from the timeout
        // fails here.
        assertTrue(System.nanoTime() - start < 10e9, "refused after " + (System.nanoTime() - start) / 1e9 + " s");
        // Reading back and comparing byte for byte checks the full round trip.
        tracker.readFile("\\user\\test.bin", back.toString());
        assertArrayEquals(bytes, Files.readAllBytes(back));
    }

    @Test
    default void asyncMessagesReportStateChanges() throws Exception {
        Tracker tracker = tracker();
        BlockingQueue<Object> messages = new LinkedBlockingQueue<>();
        tracker.addStatusListener(e -> messages.add(e.getStatus()));
        tracker.addChangeListener(e -> messages.add(e.getChange()));
        tracker.addAlarmListener(e -> messages.add(e.getAlarm()));
        tracker.addDiagnosticListener(e -> messages.add(e.getDiagnostic()));
        tracker.changeMotorState(false);   // already in the history when async starts
        tracker.changeMotorState(true);
        tracker.startAsync();
        try {
            tracker.changeMotorState(false);
            Status status = next(messages, Status.class);
            assertEquals(Status.MOTORS_OFF, status.getCode());
            // getState true means the motors-off condition is now in effect.
            assertTrue(status.getState());
            tracker.changeMotorState(true);
            tracker.changeTrackingState(false);
            Change change = next(messages, Change.class);
            assertEquals(Change.TRACKING_MODE, change.getCode());
            assertEquals(false, change.getRelatedData());
            tracker.changeTrackingState(true);
            tracker.changeAlarmCfg(1, new HighAlarm(10.0));   // sensor 1 reads 20.3
            // A high set point of 10.0 against a reading of 20.3 trips at once, so an Alarm for
            // sensor 1 in the set state is expected.
            Alarm alarm = next(messages, Alarm.class);
            assertEquals(1, alarm.getAlarmNumber());
            assertTrue(alarm.getState());
            tracker.changeAlarmCfg(1, new NullAlarm());
            // The out-of-range zenith both throws to the caller and sends a POSITION_FAILURE
            // diagnostic.
            assertThrows(MotorStateException.class, () -> tracker.move(0.0, 3.0, 2.0, false));
            assertEquals(Diagnostic.POSITION_FAILURE, next(messages, Diagnostic.class).getCode());
        } finally {
            // These calls run even on failure, because the faulting move leaves the shared tracker
            // uninitialized.
            tracker.stopAsync();
            tracker.initialize();
        }
    }

    private static <T> T next(BlockingQueue<Object> messages, Class<T> kind) throws InterruptedException {
        // Waits up to 5 s for each message and drops those of other kinds; a null poll ends the
        // loop.
        for (Object m; (m = messages.poll(5, TimeUnit.SECONDS)) != null; )
            if (kind.isInstance(m))
                return kind.cast(m);
        // Always fails with a message naming the missing kind; the return only satisfies the
        // compiler.
        assertNotNull(null, "no " + kind.getSimpleName());
        return null;
    }

    @Test
    default void measureLevel() throws Exception {
        LevelData level = tracker().measureLevel();
        assertEquals(2.5e-5, level.rx(), 1e-12);   // the stand-in's tilt
        assertEquals(-1.5e-5, level.ry(), 1e-12);
    }

    /** The stand-in has sensor 1 on the air (20.3 C), 2 and 3 on material (20.6, 20.8), 4-8 empty. */
    @Test
    default void materialAndExternalTemperatures() throws Exception {
        Tracker tracker = tracker();
        MaterialTemperatureData material = tracker.measureMaterialTemperature();
        // The mean of the two material sensors is (20.6 + 20.8) / 2 = 20.7.
        assertEquals(20.7, material.temperature(), 1e-9);
        assertEquals(2, material.numSensors());
        assertInstanceOf(AirExtTemp.class, tracker.externalTempType(1));
        assertInstanceOf(MaterialExtTemp.class, tracker.externalTempType(2));
        assertInstanceOf(NullExtTemp.class, tracker.externalTempType(4));
        assertEquals(20.3, tracker.measureExternalTempSensor(1), 1e-9);
        // Sensor 4 has no type, so measuring it throws InternalDeviceFailureException.
        assertThrows(InternalDeviceFailureException.class, () -> tracker.measureExternalTempSensor(4));
    }

    @Test
    default void alarmConfiguration() throws Exception {
        Tracker tracker = tracker();
        tracker.changeAlarmCfg(2, new HighAlarm(30.0));
        // Each configuration is read back: the high alarm keeps its set point, the deviation alarm
        // its set point and band, and NullAlarm clears the alarm.
        assertEquals(30.0, ((HighAlarm) tracker.alarmCfg(2)).getSetPoint());
        tracker.changeAlarmCfg(2, new DeviationAlarm(20.0, 1.5));
        DeviationAlarm deviation = (DeviationAlarm) tracker.alarmCfg(2);
        assertEquals(List.of(20.0, 1.5), List.of(deviation.getSetPoint(), deviation.getDeviation()));
        tracker.changeAlarmCfg(2, new NullAlarm());
        assertInstanceOf(NullAlarm.class, tracker.alarmCfg(2));
    }
}
