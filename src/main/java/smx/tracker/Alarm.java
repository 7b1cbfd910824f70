package smx.tracker;

/**
 *<p>Information about an alarm. Upon receiving an <code>Alarm</code>, the
 * <code>Tracker</code> object fires an <code>AlarmEvent</code>.</p><p>
 *All registered <code>AlarmListener</code> objects have their
 *<code>alarmChanged</code> methods invoked. An <code>Alarm</code> object,
 *which contains the following information, is passed to the <code>alarmChanged
 *</code> method:</p>
 *<dl><dt><code>id</code></dt><dd>The identification of the sensor associated with
 *the <code>Alarm</code></dd><dt><code>alarmNumber</code></dt><dd>The identifier of
 *the particular <code>Alarm</code></dd><dt><code>timeStamp</code></dt><dd>Time of
 *the <code>Alarm</code></dd><dt><code>state</code></dt><dd>Alarm is either on or off
 *</dd></dl><p>The <code>Alarm</code> constructor is public so as to
 *permit clients to write and test their own <code>AlarmListener</code> objects.
 *</p>
 *
 * @see AlarmEvent
 * @see AlarmListener
 */
public class Alarm extends AsyncMsg {
    /**
     * These fields are written only by the constructor and have no setters, so an Alarm does not
     * change after it is built.
     */
    private int          alarmNumber;
    private double      timeStamp;
    private boolean     state;
    private String      trackerSpecifics;
    private int          id;

    /**
     * Do <em>not</em> invoke this constructor, unless you are testing your own listeners.
     */
    public Alarm (int alarmNumber, boolean state, double timeStamp, int id, String trackerSpecifics) {
        // Values are stored as given, with no checks; trackerSpecifics may be null. The argument
        // order differs from Change and Diagnostic: here state comes before timeStamp.
        this.alarmNumber = alarmNumber;
        this.timeStamp = timeStamp;
        this.state = state;
        this.id = id;
        this.trackerSpecifics = trackerSpecifics;
    }

    /**
    * The identification of the alarm.
    */
    public int getAlarmNumber() {
        return alarmNumber;
    }

    /**
     * Returns the value given to the constructor; its unit and origin are not defined here.
     */
    public double getTimeStamp() {
        return timeStamp;
    }

    /**
    * <code>true</code> = active, <code>false</code> = inactive
    */
    public boolean getState(){
        return state;
    }

    /**
    * The identification of the sensor that the <code>Alarm</code> is
    * associated with.
    */
    public int getID() {
        return id;
    }

    /**
     * Tracker specific information associated with the alarm.
     */
    public String getTrackerSpecifics() {
        return trackerSpecifics;
    }
}
//Alarm
