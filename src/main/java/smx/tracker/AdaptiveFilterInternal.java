/*
 * Adds an integer status mask, stored without any check, to an adaptive filter; two such filters
 * are equal only when both SDM and mask match.
 */
package smx.tracker;

/**
 * Adaptive filter that additionally carries a status bit mask.
 */
public class AdaptiveFilterInternal extends AdaptiveFilter {
    private int statusBitMask;

    public AdaptiveFilterInternal(double sdm, int status) {
        // Rejects a negative SDM first.
        super(sdm);
        setStatusMask(status);
    }

    public int getStatusMask() {
        return statusBitMask;
    }

    public void setStatusMask(int mask) {
        statusBitMask = mask;
    }

    /**
     * A plain AdaptiveFilter returns false here, even with the same SDM.
     */
    public boolean equals(Filter rhs) {
        if (null == rhs)
            return false;
        if (!(rhs instanceof AdaptiveFilterInternal))
            return false;
        else
            return ((AdaptiveFilterInternal) rhs).getSdm() == getSdm() &&
                ((AdaptiveFilterInternal) rhs).statusBitMask == statusBitMask;
    }
}
//AdaptiveFilterInternal
