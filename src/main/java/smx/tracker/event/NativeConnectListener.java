package smx.tracker.event;

import java.util.EventObject;

/**
 * An implementation of a connection callback listener to allow events
 * to be reported back to a native function. In order to implement this 
 * listener the nativeEventHandler method must be coded up to handle the event.
 * <P>
 * It is not recommended to call nativeEventHandler directly, however, the connectionChanged can be
 * implemented to do some pre or post processing before the nativeEventHandler
 * is called.
 */ 
public class NativeConnectListener implements ConnectListener, NativeListener {
    /**
     * Zero until setPeerPtr is called.
     */
    private int peerPtr = 0;
    
    /**
     * Hand the event to the native handler together with the peer pointer.
     */
    public void connectionChanged(ConnectEvent e) {
        nativeEventHandler(peerPtr, e);
    }

    public void setPeerPtr(int peerPtr) {
        this.peerPtr = peerPtr;
    }

    /**
     * Native handler receives the connect event and the pointer.
     */
    public native void nativeEventHandler(int ptr, EventObject e); 

}
