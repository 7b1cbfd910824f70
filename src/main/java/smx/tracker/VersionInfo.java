package smx.tracker;

/** This class provides version info.
*/

public class VersionInfo {

/**
 * The four numbers are stored as given, with no ordering or range check.
 */
private int major, minor, minorMinor, build;
/**
 * This string is kept as given and may be null.
 */
private String special;

 /* For internal use only */
 VersionInfo(int major, int minor, int minorMinor, int build, String special) {
		this.major = major;
		this.minor = minor;
		this.minorMinor = minorMinor;
		this.build = build;
		this.special = special;
 }
/** Major number.
*/
 public int majorNumber() {
 		return major;
 }
/** Minor number.
*/
 public int minorNumber() {
 		return minor;
 }
/** Minor-minor number.
*/
 public int minorMinorNumber() {
 		return minorMinor;
 }
/** Build number.
*/
 public int buildNumber() {
 		return build;
 }
/** Special string.
*/
 public String specialStr() {
 		return special;
 }
}
