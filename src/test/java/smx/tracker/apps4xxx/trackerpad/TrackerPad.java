package smx.tracker.apps4xxx.trackerpad;

import javax.swing.JFrame;

import smx.tracker.TestApp;
import smx.tracker.Tracker;

/** The test application under the name that the simulator and Tracker4xxx list as "TrackerPad". */
public class TrackerPad extends TestApp {
    /**
     * This is the class's only constructor, and it hands everything to TestApp, so this name
     * behaves as TestApp.
     */
    public TrackerPad(String params, Tracker trk, JFrame frame) {
        super(params, trk, frame);
    }
}
