/*
 * Holds a target's name, its classmate and a status string, all empty by default. All three fields
 * are immutable strings, so the shallow copy from Object yields a fully independent clone.
 */
package smx.tracker.AppsKeystoneSim.SimulatorAPI;

/**
 * A simulated target: its name, the nest that holds it (classmate) and its status ("Blocked" or
 * "").
 */
public class Target implements Cloneable {
  private String targetName = "";
  private String classmate = "";
  /**
   * Starts empty, the unblocked value of the two the class comment names.
   */
  private String targetStatus = "";

  public Target() {
  }

  public String getTargetName() {
    return targetName;
  }

  public void setTargetName(String targetName) {
    this.targetName = targetName;
  }

  public String getClassmate() {
    return classmate;
  }

  public void setClassmate(String classmate) {
    this.classmate = classmate;
  }

  public String getTargetStatus() {
    return targetStatus;
  }

  public void setTargetStatus(String targetStatus) {
    this.targetStatus = targetStatus;
  }

  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }
}
