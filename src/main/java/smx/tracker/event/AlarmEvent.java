package smx.tracker.event;

import java.util.EventObject;

import smx.tracker.Alarm;

/**
 * Used to inform listeners when something occurs that affects 
 * performance. The alarm is retrievable with the getAlarm method.
 */
public class AlarmEvent extends EventObject {
    private Alarm alarm;
    
    /**
     * The alarm may be null; it is stored unchecked.
     */
    public AlarmEvent(Object source, Alarm alarm) {
        super(source);
        this.alarm = alarm;
    }
    
    public Alarm getAlarm() {
        return alarm;
    }

}
