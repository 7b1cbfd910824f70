package smx.tracker;

/**
 * To be thrown when an error has been detected in the communication process
 * between the client and the Tracker.
 */
public class CommunicationException extends TrackerException {
    public CommunicationException() { super(); }
    /**
     * what is the detail message, which is passed on to TrackerException.
     */
    public CommunicationException(String what) { super(what); }
}
//CommunicationException
