package smx.tracker;

/**
 *<P>
 *
* ORIGINAL FILE NAME:   Led.java
*<BR>SUBSYSTEM:  Tracker Interface
*<P>
*Class Constants for specifying the state of LEDs<BR>
*/
public class Led {


	/**
	 * State values 0 to 4; the LED selectors below reuse 0 to 2, so the two groups must not be
	 * mixed.
	 */
	public static final int LED_STATE_OFF            = 0;
	public static final int LED_STATE_ON             = 1;
	public static final int LED_STATE_BLINK_SLOW     = 2;
	public static final int LED_STATE_BLINK_MEDIUM   = 3;
	public static final int LED_STATE_BLINK_FAST     = 4;

	public static final int PAYLOAD_YELLOW_LED         = 0;  
	public static final int PAYLOAD_BLUE_LED           = 1;  
	public static final int PAYLOAD_BLUE_AND_YELLOW_LED = 2;

}
