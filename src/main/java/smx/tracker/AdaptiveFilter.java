package smx.tracker;

/**
 * Adaptive filter with a desired sensor deviation magnitude (SDM).
 */
public class AdaptiveFilter extends Filter {
    /**
     * Desired sensor deviation magnitude (SDM). Must not be negative.
     */
    private double sdmDesired;

    public AdaptiveFilter(double sdm) {
        setSdm(sdm);
    }

    public double getSdm() {
        return sdmDesired;
    }

    /**
     * Rejects only negative values, so an SDM of zero is accepted. The constructor also goes
     * through this check, so a negative SDM is never stored.
     */
    public void setSdm(double sdm) {
        if (0 > sdm)
            throw new IllegalArgumentException();
        else
            sdmDesired = sdm;
    }

    /**
     * Null and non-adaptive filters give false. The SDM values are compared as exact doubles, so
     * values that differ in the last bit are not equal.
     */
    public boolean equals(Filter rhs) {
        if (null == rhs)
            return false;
        if (!(rhs instanceof AdaptiveFilter))
            return false;
        else
            return ((AdaptiveFilter) rhs).sdmDesired == sdmDesired;
    }
}
//AdaptiveFilter
