package smx.tracker;

/**
 * Thrown when there is a failure to load one of the smx classes necessary for
 * the successful operation of the tracker.
 */
public class ClassLoadException extends TrackerException {}
//ClassLoadException
