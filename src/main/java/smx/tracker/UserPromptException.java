package smx.tracker;

/**
 * UserPromptException is thrown to notify the application that a human interaction is required.
 */

public class UserPromptException extends TrackerException
{

	/**
	 * With no text, getText() returns the base class default description.
	 */
	public UserPromptException()
	{
		super();
	}

	/**
	 * @param s the description of this class.
	 */
	public UserPromptException(String s)
	{
		super(s);
	}
}
