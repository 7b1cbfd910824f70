package smx.tracker.event;

import java.util.EventObject;

import smx.tracker.Status;

/**
 * Used to trigger an event when the Status holder for the Tracker properties
 * has been changed. The new status is retrievable with the getStatus method.
 */
public class StatusEvent extends EventObject {
    /**
     * Status is stored as given.
     */
    private Status status;
    
    public StatusEvent(Object source, Status status) {
        super(source);
        this.status = status;
    }
    
    public Status getStatus() {
        return status;
    }
}
