package smx.tracker;

/**
 *<P>
 *
* ORIGINAL FILE NAME:  LowAlarm.java 
*<BR>SUBSYSTEM:  Tracker Interface
*<P>
*
* this extension of <code>AlarmType</code> is used to represent alarms
* when a certain limit is not exceeded 
*/
public class LowAlarm extends AlarmType
{

	private double setPoint;


	/**
	 * 
	 * Constructor
	 * @param setPoint the value beyond which the alarm is to occur
	 */
	public LowAlarm(double setPoint) {
		super();
		// Stored as given; nothing checks it against any HighAlarm set point.
		this.setPoint = setPoint;
	}

	/** gets set point value 
	 *@return the predefined value for the alarm
	 */
	public double getSetPoint()
	{ 
		return setPoint;
	}
}
