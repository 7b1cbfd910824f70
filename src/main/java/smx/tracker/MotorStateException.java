package smx.tracker;

//-----------------------------------------------------------------------

/**
 * Indicates that the motors are in a state that cannot be used to execute
 * the command in question.  This could be either because the command is
 * invalid for the current motor state, or because the gimbals are locked:
 * <UL>
 * <LI>Motor off</LI>
 * <LI>Motor in commissioning mode</LI>
 * <LI>Gimbals locked</LI>
 * </UL>
 *
 * <p><b>Application Developers:</b> This is a fatal exception.
 * It shouldn't be caught at the application level.</p>
 */
public class MotorStateException extends TrackerException {

    // Constants - none

    // Data members - none

    //------------------------------------------------------------
    // Constructor: public MotorStateException()
    //------------------------------------------------------------
    /**
     * Creates a <x>MotorStateException</x> with no details message;
     *
     * @see TrackerException
     */
    public MotorStateException() {
        // No details message; no state of its own is kept.
        super();
    }

    //------------------------------------------------------------
    // Constructor: public MotorStateException(String message)
    //------------------------------------------------------------
    /**
     * Creates a <x>MotorStateException</x> with a details message;
     *
     * @param message A details message.
     *
     * @see TrackerException
     */
    public MotorStateException(String message) {
        // The message is passed to TrackerException as it is.
        super(message);
    }

}
