package smx.tracker;

//-----------------------------------------------------------------------

/**
 * Indicates that the tracker is in a measurement state that cannot be
 * used to execute the command in question.  This could be either because
 * the command is invalid for the current measurement state, or no
 * measurement data is available.
 *
 * <p><b>Application Developers:</b> This is a fatal exception.  It shouldn't
 * be caught at the application level.</p>
 */
public class MeasureTypeException extends TrackerException {
}
