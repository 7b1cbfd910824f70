package smx.tracker;

/**
 *<P>
 *
* ORIGINAL FILE NAME:   ExternalStartTrigger.java
*<BR>SUBSYSTEM:  Tracker Interface
*<P>
*This Class describes the behaviour of the system for an external trigger command<BR>
*/
public class ExternalStartTrigger extends StartTrigger {

	public ExternalStartTrigger() {
		super();
	}



	  /**
	  *
	  *returns true if the input object is equivilant to this object
	  *
	  *@param startTrigger
	  */
	  public boolean equals(StartTrigger startTrigger) {
		// Equality depends only on the type, because the class has no fields.
		if (null == startTrigger) return false;

		return (startTrigger instanceof ExternalStartTrigger);
	  }


}
