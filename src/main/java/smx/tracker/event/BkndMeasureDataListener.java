package smx.tracker.event;

import java.util.EventListener;

/**
 * Listener for use with BkndMeasureData events.
 */
public interface BkndMeasureDataListener extends EventListener {
    /**
     * Called when background measurement data can be read.
     */
    public void dataAvailable(BkndMeasureDataEvent e);
}
