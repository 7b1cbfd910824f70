package smx.tracker;

/**Exception<BR> An internal tracker error has occured that has not<BR>
*already been reported.<BR><BR>
*
*EXCEPTION TEXT:<BR>
*An internal tracker error has occured that has not<BR>
*already been reported.<BR>
 */


public class InternalTrackerException extends TrackerException {

/**
 * default constructor
 *
 */
	public InternalTrackerException() {
		// Creates the exception without a message.
		super();
	}
	
	/**
	* Constructor
	*
	* @param s the exception message
	*
	*/
	public InternalTrackerException (String s) {
		// Creates the exception carrying the given message.
		super(s);
	}

}
