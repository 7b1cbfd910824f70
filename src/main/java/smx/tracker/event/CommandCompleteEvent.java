package smx.tracker.event;

import java.util.EventObject;

import smx.tracker.TrackerException;

/**
 * Used to inform listeners when a Tracker has just completed
 * a command.  The command completion can be reported without an error having occurred
 * in which case the getRelatedException() method returns null, or it can be reported
 * with an error having occurred in which case the getRelatedException returns the 
 * TrackerException describing the error that occurred that caused the command to halt.
 */
public class CommandCompleteEvent extends EventObject {
    private TrackerException relatedException;
    
    /**
     * Null means the command ended without error; otherwise the exception explains why it stopped.
     */
    public CommandCompleteEvent(Object source, TrackerException relatedException) {
        super(source);
        this.relatedException = relatedException;
    }
    
    /** 
     * Returns the exception associated with problem that was encountered while 
     * attempting to complete the command.  For example when a user starts taking
     * a measurment then a TrackerException gives why it might not be possible
     * to take a measurement (such as when a target is not present).
     */
    public TrackerException getRelatedException() {
        return relatedException;
    }
    
}
