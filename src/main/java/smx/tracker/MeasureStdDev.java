package smx.tracker;

/**
 *<P>
 *
* ORIGINAL FILE NAME:   MeasureStdDev.java
*<BR>SUBSYSTEM:  Tracker Interface
*<P>
*defines the mean standard deviation statistic of data captured by the Tracker<BR>
*/
public class MeasureStdDev extends MeasureStats {

	private Object[]                      data;


	/**
	* 
	* Constructor
	* Package level scoped since only the Tracker should be allowing the creating
	* of this object.
	* 
	* @param data
	*/
	MeasureStdDev(Object[] data){
		super();
		// The array reference is kept rather than copied, so callers share it.
		this.data=data;
	}

	/** returns the mean deviations stored in the object 
	*/
	public Object[] getDeviations() { return data; }

	/** returns the specific object held in the array from the input index
	*/
	public Object getDeviation(int index) { return data[index];}


	/** returns the number of deviation data elements held in the data object
	*/
	public int getNumElements() { return data.length;}

}
