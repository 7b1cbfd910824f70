package smx.tracker.event;

import java.util.EventListener;

/**
 * Listener for use with CommandCompleteEvents. 
 */
public interface CommandCompleteListener extends EventListener {
    /**
     * Called once per finished command, success or error.
     */
    public void commandComplete(CommandCompleteEvent e);
}
