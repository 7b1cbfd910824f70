package smx.tracker.event;

import java.util.EventObject;

import smx.tracker.Diagnostic;

/**
 * Used to report when the Tracker has a diagnostic event that can be reported by
 * the tracker.
 */
public class DiagnosticEvent extends EventObject {
    private Diagnostic diag;
    
    /**
     * The diagnostic is stored as given.
     */
    public DiagnosticEvent(Object source, Diagnostic diag) {
        super(source);
        this.diag = diag;
    }
    
    public Diagnostic getDiagnostic() {
        return diag;
    }

}
