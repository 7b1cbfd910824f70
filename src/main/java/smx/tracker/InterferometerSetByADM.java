package smx.tracker;

/**
 *<P>
 *
* ORIGINAL FILE NAME:   InterferometerSetByADM.java
*<BR>SUBSYSTEM:  Tracker Interface
*<P>
*this class specifies the mode for having the interferometer set
*by the absolute distance measurement<BR>
*/
public class InterferometerSetByADM extends DistanceMode {

	/**
	* 
	* Constructor
	* 
	*/
	public InterferometerSetByADM() {
		// Carries no state; the class itself selects the distance mode.
		super();
	}

}
