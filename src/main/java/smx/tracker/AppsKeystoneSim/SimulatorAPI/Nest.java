/*
 * Holds a nest's name, the name of its classmate and a three-element position. setAbsPosition and
 * clone copy the array, but getPosition returns the live array, so a caller that writes to it
 * changes this nest.
 */
package smx.tracker.AppsKeystoneSim.SimulatorAPI;

/**
 * A simulated nest: its name, the target it holds (classmate) and its position.
 */
public class Nest implements Cloneable {
  private String nestName = "";
  private String classmateName = "";
  private double[] position = new double[3];

  public Nest() {
  }

  public String getNestName() {
    return nestName;
  }

  public void setNestName(String nestName) {
    this.nestName = nestName;
  }

  public String getClassmateName() {
    return classmateName;
  }

  public void setClassmateName(String classmateName) {
    this.classmateName = classmateName;
  }

  public double[] getPosition() {
    return position;
  }

  public void setAbsPosition(double[] position) {
    this.position = position.clone();
  }

  public Object clone() {
    try {
      // super.clone copies only the reference to the position array, so it is replaced with a
      // copy; the two strings are immutable and need none.
      Nest copy = (Nest)super.clone();
      copy.position = position.clone();
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }
}
