package smx.tracker;

/**
 * A choice of which distance quantity is reported by the sensor.
 */
public abstract class DistanceMode {
}
//DistanceMode
