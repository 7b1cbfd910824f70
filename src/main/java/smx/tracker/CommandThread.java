/*
 * Runs tracker commands one at a time on a daemon thread. Callers queue an Object[] whose first
 * element is a command id through SendCommand. run() takes it from the command ThreadComm,
 * dispatches on the id to TrackerInterface, and posts a one-element reply on the response
 * ThreadComm, which callers read with ReceiveResponse or ReceiveSpecificResponse. Around each
 * command it fires busy and command-complete events to listeners in listenerList, unless the
 * command suppresses them. A successful CONNECT creates measure, async and video helper threads
 * that deliver data to listeners, and DISCONNECT stops them and shuts them down. abort() raises a
 * flag that makes the loop skip queued abortable commands, and it waits for the running command to
 * finish.
 */
package smx.tracker;

import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import smx.tracker.event.AlarmListener;
import smx.tracker.event.ApplicationEvent;
import smx.tracker.event.ApplicationListener;
import smx.tracker.event.BkndMeasureDataListener;
import smx.tracker.event.BusyEvent;
import smx.tracker.event.BusyListener;
import smx.tracker.event.ChangeListener;
import smx.tracker.event.CommandCompleteEvent;
import smx.tracker.event.CommandCompleteListener;
import smx.tracker.event.ConnectEvent;
import smx.tracker.event.ConnectListener;
import smx.tracker.event.DiagnosticListener;
import smx.tracker.event.FactoryBkndMeasureDataListener;
import smx.tracker.event.MeasureDataListener;
import smx.tracker.event.StatusListener;
import smx.tracker.event.VideoDataListener;
import smx.utility.ThreadComm;

/**
 * This class creates a background thread that is used to execute commands
 * sent to the tracker.  Since this thread executes in the background, care
 * must be taken to prevent conflicting commands from being issued.
 *
 */
class CommandThread implements Runnable {
  /**
   * High bit OR-ed into the ids of commands that may be interrupted. run() tests commandId &
   * ABORTABLE_FLAG to decide whether abort() may call trackerIntf.abort() and whether a command
   * that arrives during an abort is skipped. For example, MOVE is 0x10000000 | 5 = 0x10000005 and
   * masks to nonzero, so it is abortable, while START_MEASURE (10) masks to zero.
   */
  public static final int ABORTABLE_FLAG = 0x10000000;

  // Command ids
  public static final int NULL_COMMAND = 0;
  /**
   * The low parts of flagged ids (3, 4, 5, 6, 9, 12, 17, 31, 32, 64) differ from every plain id,
   * so no two ids collide. NULL_COMMAND (0) is never a real request: run() substitutes it for an
   * abortable command caught by an abort, and it is the starting value of lastCommandExecuted.
   */
  public static final int CONNECT = 1;
  public static final int DISCONNECT = 2;
  public static final int INITIALIZE = (ABORTABLE_FLAG | 3);
  public static final int TOGGLE_SIGHT_ORIENTATION = (ABORTABLE_FLAG | 4);
  public static final int MOVE = (ABORTABLE_FLAG | 5);
  public static final int HOME = (ABORTABLE_FLAG | 6);
  public static final int WRITE_ONE_TIME_DATA = 7;
  public static final int READ_ONE_TIME_DATA = 8;
  public static final int GENERAL_COMMAND = (ABORTABLE_FLAG | 9);
  public static final int START_MEASURE = 10;
  public static final int STOP_MEASURE = 11;
  public static final int SEARCH = (ABORTABLE_FLAG | 12);
  public static final int START_BKND_MEASURE = 13;
  public static final int STOP_BKND_MEASURE = 14;
  public static final int START_ASYNC = 15;
  public static final int STOP_ASYNC = 16;
  public static final int MEASURE_LEVEL = (ABORTABLE_FLAG | 17);
  public static final int MEASURE_MATERIAL_TEMPERATURE = 18;
  public static final int CHANGE_MOTOR_STATE = 19;
  public static final int CHANGE_TRACKING_STATE = 20;
  public static final int CHANGE_DISTANCE_MEASURE_MODE = 21;
  public static final int CHANGE_TARGET_TYPE = 22;
  public static final int START_APPLICATION = 23;
  public static final int CHECK_CONNECTED = 24;
  public static final int CHECK_TARGET_PRESENT = 25;
  public static final int CHECK_TARGET_VALID = 26;
  public static final int CHECK_MOTORS_ON = 27;
  public static final int CHECK_TRACKING_ON = 28;
  public static final int CHECK_ADM_CAPABLE = 29;
  public static final int CHECK_INTERFEROMETER_CAPABLE = 30;
  public static final int WRITE_FILE = (ABORTABLE_FLAG | 31);
  public static final int READ_FILE = (ABORTABLE_FLAG | 32);
  public static final int SET_ALARM_CFG = 33;
  public static final int GET_ALARM_CFG = 34;
  public static final int DIAGNOSTIC_HISTORY = 35;
  public static final int ALARM_HISTORY = 36;
  public static final int STATUS_HISTORY = 37;
  public static final int SET_EXCLUSIVE_ACCESS = 38;
  public static final int GET_DISTANCE_MODE = 39;
  public static final int GET_TARGET_TYPE = 40;
  public static final int CHECK_BACKSIGHT_ORIENTATION = 50;
  public static final int CHECK_LEVEL_CAPABLE = 51;
  public static final int CHECK_INITIALIZED = 52;
  public static final int GET_EXT_TEMP_TYPE = 53;
  public static final int SET_EXT_TEMP_TYPE = 54;
  public static final int CHECK_TEMP_CFG = 55;
  public static final int SAMPLE_RATE = 56;
  public static final int CHECK_STANDARD_PRIVILEGE = 57;
  public static final int CHECK_ADMIN_PRIVILEGE = 58;
  public static final int CHECK_FACTORY_PRIVILEGE = 59;
  public static final int MEASURE_EXT_TEMPERATURE_SENSOR = 60;
  public static final int GET_NUM_EXT_TEMP_SENSORS = 61;
  public static final int START_FACTORY_BKND_MEASURE = 62;
  public static final int STOP_FACTORY_BKND_MEASURE = 63;

  /**
   * Abortable like INITIALIZE, so abort() forwards to trackerIntf.abort() while it runs.
   */
  public static final int INITIALIZE_SMART = (ABORTABLE_FLAG | 64);
  public static final int FACTORY_CONNECT = 65;
  public static final int FACTORY_DISCONNECT = 66;
  public static final int CHANGE_AIR_TEMP_HARDWARE = 67;
  public static final int CHANGE_AIR_PRES_HARDWARE = 68;
  public static final int CHANGE_HUMIDITY_HARDWARE = 69;
  public static final int CHANGE_AIR_TEMP_MANUAL = 70;
  public static final int CHANGE_AIR_PRES_MANUAL = 71;
  public static final int CHANGE_HUMIDITY_MANUAL = 72;
  public static final int START_VIDEO = 73;
  public static final int STOP_VIDEO = 74;
  public static final int CHANGE_GESTURE_STATE = 75;
  public static final int CHECK_GESTURE_STATE_ON = 76;
  public static final int CHECK_WIRELESS_CAPABLE = 77;
  public static final int CHECK_VIDEO_CAPABLE = 78;
  public static final int CHECK_GESTURES_CAPABLE = 79;
  /**
   * Unlike SEARCH, this id carries no abortable flag, so abort() only waits for it and never calls
   * trackerIntf.abort() for it.
   */
  public static final int SEARCH_USING_CAMERA = 80;

  /**
   * Measurement type codes carried in params[1] of the start and stop measure commands.
   * convertToMeasureType accepts only these two values.
   */
  public static final int GENERAL_MEASUREMENT = 0;
  public static final int POINT_MEASUREMENT = 1;

  // Incoming commands
  private ThreadComm command     = new ThreadComm();
  // Outgoing commands
  private ThreadComm response    = new ThreadComm();

  /**
   * Kept so that shutdown() can interrupt a command that does not return in time.
   */
  private Thread     thread;

  // shutdown - the application has been signalled to shutdown 
  private boolean shutdown = false;
  // busy - a command is being executed
  private boolean commandInProgress = false;
  // abort - an abort request is being handled
  private boolean abortInProgress = false;
  // set when the command being executed carries the abortable flag
  private boolean commandInProgressIsAbortable = false;

  // trackerIntf - interface class into tracker driver
  public TrackerInterface trackerIntf = null;

  // listeners - listeners for tracker events and events from threads
  private EventListenerList   listenerList     = new EventListenerList();
  /**
   * Separate list handed to the measure and video managers. listenerList is the one handed to
   * AsyncThread, and it also holds the command-complete, busy, application and connect listeners.
   */
  private EventListenerList   dataListenerList = new EventListenerList();
  // lastCommandExecuted - ensure correspondence with the last command
  private int lastCommandExecuted = NULL_COMMAND;
  // infrastructure for getting incoming asynchronous data
  private VideoThread videoMgr = null;
  /**
   * All four managers stay null until fireConnect(true) builds them after a successful CONNECT.
   */
  private MeasureThread measureMgr = null;
  private MeasureThread bkndMeasureMgr = null;
  private MeasureThread factoryBkndMeasureMgr = null;
  /**
   * Set back to null by killAsyncThread, which asyncRunning() and the listener methods then treat
   * as "no async thread".
   */
  private AsyncThread asyncMgr = null;

  // Exclusive access
  private boolean exclusiveAccessState = false;
        
  /**
   * This class creates the application thread.
   */
  CommandThread(TrackerInterface trackerIntf) {
    // The thread starts inside the constructor, so run() may already be waiting for commands
    // before the constructor returns.
    this.trackerIntf = trackerIntf;
    thread = new Thread(this,"Command Thread");
    // As a daemon, the command thread does not keep the JVM alive once the application's other
    // threads end.
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * This method returns the amount of measured data present.
   */
  public int measureRecordsAvailable() {
    // Valid only after a successful CONNECT, since fireConnect(true) is the only place measureMgr
    // is assigned.
    return measureMgr.recordsAvailable();
  }

  /**
   * This method returns the measured data.
   */
  public MeasureData[] readMeasureData(int numRecords) throws IOException {
    return measureMgr.readData(numRecords);
  }

  /**
   * This method returns the amount of video data present.
   */
  public int videoRecordsAvailable() {
    // Same precondition as the measure readers: videoMgr exists only after a successful CONNECT.
    return videoMgr.recordsAvailable();
  }

  /**
   * This method returns video data.
   */
  public VideoData[] readVideoData() throws IOException {
    return videoMgr.readVideoData();
  }

  /**
   * This method returns the measured point data.
   */
  public MeasurePointData[] readMeasurePointData(int numRecords) throws IOException {
    return measureMgr.readPointData(numRecords);
  }

  /**
   * This method returns the amount of background measured data present.
   */
  public int bkndMeasureRecordsAvailable() {
    // Reads the background manager, which, like the others, is created only by fireConnect(true).
    return bkndMeasureMgr.recordsAvailable();
  }

  /**
   * This method returns the background measured data.
   */
  public MeasureData[] readBkndMeasureData(int numRecords) throws IOException {
    return bkndMeasureMgr.readData(numRecords);
  }

  /**
   * This method returns the background measured point data.
   */
  public MeasurePointData[] readBkndMeasurePointData(int numRecords) throws IOException {
    return bkndMeasureMgr.readPointData(numRecords);
  }

  /**
   * This method returns the amount of factory background measured data present.
   */
  public int factoryBkndMeasureRecordsAvailable() {
    // Reads the factory background manager, which is also created only by fireConnect(true).
    return factoryBkndMeasureMgr.recordsAvailable();
  }

  /**
   * This method returns the factory background measured data.
   */
  public MeasureData[] readFactoryBkndMeasureData(int numRecords) throws IOException {
    return factoryBkndMeasureMgr.readData(numRecords);
  }

  /**
   * This method returns the factory background measured point data.
   */
  public MeasurePointData[] readFactoryBkndMeasurePointData(int numRecords) throws IOException {
    return factoryBkndMeasureMgr.readPointData(numRecords);
  }

  /**
   * A listener to be fired when the tracker responds to a command
   */
  public synchronized void addCommandCompleteListener(CommandCompleteListener listener) {
    listenerList.add(CommandCompleteListener.class, listener);
  }

  /**
   * A listener to be fired when the tracker responds to a command
   */
  public synchronized void removeCommandCompleteListener(CommandCompleteListener listener) {
    listenerList.remove(CommandCompleteListener.class, listener);
  }

  /**
   * This method notifies all command complete listeners when the
   * tracker has finished handling a command.
   */
  private synchronized void fireCommandComplete(TrackerException e) { 
    CommandCompleteEvent cce = new CommandCompleteEvent(this, e);
    // EventListenerList keeps a flat array of (class, listener) pairs. Stepping by two and
    // comparing the even slot picks only listeners registered for this class.
    Object[] listeners = listenerList.getListenerList();
    int numListeners = listeners.length;
    for (int i = 0; i < numListeners; i+=2) {
      if (listeners[i] == CommandCompleteListener.class) {
        ((CommandCompleteListener)listeners[i+1]).commandComplete(cce);
      }
    }
  }

  /**
   * A listener to be fired when the tracker becomes busy or goes idle.
   */
  public synchronized void addBusyListener(BusyListener listener) {
    listenerList.add(BusyListener.class, listener);
  }

  /**
   * A listener to be fired when the tracker becomes busy or goes idle.
   */
  public synchronized void removeBusyListener(BusyListener listener) {
    listenerList.remove(BusyListener.class, listener);
  }

  /**
   * This method notifies all busy listeners of the
   * tracker busy and measure activity.
   */
  private synchronized void fireBusy(boolean exclusiveAccess, boolean measureInProgress, boolean bkndMeasureInProgress) { 
    // The event carries the exclusive-access value passed in. run() passes true around each
    // command to mean busy, and false when the command ends.
    BusyEvent be = new BusyEvent(this, exclusiveAccess, measureInProgress, bkndMeasureInProgress);
    Object[] listeners = listenerList.getListenerList();
    int numListeners = listeners.length;
    for (int i = 0; i < numListeners; i+=2) {
      if (listeners[i] == BusyListener.class) {
        ((BusyListener)listeners[i+1]).stateChanged(be);
      }
    }
  }

  /**
   * A listener to be fired when an application is started or stopped.
   */
  public synchronized void addApplicationListener(ApplicationListener listener) {
    listenerList.add(ApplicationListener.class, listener);
  }

  /**
   * A listener to be fired when an application is started or stopped.
   */
  public synchronized void removeApplicationListener(ApplicationListener listener) {
    listenerList.remove(ApplicationListener.class, listener);
  }

  /**
   * This method notifies all application listeners when an
   * application is started or stopped.
   */
  private synchronized void fireApplication(String name, boolean wasStarted) { 
    ApplicationEvent ae = new ApplicationEvent(this, name, wasStarted);
    Object[] listeners = listenerList.getListenerList();
    int numListeners = listeners.length;
    for (int i = 0; i < numListeners; i+=2) {
      if (listeners[i] == ApplicationListener.class) {
        ((ApplicationListener)listeners[i+1]).stateChanged(ae);
      }
    }
  }

  /**
   * This method allows a connect listener to be registered.
   */
  public synchronized void addConnectListener(ConnectListener listener) {
    listenerList.add(ConnectListener.class, listener);
  }

  /**
   * This method allows a connect listener to be removed.
   */
  public synchronized void removeConnectListener(ConnectListener listener) {
    listenerList.remove(ConnectListener.class, listener);
  }

  /**
   * This method notifies all connect listeners when the
   * tracker connects or disconnects.  If the tracker
   * is successfully connected the asynchronous data
   * components are created.
   */
  private synchronized void fireConnect(boolean connected) { 

    //Notify all connection listeners
    ConnectEvent ce = new ConnectEvent(this, connected);
    Object[] listeners = listenerList.getListenerList();
    int numListeners = listeners.length;
    for (int i = 0; i < numListeners; i+=2) {
      if (listeners[i] == ConnectListener.class) {
        ((ConnectListener)listeners[i+1]).connectionChanged(ce);
      }
    }

    // If connecting, create the data threads
    if (connected) {
      // The managers are built only after connect listeners have been told. Each gets trackerIntf
      // plus the listener list it should use. The three MeasureThreads take the same
      // (isBackground, isFactory) pairs that startMeasurement later uses to choose between them.
      factoryBkndMeasureMgr = new MeasureThread(trackerIntf, true, true, dataListenerList);
      bkndMeasureMgr = new MeasureThread(trackerIntf, true, false, dataListenerList);
      measureMgr = new MeasureThread(trackerIntf, false, false, dataListenerList);
      // AsyncThread gets listenerList, so its diagnostic, status, alarm and change listeners live
      // alongside the command-level listeners.
      asyncMgr = new AsyncThread(trackerIntf, listenerList);
      videoMgr = new VideoThread(trackerIntf, dataListenerList);
    }
  }

  /**
   * Events on the manager are frozen while the shared list changes, and the new list is pushed to
   * the manager before events resume. Before CONNECT only the list changes, and the manager
   * receives it at construction.
   */
  public synchronized void addMeasureDataListener(MeasureDataListener listener) {
    if (null != measureMgr) measureMgr.freezeEvents();
    dataListenerList.add(MeasureDataListener.class, listener);
    if (null != measureMgr) {
      measureMgr.updateListeners(dataListenerList);
      measureMgr.unfreezeEvents();
    }
  }

  public synchronized void removeMeasureDataListener(MeasureDataListener listener) {
    if (null != measureMgr) measureMgr.freezeEvents();
    dataListenerList.remove(MeasureDataListener.class, listener);
    if (null != measureMgr) {
      measureMgr.updateListeners(dataListenerList);
      measureMgr.unfreezeEvents();
    }
  }

  /**
   * Same freeze, update, unfreeze pattern, applied to the background measure manager.
   */
  public synchronized void addBkndMeasureDataListener(BkndMeasureDataListener listener) {
    if (null != bkndMeasureMgr) bkndMeasureMgr.freezeEvents();
    dataListenerList.add(BkndMeasureDataListener.class, listener);
    if (null != bkndMeasureMgr) {
      bkndMeasureMgr.updateListeners(dataListenerList);
      bkndMeasureMgr.unfreezeEvents();
    }
  }

  public synchronized void removeBkndMeasureDataListener(BkndMeasureDataListener listener) {
    if (null != bkndMeasureMgr) bkndMeasureMgr.freezeEvents();
    dataListenerList.remove(BkndMeasureDataListener.class, listener);
    if (null != bkndMeasureMgr) {
      bkndMeasureMgr.updateListeners(dataListenerList);
      bkndMeasureMgr.unfreezeEvents();
    }
  }

  /**
   * Same pattern, applied to the factory background manager.
   */
  public synchronized void addFactoryBkndMeasureDataListener(FactoryBkndMeasureDataListener listener) {
    if (null != factoryBkndMeasureMgr) factoryBkndMeasureMgr.freezeEvents();
    dataListenerList.add(FactoryBkndMeasureDataListener.class, listener);
    if (null != factoryBkndMeasureMgr) {
      factoryBkndMeasureMgr.updateListeners(dataListenerList);
      factoryBkndMeasureMgr.unfreezeEvents();
    }
  }

  public synchronized void removeFactoryBkndMeasureDataListener(FactoryBkndMeasureDataListener listener) {
    if (null != factoryBkndMeasureMgr) factoryBkndMeasureMgr.freezeEvents();
    dataListenerList.remove(FactoryBkndMeasureDataListener.class, listener);
    if (null != factoryBkndMeasureMgr) {
      factoryBkndMeasureMgr.updateListeners(dataListenerList);
      factoryBkndMeasureMgr.unfreezeEvents();
    }
  }

  /**
   * The async listener methods change listenerList and push it to asyncMgr, under the same freeze
   * and unfreeze pattern as the data listeners.
   */
  public synchronized void addDiagnosticListener(DiagnosticListener listener) {
    if (null != asyncMgr) asyncMgr.freezeEvents();
    listenerList.add(DiagnosticListener.class, listener);
    if (null != asyncMgr) {
      asyncMgr.updateListeners(listenerList);
      asyncMgr.unfreezeEvents();
    }
  }

  public synchronized void removeDiagnosticListener(DiagnosticListener listener) {
    if (null != asyncMgr) asyncMgr.freezeEvents();
    listenerList.remove(DiagnosticListener.class, listener);
    if (null != asyncMgr) {
      asyncMgr.updateListeners(listenerList);
      asyncMgr.unfreezeEvents();
    }
  }

  public synchronized void addStatusListener(StatusListener listener) {
    if (null != asyncMgr) asyncMgr.freezeEvents();
    listenerList.add(StatusListener.class, listener);
    if (null != asyncMgr) {
      asyncMgr.updateListeners(listenerList);
      asyncMgr.unfreezeEvents();
    }
  }

  public synchronized void removeStatusListener(StatusListener listener) {
    if (null != asyncMgr) asyncMgr.freezeEvents();
    listenerList.remove(StatusListener.class, listener);
    if (null != asyncMgr) {
      asyncMgr.updateListeners(listenerList);
      asyncMgr.unfreezeEvents();
    }
  }

  public synchronized void addAlarmListener(AlarmListener listener) {
    if (null != asyncMgr) asyncMgr.freezeEvents();
    listenerList.add(AlarmListener.class, listener);
    if (null != asyncMgr) {
      asyncMgr.updateListeners(listenerList);
      asyncMgr.unfreezeEvents();
    }
  }

  public synchronized void removeAlarmListener(AlarmListener listener) {
    if (null != asyncMgr) asyncMgr.freezeEvents();
    listenerList.remove(AlarmListener.class, listener);
    if (null != asyncMgr) {
      asyncMgr.updateListeners(listenerList);
      asyncMgr.unfreezeEvents();
    }
  }

  public synchronized void addChangeListener(ChangeListener listener) {
    if (null != asyncMgr) asyncMgr.freezeEvents();
    listenerList.add(ChangeListener.class, listener);
    if (null != asyncMgr) {
      asyncMgr.updateListeners(listenerList);
      asyncMgr.unfreezeEvents();
    }
  }

  public synchronized void removeChangeListener(ChangeListener listener) {
    if (null != asyncMgr) asyncMgr.freezeEvents();
    listenerList.remove(ChangeListener.class, listener);
    if (null != asyncMgr) {
      asyncMgr.updateListeners(listenerList);
      asyncMgr.unfreezeEvents();
    }
  }

  /**
   * This method converts normal and point measurements to the internal
   * representation.
   */
  private int convertToMeasureType(int type) {
    // Acts as a validator: 0 and 1 map to themselves and anything else throws
    // IllegalArgumentException. For example, type 2 throws here before any driver call is made.
    int measureType;
    switch (type) {
      case GENERAL_MEASUREMENT:
        measureType = GENERAL_MEASUREMENT;
      break;
      case POINT_MEASUREMENT:
        measureType = POINT_MEASUREMENT;
      break;
      default:
        throw new IllegalArgumentException();
    }
    return measureType;
  }

  /**
   * This method checks measurement status.
   */
  public boolean measureInProgress() {
    // Returns false before CONNECT, when no manager exists yet.
    if (measureMgr == null) return false;
    return measureMgr.isBusy();
  }

  /**
   * This method checks measurement status by type.
   */
  public boolean measureInProgress(int type) { 
    // The conversion only validates; the raw type is then compared. measureInProgress(1) is true
    // only while the manager is busy and reports type 1.
    convertToMeasureType(type);
    return measureInProgress() && (type == measureMgr.type());
  }

  /**
   * This method checks measurement status.
   */
  public boolean bkndMeasureInProgress() {
    if (bkndMeasureMgr == null) return false;
    return bkndMeasureMgr.isBusy();
  }

  /**
   * This method checks measurement status by type.
   */
  public boolean bkndMeasureInProgress(int type) { 
    // Same check against the background manager; an invalid type throws before the busy test.
    convertToMeasureType(type);
    return bkndMeasureInProgress() && (type == bkndMeasureMgr.type());
  }

  /**
   * This method checks measurement status.
   */
  public boolean factoryBkndMeasureInProgress() {
    if (factoryBkndMeasureMgr == null) return false;
    return factoryBkndMeasureMgr.isBusy();
  }

  /**
   * This method checks measurement status by type.
   */
  public boolean factoryBkndMeasureInProgress(int type) { 
    // Same check against the factory background manager.
    convertToMeasureType(type);
    return factoryBkndMeasureInProgress() && (type == factoryBkndMeasureMgr.type());
  }

  /**
   * This method checks async status.
   */
  public boolean asyncRunning() {
    // False before CONNECT and after killAsyncThread has cleared asyncMgr.
    if (asyncMgr == null) return false;
    return asyncMgr.isBusy();
  }

  /**
   * This method checks overall status.
   */
  public boolean isBusy() {
    // True while run() is executing a command or while the command channel reports full.
    // SendCommand and ReceiveSpecificResponse both refuse work while it is true.
    return commandInProgress || command.isFull();
  }
  /**
   * Holds the same monitor as run()'s receive block, so a command cannot be queued between run()
   * taking a command and setting commandInProgress.
   */
  private synchronized void SendCommand(Object[] cmd, boolean priority, int priorityLevel)
                                                  throws InterfaceBusyException {
    // Make sure this thread can handle the command
    if (isBusy() || abortInProgress) {
      // An abort in progress also blocks new commands until run() or abort() clears the flag.
      throw new InterfaceBusyException("Command thread is busy");
    }

    // Get rid of any stale responses
    response.flush();

    // Try to send this command
    try {
      if (priority) {
        command.send(cmd, priorityLevel);
      } else {
        command.send(cmd);
      }
    } catch (IOException te) {
      // A failed send is reported as busy, not as an IOException.
      throw new InterfaceBusyException("Queue full");
    }
  }
  public void SendCommand(Object[] cmd) throws InterruptedException, InterfaceBusyException {
    // The plain send; the private overload ignores priorityLevel when priority is false.
    SendCommand(cmd, false, 0);
  }
  public void SendCommand(Object[] cmd, int priorityLevel) throws InterruptedException, InterfaceBusyException {
    // Sends through the channel's prioritized send with the given level.
    SendCommand(cmd, true, priorityLevel);
  }
  public Object[] ReceiveResponse() throws IOException {
    // The reply is the one-element array built by run(): message[0] holds the result, null, or the
    // TrackerException that was thrown.
    return response.receive();
  }
  public Object[] ReceiveResponse(int timeout) throws IOException {
    return response.receive(timeout);
  }

  /**
   * This method gets a specific command response.
   */
  public synchronized Object[] ReceiveSpecificResponse(int commandId) throws IOException, InterfaceBusyException {
    // Make sure this thread can handle the command
    if (isBusy() || abortInProgress) {
      // Refuses while a command is running or queued, because the reply waiting in the channel
      // could still change.
      throw new InterfaceBusyException("ReceiveSpecificResponse saw busy");
    }

    // SendCommand flushes stale replies, so a waiting reply belongs to lastCommandExecuted. After
    // CHECK_CONNECTED completes, asking for CHECK_CONNECTED returns its Boolean reply, while
    // asking for SAMPLE_RATE returns null.
    if ((lastCommandExecuted == commandId) && (!response.isEmpty())) {
      return response.receive();
    }

    // The command was bad or it didn't produce a response.
    return null;
  }
  /**
   * params holds [0] the id, [1] the measurement type, [2] a positive Integer, [3] a MeasureCfg
   * and, for general measurement, [4] a DataTag[]. Both checks run before the driver is touched,
   * so a count of 0 or an unknown type changes nothing.
   */
  private void startMeasurement(Object[] params, boolean isBackground, boolean isFactory) throws TrackerException {
    Object[] measureParams;
    if (((Integer)params[2]).intValue() <= 0) throw new IllegalArgumentException();
    int type = convertToMeasureType(((Integer)params[1]).intValue());
    // The manager receives only the type and the count, in that order.
    measureParams = new Object[2];
    measureParams[0] = params[1];
    measureParams[1] = params[2];

    // Allow the implementer to start the measurement
    switch (type) {
      // General measurement passes the DataTag[] in params[4]; point measurement uses only the
      // configuration.
      case GENERAL_MEASUREMENT:
        if (isBackground) {
          if (isFactory) {
            trackerIntf.startFactoryBkndMeasure((MeasureCfg)params[3], (DataTag[])params[4]);
          } else {
            trackerIntf.startBkndMeasure((MeasureCfg)params[3], (DataTag[])params[4]);
          }
        } else {
          trackerIntf.startMeasure((MeasureCfg)params[3], (DataTag[])params[4]);
        }
      break;
      case POINT_MEASUREMENT:
        if (isBackground) {
          if (isFactory) {
            trackerIntf.startFactoryBkndMeasurePoint((MeasureCfg)params[3]);
          } else {
            trackerIntf.startBkndMeasurePoint((MeasureCfg)params[3]);
          }
        } else {
          trackerIntf.startMeasurePoint((MeasureCfg)params[3]);
        }
      break;
    }

    // Start the measurement manager with this type of measurement
    if (isBackground) {
      if (isFactory) {
        factoryBkndMeasureMgr.startMeasurements(measureParams);
      } else {
        bkndMeasureMgr.startMeasurements(measureParams);
      }
    } else {
      measureMgr.startMeasurements(measureParams);
    }
  }
  /**
   * The driver is told to stop first. Only then is the manager checked for a running measurement
   * of this type, and a MeasureTypeException leaves the manager untouched.
   */
  private void stopMeasurement(int type, boolean isBackground, boolean isFactory) throws TrackerException {
    // Allow the implementer to stop the measurement
    switch (type) {
      case GENERAL_MEASUREMENT:
        if (isBackground) {
          if (isFactory) {
            trackerIntf.stopFactoryBkndMeasure();
          } else {
            trackerIntf.stopBkndMeasure();
          }
        } else {
          trackerIntf.stopMeasure();
        }
      break;
      case POINT_MEASUREMENT:
        if (isBackground) {
          if (isFactory) {
            trackerIntf.stopFactoryBkndMeasurePoint();
          } else {
            trackerIntf.stopBkndMeasurePoint();
          }
        } else {
          trackerIntf.stopMeasurePoint();
        }
      break;
    }
    
    // Check to ensure the APIs match
    if (isBackground) {
      if (isFactory) {
        // Throws when the factory background manager is idle or is running the other type.
        if (!factoryBkndMeasureInProgress() || (type != factoryBkndMeasureMgr.type())) throw new MeasureTypeException();
        factoryBkndMeasureMgr.stopMeasurements();
      } else {
        if (!bkndMeasureInProgress() || (type != bkndMeasureMgr.type())) throw new MeasureTypeException();
        bkndMeasureMgr.stopMeasurements();
      }
    } else {
      if (!measureInProgress() || (type != measureMgr.type())) throw new MeasureTypeException();
      measureMgr.stopMeasurements();
    }
  }
  /**
   * An invalid params[1] throws IllegalArgumentException here, and run() wraps it in a
   * TrackerException reply.
   */
  private void stopMeasurement(Object[] params, boolean isBackground, boolean isFactory) throws TrackerException {
    int type = convertToMeasureType(((Integer)params[1]).intValue());
    stopMeasurement(type, isBackground, isFactory);
  }
  /**
   * Starting async twice is an error, while stopping async that is not running is a silent no-op.
   */
  private void startAsync() throws TrackerException {
    // Scream if async is already going
    if (asyncRunning()) throw new AsyncAlreadyStartedException();

    // Allow the implementer to start async calls
    trackerIntf.startAsync();
    // The driver starts before the manager, so a driver failure leaves asyncMgr idle.
    asyncMgr.startAsync();
  }
  private void stopAsync() throws TrackerException {
    // Return quietly if async isn't going
    if (!asyncRunning()) return;

    // Allow the implementer to stop async calls		
    trackerIntf.stopAsync();
    // The driver stops before the manager, the same order used when starting.
    asyncMgr.stopAsync();
  }
  private void killAsyncThread() {
    // Return quietly if async isn't going
    if (asyncMgr == null) return;

    // Clearing the reference after shutdown makes asyncRunning() return false and makes the
    // listener methods skip asyncMgr.
    asyncMgr.shutdown();
    asyncMgr = null;
  }
  private void killMeasureThread(MeasureThread mgr) {
    // Return quietly if there is no measure thread
    if (mgr == null) return;

    // Shuts down the manager passed in; a null argument is ignored.
    mgr.shutdown();
    mgr = null;
  }
  private void killAllThreads() {
    // Async goes first, then the three measure managers, then video.
    killAsyncThread();
    killMeasureThread(factoryBkndMeasureMgr);
    killMeasureThread(bkndMeasureMgr);
    killMeasureThread(measureMgr);
    if (videoMgr != null) videoMgr.shutdown();
  }
  private void cleanup() throws TrackerException {
    // Runs after the driver has disconnected, from disconnect().
    killAllThreads();
    // Exclusive access ends with the connection; listeners that heard it start hear it end.
    if (exclusiveAccessState) fireBusy(false, measureInProgress(), bkndMeasureInProgress());
    exclusiveAccessState = false;
  }
  /**
   * Also called from run() once the shutdown loop ends, where any TrackerException is ignored.
   */
  private void disconnect() throws TrackerException {
    // Make sure there are no applications running
    if (null != trackerIntf.startedApplications()) throw new InterfaceBusyException("Applications are still running");

    // Turn off asynch calls & measuring before disconnecting				
    if (asyncRunning()) {
      // Background, factory background and foreground measurements, and then video, are stopped
      // before the driver disconnect. Each is stopped with the type its own manager reports, so
      // the type check in stopMeasurement passes.
      stopAsync();
    }
    if (bkndMeasureInProgress()) {
      stopMeasurement(bkndMeasureMgr.type(), true, false);
    }
    if (factoryBkndMeasureInProgress()) {
      stopMeasurement(factoryBkndMeasureMgr.type(), true, true);
    }
    if (measureInProgress()) {
      stopMeasurement(measureMgr.type(), false, false);
    }
    if (videoInProgress()) stopVideo();

    // Disconnect the tracker.		
    trackerIntf.disconnect();
    // The helper threads are shut down before connect listeners hear the disconnect.
    cleanup();

    // Fire the tracker disconnect event
    fireConnect(false);
  }
  /**
   * params holds [1] the application name, [2] a string passed to the driver and [3] the Tracker.
   * A 7-element array then supplies [4] an existing JFrame (may be null), [5] the parent component
   * and [6] an insert index. Otherwise [4] is a Boolean passed to a new TrackerAppFrame, whose
   * panel becomes the parent at index 0.
   */
  private TrackerApp startApplication(Object[] params) throws TrackerException {
    JFrame appFrame = null;
    JComponent appComp = null;
    TrackerApp newApp = null;
    String name = (String)params[1];
    int index = 0;
    Tracker tracker = (Tracker)params[3];

    // Create the application component and allow the implementer to start the app
    if (7 == params.length) {
      appFrame = (JFrame)params[4];
      if (null != appFrame) appFrame.toFront();
      appComp = (JComponent)params[5];
      index = ((Integer)params[6]).intValue();
    } else {
      boolean appFrameToggle = ((Boolean)params[4]).booleanValue();
      appFrame = new TrackerAppFrame(name, tracker, appFrameToggle);
      appComp = ((TrackerAppFrame)appFrame).getAppPanel();
      appFrame.setResizable(true);
      appFrame.toFront();
    }
    // The driver receives the frame, which is null when a 7-element request passed none.
    newApp = trackerIntf.startApplication(name, (String)params[2], tracker, appFrame);

    // Add the component into the GUI application panel
    new AddApp(newApp, appComp, index, name);
    return newApp;
  }

  void waitUntilApplicationStable(TrackerApp app) {
    // Blocks the caller until the application reports itself stable.
    app.waitUntilStable();
  }

  public String[] availableApplications() throws TrackerException {
    return trackerIntf.availableApplications();
  }

  public String[] startedApplications() throws TrackerException {
    return trackerIntf.startedApplications();
  }

  public void modifyApplication(String name, String modifyText) throws TrackerException {
    trackerIntf.modifyApplication(name, modifyText);
  }

  public void stopApplication(String name) throws TrackerException {
    // Stopping by name alone always asks the driver for cleanup.
    stopApplication(name, true);
  }

  // Main processing thread
  public void run() {
    // Holds the id used in the completion block; after an abort skip it is NULL_COMMAND.
    int commandId = NULL_COMMAND;
    // Holds a reply even when the wait for the first command fails, as on a shutdown.
    Object[] params, message = new Object[1];
    boolean suppressBusy, suppressCommandComplete;

    // One iteration per command: take and mark busy, dispatch, then record, reply and fire events.
    // Every command that is taken gets exactly one reply, whether it succeeds or fails.
    while (!shutdown) {
      TrackerException errorObj = null;
      suppressBusy = suppressCommandComplete = false;

      // Wait for the next command.
      try {
        // Determine which command has been received
        command.browse();
        // Taking the command and setting commandInProgress happen under the same monitor that
        // SendCommand and abort() use, so they never see the queue emptied while commandInProgress
        // is still false.
        synchronized(this) {
          params = command.receive();
          commandId = ((Integer)params[0]).intValue();
          // A fresh array per command, so a reply already handed to a caller is never modified by
          // the next command.
          message = new Object[1];
          message[0] = null;
          // Computed from the received id, before any replacement below.
          commandInProgressIsAbortable = (0 != (commandId & ABORTABLE_FLAG));
          commandInProgress = true;
          // Check to see if ABORT has been sent & if so ignore the command
          if (abortInProgress && commandInProgressIsAbortable) {
            // The skipped command still produces a reply: the NULL_COMMAND case throws
            // AbortedException, which becomes message[0].
            commandId = NULL_COMMAND;
          }
          
          // suppressBusy true means "do not send busy events for this command". While exclusive
          // access is held, listeners have already been told the tracker is busy, and
          // SET_EXCLUSIVE_ACCESS sends its own busy event only when the state changes. Either way
          // the per-command busy true/false pair is skipped.
          suppressBusy = ((SET_EXCLUSIVE_ACCESS == commandId) || (exclusiveAccessState));
          // The busy-true event fires before dispatch, and run() pairs it with a busy-false event
          // after the reply.
          if (!suppressBusy) fireBusy(true, measureInProgress(), bkndMeasureInProgress());
        }
        
        // Call the appropriate function based on the command.
        switch (commandId) {
          case NULL_COMMAND:
          // NULL_COMMAND only reaches here as a result of abort handling or a caller sending id 0;
          // the two cases get different exceptions.
          if (abortInProgress) throw new AbortedException();
          throw new TrackerException("Thread received unexpected command");

          // Very basic commands.
          //
          case CONNECT:
          // params[1] to params[3] are strings for the driver. fireConnect(true), and with it the
          // creation of the helper threads, happens only if connect returns without throwing.
          trackerIntf.connect((String)params[1], (String)params[2], (String)params[3]);
          fireConnect(true);
          break;
          case DISCONNECT:
          disconnect();
          break;

          case WRITE_ONE_TIME_DATA:
          // Writes the values in params[2] for the tags in params[1]; the reply carries null.
          trackerIntf.writeOneTimeData((DataTag[])params[1], (Object[])params[2]);
          break;
          case READ_ONE_TIME_DATA:
          // The reply carries whatever the driver returns for the given tags.
          message[0] = trackerIntf.readOneTimeData((DataTag[])params[1]);
          break;

          case INITIALIZE:
          trackerIntf.initialize(((Boolean)params[1]).booleanValue());
          break;
          case INITIALIZE_SMART:
          trackerIntf.initializeSmart(((Boolean)params[1]).booleanValue());
          break;
          case TOGGLE_SIGHT_ORIENTATION:
          trackerIntf.toggleSightOrientation();
          break;
          case MOVE:
          // A 6-element request selects the five-argument move with a second Boolean; any other
          // length uses the four-argument move.
          if (6 == params.length) {
            trackerIntf.move(((Double)params[1]).doubleValue(), ((Double)params[2]).doubleValue(),
                             ((Double)params[3]).doubleValue(), ((Boolean)params[4]).booleanValue(),
                             ((Boolean)params[5]).booleanValue());
          } else {
            trackerIntf.move(((Double)params[1]).doubleValue(), ((Double)params[2]).doubleValue(),
                             ((Double)params[3]).doubleValue(), ((Boolean)params[4]).booleanValue());
          }
          break;
          case HOME:
          trackerIntf.home(((Boolean)params[1]).booleanValue());
          break;
          case MEASURE_LEVEL:
          message[0] = trackerIntf.measureLevel();
          break;
          case GENERAL_COMMAND:
          trackerIntf.trackerCommand((String)params[1], ((Integer)params[2]).intValue());
          break;
          case SEARCH:
          // A 3-element request passes two doubles to search; any other length passes only
          // params[1].
          if (3 == params.length) {
            trackerIntf.search(((Double)params[1]).doubleValue(), ((Double)params[2]).doubleValue());
          } else {
            trackerIntf.search(((Double)params[1]).doubleValue());
          }
          break;
          case MEASURE_MATERIAL_TEMPERATURE:
          message[0] = trackerIntf.measureMaterialTemperature();
          break;
          case START_MEASURE:
          startMeasurement(params, false, false);
          break;
          case STOP_MEASURE:
          stopMeasurement(params, false, false);
          break;
          case START_BKND_MEASURE:
          startMeasurement(params, true, false);
          break;
          case STOP_BKND_MEASURE:
          stopMeasurement(params, true, false);
          break;

          // Async toggles skip the command-complete event. The reply is still sent, and busy
          // events still fire unless exclusive access is held.
          case START_ASYNC:
          suppressCommandComplete = true;
          startAsync();
          break;
          case STOP_ASYNC:
          suppressCommandComplete = true;
          stopAsync();
          break;

          // Question commands
          //
          case CHECK_CONNECTED:
          suppressCommandComplete = true;
          message[0] = new Boolean(trackerIntf.connected());
          break;
          case CHECK_TARGET_PRESENT:
          suppressCommandComplete = true;
          message[0] = new Boolean(trackerIntf.targetPresent());
          break;
          case CHECK_TARGET_VALID:
          suppressCommandComplete = true;
          message[0] = new Boolean(trackerIntf.targetLocationValid());
          break;
          case CHECK_MOTORS_ON:
          suppressCommandComplete = true;
          message[0] = new Boolean(trackerIntf.motorsOn());
          break;
          case CHECK_TRACKING_ON:
          suppressCommandComplete = true;
          message[0] = new Boolean(trackerIntf.trackingOn());
          break;
          case CHECK_ADM_CAPABLE:
          suppressCommandComplete = true;
          message[0] = new Boolean(trackerIntf.admCapable());
          break;
          case CHECK_INTERFEROMETER_CAPABLE:
          suppressCommandComplete = true;
          message[0] = new Boolean(trackerIntf.interferometerCapable());
          break;
          case CHECK_VIDEO_CAPABLE:
          suppressCommandComplete = true;
          message[0] = new Boolean(trackerIntf.videoCapable());
          break;
          case CHECK_GESTURES_CAPABLE:
          suppressCommandComplete = true;
          message[0] = new Boolean(trackerIntf.gesturesCapable());
          break;
          case CHECK_BACKSIGHT_ORIENTATION:
          suppressCommandComplete = true;
          message[0] = new Boolean(trackerIntf.backsightOrientation());
          break;
          case CHECK_LEVEL_CAPABLE:
          suppressCommandComplete = true;
          message[0] = new Boolean(trackerIntf.levelCapable());
          break;
          case CHECK_GESTURE_STATE_ON:
          suppressCommandComplete = true;
          message[0] = new Boolean(trackerIntf.gestureRecognitionOn());
          break;
          case CHECK_INITIALIZED:
          suppressCommandComplete = true;
          message[0] = new Boolean(trackerIntf.initialized(((Boolean)params[1]).booleanValue()));
          break;
          case CHECK_WIRELESS_CAPABLE:
          suppressCommandComplete = true;
          message[0] = new Boolean(trackerIntf.wirelessCapable());
          break;

          case CHECK_TEMP_CFG:
          suppressCommandComplete = true;
          message[0] = new Boolean(trackerIntf.externalTempTypeChangeable());
          break;
          // Unlike the other temperature queries here, this one does fire command-complete. Its
          // double result is boxed into the reply.
          case MEASURE_EXT_TEMPERATURE_SENSOR:
          message[0] = new Double(trackerIntf.measureExternalTempSensor(((Integer)params[1]).intValue()));
          break;

          // File transfers are abortable, and they can also be cancelled directly with
          // readFileAbort or writeFileAbort.
          case WRITE_FILE:
          trackerIntf.writeFile((String)params[1], (String)params[2]);
          break;
          case READ_FILE:
          trackerIntf.readFile((String)params[1], (String)params[2]);
          break;

          // State changes skip command-complete; callers learn of success or failure through the
          // reply.
          case CHANGE_MOTOR_STATE:
          suppressCommandComplete = true;
          trackerIntf.changeMotorState(((Boolean)params[1]).booleanValue());
          break;
          case CHANGE_TRACKING_STATE:
          suppressCommandComplete = true;
          trackerIntf.changeTrackingState(((Boolean)params[1]).booleanValue());
          break;
          case CHANGE_DISTANCE_MEASURE_MODE:
          suppressCommandComplete = true;
          trackerIntf.changeDistanceMeasureMode((DistanceMode)params[1]);
          break;
          case CHANGE_TARGET_TYPE:
          suppressCommandComplete = true;
          trackerIntf.changeTargetType((TargetType)params[1]);
          break;
          case CHANGE_GESTURE_STATE:
          suppressCommandComplete = true;
          trackerIntf.changeGestureState(((Boolean)params[1]).booleanValue());
          break;
          case SET_ALARM_CFG:
          suppressCommandComplete = true;
          trackerIntf.changeAlarmCfg(((Integer)params[1]).intValue(), (AlarmType)params[2]);
          break;

          case GET_ALARM_CFG:
          suppressCommandComplete = true;
          message[0] = trackerIntf.alarmCfg(((Integer)params[1]).intValue());
          break;
          case START_APPLICATION:
          suppressCommandComplete = true;
          // The reply carries the new TrackerApp even though its GUI insertion is still pending on
          // the event thread.
          message[0] = startApplication(params);
          break;
          case GET_DISTANCE_MODE:
          suppressCommandComplete = true;
          message[0] = trackerIntf.distanceMeasureMode();
          break;
          case GET_TARGET_TYPE:
          suppressCommandComplete = true;
          message[0] = trackerIntf.targetType();
          break;
          case GET_NUM_EXT_TEMP_SENSORS:
          suppressCommandComplete = true;
          message[0] = new Integer(trackerIntf.numExternalTempSensors());
          break;
          case GET_EXT_TEMP_TYPE:
          suppressCommandComplete = true;
          message[0] = trackerIntf.externalTempType(((Integer)params[1]).intValue());
          break;
          case SET_EXT_TEMP_TYPE:
          suppressCommandComplete = true;
          trackerIntf.changeExternalTempType(((Integer)params[1]).intValue(), (ExtTempType)params[2]);
          break;
          case SAMPLE_RATE:
          suppressCommandComplete = true;
          message[0] = new Integer(trackerIntf.sampleRate());
          break;
          case CHANGE_AIR_TEMP_HARDWARE:
          trackerIntf.changeAirTemperatureToHardware();
          break;
          case CHANGE_AIR_PRES_HARDWARE:
          trackerIntf.changeAirPressureToHardware();
          break;
          case CHANGE_HUMIDITY_HARDWARE:
          trackerIntf.changeHumidityToHardware();
          break;
          case CHANGE_AIR_TEMP_MANUAL:
          trackerIntf.changeAirTemperatureToManual(((Double)params[1]).doubleValue());
          break;
          case CHANGE_AIR_PRES_MANUAL:
          trackerIntf.changeAirPressureToManual(((Double)params[1]).doubleValue());
          break;
          case CHANGE_HUMIDITY_MANUAL:
          trackerIntf.changeHumidityToManual(((Double)params[1]).doubleValue());
          break;

          case CHECK_STANDARD_PRIVILEGE:
          suppressCommandComplete = true;
          message[0] = new Boolean(trackerIntf.standardPrivilege());
          break;
          case CHECK_ADMIN_PRIVILEGE:
          suppressCommandComplete = true;
          message[0] = new Boolean(trackerIntf.adminPrivilege());
          break;
          case CHECK_FACTORY_PRIVILEGE:
          suppressCommandComplete = true;
          message[0] = new Boolean(trackerIntf.factoryPrivilege());
          break;
          case DIAGNOSTIC_HISTORY:
          message[0] = trackerIntf.diagnosticHistory();
          break;
          case ALARM_HISTORY:
          message[0] = trackerIntf.alarmHistory();
          break;
          case STATUS_HISTORY:
          message[0] = trackerIntf.statusHistory();
          break;
          // Exclusive access changes only the local flag and the busy events. Setting false then
          // true fires busy(true, ...) once, and later commands skip their per-command busy pair
          // until the flag is set false again.
          case SET_EXCLUSIVE_ACCESS:
          suppressCommandComplete = true;
          boolean bNewAccess = ((Boolean)params[1]).booleanValue();
          // Setting the current state again fires nothing.
          if (exclusiveAccessState != bNewAccess) {
            exclusiveAccessState = bNewAccess;
            fireBusy(exclusiveAccessState, measureInProgress(), bkndMeasureInProgress());
          }
          break;
          case FACTORY_CONNECT:
          // Unlike CONNECT, this neither fires connect listeners nor creates the helper threads.
          trackerIntf.factoryConnect((String)params[1], (String)params[2], (String)params[3]);
          break;
          case FACTORY_DISCONNECT:
          factoryDisconnect();
          break;
          case START_FACTORY_BKND_MEASURE:
          // Uses factoryBkndMeasureMgr, which only a regular CONNECT creates.
          startMeasurement(params, true, true);
          break;
          case STOP_FACTORY_BKND_MEASURE:
          stopMeasurement(params, true, true);
          break;
          case SEARCH_USING_CAMERA:
          trackerIntf.searchUsingCamera();
          break;
          case START_VIDEO:
          startVideo(params);
          break;
          case STOP_VIDEO:
          stopVideo();
          break;

          // Ids with no case here reach this default and come back as a TrackerException response.
          default:
          throw new TrackerException("Thread received unexpected command");
        }
      } catch (TrackerException te) {
        // The same exception is both the command-complete payload and the reply.
        errorObj  = te;
        message[0] = te;
      } catch (Exception e) {
        // Any other failure, such as a ClassCastException from badly typed params or the
        // IllegalArgumentException from a zero count, is wrapped using its toString().
        errorObj  = new TrackerException(e.toString());
        message[0] = errorObj;
      }
                      
      try {
        // Completion runs under the monitor that abort() waits on. Clearing abortInProgress and
        // calling notify() wakes abort() before its wait(100) runs out.
        synchronized(this) {
          // Remember the last command executed in order to provide
          // immediate return of a specific response
          lastCommandExecuted = commandId;
          // reset the commandInProgress boolean
          commandInProgress = false;
          // Cleared here, so after a successful abort the next queued abortable command runs
          // normally.
          if (abortInProgress) {
            // reset the abortInProgress boolean
            abortInProgress = false;
            // Notify thread performing the abort that operation is complete
            notify();
          }

          // Generate a response to the command.
          response.send(message);
          // Notify all event listeners that the command is complete.
          if (suppressCommandComplete == false) {
            // The reply is already queued when listeners hear of completion, so a listener can
            // read it at once. If response.send throws, these events are skipped and the loop
            // moves on.
            fireCommandComplete(errorObj);
          }
          if (suppressBusy == false) {
            fireBusy(false, measureInProgress(), bkndMeasureInProgress());
          }
        }
      } catch (IOException ioe) {
      }
    } // end while
    try {
      // Reached once shutdown is set; the helper threads are stopped through the normal disconnect
      // path, and any refusal or failure is ignored.
      disconnect();
    } catch (TrackerException te) {
    }
    // The response channel is closed only after the final disconnect attempt.
    response.close();
  }

  public void shutdown() {
    // The flag ends the loop after the current iteration, and closing the command channel stops
    // new commands from arriving.
    shutdown = true;
    command.close();
    if (commandInProgress) {
      try {
        // A running command gets one second to finish before the thread is interrupted.
        Thread.sleep(1000);
      } catch (InterruptedException e) {}
    }

    // Stop the current thread as it is non-responsive
    if (commandInProgress) thread.interrupt();
  }

  // User initiated abort processing
  public void abort() {
    // Counts 100 ms waits; 50 of them bound an abort to about 50 × 100 = 5000 ms.
    int waitCount = 0;

    // Terminate the current function call and exit the thread
    synchronized(this) {
      // Does nothing when an abort is already in progress or when no command is running or queued.
      if (abortInProgress || !isBusy()) return;
      // From here on, abortable commands that run() takes are replaced by NULL_COMMAND.
      abortInProgress = true;

      // wait(100) releases the monitor, so run() can enter its completion block, clear
      // abortInProgress and call notify(). trackerIntf.abort() is repeated each round for as long
      // as an abortable command is still running.
      do {
        // Signal the current command that it should abort.
        try {
          if (commandInProgress && commandInProgressIsAbortable) {
            // Notify the interface the command is being aborted.
            trackerIntf.abort();
            // Wait for abort to be completed
            wait(100);
          } else {
            // Non-abortable commands are left to finish on their own; the loop only waits for
            // them.
            wait(100);
          }
        } catch (InterruptedException ie) {
        }

        // Do this 50 times before failing
        waitCount++;
      } while (abortInProgress && waitCount < 50);

      // The command didn't respond. Quit now.
      if (abortInProgress) {
        // After about 5 s without completion the flag is cleared anyway, so new commands are
        // accepted even if the old one is still running.
        abortInProgress = false;
      }
    }
  }

  // Abort a file read in progress
  public void readFileAbort() {
    // Called on the caller's thread, bypassing the queue and the monitor, so it can reach a
    // READ_FILE that is running on the command thread.
    trackerIntf.readFileAbort();
  }

  // Abort a file write in progress
  public void writeFileAbort() {
    // Likewise bypasses the queue so that it can reach a running WRITE_FILE.
    trackerIntf.writeFileAbort();
  }

  private void factoryDisconnect() throws TrackerException {
    // Only the driver is told; helper threads and connect listeners are untouched.
    trackerIntf.factoryDisconnect();
  }

  public void stopApplication(String name, boolean doCleanup) throws TrackerException {
      // Runs on the caller's thread, not through the command queue.
      TrackerApp existingApp = trackerIntf.stopApplication(name, doCleanup);

      // Remove the app from the GUI
      if (null != existingApp) {
        // Removal is queued on the Swing event thread, while the stopped event below fires at
        // once, so listeners may hear it before the component is gone.
        new RemoveApp(existingApp);
        fireApplication(name, false);
      }
  }

  /**
   * Schedules itself on the Swing event thread from its constructor; creating one is enough.
   */
  private class RemoveApp implements Runnable {
    private TrackerApp app;
    RemoveApp(TrackerApp newApp) {
      app = newApp;
      SwingUtilities.invokeLater(this);
    }
    public void run() {
      // The application's parent is taken as the container to remove it from and repaint.
      JComponent comp = (JComponent)app.getParent();
      comp.remove(app);
      comp.repaint();
    }
  }


  /**
   * Also schedules itself on creation. Its run() does the insertion that startApplication set up.
   */
  private class AddApp implements Runnable {
    private TrackerApp app;
    private int index;
    private JComponent component;
    private String appName;
    AddApp(TrackerApp newApp, JComponent comp, int idx, String name) {
      app = newApp;
      component = comp;
      index = idx;
      appName = name;
      SwingUtilities.invokeLater(this);
    }
    public void run() {
      // Inserts at the requested index; the 5-element form of startApplication always uses 0.
      component.add(app, index);
      component.repaint();
      // The wait for stability runs on the event thread, and the started event fires only after it
      // returns.
      app.waitUntilStable();
      fireApplication(appName, true);
    }
  }

  private void startVideo(Object[] params) throws TrackerException {
    // params holds [1] the VideoCfg and [2] a nested Object[] that is passed unchanged to the
    // video manager.
    VideoCfg cfg = (VideoCfg)params[1];
    // The driver starts before the manager, so a driver failure leaves videoMgr idle.
    trackerIntf.startVideo(cfg);
    params = (Object[])params[2];
    videoMgr.startVideo(params);
  }

  private void stopVideo() throws TrackerException {
    // The manager stops before the driver, the reverse of the start order.
    videoMgr.stopVideo();
    trackerIntf.stopVideo();
  }

  /**
   * Same freeze, update, unfreeze pattern as the measure data listeners, applied to videoMgr.
   */
  public synchronized void addVideoDataListener(VideoDataListener listener) {
    if (null != videoMgr) videoMgr.freezeEvents();
    dataListenerList.add(VideoDataListener.class, listener);
    if (null != videoMgr) {
      videoMgr.updateListeners(dataListenerList);
      videoMgr.unfreezeEvents();
    }
  }

  public synchronized void removeVideoDataListener(VideoDataListener listener) {
    if (null != videoMgr) videoMgr.freezeEvents();
    dataListenerList.remove(VideoDataListener.class, listener);
    if (null != videoMgr) {
      videoMgr.updateListeners(dataListenerList);
      videoMgr.unfreezeEvents();
    }
  }

  /**
   * This method checks video status.
   */
  public boolean videoInProgress() {
    // False before CONNECT, when no video manager exists.
    if (videoMgr == null) return false;
    return videoMgr.isBusy();
  }
}
