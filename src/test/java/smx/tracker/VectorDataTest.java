package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** One-time data, asynchronous messages, level, the accuracy checks and the capability queries. */
class VectorDataTest extends VectorStandIn {

    @Test
    void oneTimeDataWriteThenRead() throws Exception {
        DataTag[] tags = {new DataTagDouble("weather.config.humidity.manual"), new DataTagUnsigned32("alarm.4.type"),
            new DataTagUnsigned16("system.serial_num.status")};
        tracker.writeOneTimeData(tags, new Object[] {33.5, 2L, 0});
        assertArrayEquals(new Object[] {33.5, 2L, 0}, tracker.readOneTimeData(tags));
        assertThrows(TrackerException.class,
            () -> tracker.readOneTimeData(new DataTag[] {new DataTagDouble("no.such.tag")}));
    }

    @Test
    void asyncMessagesReportStateChanges() throws Exception {
        BlockingQueue<Object> messages = new LinkedBlockingQueue<>();
        tracker.addStatusListener(e -> messages.add(e.getStatus()));
        tracker.addChangeListener(e -> messages.add(e.getChange()));
        tracker.addAlarmListener(e -> messages.add(e.getAlarm()));
        tracker.addDiagnosticListener(e -> messages.add(e.getDiagnostic()));
        tracker.startAsync();
        try {
            tracker.changeMotorState(false);
            Status status = next(messages, Status.class);
            assertEquals(Status.MOTORS_OFF, status.getCode());
            assertTrue(status.getState());
            tracker.changeMotorState(true);
            tracker.changeTrackingState(false);
            Change change = next(messages, Change.class);
            assertEquals(Change.TRACKING_MODE, change.getCode());
            assertEquals(false, change.getRelatedData());
            tracker.changeTrackingState(true);
            tracker.changeAlarmCfg(1, new HighAlarm(10.0));   // sensor 1 reads 20.3
            Alarm alarm = next(messages, Alarm.class);
            assertEquals(1, alarm.getAlarmNumber());
            assertTrue(alarm.getState());
            tracker.changeAlarmCfg(1, new NullAlarm());
            assertThrows(MotorStateException.class, () -> tracker.move(0.0, 3.0, 2.0, false));
            assertEquals(Diagnostic.POSITION_FAILURE, next(messages, Diagnostic.class).getCode());
        } finally {
            tracker.stopAsync();
            tracker.initialize();
        }
    }

    private static <T> T next(BlockingQueue<Object> messages, Class<T> kind) throws InterruptedException {
        for (Object m; (m = messages.poll(5, TimeUnit.SECONDS)) != null; )
            if (kind.isInstance(m))
                return kind.cast(m);
        assertNotNull(null, "no " + kind.getSimpleName());
        return null;
    }

    @Test
    void measureLevel() throws Exception {
        LevelData level = tracker.measureLevel();
        assertEquals(2.5e-5, level.rx(), 1e-12);   // the stand-in's tilt
        assertEquals(-1.5e-5, level.ry(), 1e-12);
    }

    @Test
    void accuracyChecksAgainstThePerformanceParameters() throws Exception {
        double admMpe = PerformanceParameters.admMPE(5.0);
        MPEResultsData adm = tracker.checkADMAgainstIFM(new SimplePointPairData(0.5, 1.5, 5.0, 0.5, 1.5, 5.0 + admMpe / 2));
        assertEquals(admMpe, adm.mpe(), 1e-15);
        assertEquals(0.5, adm.errorAsPercentageMPE(), 1e-6);
        assertTrue(adm.meetsTrackerSpecification());
        MPEResultsData angular = tracker.checkAngularAccuracyError(new SimplePointPairData(0.5, 1.5, 3.0, 0.5 + 1e-4, 1.5, 3.0));
        assertEquals(PerformanceParameters.twoFaceMPE(3.0), angular.mpe(), 1e-15);
        assertEquals(3.0 * Math.sin(1.5) * 1e-4, angular.error(), 1e-9);
        assertFalse(angular.meetsTrackerSpecification());
    }

    /** The stand-in has a camera and gesture control and is on a cable. */
    @Test
    void capabilities() throws Exception {
        assertEquals(List.of(false, true, true),
            List.of(tracker.wirelessCapable(), tracker.videoCapable(), tracker.gesturesCapable()));
    }
}
