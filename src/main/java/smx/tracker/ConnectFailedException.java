package smx.tracker;

/**
 * To be thrown by the <code>connect</code> method if connection has
 * failed.
 */
public class ConnectFailedException extends TrackerException {
    public ConnectFailedException() { super(); }
    /**
     * what is the detail message, which is passed on to TrackerException.
     */
    public ConnectFailedException(String what) { super(what); }
}
//ConnectFailedException
