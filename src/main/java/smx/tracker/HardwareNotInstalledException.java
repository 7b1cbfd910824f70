package smx.tracker;

/**Exception<BR> Requested action is not possible becuase the required <BR>
*hardware is not installed on the Tracker.
*<BR><BR>
*EXCEPTION TEXT:<BR>
*Requested action is not possible becuase the required <BR>
*hardware is not installed on the Tracker.<BR>
 */


public class HardwareNotInstalledException extends TrackerException {

/**
 * default constructor
 *
 */
	public HardwareNotInstalledException() {
		// Creates the exception without a message.
		super();
	}
	
	/**
	* Constructor
	*
	* @param s the exception message
	*
	*/
	public HardwareNotInstalledException (String s) {
		// Creates the exception carrying the given message.
		super(s);
	}

}
