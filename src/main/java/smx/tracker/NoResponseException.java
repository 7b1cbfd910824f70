package smx.tracker;

//-----------------------------------------------------------------------
//
// This exception is thrown whenever the tracker fails to respond
// within a given time period.
//
//-----------------------------------------------------------------------

/**
 * This exception is thrown whenever the tracker fails to respond within
 * a given time period for a command that requires immediate and
 * uninterrupted response.  This could have occured because the command
 * to tracker was bad, or there is a communication failure with the tracker.
 *
 * <p><b>Application Developers:</b> This is a operation failure exception.
 */
public class NoResponseException extends TrackerException {
}
