package smx.tracker;

/**
 * To be thrown by the <code>setDistanceMode</code> method if the <code>
 * Tracker</code> object refuses to accept the new value.
 */
public class DistanceSetException extends TrackerException {
    public DistanceSetException() { super(); }
    /**
     * what is the detail message, which is passed on to TrackerException.
     */
    public DistanceSetException(String what) { super(what); }
}
//DistanceSetException
