package smx.tracker;

/**
 * To be thrown when a <em>recoverable</em> hardware error, software error or
 * invalid parameter has been detected.
 */
public class ApplicationFailedException extends TrackerException {
    public ApplicationFailedException() { super(); }

    /**
     * s is the detail message, which is passed on to TrackerException.
     */
    public ApplicationFailedException(String s) {
        super(s);
    }
}
//ApplicationFailedException
