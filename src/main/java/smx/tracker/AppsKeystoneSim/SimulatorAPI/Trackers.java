/*
 * Holds one simulated tracker's name, IP address, classmate, and a position and a rotation of
 * three values each. setAbsPosition replaces both arrays together with copies. clone copies both
 * arrays, so a copy's pose can change apart from the original, while the two getters return the
 * live arrays.
 */
package smx.tracker.AppsKeystoneSim.SimulatorAPI;

/**
 * A simulated tracker: its name, IP address, the target in its home nest (classmate), and its
 * position and rotation in the world frame.
 */
public class Trackers implements Cloneable {
  private String name = "";
  private String ipAddress = "";
  private String classmate = "";
  private double[] position = new double[3];
  private double[] rotation = new double[3];

  public Trackers() {
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getIPAddress() {
    return ipAddress;
  }

  public void setIPAddress(String ipAddress) {
    this.ipAddress = ipAddress;
  }

  public String getClassmate() {
    return classmate;
  }

  public void setClassmate(String classmate) {
    this.classmate = classmate;
  }

  public double[] getPosition() {
    return position;
  }

  public double[] getRotation() {
    return rotation;
  }

  /**
   * Both arguments must be non-null; if rotation is null, position has already been replaced
   * before the NullPointerException.
   */
  public void setAbsPosition(double[] position, double[] rotation) {
    this.position = position.clone();
    this.rotation = rotation.clone();
  }

  public Object clone() {
    try {
      Trackers copy = (Trackers)super.clone();
      copy.position = position.clone();
      copy.rotation = rotation.clone();
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }
}
