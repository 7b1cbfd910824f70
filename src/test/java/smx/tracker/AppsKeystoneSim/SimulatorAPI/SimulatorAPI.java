package smx.tracker.AppsKeystoneSim.SimulatorAPI;

import javax.swing.JFrame;

import smx.tracker.TestApp;
import smx.tracker.Tracker;

/** The test application under the simulator's "SimulatorAPI" name: it also gets the simulator. */
public class SimulatorAPI extends TestApp {
    public final TrackerSimInterface sim;

    /**
     * Takes the simulator as a fourth argument and keeps it, so tests can reach it through sim.
     */
    public SimulatorAPI(String params, Tracker trk, JFrame frame, TrackerSimInterface sim) {
        super(params, trk, frame);
        this.sim = sim;
    }
}
