package smx.tracker;

//-----------------------------------------------------------------------

/**
 * This class represents a "None" measurement trigger.
 */
public class NullStartTrigger extends StartTrigger {

    // Constants - None

    // Data members - none

    //------------------------------------------------------------
    // Constructor: public NullStartTrigger()
    //------------------------------------------------------------
    /**
     * This is the default constructor.
     */
    public NullStartTrigger() {
    }

    //------------------------------------------------------------
    // equals(StartTrigger)
    //------------------------------------------------------------
    public boolean equals(StartTrigger t) {
        // This class has no state, so any two instances are equal; null gives false. It overloads
        // equals rather than overriding equals(Object).
        if (null == t) return false;
        return (t instanceof NullStartTrigger);
    }

}
