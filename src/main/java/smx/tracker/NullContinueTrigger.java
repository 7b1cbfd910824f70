package smx.tracker;

//-----------------------------------------------------------------------

/**
 * This class represents a "ContinueTrigger" of "None"
 */
public class NullContinueTrigger extends ContinueTrigger {

    // Constants - None

    // Data members - none

    //------------------------------------------------------------
    // Constructor: public NullContinueTrigger()
    //------------------------------------------------------------
    /**
     * This is the default constructor.
     */
    public NullContinueTrigger() {
    }

    //------------------------------------------------------------
    // equals(ContinueTrigger)
    //------------------------------------------------------------
    public boolean equals(ContinueTrigger t) {
        // This class has no state, so any two instances are equal; null gives false. It overloads
        // equals rather than overriding equals(Object).
        if (null == t) return false;
        return (t instanceof NullContinueTrigger);
    }

}
