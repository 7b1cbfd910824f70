package smx.tracker;

/**
 * ADM-only distance mode.
 */
public class ADMOnly extends DistanceMode {
    /**
     * Constructs the ADMOnly object.
     */
    public ADMOnly() {}
}
//ADMOnly
