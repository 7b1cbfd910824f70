package smx.tracker;

//-----------------------------------------------------------------------

/**
 * This exception is thrown whenever it is determined that the tracker
 * is not communicating.  This will happen if calling send( ) or
 * receive( ) when not connected to the tracker.  In such cases, it will
 * be necessary to configure the tracker connection - either TCPIP or
 * serial.  If calling send() or receive() when connected to the
 * tracker on a TCPIP connection, this may mean that the network has
 * gone down.
 *
 * <p><b>Application Developers:</b> This is a fatal exception.  It shouldn't
 * be caught at the application level in most cases where send() or receive()
 * has failed.</p>
 *
 * @see Tracker#send
 * @see Tracker#receive
 */
public class NotConnectedException extends TrackerException {
}
