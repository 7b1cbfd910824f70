package smx.tracker;

/**
 * Thrown if a command is sent to the Tracker but the device has been locked.
 */
public class DeviceLockedException extends TrackerException {
    public DeviceLockedException() { super(); }

    /**
     * what is the detail message, which is passed on to TrackerException.
     */
    public DeviceLockedException(String what) { super(what); }
}
//DeviceLockedException
