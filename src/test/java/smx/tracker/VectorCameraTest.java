package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import smx.tracker.event.VideoDataListener;

/**
 * Video, LEDs and gestures. The stand-in's frames are 80 x 60 grey images, black with a white
 * spot on each target the camera sees; the camera looks along the beam, 200 pixels a radian.
 */
class VectorCameraTest extends VectorStandIn {

    /**
     * The frame size of 80 x 60 set here is what spotAt's row width of 80 relies on.
     */
    private static final VideoCfg VIDEO = new VideoCfg(10, 80, 60, VideoCfg.CAMERA_ON_LEFT_IN_FS);

    private static boolean spotAt(VideoData frame, int x, int y) {
        // Pixels are stored row by row, so (x, y) is at index y * 80 + x; for example (30, 30) is
        // index 2430 and (40, 30), the frame centre, is 2440.
        return frame.getData()[y * 80 + x] == (byte) 255;
    }

    @Test
    void videoFramesShowTheTargetUntilStopped() throws Exception {
        tracker.move(N1[0], N1[1], N1[2], false);
        AtomicInteger events = new AtomicInteger();
        VideoDataListener listener = e -> events.incrementAndGet();
        tracker.addVideoDataListener(listener);
        tracker.startVideo(VIDEO);
        VideoData frame = tracker.readVideoData()[0];
        assertEquals(80 * 60, frame.getSize());
        assertTrue(spotAt(frame, 40, 30));   // the beam is on the target
        // A rush move of 0.05 rad in azimuth, at 200 pixels a radian, shifts the target 0.05 * 200
        // = 10 pixels, from x 40 to x 30.
        tracker.move(0.05, 0.0, 0.0, true);   // the target now sits 10 pixels left of the centre
        // Frames can lag the move, so up to 60 more are read until the spot reaches x 30; if it
        // never does, the asserts below fail.
        for (int i = 0; i < 60 && !spotAt(frame, 30, 30); i++)
            frame = tracker.readVideoData()[0];
        assertTrue(spotAt(frame, 30, 30));
        assertFalse(spotAt(frame, 40, 30));
        tracker.stopVideo();
        int seen = events.get();
        assertTrue(seen > 0);
        // The 300 ms pause gives any late event time to arrive; the count must stay where
        // stopVideo left it.
        Thread.sleep(300);
        assertEquals(seen, events.get());
        // Once the video is stopped, no frame is left to read.
        assertThrows(NoDataAvailableException.class, tracker::readVideoData);
        assertFalse(standInSending());
        tracker.removeVideoDataListener(listener);
    }

    @Test
    void disconnectEndsTheVideo() throws Exception {
        // The number of video threads is taken before the second connection, so the check after
        // disconnect compares against it rather than expecting none.
        long videoThreads = threads("Video Thread");
        Tracker other = connected("user");
        AtomicInteger events = new AtomicInteger();
        other.addVideoDataListener(e -> events.incrementAndGet());
        other.startVideo(VIDEO);
        // One read makes sure frames are flowing before disconnect.
        other.readVideoData();
        other.disconnect();
        int seen = events.get();
        Thread.sleep(300);
        assertEquals(seen, events.get());
        assertEquals(videoThreads, threads("Video Thread"));
        assertFalse(standInSending());
    }

    /** The video thread that disconnect shuts down reads no more frames and fires no more events. */
    @Test
    void disconnectAfterAStoppedVideoFiresNoEvent() throws Exception {
        Tracker other = connected("user");
        AtomicInteger events = new AtomicInteger();
        other.addVideoDataListener(e -> events.incrementAndGet());
        other.startVideo(VIDEO);
        other.readVideoData();
        other.stopVideo();
        int seen = events.get();
        other.disconnect();
        assertEquals(seen, events.get());
    }

    /**
     * Counts the live threads in the JVM whose name is exactly name.
     */
    private static long threads(String name) {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals(name)).count();
    }

    private static boolean standInSending() throws InterruptedException {
        Thread.sleep(200);
        return threads("standin video") > 0;
    }

    @Test
    void changeLedState() throws Exception {
        tracker.changeLedState(Led.PAYLOAD_BLUE_AND_YELLOW_LED, Led.LED_STATE_BLINK_MEDIUM);
        // Blue-and-yellow sets both states to 5, read back in yellow-then-blue order; turning
        // yellow off then leaves only blue at 5.
        assertEquals(List.of(5L, 5L), leds());
        tracker.changeLedState(Led.PAYLOAD_YELLOW_LED, Led.LED_STATE_OFF);
        assertEquals(List.of(0L, 5L), leds());
        // The driver refuses 7 as an LED with BadCommandException.
        assertThrows(BadCommandException.class, () -> tracker.changeLedState(7, Led.LED_STATE_ON));
    }

    private List<Object> leds() throws TrackerException {
        return List.of(tracker.readOneTimeData(new DataTag[] {new DataTagUnsigned32("led.triad.yellow.state"),
            new DataTagUnsigned32("led.triad.blue.state")}));
    }

    @Test
    void changeGestureState() throws Exception {
        tracker.changeGestureState(true);
        assertTrue(tracker.gestureRecognitionOn());
        tracker.changeGestureState(false);
        assertFalse(tracker.gestureRecognitionOn());
    }

    @Test
    void searchUsingCameraTurnsToTheTargetInView() throws Exception {
        // The beam is moved 0.05 rad off in azimuth and 0.03 rad off in zenith, which at 200
        // pixels a radian is 10 and 6 pixels, so it is off the target but the target stays in the
        // camera's view.
        tracker.move(N1[0] + 0.05, N1[1] - 0.03, N1[2], false);
        assertFalse(tracker.targetPresent());
        tracker.searchUsingCamera();
        assertArrayEquals(N1, beam(), 1e-4);
        tracker.move(1.0, 1.0, 2.0, false);   // nothing in view
        // With no spot in the frame, the search throws a TrackerException.
        assertThrows(TrackerException.class, tracker::searchUsingCamera);
    }
}
