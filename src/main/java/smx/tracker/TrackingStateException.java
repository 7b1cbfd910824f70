package smx.tracker;

/** Exception thrown to indicate tracking state is not in a required setting for the call to succeed. */
public class TrackingStateException extends TrackerException {
 /**
  * With no text, getText() returns the base class default description.
  */
 public TrackingStateException() {
     super();
 }
/** 
* @param s the description of this class.
*/
 public TrackingStateException(String s) {
     super(s);
 }
}
