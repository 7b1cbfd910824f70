/*
 * Callback receiving a BusyEvent carrying the command, measure and background-measure busy flags.
 */
package smx.tracker.event;

import java.util.EventListener;

public interface BusyListener extends EventListener {
    public void stateChanged(BusyEvent e);
}
