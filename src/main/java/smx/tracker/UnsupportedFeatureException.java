package smx.tracker;

/** Exception thrown to indicate the operation cannot be executed 
* because the feature is not supported on the tracker currently connected to.
*/
public class UnsupportedFeatureException extends TrackerException {
 	/**
 	 * With no text, getText() returns the base class default description.
 	 */
 	public UnsupportedFeatureException() {
    		super();
 	}
/** 
* @param s the description of this class.
*/
 	public UnsupportedFeatureException(String s) {
    		super(s);
 	}
}
