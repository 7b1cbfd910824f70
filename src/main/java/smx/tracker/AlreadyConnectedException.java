package smx.tracker;

/**
 * To be thrown by the <code>connect</code> method if the <code>Tracker</code>
 * object is already connected.
 */
public class AlreadyConnectedException extends TrackerException {
}
//AlreadyConnectedException
