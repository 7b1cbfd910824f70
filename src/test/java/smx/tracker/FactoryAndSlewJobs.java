package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Factory connect and slew, the same through TrackerKeystone and TrackerVector (Tracker4xxx has
 * neither), for a test class of the command jobs.
 */
interface FactoryAndSlewJobs extends CommandJobs {

    @Test
    default void factoryDisconnectThenFactoryConnect() throws Exception {
        Tracker t = connected("factory");
        t.factoryDisconnect();
        assertFalse(t.connected());
        t.factoryConnect("127.0.0.1", "factory", "");
        assertTrue(t.connected());
        assertTrue(t.motorsOn());
        t.disconnect();
        assertThrows(PermissionException.class, tracker()::factoryDisconnect);
    }

    @Test
    default void slewTurnsTheBeamForATimeOrUntilStopped() throws Exception {
        Tracker tracker = tracker();
        tracker.home(false);
        tracker.startSlew(1.0, 0.0, 0.2);
        Thread.sleep(400);
        assertEquals(0.2, beam()[0], 0.02);
        assertFalse(tracker.targetPresent());
        tracker.startSlew(-1.0, 0.0);
        Thread.sleep(100);
        tracker.stopSlew();
        double azimuth = beam()[0];
        assertTrue(azimuth < 0.15, "azimuth " + azimuth);
        Thread.sleep(100);
        assertEquals(azimuth, beam()[0], 1e-4);
    }
}
