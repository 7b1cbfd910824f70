package smx.tracker;

/** Exception used to pass user entry error messages.
 */
public class UserEntryException extends TrackerException {

 /**
  * With no text, getText() returns the base class default description.
  */
 public UserEntryException() {
     super();
 }

 /**
  * The given text is returned by both getMessage() and getText().
  */
 public UserEntryException(String s) {
     super(s);
 }
}
