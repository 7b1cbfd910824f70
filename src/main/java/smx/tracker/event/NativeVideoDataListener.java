package smx.tracker.event;

import java.util.EventObject;

/**
 * An implementation of a video data callback listener to allow events
 * to be reported back to a native function to perform actions
 * when data becomes available. In order to implement this 
 * listener the nativeEventHandler method must be coded up to handle the data
 * when it becomes available.
 * <P>
 * It is not recommended to call nativeEventHandler directly, however, the dataAvailable can be
 * implemented to do some pre or post processing before the nativeEventHandler
 * is called.
 * <P>
 * The VideoDataEvent carries no data; it is simply used as a trigger
 * to tell a user when new data is available to be read.
 */ 
public class NativeVideoDataListener implements VideoDataListener, NativeListener {
    /**
     * Zero until setPeerPtr; events before that pass zero to native code.
     */
    private int peerPtr = 0;
    
    /**
     * Hand the event to the native handler together with the peer pointer.
     */
    public void dataAvailable(VideoDataEvent e) {
        nativeEventHandler(peerPtr, e);
    }

    public void setPeerPtr(int peerPtr) {
        this.peerPtr = peerPtr;
    }

    /**
     * The event holds no data, so native code must read it separately.
     */
    public native void nativeEventHandler(int ptr, EventObject e); 

}
