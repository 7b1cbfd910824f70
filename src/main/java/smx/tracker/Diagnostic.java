package smx.tracker;

/**
 * Information about the diagnostic. Upon receiving a <code>Diagnostic</code>,
 * the <code>Tracker</code> object fires a <code>DiagnosticEvent</code>.
 *
 * All registered <code>DiagnosticListener</code> objects have their
 * <code>diagnosticReported</code> methods invoked. A <code>Diagnostic</code>
 * object, which contains the following information, is passed to the
 * <code>diagnosticReported</code> method:
 * <dl><dt><code>id</code></dt><dd>The identification of the sensor associated
 *   with the <code>Diagnostic</code></dd>
 *   <dt><code>diagCode</code></dt><dd>The identifier of the particular
 *   <code>Diagnostic</code></dd>
 *   <dt><code>trackerSpecifics</code></dt><dd>Additional information on the
 *   <code>Diagnostic</code></dd>
 * </dl>
 *
 * The <code>Diagnostic</code> constructor is public so as to permit clients
 * to write and test their own <code>DiagnosticListener</code> objects.
 *
 * @see DiagnosticEvent
 * @see DiagnosticListener
 */
public class Diagnostic extends AsyncMsg {

    /**
     * These are the codes returned by getCode. The constructor does not check the range, so other
     * values can still appear.
     */
    public static final int UNKNOWN = 0;
    public static final int POSITION_FAILURE = 1;
    public static final int DEVICE_RESET = 2;
    public static final int DEVICE_FAILED = 3;
    public static final int REAL_TIME_CLOCK_RESET = 4;
    public static final int REAL_TIME_CLOCK_NOT_SET = 5;
    public static final int DEFAULT_CONFIGURATION_LOADED = 6;
    public static final int NO_ENCODER_MAPS = 7;
    public static final int INTERNAL_FAILURE = 8;

    private int diagCode;
    private double timeStamp;
    private int id;
    private String trackerSpecifics;

    /**
     * Do <em>not</em> invoke this constructor, unless you are testing your own
     * listeners.
     */
    public Diagnostic(int diag, double timeStamp, int id, String trackerSpecifics) {
        // Values are stored as given, with no checks; trackerSpecifics may be null. Every
        // Diagnostic is fired to listeners, whatever its code.
        diagCode = diag;
        this.timeStamp = timeStamp;
        this.id = id;
        this.trackerSpecifics = trackerSpecifics;
    }

    /**
    * The identification of the diagnostic.
    */
    public int getCode() {
        return diagCode;
    }

    /**
     * Returns the value given to the constructor; its unit and origin are not defined here.
     */
    public double getTimeStamp() {
        return timeStamp;
    }

    /**
    * The identification of the sensor that the <code>Diagnostic</code> is
    * associated with.
    */
    public int getID() {
        return id;
    }

    /**
     * Tracker specific information associated with the diagnostic.
     */
    public String getTrackerSpecifics() {
        return trackerSpecifics;
    }

}
//Diagnostic
