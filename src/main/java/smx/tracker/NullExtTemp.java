package smx.tracker;

/**
 * Null tracker external temperature probe.
 */
public class NullExtTemp extends ExtTempType {

}
