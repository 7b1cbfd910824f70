package smx.tracker;

/**Exception<BR> The laser is in a state inconsistant with the requested action.<BR>
*<BR><BR>
*EXCEPTION TEXT:<BR>
*The laser is in a state inconsistant with the requested action.<BR>
 */

public class LaserStateException extends TrackerException {

/**
 * default constructor
 *
 */
	public LaserStateException() {
		// Creates the exception without a message.
		super();
	}
	
	/**
	* Constructor
	*
	* @param s the exception message
	*
	*/
	public LaserStateException (String s) {
		// Creates the exception carrying the given message.
		super(s);
	}

}
