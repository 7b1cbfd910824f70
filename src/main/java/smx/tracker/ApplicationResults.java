package smx.tracker;

/**
 *<P>
 *encapsulates the results of a smart application: "Pass", "Fail", "Recommendation" or
 *"Unknown result", and the time the result was reached.<BR>
 */
public class ApplicationResults {

	private String result;
	private long time;

	/**
	* Constructor
	*
	* @param result the result text
	* @param time the time of the result
	*/
	public ApplicationResults(String result, long time) {
		// Stored as given: nothing checks the text against the four listed results.
		this.result = result;
		this.time = time;
	}

	/* returns the result text
	*/
	public String result() { return result;}

	/* returns the time of the result
	*/
	public long time() { return time;}
}
