package smx.tracker;

/**
 *<P>
 *
* ORIGINAL FILE NAME:   InterferometerOnly.java
*<BR>SUBSYSTEM:  Tracker Interface
*<P>
*this class specifies the intreferometer only mode<BR>
*/
public class InterferometerOnly extends DistanceMode {

	/**
	 * A marker type with no state; the class itself selects the mode.
	 */
	public InterferometerOnly() {
		super();
	}

}
