package smx.tracker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * The tests' smart application: a label in a panel that records what the driver hands it. The
 * drivers find it under their listed names through one-constructor subclasses: on the class path
 * (apps4xxx.trackerpad.TrackerPad, AppsKeystoneSim.SimulatorAPI.SimulatorAPI) or built into a jar
 * (AppJar). It also offers isSelfCompNoUICapable, which marks a CompIT subclass as able to run the
 * self compensation without a user interface.
 */
public class TestApp extends TrackerApp {

    /** The application constructed last. */
    static volatile TestApp last;

    /**
     * The test thread reads these fields while the driver may call in from its own thread. The
     * copy-on-write list and the volatile flags make each write visible to the test thread.
     */
    final List<String> modified = new CopyOnWriteArrayList<>();
    volatile boolean stopped, aborted;

    public TestApp(String params, Tracker trk, JFrame frame) {
        super(params, trk, frame);
        add(new JLabel(getClass().getSimpleName() + " started with \"" + params + "\""));
        // last is set at the end of the constructor, so a test sees an application whose label is
        // already added.
        last = this;
    }

    @Override
    public void modifyParameters(String text) {
        // super runs first, so TrackerApp's own handling of the text is done before the text is
        // recorded.
        super.modifyParameters(text);
        modified.add(text);
    }

    @Override
    public void stop() {
        stopped = true;
        super.stop();
    }

    @Override
    public void abortApp() {
        // Neither stopped is set nor super called, so the exit code stays 2 until stop.
        aborted = true;
    }

    /** Running (2) until stopped, then closed (0), or cancelled (1) once aborted. */
    @Override
    public int applicationExitCode() {
        // For example, an application aborted and then stopped gives 1, and one stopped without an
        // abort gives 0.
        return !stopped ? 2 : aborted ? 1 : 0;
    }

    @Override
    public ApplicationResults applicationResults() {
        return new ApplicationResults(aborted ? "Fail" : "Pass", 1234L);
    }

    public boolean isSelfCompNoUICapable() {
        return true;
    }
}
