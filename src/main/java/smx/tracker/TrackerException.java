package smx.tracker;

import java.util.StringTokenizer;

/** Base class from which all Tracker exceptions are derived. 
 */

public class TrackerException extends java.lang.Exception
{

	private String description;

	public TrackerException()
	{
		// The no-argument form keeps a fixed text in description while getMessage() stays null.
		description = "Nordvik Tracker Exception";
	}

	public TrackerException(String desc)
	{
		super(desc);
		description = desc;
	}
/** Get exception code.
* @return hash code of the exception's simple class name.
*/
	public int getCode()
	{
		// For example, "smx.tracker.UserEntryException" keeps the last token,
		// "UserEntryException", and returns its hash.
		String className = "";

		String fullClassName = this.getClass().getName();

		// The code depends only on the simple class name, so subclasses in different packages with
		// the same name share a code.
		for (StringTokenizer se = new StringTokenizer(fullClassName, "."); se.hasMoreTokens();)
		{
			className = se.nextToken();
		}

		return className.hashCode();
	}
	
/** Get exception text.
* @return text corresponding to exception.
*/
	public String getText()
	{
		return description;
	}
}
