package smx.tracker;

/**The application has attempted to read or write information to a file.
An exception with this label may or may not be sent to the user.  Under
certain circumstances it will be sent along with an exception that closely
matches the internal circumstances of this exception..<BR><BR>
*/


public class FileAccessException extends TrackerException {

/**
 * default constructor
 *
 */
	public FileAccessException() {
		// Creates the exception without a message.
		super();
	}
	
	/**
	* Constructor
	*
	* @param s the exception message
	*
	*/
	public FileAccessException (String s) {
		// Creates the exception carrying the given message.
		super(s);
	}

}
