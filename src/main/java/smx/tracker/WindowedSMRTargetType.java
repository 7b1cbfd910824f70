/*
 * Target type for a windowed SMR, accepted only at two fixed diameters, that supplies a radius
 * offset in meters depending on the distance mode.
 */
package smx.tracker;

/**
 * Type of target. For the SMX Tracker.
 */
public class WindowedSMRTargetType extends TargetType {

    private double targetDiameter;

    private int targetType;
    // possible values
    private static final int TARGET_3_2 = 0;
    private static final int TARGET_7_8 = 1;
    // all units are in meters
    private static final double TARGET_3_2_OFFSET = -0.000886;
    private static final double TARGET_7_8_OFFSET = -0.00043722;

    public WindowedSMRTargetType(double targetDiameter) {
        // Each size is matched within a small band: 0.0381 selects TARGET_3_2 and 0.022225 selects
        // TARGET_7_8. Anything outside both bands throws.
        if (targetDiameter >= 0.0380 && targetDiameter <= 0.0382) {
            this.targetDiameter = targetDiameter;
            targetType = TARGET_3_2;
        } else if (targetDiameter >= 0.022224 && targetDiameter <= 0.022226) { 
            this.targetDiameter = targetDiameter;
            targetType = TARGET_7_8;
        } else {
            throw new IllegalArgumentException();
        }
    }

    public double getDiameter() {
        return targetDiameter;
    }

    /**
     * The offset applies only in the two ADM-based modes. For example, a 0.022225 target under
     * ADMOnly returns -0.00043722, and any other mode returns 0.0.
     */
    public double getRadiusOffset(DistanceMode distanceMode) {
        if( distanceMode instanceof InterferometerSetByADM ||
            distanceMode instanceof ADMOnly) {
            if (targetType == TARGET_3_2)
                return TARGET_3_2_OFFSET;
            else if (targetType == TARGET_7_8)
                return TARGET_7_8_OFFSET;
        }
        return 0.0;
    }
}
