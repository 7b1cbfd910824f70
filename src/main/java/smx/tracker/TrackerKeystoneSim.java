package smx.tracker;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.StringTokenizer;

import javax.swing.JFrame;

import smx.tracker.AppsKeystoneSim.SimulatorAPI.MaterialTemp;
import smx.tracker.AppsKeystoneSim.SimulatorAPI.Nest;
import smx.tracker.AppsKeystoneSim.SimulatorAPI.Noise;
import smx.tracker.AppsKeystoneSim.SimulatorAPI.Target;
import smx.tracker.AppsKeystoneSim.SimulatorAPI.TrackerSimInterface;
import smx.tracker.AppsKeystoneSim.SimulatorAPI.Trackers;

/**
 * <p>Description: Implement TrackerInterface for the Tracker Simulator.
 * This class simulates the basic functionality of a tracker system.</p>
 *
 **/
public class TrackerKeystoneSim implements TrackerInterface {
  private String ipAddress; //set by connect()
  private String userName; //set by connect()
  private String userPassword; //set by connect()
  private String fileName; //configuration file

  ////These variables are used for simulate current tracker status
  private boolean isConnected = false;
  private boolean isTrackingOn = false;
  private boolean isMotorOn = false;
  private boolean targetPresent = false;
  private boolean targetValid = false;
  private boolean isBacksight = false;
  private boolean isInitialized = false;
  /**
   * Starts as the 0.0381 SMR, the first entry of availableTargetType().
   */
  private TargetType targetType = new SMRTargetType(0.0381);
  private DistanceMode distanceMode;
  private Filter filterType;
  private ContinueTrigger conTrigger;

  private LinkedList trackerList; //all the TMR
  private LinkedList nestList; //all the Nest
  private LinkedList targetList; //all the Target
  private MaterialTemp materialTemp;
  private Noise noise; //Noise of tracker measuring: 4 value
  private Trackers tracker;

  private Target target;

  /**
   * 0 is Cartesian and 1 is spherical, as read from COORDINATE_SYSTEM_TYPE; any other file value
   * becomes 0.
   */
  private int coordinate; // coordinate system
  private int sampleNum;
  private int trackerIndex = 0;
  /**
   * Holds one of ADM_ONLY, INTERFEROMETER or INTERFEROMETER_SETBY_ADM. It starts as
   * INTERFEROMETER_SETBY_ADM while distanceMode is still null.
   */
  private int useADM = INTERFEROMETER_SETBY_ADM;
  private int accessLevel; ///0: standard ///1: administrator ///2: factory ///

  private double azimuth;
  private double zenith;

  /**
   * In the interferometer modes the reported distance is baseDistance + distanceDelta; in ADM-only
   * mode it is ADMDistance. workingDistance holds the last value derived.
   */
  private double distanceDelta;
  private double workingDistance;
  private double baseDistance;
  private double ADMDistance;

  /**
   * Spherical points queued by sendPoints and taken by receivePoints; guarded by this object's
   * monitor.
   */
  private ArrayList points = new ArrayList();
  /**
   * Set by the stop methods to end a read waiting in receivePoints, cleared by
   * startBkndMeasurePoint; guarded by this object's monitor.
   */
  private boolean pointsStopped = false;
  /**
   * One-time data store keyed by tag name; the keys are fixed by initDatabase.
   */
  private HashMap database = new HashMap();

  /**
   * The thread sleeping in executionDelay, or null; guarded by this object's monitor.
   */
  private Thread workingThread = null;

  private TrkSimInterfaceImplementer simInterface;
  /**
   * Null before connect() and after disconnect().
   */
  private AppRec[] appInfo;
  private DataTag[] tagList;

  ///////Distance Mode Name/////
  private final static int ADM_ONLY = 1;
  private final static int INTERFEROMETER = 2;
  private final static int INTERFEROMETER_SETBY_ADM = 3;

  ///////location of TMR///////
  public final static double[] TMR_LOCATION = {
      0.0, 0.75 * Math.PI, 140e-3};

  //access levels
  private static final int ACCESS_STANDARD = 0;
  private static final int ACCESS_ADMIN = 1;
  private static final int ACCESS_FACTORY = 2;
  /**
   * Used both by sampleRate() and for the observation time in readBkndMeasurePointData.
   */
  private static final int TRACKER_SAMPLES_PER_SECOND = 4000;

  static Class stringClass;
  static Class jFrameClass;
  static Class trackerSimInterfaceClass;
  static Class trackerClass;

  public TrackerKeystoneSim() {
    // The config file is read relative to the working directory. The order matters: loadData fills
    // the lists and the coordinate type, relocateNestList then needs both, and initDatabase
    // depends on neither.
    fileName = "temp.dat";
    simInterface = new TrkSimInterfaceImplementer();
    trackerList = new LinkedList();
    nestList = new LinkedList();
    targetList = new LinkedList();
    materialTemp = new MaterialTemp();
    noise = new Noise();
    tracker = new Trackers();
    target = new Target();

    loadData(fileName);
    relocateNestList(nestList);
    initDatabase();
  }

  /**
   * Connect to the Tracker System at the given IP address.
   * @param ipAddress String representation of the IP address
   * of the Tracker System
   * @param userName login name for accessing tracker
   * @param userPassword password to access tracker
   * @exception AlreadyConnectedException thrown if already connected.
   * @exception ConnectFailedException thrown if the connecton cannot be made.
   */
  public void connect(String ipAddress, String userName, String userPassword) throws TrackerException {
    if (isConnected)
      throw new AlreadyConnectedException();

    boolean foundIP = false;
    // The loop does not stop at a match, so with duplicate addresses the last tracker in the list
    // is used. A null ipAddress throws NullPointerException from equals, and an empty tracker list
    // always ends in ConnectFailedException.
    for (int i = 0; i < trackerList.size(); i++) {
      if (ipAddress.equals( ( (Trackers) trackerList.get(i)).getIPAddress())) {
        foundIP = true;
        trackerIndex = i;
      }
    }
    if (foundIP) {
      this.ipAddress = ipAddress;
      this.userName = userName;
      this.userPassword = userPassword;
      // Connecting does not re-run relocateNestList, so nest positions stay in the frame computed
      // at construction.
      tracker = (Trackers) trackerList.get(trackerIndex);
      target = new Target(); //remove the target, cuz we need to find a new one
      azimuth = 0.0; //beam orientation
      zenith = 0.0; //beam position
      ADMDistance = 0.0;
      baseDistance = 0.0;
      distanceDelta = 0.0;
      setAppInfo();
      isConnected = true;
    }
    else
      throw new ConnectFailedException("ipAddress not found");
  }

  /**
   * Disconnect from the tracker system.
   * @exception NotConnectedException thrown if the interface
   * is not connected.
   */
  public void disconnect() throws TrackerException {
    if (!isConnected)
      throw new NotConnectedException();

    tracker = new Trackers();
    target = new Target(); //remove the target, cuz we need to find a new one
    azimuth = 0.0; //beam orientation
    zenith = 0.0; //beam position
    ADMDistance = 0.0;
    baseDistance = 0.0;
    distanceDelta = 0.0;
    targetPresent = false;
    targetValid = false;
    // clearAppInfo throws InterfaceBusyException while any app is running. The resets above have
    // already happened by then, but isConnected stays true, so the apps must be stopped and
    // disconnect called again.
    clearAppInfo();

    isConnected = false;
  }

  /**
   * Send the tracker the given command. The simulator ignores it.
   * @param command specific command string
   * @param code specific command code in integer
   * @exception TrackerException general exception
   */
  public void trackerCommand(String command, int code) throws TrackerException {
    return;
  }

  /**
   * Initialize the tracker mechanics.
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public void initialize() throws TrackerException {
    initialize(true);
  }

  /**
   * Initialize the mechanics for the Interferometer. If the
   * flag is set to false, then it is all right to lose track
   * when performing the intialization.
   * @param loseTracking flag specifies whether tracking will be lost
   * @exception TrackerException general exception thrown if
   * the tracker is not ready to initialize.
   */
  public void initialize(boolean loseTracking) throws TrackerException {
    //if current is not ready to initialize
    if (!readyToInitialize(loseTracking)) {
      throw new TrackerException("Tracker is not ready.");
    }

    // An abort cuts this delay short, but the resets below still run and the tracker counts as
    // initialized.
    this.executionDelay(30000); //30 seconds delay for initialize
    azimuth = 0.0;
    zenith = 0.0;
    ADMDistance = 0.0;
    baseDistance = 0.0;
    distanceDelta = 0.0;

    targetPresent = false;
    targetValid = false;

    isInitialized = true;
    isMotorOn = true;
  }

  /**
   * Initialize the mechanics for the Interferometer.
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public void initializeSmart() throws TrackerException {
    initializeSmart(true);
  }

  /**
   * Initialize the mechanics for the Interferometer. If the
   * flag is set to false, then it is all right to lose track
   * when performing the intialization.
   * @param loseTracking flag specifies whether tracking will be lost
   * @exception TrackerException general exception thrown if
   * the tracker is not ready to initialize.
   */
  public void initializeSmart(boolean loseTracking) throws TrackerException {
    //if current is not ready to initialize
    if (!readyToInitialize(loseTracking)) {
      throw new TrackerException("Tracker is not ready.");
    }

    // Same behavior as initialize(boolean), including the 30 s delay.
    this.executionDelay(30000); //30 seconds delay for initializeSmart
    azimuth = 0.0;
    zenith = 0.0;
    ADMDistance = 0.0;
    baseDistance = 0.0;
    distanceDelta = 0.0;

    targetPresent = false;
    targetValid = false;

    isInitialized = true;
    isMotorOn = true;
  }

  /** Move the beam to the given position. The position is
   * listed in spherical coordinates.
   * A zenith in the range [-PI, 0] is treated as a backsight position
   * and converted to the equivalent frontsight angles.
   * @param azimuth azimuth angle in radians.
   * @param zenith zenith angle in radians
   * @param baseDistance the distance to become if no adjustment occurs
   * @param relative whether SET or CHANGE current position
   * @exception MotorStateException thrown if the tracker is not
   * initialized or the motors are off
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public void move(double azimuth, double zenith, double baseDistance, boolean relative) throws
      TrackerException {
    // Moves need both the initialized flag and the motors on; otherwise MotorStateException is
    // thrown and no state changes.
    if (isInitialized && isMotorOn) {
      // An abort shortens this delay, but the move still completes.
      executionDelay(2000);
      int frontOrBack = 0;
      // In relative mode the angles are offsets from the current beam angles, and baseDistance is
      // an offset from workingDistance. Example: workingDistance 2.0 and baseDistance 0.1 give a
      // new distance of 2.1.
      if (relative) {
        this.azimuth += azimuth;
        this.zenith += zenith;
        baseDistance += workingDistance;
      }
      else {
        this.azimuth = azimuth;
        this.zenith = zenith;
      }
      // Every move resets distance tracking: the delta is cleared, and the ADM, base and working
      // distances all take the requested distance before any target lookup can replace them.
      this.distanceDelta = 0.0;
      this.baseDistance = baseDistance;
      this.ADMDistance = baseDistance;
      this.workingDistance = baseDistance;

      targetPresent = false;
      targetValid = false;
      target = new Target(); //remove the target, cuz we need to find a new one

      //check if this is a front-sight or back-sight
      //this convertion is for the users, not for the simulator
      if ( (this.zenith >= -Math.PI) && (this.zenith <= 0.0)) {
        // A zenith in [-PI, 0], including exactly 0 and -PI, is a backsight request. Adding PI to
        // the azimuth and negating the zenith points the beam the same way in frontsight form, and
        // both angles are then wrapped into [-PI, PI]. Example: home(true) passes (PI, -0.75*PI),
        // which becomes azimuth IEEEremainder(2*PI, 2*PI) = 0 and zenith 0.75*PI, the frontsight
        // home angles, with isBacksight set.
        this.azimuth = this.azimuth + Math.PI;
        this.azimuth = Math.IEEEremainder(this.azimuth, (Math.PI * 2));
        this.zenith = -this.zenith;
        this.zenith = Math.IEEEremainder(this.zenith, (Math.PI * 2));
        isBacksight = true;
      }
      else
        isBacksight = false;

      //try to find out where is the target right now
      target = findCurrentTarget(this.azimuth, this.zenith);
      //if found current target
      if (!target.getTargetName().equals("")) {
        // A target was found at the new angles, so the beam snaps to its nest and the requested
        // angles and distance are replaced.
        setCurrentTargetPosition(baseDistance);

        targetPresent = true;
        targetValid = true;
      }
      //Otherwise, there is no target right now
      else {
        targetPresent = false;
        targetValid = false;
      }

    }
    else
      throw new MotorStateException("Tracker is not initialized");
  }

  //helper method
  //set current target position
  private void setCurrentTargetPosition(double baseDistance) {
    // Points the beam at the nest holding the current target. The loop does not stop at the first
    // hit, so if several nests name the same classmate the last one wins. If none does, the angles
    // and distances stay unchanged.
    Nest tempNest;
    for (int i = 0; i < nestList.size(); i++) {
      tempNest = (Nest) nestList.get(i);
      //use classmate to find one nest from nestlist, get destination azimuth zenith and distance
      if (tempNest.getClassmateName().equals(target.getTargetName())) {
        //set current destination of target
        //adjust azimuth zenith and distance delta
        azimuth = tempNest.getPosition()[0];
        zenith = tempNest.getPosition()[1];
        ADMDistance = tempNest.getPosition()[2]; //absolute measurement from ADM
        distanceDelta = 0.0;

        //CASE1&3:
        //if is ADMONLY, base distance should be current location distance
        //if is INTERFEROMETER_SETBY_ADM, base distance should be (current abs distance - delta)
        //since after movement delta location is 0
        //base distance becomes (current location distance - delta)=current absolute distance
        if ( (useADM == ADM_ONLY) || (useADM == INTERFEROMETER_SETBY_ADM)) {
          this.baseDistance = tempNest.getPosition()[2];
        }
        //CASE2:
        //base distance is the one passed in by the caller
        else if (useADM == INTERFEROMETER) {
          this.baseDistance = baseDistance;
        }

      }
    }
  }

  /**
   * Returns the target in the nest nearest the tracker among the nests lying close to the beam
   * line. It returns an empty Target, with name "", when there is none or when the nearest one is
   * Blocked. Nests and targets are linked both ways: a nest's classmate name is its target's name,
   * and a target's classmate is its nest's name. This lookup requires a non-empty nest classmate
   * and then matches the target classmate to the nest name.
   */
  private Target findCurrentTarget(double azimuth, double zenith) {
    double currentDistance = 0.0;
    int isFirstTime = 1;
    boolean found = false;
    Nest tempNest;
    Target tempTarget = new Target();
    double destAzm, destZnt, destDis; //destination
    for (int i = 0; i < nestList.size(); i++) {
      tempNest = (Nest) nestList.get(i);
      //check if there is a nest under current position
      destAzm = tempNest.getPosition()[0];
      destZnt = tempNest.getPosition()[1];
      destDis = tempNest.getPosition()[2];
      //angular deviation times the distance approximates
      //the offset on the surface
      double deviation = Math.sqrt(Math.pow( (azimuth - destAzm), 2) +
                                   Math.pow( (zenith - destZnt), 2)) * destDis;
      // The tolerance is fixed in length, so the allowed angle shrinks with range. Example: at
      // distance 2.0 the limit is 0.001 rad. An offset of 0.0008 rad gives 0.0016 and matches;
      // 0.0012 rad gives 0.0024 and does not.
      if (deviation <= 0.002) {
        if (tempNest.getClassmateName().equals("")) {
          if (!found) {
            found = false;
          }
        }
        else {
          //check if targetlist contains relevant classmate data
          for (int j = 0; j < targetList.size(); j++) {
            Target currentTarget = (Target) targetList.get(j);
            // Among matching nests the smallest distance wins. On a tie the nest earlier in
            // nestList is kept, because the comparison is strict.
            if (currentTarget.getClassmate().equals(tempNest.getNestName())) {
              //keep the nearest target
              if (isFirstTime == 1) {
                currentDistance = destDis;
                tempTarget = currentTarget;
                found = true;
                isFirstTime = 0;
              }
              else if (destDis < currentDistance) {
                currentDistance = destDis;
                tempTarget = currentTarget;
                found = true;
              }
            }
          }
        }
      }
    }

    // Only the nearest match is checked for blocking, so a blocked target hides an unblocked one
    // farther along the beam.
    if (found) {
      //if found target, and target is blocked then there is no target
      if (tempTarget.getTargetStatus().equals("Blocked")) {
        return new Target();
      }
      else {
        return tempTarget;
      }
    }
    else
      return new Target();
  }

  /**
   * Move the beam to the given position. The position is
   * listed in Cartesian coordinates.
   * @param x x-value
   * @param y y-value
   * @param z z-value
   * @param invertHeadOrientation if true then set the backsight orientation
   * @param relative whether SET or CHANGE current position
   * @exception MotorStateException thrown if the motors are off
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public void move(double x, double y, double z, boolean invertHeadOrientation,
                   boolean relative) throws TrackerException {
    // x, y and z are converted in the tracker's own frame, with no tracker pose applied. In
    // relative mode the resulting spherical values are added to the current ones.
    double[] SpherePositions = cartToSphere(x, y, z);

    if (invertHeadOrientation == true) {
      this.isBacksight = invertHeadOrientation;
    }
    this.move(SpherePositions[0], SpherePositions[1],
              SpherePositions[2], relative);
  }

  /**Send the tracker to the home position. The frontsight home
   * position is azimuth 0.0 degrees, zenith 135.0 degrees and distance .14m.
   * The backsight home position is azimuth 180.0 degrees,
   * zenith -135.0 degrees and distance .14m.
   * @param backsight if true then home at backsight position
   * else home at frontsight position
   * @exception MotorStateException thrown if the motors are off
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public void home(boolean backsight) throws TrackerException {
    if (backsight) {
      // -2.356194490192345 is -0.75*PI, 135 degrees, the same zenith magnitude as TMR_LOCATION.
      // move() turns this backsight call into the frontsight angles with isBacksight set.
      this.move(Math.PI, -2.356194490192345, 140e-3, false);
    }
    else {
      this.move(0.0, 2.356194490192345, 140e-3, false);
    }
  }

  /**Toggle the sight orientation from backsight to frontsight
   * or vice versa.
   * @exception MotorStateException thrown if the motors are off
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public void toggleSightOrientation() throws TrackerException {
    if (isInitialized && isMotorOn) {
      executionDelay(2000);
      // Only the flag flips. The beam angles stay as they are, and later point readings switch to
      // the other reporting form.
      isBacksight = !isBacksight;
    }
    else
      throw new MotorStateException("Tracker is not initialized");
  }

  /**Returns whether fron sight or back orientation
   * is active
   * @return true if the beam is in back orientation mode.
   * false if the beam is in front orientation mode.
   * @exception TrackerException general exception
   */
  public boolean backsightOrientation() throws TrackerException {
    return isBacksight;
  }

  /**Search for a SMR target within a given square window
   * using the passed in distance.
   * @param windowSize in +/- meters
   * @param baseDistance +/- meters
   * @exception MotorStateException thrown if the motors are off
   * @exception NoTargetException thrown if the target is not found in
   * the given window.
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public void search(double windowSize, double baseDistance) throws
      TrackerException {
    //we need to find the nearest target
    //we will use minimum length to decide which target is nearest
    //use Math.atan(windowSize/baseDistance) to limit search area
    double azimuth_nearest;
    double zenith_nearest;
    double distance_nearest;
    double length_nearest;
    double length_temp;
    double azimuth_high;
    double azimuth_low;
    double zenith_high;
    double zenith_low;
    boolean isFirstTime = true;
    boolean found = false;
    Nest tempNest;
    Target tempTarget = new Target();

    if (isInitialized && isMotorOn) {
      // If a target is already present the call returns at once and leaves the distances
      // untouched.
      if (targetPresent) {
        return; //if currently found a target then don't need to search here
      }
      else {

        // The distances are set before scanning, so they keep these values even when the search
        // then throws NoTargetException.
        this.baseDistance = baseDistance;
        this.distanceDelta = 0.0;
        this.ADMDistance = baseDistance;
        //use minimum length to decide nearest target
        azimuth_nearest = 0.0;
        zenith_nearest = 0.0;
        distance_nearest = 0.0;
        length_nearest = 0.0; //value for initialize
        length_temp = 0.0; //temperary value for comparasion of length
        //setup search area parameter
        azimuth_high = azimuth + Math.atan(windowSize / baseDistance);
        azimuth_low = azimuth - Math.atan(windowSize / baseDistance);
        zenith_high = zenith + Math.atan(windowSize / baseDistance);
        zenith_low = zenith - Math.atan(windowSize / baseDistance);

        //check nest one by one
        for (int i = 0; i < nestList.size(); i++) {
          tempNest = new Nest();
          tempNest = (Nest) nestList.get(i);
          //special case: this nest doesn't contain any target information
          if ( ( (tempNest.getClassmateName()).equals(""))) {
          }

          //target nest must be within the window
          else if ( ( (tempNest.getPosition() [0] <= azimuth_high) &&
                      (tempNest.getPosition() [0] >= azimuth_low)) &&
                   ( (tempNest.getPosition() [1] <= zenith_high) &&
                    (tempNest.getPosition() [1] >= zenith_low))) {
            // Unlike findCurrentTarget, this picks the nest nearest in angle to the current beam,
            // not the one nearest in range.
            length_temp = Math.sqrt(Math.pow(tempNest.getPosition() [0] -
                                              azimuth, 2) +
                                    Math.pow(tempNest.getPosition() [1] -
                                             zenith, 2));
            //first time does not do evaluation
            if (isFirstTime) {
              azimuth_nearest = tempNest.getPosition() [0];
              zenith_nearest = tempNest.getPosition() [1];
              distance_nearest = tempNest.getPosition() [2];
              length_nearest = length_temp;
              // The target is the one whose classmate names this nest; the last match in
              // targetList is taken. If none matches, tempTarget keeps what an earlier nest set,
              // or the empty Target.
              for (int j = 0; j < targetList.size(); j++) {
                Target currentTarget = (Target) targetList.get(j);
                if (currentTarget.getClassmate().equals(tempNest.getNestName())) {
                  tempTarget = currentTarget;
                }
              }
              isFirstTime = false;
            }
            //if length change is less than old value
            else if (length_temp < length_nearest) {
              azimuth_nearest = tempNest.getPosition() [0];
              zenith_nearest = tempNest.getPosition() [1];
              distance_nearest = tempNest.getPosition() [2];
              length_nearest = length_temp;
              for (int j = 0; j < targetList.size(); j++) {
                Target currentTarget = (Target) targetList.get(j);
                if (currentTarget.getClassmate().equals(tempNest.getNestName())) {
                  tempTarget = currentTarget;
                }
              }
            }
            //remark that we found a target
            found = true;
          }
        }

        if (found) {
          azimuth = azimuth_nearest;
          zenith = zenith_nearest;
          //global setting
          if ( (useADM == ADM_ONLY) || (useADM == INTERFEROMETER_SETBY_ADM)) {
            // ADMDistance always takes the nest distance. baseDistance does too, except in
            // INTERFEROMETER mode, where the caller's value is kept.
            this.ADMDistance = distance_nearest;
            this.baseDistance = distance_nearest;
          }
          else if (useADM == INTERFEROMETER) {
            this.ADMDistance = distance_nearest;
            this.baseDistance = baseDistance;
          }
          this.target = tempTarget;

          targetPresent = true;
          targetValid = true;
        }
        //if cannot be found, set target present and locate invalid
        //send NoTargetException
        else {
          targetPresent = false;
          targetValid = false;
          this.target = new Target();
          throw new NoTargetException("Target not found");
        }
      }
    }
    else
      throw new MotorStateException("Tracker is not initialized");
  }

  /**Search for a SMR target within a given square window
   * using the current working distance.
   * if the search fails throw a <code>NoTargetException</code>
   * @param windowSize
   * @exception NoTargetException thrown if the target is not found in
   * the given window.
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public void search(double windowSize) throws TrackerException {
    // workingDistance starts at 0.0 and is set by move() and by reading measure points. At 0.0 any
    // positive window opens to PI/2 each way.
    search(windowSize, this.workingDistance);
  }

  /**Turn on or off the motors.
   * @param motorsOn if true turn on the motors
   * if false turn off the motors.
   * @exception MotorStateException the tracker is in the wrong state to allow
   * for turning on the motors. The tracker must be initialized before the
   * motors can be turned on.
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  //tracker must be initialized
  public void changeMotorState(boolean motorsOn) throws TrackerException {
    // Turning the motors on or off requires only that initialize() has run; the connection is not
    // checked.
    if (!isInitialized) {
      throw new MotorStateException("Tracker is not initialized");
    }
    else {
      isMotorOn = motorsOn;
    }

  }

  /**Turn on or off the tracking.
   * @param trackingOn if true turn on the tracking
   * if false turn off the tracking.
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public void changeTrackingState(boolean trackingOn) throws TrackerException {
    isTrackingOn = trackingOn;
  }

  /**Change the distance measure.
   * @param gauge specifies the distance measuring mode.
   * @exception UnsupportedFeatureException thrown if this feature
   * is not supported by the tracker.
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public void changeDistanceMeasureMode(DistanceMode gauge) throws
      TrackerException {
    // Each mode sets useADM, which decides how later moves, searches and point reads derive
    // distance. distanceMode stays null until this is first called, although useADM starts as
    // INTERFEROMETER_SETBY_ADM.
    if (gauge instanceof InterferometerOnly) {
      useADM = INTERFEROMETER;
      // In interferometer-only mode a blocked current target makes the location invalid; otherwise
      // targetValid is left as it was.
      if (target.getTargetStatus().equals("Blocked")) {
        targetValid = false;
      }
      distanceMode = gauge;
    }
    else if (gauge instanceof InterferometerSetByADM) {
      useADM = INTERFEROMETER_SETBY_ADM;
      Nest tempNest;
      tempNest = new Nest();
      // The loop stops on the nest whose classmate is the current target's name. With no match it
      // ends on the last nest. With no current target, the empty name matches the first nest that
      // has no classmate, and that nest's distance is used.
      for (int i = 0; i < nestList.size(); i++) {
        tempNest = (Nest) nestList.get(i);

        if ( (tempNest.getClassmateName()).equals(target.getTargetName())) {
          break;
        }
      }
      baseDistance = tempNest.getPosition() [2]; //interferometer distance
      ADMDistance = tempNest.getPosition() [2]; //absolute measurement from ADM
      distanceDelta = 0.0;
      targetValid = true;
      distanceMode = gauge;
    }
    else if (gauge instanceof ADMOnly) {
      useADM = ADM_ONLY;
      // ADM-only mode marks the location valid even when no target is present. Point reads still
      // report state 2 in that case, because targetPresent is checked first.
      targetValid = true;
      distanceMode = gauge;
    }
    else {
      throw new UnsupportedFeatureException("Mode is not supported");
    }
  }

  /**Change the target type for measuring.
   * @param type defines the target type to be measured e.g. SMR, Mirror.
   * @exception UnsupportedFeatureException thrown if this feature
   * is not supported by the tracker.
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public void changeTargetType(TargetType type) throws TrackerException {
    // Only SMR and mirror types are accepted; the diameter inside an SMR type is not checked.
    if ( (type instanceof SMRTargetType)
        || (type instanceof MirrorTargetType)) {
      targetType = type;
    }
    else {
      throw new UnsupportedFeatureException("Mode is not supported");
    }
  }

  /**Return the current target type being measured.
   * @return TargetType object that describes the target
   */
  public TargetType targetType() {
    return targetType;
  }

  /**Return the current distance measuring mode.
   * @return The Gauge object which describes the mode
   */
  public DistanceMode distanceMeasureMode() {
    return this.distanceMode;
  }

  /**Return the alarm history.
   * @return always <b>null</b> for the simulator.
   */
  public Alarm[] alarmHistory() {
    return null;
  }

  /**Return the status history.
   * @return always <b>null</b> for the simulator.
   */
  public Status[] statusHistory() {
    return null;
  }

  /**Return the diagnotics history.
   * @return always <b>null</b> for the simulator.
   */
  public Diagnostic[] diagnosticHistory() {
    return null;
  }

  /**
   * Abort Measurement and Device Positioning.
   */
  public synchronized void abort() {
      // With no delay in progress this returns at once. Otherwise wait() gives up the monitor so
      // the finally block in executionDelay can enter it. Any notifyAll() on this object ends the
      // wait, including the ones in sendPoints, receivePoints and the stop methods.
      if (null != workingThread) {
          workingThread.interrupt();
          try {wait();} catch (InterruptedException ie) {;}
      }
  }


  public int sampleRate() throws TrackerException {
    return TRACKER_SAMPLES_PER_SECOND;
  }

  /**Start Measuring the ActiveTrigger
   * @param mCfg configuration information
   * @param gList array of data sources
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public void startMeasure(MeasureCfg mCfg, DataTag[] gList) throws
      TrackerException {
    startBkndMeasure(mCfg, gList);
  }

  /**Read the ActiveTrigger measurements from the tracker.
   * @param minNum the minumum number of measurements to read.
   * @return array of data streams from the tracker
   * @exception NoDataAvailableException thrown if the measurements are
   * not available.
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public MeasureData[] readMeasureData(int minNum) throws TrackerException {
    return readBkndMeasureData(minNum);
  }

  /**
   * Halt measuring the ActiveTrigger.
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public synchronized void stopMeasure() throws TrackerException {
  }

  public void startMeasurePoint(MeasureCfg mCfg) throws TrackerException {
    startBkndMeasurePoint(mCfg);
  }

  public MeasurePointData[] readMeasurePointData(int minNum) throws
      TrackerException {
    MeasurePointData[] data = new MeasurePointData[minNum];
    return readBkndMeasurePointData(minNum);
  }

  public synchronized void stopMeasurePoint() throws TrackerException {
      // Ends a read waiting in receivePoints, interrupts any delay in progress and waits for it to
      // end. Queued points are then dropped, so a later DistanceTrigger read starts with an empty
      // queue.
      pointsStopped = true;
      notifyAll();
      if (null != workingThread) {
          workingThread.interrupt();
          try {wait();} catch (InterruptedException ie) {;}
      }
    if (this.points.size() != 0) {
        points.clear();
    }
  }

  public synchronized void startBkndMeasure(MeasureCfg mCfg, DataTag[] gList) throws
      TrackerException {
    // Only the tag array is kept, by reference; mCfg is ignored. Reads use these tags until the
    // next call.
    tagList = gList;
  }

  /**Read the background measurements from the tracker.
   * @param minNum the minumum number of measurements to read.
   * @return array of data streams from the tracker
   * @exception NoDataAvailableException thrown if the tags are
   * missing or unknown.
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public MeasureData[] readBkndMeasureData(int minNum) throws TrackerException {
    // A negative minNum throws NegativeArraySizeException. Zero returns an empty array, still
    // after the 2 s delay. Before any startBkndMeasure, tagList is null and readOneTimeData throws
    // NoDataAvailableException.
    MeasureData[] data = new MeasureData[minNum];
    Object[] values;

    values = readOneTimeData(tagList);
    executionDelay(2000);

    // Every entry is built from the same value array, read once before the delay. Only the
    // timestamp is taken per entry, in seconds; for example, 1500 ms becomes 1.5.
    for (int i = 0; i < minNum; i++) {
      data[i] = new MeasureData(System.currentTimeMillis() / 1000.0,
                                values, null);
    }

    return data;
  }

  public void stopBkndMeasure() throws TrackerException {
  }

  public synchronized void startBkndMeasurePoint(MeasureCfg mCfg) throws
      TrackerException {
    // Settings are stored in the order they are checked. sampleNum is set first, and an
    // unsupported filter throws after conTrigger has already been replaced.
    ContinueTrigger contin = mCfg.getContinueTrigger();
    Filter filt = mCfg.getFilter();
    this.sampleNum = mCfg.getSamplesPerObservation();
    this.pointsStopped = false;

    if ( (contin instanceof IntervalTrigger) ||
        (contin instanceof DistanceTrigger) ||
        (contin instanceof NullContinueTrigger) ||
        (contin instanceof ExternalContinueTrigger)) {
      this.conTrigger = contin;
    }
    else {
      throw new UnsupportedFeatureException("Unknown continue trigger");
    }

    if ( (filt instanceof AverageFilter) || (filt instanceof NullFilter) ||
        (filt instanceof StdDevFilter) || (filt instanceof AdaptiveFilter)) {
      this.filterType = filt;
    }
    else {
      throw new UnsupportedFeatureException("Filter is not supported");
    }
  }

  public MeasurePointData[] readBkndMeasurePointData(int minNum) throws
      TrackerException {
    double a, zen, len;
    int pointState;

    double[] measuredData = new double[3];
    Random rand = new Random();

    // In ADM-only mode the working distance is ADMDistance; in the interferometer modes it is
    // baseDistance + distanceDelta. Example: base 2.0 and delta 0.3 give 2.3. The result is kept
    // in workingDistance for relative moves and for search(windowSize).
    if (useADM == ADM_ONLY) {
      this.workingDistance = ADMDistance;
    }
    else {
      this.workingDistance = this.baseDistance + this.distanceDelta;
    }

    //calculate the generating point
    //ex: a, z & workingDistance
    a = this.azimuth;
    zen = this.zenith;
    len = this.workingDistance;

    // Noise values: [0] is the angle half-width, [1] the distance half-width and [2] the per-axis
    // Cartesian half-width; [3] is not read here. Each draw is uniform in [-n, n). Example:
    // noise[1] = 0.0001 keeps the distance within 0.0001 of len before the Cartesian noise is
    // added.
    if (targetPresent == true) {
      //add angular and distance noise
      double noisyAzimuth = a + noise.getNoise() [0] * (rand.nextDouble() * 2 - 1);
      double noisyZenith = zen + noise.getNoise() [0] * (rand.nextDouble() * 2 - 1);
      double[] cartValue = this.sphereToCart(noisyAzimuth, noisyZenith,
          len + noise.getNoise() [1] * (rand.nextDouble() * 2 - 1));

      //add noise on the cartesian position
      double x = cartValue[0] + noise.getNoise() [2] * (rand.nextDouble() * 2 - 1);
      double y = cartValue[1] + noise.getNoise() [2] * (rand.nextDouble() * 2 - 1);
      double z = cartValue[2] + noise.getNoise() [2] * (rand.nextDouble() * 2 - 1);

      //convert into spherical value
      measuredData = this.cartToSphere(x, y, z);
      // Converting back to spherical spreads the Cartesian noise into all three reported values.
      a = measuredData[0];
      zen = measuredData[1];
      len = measuredData[2];

      //in case of the backsight orientation
      //transferring data
      if (isBacksight) {
        // Backsight readings are reported in the caller's backsight form, the reverse of the
        // conversion in move(). Example: a beam at (0, 0.75*PI) in backsight reports azimuth
        // IEEEremainder(PI, 2*PI) = PI and zenith -0.75*PI, the values home(true) was called with.
        // With noise, an azimuth near PI can come back as a value near -PI.
        a = Math.IEEEremainder(a + Math.PI, 2 * Math.PI);
        zen = Math.IEEEremainder( -zen, 2 * Math.PI);
      }
    }
    else {
      // With no target all three values are 0.0, and pointState below is 2.
      a = 0.0;
      zen = 0.0;
      len = 0.0;
    }

    //check PointState
    if ( (targetPresent == true) && (targetValid == true))
      pointState = MeasurePointData.DATA_ACCURATE;
    else if ( (targetPresent == true) && (targetValid == false))
      pointState = MeasurePointData.DATA_INACCURATE;
    else
      pointState = MeasurePointData.DATA_ERROR;

    // pointState is 0 for a present and valid target, 1 for present but invalid, and 2 for no
    // target. Every point in one call gets the same state. Apart from DistanceTrigger reads, every
    // point also gets the same angles and distance.
    MeasurePointData[] data = new MeasurePointData[minNum];

    //generate data
    if (conTrigger instanceof NullContinueTrigger) {
      for (int i = 0; i < minNum; i++) {
        //duration of one observation in milliseconds
        this.executionDelay(this.sampleNum / (TRACKER_SAMPLES_PER_SECOND / 1000));
        data[i] = new MeasurePointData(System.currentTimeMillis() / 1000.0,
                                       a, zen, len, pointState,
                                       null);
      }
    }
    else if (conTrigger instanceof IntervalTrigger) {
      double observationRate =
          ( (IntervalTrigger) conTrigger).getObservationRate();
      for (int i = 0; i < minNum; i++) {
        // The observation rate is treated as seconds between observations and truncated to whole
        // milliseconds. Example: 0.25 gives 250 ms, and 0.0004 gives 0.
        this.executionDelay( (int) (observationRate * 1000)); //millisecond
        data[i] = new MeasurePointData(System.currentTimeMillis() / 1000.0,
                                       a, zen, len, pointState,
                                       null);
      }
    }
    else if (conTrigger instanceof DistanceTrigger) {
      for (int i = 0; i < minNum; i++) {
        //tmpMeasureData limited use for receiving temperary data
        double[] tmpMeasuredData = new double[3];
        // Blocks until sendPoints() has queued a point, taking points in the order they were
        // queued. They are reported as queued, without noise or backsight conversion. A stop
        // method ends the wait, and this read, with NoDataAvailableException.
        tmpMeasuredData = this.receivePoints();
        data[i] = new MeasurePointData(System.currentTimeMillis() / 1000.0,
                                       tmpMeasuredData[0],
                                       tmpMeasuredData[1],
                                       tmpMeasuredData[2], pointState, null);
      }
    }

    // For ExternalContinueTrigger, or before startBkndMeasurePoint has set a trigger, no branch
    // runs and every slot in the returned array is null.
    return data;
  }

  /**
   * Ends a read waiting in receivePoints, then does as abort(): interrupts the delay and waits for
   * it to end. Unlike stopMeasurePoint, queued points are kept.
   */
  public synchronized void stopBkndMeasurePoint() throws TrackerException {
      pointsStopped = true;
      notifyAll();
      if (null != workingThread) {
          workingThread.interrupt();
          try {wait();} catch (InterruptedException ie) {;}
      }
  }

  /**Start up the async messaging stream.
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public synchronized void startAsync() throws TrackerException {
  }

  /**Stop the async messaging stream.
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public synchronized void stopAsync() throws TrackerException {
  }

  /**Read an async message from the tracker.
   * @return never returns for the simulator.
   * @exception NoDataAvailableException always thrown, there is no data.
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public AsyncMsg readAsyncMsg() throws TrackerException {
    throw new NoDataAvailableException();
  }

  /**Write data to ONETIME stream.
   * @param tagList list of tags to be written
   * @param dataList the data to be written
   * @exception NoDataAvailableException thrown if cannot be
   * written
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public synchronized void writeOneTimeData(DataTag[] tagList, Object[] dataList) throws
      TrackerException {
    int length;

    if (null == tagList) {
      throw new NoDataAvailableException();
    }
    length = tagList.length;

    // Only keys created by initDatabase can be written. An unknown tag throws, but tags before it
    // in the array have already been stored. dataList needs at least as many entries as tagList,
    // or indexing it throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < length; i++) {
      String key = tagList[i].getName();

      if (!database.containsKey(key)) {
        throw new NoDataAvailableException();
      }
      // The stored object is replaced as given, with no type check. initDatabase stores Double
      // values and a few Long status words.
      database.put(key, dataList[i]);
    }
  }

  /**Read one time streamed data.
   * @param tagList list of tags to be returned
   * @return Object[] list of the values stored for the tags
   * @exception NoDataAvailableException thrown if the tags are
   * missing or unknown
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public synchronized Object[] readOneTimeData(DataTag[] tagList) throws
      TrackerException {
    int length;
    Object[] outData;

    if (null == tagList) {
      throw new NoDataAvailableException();
    }
    length = tagList.length;
    outData = new Object[length];

    // Fails on the first unknown tag and returns nothing. An empty tagList returns an empty array.
    for (int i = 0; i < length; i++) {
      String key = tagList[i].getName();

      if (!database.containsKey(key)) {
        throw new NoDataAvailableException();
      }
      outData[i] = database.get(key);
    }

    return outData;
  }

  /** Return true if the interface is connected.
   * @return true if the interface if connected else false
   * @exception TrackerException general exception
   */
  public boolean connected() throws TrackerException {
    return this.isConnected;
  }

  /** Return true if the target is present. False
   * is returned if no target is present.
   * @return true if a target is present
   * @exception TrackerException general exception
   */
  public boolean targetPresent() throws TrackerException {
    return this.targetPresent;
  }

  /** Return true if the target location is valid. False
   * if the location of the target is invalid.
   * @return true if the location of the target is valid
   * @exception TrackerException general exception
   */
  public boolean targetLocationValid() throws TrackerException {
    return this.targetValid;
  }

  /** Return true if the motors are on. False
   * if the motors are off.
   * @return true if the motors are on
   * @exception TrackerException general exception
   */
  public boolean motorsOn() throws TrackerException {
    return this.isMotorOn;
  }

  /** Return true if the Interferometer has been initialized.
   * If the Interferometer has not been initialized then
   * return false.
   * @return true if the Interferometer has been initialized
   * @exception TrackerException general exception
   */
  public boolean initialized() throws TrackerException {
    return initialized(true);
  }

  /** Return true if the Interferometer has been initialized.
   * The flag is ignored by the simulator.
   * @param loseTracking if tracking should be lost
   * @return true if the Interferometer has been initialized
   * @exception TrackerException general exception
   */
  public boolean initialized(boolean loseTracking) throws TrackerException {
    return this.isInitialized;
  }

  /** Return true if the tracker is in the tracking mode. False
   * if the tracker is not in the tracking mode.
   * @return true if the device is in the trakcing mode.
   * @exception TrackerException general exception
   */
  public boolean trackingOn() throws TrackerException {
    return this.isTrackingOn;
  }

  /** Return true if the tracker device is ADM capable. False
   * if the tracker is not ADM capable.
   * @return true if the device is ADM capable
   * @exception TrackerException general exception
   */
  public boolean admCapable() throws TrackerException {
    return true;
  }

  /**ADM-Only mode is capable*/
  public boolean admOnlyCapable() {
    return true;
  }

  /**Return true if the tracker device is Interferometer capable. False
   * if the tracker is not interferometer capable.
   * @return true if the device is interferometer capable
   * @exception TrackerException general exception
   */
  public boolean interferometerCapable() throws TrackerException {
    return true;
  }

  /**Return true if the tracker device is Level capable. False
   * if the tracker is not level capable.
   * @return true if the device is level capable
   * @exception TrackerException general exception
   */
  public boolean levelCapable() throws TrackerException {
    //always return true
    return true;
  }

  /**Measure the level orientation for the tracker. The orientation
   * reported is the current orientation of the tracker. The tracker
   * must be initialized and the motors on.
   * @return LevelData structure which specifies
   * the orientation of the tracker
   * @exception InternalDeviceFailureException thrown if the level
   * is out of range.
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public LevelData measureLevel() throws TrackerException {
    double rx, ry, rz;
    //check motor state
    if (isInitialized && isMotorOn) {
      executionDelay(30000); //30 seconds delay for measureLevel
      // Only rx and ry are range-checked; rz is ignored and reported as 0. Example: rx 0.03 rad,
      // about 1.7 degrees, passes; 0.04 rad fails.
      rx = tracker.getRotation() [0];
      ry = tracker.getRotation() [1];
      rz = tracker.getRotation() [2];
      //limit is 2 degrees in radians
      if ( ( (rx <= 0.03490658503988659) && (rx >= -0.03490658503988659)) &&
          ( (ry <= 0.03490658503988659) && (ry >= -0.03490658503988659))) {
        return new LevelData(rx, ry,0);

      }
      else {
        throw new InternalDeviceFailureException("Level fall out of range");
      }
    }
    else {
      throw new MotorStateException("Tracker is not initialized");
    }
  }

  /**Measure the material temperature.
   * @return the material temperature in a TemperatureData structure.
   * The reading is accepted if the sensor status is 0 or 64.
   * @exception InternalDeviceFailureException thrown if the
   * sensor status is any other value.
   * @exception TrackerException general exception
   */
  public MaterialTemperatureData measureMaterialTemperature() throws
      TrackerException {
    // The status is compared with Math.pow(2, 6), exactly 64.0, so only 0 and 64 pass. For
    // example, 65 fails even though bit 6 is set.
    if (0 == this.materialTemp.getStatus() ||
        this.materialTemp.getStatus() == Math.pow(2,6) ) {
      return new MaterialTemperatureData(this.materialTemp.getTemperature(), 1);
    }
    else
      throw new InternalDeviceFailureException("Sensor error");
  }

  /**Start the indicated application and return the matched class
   * that implements the TrackerApp interface.
   * @param appName name of the application to start
   * @param prefs parameters for the app
   * @param t tracker interface passed to the app
   * @param f the GUI frame under which the window should be drawn
   * @return TrackerApp The TrackerApp interface to the intended application
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public TrackerApp startApplication(String appName, String prefs, Tracker t,
                                     JFrame f) throws TrackerException {

    Class[] parmClasses = new Class[3];
    TrackerApp app;

    // appInfo exists only while connected, so this check must come before findAppInfo. An unknown
    // name throws ApplicationFailedException there, and an app that is already running cannot be
    // started a second time.
    if (!isConnected) {
      throw new NotConnectedException();
    }
    AppRec ar = findAppInfo(appName);
    if (ar.isSet()) {
      throw new ApplicationFailedException("Application already running");
    }
    try {
      // SimulatorAPI gets a fourth constructor argument, a new TrkSimInterfaceImplementer. As an
      // inner class it acts on this simulator's fields, so the app can change the nests, targets
      // and tracker of this instance.
      if (ar.appName.equals("SimulatorAPI")) {
        parmClasses = new Class[4];
        // The Class objects are cached in static fields shared by all instances. classForName
        // turns a class that cannot be found into NoClassDefFoundError, which none of the catch
        // blocks below handles.
        parmClasses[0] = (stringClass == null) ?
            (stringClass = classForName("java.lang.String")) : stringClass;
        parmClasses[1] = (trackerClass == null) ?
            (trackerClass = classForName("smx.tracker.Tracker")) : trackerClass;
        parmClasses[2] = (jFrameClass == null) ?
            (jFrameClass = classForName("javax.swing.JFrame")) : jFrameClass;
        parmClasses[3] = (trackerSimInterfaceClass == null) ?
            (trackerSimInterfaceClass =
             classForName("smx.tracker.AppsKeystoneSim.SimulatorAPI.TrackerSimInterface")) :
            trackerSimInterfaceClass;
        Constructor c =
            Class.forName(ar.fullyQualifiedName).getConstructor(parmClasses);
        Object[] parm = new Object[4];
        parm[0] = prefs;
        parm[1] = t;
        parm[2] = f;
        parm[3] = new TrkSimInterfaceImplementer();
        app = (TrackerApp) c.newInstance(parm);
      }
      else {
        parmClasses = new Class[3];
        parmClasses[0] = (stringClass == null) ?
            (stringClass = classForName("java.lang.String")) : stringClass;
        parmClasses[1] = (trackerClass == null) ?
            (trackerClass = classForName("smx.tracker.Tracker")) : trackerClass;
        parmClasses[2] = (jFrameClass == null) ?
            (jFrameClass = classForName("javax.swing.JFrame")) : jFrameClass;
        Constructor c =
            Class.forName(ar.fullyQualifiedName).getConstructor(parmClasses);
        Object[] parm = new Object[3];
        parm[0] = prefs;
        parm[1] = t;
        parm[2] = f;
        app = (TrackerApp) c.newInstance(parm);
      }
      // The record is marked running only after construction succeeds, so a failed start leaves
      // the name free to start again. A class that does not implement TrackerApp throws
      // ClassCastException from the cast above, and that is not caught here.
      ar.set(app);
    }
    catch (ClassNotFoundException e) {
      throw new ApplicationFailedException("Class not found");
    }
    catch (java.lang.IllegalAccessException e) {
      throw new ApplicationFailedException("Illegal access");
    }
    catch (InstantiationException e) {
      throw new ApplicationFailedException("Instantiation failed");
    }
    catch (NoSuchMethodException e) {
      throw new ApplicationFailedException("Could not get constructor");
    }
    catch (InvocationTargetException e) {
      throw new ApplicationFailedException("Could not inovoke application");
    }
    return app;
  }

  /**Modify application parameters for the application
   * @param appName Name of application to modify
   * @param prefs parameters to be passed to the app
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public void modifyApplication(String appName, String prefs) throws
      TrackerException {
    synchronized (this) {
      // Does nothing when the app is not running; an unknown name still throws.
      AppRec ar = findAppInfo(appName);
      if (ar.isSet()) {
        ar.app.modifyParameters(prefs);
      }
    }
  }

  /**Stop the named tracker application. This method will throw
   * an <code>ApplicationFailedException</code>
   * if the appName is not in my list.
   * @param appName Name of application to stop
   * @return TrackerApp representing the closed application. If
   * the application has not been started, as indicated in startedApplications()
   * method, then a <b>null</b> will be returned.
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public TrackerApp stopApplication(String appName) throws TrackerException {
    return stopApplication(appName, true);
  }

  /**Find the app information for a given app name
   */
  private AppRec findAppInfo(String appName) throws TrackerException {
    // Linear search by exact name; reaching the end means the name is unknown. appInfo must not be
    // null, which is the case only while connected.
    int x = 0;
    while (x < appInfo.length && !appName.equals(appInfo[x].appName)) {
      x++;
    }
    if (appInfo.length == x) {
      throw new ApplicationFailedException("Unknown application name");
    }
    return appInfo[x];
  }

  /**
   * This method will stop the application called <code>appName</code>.
   * The <code>TrackerApp</code> that represents the application is then
   * cleared.
   * @param requireConnected if true then if the <code>TrackerInterface</code>
   * is not connected then a <code>NotConnectedException</code> will be thrown
   * @return the stopped application, or null if it was not running
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public TrackerApp stopApplication(String appName, boolean requireConnected) throws
      TrackerException {
    if (requireConnected && !isConnected) {
      throw new NotConnectedException();
    }
    AppRec ar = findAppInfo(appName); //will throw exception instead of returning
    if (!ar.isSet()) {
      return null;
    }
    // The app reference is kept before localStopApplication clears the record, so it can still be
    // returned.
    TrackerApp app = ar.app;
    localStopApplication(ar);
    return app;
  }

  /**
   * Helper method to stop an application and clear the app out.
   */
  private void localStopApplication(AppRec ar) {
    // stop() runs first. If it throws, clear() is skipped and the record still counts as running.
    ar.app.stop();
    ar.clear();
  }

  /**
   * Initialize the list of applications that are allowed to be
   * started. This method will setup the list returned by the <code>
   * availableApplications</code> call.
   * @exception TrackerException general exception.
   */
  private void setAppInfo() throws TrackerException {
    // appInfo is always null here: either before the first connect, or after a disconnect whose
    // clearAppInfo succeeded. So no running app's record is ever dropped. startApplication picks
    // the four-argument constructor by the name SimulatorAPI.
    appInfo = new AppRec[9];
    appInfo[0] = new AppRec("SimulatorAPI",
                            "smx.tracker.AppsKeystoneSim.SimulatorAPI.SimulatorAPI");
    appInfo[1] = new AppRec("TrackerPad",
                            "smx.tracker.apps4xxx.trackerpad.TrackerPad");
    appInfo[2] = new AppRec("CompIT",
                            "smx.tracker.appskeystone.compit.CompIT");
    appInfo[3] = new AppRec("HealthChecks4xxx",
                            "smx.tracker.apps4xxx.healthchecks.HealthChecks");
    appInfo[4] = new AppRec("MeasurePad",
                            "smx.tracker.apps4xxx.measurepad.MeasurePad");
    appInfo[5] = new AppRec("Diagnostics4xxx",
                            "smx.tracker.apps4xxx.diagnostics.Diagnostics");
    appInfo[6] = new AppRec("Closure",
                            "smx.tracker.appskeystone.closure.Closure");
    appInfo[7] = new AppRec("HealthChecksKeystone",
                            "smx.tracker.appskeystone.healthchecks.HealthChecks");
    appInfo[8] = new AppRec("DiagnosticsKeystone",
                            "smx.tracker.appskeystone.diagnostics.Diagnostics");
  }

  /**
   * Clear out the application information. Fails if an
   * application is still running.
   */
  private void clearAppInfo() throws TrackerException {
    if (null == appInfo)
      return;
    // Every record is checked before any is cleared, so a refusal leaves the list intact.
    for (int x = 0; x < appInfo.length; x++) {
      if (appInfo[x].isSet()) {
        throw new InterfaceBusyException("App. running");
      }
    }
    appInfo = null;
  }

  /**Return the names of all applications that can be started.
   * @return array of application names
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public String[] availableApplications() throws TrackerException {
    // appInfo is null when not connected, so this call needs a connection.
    String[] apps = new String[appInfo.length];
    for (int x = 0; x < appInfo.length; x++) {
      apps[x] = appInfo[x].appName;
    }
    return apps;
  }

  /**Return true if standard priviledge has been established
   * for the connection.
   * @return boolean
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public boolean standardPrivilege() throws TrackerException {
    if (!isConnected)
      throw new NotConnectedException();
    // connect() does not set accessLevel, so it stays 0 and only standard privilege is reported.
    return this.accessLevel >= ACCESS_STANDARD;
  }

  /**
   * Return true if administrator priviledge has been established
   * for the connection.
   * @return boolean
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public boolean adminPrivilege() throws TrackerException {
    if (!isConnected)
      throw new NotConnectedException();
    return this.accessLevel >= ACCESS_ADMIN;
  }

  /**
   * Return true if factor priviledge has been established
   * for the connection.
   * @return boolean
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public boolean factoryPrivilege() throws TrackerException {
    if (!isConnected)
      throw new NotConnectedException();
    return this.accessLevel >= ACCESS_FACTORY;
  }

  /**Return a list of applications that currently being running.
   * If none are running then null is returned.
   * @return array of application names representing all of the
   * applications running
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public String[] startedApplications() throws TrackerException {
    // Returns null, not an empty array, when no app runs or when not connected. The first pass
    // counts running apps so the array is sized exactly.
    int count = 0;
    if (null == appInfo) {
      return null;
    }
    for (int i = 0; i < appInfo.length; i++) {
      if (appInfo[i].isSet()) {
        count++;
      }
    }
    if (0 == count) {
      return null;
    }
    String[] appList = new String[count];
    int j = 0;
    for (int i = 0; i < appInfo.length; i++) {
      if (appInfo[i].isSet()) {
        appList[j] = appInfo[i].appName;
        j++;
      }
    }
    return appList;
  }

  /**Write a file on the tracker. Not supported by the simulator.
   * @param path determines the path to the file to write
   * @param mode whether to write the file as binary
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public synchronized void writeFile(String path, String mode) throws
      TrackerException {
    //not supported for the moment
    return;
  }

  /**Read a file from the tracker. Not supported by the simulator.
   * @param path determines the complete path to the file to read
   * @param mode whether to read the file as binary
   * @exception TrackerException general exception thrown if
   * cannot complete command.
   */
  public synchronized void readFile(String path, String mode) throws
      TrackerException {
    return;
  }

  public void changeAlarmCfg(int alarm, AlarmType type) throws TrackerException {
  }

  public AlarmType alarmCfg(int alarm) throws TrackerException {
    return null;
  }

  public int numExternalTempSensors() throws TrackerException {
    // Sensor numbers 1 to 8, matching the range externalTempType accepts.
    return 8;
  }

  public ExtTempType externalTempType(int sensor) throws TrackerException {
    if (sensor >= 1 && sensor <= 8) {
      return new MaterialExtTemp();
    }
    throw new UnsupportedFeatureException("Unknown sensor number");
  }

  public void changeExternalTempType(int sensor, ExtTempType type) throws TrackerException {
    throw new UnsupportedFeatureException();
  }

  public double measureExternalTempSensor(int sensor) throws TrackerException {
    throw new UnsupportedFeatureException("Not implemented");
  }

  public boolean externalTempTypeChangeable() throws TrackerException {
    return false;
  }

  public void readFileAbort() {
    return;
  } //NOT IMPLEMENT FOR Simulator

  public void writeFileAbort() {
    return;
  } //NOT IMPLEMENT FOR SIMULATOR

  /**
   * If the tracker license will allow adm scanning (tracking) to be
   * enabled.
   */
  public boolean admScanCapable() throws TrackerException {
    return true;
  }

  /**
   * Get list of available target types.
   * @return array of the target types the simulator offers
   * @exception TrackerException general exception
   */
  public TargetType[] availableTargetType() throws TrackerException {
    // A new array is built on each call; the last entry is an SMR with diameter 0.0.
    TargetType[] types = new TargetType[5];

    types[0] = new SMRTargetType(0.0381); //1.5in
    types[1] = new MirrorTargetType();
    types[2] = new SMRTargetType(0.0127); //1/2in
    types[3] = new SMRTargetType(0.022225); //7/8in
    types[4] = new SMRTargetType(0.0);

    return types;
  }

  /**
   * Get current weather information. The simulator returns
   * fixed values.
   * @return WeatherInformation
   * @exception TrackerException
   */
  public WeatherInformation getWeatherInfo() throws TrackerException {
    double airTemp = 20.00000;

    double airPressure = 760.00000;

    double airHumidity = 0.50000;

    return new WeatherInformation(airTemp, airPressure, airHumidity);
  }

  /**Return the serial number of the controller
   * @return String - description
   * @exception TrackerException
   */
  public String getSerialNumber() throws TrackerException {
    return new String("Simulator");
  }

  /**The simulator is always ready to initialize.
   */
  public boolean readyToInitialize(boolean loseTracking) throws TrackerException {
    return true;
  }

  public void factoryConnect(String ipAddress, String userName, String userPassword) throws TrackerException {
  }

  public void factoryDisconnect() throws TrackerException {
  }

  /**
   * Sleeps for the given time and publishes the current thread in workingThread, so abort() and
   * the stop methods can interrupt it. An interrupt only ends the sleep early: it is swallowed,
   * and the caller carries on as if the full delay had passed. Any other failure becomes
   * AbortedException, for example the IllegalArgumentException that Thread.sleep throws for a
   * negative time.
   */
  private void executionDelay(int millisecond) throws TrackerException {
      try {
          // workingThread is written under the monitor, but the sleep runs outside it, so abort()
          // can take the lock and interrupt while this thread waits. Only one delay is tracked at
          // a time: a second concurrent caller replaces the first, and whichever finishes first
          // clears the slot.
          synchronized (this) {
              workingThread = Thread.currentThread();
          }
          Thread.sleep(millisecond);

      } catch (InterruptedException ie) { ;} catch (Exception e) {
          throw new AbortedException();
      }
      finally {
          // Clearing the slot and calling notifyAll() happen together under the lock. This is the
          // wake-up that abort() and the stop methods wait for after they interrupt.
          synchronized (this) {
              workingThread = null;
              notifyAll();
          }
      }
  }

  public int applicationExitCode(String appName) throws TrackerException {
    return 4;
  }

  public void releaseLock() throws TrackerException {
    return;
    //not immplement for simulator
  }

  public void startSlew(double azimuth, double zenith, double distance) throws
      TrackerException {
    throw new UnsupportedFeatureException("Method is not supported");
  }

  public void startSlew(double azimuth, double zenith) throws TrackerException {
    throw new UnsupportedFeatureException("Method is not supported");
  }

  //stop the slew measurement
  public void stopSlew() throws TrackerException {
    throw new UnsupportedFeatureException("Method is not supported");
  }

  public boolean isResultReportingCapable() throws TrackerException {
    return false; //the simulator does not support the Application Results.
  }

  public boolean isAdaptiveFilterCapable() throws TrackerException {
    return false;
  }

  public ApplicationResults applicationResults(String appName) throws
      TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public boolean is_1_5_WindowedSMRTargetCapable() throws TrackerException {
    return false;
  }

  public boolean is_7_8_WindowedSMRTargetCapable() throws TrackerException {
    return false;
  }

  public MPEResultsData checkADMAgainstIFM(SimplePointPairData data) throws
      TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public MPEResultsData checkAngularAccuracyError(SimplePointPairData data) throws
      TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public boolean isSelfCompensationNoUICapable() throws TrackerException {
    return false;
  }

  public void changeAirTemperatureToHardware() throws TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public void changeAirPressureToHardware() throws TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public void changeHumidityToHardware() throws TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public void changeAirTemperatureToManual(double temperature) throws
      TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public void changeAirPressureToManual(double pressure) throws
      TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public void changeHumidityToManual(double humidity) throws TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public void changeLedState(int number, int state) throws TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public VideoData[] readVideoData() throws TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public void startVideo(VideoCfg videoCfg) throws TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public void stopVideo() throws TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public void changeGestureState(boolean state) throws TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public boolean gestureRecognitionOn() throws TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public boolean wirelessCapable() throws TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public boolean videoCapable() throws TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public boolean gesturesCapable() throws TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  public void searchUsingCamera() throws TrackerException {
    throw new UnsupportedFeatureException("Feature not supported");
  }

  //spherical to cartesian conversion
  private double[] sphereToCart(double azimuth, double zenith, double length) {
    double x;
    double y;
    double z;
    double[] cartValue;

    cartValue = new double[3];
    // Zenith is measured from +z, and azimuth from +x toward +y. Example: TMR_LOCATION (0,
    // 0.75*PI, 0.14) gives x = 0.14 * sin(0.75*PI), about 0.098995, y = 0 and z about -0.098995.
    x = length * Math.sin(zenith)
        * Math.cos(azimuth);
    y = length * Math.sin(zenith)
        * Math.sin(azimuth);
    z = length * Math.cos(zenith);
    cartValue[0] = x;
    cartValue[1] = y;
    cartValue[2] = z;

    return cartValue;
  }

  //cartesian to spherical conversion
  //convert to +/- PI
  private double[] cartToSphere(double x, double y, double z) {
    double a;
    double len;
    double zen;
    double[] sphereValue;

    sphereValue = new double[3];
    // atan(y / x) alone spans only (-PI/2, PI/2). PI is added here for x < 0, y >= 0 and for x >
    // 0, y < 0, and again below whenever y < 0. After the final IEEEremainder every case lands in
    // [-PI, PI]. Example: (-1, -1, 0) gives PI/4 + PI = 5*PI/4, which wraps to -3*PI/4, with
    // zenith PI/2 and length sqrt(2), about 1.4142.
    if (x != 0.0) {
      a = Math.atan(y / x);
      if ( (x < 0.0 && y >= 0.0) || (x > 0.0 && y < 0.0)) {
        a = a + Math.PI;
      }
    }
    else if (y == 0.0) {
      if (z == 0.0) {
        // The origin has no direction, so null is returned. Callers must pass a nonzero point or
        // check for null.
        return null; //at the origin
      }
      else {
        // On the z axis the azimuth is undefined, and 0 is used.
        a = 0.0;
      }
    }
    else {
      a = 0.5 * Math.PI;
    }
    if (y < 0.0) {
      a = a + Math.PI;
    }
    len = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2));
    // acos gives the zenith in [0, PI], measured from +z. The remainder below leaves a value in
    // that range unchanged.
    zen = Math.acos(z / len);
    a = Math.IEEEremainder(a, 2 * Math.PI);
    zen = Math.IEEEremainder(zen, 2 * Math.PI);
    sphereValue[0] = a;
    sphereValue[1] = zen;
    sphereValue[2] = len;

    return sphereValue;
  }

  public double[] coordTransfer(double[] sphPos, double[] offset,
                                double[] rotation) {
    // Maps a spherical position through a pose. It converts to Cartesian, rotates by Z, then Y,
    // then X (the product X*Y*Z*v), adds offset and converts back to spherical. rotation holds
    // angles about x, y and z in radians. Returns null when the result is the origin.
    double[][] rotXMatrix = new double[3][3];
    double[][] rotYMatrix = new double[3][3];
    double[][] rotZMatrix = new double[3][3];
    double[] outputCartVector = new double[3];
    double[] cartVector = new double[3];

    //convert spherical position to cartesian coordinates
    cartVector[0] = sphPos[2] * Math.sin(sphPos[1]) *
        Math.cos(sphPos[0]);
    cartVector[1] = sphPos[2] * Math.sin(sphPos[1]) *
        Math.sin(sphPos[0]);
    cartVector[2] = sphPos[2] * Math.cos(sphPos[1]);

    //copy vector and set up identity matrices
    for (int x = 0; x < 3; x++) {
      outputCartVector[x] = cartVector[x];
      for (int y = 0; y < 3; y++) {
        if (x == y) {
          rotXMatrix[x][y] = 1.0;
          rotYMatrix[x][y] = 1.0;
          rotZMatrix[x][y] = 1.0;
        }
      }
    }
    //rotation
    rotXMatrix[1][1] = Math.cos(rotation[0]);
    rotXMatrix[2][2] = Math.cos(rotation[0]);
    rotXMatrix[1][2] = - (Math.sin(rotation[0]));
    rotXMatrix[2][1] = Math.sin(rotation[0]);
    rotYMatrix[0][0] = Math.cos(rotation[1]);
    rotYMatrix[0][2] = Math.sin(rotation[1]);
    rotYMatrix[2][0] = -Math.sin(rotation[1]);
    rotYMatrix[2][2] = Math.cos(rotation[1]);
    rotZMatrix[0][0] = Math.cos(rotation[2]);
    rotZMatrix[0][1] = -Math.sin(rotation[2]);
    rotZMatrix[1][0] = Math.sin(rotation[2]);
    rotZMatrix[1][1] = Math.cos(rotation[2]);

    double[] transformed = MatrixTimesVector(rotXMatrix,
                                        MatrixTimesVector(rotYMatrix,
        MatrixTimesVector(rotZMatrix, outputCartVector)));

    //translation
    for (int i = 0; i < 3; i++) {
      transformed[i] = transformed[i] + offset[i];
    }

    return cartToSphere(transformed[0], transformed[1], transformed[2]);
  }

  //when goes back coordinate transferring
  //use mirror matrix
  private double[] coordTransferBack(double[] sphPos, double[] offset,
                                     double[] rotation) {
    // Offset is subtracted before rotating, and the matrices are applied X first, then Y, then Z:
    // the reverse order of coordTransfer. Returns null when the result is the origin.
    double[][] rotXMatrix = new double[3][3];
    double[][] rotYMatrix = new double[3][3];
    double[][] rotZMatrix = new double[3][3];
    double[] outputCartVector = new double[3];
    double[] cartVector = new double[3];

    //convert spherical position to cartesian coordinates
    cartVector[0] = sphPos[2] * Math.sin(sphPos[1]) *
        Math.cos(sphPos[0]);
    cartVector[1] = sphPos[2] * Math.sin(sphPos[1]) *
        Math.sin(sphPos[0]);
    cartVector[2] = sphPos[2] * Math.cos(sphPos[1]);

    //translation
    for (int x = 0; x < 3; x++) {
      outputCartVector[x] = cartVector[x] - offset[x];
      for (int y = 0; y < 3; y++) {
        if (x == y) {
          rotXMatrix[x][y] = 1.0;
          rotYMatrix[x][y] = 1.0;
          rotZMatrix[x][y] = 1.0;
        }
      }
    }
    //rotation
    //go back is just inverse the matrix sign
    rotXMatrix[1][1] = Math.cos(rotation[0]);
    rotXMatrix[2][2] = Math.cos(rotation[0]);
    rotXMatrix[1][2] = Math.sin(rotation[0]);
    rotXMatrix[2][1] = - (Math.sin(rotation[0]));
    rotYMatrix[0][0] = Math.cos(rotation[1]);
    rotYMatrix[0][2] = - (Math.sin(rotation[1]));
    rotYMatrix[2][2] = Math.cos(rotation[1]);
    rotYMatrix[2][0] = Math.sin(rotation[1]);
    rotZMatrix[0][0] = Math.cos(rotation[2]);
    rotZMatrix[0][1] = Math.sin(rotation[2]);
    rotZMatrix[1][0] = - (Math.sin(rotation[2]));
    rotZMatrix[1][1] = Math.cos(rotation[2]);

    //go back is calculate in inverse order
    double[] transformed = MatrixTimesVector(rotZMatrix,
                                        MatrixTimesVector(rotYMatrix,
        MatrixTimesVector(rotXMatrix, outputCartVector)));

    return cartToSphere(transformed[0], transformed[1], transformed[2]);
  }

  /**
   * Fixed 3x3 matrix times 3-vector; output starts from Java's zeroed array.
   */
  private double[] MatrixTimesVector(double[][] matrix, double inputCartVector[]) {
    double[] output = new double[3];

    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        output[i] = output[i] + matrix[i][j] * inputCartVector[j];
      }
    }

    return output;
  }

  public void relocateNestList(LinkedList listNest) {
    // Rebuilds nestList in the tracker frame. Nests named TMR_... always get TMR_LOCATION, which
    // is already spherical and relative to the tracker, and skip both the conversion and the pose
    // transform. Other nests are read as Cartesian when coordinate is 0 or spherical when it is 1,
    // then passed through coordTransferBack with the current tracker pose. The constructor calls
    // this before any connect(), while tracker is still the fresh Trackers object.
    Nest original;
    // nestList is replaced before the loop. listNest still refers to the list passed in, which may
    // be the old nestList itself, so reading from it stays valid.
    nestList = new LinkedList();

    double[] nestPos;
    double[] newPos;

    for (int i = 0; i < listNest.size(); i++) {
      //copy nest
      original = (Nest) listNest.get(i);
      // Each nest is cloned and the clone is repositioned; the new nestList holds only clones.
      Nest tmpNest = (Nest) original.clone();

      //TMR nests use the fixed TMR location
      if (original.getNestName().startsWith("TMR_")) {
        // TMR_LOCATION is azimuth 0, zenith 0.75*PI (135 degrees) and distance 0.14.
        nestPos = TMR_LOCATION;
      }
      else {
        nestPos = tmpNest.getPosition();
      }

      if (coordinate == 1) { //spherical
        newPos = nestPos;
      }
      else {
        if (original.getNestName().startsWith("TMR_")) {
          newPos = nestPos;
        }
        else {
          newPos = this.cartToSphere(nestPos[0], nestPos[1], nestPos[2]);
        }
      }
      //do coord convertion according to tracker physical position
      //if a tmr location, do not do coord convertion
      if (!original.getNestName().startsWith("TMR_")) {
        newPos = this.coordTransferBack(newPos, tracker.getPosition(),
                                        tracker.getRotation());
      }

      //set tmp location as new converted location
      tmpNest.setAbsPosition(newPos);
      nestList.add(i, tmpNest);
    }
  }

  //load data from files
  public void loadData(String dataFileName) {
    // File format, one entry per line. Text after ';' is dropped and blank lines are skipped. The
    // first quoted string is the name, the second is the classmate reference, and the first
    // remaining token is the keyword. Example: NEST "N1" 1.0 2.0 0.5 "T1" gives nest N1 with
    // classmate T1 at (1.0, 2.0, 0.5). Names cannot contain ';' or '"'. Lines with unknown
    // keywords are skipped. A relative file name is resolved against the working directory.
    LinkedList tempTrackerList = new LinkedList();
    LinkedList tempNestList = new LinkedList();
    LinkedList tempTargetList = new LinkedList();
    // The file is closed however the reading ends.
    try (BufferedReader in = new BufferedReader(new FileReader(dataFileName))) {
      String message, objectType;

      for (; (message = in.readLine()) != null; ) {
        String startPart;
        int comment;
        if ( (comment = message.indexOf(';')) != -1) {
          startPart = message.substring(0, comment);
        }
        else {
          startPart = message;
        }

        //skip white space lines
        if (startPart.trim().equals(""))
          continue;

        //retrieve valid information
        String description = "";
        String nameRef = "";
        String others = "";

        //retrieve the first text in between two "
        int idx1;
        int idx2;
        if ( ( (idx1 = startPart.indexOf('"', 0)) != -1) &&
            ( (idx2 = startPart.indexOf('"', idx1 + 1)) != -1)) {
          description = startPart.substring(idx1 + 1, idx2);
          others = (new StringBuffer(startPart.substring(0, idx1))).
              append(startPart.substring(idx2 + 1)).toString();
        }
        else
          others = startPart;
        //retrieve the second text in between two "
        startPart = others;
        if ( ( (idx1 = startPart.indexOf('"', 0)) != -1) &&
            ( (idx2 = startPart.indexOf('"', idx1 + 1)) != -1)) {
          nameRef = startPart.substring(idx1 + 1, idx2);
          others = (new StringBuffer(startPart.substring(0, idx1))).
              append(startPart.substring(idx2 + 1)).toString();
        }
        else
          others = startPart;

        //fill in the informations
        StringTokenizer tok = new StringTokenizer(others, " \t\n\r");

        // A line with too few tokens throws NoSuchElementException, and that line is skipped; the
        // lines before and after it still load. What a skipped MATERIAL_TEMP line set before it
        // ran out stays. A token that is not a number throws NumberFormatException, which is not
        // caught here and leaves loadData and the constructor.
        try {
          objectType = tok.nextToken();

          if (objectType.equals("TRACKER")) {
            Trackers trk = new Trackers();
            trk.setName(description);
            // TRACKER fields after the name are the address, three position values, then three
            // rotation values.
            trk.setIPAddress(tok.nextToken());
            if (nameRef != null) {
              trk.setClassmate(nameRef);
            }

            double[] traPos = new double[3];
            double[] traRot = new double[3];
            for (int i = 0; i < 3; i++) {
              traPos[i] = (new Double(tok.nextToken()));
            }
            for (int i = 0; i < 3; i++) {
              traRot[i] = (new Double(tok.nextToken())).doubleValue();
            }
            trk.setAbsPosition(traPos, traRot);
            tempTrackerList.add(trk);
          }
          else if (objectType.equals("NEST")) {
            Nest ne = new Nest();
            ne.setNestName(description);
            if (nameRef != null) {
              ne.setClassmateName(nameRef);
            }
            double[] nestPosition = new double[3];
            for (int i = 0; i < 3; i++) {
              nestPosition[i] = (new Double(tok.nextToken())).doubleValue();
            }
            ne.setAbsPosition(nestPosition);
            tempNestList.add(ne);
          }
          else if (objectType.equals("TARGET")) {
            Target tar = new Target();
            tar.setTargetName(description);
            tar.setClassmate(nameRef);
            String targetStatus = tok.nextToken();
            // Only YES marks a target Blocked; any other word leaves it unblocked.
            if (targetStatus.equals("YES")) {
              tar.setTargetStatus("Blocked");
            }
            else {
              tar.setTargetStatus("");
            }
            tempTargetList.add(tar);
          }
          else if (objectType.equals("MATERIAL_TEMP")) {
            materialTemp.setTemperature( (new Double(tok.nextToken())).doubleValue());
            materialTemp.setStatus( (new Integer(tok.nextToken())).intValue());
          }
          else if (objectType.equals("NOISE")) {
            double[] noisePosition = new double[4];
            // NOISE is read in groups of four, and the last full group wins. Example: 8 values keep
            // the second four, while 6 values run out inside the second group and abort the whole
            // load.
            while (tok.countTokens() != 0) {
              for (int i = 0; i < 4; i++) {
                noisePosition[i] = (new Double(tok.nextToken())).doubleValue();
              }
            }
            noise.setNoise(noisePosition);
          }
          else if (objectType.equals("COORDINATE_SYSTEM_TYPE")) {
            if (tok.countTokens() != 0) {
              coordinate = (new Integer(tok.nextToken())).intValue();
              // 0 is Cartesian and 1 is spherical; any other value falls back to 0. The value is
              // used only for placement done after the whole file is read, so this line may appear
              // anywhere in the file.
              if (coordinate < 0 || coordinate > 1) {
                coordinate = 0; //default to CARTESIAN
              }
            }
          }
          else {
            continue;
          }
        }
        catch (NoSuchElementException e) {
          continue;
        }

      }
      // The parsed lists replace the old ones only after the whole file was read without error.
      trackerList = tempTrackerList;
      nestList = tempNestList;
      targetList = tempTargetList;
      //If file has no tracker information, set default tracker
      if (trackerList.size() == 0) {
        //for tracker
        Trackers trk = new Trackers();
        // With no TRACKER line this default tracker is the only entry, so its address is then the
        // only one connect() accepts.
        trk.setIPAddress("203.0.113.100");
        trk.setName("DefaultTracker");
        trackerList.add(trk);

        //for nest, the TMR with no target
        Nest tmpNest1 = new Nest();
        tmpNest1.setNestName("TMR_DefaultTracker");
        double[] TMRSphPos = TMR_LOCATION;
        // This stored position matters only until relocateNestList, which gives every TMR_ nest
        // TMR_LOCATION again.
        if (coordinate == 0) { //if cartesian

          TMRSphPos = this.sphereToCart(TMRSphPos[0], TMRSphPos[1], TMRSphPos[2]);
        }
        tmpNest1.setAbsPosition(TMRSphPos);

        nestList.add(tmpNest1);

      }

      //add a Nest for the TMR of every tracker
      for (int i = 0; i < trackerList.size(); i++) {
        // Every tracker gets a nest named TMR_ plus its name. When the tracker line names a
        // classmate, a target of that name is added whose classmate is the TMR nest. This creates
        // the two-way link that findCurrentTarget and setCurrentTargetPosition rely on.
        Trackers trk = (Trackers) trackerList.get(i);
        Nest tmpNest = new Nest();
        if (!trk.getClassmate().equals("")) {
          tmpNest.setClassmateName(trk.getClassmate());
        }
        tmpNest.setNestName("TMR_" + trk.getName());
        double[] TMRSphPos = TMR_LOCATION;
        if (coordinate == 0) { //if cartesian

          TMRSphPos = this.sphereToCart(TMRSphPos[0], TMRSphPos[1], TMRSphPos[2]);
        }
        tmpNest.setAbsPosition(TMRSphPos);
        nestList.add(tmpNest);

        //if the TMR have target, add that Target
        Target tmpTarget = new Target();
        if (!trk.getClassmate().equals("")) {
          tmpTarget.setTargetName(trk.getClassmate());
          tmpTarget.setClassmate("TMR_" + trk.getName());
          targetList.add(tmpTarget);
        }
      }
    }
    catch (IOException ex1) { //default parameter setting
      // An unreadable file falls back to one default tracker and its TMR nest, added to the
      // current lists with no TMR target. The TMR position is stored as Cartesian whatever the
      // coordinate type; relocateNestList replaces it later anyway.
      Trackers ta = new Trackers();
      ta.setIPAddress("203.0.113.100");
      ta.setName("DefaultTracker");
      trackerList.add(ta);

      Nest tmpne = new Nest();
      tmpne.setNestName("TMR_DefaultTracker");
      double[] TMRSphPos = TMR_LOCATION;
      tmpne.setAbsPosition(this.sphereToCart(TMRSphPos[0], TMRSphPos[1],
                                             TMRSphPos[2]));
      nestList.add(tmpne);

    }
  }

  //save data into file
  private void saveData() {
    try {
      // Writes result.dat, not the file read at construction, in the format loadData reads.
      // Example: the line TARGET "T1" "N1" NO loads back as target T1 in nest N1, unblocked.
      PrintWriter out = new PrintWriter(new FileWriter("result.dat"), true);

      double[] trackerPos;
      double[] trackerRot;
      double[] nestPos;
      String str;
      Trackers tempTracker;
      Nest tempNest;
      Target tempTarget;

      //save tracker to file
      out.println(";tracker information");
      for (int i = 0; i < this.trackerList.size(); i++) {
        tempTracker = (Trackers) trackerList.get(i);
        out.print("TRACKER ");
        str = "\"" + tempTracker.getName() + "\"";
        out.print(str + " ");
        out.print(tempTracker.getIPAddress() + " ");
        trackerPos = tempTracker.getPosition();
        for (int j = 0; j < 3; j++) {
          out.print(new Double(trackerPos[j]).toString() + " ");
        }
        trackerRot = tempTracker.getRotation();
        for (int j = 0; j < 3; j++) {
          out.print(new Double(trackerRot[j]).toString() + " ");
        }
        // The classmate is written last, after the numbers; loadData accepts quoted strings
        // anywhere on a line.
        if (!tempTracker.getClassmate().equals("")) {
          str = "\"" + tempTracker.getClassmate() + "\"";
          out.print(str);
        }
        out.println("");
      }

      //save nest to file
      out.println(";nest information");
      if (this.nestList.size() != 0) {
        nestList.removeFirst();
      } //remove first nest as TMR start point

      for (int i = 0; i < this.nestList.size(); i++) {
        tempNest = (Nest) nestList.get(i);
        out.print("NEST ");
        str = "\"" + tempNest.getNestName() + "\"";
        out.print(str + " ");
        nestPos = tempNest.getPosition();
        for (int j = 0; j < 3; j++) {
          out.print(new Double(nestPos[j]).toString() + " ");
        }
        if (!tempNest.getClassmateName().equals("")) {
          str = "\"" + tempNest.getClassmateName() + "\"";
          out.print(str);
        }
        out.println("");
      }

      //save target to file
      out.println(";target information");
      for (int i = 0; i < this.targetList.size(); i++) {
        //if target is a TMR, remove it
        if ( ( (Target) targetList.get(i)).getClassmate().equals("TMR")) {
          targetList.remove(i);
        }
      }
      for (int i = 0; i < this.targetList.size(); i++) {
        tempTarget = (Target) targetList.get(i);
        out.print("TARGET ");
        str = "\"" + tempTarget.getTargetName() + "\"";
        out.print(str + " ");
        str = "\"" + tempTarget.getClassmate() + "\"";
        out.print(str + " ");
        if (tempTarget.getTargetStatus().equals("")) {
          out.print("NO");
        }
        else
          out.print("YES");
        out.println("");
      }
      out.println(";material temperature");
      out.print("MATERIAL_TEMP " + materialTemp.getTemperature() + " "
                + materialTemp.getStatus());
      out.println("");

      out.println(";noise");
      out.print("NOISE ");
      double[] noiseData = noise.getNoise();
      for (int j = 0; j < 4; j++) {
        out.print(new Double(noiseData[j]).toString() + " ");
      }
      out.println("");

      out.println(";coordinate system");
      out.print("COORDINATE_SYSTEM_TYPE " + coordinate);
      out.println("");

      out.close();
    }
    catch (java.io.IOException io) {}
  }

  //init database
  private void initDatabase() {
    // This sets the full key set of the one-time data store. writeOneTimeData can change only keys
    // present here, and readOneTimeData fails on any other key. Values are Double, except the
    // status words, which are Long; readers must cast to match.
    database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.T0", new Double( 0.235468750000E+000));
    database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a20", new Double( -0.0512315));
    database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a11", new Double(0.0208004));
    database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.k", new Double(  0.200000000000E+001));
    database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a30", new Double( 0.358119000000E-002));
    database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a21", new Double( -0.591751000000E-002));
    database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a00", new Double( -0.529813000000E-001));
    database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a01", new Double( 0.226044000000E-001));
    database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a31", new Double( 0.405172000000E-002));
    database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a10", new Double( 0.672379000000E+000));
    database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a02", new Double( -0.269995000000E-001));
    database.put("Weather.Device.Air Pressure.Compensation.Data Sheet.a12", new Double( 0.245080000000E-002));
    database.put("Weather.Device.Air Pressure.Reading", new Double( 0.500000000000E+003));
    database.put("Weather.Device.Air Pressure.Compensation.Offset", new Double( 0.100000000000E+003));
    database.put("Weather.Device.Humidity.Compensation.Data Sheet.Offset", new Double( 0.865000000000E+000));
    database.put("Weather.Device.Humidity.Compensation.Data Sheet.Scale", new Double( 0.323520000000E+002));

    database.put("System.Stored Location.1 1/2 TMR.Azimuth", new Double( 0.150000000000E+001));
    database.put("System.Stored Location.1 1/2 TMR.Zenith", new Double( 0.150000000000E+001));
    database.put("System.Stored Location.1 1/2 TMR.Distance", new Double( 0.150000000000E+001));
    database.put("System.Stored Location.1 1/2 TMR.Azimuth Backsight", new Double( 0.181500000000E+003));
    database.put("System.Stored Location.1 1/2 TMR.Zenith Backsight", new Double( -0.150000000000E+001));
    database.put("System.Stored Location.1 1/2 TMR.Distance Backsight", new Double( 0.150000000000E+001));
    database.put("System.Stored Location.1/2 TMR.Azimuth", new Double( 0.500000000000E+000));
    database.put("System.Stored Location.1/2 TMR.Zenith", new Double( 0.500000000000E+000));
    database.put("System.Stored Location.1/2 TMR.Distance", new Double( 0.500000000000E+000));
    database.put("System.Stored Location.1/2 TMR.Azimuth Backsight", new Double( 0.180500000000E+003));
    database.put("System.Stored Location.1/2 TMR.Zenith Backsight", new Double( -0.500000000000E+000));
    database.put("System.Stored Location.1/2 TMR.Distance Backsight", new Double( 0.500000000000E+000));
    database.put("System.Stored Location.7/8 TMR.Azimuth", new Double( 0.875000000000E+000));
    database.put("System.Stored Location.7/8 TMR.Zenith", new Double( 0.875000000000E+000));
    database.put("System.Stored Location.7/8 TMR.Distance", new Double( 0.875000000000E+000));
    database.put("System.Stored Location.7/8 TMR.Azimuth Backsight", new Double( 0.180875000000E+003));
    database.put("System.Stored Location.7/8 TMR.Zenith Backsight", new Double( -0.875000000000E+000));
    database.put("System.Stored Location.7/8 TMR.Distance Backsight", new Double( 0.875000000000E+000));
    database.put("System.Stored Location.Cube.Azimuth", new Double( 0.100000000000E+001));
    database.put("System.Stored Location.Cube.Zenith", new Double( 0.100000000000E+001));
    database.put("System.Stored Location.Cube.Distance", new Double( 0.100000000000E+001));
    database.put("System.Stored Location.Cube.Azimuth Backsight", new Double( 0.414000000000E+001));
    database.put("System.Stored Location.Cube.Zenith Backsight", new Double( -0.100000000000E+001));
    database.put("System.Stored Location.Cube.Distance Backsight", new Double( 0.100000000000E+001));
    database.put("System.Stored Location.Mirror.Azimuth", new Double( 0.200000000000E+001));
    database.put("System.Stored Location.Mirror.Zenith", new Double( 0.200000000000E+001));
    database.put("System.Stored Location.Mirror.Distance", new Double( 0.200000000000E+001));
    database.put("System.Stored Location.Mirror.Azimuth Backsight", new Double( 0.514000000000E+001));
    database.put("System.Stored Location.Mirror.Zenith Backsight", new Double( -0.200000000000E+001));
    database.put("System.Stored Location.Mirror.Distance Backsight", new Double( 0.200000000000E+001));
    database.put("Position Device.PSD.Raw.A", new Double( 0.250000000000E+000));
    database.put("Position Device.PSD.Raw.B", new Double( 0.250000000000E+000));
    database.put("Position Device.PSD.Raw.C", new Double( 0.250000000000E+000));
    database.put("Position Device.PSD.Raw.D", new Double( 0.250000000000E+000));
    database.put("Position Device.PSD.Scale", new Double( 0.250000000000E+000));

    database.put("Position Device.Azimuth Encoder.Raw", new Double( 0.800000000000E+000));
    database.put("Position Device.Zenith Encoder.Raw", new Double( 0.800000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map1", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map2", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map3", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map4", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map5", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map6", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map7", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map8", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map9", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map10", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map11", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map12", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map13", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map14", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map15", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map16", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map17", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map18", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map19", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map20", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map21", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map22", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map23", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map24", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map25", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map26", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map27", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map28", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map29", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map30", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map31", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map32", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map33", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map34", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map35", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map36", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map37", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map38", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map39", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map40", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map41", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map42", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map43", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map44", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map45", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map46", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map47", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map48", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map49", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map50", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map51", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map52", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map53", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map54", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map55", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map56", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map57", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map58", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map59", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map60", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map61", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map62", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map63", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map64", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map65", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map66", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map67", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map68", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map69", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map70", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map71", new Double( 0.000000000000E+000));
    database.put("Position Device.Azimuth Encoder.Compensation.Map72", new Double( 0.000000000000E+000));
    database.put("Position Device.Zenith Encoder.Compensation.Map1", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map2", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map3", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map4", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map5", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map6", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map7", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map8", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map9", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map10", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map11", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map12", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map13", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map14", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map15", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map16", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map17", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map18", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map19", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map20", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map21", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map22", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map23", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map24", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map25", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map26", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map27", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map28", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map29", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map30", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map31", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map32", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map33", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map34", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map35", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map36", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map37", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map38", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map39", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map40", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map41", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map42", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map43", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map44", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map45", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map46", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map47", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map48", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map49", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map50", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map51", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map52", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map53", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map54", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map55", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map56", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map57", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map58", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map59", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map60", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map61", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map62", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map63", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map64", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map65", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map66", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map67", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map68", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map69", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map70", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map71", new Double( 0.900000000000E+002));
    database.put("Position Device.Zenith Encoder.Compensation.Map72", new Double( 0.900000000000E+002));
    database.put("Standard.Encoder.Raw", new Double( 0.000000000000E+000));
    database.put("Weather.Device.Temperature.Ext1.Raw", new Double( 0.250000000000E+002));
    database.put("Weather.Device.Temperature.Ext2.Raw", new Double( 0.250000000000E+002));
    database.put("Weather.Device.Temperature.Ext3.Raw", new Double( 0.250000000000E+002));
    database.put("Weather.Device.Temperature.Ext4.Raw", new Double( 0.250000000000E+002));
    database.put("Weather.Device.Temperature.Ext5.Raw", new Double( 0.250000000000E+002));
    database.put("Weather.Device.Temperature.Ext6.Raw", new Double( 0.250000000000E+002));
    database.put("Weather.Device.Temperature.Ext7.Raw", new Double( 0.250000000000E+002));
    database.put("Weather.Device.Temperature.Ext8.Raw", new Double( 0.250000000000E+002));
    database.put("Weather.Device.Temperature.Ext1.Compensation.A", new Double( 0.100000000000E+000));
    database.put("Weather.Device.Temperature.Ext1.Compensation.B", new Double( 0.100000000000E+000));
    database.put("Weather.Device.Temperature.Ext1.Compensation.C", new Double( 0.100000000000E+000));
    database.put("Weather.Device.Temperature.Ext2.Compensation.A", new Double( 0.200000000000E+000));
    database.put("Weather.Device.Temperature.Ext2.Compensation.B", new Double( 0.200000000000E+000));
    database.put("Weather.Device.Temperature.Ext2.Compensation.C", new Double( 0.200000000000E+000));
    database.put("Weather.Device.Temperature.Ext3.Compensation.A", new Double( 0.300000000000E+000));
    database.put("Weather.Device.Temperature.Ext3.Compensation.B", new Double( 0.300000000000E+000));
    database.put("Weather.Device.Temperature.Ext3.Compensation.C", new Double( 0.300000000000E+000));
    database.put("Weather.Device.Temperature.Ext4.Compensation.A", new Double( 0.400000000000E+000));
    database.put("Weather.Device.Temperature.Ext4.Compensation.B", new Double( 0.400000000000E+000));
    database.put("Weather.Device.Temperature.Ext4.Compensation.C", new Double( 0.400000000000E+000));
    database.put("Weather.Device.Temperature.Ext5.Compensation.A", new Double( 0.500000000000E+000));
    database.put("Weather.Device.Temperature.Ext5.Compensation.B", new Double( 0.500000000000E+000));
    database.put("Weather.Device.Temperature.Ext5.Compensation.C", new Double( 0.500000000000E+000));
    database.put("Weather.Device.Temperature.Ext6.Compensation.A", new Double( 0.600000000000E+000));
    database.put("Weather.Device.Temperature.Ext6.Compensation.B", new Double( 0.600000000000E+000));
    database.put("Weather.Device.Temperature.Ext6.Compensation.C", new Double( 0.600000000000E+000));
    database.put("Weather.Device.Temperature.Ext7.Compensation.A", new Double( 0.700000000000E+000));
    database.put("Weather.Device.Temperature.Ext7.Compensation.B", new Double( 0.700000000000E+000));
    database.put("Weather.Device.Temperature.Ext7.Compensation.C", new Double( 0.700000000000E+000));
    database.put("Weather.Device.Temperature.Ext8.Compensation.A", new Double( 0.800000000000E+000));
    database.put("Weather.Device.Temperature.Ext8.Compensation.B", new Double( 0.800000000000E+000));
    database.put("Weather.Device.Temperature.Ext8.Compensation.C", new Double( 0.800000000000E+000));
    database.put("Weather.Device.Temperature.Installed.Raw.Value", new Double( 0.250000000000E+002));
    database.put("Weather.Device.Temperature.Installed.Raw.Status", new Long( 0x0000000000000000L));
    database.put("Weather.Device.Temperature.Installed.Compensation.A", new Double( 0.100000000000E+000));
    database.put("Weather.Device.Temperature.Installed.Compensation.B", new Double( 0.100000000000E+000));
    database.put("Weather.Device.Temperature.Installed.Compensation.C", new Double( 0.100000000000E+000));
    database.put("System.Device.Temperature.Int1.Raw", new Double( 0.250000000000E+002));
    database.put("System.Device.Temperature.Int2.Raw", new Double( 0.250000000000E+002));
    database.put("System.Device.Temperature.Int3.Raw", new Double( 0.250000000000E+002));
    database.put("System.Device.Temperature.Int4.Raw", new Double( 0.250000000000E+002));
    database.put("System.Device.Temperature.Int5.Raw", new Double( 0.250000000000E+002));
    database.put("System.Device.Temperature.Int6.Raw", new Double( 0.250000000000E+002));
    database.put("System.Device.Temperature.Int7.Raw", new Double( 0.250000000000E+002));
    database.put("System.Device.Temperature.Isolator.Raw", new Double( 0.250000000000E+002));
    database.put("FanCtrl.1.Temperature.Raw", new Double( 0.250000000000E+002));
    database.put("FanCtrl.2.Temperature.Raw", new Double( 0.250000000000E+002));
    database.put("FanCtrl.3.Temperature.Raw", new Double( 0.250000000000E+002));
    database.put("FanCtrl.4.Temperature.Raw", new Double( 0.250000000000E+002));
    database.put("System.Device.Temperature.Int1.Compensation.A", new Double( 0.100000000000E+000));
    database.put("System.Device.Temperature.Int1.Compensation.B", new Double( 0.100000000000E+000));
    database.put("System.Device.Temperature.Int1.Compensation.C", new Double( 0.100000000000E+000));
    database.put("System.Device.Temperature.Int2.Compensation.A", new Double( 0.200000000000E+000));
    database.put("System.Device.Temperature.Int2.Compensation.B", new Double( 0.200000000000E+000));
    database.put("System.Device.Temperature.Int2.Compensation.C", new Double( 0.200000000000E+000));
    database.put("System.Device.Temperature.Int3.Compensation.A", new Double( 0.300000000000E+000));
    database.put("System.Device.Temperature.Int3.Compensation.B", new Double( 0.300000000000E+000));
    database.put("System.Device.Temperature.Int3.Compensation.C", new Double( 0.300000000000E+000));
    database.put("System.Device.Temperature.Int4.Compensation.A", new Double( 0.400000000000E+000));
    database.put("System.Device.Temperature.Int4.Compensation.B", new Double( 0.400000000000E+000));
    database.put("System.Device.Temperature.Int4.Compensation.C", new Double( 0.400000000000E+000));
    database.put("System.Device.Temperature.Int5.Compensation.A", new Double( 0.500000000000E+000));
    database.put("System.Device.Temperature.Int5.Compensation.B", new Double( 0.500000000000E+000));
    database.put("System.Device.Temperature.Int5.Compensation.C", new Double( 0.500000000000E+000));
    database.put("System.Device.Temperature.Int6.Compensation.A", new Double( 0.600000000000E+000));
    database.put("System.Device.Temperature.Int6.Compensation.B", new Double( 0.600000000000E+000));
    database.put("System.Device.Temperature.Int6.Compensation.C", new Double( 0.600000000000E+000));
    database.put("System.Device.Temperature.Int7.Compensation.A", new Double( 0.700000000000E+000));
    database.put("System.Device.Temperature.Int7.Compensation.B", new Double( 0.700000000000E+000));
    database.put("System.Device.Temperature.Int7.Compensation.C", new Double( 0.700000000000E+000));
    database.put("System.Device.Temperature.Isolator.Compensation.A", new Double( 0.800000000000E+000));
    database.put("System.Device.Temperature.Isolator.Compensation.B", new Double( 0.800000000000E+000));
    database.put("System.Device.Temperature.Isolator.Compensation.C", new Double( 0.800000000000E+000));
    database.put("FanCtrl.1.Temperature.Compensation.A", new Double( 0.900000000000E+000));
    database.put("FanCtrl.1.Temperature.Compensation.B", new Double( 0.900000000000E+000));
    database.put("FanCtrl.1.Temperature.Compensation.C", new Double( 0.900000000000E+000));
    database.put("FanCtrl.2.Temperature.Compensation.A", new Double( 0.100000000000E+002));
    database.put("FanCtrl.2.Temperature.Compensation.B", new Double( 0.100000000000E+002));
    database.put("FanCtrl.2.Temperature.Compensation.C", new Double( 0.100000000000E+002));
    database.put("FanCtrl.3.Temperature.Compensation.A", new Double( 0.110000000000E+002));
    database.put("FanCtrl.3.Temperature.Compensation.B", new Double( 0.110000000000E+002));
    database.put("FanCtrl.3.Temperature.Compensation.C", new Double( 0.110000000000E+002));
    database.put("FanCtrl.4.Temperature.Compensation.A", new Double( 0.120000000000E+002));
    database.put("FanCtrl.4.Temperature.Compensation.B", new Double( 0.120000000000E+002));
    database.put("FanCtrl.4.Temperature.Compensation.C", new Double( 0.120000000000E+002));
    database.put("FanCtrl.1.Command Output", new Double( 0.100000000000E+000));
    // FanCtrl.1 to 4 Temperature.Raw are put a second time here. HashMap keeps the later value,
    // for example 25.1 rather than 25.0 for FanCtrl.1.
    database.put("FanCtrl.1.Temperature.Raw", new Double( 0.251000000000E+002));
    database.put("FanCtrl.1.Set Point", new Double( 0.100000000000E+001));
    database.put("FanCtrl.1.P", new Double( 0.100000000000E+001));
    database.put("FanCtrl.1.I", new Double( 0.100000000000E+001));
    database.put("FanCtrl.1.D", new Double( 0.100000000000E+001));
    database.put("FanCtrl.2.Command Output", new Double( 0.200000000000E+000));
    database.put("FanCtrl.2.Temperature.Raw", new Double( 0.252000000000E+002));
    database.put("FanCtrl.2.Set Point", new Double( 0.200000000000E+001));
    database.put("FanCtrl.2.P", new Double( 0.200000000000E+001));
    database.put("FanCtrl.2.I", new Double( 0.200000000000E+001));
    database.put("FanCtrl.2.D", new Double( 0.200000000000E+001));
    database.put("FanCtrl.3.Command Output", new Double( 0.300000000000E+000));
    database.put("FanCtrl.3.Temperature.Raw", new Double( 0.253000000000E+002));
    database.put("FanCtrl.3.Set Point", new Double( 0.300000000000E+001));
    database.put("FanCtrl.3.P", new Double( 0.300000000000E+001));
    database.put("FanCtrl.3.I", new Double( 0.300000000000E+001));
    database.put("FanCtrl.3.D", new Double( 0.300000000000E+001));
    database.put("FanCtrl.4.Command Output", new Double( 0.400000000000E+000));
    database.put("FanCtrl.4.Temperature.Raw", new Double( 0.254000000000E+002));
    database.put("FanCtrl.4.Set Point", new Double( 0.400000000000E+001));
    database.put("FanCtrl.4.P", new Double( 0.400000000000E+001));
    database.put("FanCtrl.4.I", new Double( 0.400000000000E+001));
    database.put("FanCtrl.4.D", new Double( 0.400000000000E+001));
    database.put("FanCtrl.Isolator.Command Output", new Double( 0.500000000000E+000));
    database.put("FanCtrl.Isolator.Temperature.Raw", new Double( 0.255000000000E+002));
    database.put("FanCtrl.Isolator.Set Point", new Double( 0.500000000000E+001));
    database.put("FanCtrl.Isolator.P", new Double( 0.500000000000E+001));
    database.put("FanCtrl.Isolator.I", new Double( 0.500000000000E+001));
    database.put("FanCtrl.Isolator.D", new Double( 0.500000000000E+001));
    database.put("Servo.Data.Azimuth.Command Torque", new Double( 0.100000000000E+000));
    database.put("Servo.Data.Azimuth.Command Pos", new Double( 0.100000000000E+000));
    database.put("Position Device.Azimuth Encoder.Reading", new Double( 0.100000000000E+000));
    database.put("Servo.Tuning.Azimuth.P", new Double( 0.100000000000E+000));
    database.put("Servo.Tuning.Azimuth.I", new Double( 0.100000000000E+000));
    database.put("Servo.Tuning.Azimuth.D", new Double( 0.100000000000E+000));
    database.put("Servo.Tuning.Azimuth.VFF", new Double( 0.100000000000E+000));
    database.put("Servo.Data.Zenith.Command Torque", new Double( 0.200000000000E+000));
    database.put("Servo.Data.Zenith.Command Pos", new Double( 0.200000000000E+000));
    database.put("Position Device.Zenith Encoder.Reading", new Double( 0.200000000000E+000));
    database.put("Servo.Tuning.Zenith.P", new Double( 0.200000000000E+000));
    database.put("Servo.Tuning.Zenith.I", new Double( 0.200000000000E+000));
    database.put("Servo.Tuning.Zenith.D", new Double( 0.200000000000E+000));
    database.put("Servo.Tuning.Zenith.VFF", new Double( 0.200000000000E+000));
    database.put("Target.Uncorrected.Azimuth", new Double( 0.000000000000E+000));
    database.put("Target.Uncorrected.Zenith", new Double( 0.900000000000E+002));
    database.put("Position Device.Azimuth Encoder.Compensation.Index Offset", new Double( 0.900000000000E+000));
    database.put("Position Device.Zenith Encoder.Compensation.Index Offset", new Double( 0.900000000000E+000));
    database.put("Level.Compensation.Data Sheet.Pos Scale", new Double( 0.500000000000E+000));
    database.put("Level.Compensation.Data Sheet.Actual Temp", new Double( 0.250000000000E+002));
    database.put("Level.Compensation.Data Sheet.Scale Temp", new Double( 0.255000000000E+002));
    database.put("Level.Compensation.Data Sheet.Temp Scale", new Double( 0.500000000000E+000));
    database.put("Level.Compensation.Data Sheet.Temp Raw", new Double( 0.500000000000E+000));
    database.put("Level.Compensation.Data Sheet.1st Order Scale",new Double( 0.500000000000E+000));
    database.put("Level.Compensation.Temperature.Scale", new Double( 0.500000000000E+000));
    database.put("Level.Compensation.Temperature.Offset", new Double( 0.500000000000E+000));
    database.put("Level.Compensation.Scale", new Double( 0.500000000000E+000));
    database.put("Level.Compensation.Scale Temperature", new Double( 0.255000000000E+002));
    database.put("Level.Compensation.Horizontal Yaw", new Double( 0.500000000000E+000));
    database.put("Level.Compensation.Vertical Yaw", new Double( 0.500000000000E+000));
    database.put("Coarse Level.Raw.RX", new Double( 0.200000000000E+000));
    database.put("Coarse Level.Raw.RY", new Double( 0.200000000000E+000));
    database.put("Coarse Level.Compensation.Scale", new Double( 0.500000000000E+000));
    database.put("Coarse Level.Compensation.OffsetRX", new Double( 0.600000000000E+000));
    database.put("Coarse Level.Compensation.OffsetRY", new Double( 0.600000000000E+000));

    database.put("motor_state.int_output", new Long( 0x0000000000000001L));
    database.put("control_mode.int_output", new Long( 0x0000000000000000L));
    database.put("adm_state.int_output", new Long( 0x0000000000000001L));
    database.put("shutter_state.int_output", new Long( 0x0000000000000001L));
    database.put("laser.int_output", new Long( 0x0000000000000002L));

  }

  // unimplemented Factory methods
  public void startFactoryBkndMeasure(MeasureCfg mCfg,
                                      DataTag[] gList) throws
      TrackerException {
    throw new UnsupportedFeatureException("Method is not supported");
  }

  public MeasureData[] readFactoryBkndMeasureData(int minNum) throws
      TrackerException {
    throw new UnsupportedFeatureException("Method is not supported");
  }

  public void stopFactoryBkndMeasure() throws TrackerException {
    throw new UnsupportedFeatureException("Method is not supported");
  }

  public void startFactoryBkndMeasurePoint(MeasureCfg mCfg) throws
      TrackerException {
    throw new UnsupportedFeatureException("Method is not supported");
  }

  public MeasurePointData[] readFactoryBkndMeasurePointData(int minNum) throws
      TrackerException {
    throw new UnsupportedFeatureException("Method is not supported");
  }

  public void stopFactoryBkndMeasurePoint() throws TrackerException {
    throw new UnsupportedFeatureException("Method is not supported");
  }

  //queue the points between two positions, one step of the given distance apart
  public synchronized void sendPoints(double[] firstPoint, double[] lastPoint, double distance) {
    // Queues intermediate beam positions from firstPoint toward lastPoint for DistanceTrigger
    // reads; both ends are spherical (azimuth, zenith, distance). The count is the straight-line
    // gap divided by the step, rounded down. Example: ends 0.1 apart with a step of 0.03 give 3
    // points, for i = 0, 1 and 2; the first is the start position itself.
    double[] first = new double[3];
    double[] last = new double[3];
    double[] point = new double[3];

    first[0] = firstPoint[2] * Math.sin(firstPoint[1]) * Math.cos(firstPoint[0]);
    first[1] = firstPoint[2] * Math.sin(firstPoint[1]) * Math.sin(firstPoint[0]);
    first[2] = firstPoint[2] * Math.cos(firstPoint[1]);

    last[0] = lastPoint[2] * Math.sin(lastPoint[1]) * Math.cos(lastPoint[0]);
    last[1] = lastPoint[2] * Math.sin(lastPoint[1]) * Math.sin(lastPoint[0]);
    last[2] = lastPoint[2] * Math.cos(lastPoint[1]);

    // The step must be positive. A step of 0 gives Infinity for distinct ends, which casts to
    // Integer.MAX_VALUE, and NaN for equal ends, which casts to 0.
    int number = (int) Math.floor(Math.sqrt(Math.pow( (first[0] - last[0]), 2) +
                                            Math.pow( (first[1] - last[1]), 2) +
                                            Math.pow( (first[2] - last[2]), 2)) /
                                  distance);

    for (int i = 0; i < number; i++) {
      point = new double[3];
      for (int j = 0; j < 3; j++) {
        if (last[j] - first[j] > 0) {
          point[j] = first[j] + distance * i;
        }
        else {
          point[j] = first[j] - distance * i;
        }
      }
      points.add(this.cartToSphere(point[0], point[1], point[2]));
    }
    // Wakes readers blocked in receivePoints. abort() and the stop methods wait on the same
    // monitor, so they are woken too.
    notifyAll();
  }

  //wait until a queued point is available
  public synchronized double[] receivePoints() throws NoDataAvailableException {
    // Waits on this object's monitor until a point is queued, or until a stop method ends the wait
    // with NoDataAvailableException; an interrupt is ignored and the wait resumes. Points are
    // taken oldest first.
    while (points.size() == 0) {
      if (pointsStopped)
        throw new NoDataAvailableException();
      try {
        wait();
      }
      catch (InterruptedException ie) {}
    }
    notifyAll();
    return (double[]) points.remove(0);
  }

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the caching expressions
   * can call this inline.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  private class AppRec {
    /**
     * One record per startable application; a non-null app means it is running.
     */
    String appName;
    String fullyQualifiedName;
    TrackerApp app;

    AppRec(String a, String f) {
      appName = a;
      fullyQualifiedName = f;
      app = null;
    }

    void set(TrackerApp t) {
      app = t;
    }

    void clear() {
      app = null;
    }

    boolean isSet() {
      return null != app;
    }
  }

  //inner simulator interface implement
  private class TrkSimInterfaceImplementer
      implements TrackerSimInterface {
    /**
     * Each instance is tied to its enclosing simulator and changes that simulator's fields
     * directly. Unqualified names below refer to those fields unless a local variable shadows
     * them.
     */
    public TrkSimInterfaceImplementer() {
      super();
    }

    //////working method//////

    public void setSimPosition(int index, Nest destNest) {
      // Reacts to destNest, looked up by name in nestList; the position used is the one stored in
      // nestList, not destNest's own. If no nest has that name, the loop ends on the last nest in
      // the list. startPos holds the beam position before the change and endPos the nest
      // position; these are the two ends handed to sendPoints.
      double[] startPos = new double[3];
      double[] endPos = new double[3];
      Target tempTarget = new Target();
      Nest tempNest = new Nest();

      startPos[0] = azimuth;
      startPos[1] = zenith;
      startPos[2] = workingDistance;

      //store into destination
      for (int i = 0; i < nestList.size(); i++) {
        tempNest = (Nest) nestList.get(i);
        if (tempNest.getNestName().equals(destNest.getNestName())) {
          break;
        }
      }
      double[] nestPos = tempNest.getPosition();
      endPos = tempNest.getPosition();

      // The current target sits in this nest, so the beam follows it and the distance change is
      // recorded against ADMDistance. Example: ADMDistance 2.0 and a nest distance of 2.3 give
      // distanceDelta 0.3, which reads back as 2.3 in the interferometer modes when baseDistance
      // is 2.0.
      if (target.getTargetName().equals(destNest.getClassmateName())) {
        azimuth = nestPos[0];
        zenith = nestPos[1];
        double dis = nestPos[2]; //absolute distance
        distanceDelta = dis - ADMDistance;
      }
      else {
        //try to find out where is the target right now
        tempTarget = findCurrentTarget(azimuth, zenith);
        //if found current target
        if (!tempTarget.getTargetName().equals("")) {

          // Otherwise the target is looked for along the current beam, not at the destination. In
          // INTERFEROMETER mode a target other than the previous one cannot be measured without a
          // reset, so its location is marked invalid. In the ADM modes it is valid.
          if (useADM == INTERFEROMETER) {
            if (tempTarget.getTargetName().equals(target.getTargetName())) {
            }
            else {
              //need a reset
              targetValid = false; //can't be gotton from ADM
            }
          }
          //distance from ADM
          else {
            targetValid = true;
          }
          target = tempTarget;
          setCurrentTargetPosition(workingDistance);

          targetPresent = true;

          //set deltaDistance
          for (int i = 0; i < nestList.size(); i++) {
            Nest tempNest1 = (Nest) nestList.get(i);
            //get classmate id, compare this
            if (tempNest1.getClassmateName().equals(target.getTargetName())) {
              distanceDelta = tempNest1.getPosition() [2] - ADMDistance;
            }
          }
        }
        //Otherwise, there is no target right now
        else {
          targetPresent = false;
          targetValid = false;
          target = new Target(); //remove the target, cuz we need to find a new one
        }
      }

      // Only DistanceTrigger reads consume queued points, so points are queued only in that mode.
      // sendPoints locks the simulator, the same monitor receivePoints waits on.
      if (conTrigger instanceof DistanceTrigger) {
        TrackerKeystoneSim.this.sendPoints(startPos, endPos,
                                 ( (DistanceTrigger) conTrigger).getDistance());
      }

      return;
    }

    /**
     * Nests already in nestList are not re-placed by this call; only later relocateNestList calls
     * see the new pose.
     */
    public void setSimTrkPosition(double[] position, double[] rotation) {
      tracker.setAbsPosition(position, rotation);
    }

    public void updateSimPosition() {
      // Re-reads the current target's nest and moves the beam with it. With no current target it
      // first looks along the beam. TMR_ nests are fixed, so a target in one leaves the beam where
      // it is.
      Nest tempNest;
      if (target.getTargetName().equals("")) {
        target = findCurrentTarget(azimuth, zenith);
        if (!target.getTargetName().equals("")) {
          setCurrentTargetPosition(workingDistance);
          targetPresent = true;
          targetValid = true;
        }
        else {
          targetPresent = false;
          targetValid = false;
        }
      }
      tempNest = new Nest();
      if (!target.getTargetName().equals("")) {

        for (int i = 0; i < nestList.size(); i++) {
          tempNest = (Nest) nestList.get(i);
          if (tempNest.getClassmateName().equals(target.getTargetName())) {
            break;
          }
        }

        //only running here is not TMR, cuz if TMR, then the position is not changable
        if (!tempNest.getNestName().startsWith("TMR_")) {
          double[] cur = tempNest.getPosition(); //get current position
          azimuth = cur[0];
          zenith = cur[1];
          double distance = cur[2];
          distanceDelta = distance - ADMDistance;
        }
        return;
      }
    }

    //////setting method//////

    public void setSimMaterialTempData(MaterialTemp mat) {
      materialTemp = (MaterialTemp) mat.clone();
    }

    public void setSimNoiseData(Noise noiseData) {
      noise = (Noise) noiseData.clone();
    }

    public void setSimNestList(LinkedList nests) {
      nestList = new LinkedList();
      Nest tmpNest;

      // Input nests are cloned, then relocateNestList converts them by the current coordinate type
      // and tracker pose. So nests are read in the same form as NEST lines in the config file.
      for (int i = 0; i < nests.size(); i++) {
        tmpNest = (Nest) nests.get(i);
        tmpNest = (Nest) tmpNest.clone();
        nestList.add(i, tmpNest);
      }
      //do a help convertion
      relocateNestList(nestList);
    }

    //this list should not contain any TMRs
    public void setSimTargetList(LinkedList targets) {
      // Replacing the list drops the TMR targets that loadData added, so a TMR nest finds no
      // target afterwards unless targets has one. The current target object is kept as it is.
      targetList = new LinkedList();
      Target tmpTar;
      for (int i = 0; i < targets.size(); i++) {
        tmpTar = (Target) targets.get(i);
        tmpTar = (Target) tmpTar.clone();
        targetList.add(i, tmpTar);
      }
      return;
    }

    public void setSimTrackerList(LinkedList trackers) {
      // The current tracker and trackerIndex are kept; the new list is used from the next
      // connect().
      trackerList = new LinkedList();
      Trackers tmpTR;
      for (int i = 0; i < trackers.size(); i++) {
        tmpTR = (Trackers) trackers.get(i);
        tmpTR = (Trackers) tmpTR.clone();
        trackerList.add(i, tmpTR);
      }
      return;
    }

    public void setSimCurrentTarget(int listNumber) {
      // The list element itself becomes the current target, not a copy. targetPresent and
      // targetValid are not updated, and the beam does not move. An index outside the list throws
      // IndexOutOfBoundsException.
      target = (Target) targetList.get(listNumber);
    }

    public void setSimTargetBlocked(boolean blocking, Target simTarget) {
      // Every target with that name changes status; the status is set on the objects held in
      // targetList.
      for (int i = 0; i < targetList.size(); i++) {
        Target tempTar = (Target) targetList.get(i);
        if (simTarget.getTargetName().equals(tempTar.getTargetName())) {
          if (blocking) {
            tempTar.setTargetStatus("Blocked");
          }
          else {
            tempTar.setTargetStatus("");
          }
        }
      }

      if (blocking) {
        if ( (target.getTargetName().equals("")) == false) {
          if (simTarget.getTargetName().equals(target.getTargetName())) {
            targetPresent = false;
            targetValid = false;
            target = new Target(); //remove the target, cuz we need to find a new one
          }
        }
      }
      else { //not blocking
        // Unblocking looks along the current beam again, which may pick a different target than
        // the one unblocked.
        Target tempTarget = findCurrentTarget(azimuth, zenith);
        //if found current target
        if (tempTarget.getTargetName().equals("")) {
          //currently no target found
          targetPresent = false;
          targetValid = false;
          target = new Target(); //remove the target, cuz we need to find a new one
        }
        else {
          target = tempTarget;
          targetPresent = true;

          setCurrentTargetPosition(workingDistance);

          if (useADM == ADM_ONLY || useADM == INTERFEROMETER_SETBY_ADM) {
            targetValid = true; //can be got from ADM
          }
          else if (useADM == INTERFEROMETER) {
            // In INTERFEROMETER mode a reacquired target needs a reset before its distance can be
            // used.
            targetValid = false; //can't be gotton from ADM
          }

        }
      }
    }

    public void deleteSimTarget(Target simTarget) {
      // Only drops the current target when it has this name. targetList is not changed, so a later
      // move or search can find the target again.
      if (simTarget.getTargetName().equals(target.getTargetName())) {
        //remove the target, cuz we need to find a new one
        targetPresent = false;
        targetValid = false;
        target = new Target();
      }
      return;
    }

    public void setSimCoordinate(int _coordinate) {
      // Affects only later loadData and relocateNestList calls; nests already placed keep their
      // positions.
      coordinate = _coordinate;
    }
  }

}
