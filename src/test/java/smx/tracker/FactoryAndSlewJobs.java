package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static smx.tracker.StandIn.N1;

import org.junit.jupiter.api.Test;

/**
 * Factory connect, slew and relative moves, the same through TrackerKeystone and TrackerVector
 * (Tracker4xxx has none of them: its move flag is rush mode), for a test class of the command jobs.
 */
interface FactoryAndSlewJobs extends CommandJobs {

    @Test
    default void factoryDisconnectThenFactoryConnect() throws Exception {
        // Only a factory connection may factoryDisconnect.
        Tracker t = connected("factory");
        t.factoryDisconnect();
        assertFalse(t.connected());
        t.factoryConnect("127.0.0.1", "factory", "");
        assertTrue(t.connected());
        assertTrue(t.motorsOn());
        t.disconnect();
        // The tracker() connection lacks that privilege and is refused.
        assertThrows(PermissionException.class, tracker()::factoryDisconnect);
    }

    @Test
    default void relativeMoveTurnsFromTheBeam() throws Exception {
        Tracker tracker = tracker();
        tracker.move(N1[0], N1[1], N1[2], false);
        // true makes the move relative: the angles are offsets from the current beam.
        tracker.move(0.1, 0.0, 0.0, true);   // away from the nest
        assertFalse(tracker.targetPresent());
        assertEquals(N1[0] + 0.1, beam()[0], 1e-4);
    }

    @Test
    default void slewTurnsTheBeamForATimeOrUntilStopped() throws Exception {
        Tracker tracker = tracker();
        tracker.home(false);
        // Rate 1.0 for 0.2 s turns the beam about 0.2 from home at azimuth 0. The 400 ms sleep
        // outlasts the slew.
        tracker.startSlew(1.0, 0.0, 0.2);
        Thread.sleep(400);
        assertEquals(0.2, beam()[0], 0.02);
        assertFalse(tracker.targetPresent());
        // Without a time the slew runs until stopSlew. At -1.0 for about 100 ms it starts from 0.2
        // and ends near 0.1, under 0.15.
        tracker.startSlew(-1.0, 0.0);
        Thread.sleep(100);
        tracker.stopSlew();
        double azimuth = beam()[0];
        assertTrue(azimuth < 0.15, "azimuth " + azimuth);
        // The azimuth is unchanged after another 100 ms, which shows the slew really stopped.
        Thread.sleep(100);
        assertEquals(azimuth, beam()[0], 1e-4);
    }
}
