package smx.tracker.event;

import java.util.EventObject;

/**
 * An implementation of a command complete callback listener to allow events
 * to be reported back to a native function to perform actions
 * when the Tracker finishes executing a command that was given.
 * In order to implement this listener the nativeEventHandler method must be 
 * coded up to handle the event.
 * <P>
 * It is not recommended to call nativeEventHandler directly, however, the commandComplete can be
 * implemented to do some pre or post processing before the nativeEventHandler
 * is called.
 */
public class NativeCommandCompleteListener implements CommandCompleteListener, NativeListener {
    /**
     * Zero until setPeerPtr is called.
     */
    private int peerPtr = 0;
    
    public void commandComplete(CommandCompleteEvent e) {
        nativeEventHandler(peerPtr, e);
    }

    public void setPeerPtr(int peerPtr) {
        this.peerPtr = peerPtr;
    }

    /**
     * Native handler sees the exception, or null, through the event.
     */
    public native void nativeEventHandler(int ptr, EventObject e); 
}
