package smx.tracker;

/**
 * To be thrown when a bad command has been detected.
 */
public class BadCommandException extends TrackerException {
    public BadCommandException() { super(); }
    /**
     * what is the detail message, which is passed on to TrackerException.
     */
    public BadCommandException(String what) { super(what); }
}
//BadCommandException
