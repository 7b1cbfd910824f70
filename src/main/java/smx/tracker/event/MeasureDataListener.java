package smx.tracker.event;

import java.util.EventListener;

/**
 * Listener for use with MeasureData events.
 */
public interface MeasureDataListener extends EventListener {
    /**
     * Called when measurement data can be read.
     */
    public void dataAvailable(MeasureDataEvent e);
}
