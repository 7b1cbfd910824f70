package smx.tracker;

//-----------------------------------------------------------------------

/**
 * This class represents a measurement trigger.
 */
abstract public class StartTrigger {

    // Constants - None

    // Data members - none

    public abstract boolean equals(StartTrigger t);
}
