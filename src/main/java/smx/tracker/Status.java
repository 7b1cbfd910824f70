package smx.tracker;

/** Tracker sends this event whenever a status changes.
* The getCode() method provides the status number 
* and the getState() method provides the state (true for on or false for off).
*/

public class Status extends AsyncMsg {
/** A code for unknown asynch tracker message. Most likely a result of API version
misfit */
 public static final int UNKNOWN = 0;
/** Status changed for measuring. */
 public static final int MEASURING = 1;
/** Status changed for distance reset required after power up. */
 public static final int NEED_DISTANCE_RESET = 2;
/** Status changed for laser lock. */
 public static final int LASER_NOT_LOCKED = 3;
/** Status changed for isolator temperature. */
 public static final int ISOLATOR_OUT_OF_RANGE = 4;
/** Status changed for weather data. */
 public static final int BAD_WEATHER_DATA = 5;
/** Status changed for motors. */
 public static final int MOTORS_OFF = 6;
/** Status changed for target quality.  */
 public static final int MARGINAL_TARGET = 7;
/** Status changed for IFM signal level. */
 public static final int IFM_DROPOUT = 8;
/** Status changed for ADM signal level. */
 public static final int ADM_DROPOUT = 9;
/** Status changed for high velocity. */
 public static final int HIGH_RADIAL_SPEED = 10;
/** Status changed for target acquisition. */
 public static final int NO_TARGET = 11;
/** Status changed for target search. */
 public static final int SEARCHING_FOR_TARGET = 12;
/** Status changed for shutter position. */
 public static final int SHUTTER_CLOSED = 13;
/** Status changed for laser on/off function. */
 public static final int LASER_OFF = 14;
/** Status changed for level on/off function. */
 public static final int LEVEL_ENABLED = 15;
/** Status changed for motor encoder. */
 public static final int MOTOR_POSITION_INACCURATE = 16;
/** Status changed for joystick command. */
 public static final int MANUAL_POSITION_CHANGE = 17;
/** Status changed for clock set. */
 public static final int CLOCK_SET_PENDING = 18;
/** Status changed when tracker close to low physical stop. */
 public static final int CLOSE_TO_LOW_PHYSICAL_STOP = 19;
/** Status changed when tracker close to high physical stop. */
 public static final int CLOSE_TO_HIGH_PHYSICAL_STOP = 20;
/** Status changed when ADM is inaccurate. */
 public static final int ADM_INACCURATE = 21;
/** Status changed for license expiration.  */
 public static final int LICENSE_EXPIRED = 22;
/** Status changed when smart warm up starts or ends. */
 public static final int SMART_WARM_UP_IN_PROGRESS = 23;
/** Status changed when ADM auto adjust required. */
 public static final int NEED_AUTO_ADJUST = 24;

 /**
  * Holds one of the codes above; the constructor does not check the range, so a value outside 0 to
  * 24 passes through unchanged.
  */
 private int statusCode; 
 private double timeStamp;
 /**
  * True means the condition named by the code has turned on, false means it has cleared.
  */
 private boolean state;
 /**
  * Only meaningful for some codes; for others it carries whatever the sender passed.
  */
 private int id;
 /**
  * Mainly useful when the code is UNKNOWN; may be null, since the constructor stores it as given.
  */
 private String trackerSpecifics;
 
 /* For internal use only */
 public Status(int code,boolean state, double timeStamp, int id, String specifics) {
 		// All fields are set once here and never changed afterwards, so a Status is a fixed record
 		// of one event.
 		this.statusCode = code;
 		this.state = state;
 		this.timeStamp = timeStamp;
 		this.id = id;
 		this.trackerSpecifics = specifics;
 }
 
/** Status code. Allowable values are defined above.
* 
* @return the status code.
*/
 public int getCode() {
 		return statusCode;
 }
/** Time at which status changed. 
* 
* @return time of status change.
*/
 public double getTimeStamp() {
 		return this.timeStamp;
 }
/** State for the status. True = on, False = off.
* 
* @return state function.
*/

 public boolean getState() {
 		return state;
 }
/** ID for the status. Only applicable for certain status states.
* 
* @return ID of the status.
*/
 public int getID() {
 		return id;
 }
/** Tracker-specific information for the status. When the status code is UNKNOWN, 
* this field contains additional tracker-specific information that can be used for debugging.
* 
* @return text specific to Tracker.
*/
 public String getTrackerSpecifics() {
 		return trackerSpecifics;
 }
}
