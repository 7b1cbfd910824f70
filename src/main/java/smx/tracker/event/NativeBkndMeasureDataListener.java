package smx.tracker.event;

import java.util.EventObject;

/**
 * An implementation of a background measurement callback listener to allow events
 * to be reported back to a native function to perform actions
 * when data becomes available. In order to implement this 
 * listener the nativeEventHandler method must be coded up to handle the data
 * when it becomes available.
 * <P>
 * It is not recommended to call nativeEventHandler directly, however, the dataAvailable can be
 * implemented to do some pre or post processing before the nativeEventHandler
 * is called.
 */ 
public class NativeBkndMeasureDataListener implements BkndMeasureDataListener, NativeListener {
    /**
     * Zero until setPeerPtr; passed unchanged to the native handler.
     */
    private int peerPtr = 0;
    
    /**
     * Hand the event to the native handler together with the peer pointer.
     */
    public void dataAvailable(BkndMeasureDataEvent e) {
        nativeEventHandler(peerPtr, e);
    }

    public void setPeerPtr(int peerPtr) {
        this.peerPtr = peerPtr;
    }

    /**
     * Native code receives the event object and reads the count itself.
     */
    public native void nativeEventHandler(int ptr, EventObject e); 

}
