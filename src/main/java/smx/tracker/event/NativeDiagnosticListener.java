package smx.tracker.event;

import java.util.EventObject;

/**
 * An implementation of a Diagnostic callback listener to allow events
 * to be reported back to a native function when a diagnostic becomes
 * available.
 * <P>
 * It is not recommended to call nativeEventHandler directly, however, the diagnosticReported can be
 * implemented to do some pre or post processing before the nativeEventHandler
 * is called.
 */ 
public class NativeDiagnosticListener implements DiagnosticListener, NativeListener {
    /**
     * Zero until setPeerPtr is called.
     */
    private int peerPtr = 0;
    
    public void diagnosticReported(DiagnosticEvent e) {
        nativeEventHandler(peerPtr, e);
    }

    public void setPeerPtr(int peerPtr) {
        this.peerPtr = peerPtr;
    }

    /**
     * Native handler receives the diagnostic event.
     */
    public native void nativeEventHandler(int ptr, EventObject e); 

}
