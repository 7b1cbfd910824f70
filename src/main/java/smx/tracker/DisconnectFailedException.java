package smx.tracker;

/**
 * To be thrown when the tracker has detected an error while attempting to disconnect.
 */
public class DisconnectFailedException extends TrackerException {}
//DisconnectFailedException
