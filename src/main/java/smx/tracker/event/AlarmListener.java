package smx.tracker.event;

import java.util.EventListener;

/**
 * Listener for use with AlarmEvents. Used internally to implement a
 * callback function for alarm changes when an alarm change listener
 * is added to the Tracker, but can be used as a way for a user to have
 * their own callback function for alarms.
 */
public interface AlarmListener extends EventListener {
    
    /**
     * Notify the listener that an alarm has changed.
     */ 
    public void alarmChanged(AlarmEvent e);
    
}
