package smx.tracker.event;

import java.util.EventListener;

/**
 * Listener for use with change events. 
 */
public interface ChangeListener extends EventListener {
    /**
     * Called on any tracker property change.
     */
    public void changeOccurred(ChangeEvent e);
}
