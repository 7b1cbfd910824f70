package smx.tracker;

/**
 * During continuous mode all measurements from a sensor are returned by default. A
 * <code>ContinueTrigger</code> object can be employed, however, to limit the
 * frequency of measurements.
 *
 * @see Filter
 */
public abstract class ContinueTrigger {

    /**
    * Compare the equality of a pair of <code>ContinueTrigger</code> objects.
    *@param rhs An object to compare to
    *@return <code>true</code>
    *        iff the parameters of <code>this</code> and <code>rhs
    *        </code> are <em>exactly</em> identical,
    *        <code>false</code> otherwise
    */
    public abstract boolean equals(ContinueTrigger rhs);

}
//ContinueTrigger
