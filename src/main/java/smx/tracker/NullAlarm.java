package smx.tracker;

/**
 * Null tracker hardware alarm
 */
public class NullAlarm extends AlarmType {

}
