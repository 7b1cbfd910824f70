package smx.tracker;

//-----------------------------------------------------------------------

/**
 * Indicates that the tracker is in a shutter state that cannot be used
 * to execute the command in question.
 *
 * <p><b>Application Developers:</b> This is a fatal exception.
 * It shouldn't be caught at the application level.</p>
 */
public class ShutterStateException extends TrackerException {

    // Constants - none

    // Data members - none

    //------------------------------------------------------------
    // Constructor: public ShutterStateException()
    //------------------------------------------------------------
    /**
     * Creates a <x>ShutterStateException</x> with no details message;
     *
     * @see TrackerException
     */
    public ShutterStateException() {
        // No details message; no state of its own is kept.
        super();
    }

    //------------------------------------------------------------
    // Constructor: public ShutterStateException(String message)
    //------------------------------------------------------------
    /**
     * Creates a <x>ShutterStateException</x> with a details message;
     *
     * @param message A details message.
     *
     * @see TrackerException
     */
    public ShutterStateException(String message) {
        // The message is passed to TrackerException as it is.
        super(message);
    }

}
