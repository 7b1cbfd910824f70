package smx.tracker;

/**
 * To be thrown when data received from the Tracker cannot be decoded
 * into standard format.
 */
public class DataFormatException extends TrackerException {}
//DataFormatException
