package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Asynchronous messages come as lines over the TCP connection that statconn has the stand-in open. */
class T4xxxAsyncTest extends T4xxxStandIn {

    @Test
    void asyncMessagesReportStateChanges() throws Exception {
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
}
