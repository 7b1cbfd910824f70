package smx.tracker;

import javax.swing.JFrame;

/**
 * The contract a tracker connection implements. Most methods report failure with TrackerException
 * or one of its subclasses.
 */
public interface TrackerInterface
{

/** Connects to the tracker.
* @param user user account name.
* @param password account password.
* @param host tracker connection parameters.
*/
  void connect(String host, String user, String password) throws TrackerException;
/** Disconnects from the tracker.
*/
  void disconnect() throws TrackerException;

/** Pass specified tracker command string on tracker with task index.
*
* @param trackerCmd tracker command string.
* @param taskIndex task index.
*/
   void trackerCommand(String trackerCmd, int taskIndex) throws TrackerException;
/** Executes system initialization action.
*/
  void initialize() throws TrackerException;
/** Executes system initialization action.
* @param skip false = move tracker to home position and measure home; true = do not measure home.
*/
  void initialize(boolean skip) throws TrackerException;
/** Executes smart system initialization action.
*/
   void initializeSmart() throws TrackerException;
/** Executes smart system initialization action.
* @param skip false = move tracker to home position and measure home; true = do not measure home.
*/
   void initializeSmart(boolean skip) throws TrackerException;
/** Moves the tracker to specified location and measures. Motors must be on and
* the system initialized. 
* @param h horizontal angle at which to command tracker.
* @param v vertical angle at which to command tracker.
* @param d distance at which to command tracker.
* @param synchronous flag for whether the move is synchronous or asynchronous.
*/
  void move(double h, double v, double d, boolean synchronous) throws TrackerException;
/** Moves the tracker to specified location, measures and turns sight. Motors must 
* be on and the system initialized.
* @param h horizontal angle at which to command tracker.
* @param v vertical angle at which to command tracker.
* @param d distance at which to command tracker.
* @param synchronous flag for whether the move is sychronous or asychronous.
* @param toggle if true then turn sight to opposite face.
*/
  void move(double h, double v, double d, boolean synchronous, boolean toggle) throws TrackerException;
/** Moves the tracker to its home position. 
* @param synchronous flag for whether move is synchronous or asynchronous.
* @see #move(double,double,double,boolean)
* @see #move(double,double,double,boolean,boolean)
*/
  void home(boolean synchronous) throws TrackerException;
/** Turns tracker sight to opposite face.
*/
 void toggleSightOrientation() throws TrackerException;
/** Manual joystick control of tracker.
* @param hv horizontal velocity of tracker.
* @param vv vertical velocity of tracker.
*/
  void search(double hv, double vv) throws TrackerException;
/** Manual joystick control of tracker along the distance.
* @param deltaDist distance change to search over.
*/
   void search( double deltaDist ) throws TrackerException;
/** Turns motors on or off.
* @param on if true then turn on, else turn off.
*/
   void changeMotorState( boolean on ) throws TrackerException;
/** Turns tracking on or off. 
* @param on if true then turn on, else turn off.
*/
   void changeTrackingState( boolean on ) throws TrackerException;
/** Changes distance mode to specified type.
* @param dm specifies the distance mode to change to.
* @see smx.tracker.DistanceMode
* @see smx.tracker.MeasureCfg
*/
   void changeDistanceMeasureMode( DistanceMode dm ) throws TrackerException;
/** Changes the target for this measurement to the specified type.
* @param tt target type to change to.
* @see smx.tracker.TargetType
*/
   void changeTargetType( TargetType tt ) throws TrackerException;

  /**
   * Unlike most methods here, this declares no checked exception.
   */
  void abort();


/** Returns the measurement update rate.
* @return sample rate used in measurements.
*/
  int sampleRate() throws TrackerException;
/**
* Start a continuous measurement process. 
* The measurement process is started with the       
* settings indicated in the configuration structure.                      
*/
  void startMeasure( MeasureCfg cfg, DataTag[] dt ) throws TrackerException;
/** Returns requested data.
* @param num count qualifier specifies amount of data to read. 
* @return the request data array. Or null if no data is available
*/
  MeasureData[] readMeasureData(int num) throws TrackerException;
/** This ends the measurement process.
*/
  void stopMeasure() throws TrackerException;
  /**
   * Start a continuous point measurement process. 
   * The measurement process is started with the       
   * settings indicated in the configuration structure.                      
   */
    void startMeasurePoint( MeasureCfg cfg ) throws TrackerException;
    /** Returns requested data.
    * @param num count qualifier specifies amount of data to read. 
    * @return the request data array. Or null if no data is available
    */
    MeasurePointData[] readMeasurePointData(int num) throws TrackerException;
    /** This ends the point measurement process.
    */
    void stopMeasurePoint() throws TrackerException;
  /**
* Start a continuous background measurement process.
* The measurement process is started with the       
* settings indicated in the configuration structure.                      
*/
  void startBkndMeasure( MeasureCfg cfg, DataTag[] dt ) throws TrackerException;
/** Returns requested data.
* @param num count qualifier specifies amount of data to read. 
* @return the request data array. Or null if no data is available
*/
  MeasureData[] readBkndMeasureData(int num) throws TrackerException;
/** This ends the background measurement process.
*/
  void stopBkndMeasure() throws TrackerException;
  /**
* Start a continuous background point measurement process.
* The measurement process is started with the       
* settings indicated in the configuration structure.                      
*/
  void startBkndMeasurePoint( MeasureCfg cfg ) throws TrackerException;
/** Returns requested data.
* @param num count qualifier specifies amount of data to read. 
* @return the request data array. Or null if no data is available
*/
  MeasurePointData[] readBkndMeasurePointData(int num) throws TrackerException;
/** This ends the background point measurement process.
*/
  void stopBkndMeasurePoint() throws TrackerException;
  
  /**
  * Start a continuous factory background measurement process.
  * The measurement process is started with the       
  * settings indicated in the configuration structure.                      
  */
    void startFactoryBkndMeasure( MeasureCfg cfg, DataTag[] dt ) throws TrackerException;
  /** Returns requested data.
  * @param num count qualifier specifies amount of data to read. 
  * @return the request data array. Or null if no data is available
  */
  MeasureData[] readFactoryBkndMeasureData(int num) throws TrackerException;
  /** This ends the factory background measurement process.
  */
  void stopFactoryBkndMeasure() throws TrackerException;
  /**
  * Start a continuous factory background point measurement process.
  * The measurement process is started with the       
  * settings indicated in the configuration structure.                      
  */
    void startFactoryBkndMeasurePoint( MeasureCfg cfg ) throws TrackerException;
  /** Returns requested data.
  * @param num count qualifier specifies amount of data to read. 
  * @return the request data array. Or null if no data is available
  */
  MeasurePointData[] readFactoryBkndMeasurePointData(int num) throws TrackerException;
  /** This ends the factory background point measurement process.
  */
  void stopFactoryBkndMeasurePoint() throws TrackerException;
/**
* Starts reporting asynchronous information.
*/
  void startAsync() throws TrackerException;
/** Stop asynchronous information.
*/ 
  void stopAsync() throws TrackerException;
/** Read messages as objects.
* @return instances of Diagnostic, Status, or Alarm objects.
* @see smx.tracker.AsyncMsg
* @see smx.tracker.Diagnostic
* @see smx.tracker.Status
* @see smx.tracker.Alarm
*/
  AsyncMsg readAsyncMsg() throws TrackerException;

/** Returns complete list of diagnostic messages (as objects) from beginning
* of the session.
* @return instances of Diagnostic objects.
* @see smx.tracker.Diagnostic
*/
  Diagnostic[] diagnosticHistory() throws TrackerException;
/** Returns complete list of status messages (as objects) from beginning
* of the session.
* @return instances of Status objects.
* @see smx.tracker.Status
*/
  Status[] statusHistory() throws TrackerException;
/** Returns complete list of alarms messages (as objects) from beginning
* of the session.
* @return instances of Alarm objects.
* @see smx.tracker.Alarm
*/
  Alarm[] alarmHistory() throws TrackerException;
/** Writes the one time data. 
* @param tags is an array of data tag that identifies the item to be written.
* @param data array of corresponding data to write--in the same order as the supplied data tags.
* @see smx.tracker.DataTag
*/
 void writeOneTimeData(DataTag[] tags, Object[] data) throws TrackerException;
/** Returns the one time data. 
* @param tags tags that identify the items to be read.
* @see smx.tracker.DataTag
*/
  Object[] readOneTimeData(DataTag[] tags) throws TrackerException;
/** Test if tracker connection established. 
* @return true = connected; false = not connected.
*/
  boolean connected() throws TrackerException;
/** Test if tracker is locked on target. 
* @return true = target detected; false = no target.
*/
  boolean targetPresent() throws TrackerException;
/** Tests locations of target. The tracker should be measuring for this method
* to be meaningful.
* @return true = valid target location; false = invalid position.
*/
  boolean targetLocationValid() throws TrackerException;
/** Returns tracker's motor state.
* @return true = motors on; false = motors off.
*/
  boolean motorsOn() throws TrackerException;
/** Tracker initialized. 
* @return true = tracker initialized; false = not initialized.
*/
  boolean initialized() throws TrackerException;
/** Tracker initialized with allowance for assuming it is already initialized. 
* @param assumeInitialized if true then don't test when trying to determine
* whether the tracker has been initialized.
* @return true = tracker initialized; false = not initialized.
*/
  boolean initialized(boolean assumeInitialized) throws TrackerException;
/** Returns tracker's tracking state.
* @return true = tracking on; false = tracking off.
*/
  boolean trackingOn() throws TrackerException;
/** Returns whether the tracker is ADM capable
* @return true = tracker is ADM capable; false = tracker is not ADM
*capable.
*/
  boolean admCapable() throws TrackerException;
/** Returns whether the tracker is ADM only capable.
* @return true = tracker is ADM only capable; false = tracker is not ADM
* only capable.
*/
  boolean admOnlyCapable();
/** Returns whether the tracker is interferometer capable
* @return true = tracker is interferometry capable; false = tracker is not interferometry
*capable.
*/
  boolean interferometerCapable() throws TrackerException;
/** Returns whether the tracker is level capable
* @return true = tracker is level capable; false = tracker is not 
* level capable.
*/
  boolean levelCapable() throws TrackerException;
/** Current distance measure mode.
* @return the current distance measure mode.
* @see smx.tracker.DistanceMode
* @see smx.tracker.MeasureCfg
*/
  DistanceMode distanceMeasureMode() throws TrackerException;
/** Current target type.
* @return the current target type.
* @see smx.tracker.TargetType
*/
  TargetType targetType() throws TrackerException;
/** Current orientation of sight.
* @return true = backsight orientation; false = not backsight orientation.
*/
  boolean backsightOrientation() throws TrackerException;
/** Reports the current value of the level sensor.
* @see smx.tracker.LevelData
*/
  LevelData measureLevel() throws TrackerException;
/** Reports the current value of the material and air temperature sensor readings.
* @see smx.tracker.MaterialTemperatureData
*/
  MaterialTemperatureData measureMaterialTemperature() throws TrackerException;
/** Returns a list all available applications on system.
* @return application descriptions.
*/
  String[] availableApplications() throws TrackerException;
/** Starts specified application on the Tracker. 
* Returns TrackerApp object associated with the smart application.
* The user uses the returned object to query results.
* @param appName the application name to start. See availableApplications() for 
* a list of supported app.
* @param inputParameters string of parameters to setup the application with.
* @param trk pointer to tracker object controlling this application.
* @param frame pointer to frame seen by user on which application runs.
* @return specified application.
* @see smx.tracker.TrackerApp
* @see #availableApplications
* @see #modifyApplication
*/
  TrackerApp startApplication(String appName, String inputParameters, Tracker trk, JFrame frame) throws TrackerException;
/** Modifies the execution behavior for a running application.
* @param appName the application name to be modified.
* @param inputParameters string of input parameters for modifying application settings.
* @see #startApplication
*/
  void modifyApplication(String appName, String inputParameters) throws TrackerException;
/** Stops specified application and cleans up resources.
* @param appName the application name to be stopped.
* @see #startApplication
* @see smx.tracker.TrackerApp
 */
  TrackerApp stopApplication(String appName) throws TrackerException;
/** Returns the names of the started applications.
* @return names of started apps.
* @see #startApplication
*/
  String[] startedApplications() throws TrackerException;
/** Writes a file to the tracker's file directory.
* @param pathAndFile String containing path and file name of file.
* @param filestring String containing file to be written.
* @see #writeFileAbort
*/
  void writeFile(String pathAndFile, String filestring) throws TrackerException;
/** Opens and reads the requested file from the tracker.
* @param filename string containing name of file to read.
* @param destinationPath string containing the destination path of the retrieved file.
* @see #readFileAbort
*/
  void readFile(String destinationPath, String filename) throws TrackerException;
/** Returns alarm configuration parameters for the alarm with the given index.
* @param alarm index of alarm to configure. 
* @return the specified alarm.
* @see smx.tracker.AlarmType
* @see #changeAlarmCfg
 */
  AlarmType alarmCfg(int alarm) throws TrackerException;
/** Changes the alarm configuration parameters for the alarm with the given index.
* @param alarm index of alarm to configure, as reported by the Alarm class. 
* @param alarmType alarm setting to apply.
* @see smx.tracker.Alarm
* @see #alarmCfg
 */
  void changeAlarmCfg(int alarm, AlarmType alarmType) throws TrackerException;
/** Number of external temperature sensors installed on system.
* @return the number of sensors.
*/
   int numExternalTempSensors() throws TrackerException;
/** Reports configured sensor type of a particular external temperature sensor.
* @param sensor index of sensor for which to query type.
* @return type of queried sensor.
* @see #changeExternalTempType
*/
   ExtTempType externalTempType(int sensor) throws TrackerException;
/** Changes the configuration type of an external temperature sensor.
* @param sensor index of external temperature sensor.
* @param type type to which to change external sensor.
* @see #externalTempType
*/
   void changeExternalTempType(int sensor , ExtTempType type) throws TrackerException;
/** Tells the user if the external temperature sensor type can be dynamically
* changed.
* @return true = external temperature sensor type can be modified; false = it cannot be modified.
*/
   boolean externalTempTypeChangeable() throws TrackerException;
/** Returns a measure of data from external temperature sensor.
* @param sensorIndex the external sensor you want to read.
* @return the temperature value of the external sensor.
*/
   double measureExternalTempSensor(int sensorIndex) throws TrackerException;
/** Returns whether user has permission to perform standard functions on the tracker.
* @return true = user is granted privilege.
*/
   boolean standardPrivilege() throws TrackerException;
/** Returns whether user has permission to perform administrative-level functions on the tracker.
* @return true = user is granted privilege.
*/
   boolean adminPrivilege() throws TrackerException;
/** Returns whether user has factory accounts permission to perform all functions on the tracker.
* @return true = user is granted privilege.
*/
   boolean factoryPrivilege() throws TrackerException;
/** Aborts any file read operation before it is finished.
 * @see #readFile
 */
  void readFileAbort();
/** Aborts any file write operation before it is finished.
 * @see #writeFile
 */
  void writeFileAbort();
/** Returns whether tracker has fast adm scan.
* @return true = tracker has fast adm scan.
*/
   boolean admScanCapable() throws TrackerException;
/** Returns a list allowable target type for this tracker. 
* @return The target type.
*/
    TargetType[] availableTargetType() throws TrackerException;
/**Reports the weather information.
* @return WeatherInformation object containing weather information.
*/
   WeatherInformation getWeatherInfo() throws TrackerException;
/**Returns the string representation of the tracker SN.
* @return the tracker SN.
*/
  String getSerialNumber() throws TrackerException;
/**Checks whether the tracker is ready to be initialized or not.
* @param checkForChange true to compare the stored start positions,
* or false, to bypass the check.
* @return true = the tracker is ready to be initialized; false = it is not ready. 
*/
 boolean readyToInitialize(boolean checkForChange) throws TrackerException;
/** Connects to the tracker with a factory account.
* Same as the connect() function except this one allows a factory account 
* to be entered.
* @param user user account name.
* @param password account password.
* @param host tracker connection parameters.
* @see #connect
*/
void factoryConnect(String host, String user, String password) throws TrackerException;
/**Disconnects from the tracker. Same as the disconnect() command except
* this one disconnects a factory account.
* @see #disconnect
*/
 void factoryDisconnect() throws TrackerException;
/** Stops running application. 
 * @see smx.tracker.TrackerApp
 */
  TrackerApp stopApplication(String name, boolean synchronous) throws TrackerException;
/** Returns application exit code for an application. 
 */
int applicationExitCode(String name) throws TrackerException; 
/**Release lock on the tracker.
*/
 void releaseLock() throws TrackerException;
/** Starts tracker pointing, measuring, and tracking in a continuous fashion 
 * with the given velocities.
 * @param velAzimuth azimuth stage velocity
 * @param velElevation elevation stage velocity
 * @param time slew time; 0 slews without a time limit
 */
void startSlew(double velAzimuth, double velElevation, double time)throws TrackerException;
/**
 * Starts tracker pointing, measuring, and tracking in a continuous fashion 
 * with the given velocities.
 * @param velAzimuth azimuth stage velocity
 * @param velElevation elevation stage velocity
 */
void startSlew(double velAzimuth, double velElevation)throws TrackerException;
/**
 * Stops ongoing slew.
 */
void stopSlew()throws TrackerException;
/**
 * Returns a boolean on whether the tracker is reporting MPE results capable
 */
boolean isResultReportingCapable() throws TrackerException;
/**
 * Returns a boolean on whether the tracker is adaptive filter capable or not
 * */
boolean isAdaptiveFilterCapable() throws TrackerException;
/**
 * Returns the application results for a specified application name. A call to the method only 
* makes sense after the stopApplication() method has been called.
* @param name the name of the application name that has been stopped.
 * @return application results.
 */
public ApplicationResults applicationResults(String name) throws TrackerException;
/**
 * Reports whether the tracker supports the windowed target of this size.
 */
public boolean is_1_5_WindowedSMRTargetCapable() throws TrackerException;
/**
 * Same as above for the other windowed target size.
 */
public boolean is_7_8_WindowedSMRTargetCapable() throws TrackerException;
/**
 * Runs a MPE test checking the distance using the ADM vs the IFM. 
* @param simplePointPair the point pair data to check.
 * @return MPE results data.
 */
public MPEResultsData checkADMAgainstIFM(SimplePointPairData simplePointPair)throws TrackerException;
/**
 * Runs a MPE test checking accuracy errors on the angular axis. 
* @param simplePointPair the point pair data to check.
 * @return MPE results data.
 */
public MPEResultsData checkAngularAccuracyError(SimplePointPairData simplePointPair)throws TrackerException;

/**
 * Reports whether self compensation can run without a user interface.
 */
public boolean isSelfCompensationNoUICapable() throws TrackerException;
/**
 * Instructs the tracker to stop overriding the hardware readings with manual entered readings.
 */
public void changeAirTemperatureToHardware() throws TrackerException;
/**
 * Same as changeAirTemperatureToHardware, but for air pressure.
 */
public void changeAirPressureToHardware() throws TrackerException;
/**
 * Same as changeAirTemperatureToHardware, but for humidity.
 */
public void changeHumidityToHardware() throws TrackerException;
/**
 * Instructs the tracker to override the hardware readings with manual entered readings.
 */
public void changeAirTemperatureToManual(double value) throws TrackerException;
/**
 * Same as changeAirTemperatureToManual, but for air pressure.
 */
public void changeAirPressureToManual(double value) throws TrackerException;
/**
 * Same as changeAirTemperatureToManual, but for humidity.
 */
public void changeHumidityToManual(double value) throws TrackerException;
/**
 * Sets the LED to the specified state.
 * @param led LED index
 * @param state LED state
 */
public void changeLedState(int led, int state) throws TrackerException;
/**
 * Returns video samples; call it only between startVideo and stopVideo.
 */
public VideoData[] readVideoData() throws TrackerException;
/**
 * Starts video capture with the given configuration.
 */
public void startVideo(VideoCfg cfg) throws TrackerException;
/**
 * Ends the capture started by startVideo.
 */
public void stopVideo() throws TrackerException;
/**
 * Turns user gesture recognition on or off; see gesturesCapable.
 */
public void changeGestureState(boolean state) throws TrackerException;
/**
 * Returns whether user gestures recognition is turned on or off.
* @return true = gestures recognition is on; false = gestures recognition is off.
*/
public boolean gestureRecognitionOn() throws TrackerException;
/**
 * Checks if Wireless Station capable
 */
public boolean wirelessCapable() throws TrackerException;
/**
 * Checks if the tracker is video capable
 */
public boolean videoCapable() throws TrackerException;
/**
 * Checks if hand gestures recognition can be capable and turned on or off.
 */
public boolean gesturesCapable() throws TrackerException;
/**
 * Uses the camera to search for an eligible target.
 */
public void searchUsingCamera() throws TrackerException;
}
