package smx.tracker.event;

import java.util.EventObject;

/**
 * Reports when the Tracker is connected/disconnected. When isConnected()
 * returns true the tracker is currently connected, when false the tracker is 
 * not currently connected.
 */
public class ConnectEvent extends EventObject {
    private boolean isConnected;
    
    /**
     * Snapshot of the connection state when the event was built.
     */
    public ConnectEvent(Object source, boolean isConnected) {
        super(source);
        this.isConnected = isConnected;
    }
    
    public boolean isConnected() {
        return isConnected;
    }
}
