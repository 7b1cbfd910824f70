package smx.tracker;

//-----------------------------------------------------------------------

/**
 * This exception is thrown whenever calling a data read method of this
 * tracker when no data is available.  This is more fully described in
 * the readData( ) and readBkndData( ) member functions of this class.
 *
 * @see Tracker#readData
 * @see Tracker#readBkndData
 */
public class NoDataAvailableException extends TrackerException {
}
