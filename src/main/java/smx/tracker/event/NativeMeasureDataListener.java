package smx.tracker.event;

import java.util.EventObject;

/**
 * An implementation of a measurement callback listener to allow events
 * to be reported back to a native function to perform actions
 * when data becomes available. In order to implement this 
 * listener the nativeEventHandler method must be coded up to handle the data
 * when it becomes available.
 * <P>
 * It is not recommended to call nativeEventHandler directly, however, the dataAvailable can be
 * implemented to do some pre or post processing before the nativeEventHandler
 * is called.
 * <P>
 * The MeasureDataEvent just returns how many measurements are available.
 * The data itself must be read separately; the MeasureDataEvent is simply
 * used as a trigger to tell a user when new data is available.
 */ 
public class NativeMeasureDataListener implements MeasureDataListener, NativeListener {
    /**
     * Zero until setPeerPtr; events before that reach native code with zero.
     */
    private int peerPtr = 0;
    
    /**
     * Hand the event to the native handler together with the peer pointer.
     */
    public void dataAvailable(MeasureDataEvent e) {
        nativeEventHandler(peerPtr, e);
    }

    public void setPeerPtr(int peerPtr) {
        this.peerPtr = peerPtr;
    }
    
    /**
     * Native handler must read the data itself; the event only holds a count.
     */
    public native void nativeEventHandler(int ptr, EventObject e); 
}
