package smx.tracker;

/**Exception<BR> An internal Tracker device failure has occurred.<BR>
*<BR><BR>
*EXCEPTION TEXT:<BR>
*An internal Tracker device failure has occurred.<BR>
 */


public class InternalDeviceFailureException extends TrackerException {

/**
 * default constructor
 *
 */
	public InternalDeviceFailureException() { 
		// Creates the exception without a message.
		super(); 
	}; 
	
	/**
	* Constructor
	*
	* @param s the exception message
	*
	*/
	public InternalDeviceFailureException (String s) {
		// Creates the exception carrying the given message.
		super(s);
	}

}
