package smx.tracker.event;

import java.util.EventObject;

/**
 * An implementation of a status callback listener to allow events
 * to be reported back to a native function. In order to implement this 
 * listener the nativeEventHandler method must be coded up to handle the event.
 * <P>
 * It is not recommended to call nativeEventHandler directly, however, the statusChanged can be
 * implemented to do some pre or post processing before the nativeEventHandler
 * is called.
 */ 
public class NativeStatusListener implements StatusListener, NativeListener {
    /**
     * Zero until setPeerPtr is called.
     */
    private int peerPtr = 0;
    
    /**
     * Hand the event to the native handler together with the peer pointer.
     */
    public void statusChanged(StatusEvent e) {
        nativeEventHandler(peerPtr, e);
    }

    public void setPeerPtr(int peerPtr) {
        this.peerPtr = peerPtr;
    }

    /**
     * Native handler receives the status event and pointer.
     */
    public native void nativeEventHandler(int ptr, EventObject e); 

}
