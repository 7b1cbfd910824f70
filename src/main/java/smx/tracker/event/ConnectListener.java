/*
 * Callback invoked with a ConnectEvent when the tracker connects or disconnects.
 */
package smx.tracker.event;

import java.util.EventListener;

public interface ConnectListener extends EventListener {
    public void connectionChanged(ConnectEvent e);
}
