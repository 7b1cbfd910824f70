/*
 * Holds a simulated material temperature and an integer status as plain mutable fields, both zero
 * until set.
 */
package smx.tracker.AppsKeystoneSim.SimulatorAPI;

/**
 * The simulated material temperature and its status.
 */
public class MaterialTemp implements Cloneable {
  private double temperature = 0.0;
  private int status = 0;

  public MaterialTemp() {
  }

  public double getTemperature() {
    return temperature;
  }

  public void setTemperature(double temperature) {
    this.temperature = temperature;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  /**
   * Neither field is a reference, so the shallow copy from Object is already independent; the
   * catch is unreachable because the class implements Cloneable.
   */
  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }
}
