package smx.tracker.event;

import java.util.EventObject;

/**
 * An implementation of a Tracker busy state changed listener to allow events
 * to be reported back to a native function. In order to implement this 
 * listener the nativeEventHandler method must be coded up to handle the event.
 * <P>
 * It is not recommended to call nativeEventHandler directly, however, the stateChanged can be
 * implemented to do some pre or post processing before the nativeEventHandler
 * is called.
 */
public class NativeBusyListener implements BusyListener, NativeListener {
    /**
     * Zero until setPeerPtr is called.
     */
    private int peerPtr = 0;
    
    public void stateChanged(BusyEvent e) {
        nativeEventHandler(peerPtr, e);
    }

    public void setPeerPtr(int peerPtr) {
        this.peerPtr = peerPtr;
    }

    /**
     * Native code receives the busy event and the peer pointer.
     */
    public native void nativeEventHandler(int ptr, EventObject e); 
}
