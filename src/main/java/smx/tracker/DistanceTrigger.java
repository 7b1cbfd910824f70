package smx.tracker;

/**
* Continue trigger based on a distance delta, which must be greater than 0.
*
* @see ContinueTrigger
*/
public class DistanceTrigger extends ContinueTrigger {

    private double distanceDelta;

    public DistanceTrigger(double delta) {
        setDistance(delta);
    }

    public double getDistance() {
        return distanceDelta;
    }

    /**
     * The delta must be strictly positive, so zero throws, unlike the SDM of AdaptiveFilter. NaN
     * passes, because 0 >= NaN is false.
     */
    public void setDistance(double delta) {
        if (0 >= delta)
            throw new IllegalArgumentException();
        else
            distanceDelta = delta;
    }

    /**
     * Null and other trigger types give false. The deltas are compared as exact doubles.
     */
    public boolean equals(ContinueTrigger rhs) {
        if (null == rhs)
            return false;
        if (!(rhs instanceof DistanceTrigger))
            return false;
        else
            return ((DistanceTrigger) rhs).distanceDelta==distanceDelta;
    }
}
//DistanceTrigger
