package smx.tracker;

/**
 * Thrown if a system condition indicating an unrecoverable error has been
 * detected.
 */
public class DoubleFaultException extends TrackerException {
    public DoubleFaultException() { super(); }

    /**
     * what is the detail message, which is passed on to TrackerException.
     */
    public DoubleFaultException(String what) { super(what); }
}
//DoubleFaultException
