package smx.tracker;

/**
 *<p>Information about a change of state of the sensor. Upon receiving a <code>Change
 * </code>, the <code>Tracker</code> object fires a <code>ChangeEvent</code>.
 * </p><p> All registered <code>ChangeListener</code> objects have their
 * <code>changeOccurred</code> methods invoked. A <code>Change</code> object,
 * which contains the following information, is passed to the
 * <code>changeOccurred</code> method: </p>
 * <dl><dt><code>id</code></dt><dd>The identification of the sensor associated with
 * the <code>Change</code></dd><dt><code>changeCode</code></dt><dd>The identifier
 * of the particular <code>Change</code></dd><dt><code>timeStamp</code></dt><dd>Time
 * of the <code>Change</code></dd><dt><code>relatedData</code></dt><dd>Information
 * associated with the change in state</dd></dl><p>The <code>Change</code>
 * constructor is public so as to permit clients to write and test their own
 * <code>ChangeListener</code> objects. </p>
 *
 * @see ChangeEvent
 * @see ChangeListener
 */
public class Change extends AsyncMsg {

    /**
     * These are the codes returned by getCode. The constructor does not check the range, so other
     * values can still appear.
     */
    public static final int UNKNOWN = 0;
    public static final int SIGHT_ORIENTATION = 1;
    public static final int TRACKING_MODE = 2;
    public static final int DISTANCE_MODE = 3;
    public static final int TARGET_TYPE = 4;

    private int changeCode;
    private double timeStamp;
    private int id;
    private String trackerSpecifics;
    private Object relatedData;

    /**
     * Do <em>not</em> invoke this constructor, unless you are testing your
     * own listeners.
     */
    public Change(int changeCode, double timeStamp, int id, String trackerSpecifics, Object relatedData) {
        // Values are stored as given, with no checks; trackerSpecifics and relatedData may be
        // null.
        this.changeCode = changeCode;
        this.timeStamp = timeStamp;
        this.id = id;
        this.trackerSpecifics = trackerSpecifics;
        this.relatedData = relatedData;
    }

    /**
    * <code>0</code> = Unknown
    *<br><code>1</code> = Changed sight orientation
    *<br><code>2</code> = Changed tracking mode
    *<br><code>3</code> = Changed distance mode
    *<br><code>4</code> = Changed target type
    */
    public int getCode(){
        return changeCode;
    }

    /**
     * Returns the value given to the constructor; its unit and origin are not defined here.
     */
    public double getTimeStamp(){
        return timeStamp;
    }

    /**
    *<p>The identification of the sensor that the <code>Change</code> is associated
    * with.</p>
    */
    public int getID(){
        return id;
    }

    public String getTrackerSpecifics(){
        return trackerSpecifics;
    }

    /**
    * Information associated with the change in state.
    */
    public Object getRelatedData(){
        // Returns the stored reference itself, so changes to a mutable object are seen by every
        // holder of this Change.
        return relatedData;
    }
}
//Change
