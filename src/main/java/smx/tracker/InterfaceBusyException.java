package smx.tracker;

/**Exception<BR> Operation requested is canceled because the interface<BR>
*is busy processing another command.
*<BR><BR>
*EXCEPTION TEXT:<BR>
*Operation requested is canceled because the interface<BR>
*is busy processing another command.<BR>
 */

public class InterfaceBusyException extends TrackerException {

/**
 * default constructor
 *
 */
	public InterfaceBusyException() {
		// Creates the exception without a message.
		super();
	}
	
	/**
	* Constructor
	*
	* @param s the exception message
	*
	*/
	public InterfaceBusyException (String s) {
		// Creates the exception carrying the given message.
		super(s);
	}

}
