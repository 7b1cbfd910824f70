/*
 * Runs the ApplicationJobs default tests against one simulated tracker connected once for the
 * class. It adds a test that reaches the simulator through the SimulatorAPI application: it sets a
 * material temperature there and expects measureMaterialTemperature to report the same value.
 */
package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import smx.tracker.AppsKeystoneSim.SimulatorAPI.MaterialTemp;
import smx.tracker.AppsKeystoneSim.SimulatorAPI.SimulatorAPI;

/** The application jobs through the simulator, which loads the listed classes from the class path. */
class SimApplicationTest implements ApplicationJobs {

    /**
     * Shared by every test and set once in connect before any of them runs.
     */
    private static Tracker t;

    @BeforeAll
    static void connect() throws Exception {
        t = SimTracker.connected();
    }

    @Override
    public Tracker tracker() {
        return t;
    }

    /** The simulator's fixed answer. */
    @Override
    public int stoppedExitCode() {
        return 4;
    }

    @Test
    void simulatorApiGetsTheSimulatorInterface() throws Exception {
        t.startApplicationFrame("SimulatorAPI", "");
        try {
            MaterialTemp warm = new MaterialTemp();
            warm.setTemperature(25.0);
            ((SimulatorAPI) TestApp.last).sim.setSimMaterialTempData(warm);
            assertEquals(25.0, t.measureMaterialTemperature().temperature());
        } finally {
            t.stopApplicationFrame("SimulatorAPI");
        }
    }
}
