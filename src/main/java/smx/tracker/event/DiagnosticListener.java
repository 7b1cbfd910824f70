package smx.tracker.event;

import java.util.EventListener;

/**
 * Listener for use with DiagnosticEvents. Used internally to implement a
 * callback function for diagnostics when a diagnostic listener is added
 * to the Tracker, but can be used as a way for a user to have their own callback
 * function for diagnostics.
 */
public interface DiagnosticListener extends EventListener {
    
    /**
     * Notify the listener that a diagnostic event has occurred.
     */ 
    public void diagnosticReported(DiagnosticEvent e);
    
}
