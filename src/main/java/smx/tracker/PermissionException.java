package smx.tracker;

//-----------------------------------------------------------------------

/**
 * Indicates that the tracker could not execute the command because the
 * application has not adequate permissions for the access level needed.
 * As a general rule, most commands in the system require that you are
 * "configured".  Some commands require "factory configured" access
 * configurations of the tracker.
 */
public class PermissionException extends TrackerException {

    // Constants - none

    // Data members - none

    //------------------------------------------------------------
    // Constructor: public PermissionException()
    //------------------------------------------------------------
    /**
     * Creates a <x>PermissionException</x> with no details message;
     *
     * @see TrackerException
     */
    public PermissionException() {
        // No details message; no state of its own is kept.
        super();
    }

    //------------------------------------------------------------
    // Constructor: public PermissionException(String message)
    //------------------------------------------------------------
    /**
     * Creates a <x>PermissionException</x> with a details message;
     *
     * @param message A details message.
     *
     * @see TrackerException
     */
    public PermissionException(String message) {
        // The message is passed to TrackerException as it is.
        super(message);
    }

}
