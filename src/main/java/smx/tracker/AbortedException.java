package smx.tracker;

/**
 * To be thrown when a "hidden" exception is caught. The <code>Tracker</code>
 * object is no longer usable and must be discarded.
 */
public class AbortedException extends TrackerException {}
//AbortedException
