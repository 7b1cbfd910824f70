package smx.tracker;

/**
 *<P>
 *
* ORIGINAL FILE NAME:   IntervalTrigger.java
*<BR>SUBSYSTEM:  Tracker Interface
*<P>
*This class specifes the observation rate of the tracking mode ....<BR>
*/
public class IntervalTrigger extends ContinueTrigger {


	private double rate;


	/**
	* 
	* Constructor
	* 
	*@param rate
	*/
	public IntervalTrigger(double rate) {
		super();
		// Goes through the setter so the constructor applies the same positive-rate check.
		setObservationRate(rate);
	}

	/** Gets the observation rate to use by the Tracker 
	*@return the observation rate
	*/
	public double getObservationRate() { return rate;}

	/** Sets the observation rate to use by the Tracker; must be positive
	*@param rate the observation rate
	*/
	public void setObservationRate(double rate) {
		// Zero or negative rates are rejected. NaN is not caught by this test.
		if(rate <= 0) {
			throw new IllegalArgumentException();
		}

		this.rate = rate;
	
	}


  /**
   * Two interval triggers are equal only when their rates match exactly as doubles.
   */
  public boolean equals(ContinueTrigger contTrigger) {
    if (null == contTrigger) return false;

    if (false == (contTrigger instanceof IntervalTrigger)) return false;

    //---- Is the rate the same?
    return ((IntervalTrigger)contTrigger).rate == rate;
  }

}
