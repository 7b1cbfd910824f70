package smx.tracker.AppsKeystoneSim.SimulatorAPI;

import java.util.LinkedList;

/**
 * What the SimulatorAPI application may change in a running simulated tracker. The simulator
 * hands an implementation to the application's constructor.
 */
public interface TrackerSimInterface {
  void setSimPosition(int index, Nest destNest);

  void setSimTrkPosition(double[] position, double[] rotation);

  void updateSimPosition();

  void setSimMaterialTempData(MaterialTemp materialTemp);

  void setSimNoiseData(Noise noise);

  /**
   * The three list setters take raw LinkedLists, so nothing checks their element types at compile
   * time.
   */
  void setSimNestList(LinkedList nestList);

  void setSimTargetList(LinkedList targetList);

  void setSimTrackerList(LinkedList trackerList);

  void setSimCurrentTarget(int listNumber);

  void setSimTargetBlocked(boolean blocking, Target target);

  void deleteSimTarget(Target target);

  void setSimCoordinate(int coordinate);
}
