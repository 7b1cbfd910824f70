package smx.tracker.event;

import java.util.EventListener;

/**
 * Listener for use with FactoryBkndMeasureData events.
 */
public interface FactoryBkndMeasureDataListener extends EventListener {
    /**
     * Called when factory background data can be read.
     */
    public void dataAvailable(FactoryBkndMeasureDataEvent e);
}
