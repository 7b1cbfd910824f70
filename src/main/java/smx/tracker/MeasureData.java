package smx.tracker;

/**
 *<P>
 *
* ORIGINAL FILE NAME:   MeasureData.java
*<BR>SUBSYSTEM:  Tracker Interface
*<P>
*encapsulates data from external measuring device.<BR>
*/
public class MeasureData {

	private double 						  timeStamp;
	private Object[]                      data;
	private MeasureStats                  statisticsInfo;


	/**
	* 
	* Constructor
	* Package level scoped since only the Tracker should be allowing the creating
	* of this object.
	* 
	* @param timeStamp
	* @param data
	* @param statisticsInfo
	*/
	MeasureData(double timeStamp, Object[] data, MeasureStats statisticsInfo){
		super();
		this.timeStamp=timeStamp;
		// The array reference is kept rather than copied, so later changes by the caller show
		// through getData.
		this.data=data;
		this.statisticsInfo=statisticsInfo;
	}

	/** returns the time stamp information of the captured data
	*/
	public double time() { return timeStamp;}

	/** returns a generic object holding the data
	*/
	public Object[] getData() { return data;}


	/** returns the specific object held in the array from the input index
	*/
	public Object getDataElement(int index) { return data[index];}


	/** returns the number of data elements held in the data object
	*/
	public int getNumDataElements() { return data.length;}

	/** returns the statistic information from the captured data
	 * by the Tracker
	*/
	public MeasureStats  statistics() { return statisticsInfo;}

}
