package smx.tracker;

/**
 *<P>
 *
* ORIGINAL FILE NAME:   MeasurePointData.java
*<BR>SUBSYSTEM:  Tracker Interface
*/
public class MeasurePointData {

	//necessary constants for status
	public static final int DATA_ACCURATE = 0;
	/**
	 * Valid statuses are the contiguous range from DATA_ACCURATE to DATA_ERROR, which the
	 * constructor checks.
	 */
	public static final int DATA_INACCURATE = 1;
	public static final int DATA_ERROR = 2;

	private double                        timeStamp;
	private double                        az;
	private double                        ze;
	private double                        dist;
	private int                           stat;
	private MeasurePointStats             statisticsInfo;

	/**
	* 
	* Constructor
	* Package level scoped since only the Tracker should be allowing the creating
	* of this object.
	* 
	* @param timeStamp
	* @param azimuth
	* @param zenith
	* @param distance
	* @param status
	* @param statisticsInfo
	*/
	MeasurePointData(double timeStamp, double azimuth, double zenith, double distance, int status, MeasurePointStats statisticsInfo){
		super();
		// Any status outside 0 to 2 is rejected. The angles and the distance are not checked.
		if(status < DATA_ACCURATE || status > DATA_ERROR)
			throw new IllegalArgumentException();
		this.timeStamp=timeStamp;
		this.az=azimuth;
		this.ze=zenith;
		this.dist=distance;
		this.stat=status;
		// May be null, since nothing checks it.
		this.statisticsInfo=statisticsInfo;
	}

	/** returns the time stamp information of the measured point
	*/
	public double time() { return timeStamp;}

	/** returns the horizontal angle information of measured point
	*/
	public double azimuth() { return az;}

	/** returns the zenith angle information of measured point
	*/
	public double zenith() { return ze;}

	/** returns the distance information of the measured point
	*/
	public double distance() { return dist;}

	/** returns the status information of the measured point
	*/
	public int    status(){ return stat;}

	/** returns the statistic information of the measured point
	*/
	public MeasurePointStats  statistics(){ return statisticsInfo;}

	
}
