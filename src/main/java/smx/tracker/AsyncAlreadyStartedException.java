package smx.tracker;

/**
* To be thrown by the <code>startAsync</code> method if the asynchronous
* mode of the <code>Tracker</code> object is already started.
* @see Tracker
*/
public class AsyncAlreadyStartedException extends TrackerException {
}
//AsyncAlreadyStartedException
