package smx.tracker.event;

import java.util.EventObject;

/**
 * An implementation of an alarm callback listener to allow events
 * to be reported back to a native function. In order to implement this 
 * listener the nativeEventHandler method must be coded up to handle the event.
 * <P>
 * It is not recommended to call nativeEventHandler directly, however, the alarmChanged can be
 * implemented to do some pre or post processing before the nativeEventHandler
 * is called.
 */
public class NativeAlarmListener implements AlarmListener, NativeListener {
    /**
     * Zero until setPeerPtr is called; the native side gets whatever is set.
     */
    private int peerPtr = 0;
    
    public void alarmChanged(AlarmEvent e) {
        nativeEventHandler(peerPtr, e);
    }

    public void setPeerPtr(int peerPtr) {
        this.peerPtr = peerPtr;
    }

    /**
     * Implemented in native code; the peer pointer tells it which native object to call.
     */
    public native void nativeEventHandler(int ptr, EventObject e); 
}
