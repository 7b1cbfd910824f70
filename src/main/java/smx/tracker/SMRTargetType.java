package smx.tracker;

//-----------------------------------------------------------------------

/**
 * Indicates that the tracker is measuring position of a Spherically
 * Mounted Retroreflector (SMR) of a certain diameter.
 */
public class SMRTargetType extends TargetType {

    // Constant - none

    // Data members
    private double diameter;

    //------------------------------------------------------------
    // Constructor: SMRTargetType(double)
    //------------------------------------------------------------
    /**
     * This constructor creates an SMR TargetType specifying the
     * diameter of the SMR, in meters.  The diameter parameter
     * cannot be negative.
     *
     * @param diameter A non-negative number representing the diameter
     *                 of the SMR reflector in meters.
     */
    public SMRTargetType(double diameter) {
        // Zero is allowed. NaN is also let through, since NaN < 0 is false.
        if (diameter < 0) throw new IllegalArgumentException();
        this.diameter = diameter;
    }

    //------------------------------------------------------------
    // public getDiameter()
    //------------------------------------------------------------
    /**
     * This method returns the diameter of the SMR specified by this
     * instance of target type.
     *
     * @return diameter of the SMR in meters.
     */
    public double getDiameter() {
    	return diameter;
    }

}
