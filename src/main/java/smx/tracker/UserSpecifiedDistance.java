package smx.tracker;

/** Used to specify the user-entered value of distance is used during the measurement.
*/
public class UserSpecifiedDistance extends DistanceMode {
}
