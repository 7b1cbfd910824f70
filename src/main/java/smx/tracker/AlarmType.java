package smx.tracker;

/**
 * @see Alarm
 */
public abstract class AlarmType {}
//AlarmType
