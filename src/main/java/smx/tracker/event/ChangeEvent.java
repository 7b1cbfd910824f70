package smx.tracker.event;

import java.util.EventObject;

import smx.tracker.Change;

/**
 * Used to trigger an event when a change in any of the properties of a tracker
 * occurs. Information of what change occurred can be retrieved with the 
 * getChange method.
 */
public class ChangeEvent extends EventObject {
    private Change change;

    /**
     * Change is stored as given and may be null.
     */
    public ChangeEvent(Object source, Change change) {
        super(source);
        this.change = change;
    }

    public Change getChange() {
        return change;
    }

}
