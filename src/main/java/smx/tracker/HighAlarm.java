package smx.tracker;

/**
 *<P>
 *
* ORIGINAL FILE NAME:   HighAlarm.java
*<BR>SUBSYSTEM:  Tracker Interface
*<P>
*this class represent a high alarm condition<BR>
*/
public class HighAlarm extends AlarmType {


	private double setPoint;


	/**
	* 
	* Constructor
	* 
	*@param setPoint
	*/
	public HighAlarm(double setPoint) {
		super();
		// Stored as given, with no range check.
		this.setPoint = setPoint;
	}

	/** gets set point value 
	*@return the set point
	*/
	public double getSetPoint() { return setPoint;}

}
