package smx.tracker.event;

import java.util.EventObject;

/**
 * An implementation of an application state changed listener to allow events
 * to be reported back to a native function. In order to implement this 
 * listener the nativeEventHandler method must be coded up to handle the event.
 * <P>
 * It is not recommended to call nativeEventHandler directly, however, the stateChanged can be
 * implemented to do some pre or post processing before the nativeEventHandler
 * is called.
 */
public class NativeApplicationListener implements ApplicationListener, NativeListener {
    /**
     * Defaults to zero until setPeerPtr is called.
     */
    private int peerPtr;
    
    public void stateChanged(ApplicationEvent e) {
        nativeEventHandler(peerPtr, e);
    }

    public void setPeerPtr(int peerPtr) {
        this.peerPtr = peerPtr;
    }

    /**
     * Implemented in native code, keyed by the peer pointer.
     */
    public native void nativeEventHandler(int ptr, EventObject e); 
}
