package smx.tracker;

/**
*<P>
 *
* ORIGINAL FILE NAME:   MeasurePointStdDev.java
*<BR>SUBSYSTEM:  Tracker Interface
*/
public class MeasurePointStdDev extends MeasurePointStats {

	private double                        azStdDev;
	private double                        zeStdDev;
	private double                        distStdDev;



	/**
	* 
	* Constructor
	* Package level scoped since only the Tracker should be allowing the creating
	* of this object.
	* 
	* @param azStdDev
	* @param zeStdDev
	* @param distStdDev
	*/
	MeasurePointStdDev(double azStdDev, double zeStdDev, double distStdDev) {
		// The deviations are stored as given and are not checked for being non-negative.
		super();
		this.azStdDev=azStdDev;
		this.zeStdDev=zeStdDev;
		this.distStdDev=distStdDev;
	}

	/** returns the standard deviation of the point's azimuth
	*/
	public double azimuthStdDev(){ return azStdDev; }

	/** returns the standard deviation of the point's zenith
	*/
	public double zenithStdDev() { return zeStdDev; }

	/** returns the standard deviation of the point's distance
	*/
	public double distanceStdDev(){ return distStdDev; };

}
