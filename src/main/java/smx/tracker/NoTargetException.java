package smx.tracker;

//-----------------------------------------------------------------------

/**
 * Indicates that the tracker detects no target as being in it's view.
 *
 * <p><b>Application Developers:</b> This is not a fatal exception.
 * It need not be caught at the application level.</p>
 */
public class NoTargetException extends TrackerException {

    // Constants - none

    // Data members - none

    //------------------------------------------------------------
    // Constructor: public NoTargetException()
    //------------------------------------------------------------
    /**
     * Creates a <x>NoTargetException</x> with no details message;
     *
     * @see TrackerException
     */
    public NoTargetException() {
        // No details message; no state of its own is kept.
        super();
    }

    //------------------------------------------------------------
    // Constructor: public NoTargetException(String message)
    //------------------------------------------------------------
    /**
     * Creates a <x>NoTargetException</x> with a details message;
     *
     * @param message A details message.
     *
     * @see TrackerException
     */
    public NoTargetException(String message) {
        // The message is passed to TrackerException as it is.
        super(message);
    }

}
