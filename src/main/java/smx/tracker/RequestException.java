package smx.tracker;

//-----------------------------------------------------------------------

/**
 * Indicates that the application has requested to execute a command which
 * is not valid - either out of range, or internally inconsistent.
 */
public class RequestException extends TrackerException {

    // Constants - none

    // Data members - none

    //------------------------------------------------------------
    // Constructor: public RequestException()
    //------------------------------------------------------------
    /**
     * Creates a <x>RequestException</x> with no details message;
     *
     * @see TrackerException
     */
    public RequestException() {
        // No details message; no state of its own is kept.
        super();
    }

    //------------------------------------------------------------
    // Constructor: public RequestException(String message)
    //------------------------------------------------------------
    /**
     * Creates a <x>RequestException</x> with a details message;
     *
     * @param message A details message.
     *
     * @see TrackerException
     */
    public RequestException(String message) {
        // The message is passed to TrackerException as it is.
        super(message);
    }

}
