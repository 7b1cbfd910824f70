/*
 * Holds four noise values in an array that setNoise and clone copy, so a caller's array stays
 * apart, though getNoise hands out the live array.
 */
package smx.tracker.AppsKeystoneSim.SimulatorAPI;

/**
 * The noise the simulator adds to its measurements, four values.
 */
public class Noise implements Cloneable {
  private double[] noise = new double[4];

  public Noise() {
  }

  public double[] getNoise() {
    return noise;
  }

  public void setNoise(double[] noise) {
    this.noise = noise.clone();
  }

  public Object clone() {
    try {
      Noise copy = (Noise)super.clone();
      copy.noise = noise.clone();
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }
}
