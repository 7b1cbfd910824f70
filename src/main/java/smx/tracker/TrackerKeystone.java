package smx.tracker;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.JarURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.security.SecureClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.swing.JFrame;

import smx.ftp.Ftp;
import smx.ftp.FtpAbortedException;
import smx.ftp.FtpAlreadyConnectedException;
import smx.ftp.FtpBusyException;
import smx.ftp.FtpException;
import smx.ftp.FtpIOException;
import smx.ftp.FtpNoResponseException;
import smx.ftp.FtpNotConnectedException;

/**
 * This class provides the main interface implementation for a Keystone tracker.
 *
 * @see TrackerApp
 */
public class TrackerKeystone implements TrackerInterface
{
  private Ftp ftpClient;
  private LinkedList maintainApp;
  private String fileDirectory;
  
  /**
   * Foreground measurement state. The background and factory background groups below are
   * independent, with their own socket, filter and type list.
   */
  private int[] measureTypeList;
  private boolean generalMeasureFlag;
  private boolean readInProgress;
  private Filter measureFilter;

  private int[] bkndMeasureTypeList;
  private boolean bkndReadInProgress;
  private boolean bkndGeneralMeasureFlag;
  private Filter bkndMeasureFilter;

  private int[] factoryBkndMeasureTypeList;
  private boolean factoryBkndReadInProgress;
  private boolean factoryBkndGeneralMeasureFlag;
  private Filter factoryBkndMeasureFilter;
  
  private boolean cmdInProgress;
  private DatagramSocket dgSocket;
  private DatagramSocket bkndDgSocket;
  private DatagramSocket asyncSocket;
  private DatagramSocket factoryBkndDgSocket;
  private DatagramPacket packet;
  private DatagramPacket bkndPacket;
  private DatagramPacket asyncPacket;
  private DatagramPacket factoryBkndPacket;
  private final int DATAGRAM_SOCKET_TIMEOUT = 5000;
  private byte[] buf;
  private byte[] bkndBuf;
  private byte[] asyncBuf;
  private byte[] factoryBkndBuf;
  private BufferedReader asyncInput;
  private boolean asyncReadInProgress;
  private boolean asyncReadInterrupted;
  private int accessLevel;
  private boolean isADMCapable;
  private boolean isLevelCapable;
  private boolean isIFMCapable;
  private boolean isADMOnlyCapable;
  private boolean isADMScanCapable;
  private boolean is_1_5_WindowedSMRTargetCapable;
  private boolean is_7_8_WindowedSMRTargetCapable;
  private boolean isResultReportCapable;
  private boolean isAdaptiveFilterCapable;
  private boolean isPerformanceParameterCapable;
  

  private static final int UNSIGNED8 = 1;
  private static final int UNSIGNED16 = 2;
  private static final int UNSIGNED32 = 3;
  private static final int DOUBLE = 4;
  private static final int ACCESS_STANDARD = 0;
  private static final int ACCESS_ADMIN = 1;
  private static final int ACCESS_FACTORY = 2;
  private static final int JAR_FROM_TRACKER = 0;
  private static final int JAR_FROM_LOCAL= 1;

  private DataTag[] pointMeasurementTags;

  private boolean measureInProgress;
  private boolean bkndMeasureInProgress;
  private boolean factoryBkndMeasureInProgress;

  /**
   * The last config sent on each channel, used to skip identical uploads. A null config means
   * "resend".
   */
  private MeasureCfg oldmeasureCfg;
  private DataTag[] oldmeasureTags;
  private int[] oldmeasureTypeList;

  private MeasureCfg oldbkndMeasureCfg;
  private DataTag[] oldbkndMeasureTags;
  private int[] oldbkndMeasureTypeList;

  private MeasureCfg oldfactoryBkndMeasureCfg;
  private DataTag[] oldfactoryBkndMeasureTags;
  private int[] oldfactoryBkndMeasureTypeList;

  private long MCUVersionNumber;
  private JarClassLoader jarClassLoader;
  private Map jarCache;
  private boolean factoryConnect;
  private boolean factoryDisconnect;

  private boolean JRE16;

  /**
   * Tables indexed by the code in asynchronous messages. Codes past the end map to UNKNOWN.
   */
  private static final int[] diagMap = {0, 8, 8, 8, 8, 8, 1, 4, 5, 8, 8, 3, 6, 8};
  private static final int[] changeMap = {0, 2, 1, 4, 3};
  private static final int[] statusMap = {0, 1, 2, 21, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 18, 16, 17, 19, 20, 0, 22,
      23, 24};

  /**
   * One write block for writeFile; the last block may be shorter.
   */
  private static final int FILE_XFER_BUFFER_SIZE = 1200;
  private static final int TRACKER_SAMPLES_PER_SECOND = 1024;
  private static final int TRACKER_COMMAND_MIN_TIME_OUT = 15000;
  /**
   * Bounds for manual weather values, inclusive at both ends.
   */
  private static final double MAX_AIR_PRESSURE_VALUE = 900.0;
  private static final double MIN_AIR_PRESSURE_VALUE = 225.0;
  private static final double MAX_AIR_TEMP_VALUE = 60.0;
  private static final double MIN_AIR_TEMP_VALUE = -20.0;
  private static final double MAX_HUMIDITY_VALUE = 100.0;
  private static final double MIN_HUMIDITY_VALUE = 0.0;

  private boolean initialLocalAppValueSet = false;
  private boolean loadingLocalApp = false;

  /**
   * Class constructor for a Keystone tracker interface.
   */
  public TrackerKeystone ()
  {
    ftpClient = null;
    maintainApp = null;
    fileDirectory = "";

    measureTypeList = null;
    generalMeasureFlag = false;
    readInProgress = false;
    measureFilter = null;
    
    bkndMeasureTypeList = null;
    bkndReadInProgress = false;
    bkndGeneralMeasureFlag = false;
    bkndMeasureFilter = null;

    factoryBkndMeasureTypeList = null;
    factoryBkndReadInProgress = false;
    factoryBkndGeneralMeasureFlag = false;
    factoryBkndMeasureFilter = null;

    cmdInProgress = false;
    dgSocket = null;
    bkndDgSocket = null;
    asyncSocket = null;
    factoryBkndDgSocket = null;
    packet = null;
    bkndPacket = null;
    asyncPacket = null;
    factoryBkndPacket = null;
    buf = null;
    bkndBuf = null;
    asyncBuf = null;
    factoryBkndBuf = null;
    asyncInput = null;
    asyncReadInProgress = false;
    asyncReadInterrupted = false;
    accessLevel = ACCESS_STANDARD;
    isADMCapable = false;
    isLevelCapable = false;
    isIFMCapable = false;
    isADMOnlyCapable = false;

    // The order value, status for azimuth, zenith, distance must match the order
    // localReadPointData decodes; localStartBkndMeasurePoint builds the same list.
    pointMeasurementTags = new DataTag[6];
    pointMeasurementTags[0] = new DataTagDouble("target.corrected.azimuth.value");
    pointMeasurementTags[1] = new DataTagUnsigned16("target.corrected.azimuth.status");
    pointMeasurementTags[2] = new DataTagDouble("target.corrected.zenith.value");
    pointMeasurementTags[3] = new DataTagUnsigned16("target.corrected.zenith.status");
    pointMeasurementTags[4] = new DataTagDouble("target.corrected.distance.value");
    pointMeasurementTags[5] = new DataTagUnsigned16("target.corrected.distance.status");

    measureInProgress = false;
    bkndMeasureInProgress = false;
    factoryBkndMeasureInProgress = false;

    oldmeasureCfg = null;
    oldmeasureTags = null;
    oldmeasureTypeList = null;
    oldbkndMeasureCfg = null;
    oldbkndMeasureTags = null;
    oldbkndMeasureTypeList = null;
    oldfactoryBkndMeasureCfg = null;
    oldfactoryBkndMeasureTags = null;
    oldfactoryBkndMeasureTypeList = null;
    MCUVersionNumber = 0L;
    // Keyed by jar name as listed for the app; it is shared by JarClassLoader and closeCachedJars.
    jarCache = Collections.synchronizedMap(new HashMap(500));
    factoryConnect = false; 
    factoryDisconnect = false;
   }

  /**
   * Determines whether the running JRE is version 1.6 or newer.
   */
  private boolean isUsingJRE16()
  { 
    boolean retval;
    
    retval = false;
    String s = System.getProperty("java.version");
    // Version strings look like "1.8.0_202", "11.0.2" or "17"
    String[] parts = s.split("[^0-9]+");
    int majorNumber = Integer.parseInt(parts[0]);
    int minorNumber = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
    if (majorNumber > 1)
      retval = true;
    else
      retval = (majorNumber == 1 && minorNumber >= 6);
    System.out.println("JRE16 = " + retval);
    return retval;
  }

  /**
   * Opens the connection to the tracker. This method is called to establish
   * communication with the tracker.
   *
   * @param host The FTP server string for the tracker and optional
   *        port number of that server.
   * @param user User name of the tracker.
   * @param password Password to the tracker.
   *
   * @exception TrackerException if connect fails.
   */
  public synchronized void connect(String host, String user, String password)
    throws TrackerException
  {
    ConnectFailedException connEx = null;
    DataTagUnsigned32 dataTagUnsigned32;
    DataTagUnsigned32 dataTagUnsigned32b;
    long MCUMajorRev;

    if (ftpClient != null)
      throw new AlreadyConnectedException();
    // ftpClient is set before the connect attempt and reset on failure, so a failed connect does
    // not leave the interface looking connected.
    ftpClient = new Ftp();

    try
    {
      ftpClient.connect(host, user, password);
      jarClassLoader = new JarClassLoader(this);
    }
    catch (FtpException ex)
    {
      ftpClient = null;
      throw new ConnectFailedException(ex.toString());
    }
    
    
    // Every read from here on is in the try, so a failed one disconnects below.
    try
    {
      // From here on readOneTimeData needs ftpClient set and no measurement running. The firmware
      // version is read first because later capability checks compare against it.
      JRE16 = isUsingJRE16();
      dataTagUnsigned32 = new DataTagUnsigned32("system.version.mcu_firmware.num.value");
      DataTag[] dataTag = new DataTag[1];
      dataTag[0] = dataTagUnsigned32;
      Object[] objs = readOneTimeData(dataTag);
      MCUVersionNumber = ((Long) objs[0]).longValue();

      if (JRE16)
      {
        // The major revision is the top byte; for example 0x05030000 >> 24 = 5.
        MCUMajorRev = MCUVersionNumber >> 24;
        System.out.println("MCU major rev = " + MCUMajorRev);

        if (MCUMajorRev < 5)
        {
        }
      }

      // An unknown user name throws ConnectFailedException here, after the FTP login, so the
      // connection is closed below.
      setAccessLevel(user);
      // setAppInfo must run before the ADM checks, since it sets isADMCapable, isIFMCapable and
      // isLevelCapable from capability.dat.
      setAppInfo();

      isADMOnlyCapable = false;

      if (isADMCapable)
      {
        dataTagUnsigned32 = new DataTagUnsigned32("system.adm_alignment.value");
        objs = null;
        dataTag[0] = dataTagUnsigned32;
        objs = readOneTimeData(dataTag);

        long admAlignment = ((Long) objs[0]).longValue();

        // Only a collinear ADM alignment allows ADM-only distance mode.
        if (admAlignment == ADM_ALIGNMENT.COLINEAR)
          isADMOnlyCapable = true;
      }

      isADMScanCapable = false;
      dataTagUnsigned32 = new DataTagUnsigned32("position_device.adm.velocity_comp_flag");
      objs = null;
      dataTag[0] = dataTagUnsigned32;

      // The velocity-compensation tag is read only on firmware above 0x03000000 with an ADM.
      if (MCUVersionNumber > 0x03000000 && isADMCapable)
      {
        objs = readOneTimeData(dataTag);

        if (ADMVelocityCompState.ENABLE == (Long)objs[0])
          isADMScanCapable = true;
      }

      is_1_5_WindowedSMRTargetCapable = false;

      if (MCUVersionNumber > 0x03020000)
        is_1_5_WindowedSMRTargetCapable = true;

      is_7_8_WindowedSMRTargetCapable = false;

      if (MCUVersionNumber > 0x05030000)
        is_7_8_WindowedSMRTargetCapable = true;

      isResultReportCapable = false;

      dataTagUnsigned32b = new DataTagUnsigned32("system.aim_it.result.value");

      dataTag[0] = dataTagUnsigned32b;
      // These capabilities are probed by reading a tag. A tracker that rejects the tag is taken to
      // lack the feature, and the failure does not abort the connect.
      try
      {
        objs = readOneTimeData(dataTag);
        isResultReportCapable = true;
      }
      catch(TrackerException ex)
      {
        isResultReportCapable = false;
      }

      try
      {
        DataTagUnsigned16 dataTagUnsigned16 = new DataTagUnsigned16("system.spec.adm.offset.status");
        objs = null;
        dataTag[0] = dataTagUnsigned16;
        objs = readOneTimeData(dataTag);
        isPerformanceParameterCapable = true;
      }
      catch(Exception ex)
      {
        isPerformanceParameterCapable = false;
      }

      if(isPerformanceParameterCapable)
         PerformanceParameters.initPerformanceParameters(this);

      isAdaptiveFilterCapable =  false;
      DataTagUnsigned32 dataTagUnsigned32c = new DataTagUnsigned32("system.serial_type.value");
      objs = null;
      dataTag[0] = dataTagUnsigned32c;
      objs = readOneTimeData(dataTag);

      long serialType = ((Long)objs[0]).longValue();
      // Bit 0x40 is TRACKER_TYPE.FORCE_V3. Without it the adaptive filter is probed through an
      // encoder tag.
      long bit6 = (serialType & 0x40);
      if( 0 != bit6)
      {
        isAdaptiveFilterCapable = true;
      }
      else
      {
        try
        {
          DataTagUnsigned32 dataTagUnsigned32d = new DataTagUnsigned32("position_device.zenith_encoder.head3.input.sin.value");
          objs = null;
          dataTag[0] = dataTagUnsigned32d;
          objs = readOneTimeData(dataTag);
          isAdaptiveFilterCapable = true;
        }
        catch(TrackerException ex)
        {
          isAdaptiveFilterCapable = false;
        }
      }
    }
    catch (ConnectFailedException ex)
    {
      connEx = ex;
    }
    catch (TrackerException ex)
    {
      connEx = new ConnectFailedException("Could not obtain needed info");
    }
    // On failure the FTP session is closed and all state reset, so connect can be called again; a
    // failing FTP disconnect is ignored.
    if (connEx != null)
    {
      try
      {
        ftpClient.disconnect();
      }
      catch (FtpException ex)
      {}
      cleanupInterface();
      throw connEx;
    }
  }

  /**
   * Compares tag names by position, so the same tags in another order count as different.
   */
  private boolean checkTags(DataTag[] list1, DataTag[] list2)
  {
    if (list1 == null || list2 == null)
      return false;
    if (list1.length != list2.length)
      return false;
    for (int i = 0; i < list2.length; i++)
      if (!list1[i].getName().equals(list2[i].getName()))
        return false;
    return true;
  }

 /**
  * Compares tag types by position.
  */
 private boolean checkTypeList(int[] list1, int[] list2)
  {
    if (list1 == null || list2 == null)
      return false;
    if (list1.length != list2.length)
      return false;
    for (int i = 0; i < list2.length; i++)
      if (list1[i] != list2[i])
        return false;
    return true;
  }

  /**
   * Sends the measure configuration unless it matches the last one sent.
   *
   * @return the type list of the configuration the tracker now holds, sent now or before.
   */
  private Object checkAndSendCFGData(MeasureCfg cfg, DataTag[] tags, boolean bkndMeasure, boolean factoryMeasure, Ftp ftp, String arg) 
  	 throws TrackerException
  {
    MeasureCfg oldCfg = null;
    DataTag[] oldTags = null;
    MeasureCfg newCfg  = null;
    DataTag[] newTags  = null;
    int[] oldTypeList = null;
    int[] newTypeList  = null;
    if(bkndMeasure)
    {
      if(factoryMeasure)
      {
        oldCfg      = oldfactoryBkndMeasureCfg;
        oldTags     = oldfactoryBkndMeasureTags;
        oldTypeList = oldfactoryBkndMeasureTypeList;
      }
      else
      {
        oldCfg      = oldbkndMeasureCfg;
        oldTags     = oldbkndMeasureTags;
        oldTypeList = oldbkndMeasureTypeList;
      }
    }
    else
    {
      oldCfg      = oldmeasureCfg;
      oldTags     = oldmeasureTags;
      oldTypeList = oldmeasureTypeList;
    }

    int[] localTypeList = createTypeList(tags);
    // Any difference in tag names, tag types, triggers, filter or samples per observation forces a
    // resend; equal configurations skip the FTP upload. A null cached config always resends, which
    // is how disconnect and factoryDisconnect invalidate the cache.
    if (oldCfg == null || !checkTags(oldTags, tags) || !checkTypeList(oldTypeList, localTypeList) || 
        !oldCfg.getContinueTrigger().equals(cfg.getContinueTrigger()) || !cfg.getFilter().equals(oldCfg.getFilter())
        || !oldCfg.getStartTrigger().equals(cfg.getStartTrigger()) ||  
        !(oldCfg.getSamplesPerObservation()==cfg.getSamplesPerObservation()))
    {
      sendMeasureCfg(ftp, cfg, tags, arg);
      newCfg  = new MeasureCfg(cfg.getSamplesPerObservation(), 
                               cfg.getFilter() , cfg.getStartTrigger(), cfg.getContinueTrigger());

      // The cache holds fresh tags built from the names and types, not the caller's objects. Later
      // changes to the caller's array cannot make an unsent configuration look already sent.
      newTags = new DataTag[tags.length];
      for (int i = 0; i < tags.length; i++)
      {
        if ((tags[i] instanceof DataTagDouble ))
          newTags[i] = new DataTagDouble(tags[i].getName());
        else if ((tags[i] instanceof DataTagUnsigned16 ))
          newTags[i] = new DataTagUnsigned16(tags[i].getName());
        else if ((tags[i] instanceof DataTagUnsigned32 ))
          newTags[i] = new DataTagUnsigned32(tags[i].getName());
        else if ((tags[i] instanceof DataTagUnsigned8 ))
          newTags[i] = new DataTagUnsigned8(tags[i].getName());
        else 
          throw new TrackerException("Unknown DataTag type passed");
      }
      newTypeList = localTypeList;
      if(bkndMeasure)
      {
        if(factoryMeasure)
        {
          oldfactoryBkndMeasureCfg  = newCfg;
          oldfactoryBkndMeasureTags = newTags;
          oldfactoryBkndMeasureTypeList = newTypeList;
        }
        else
        {
          oldbkndMeasureCfg  = newCfg;
          oldbkndMeasureTags = newTags;
          oldbkndMeasureTypeList = newTypeList;
        }
      }
      else
      {
        oldmeasureCfg  = newCfg;
        oldmeasureTags = newTags;
        oldmeasureTypeList = newTypeList;
      }
    }
    // The type list is returned whether or not the config was resent; callers decode datagrams
    // with it.
    return localTypeList;
  }

  /**
   * Names are matched without regard to case, and "supervis" also gets factory access. Any other
   * name fails the connect.
   */
  private void setAccessLevel(String userName) throws TrackerException
  {
    if (userName.equalsIgnoreCase("user"))
      accessLevel = ACCESS_STANDARD;
    else if (userName.equalsIgnoreCase("admin"))
      accessLevel = ACCESS_ADMIN;
    else if (userName.equalsIgnoreCase("factory") ||
             userName.equalsIgnoreCase("supervis"))
      accessLevel = ACCESS_FACTORY;
    else
      throw new ConnectFailedException("Invalid user name");
  }

  /**
   * Obtains the tracker instrument's sampling rate. This is the rate
   * at which measurements are processed by the tracker. This rate
   * doesn't necessarily reflect the rate at which valid data is read.
   *
   * @return Hz
   * @exception TrackerException if the sample rate cannot be obtained.
   */
  public int sampleRate() throws TrackerException
  {
    return(TRACKER_SAMPLES_PER_SECOND);
  }

  /**
   * Closes all cached jar files and empties the cache.
   */
  private void closeCachedJars()
  {
    JarFile jarFile;
    for (Iterator it = jarCache.values().iterator(); it.hasNext(); )
    {
      jarFile = (JarFile)it.next();
      try
      {
        jarFile.close();
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
      }
    }
    jarCache.clear();
  }

  /**
   * Resets all connection state and closes every cached jar. Used after disconnect and after a
   * failed connect.
   */
  private void cleanupInterface() throws TrackerException
  {
    ftpClient = null;
    closeCachedJars();
    jarClassLoader = null;

    measureTypeList = null;
    generalMeasureFlag = false;
    readInProgress = false;
    measureFilter = null;
    bkndMeasureTypeList = null;
    bkndReadInProgress = false;
    bkndGeneralMeasureFlag = false;
    bkndMeasureFilter = null;
    factoryBkndMeasureTypeList = null;
    factoryBkndReadInProgress = false;
    factoryBkndGeneralMeasureFlag = false;
    factoryBkndMeasureFilter = null;
    cmdInProgress = false;
    dgSocket = null;
    bkndDgSocket = null;
    asyncSocket = null;
    factoryBkndDgSocket = null;
    packet = null;
    bkndPacket = null;
    asyncPacket = null;
    factoryBkndPacket = null;
    buf = null;
    bkndBuf = null;
    asyncBuf = null;
    factoryBkndBuf = null;
    asyncInput = null;
    asyncReadInProgress = false;
    asyncReadInterrupted = false;
    accessLevel = ACCESS_STANDARD;
    isADMCapable = false;
    isLevelCapable = false;
    isIFMCapable = false;
    isADMOnlyCapable = false;
    measureInProgress = false;
    bkndMeasureInProgress = false;
    factoryBkndMeasureInProgress = false;
    oldmeasureCfg = null;
    oldmeasureTags = null;
    oldbkndMeasureCfg = null;
    oldbkndMeasureTags = null;
    oldfactoryBkndMeasureCfg = null;
    oldfactoryBkndMeasureTags = null;
  }

  /**
   * Closes the connection to the tracker. This command should be called
   * only when there is no communications with the tracker, if possible.
   *
   * @exception TrackerException if disconnect fails.
   */
  public void disconnect() throws TrackerException
  {
    if (!isConnected())
      return;
    try
    {
      // Running applications make clearAppInfo throw InterfaceBusyException before the FTP session
      // is touched, so the connection stays open.
      clearAppInfo();
      ftpClient.disconnect();
      cleanupInterface();
    }
    catch (FtpIOException ex)
    {
       cleanupInterface();
    }
    catch (FtpNoResponseException ex)
    {
       cleanupInterface();
    }
    catch (FtpException ex)
    {
      throw new DisconnectFailedException();
    }
  }

  private boolean isConnected()
  {
    return (ftpClient != null);
  }

  private boolean isMeasuring()
  {
    return (measureInProgress);
  }

  /**
   * Initializes the tracker. This process involves the motor encoders, any
   * internal zero tests and any other internal systems.
   * If skipSmartWarmupCheck is true, the initialization will occur without
   * checking the system.smart_warmup.state.  If skipSmartWarmupCheck is
   * false and system.smart_warmup.state is true the initialization will
   * be aborted.
   *
   * @param skipSmartWarmupCheck the smart warmup check.
   * If <code>true</code>, the tracker will be initialized without checking
   * if a Fast Start is in Progress.
   * If <code>false</code> and system.smart_warmup.state is on the
   * initialization will be aborted.
   *
   * @exception TrackerException if this operation fails.
   */
  public void initialize(boolean skipSmartWarmupCheck) throws TrackerException
  {
    if( !readyToInitialize(skipSmartWarmupCheck) )
      throw new TrackerException("Tracker is not ready.");

    trackerCommand("init", 180000);
  }

  /**
   * Initializes the tracker. This process involves the motor encoders, any
   * internal zero tests and any other internal systems.
   *
   * @exception TrackerException if this operation fails.
   */
  public void initialize() throws TrackerException
  {
    initialize(true);
  }

  /**
   * The smart version of the initialize command.  This method applies different
   * intelligence to determine which version of the initialize command to use.
   * If skipSmartWarmupCheck is true, the initialization will occur without
   * checking the system.smart_warmup.state.  If skipSmartWarmupCheck is
   * false and system.smart_warmup.state is true the initialization will
   * be aborted.
   *
   * @param skipSmartWarmupCheck the smart warmup check.
   * If <code>true</code>, the tracker will be initialized without
   * checking if a Fast Start is in Progress.
   * If <code>false</code> and system.smart_warmup.state is true the
   * initialization will be aborted.
   *
   * @exception TrackerException if this operation fails.
   */
  public void initializeSmart(boolean skipSmartWarmupCheck) throws TrackerException
  {
    if( !readyToInitialize(skipSmartWarmupCheck) )
      throw new TrackerException("Tracker is not ready.");

    // "init smart" is sent only to firmware above 0x02060000; older firmware gets plain "init".
    if( MCUVersionNumber > 0x02060000 )
      trackerCommand("init smart", 180000);
    else
      trackerCommand("init", 180000);
  }

  /**
   * The smart version of the initialize command.  This method applies different
   * intelligence to determine which version of the initialize command to use.
   *
   * @exception TrackerException if this operation fails.
   */
  public void initializeSmart() throws TrackerException
  {
    initializeSmart(true);
  }

  /**
   * Moves the tracker to a desired position and orientation. These
   * parameters are given in a Cartestian coordinate system. This
   * command will work only if system is calibrated for the current
   * payload configuration.
   *
   * @param x X position.
   * @param y Y position.
   * @param z Z position.
   * @param relative Specifies the move be relative to the
   *        current position.
   *
   * @exception TrackerException if this operation fails.
   *
   */
  public void move(double x, double y, double z, boolean relative)  throws TrackerException
  {
    String mvCommand;

    mvCommand = "move " + x + " " + y +" " + z + (relative ? " r" : " a");

    try
    {
      // A NoTargetException from the tracker is ignored, so the move returns normally when no
      // target is found.
      trackerCommand(mvCommand, 15000);
    }catch (NoTargetException e){}

  }

  /**
   * Moves the tracker to a desired position and orientation. These
   * parameters are given in a Cartestian coordinate system. This
   * command will work only if system is calibrated for the current
   * payload configuration.
   *
   * @param x X position.
   * @param y Y position.
   * @param z Z position.
   * @param backsight Specifies the orientation.
   * @param relative Specifies the move be relative to the
   *        current position.
   *
   * @exception TrackerException if this operation fails.
   */
  public void move(double x, double y, double z, boolean backsight,
                    boolean relative) throws TrackerException
  {
    // Build up string for ftp command
    String mvCommand;

    mvCommand = "move " + x + " " + y + " " + z + ( relative ? " r" : " a" )
                + ( backsight ? " b" : " f" );

    try
    {
      trackerCommand(mvCommand, 15000);
    }catch (NoTargetException e){}

  }

  /**
   * Home the tracker.
   *
   * @param MOTORON  Status of the motors after command is completed.
   *
   * @exception TrackerException if this operation fails.
   */
  public void home(boolean MOTORON) throws TrackerException
  {
    String hmCommand;

    hmCommand = "home" + (MOTORON ? " b" : "");

    trackerCommand(hmCommand, 120000);
  }

  /**
   * Toggles the sight orientation of the tracker at its current
   * position.
   *
   * @exception TrackerException if the sight orientation cannot be toggled.
   */
  public void toggleSightOrientation() throws TrackerException
  {
    trackerCommand("backsight", 600000);
  }

  /**
   * Performs a search specific to Az and El. The search begins adjacent to
   * the current position along the Az and El axes. This operation always
   * attempts to search for a target. It may use background measurements for
   * laser control but won't determine if a target is present before the search
   * is executed.
   *
   * @param degrees degrees to advance or retard the zenith motor before search.
   * @param radians of zenith to advance or retard each revolution of azimuth.
   *
   * @exception TrackerException if the search cannot be executed.
   */
  public void search(double degrees, double radians) throws TrackerException
  {
    trackerCommand("fr " + degrees + " " + radians, 600000);
  }

  /**
   * Performs a search specific to Az and El. The search begins adjacent to the
   * current position along the Az and El axes. This operation always attempts
   * to search for a target. It may use background measurements for laser
   * control but won't determine if a target is present before the search is
   * executed.
   *
   * @param distance Distance defining a cone search region.
   * A point whose distance is greater than or equal to this value
   * signifies that the search is completed.
   *
   * @exception TrackerException if the search cannot be executed.
   */
  public void search(double distance) throws TrackerException
  {
    trackerCommand("fr " + distance, 600000);
  }

  /**
   * Toggles the state of the tracker motors.
   *
   * @param ON On status of the motors after the command executes.
   *
   * @exception TrackerException if the motors cannot be toggled.
   */
  public void changeMotorState(boolean ON) throws TrackerException
  {
    trackerCommand("motors " + (ON ? "on auto_adjust" : "off"), 6000);
  }

  /**
   * Sets the tracking state.
   *
   * @param ON new tracking state.
   *
   * @exception TrackerException if the tracker state cannot changed.
   */
  public void changeTrackingState(boolean ON) throws TrackerException
  {
    trackerCommand("tracking " + (ON ? "on" : "off"), 6000);
  }

  /**
   * Changes the measureing modes of the tracker.
   *
   * @param mode new distance mode.
   *
   * @exception TrackerException if the mode cannot be changed.
   *
   * @see DistanceMode
   */
  public void changeDistanceMeasureMode(DistanceMode mode)
    throws TrackerException
  {
    String modeCommand = "";

    // Capabilities are checked locally from connect-time flags, so an unsupported mode fails
    // before any command is sent.
    if (mode instanceof InterferometerOnly) {
      if (!isIFMCapable)
        throw new UnsupportedFeatureException("IFM not installed");
      modeCommand = ("dist_mode ifm");
    }
    else if (mode instanceof ADMOnly) {
      if (!isADMOnlyCapable)
        throw new UnsupportedFeatureException("ADM not installed");
      modeCommand = ("dist_mode adm auto_adjust");
    }
    else if (mode instanceof InterferometerSetByADM) {
      if (!isIFMCapable || !isADMCapable)
        throw new UnsupportedFeatureException("IFM/ADM not installed");
      modeCommand = ("dist_mode ifm/adm auto_adjust");
    }
    else if (mode instanceof UserSpecifiedDistance) {
      modeCommand =("dist_mode user");
    }
    else
      throw new UnsupportedFeatureException("Mode not supported");

    trackerCommand(modeCommand, 6000);
  }

  /**
   * Changes the type of target represented by the current payload. The
   * type of target dictates where the tracker considers the target to be
   * and possibly how the tracker slows down prior to entering a target.
   *
   * @param target Type of target.
   *
   * @exception TrackerException if the target type cannot be changed.
   *
   * @see TargetType
   */
  public void changeTargetType(TargetType target) throws TrackerException
  {
    String smrTargetString = "";

    if (target instanceof SMRTargetType)
    {
      SMRTargetType type = (SMRTargetType) target;
      double diameter = type.getDiameter();

      // Each range brackets the diameter constructTargetType reports for that target (0.0381,
      // 0.0127 and 0.022225 m), so a value read back and written again keeps its type. Other
      // diameters become smr_user.
      if (diameter >= 0.03800 && diameter <= 0.03820)
        smrTargetString = "smr_1_1/2";
      else if (diameter >= 0.01260 && diameter <= 0.01280)
        smrTargetString = "smr_1/2";
      else if (diameter >= 0.02210 && diameter <= 0.02230)
        smrTargetString = "smr_7/8";
      else
        smrTargetString = "smr_user";
    }
    else if (target instanceof WindowedSMRTargetType)
    {
      WindowedSMRTargetType type = (WindowedSMRTargetType) target;
      double diameter = type.getDiameter();

      // Windowed targets depend on firmware capability and have no user fallback. The 7/8 window
      // accepts only 0.022224 to 0.022226.
      if (is_1_5_WindowedSMRTargetCapable &&
          (diameter >= 0.03800 &&  diameter <= 0.03820))
        smrTargetString = "smr_1_1/2_windowed";

      else if (is_7_8_WindowedSMRTargetCapable &&
          (diameter >=0.022224 && diameter <= 0.022226))
        smrTargetString = "smr_7/8_windowed";

      else
        throw new UnsupportedFeatureException(
            "Target type not supported.");
    }
    else if (target instanceof MirrorTargetType)
      smrTargetString = "mirror";
    else
      throw new UnsupportedFeatureException("Target type not supported.");

    // The 1000 ms asked for here becomes 15000 ms in trackerCommand.
    trackerCommand("target " + smrTargetString, 1000);
  }

  /**
   * This command aborts an executing tracker command. The command is aborted
   * as soon as it reaches a safe, known state. Not in interface specs.
   */
  public synchronized void abort()
  {
    try
    {
      if (cmdInProgress)
        ftpClient.abort();
    }
    catch (FtpException ex)
    {}
  }


  /**
   * Executes a tracker command. The command should be the same as what would
   * would be typed from the command line. For example, the command
   * <code>trackerCommand("home")</code> is equivalent to typing <code>home</code> on the command
   * line. This command is used to get around unimplemented methods.
   *
   * @param command The tracker command to execute.
   * @param timeout Timeout for the command in milliseconds.
   *
   * @exception TrackerException if this command fails.
   */
  public void trackerCommand(String command, int timeout)
    throws TrackerException
  {
    int response;
    // Outside the try, so a call refused here leaves the running command's flag alone.
    synchronized (this) {
      // The check and setting cmdInProgress share one lock, so two threads cannot both pass
      // readyForCommand() before either marks the interface busy.
      readyForCommand();
      cmdInProgress = true;
    }
    try
    {
      // Timeouts below 15000 ms are raised to it, so callers asking for 1000, 6000 or 10000 ms all
      // wait at least 15 s.
      if (timeout < TRACKER_COMMAND_MIN_TIME_OUT)
        timeout = TRACKER_COMMAND_MIN_TIME_OUT;
      // The monitor is not held while the command runs, so abort() can take it and cancel this
      // command; readyForCommand() and cmdInProgress keep a second command out in the meantime.
      response = ftpClient.command(command, timeout);
      if (response != 200)
        throw exceptionFromResponse(ftpClient, response);
    }
    catch (FtpException ex)
    {
      throw convertFtpExc(ex);
    }
    finally
    {
      synchronized (this) {
        cmdInProgress = false;
      }
    }
  }

  /**
   * Starts foreground measurements of the given data tags.
   *
   * @param cfg Measure configuration.
   * @param tags The data items to measure.
   *
   * @throws TrackerException if this operation fails.
   */
  public void startMeasure(MeasureCfg cfg, DataTag[] tags)
    throws TrackerException
  {
    localStartMeasure(cfg, tags, true);
  }

  private synchronized void localStartMeasure(MeasureCfg cfg, DataTag[] tags, boolean generalMeasure)
    throws TrackerException
  {
    readyForCommand();
    Object typeList = checkAndSendCFGData(cfg, tags, false, false, ftpClient, "\\data\\measure.arg");
    int response = receiveMeasurementData(ftpClient);
    if (response != 200)
    {
      // The measurement did not start, so the socket is closed. The config was already uploaded
      // and cached, so a retry with the same config does not resend it.
      dgSocket.close();
      throw exceptionFromResponse(ftpClient, response);
    }
    if (typeList != null)
    {
      measureTypeList = (int[]) typeList;
      measureFilter = cfg.getFilter();
    }
    generalMeasureFlag = generalMeasure;
    measureInProgress = true;
  }

  private void readyForCommand()
    throws InterfaceBusyException, NotConnectedException
  {
    if (!isConnected())
      throw new NotConnectedException();
    // Foreground measurement and tracker commands exclude each other and most other calls that go
    // through here, including one-time reads and writes.
    if (isMeasuring() || cmdInProgress)
      throw new InterfaceBusyException("Measure or cmd in progress");
  }

  private void sendMeasureCfg(Ftp ftp, MeasureCfg cfg, DataTag[] tags, String arg)
    throws TrackerException
  {
    TrackerException exToThrow = null;
    try
    {
      int respCode = ftp.sendStart(arg);
      if (150 != respCode)
        throw exceptionFromResponse(ftp, respCode);
    }
    catch (FtpException e)
    {
      throw convertFtpExc(e);
    }
    try
    {
      ftp.sendLine("maxobs=0");
      ftp.sendLine("nsamps=" + cfg.getSamplesPerObservation());
      sendStartTrigger(ftp, cfg);
      sendContinueTrigger(ftp, cfg);
      sendFilter(ftp, cfg);
      for (int i = 0; i < tags.length; i++)
      {
        ftp.sendLine("tag=" + tags[i].getName());
      }
    }
    catch (FtpException e)
    {
      exToThrow = convertFtpExc(e);
    }
    catch (TrackerException e)
    {
      exToThrow = e;
    }
    finally
    {
      // sendEnd runs even after a failed line, so the upload is always closed. The first error
      // seen is the one thrown.
      try
      {
        int respCode = ftp.sendEnd(10000);
        if (226 != respCode && null == exToThrow)
          exToThrow = exceptionFromResponse(ftp, respCode);
      }
      catch (FtpException e)
      {
        if (null == exToThrow)
          exToThrow = convertFtpExc(e);
      }
    }
    if (null != exToThrow)
      throw exToThrow;
  }

  private int receiveMeasurementData(Ftp ftp)
    throws TrackerException
  {
    try
    {
      dgSocket = new DatagramSocket();
      dgSocket.setSoTimeout(DATAGRAM_SOCKET_TIMEOUT);
      byte[] ipAddress = ftp.getIPAddress().getAddress();
      int portNum = dgSocket.getLocalPort();
      int[] ip = new int[4];
      for (int i = 0; i < 4; i++)
      {
        // Java bytes are signed, so each octet is shifted into 0..255. For example -64 becomes
        // 192.
        ip[i] = ipAddress[i];
        if (ip[i] < 0)
        {
          ip[i] += 256;
        }
      }
      // The address is sent like an FTP PORT argument: four octets, then the port as high byte and
      // low byte. For example port 50000 goes as 195,80 (195*256 + 80).
      return ftp.command("measure " + ip[0] + "," + ip[1] + "," + ip[2] + "," + ip[3] +
                         "," + portNum / 256 + "," + portNum % 256, 10000);
    }
    catch (SocketException e)
    {
      if (dgSocket != null)
        dgSocket.close();
      throw new CommunicationException("measurement data exception");
    }
    catch (FtpException e)
    {
      dgSocket.close();
      throw convertFtpExc(e);
    }
  }

  private void sendStartTrigger(Ftp ftp, MeasureCfg cfg)
    throws FtpException, TrackerException
  {
    StartTrigger startTrigger = cfg.getStartTrigger();
    if (startTrigger instanceof ExternalStartTrigger)
      ftp.sendLine("start_type=digio");
    else if (startTrigger instanceof NullStartTrigger)
      ftp.sendLine("start_type=nopause");
    else
      throw new UnsupportedFeatureException("Unknown start trigger");
  }

  private void sendContinueTrigger(Ftp ftp, MeasureCfg cfg)
    throws FtpException, TrackerException
  {
    ContinueTrigger continueTrigger = cfg.getContinueTrigger();
    if (continueTrigger instanceof NullContinueTrigger)
      ftp.sendLine("nth_type=noseq");
    else if (continueTrigger instanceof ExternalContinueTrigger)
      ftp.sendLine("nth_type=digio");
    else if (continueTrigger instanceof IntervalTrigger)
    {
      ftp.sendLine("nth_type=time");
      ftp.sendLine("obsrate=" + ((IntervalTrigger) continueTrigger).getObservationRate());
    }
    else if (continueTrigger instanceof DistanceTrigger)
    {
      ftp.sendLine("nth_type=distance");
      ftp.sendLine("distance=" + ((DistanceTrigger) continueTrigger).getDistance());
    }
    else
      throw new UnsupportedFeatureException("Unknown continue trigger");
  }

  /**
   * Only the adaptive filter sends extra lines, and it fails here if the tracker lacks the
   * feature.
   */
  private void sendFilter(Ftp ftp, MeasureCfg cfg)
    throws FtpException, TrackerException
  {
    Filter filter = cfg.getFilter();
    if (filter instanceof NullFilter)
      ftp.sendLine("filter=none");
    else if (filter instanceof AverageFilter)
      ftp.sendLine("filter=firstorder");
    else if (filter instanceof StdDevFilter)
      ftp.sendLine("filter=stddev");
    else if (filter instanceof AdaptiveFilter)
    {
      if (!isAdaptiveFilterCapable)
        throw new UnsupportedFeatureException("Adaptive filter not supported");
      ftp.sendLine("filter=adaptive");
      ftp.sendLine("sdm=" + ((AdaptiveFilter) filter).getSdm());
      // Without an AdaptiveFilterInternal the mask is 0xffff, all 16 bits.
      int mask = 0xffff;
      if (filter instanceof AdaptiveFilterInternal)
        mask = ((AdaptiveFilterInternal) filter).getStatusMask();
      ftp.sendLine("statusmask=" + mask);
    }
    else
      throw new UnsupportedFeatureException("Unknown filter");
  }

  private TrackerException exceptionFromResponse(Ftp ftp, int respCode)
  {
    String lastResponse;
    try
    {
      lastResponse = ftp.getLastResponse();
    }
    catch (FtpException e)
    {
      return new CommunicationException("Unexpected FTP exception while getting last response");
    }
    // Maps FTP reply codes to exception types. 556 and 558 carry a tracker reason code decoded by
    // exceptionFromReason; unlisted codes give a plain TrackerException.
    switch (respCode)
    {
      case 340:
        return new RequestException(lastResponse);
      case 421:
      case 425:
      case 428:
      case 429:
      case 520:
      case 530:
        return new CommunicationException(lastResponse);
      case 450:
      case 452:
      case 454:
      case 455:
      case 456:
      case 555:
        return new InternalTrackerException(lastResponse);
      case 453:
        return new InternalDeviceFailureException(lastResponse);
      case 500:
      case 501:
      case 503:
        return new BadCommandException(lastResponse);
      case 550:
        return new PermissionException(lastResponse);
      case 552:
      case 557:
        return new FileAccessException(lastResponse);
      case 556:
      case 558:
        return exceptionFromReason(lastResponse);
      default:
        return new TrackerException(lastResponse);
    }
  }

  /**
   * Abort, busy, no-response and not-connected errors keep their meaning; other FTP failures
   * become CommunicationException.
   */
  private TrackerException convertFtpExc(FtpException ex)
  {
    if (ex instanceof FtpAbortedException)
      return new AbortedException();
    if (ex instanceof FtpAlreadyConnectedException)
      return new AlreadyConnectedException();
    if (ex instanceof FtpBusyException)
      return new InterfaceBusyException("FTP is busy");
    if (ex instanceof FtpNoResponseException)
      return new NoResponseException();
    if (ex instanceof FtpNotConnectedException)
      return new NotConnectedException();
    return new CommunicationException("Unexpected FTP exception");
  }

  private TrackerException exceptionFromReason(String response)
  {
    StringTokenizer st = new StringTokenizer(response);
    // The first token (the FTP reply code) is skipped and the second is read as hex. For example
    // "558 1E" gives 30 and a TrackingStateException, and "558 D" gives 13 and a
    // NoTargetException. A reply with fewer than two tokens throws NoSuchElementException.
    st.nextToken();
    String codeString = st.nextToken();
    int code;
    try
    {
      code = Integer.parseInt(codeString, 16);
    }
    catch (NumberFormatException e)
    {
      return new CommunicationException("FTP response string not in expected format");
    }
    String message = "Code: " + code;
    switch (code)
    {
      case 1:
        return new DeviceLockedException(message);
      case 2:
      case 3:
      case 4:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 14:
      case 16:
      case 17:
      case 25:
      case 48:
        return new InternalTrackerException(message);
      case 5:
      case 15:
      case 23:
      case 68:
        return new MotorStateException(message);
      case 6:
      case 19:
        return new LaserStateException(message);
      case 13:
        return new NoTargetException(message);
      case 18:
        return new DoubleFaultException(message);
      case 27:
      case 49:
        return new DistanceSetException(message);
      case 30:
        return new TrackingStateException(message);
      case 69:
        return new InternalDeviceFailureException(message);
      case 70:
        return new HardwareNotInstalledException(message);
      default:
        return new TrackerException(message);
    }
  }

  /**
   * Maps each tag to its slot decoding. An unknown DataTag subclass throws before anything is sent
   * or read.
   */
  private int[] createTypeList(DataTag[] tags)
    throws TrackerException
  {
    int numTags = tags.length;
    int[] typeList = new int[numTags];
    for (int i = 0; i < numTags; i++)
    {
      if (tags[i] instanceof DataTagUnsigned8)
        typeList[i] = UNSIGNED8;
      else if (tags[i] instanceof DataTagUnsigned16)
        typeList[i] = UNSIGNED16;
      else if (tags[i] instanceof DataTagUnsigned32)
        typeList[i] = UNSIGNED32;
      else if (tags[i] instanceof DataTagDouble)
        typeList[i] = DOUBLE;
      else
        throw new UnsupportedFeatureException("Unknown data tag");
    }
    return typeList;
  }

  /**
   * Blocks until the specified number of foreground measurements have been
   * read.
   *
   * @param numMeasurements Number of measurements to be read.
   *
   * @return The array of data that was read.
   *
   * @throws TrackerException if this operation fails.
   */
  public MeasureData[] readMeasureData(int numMeasurements)
    throws TrackerException
  {
    testAndSetReadData(true);
    try
    {
      return readData(ftpClient, numMeasurements, measureTypeList, measureFilter);
    }
    catch (IOException e)
    {
      throw new CommunicationException("measurement data exception");
    }
    catch (FtpException e)
    {
      throw convertFtpExc(e);
    }
    finally
    {
      releaseReadData();
    }
  }

  private void testAndSetReadData(boolean generalMeasure)
    throws TrackerException
  {
    synchronized (this)
    {
      if (!isConnected())
        throw new NotConnectedException();
      // The data must come from the same kind of start: startMeasure for readMeasureData and
      // startMeasurePoint for readMeasurePointData. A mismatch gives NoDataAvailableException.
      if (!isMeasuring() || generalMeasure != generalMeasureFlag)
        throw new NoDataAvailableException();
      // One reader at a time per socket, since two readers would split the datagram stream.
      if (readInProgress)
        throw new InterfaceBusyException("Read in progress");
      readInProgress = true;
    }
  }

  private MeasureData[] readData(Ftp ftp, int numDataSet, int[] typeList, Filter filter)
    throws IOException, FtpException
  {
    MeasureData[] retval = new MeasureData[numDataSet];
    for (int i = 0; i < numDataSet; i++)
    {
      if (filter instanceof StdDevFilter)
      {
        // A datagram is an 8-byte timestamp plus one 8-byte slot per tag. With standard deviations
        // each slot appears twice. For 3 tags that is 32 bytes, or 64 with a StdDevFilter.
        buf = new byte[(typeList.length * 8 + 8) * 2];
      }
      else
      {
        buf = new byte[typeList.length * 8 + 8];
      }
      packet = new DatagramPacket(buf, buf.length);
      receiveDgPacket(dgSocket, packet);
      if (null == packet)
      {
        System.out.println("\t\t\tNULL Foreground datagram packet after socket receive -----------!@##@!@#@@!-----------\n\n");
        throw new IOException();
      }
      ByteArrayInputStream bis = new ByteArrayInputStream(packet.getData());
      DataInputStream dis = new DataInputStream(bis);

      Object[] elements = new Object[typeList.length];
      int unixSec = dis.readInt();
      int microSec = dis.readInt();
      // The timestamp is two big-endian ints, seconds and microseconds. For example 1000 and
      // 250000 give 1000.25.
      double time = (double) unixSec + (double) microSec / 1000000.0;
      for (int j = 0; j < typeList.length; j++)
      {
        elements[j] = readDataElement(dis, typeList[j]);
      }

      MeasureStdDev msd;
      if (filter instanceof StdDevFilter)
      {
        Object[] stdDevs = new Object[typeList.length];
        for (int j = 0; j < typeList.length; j++)
        {
          stdDevs[j] = readDataElement(dis, typeList[j]);
        }
        msd = new MeasureStdDev(stdDevs);
      }
      else
      {
        msd = null;
      }
      retval[i] = new MeasureData(time, elements, msd);
    }
    return retval;
  }

  private void releaseReadData()
  {
    readInProgress = false;
  }

  /**
   * Reads one 8-byte slot from a datagram: the value is at the start and the padding is skipped.
   * UNSIGNED32 is masked, so for example -1 becomes 4294967295.
   */
  private Object readDataElement(DataInputStream dis, int type)
    throws FtpException, IOException
  {
    Object retval = null;

    switch (type)
    {
      case UNSIGNED8:
        short shrt = (short) (dis.readByte() & 255);
        retval = new Short(shrt);
        dis.skip(7L);
        break;
      case UNSIGNED16:
        retval = new Integer(dis.readUnsignedShort());
        dis.skip(6L);
        break;
      case UNSIGNED32:
        retval = new Long(dis.readInt() & 0xffffffffL);
        dis.skip(4L);
        break;
      case DOUBLE:
        retval = new Double(dis.readDouble());
        break;
      default:
        break;
    }
    return retval;
  }

  /**
   * Terminates the foreground measurements.
   *
   * @throws TrackerException if this operation fails.
   */
  public synchronized void stopMeasure() throws TrackerException
  {
    localStopMeasure(true);
  }

  private synchronized void localStopMeasure(boolean isGeneralMeasure)
    throws TrackerException
  {
    if (!isConnected())
      throw new NotConnectedException();
    // Stops only the matching kind of measurement. A stop of the other kind does nothing.
    if (isMeasuring() && generalMeasureFlag == isGeneralMeasure)
    {
      try
      {
        ftpClient.command("measure", 10000);
        dgSocket.close();
        packet = null;
        measureInProgress = false;
      }catch(FtpIOException ftpioe){
        // An I/O error or no response means the link is taken as gone, so local state is cleared
        // anyway. Other FTP errors leave the measurement marked running.
        dgSocket.close();
        packet = null;
        measureInProgress = false;
      }catch(FtpNoResponseException ftpnre){
        dgSocket.close();
        packet = null;
        measureInProgress = false;
      }catch(FtpException ftpe){
        throw convertFtpExc(ftpe);
      }
    }
  }

  /**
   * Starts foreground measurements of the target position.
   *
   * @param cfg Measure configuration.
   *
   * @throws TrackerException if this operation fails.
   */
  public void startMeasurePoint(MeasureCfg cfg) throws TrackerException
  {
    localStartMeasure(cfg, pointMeasurementTags, false);
  }

  /**
   * Blocks until the specified number of foreground point measurements have
   * been read.
   *
   * @param numMeasurements Number of measurements to be read.
   *
   * @return The array of data that was read.
   *
   * @throws TrackerException if this operation fails.
   */
  public MeasurePointData[] readMeasurePointData(int numMeasurements) throws TrackerException
  {
    testAndSetReadData(false);
    try
    {
      return readPointData(ftpClient, numMeasurements, measureFilter);
    }
    catch (IOException e)
    {
      throw new CommunicationException("measurement data exception");
    }
    catch (FtpException e)
    {
      throw convertFtpExc(e);
    }
    finally
    {
      releaseReadData();
    }
  }

  /**
   * One routine serves the foreground, background and factory background channels. bknd and
   * factory only choose which socket and buffer are used. Each point packet holds time, then
   * azimuth, zenith and distance, each as value and status. That is 56 bytes, or 112 with standard
   * deviations, so 256 bytes is enough for either.
   */
  private MeasurePointData[] localReadPointData(Ftp ftp, int numDataSet, Filter filter, boolean bknd, boolean factory)
    throws IOException, FtpException
  {
    MeasurePointData[] retval = new MeasurePointData[numDataSet];
    for (int i = 0; i < numDataSet; i++)
    {
      ByteArrayInputStream bis;
      if (!bknd)
      {
        buf = new byte[256];
        packet = new DatagramPacket(buf, buf.length);
        receiveDgPacket(dgSocket, packet);
        if (null == packet)
        {
          System.out.println("\t\t\tNULL Foreground datagram packet after socket receive -----------!@##@!@#@@!-----------\n\n");
          throw new IOException();
        }
        bis = new ByteArrayInputStream(packet.getData());
      }
      else if (factory)
      {
        factoryBkndBuf = new byte[256];
        factoryBkndPacket = new DatagramPacket(factoryBkndBuf, factoryBkndBuf.length);
        receiveDgPacket(factoryBkndDgSocket, factoryBkndPacket);
        if (null == factoryBkndPacket)
        {
          System.out.println("\t\t\tNULL Foreground datagram packet after socket receive -----------!@##@!@#@@!-----------\n\n");
          throw new IOException();
        }
        bis = new ByteArrayInputStream(factoryBkndPacket.getData());
      }
      else
      {
        bkndBuf = new byte[256];
        bkndPacket = new DatagramPacket(bkndBuf, bkndBuf.length);
        receiveDgPacket(bkndDgSocket, bkndPacket);
        if (null == bkndPacket)
        {
          System.out.println("\t\t\tNULL Foreground datagram packet after socket receive -----------!@##@!@#@@!-----------\n\n");
          throw new IOException();
        }
        bis = new ByteArrayInputStream(bkndPacket.getData());
      }
      DataInputStream dis = new DataInputStream(bis);
      int unixSec = dis.readInt();
      int microSec = dis.readInt();
      double time = (double) unixSec + (double) microSec / 1000000.0;
      // IEEEremainder folds the angle into [-pi, pi]. For example 4.0 becomes 4.0 - 2*pi = -2.283.
      double azimuth = Math.IEEEremainder(((Double) readDataElement(dis, DOUBLE)).doubleValue(), 6.283185307179586);
      int azimuthStatus = ((Integer) readDataElement(dis, UNSIGNED16)).intValue();
      double zenith = Math.IEEEremainder(((Double) readDataElement(dis, DOUBLE)).doubleValue(), 6.283185307179586);
      int zenithStatus = ((Integer) readDataElement(dis, UNSIGNED16)).intValue();
      double distance = ((Double) readDataElement(dis, DOUBLE)).doubleValue();
      int distanceStatus = ((Integer) readDataElement(dis, UNSIGNED16)).intValue();

      // The three statuses are ORed, so one flagged axis marks the whole point. Error takes
      // precedence over inaccurate. The adaptive-sampling bit counts only when the filter is
      // adaptive.
      int combinedStatus = azimuthStatus | zenithStatus | distanceStatus;
      int pointStatus;
      if ((combinedStatus & StatusBits.DATA_ERROR) != 0)
        pointStatus = MeasurePointData.DATA_ERROR;
      else if ((combinedStatus & StatusBits.DATA_INACCURATE) != 0)
        pointStatus = MeasurePointData.DATA_INACCURATE;
      else if (filter instanceof AdaptiveFilter && (combinedStatus & StatusBits.DATA_ADAPTIVE_SAMPLING_INVALID) != 0)
        pointStatus = MeasurePointData.DATA_INACCURATE;
      else
        pointStatus = MeasurePointData.DATA_ACCURATE;

      MeasurePointStdDev stdDev;
      if (filter instanceof StdDevFilter)
      {
        // The standard deviations follow the six value/status slots in the same order. The 8-byte
        // skips step over the status slots. Folding by pi keeps each angle deviation within
        // [-pi/2, pi/2].
        double azimuthStdDev = Math.IEEEremainder(((Double) readDataElement(dis, DOUBLE)).doubleValue(), 3.141592653589793);
        dis.skip(8L);
        double zenithStdDev = Math.IEEEremainder(((Double) readDataElement(dis, DOUBLE)).doubleValue(), 3.141592653589793);
        dis.skip(8L);
        double distanceStdDev = ((Double) readDataElement(dis, DOUBLE)).doubleValue();
        stdDev = new MeasurePointStdDev(azimuthStdDev, zenithStdDev, distanceStdDev);
      }
      else
      {
        stdDev = null;
      }

      double epsilon = 1e-25;
      boolean corrupt = false;
      // A point with an exactly zero angle or a non-positive distance whose status is still 0 is
      // logged and dropped. i-- makes the same slot take the next packet, so the returned array
      // never holds such a point.
      if ((Math.abs(azimuth) < epsilon && 0 == azimuthStatus) ||
          (Math.abs(zenith) < epsilon && 0 == zenithStatus) ||
          (distance < epsilon && 0 == distanceStatus))
        corrupt = true;
      if (corrupt)
      {
        System.out.println("Corrupt values = (" + azimuth + ", " + zenith + ", " + distance +
                           "), Status = (" + azimuthStatus + ", " + zenithStatus + ", " + distanceStatus + ")");
        // Read this entry again.
        i--;
      }
      else
      {
        retval[i] = new MeasurePointData(time, azimuth, zenith, distance, pointStatus, stdDev);
      }
    }
    return retval;
  }

  private MeasurePointData[] readPointData(Ftp ftp, int numDataSet, Filter filter)
    throws IOException, FtpException
  {
    return localReadPointData(ftp, numDataSet, filter, false, false);
  }

  /**
   * Terminates the foreground point measurements.
   *
   * @throws TrackerException if this operation fails.
   */
  public synchronized void stopMeasurePoint() throws TrackerException
  {
    localStopMeasure(false);
  }

  /**
  * Returns the number of external temperature sensors supported by the
  * tracker instrument.
  */
  public int numExternalTempSensors()
      throws TrackerException
  {
    return( 8 ); // 8 inputs are available.
  }

  /**
  * Returns the temperature for the external sensor corresponding to number.
  *
  * @param number Identifies the external sensor for which the reading will be made.
  * This parameter may be in the range [1,numExternalTempSensors()].
  *
  * @return The temperature for the external sensor corresponding to number
  *
  * @throws InternalDeviceFailureException The requested external sensor has
  * encountered a hardware or communication error, or is marked inaccurate:
  * the temperature reading could not be determined.
  */
  public double measureExternalTempSensor(int number)
      throws TrackerException
  {
    DataTag[] tags = new DataTag[2];

    // Sensor numbers 1 to 8 match numExternalTempSensors().
    if( ( number < 1 ) || ( number > 8 ) )
      throw new UnsupportedFeatureException( "Unknown sensor number" );

    tags[0] = new DataTagDouble( "weather.device.temperature.ext"+
      number + ".reading.value" );

    tags[1] = new DataTagUnsigned16( "weather.device.temperature.ext"+
      number + ".reading.status" );

    Object[] output = readOneTimeData( tags );

    int status = ((Integer)output[1]).intValue();

    if( ( status & StatusBits.DATA_ERROR ) != 0)
    {
      throw  new InternalDeviceFailureException( "Sensor error" );
    }

    if( ( status & StatusBits.DATA_INACCURATE ) != 0)
    {
      throw  new InternalDeviceFailureException( "Sensor inaccurate" );
    }

    return( ((Double)output[0]).doubleValue() );
  }

  /**
  * Returns the type of hardware attached to the external sensor corresponding to number.
  *
  * @param number Identifies the external sensor for which the type will be returned.
  * This parameter may be in the range [1,numExternalTempSensors()].
  *
  * @return the type of hardware attached to the external sensor corresponding to number.
  *
  * @throws UnsupportedFeatureException If the sensor number is out of range.
  */
  public ExtTempType externalTempType(int number) throws TrackerException
  {
    DataTag[] outputtag = new DataTag[1];
    ExtTempType result;

    if( ( number < 1 ) || ( number > 8 ) )
      throw new UnsupportedFeatureException( "Unknown sensor number" );

    String tagName = "weather.device.temperature.ext"+number+".type";

    outputtag[0] = new DataTagUnsigned32( tagName );
    Object[] output = readOneTimeData( outputtag );

    // Any value other than AIR or MATERIAL, including NONE, gives NullExtTemp.
    if( ((Long)output[0]).longValue() == TempSensorType.AIR )
      result = new AirExtTemp();
    else if( ((Long)output[0]).longValue() == TempSensorType.MATERIAL )
      result = new MaterialExtTemp();
    else
      result = new NullExtTemp();

    return( result );
  }

  /**
  * Changing the type of an external sensor is not supported by this tracker.
  *
  * @param number Identifies the external sensor whose type will be changed.
  * @param type The new TempSensorType.
  *
  * @exception UnsupportedFeatureException always.
  */
  public void changeExternalTempType(int number, ExtTempType type)
        throws TrackerException
  {
    throw new UnsupportedFeatureException( "Can't change external temp type.");
  }

  /**
  * Returns whether the type of an external temperature sensor can be changed
  * on a tracker instrument.
  *
  * @return always <code>false</code> for this tracker.
  */
  public boolean externalTempTypeChangeable()
        throws TrackerException
  {
    return( false );
  }

  /**
   * Returns the identification of the tracker.
   *
   * @return The serial number of the tracker.
   *
   * @exception TrackerException if operation fails.
   */
  public String getSerialNumber() throws TrackerException
  {
    DataTag[] tags = new DataTag[4];
    tags[0] = new DataTagUnsigned32("system.serial_num.value");
    tags[1] = new DataTagUnsigned32("system.serial_type.value");
    tags[2] = new DataTagUnsigned16("system.serial_num.status");
    tags[3] = new DataTagUnsigned16("system.serial_type.status");

    Object[] output = readOneTimeData(tags);

    long serialNum  = ((Long)output[0]).longValue();
    long serialType = ((Long)output[1]).longValue();
    int serialNumStatus = ((Integer)output[2]).intValue();
    int serialTypeStatus = ((Integer)output[3]).intValue();

    long bit2;
    long bit1;
    // Branch order matters: bit 0x08 is checked first, then adaptive filter capability, then ADM
    // scan capability, then bit 0x01. A serial type matching no case leaves isoCode empty.
    String isoCode = "";

    // If the status of the values is not good, send back Default String.
    if( 0 != serialNumStatus ||
        0 != serialTypeStatus )
    {
      isoCode = "";
    }
    else if( 0L != (serialType & 0x08) )
    {
      bit1 = (serialType & 0x01);
      bit2 = (serialType & 0x02);

      if( 0L != bit1 && 0L == bit2 )
        isoCode = "L04";
    }
    else if( isAdaptiveFilterCapable )
    {
      bit1 = (serialType & 0x01);
      bit2 = (serialType & 0x02);

      if( 0L != bit2 )
      {
        isoCode = "Y01";
        if( 0L != bit1 )
          isoCode = "Y02";
      }
    }
    else if( isADMScanCapable )
    {
      bit1 = (serialType & 0x01);
      bit2 = (serialType & 0x02);

      if( 0L != bit2 )
      {
        isoCode = "X01";
        if( 0L != bit1 )
          isoCode = "X02";
      }
    }
    else if( 0L != ( serialType & 0x01 ) )
    {
      isoCode = "L01";

      if( 0L != ( serialType & 0x02 ) )
        isoCode = "L03";
    }

    // The serial type is unknown, send back default String.
    if( isoCode == "" )
      return( new String("Acme Instrument") );

    // For example a serial type with bit 0x08 and bit 0x01 set and 0x02 clear, and serial 12345,
    // gives "L04" + "00" + "00" + "12345" = "L04000012345".
    isoCode += "00";
    // Pad the serial number out to 7 digits.
    int digsShort = 7 - (new String("") + serialNum).length();
    for( int i = 0; i < digsShort; i++ )
      isoCode += "0";

    isoCode += serialNum;

    return( isoCode );
  }

  /**
   * Returns whether the tracker is ready to be initialized.
   *
   * @return
   *   <ul>
   *   <li>false if a Fast Start is in progress (when checked), the
   *       interferometer laser is not ready, or neither an interferometer
   *       nor an ADM is present.
   *   <li>true otherwise.
   *   </ul>
   *
   * @param skipSmartWarmupCheck
   *   <ul>
   *   <li>true if the method should not check for a Fast Start in progress.
   *   <li>false if the smart warmup check should be performed.
   *   </ul>
   *
   * @exception TrackerException if operation fails.
   */
  public boolean readyToInitialize(boolean skipSmartWarmupCheck)
    throws TrackerException
  {
    DataTag[] outputtag = new DataTag[1];

    if( !skipSmartWarmupCheck )
    {
      outputtag[0] = new DataTagUnsigned32( "system.smart_warmup.state" );
      try
      {
        Object[] output = readOneTimeData( outputtag );
        // A failed read is taken to mean the tracker has no smart warmup, and the check is
        // skipped.
        if( ((Long)output[0]).longValue() == SMART_WARMUP_STATE.IN_PROGRESS )
          return( false ); // In a Fast Start sequence
      }
      catch( TrackerException ex )
      {
        // The tracker does not support the smart warmup method
      }
    }

    outputtag[0] = new DataTagUnsigned32("system.serial_type.value");

    Object[] output = readOneTimeData(outputtag);
    long serialType = ((Long)output[0]).longValue();

    // With an interferometer, readiness depends only on the laser control state, and any value but
    // 2 counts as not ready. An ADM-only tracker is ready without that check.
    if ( 0L != (serialType & TRACKER_TYPE.IFM) )
    {
      outputtag[0] = new DataTagUnsigned32( "position_device.interferometer.laser_control.state" );

      output = readOneTimeData(outputtag);
      long laserState = ((Long)output[0]).longValue();

      if( laserState != 2L )
        return( false );

    }
    else if( 0L == ( serialType & TRACKER_TYPE.ADM ) )
    {
      // Neither an interferometer nor an ADM.
      return( false );
    }

    return( true );
  }

  /**
   * Determines if the tracker is currently connected.
   *
   * @return
   *   <ul>
   *   <li><code>true</code>If the tracker interface and the tracker are
   *       connected.
   *   <li><code>false</code>Otherwise.
   *   </ul>
   */
  public boolean connected() throws TrackerException
  {
    return( isConnected() );
  }

  /**
   * Determines if a target (not necessarily SMR) is present.
   *
   * @return
   *   <ul>
   *   <li><code>true</code>If a target is present.
   *   <li><code>false</code>Otherwise.
   *   </ul>
   *
   * @exception TrackerException if the existence of a target cannot be determined.
   */
  public boolean targetPresent() throws TrackerException
  {
    DataTag[] outputtag = new DataTag[1];
    outputtag[0] = new DataTagUnsigned32("target.state");

    Object[] output = readOneTimeData(outputtag);
    return ( ((Long)output[0]).intValue() == TargetState.TARGET_PRESENT ) ? true : false;
  }

  /**
   * Determines if the tracker currently has a valid value for target position.
   * This value is not available when the target position is unknown, the
   * Laser Control is not on, or the target simply is not present.
   *
   * @return
   *   <ul>
   *   <li><code>true</code>If the target position data is valid.
   *   <li><code>false</code>Otherwise.
   *   </ul>
   *
   * @exception TrackerException if the validity of the target location cannot be determined.
   */
  public boolean targetLocationValid() throws TrackerException
  {
    DataTag[] outputtag = new DataTag[3];
    outputtag[0] = new DataTagUnsigned16("target.corrected.azimuth.status");
    outputtag[1] = new DataTagUnsigned16("target.corrected.zenith.status");
    outputtag[2] = new DataTagUnsigned16("target.corrected.distance.status");

    Object[] output = readOneTimeData(outputtag);

    return (((Integer)output[0]).intValue() == 0) &&
        (((Integer)output[1]).intValue() == 0) &&
        (((Integer)output[2]).intValue() == 0);
  }

  /**
   * Determines whether the tracker motors are on and not faulted.
   *
   * @return
   *   <ul>
   *   <li><code>true</code>If the motors are on and not faulted.
   *   <li><code>false</code>Otherwise.
   *   </ul>
   *   @exception TrackerException if the state of the motors cannot be determined.
   *   @see #initialized(boolean)
   *   @see #changeMotorState(boolean)
   */
  public boolean motorsOn() throws TrackerException
  {
    DataTag[] outputtag = new DataTag[1];
    outputtag[0] = new DataTagUnsigned32("servo.motor_state.current");

    Object[] output = readOneTimeData(outputtag);
    return ((Long)output[0]).intValue() == MotorState.ON ? true : false;
  }

  /**
   * Determines if the interferometer and internal zero correction values
   * are valid, skipping the zero correction time check.
   *
   * @exception TrackerException if operation fails.
   */
  public boolean initialized() throws TrackerException
  {
    return initialized(true);
  }

  /**
   * Determines if the interferometer and internal zero correction values
   * are valid. If skipZeroCorrectCheck is true, the initialization will
   * verify only the interferometer and internal zero correction values.
   *
   * @param skipZeroCorrectCheck
   *   <ul>
   *   <li>true if the zero correction check has been skipped.
   *   <li>false if the zero correction check has been performed.
   *   </ul>
   *
   * @return
   *   <ul>
   *   <li><code>true</code>If the tracker is initialized
   *   <li><code>false</code>Otherwise.
   *   </ul>
   *
   * @exception TrackerException if operation fails.
   *
   * @see #motorsOn() motorsOn
   * @see #changeMotorState(boolean) changeMotorState
   * @see #initialize initialize
   */
  public boolean initialized(boolean skipZeroCorrectCheck) throws TrackerException
  {
    DataTag[] outputtag = new DataTag[4];
    DataTag[] outputtagb = new DataTag[1];

    outputtag[0] = new DataTagUnsigned32("servo.motor_state.current");
    outputtag[1] = new DataTagUnsigned16("position_device.psd.raw.a.status");
    outputtag[2] = new DataTagUnsigned16("position_device.azimuth_encoder.reading.status");
    outputtag[3] = new DataTagUnsigned16("position_device.zenith_encoder.reading.status");

    Object[] output = readOneTimeData(outputtag);

    // Motor state must be off or on
    if( ((Long)output[0]).longValue() != MotorState.OFF &&
        ((Long)output[0]).longValue() != MotorState.ON )
    {
      return false;
    }

    // If the Interferometer is not initialized
    if( 0 != (((Integer)output[1]).intValue() & StatusBits.DATA_NOT_INITIALIZED) )
      return false;

    // If The Azimuth and Zenith Internal Zero Correction Values are not initialized
    if( 0 != (StatusBits.DATA_ERROR & ((Integer)output[2]).intValue()) ||
        0 != (StatusBits.DATA_NOT_INITIALIZED & ((Integer)output[2]).intValue()) ||
        0 != (StatusBits.DATA_ERROR & ((Integer)output[3]).intValue()) ||
        0 != (StatusBits.DATA_NOT_INITIALIZED & ((Integer)output[3]).intValue()) )
    {
      return false;
    }

    // Check the zero correct time if the zero correct check hasn't been skipped.
    if( !skipZeroCorrectCheck )
    {
      outputtagb[0] = new DataTagUnsigned16("system.zero_correct.time.status");

      Object[] outputb = readOneTimeData(outputtagb);

      if( ((Integer)outputb[0]).intValue() != 0 )
        return false;
    }

    return true;
  }

  /**
   * Determines if the tracking flag is on.
   *
   * @return
   *   <ul>
   *   <li><code>true</code>If tracking for normal measurements is on.
   *   <li><code>false</code>Otherwise.
   *   </ul>
   *
   * @exception TrackerException if the tracking state cannot be determined.
   *
   * @see #changeTrackingState(boolean)
   */
  public boolean trackingOn() throws TrackerException
  {
    DataTag[] outputtag = new DataTag[1];
    outputtag[0] = new DataTagUnsigned32("servo.tracking_mode");

    Object[] output = readOneTimeData(outputtag);
    // TrackingMode.ON is 0 and OFF is 1, the reverse of MotorState.
    return ((Long)output[0]).intValue() == TrackingMode.ON ? true : false;
  }

  /**
   * Determines if the tracker instrument has an ADM.
   *
   * @return
   *   <ul>
   *   <li><code>true</code>If the tracker instrument has an ADM.
   *   <li><code>false</code>Otherwise.
   *   </ul>
   */
  public boolean admCapable()  throws TrackerException
  {
    return isADMCapable;
  }

  /**
   * Determines if the tracker instrument can make distance measurements with
   * the Absolute Distance Meter alone.
   *
   * @return
   *
   *   <ul>
   *   <li><code>true</code>If ADM only measurement is possible.
   *   <li><code>false</code>Otherwise.
   *   </ul>
   *
   * @see #admCapable()
   * @see #interferometerCapable()
   */
  public boolean admOnlyCapable()
  {
    return (isADMOnlyCapable);
  }

  /**
   * Determines if the tracker instrument has an Interferometer.
   *
   * @return
   *
   *   <ul>
   *   <li><code>true</code>If the tracker instrument has an Interferometer.
   *   <li><code>false</code>Otherwise.
   *   </ul>
   *
   * @see #admCapable()
   * @see #admOnlyCapable()
   */
  public boolean interferometerCapable()
    throws TrackerException
  {
    return isIFMCapable;
  }

  /**
   * Determines if this TrackerInterface supports level measurement.
   *
   * @return
   *
   *   <ul>
   *   <li><code>true</code>If computing level values is supported.
   *   <li><code>false</code>Otherwise.
   *   </ul>
   *
   * @see #measureLevel()
   */
  public boolean levelCapable()
      throws TrackerException
  {
    return isLevelCapable;
  }

  /**
   * Obtains the current mode for measuring distance.
   *
   * @return
   *   The current DistanceMode.
   *
   * @exception TrackerException if the current DistanceMeasureMode cannot be determined
   */
  public DistanceMode distanceMeasureMode() throws TrackerException
  {
    DataTag[] outputtag = new DataTag[1];
    outputtag[0] = new DataTagUnsigned32("system.distance_mode");

    Object[] output = readOneTimeData(outputtag);
    return constructDistanceMode((int)((Long)output[0]).longValue());
  }

  private DistanceMode constructDistanceMode(int specMode)
  {
    DistanceMode mode;
    switch (specMode)
    {
      case DistanceMeasureMode.ADM_ONLY:
        mode = new ADMOnly();
        break;
      case DistanceMeasureMode.IFM_ONLY:
        mode = new InterferometerOnly();
        break;
      case DistanceMeasureMode.IFM_SET_BY_ADM:
        mode = new InterferometerSetByADM();
        break;
      case DistanceMeasureMode.USER_SPECIFIED:
        mode = new UserSpecifiedDistance();
        break;
      // An unknown mode code is reported as InterferometerOnly, not rejected.
      default:
        mode = new InterferometerOnly();
        break;
    }
    return mode;
  }

  /**
   * Obtains the current type of the payload target.
   *
   * @return
   *   The current TargetType.
   *
   * @exception TrackerException if the TargetType cannot be obtained.
   */
  public TargetType targetType() throws TrackerException
  {
    DataTag[] outputtag = new DataTag[1];
    outputtag[0] = new DataTagUnsigned32("target.type");

    Object[] output = readOneTimeData(outputtag);
    return constructTargetType((int)((Long)output[0]).longValue());
  }

  private TargetType constructTargetType(int specTargetType)
        throws TrackerException
  {
    TargetType target;
    switch(specTargetType)
    {
      case TypeOfTarget.SMR_3_2:
        target = new SMRTargetType(0.0381);
        break;
      case TypeOfTarget.SMR_1_2:
        target = new SMRTargetType(0.0127);
        break;
      case TypeOfTarget.SMR_7_8:
        target = new SMRTargetType(0.022225);
        break;
      case TypeOfTarget.MIRROR:
        target = new MirrorTargetType();
        break;
      case TypeOfTarget.SMR_USER:
        target = new SMRTargetType(0.0);
        break;
      case TypeOfTarget.SMR_3_2_WINDOWED:
        target = new WindowedSMRTargetType(0.0381);
        break;
      case TypeOfTarget.SMR_7_8_WINDOWED:
        target = new WindowedSMRTargetType(0.022225);
        break;
      // Unknown target codes throw. convertToChange catches this and reports a null value.
      default:
        throw new UnsupportedFeatureException( "Target type not supported.");
    }
    return target;
  }

  /**
   * Obtains the current orientation of the payload.
   *
   * @return
   *   true if the tracker is in backsight, false otherwise.
   *
   * @exception TrackerException if the current orientation can not be determined
   */
  public boolean backsightOrientation() throws TrackerException
  {
    DataTag[] outputtag = new DataTag[1];
    outputtag[0] = new DataTagUnsigned32("system.orientation");

    Object[] output = readOneTimeData(outputtag);
    return ((Long)output[0]).intValue() == FBSightMode.BACKSIGHT ? true : false;
  }

  private class AppRec
  {
    public String appName;
    public String fullQualifiedName;
    public Object[] jarFileName;
    public TrackerApp app;
    public boolean readFromLocal;
    public int appExitCode;
    public ApplicationResults appResults;

    /**
     * jarFileName has two slots, JAR_FROM_TRACKER and JAR_FROM_LOCAL; either may be null when the
     * app is listed by only one source.
     */
    public AppRec(String appName, String fullQualifiedName, Object[] jarFileName, boolean local)
    {
      this.appName = appName;
      this.fullQualifiedName = fullQualifiedName;
      this.jarFileName = jarFileName;
      this.readFromLocal = local;
      app = null;
      appExitCode = ApplicationExitCode.NEVER_RUN;
      appResults= new ApplicationResults("Unknown result", 0L);
    }

    public void set(TrackerApp app)
    {
      this.app = app;
      appExitCode = ApplicationExitCode.RUNNING;
    }

    public void clear()
    {
      // The exit code and results are copied before the app is dropped, so applicationExitCode and
      // applicationResults still answer after a stop.
      try
      {
        if(app != null)
        {
          appExitCode = app.applicationExitCode();
          appResults = app.applicationResults();
        }
      }
      catch( TrackerException ex )
      {}
      app = null;
    }

    public boolean isSet()
    {
      return app != null;
    }

  }
  /**
   * Determines measure level and returns the tilt information.
   *
   * @return
   *   The tilt information.
   *
   * @exception TrackerException if this command fails.
   */
  public LevelData measureLevel() throws TrackerException
  {

    // Check for level capability & perform level
    if(!isLevelCapable)
        throw new UnsupportedFeatureException ("Level not installed");
    trackerCommand ("level run", 120000);

    LevelData levelData = null;
    DataTag[] outputtag = new DataTag[6];

    outputtag[0] = new DataTagDouble ("fine_level.tilt.rx.value");
    outputtag[1] = new DataTagUnsigned16 ("fine_level.tilt.rx.status");
    outputtag[2] = new DataTagDouble ("fine_level.tilt.ry.value");
    outputtag[3] = new DataTagUnsigned16 ("fine_level.tilt.ry.status");
    outputtag[4] = new DataTagDouble ("fine_level.tilt.rz.value");
    outputtag[5] = new DataTagUnsigned16 ("fine_level.tilt.rz.status");

    Object[] data =  readOneTimeData (outputtag);
    double rx = 0.0, ry = 0.0, rz = 0.0;
    int rxStatus = 0, ryStatus = 0, rzStatus = 0;

    rxStatus = ((Integer)data[1]).intValue ();
    ryStatus = ((Integer)data[3]).intValue ();
    rzStatus = ((Integer)data[5]).intValue ();
    if((rxStatus&StatusBits.DATA_ERROR)!=0 ||
       (ryStatus&StatusBits.DATA_ERROR)!=0 ||
       (rzStatus&StatusBits.DATA_ERROR)!=0)
       throw new InternalDeviceFailureException ("Level error");
    if((rxStatus&StatusBits.DATA_INACCURATE)!=0 ||
       (ryStatus&StatusBits.DATA_INACCURATE)!=0 ||
       (rzStatus&StatusBits.DATA_INACCURATE)!=0)
       throw new InternalDeviceFailureException ("Level inaccurate");

    rx = ((Double) data[0]).doubleValue ();
    ry = ((Double) data[2]).doubleValue ();
    rz = ((Double) data[4]).doubleValue ();
    levelData = new LevelData( rx, ry, rz);
    return levelData;
  }

  /**
  * Returns the temperature of the material on the tracker instrument.
  *
  * @return
  *   The temperature of the material on the tracker instrument.
  *
  * @throws InternalDeviceFailureException The system's material temperature
  * sensor could not be read.
  */
  public MaterialTemperatureData measureMaterialTemperature()
    throws TrackerException
  {
    MaterialTemperatureData mtemp = null;
    DataTag[] outputtag = new DataTag[3];

    double material_temp = 0.0;
    int status = 0;
    int inputNo = 0;

    outputtag[0] = new DataTagDouble ("weather.current.ext_material.value");
    outputtag[1] = new DataTagUnsigned16 ("weather.current.ext_material.status");
    outputtag[2] = new DataTagUnsigned32 ("weather.current.ext_material.count");

    Object[] output = readOneTimeData (outputtag);

    material_temp = ((Double) output[0]).doubleValue ();
    status = ((Integer) output[1]).intValue ();
    inputNo = (int)((Long) output[2]).longValue ();
    // A count of 0 means no material sensor is connected. Disabled is checked before inaccurate
    // and error.
    if (inputNo == 0)
       throw new InternalDeviceFailureException ("Sensor not found");
    if ((status & StatusBits.DATA_DISABLED) != 0)
       throw new InternalDeviceFailureException ("Sensor disabled");
    if ((status & StatusBits.DATA_INACCURATE) != 0)
       throw new InternalDeviceFailureException ("Sensor inaccurate");
    if ((status & StatusBits.DATA_ERROR) != 0)
       throw new InternalDeviceFailureException ("Sensor error");

    mtemp = new MaterialTemperatureData( material_temp, inputNo);
    return mtemp;

  }

  public TrackerApp startApplication(String appName, String arg, Tracker tracker, JFrame controlPanelFrame)
         throws TrackerException
  {
    Class c;
    Constructor con;
    TrackerApp app;
    Class params[] = new Class[3];
    Object consParams[] = new Object[3];

    readyForCommand(); //check for connection

    AppRec rec = findAppInfo(appName);

    // The first start fixes which source the current loader serves.
    if(false == initialLocalAppValueSet)
    {
      loadingLocalApp = rec.readFromLocal;
      initialLocalAppValueSet = true;
    }

    // Switching between local and tracker jars closes the cached jars and makes a new loader, so
    // classes already loaded from the other source are not reused.
    if( loadingLocalApp != rec.readFromLocal )
    {
      closeCachedJars();
      jarClassLoader = null;
      jarClassLoader = new JarClassLoader(this);
      loadingLocalApp = rec.readFromLocal;
    }
    System.out.println("Loading "+ appName + " locally = " +rec.readFromLocal);

    if (rec.isSet())
        throw new ApplicationFailedException("Application already running");
    try
    {
        jarClassLoader.setAppName(appName);
        c = jarClassLoader.loadClass(rec.fullQualifiedName);
        params[0] = String.class;
        params[1] = Tracker.class;
        params[2] = JFrame.class;
        // Applications must have a public (String, Tracker, JFrame) constructor.
        con = c.getConstructor(params);
        consParams[0] = arg;
        consParams[1] = tracker;
        consParams[2] = controlPanelFrame;
        app =  (TrackerApp) con.newInstance(consParams);
        // The record found is the first with this name, the same one findAppInfo returned.
        for (int i = 0; i < maintainApp.size();i++)
        {
          rec = (AppRec) maintainApp.get(i);
            if (rec.appName.equals(appName))
            {
               rec.set(app);
               maintainApp.set(i,rec);
               return app;
            }
        }
        return app;
    }
    catch(FtpException ftpex)
    {
      ftpex.printStackTrace();
      throw new ApplicationFailedException("Could not invoke application");
    }
    catch(ClassNotFoundException cnfex)
    {
      cnfex.printStackTrace();
      throw new ApplicationFailedException(cnfex.getMessage());
    }
    catch(IllegalAccessException iaex)
    {
      iaex.printStackTrace();
      throw new ApplicationFailedException("Illegal access");
    }
    catch(InstantiationException iex)
    {
      iex.printStackTrace();
      throw new ApplicationFailedException("Instantiation failed");
    }
    catch(NoSuchMethodException nsmex)
    {
      nsmex.printStackTrace();
      throw new ApplicationFailedException("Could not get constructor");
    }
    catch(InvocationTargetException ite)
    {
      ite.printStackTrace();
      throw new ApplicationFailedException("Could not invoke application");
    }
  }


  /**
   * Builds maintainApp from the tracker's capability.dat and sets the IFM, ADM and level flags
   * before loadLocalApp merges local entries.
   */
  private void setAppInfo()
    throws TrackerException
  {
    int i = 0;
    maintainApp = new LinkedList();
    StringTokenizer st = null;
    String token = null;
    String line = "",section = "";
    try
    {
      int respCode = ftpClient.receiveStart("\\signatur\\capability.dat");
      if (150 != respCode)
      {
        throw exceptionFromResponse(ftpClient, respCode);
      }
    }
    catch (FtpException e)
    {
      throw convertFtpExc(e);
    }
    try
    {
      // Reads capability.dat section by section. A header line that ended an inner loop is kept in
      // line, and the outer loop parses it without reading again.
      while(line != null)
      {
        // A section header that ended the previous section is taken as it is.
        if(line.indexOf('[') == -1)
          line = ftpClient.receiveLine();
        if(line == null || line.indexOf('[') == -1)
          continue;
        // The header must start with '[' at index 0; "[Apps]" gives section "Apps". Names are
        // compared case-insensitively.
        section = line.substring(1,line.indexOf(']'));
        if(section.toUpperCase().equals("APPS"))
        {
            String  className = "",appName = "";
            line = ftpClient.receiveLine();
            // An APPS section ends at a blank line, at the next header, or at end of file.
            while(line != null && !line.equals("") && line.indexOf('[') == -1)
            {
                st = new StringTokenizer(line,",");
                // An APPS line is "name, class, jars", where jars is a space-separated list of
                // quoted names. For example `X, p.X, "a.jar" "b.jar"` gives jar names {a.jar,
                // b.jar}.
                appName = st.nextToken().trim();
                className = st.nextToken().trim();
                String jarFiles = st.nextToken().trim();
                st = new StringTokenizer(jarFiles," ");
                int num = st.countTokens();
                Object objs[] = new Object[2];
                String[] jarNames = new String[num];
                for(i=0;i<num;i++)
                {
                  jarFiles = st.nextToken().trim();
                  // Removes the opening quote and everything from the closing quote on.
                  jarNames[i] = jarFiles.substring(1,jarFiles.indexOf('"',1));
                }
                objs[JAR_FROM_TRACKER] = jarNames;
                AppRec rec = new AppRec(appName,className,objs,false);
                maintainApp.add(rec);
                line = ftpClient.receiveLine();
            }
        }
        else if(section.toUpperCase().equals("OPTIONAL HARDWARE"))
        {
            line = ftpClient.receiveLine();
            String type = "";
            boolean installed = false;
            while(line != null && !line.equals("") && line.indexOf('[') == -1)
            {
                st = new StringTokenizer(line," ");
                // A hardware line is "TYPE x 0|1". The second token is ignored and the third sets
                // whether the item is installed. Types other than IFM, ADM and LEVEL are read and
                // dropped.
                type = st.nextToken().trim().toUpperCase();
                st.nextToken();
                token = st.nextToken().trim();
                // A token other than "0" or "1" leaves installed as the previous line set it.
                if(token.equals("0"))
                    installed = false;
                else if(token.equals("1"))
                    installed = true;
                if(type.equals("IFM"))
                {
                    isIFMCapable= installed;
                }
                else if(type.equals("ADM"))
                    isADMCapable = installed;
                else if(type.equals("LEVEL"))
                    isLevelCapable = installed;
                line = ftpClient.receiveLine();
            }
        }
        else
        {
            // Unknown sections are skipped line by line up to a blank line or the next header.
            line = ftpClient.receiveLine();
            while(line != null && !line.equals("") && line.indexOf('[') == -1)
                line = ftpClient.receiveLine();
        }
      }
    }
    catch(FtpException e)
    {
      throw convertFtpExc(e);
    }
    finally
    {
      try
      {
        // receiveEnd always runs so the transfer is closed even after a read error. Its own
        // failure is ignored so the original exception is the one thrown.
        ftpClient.receiveEnd();
      }
      catch(FtpException ftp)
      {}
    }
    // Local entries are merged after the tracker's list, so Apps.txt can override readFromLocal
    // for apps the tracker lists.
    loadLocalApp();
    return;
  }

  private void loadLocalApp()
  {
    String line = "",option = "",jarFiles = "",token = "";
    String appName = "",className = "";
    boolean readFromLocal = false;
    StringTokenizer st = null;
    StringTokenizer st1 = null;
    String [] jarNames = null;
    boolean set = false;
    int i=0;

    // findClassPath may return null. The path then starts with "null", the open fails, and the
    // FileNotFoundException is ignored, leaving only the tracker's apps.
    fileDirectory = findClassPath();

    // The file is closed however the reading ends.
    try (BufferedReader br = new BufferedReader(new FileReader(fileDirectory + "/apps/Apps.txt")))
    {
      while((line = br.readLine()) != null)
      {
        // An Apps.txt line is "name, class, jars, LOADFIRST=TRUE|FALSE". For example `X, p.X,
        // "x.jar", LOADFIRST=TRUE` gives jar "/apps/x.jar" and a local load.
        st = new StringTokenizer(line,",");
        appName = st.nextToken().trim();
        className = st.nextToken().trim();
        jarFiles = st.nextToken().trim();
        token = st.nextToken().trim();
        st1 = new StringTokenizer(jarFiles, " ");
        int numofjars = st1.countTokens();
        jarNames = new String[numofjars];
        for(i=0;i<numofjars;i++)
        {
          jarFiles = st1.nextToken().trim();
          // The "/apps/" prefix makes the name relative to fileDirectory when the jar URL is
          // built.
          jarNames[i] = "/apps/" + jarFiles.substring(1,jarFiles.indexOf('"',1));
        }
        st1 = new StringTokenizer(token,"=");
        option = (st1.nextToken()).trim();
        if(option.toUpperCase().equals("LOADFIRST"))
        {
          option= (st1.nextToken()).trim();
          if(option.toUpperCase().equals("TRUE"))
            readFromLocal = true;
          else
            readFromLocal = false;
        }
        else
          readFromLocal = false;
        set = false;
        // An app the tracker already lists takes the local jars and the LOADFIRST flag. An unknown
        // app gets a new record with no tracker jars.
        for(i=0;i<maintainApp.size();i++)
        {
          AppRec rec = (AppRec) maintainApp.get(i);
          if(appName.equals(rec.appName))
          {
            rec.readFromLocal = readFromLocal;
            rec.jarFileName[JAR_FROM_LOCAL] = jarNames;
            set = true;
            break;
          }
        }
        if(set==false)
        {
          Object objs[] = new Object[2];
          objs[JAR_FROM_LOCAL] = jarNames;
          AppRec rec = new AppRec(appName,className,objs,true);
          maintainApp.add(rec);
        }
      }
    }
    catch(FileNotFoundException fnfe)
    {
    }
    catch(IOException ioe)
    {
    }
    return;
  }

  /**
   * Finds the directory containing tracker.jar on the class path.
   *
   * @return the directory, or null if tracker.jar is not on the class path.
   */
  private String findClassPath()
  {
    String entry = "",pathName = "",path = "";
    StringTokenizer st = null;
    StringTokenizer st1 = null;
    int i=0;

    String classPath = System.getProperty("java.class.path");
    // The class path is split on ';' and '\', the Windows separators. For example
    // "C:\lib\tracker.jar;x.jar" gives "C:/lib", and a bare "tracker.jar" gives ".".
    st = new StringTokenizer(classPath,";");
    int num = st.countTokens();
    for(int k=0;k<num;k++)
    {
      entry = st.nextToken().trim();
      st1 = new StringTokenizer(entry,"\\");
      int tokenNo = st1.countTokens();
      path = "";
      for(i=0;i<tokenNo;i++)
      {
        pathName = st1.nextToken().trim();
        if(pathName.toUpperCase().equals("TRACKER.JAR"))
          return path.length() == 0 ? "." : path.substring(0,path.length()-1);
        path = path + pathName + "/";
      }
    }
    return null;
  }
  /**
   * Refuses while any application runs, so an app is never left without its record.
   */
  private void clearAppInfo()
    throws TrackerException
  {
    if(maintainApp.size()==0)
       return;
    for(int i=0;i<maintainApp.size();i++)
    {
      if(((AppRec)maintainApp.get(i)).isSet())
        throw new InterfaceBusyException("Application running");
    }
    maintainApp.clear();
    return;
  }

  private AppRec findAppInfo(String appName)
        throws TrackerException
  {
    int i=0,j=0;
    AppRec rec = null;
    AppRec rec1 = null;
    boolean found = false;

    for(i=0;i<maintainApp.size();i++)
    {
      rec = (AppRec) maintainApp.get(i);
      if(appName.equals(rec.appName))
      {
        found = true;
        // Returns the first record with this name. If a later duplicate loads locally, its flag is
        // copied onto the first record, which startApplication and JarClassLoader then use.
        for(j=i+1;j<maintainApp.size();j++)
        {
          rec1 = (AppRec) maintainApp.get(j);
          if(appName.equals(rec1.appName))
          {
            if(rec1.readFromLocal)
            {
              rec.readFromLocal = rec1.readFromLocal;
              System.out.println("Loading ("+ appName + ") locally");
            }
            break;
          }
        }
        break;
      }
    }
    if(found == false)
      throw new ApplicationFailedException("Unknown application name");

    return rec;
  }
  /**
   * An application that is not running is ignored without error.
   */
  public void modifyApplication(String appName, String arg)
        throws TrackerException
  {
    synchronized (this)
    {
      AppRec rec = findAppInfo(appName);
      if (rec.isSet())
          rec.app.modifyParameters(arg);
      else
          return;
    }
  }

  public TrackerApp stopApplication(String appName)
    throws TrackerException
  {
    return stopApplication(appName,true);
  }

  private void localStopApplication(AppRec rec)
  {
    rec.app.stop();
    rec.clear();
  }

  /**
   * Returns null, not an empty array, when no application is known or none is running.
   */
  public String[] startedApplications() throws TrackerException
  {
    AppRec rec;
    int num = 0,i=0,j=0;
    if(maintainApp.size()==0)
       return null;
    for(i=0;i<maintainApp.size();i++)
    {
      rec = (AppRec) maintainApp.get(i);
      if(rec.isSet())
        num++;
    }
    if(num == 0)
    return null;
    String [] appList;
    appList = new String[num];
    for(i=0;i<maintainApp.size();i++)
    {
      rec = (AppRec)maintainApp.get(i);
      if(rec.isSet())
      {
        appList[j] = rec.appName;
        j++;
      }
    }
    return appList;
  }


  /**
   * Returns a list of available tracker applications.
   *
   * @return The Strings representing the available Tracker Apps.
   *
   * @exception TrackerException if an error exists.
   * @see #startedApplications()
   */
  public synchronized String[] availableApplications() throws TrackerException
  {
    String [] appList = new String[maintainApp.size()];
    for(int i=0;i<maintainApp.size();i++)
      appList[i] = ((AppRec) maintainApp.get(i)).appName;
    return appList;
  }

  /**
   * Writes a file to the tracker. This method provides the mechanism
   * for providing individual files directly to the tracker. The format
   * of the file must be in a format suitable for the specified file
   * name. The filename is a pathname recognizable by the tracker.
   *
   * @param sourceFileName Name of the file on the local file system.
   * @param targetFileName Name of the file where data will be stored
   * on the tracker's file system.
   *
   * @exception TrackerException if this operation fails.
   *
   * @see #readFile(String, String)
   */
  public void writeFile(String sourceFileName, String targetFileName)
          throws TrackerException
  {
    readyForCommand();
    FileInputStream fileInput = null;
    try
    {
      fileInput = new FileInputStream(sourceFileName);
    }
    catch (FileNotFoundException ex)
    {
      throw new FileAccessException(ex.toString());
    }
    catch (SecurityException ex2)
    {
      throw new FileAccessException(ex2.toString());
    }
    boolean started = false;
    try
    {
      int respCode = ftpClient.sendStart(targetFileName);
      if (150 != respCode)
      {
        throw exceptionFromResponse(ftpClient, respCode);
      }
      started = true;
    }
    catch (FtpException e)
    {
      throw convertFtpExc(e);
    }
    finally
    {
      try
      {
        // The file is closed here only if the upload never started; otherwise the finally after
        // the transfer closes it.
        if (!started)
          fileInput.close();
      }
      catch (IOException e)
      {}
    }
    try
    {
      int size = fileInput.available();
      // Sent in 1200-byte blocks and then the remainder. For example 2500 bytes go as 1200, 1200
      // and 100.
      int transfers = size / FILE_XFER_BUFFER_SIZE;
      if (transfers > 0)
      {
        byte[] buf = new byte[FILE_XFER_BUFFER_SIZE];
        for (int i = 0; i < transfers; i++)
        {
          fileInput.read(buf);
          ftpClient.sendBuffer(buf);
        }
      }
      int remainingSize = size % FILE_XFER_BUFFER_SIZE;
      if (remainingSize > 0)
      {
        byte[] buf = new byte[remainingSize];
        fileInput.read(buf);
        ftpClient.sendBuffer(buf);
      }
    }
    catch (FtpException e)
    {
      try
      {
        // After a failed block the upload is aborted before the error is thrown, so the tracker
        // does not keep a partial transfer open.
        ftpClient.sendAbort();
      }
      catch (FtpException ex1)
      {}
      throw convertFtpExc(e);
    }
    catch (IOException e)
    {
      try
      {
        ftpClient.sendAbort();
      }
      catch (FtpException ex1)
      {}
      throw new FileAccessException(e.toString());
    }
    finally
    {
      try
      {
        fileInput.close();
      }
      catch (IOException e)
      {}
    }
    try
    {
      int respCode = ftpClient.sendEnd();
      if (226 != respCode)
        throw exceptionFromResponse(ftpClient, respCode);
    }
    catch (FtpException e)
    {
      throw convertFtpExc(e);
    }
  }

  /**
   * Reads a file from the tracker. This method provides the mechanism
   * for receiving individual files directly from the tracker. The format
   * of the file must be in a format suitable for the specified file
   * name. The filename is a pathname recognizable by the tracker.
   *
   * @param targetFileName Name of the file where data will be stored
   * on the local file system.
   * @param sourceFileName Name of the file on the tracker file system.
   *
   * @exception TrackerException if this operation fails.
   *
   * @see #writeFile(String, String)
   */
  public void readFile(String targetFileName, String sourceFileName)
          throws TrackerException
  {
    readyForCommand();
    byte[] fileBuffer = new byte[FILE_XFER_BUFFER_SIZE];
    FileOutputStream fileOutput = null;
    try
    {
      // The local file is truncated before the transfer starts, so a failed read leaves it empty
      // or partial.
      fileOutput = new FileOutputStream(targetFileName, false);
    }
    catch (FileNotFoundException ex)
    {
      throw new FileAccessException(ex.toString());
    }
    catch (SecurityException e)
    {
      throw new FileAccessException(e.toString());
    }
    TrackerException exToThrow = null;
    try
    {
      try
      {
        int respCode = ftpClient.receiveStart(sourceFileName);
        if (150 != respCode)
          throw exceptionFromResponse(ftpClient, respCode);
        int numRead;
        do
        {
          // Reads until receiveBuffer returns 0 or less.
          if ((numRead = ftpClient.receiveBuffer(fileBuffer)) > 0)
          {
            fileOutput.write(fileBuffer, 0, numRead);
          }
        } while (numRead > 0);
      }
      catch (FtpException e)
      {
        exToThrow = convertFtpExc(e);
      }
      catch (IOException e)
      {
        exToThrow = new FileAccessException(e.toString());
      }
    }
    finally
    {
      try
      {
        fileOutput.close();
      }
      catch (IOException ioEx)
      {}
      try
      {
        int respCode = ftpClient.receiveEnd();
        if (226 != respCode)
        {
          exToThrow = exceptionFromResponse(ftpClient, respCode);
        }
      }
      catch (FtpException e)
      {
        if (null == exToThrow)
          exToThrow = convertFtpExc(e);
      }
    }
    if (null != exToThrow)
      throw exToThrow;
  }

  public synchronized void startBkndMeasure(MeasureCfg cfg, DataTag[] tags)
        throws TrackerException
  {
    final boolean GENERALMEASURE = true;
    boolean FACTORY = false;
    localStartBkndMeasure(cfg, tags, GENERALMEASURE, FACTORY);
  }

  public synchronized void startFactoryBkndMeasure(MeasureCfg cfg, DataTag[] tags)
          throws TrackerException
  {
    final boolean GENERALMEASURE = true;
    final boolean FACTORY = true;
    localStartBkndMeasure(cfg,tags, GENERALMEASURE, FACTORY);
  }

  private synchronized void localStartBkndMeasure(MeasureCfg cfg, DataTag[] tags,
                                        boolean generalMeasure, boolean factory)
          throws TrackerException
  {
    // readyForCommand() keeps background starts out while a foreground measurement or command
    // runs. The checks below refuse a second start on the same channel.
    readyForCommand();

    // Write configuration
    String arg = "\\data\\bkndmeas1.arg";
    if (factory)
    {
      if (isFactoryBkndMeasuring()){
        throw new InterfaceBusyException("Factory background measurements in progress");
      }
      else{
        arg = "\\data\\bkndmeas2.arg";
      }
    }
    else if (isBkndMeasuring()){
      throw new InterfaceBusyException("Background measurements in progress");
    }
    Object typeList = checkAndSendCFGData(cfg, tags, true, factory,ftpClient,arg);
    int response = receiveBkndMeasurementData(ftpClient, factory);
    if (response != 200)
    {
      throw exceptionFromResponse(ftpClient, response);
    }

    // Save back the last config, filter, and genernal measure flag
    if (factory)
    {
      if (typeList != null)
      {
        factoryBkndMeasureTypeList = (int[]) typeList;
        factoryBkndMeasureFilter = cfg.getFilter();
      }
      factoryBkndGeneralMeasureFlag = generalMeasure;
      factoryBkndMeasureInProgress = true;
    }
    else
    {
      if (typeList != null)
      {
        bkndMeasureTypeList = (int[]) typeList;
        bkndMeasureFilter = cfg.getFilter();
      }
      bkndGeneralMeasureFlag = generalMeasure;
      bkndMeasureInProgress = true;
    }
  }

  private boolean isBkndMeasuring()
  {
    return bkndMeasureInProgress;
  }

  private boolean isFactoryBkndMeasuring()
  {
    return factoryBkndMeasureInProgress;
  }

  private int receiveBkndMeasurementData(Ftp ftp, boolean factory)
          throws TrackerException
  {
    DatagramSocket tempDGSocket = null;

    try
    {
      tempDGSocket = new DatagramSocket();
      tempDGSocket.setSoTimeout(DATAGRAM_SOCKET_TIMEOUT);
      byte[] ipAddress = ftp.getIPAddress().getAddress();
      int portNum = tempDGSocket.getLocalPort();
      int[] ip = new int[4];
      int i;
      for (i = 0; i < 4; i++)
      {
        ip[i] = ipAddress[i];
        if (ip[i] < 0)
        {
          ip[i] += 256;
        }
      }

      // Channel 1 is the normal background stream and channel 2 the factory stream. Each has its
      // own arg file, socket and state, so both can run at once.
      int result = ftp.command("bkndmeasure " + ((factory) ? "2 " : "1 ") +
                               ip[0] + "," + ip[1] + "," + ip[2] + "," + ip[3] +
                               "," + portNum / 256 + "," + portNum % 256,
                                   10000);
      // The socket is kept only when the tracker accepts with 200. Otherwise it is closed and the
      // caller turns the code into an exception.
      if (200 != result)
        tempDGSocket.close();
      else if (factory)
      {
        factoryBkndDgSocket = tempDGSocket;

      }
      else
      {
        bkndDgSocket = tempDGSocket;
      }
      return result;
    }
    catch (SocketException e)
    {
      if (tempDGSocket != null)
        tempDGSocket.close();
      throw new CommunicationException("measurement data exception");
    }
    catch (FtpException e)
    {
      tempDGSocket.close();
      throw convertFtpExc(e);
    }
  }

  /**
   * Blocks until the specified number of background measurements
   * have been completed. If the number of samples is zero, this method blocks until
   * an arbitrarily long set of samples have been collected.
   *
   * @param numMeasurements Maximum number of measurements to be read,
   * or 0 for a large number.
   *
   * @return The array of data that was read.
   *
   * @throws TrackerException if this operation fails.
   */
  public MeasureData[] readBkndMeasureData(int numMeasurements)
          throws TrackerException
  {
    final boolean FACTORY = false;
    return localReadBkndMeasureData(numMeasurements, FACTORY);
  }

  /**
   * Blocks until the specified number of factory measurements have been
   * completed. If the number of samples is zero, this method blocks until
   * an arbitrarily long set of samples have been collected.
   *
   * @param numMeasurements Maximum number of measurements to be read,
   * or 0 for a large number.
   *
   * @return The array of data that was read.
   *
   * @throws TrackerException if this operation fails.
   */
  public MeasureData[] readFactoryBkndMeasureData(int numMeasurements)
          throws TrackerException
  {
    final boolean FACTORY = true;
    return localReadBkndMeasureData(numMeasurements,FACTORY);
  }

  private MeasureData[] localReadBkndMeasureData(int numMeasurement, boolean factory)
          throws TrackerException
  {
    MeasureData[] retval = null;
    boolean retryAbort = true;
    // On an FtpException the read flag is released and the whole read starts over from the first
    // measurement, discarding what this attempt had read. If the measurement was stopped in
    // between, testAndSetBkndReadData then throws NoDataAvailableException.
    while(retryAbort)
    {
      retryAbort = false;
      testAndSetBkndReadData(true, factory);
      try
      {
        if (factory)
        {
          retval = readBkndData(true, numMeasurement, factoryBkndMeasureTypeList,
                          factoryBkndMeasureFilter);
        }
        else
        {
          retval = readBkndData(false, numMeasurement, bkndMeasureTypeList,
                          bkndMeasureFilter);
        }
      }
      catch (IOException e)
      {
        throw new CommunicationException("measurement data exception");
      }
      catch( FtpException e)
      {
        retryAbort = true;
      }
      finally
      {
        releaseBkndReadData(factory);
      }
    }
    return retval;
  }

  private void testAndSetBkndReadData(boolean generalMeasure, boolean factory)
          throws TrackerException
  {
    synchronized (this)
    {
      if (!isConnected())
        throw new NotConnectedException();
      if( factory)
      {
        if ( (!isFactoryBkndMeasuring()) || (generalMeasure != factoryBkndGeneralMeasureFlag) )
          throw new NoDataAvailableException();
        if (factoryBkndReadInProgress)
          throw new InterfaceBusyException("Background read in progress");
        factoryBkndReadInProgress = true;
      }
      else
      {
        if ( (!isBkndMeasuring()) || (generalMeasure != bkndGeneralMeasureFlag) )
          throw new NoDataAvailableException();
        if (bkndReadInProgress)
          throw new InterfaceBusyException("Background read in progress");
        bkndReadInProgress = true;
      }
    }
  }
  /**
   * Blocks until a datagram arrives. Each socket timeout (DATAGRAM_SOCKET_TIMEOUT, 5 s) ends up
   * here, and the wait goes on while connected. After disconnect the next timeout turns into an
   * IOException, so a reader is freed within about 5 s.
   */
  private void receiveDgPacket(DatagramSocket dgSocket,DatagramPacket dgPkt) throws IOException
  {
    boolean received = false;
    while(!received)
    {
      try
      {
        // A closed socket throws SocketException, which is not an InterruptedIOException, so
        // closing the socket ends the wait at once.
        dgSocket.receive(dgPkt);
        received = true;
      }
      catch(InterruptedIOException inte)
      {
        if(!isConnected())
          throw new IOException();
      }
    }
  }
  private MeasureData[] readBkndData(boolean factory, int numDataSet, int[] typeList, Filter filter)
    throws IOException, FtpException
  {
    MeasureData[] retval = new MeasureData[numDataSet];
    DataInputStream dis;
    for (int i = 0; i < numDataSet; i++)
    {
      if( factory )
      {
        if (filter instanceof StdDevFilter)
        {
          factoryBkndBuf = new byte[(typeList.length * 8 + 8) * 2];
        }
        else
        {
          factoryBkndBuf = new byte[typeList.length * 8 + 8];
        }
        factoryBkndPacket = new DatagramPacket(factoryBkndBuf, factoryBkndBuf.length);

        receiveDgPacket(factoryBkndDgSocket,factoryBkndPacket);
        if(null == factoryBkndPacket)
        {
          System.out.println("\t\t\tNULL Foreground datagram packet after socket receive -----------!@##@!@#@@!-----------\n\n");
          throw new IOException();
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(factoryBkndPacket.getData());
        dis = new DataInputStream(bis);
      }
      else
      {
        if (filter instanceof StdDevFilter)
        {
          bkndBuf = new byte[(typeList.length * 8 + 8) * 2];
        }
        else
        {
          bkndBuf = new byte[typeList.length * 8 + 8];
        }
        bkndPacket = new DatagramPacket(bkndBuf, bkndBuf.length);

        receiveDgPacket(bkndDgSocket,bkndPacket);
        if(null == bkndPacket)
        {
          System.out.println("\t\t\tNULL Foreground datagram packet after socket receive -----------!@##@!@#@@!-----------\n\n");
          throw new IOException();
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(bkndPacket.getData());
        dis = new DataInputStream(bis);
      }

      Object[] elements = new Object[typeList.length];
      int unixSec = dis.readInt();
      int microSec = dis.readInt();
      double time = (double) unixSec + (double) microSec / 1000000.0;
      for (int j = 0; j < typeList.length; j++)
      {
        elements[j] = readDataElement(dis, typeList[j]);
      }

      MeasureStdDev msd;
      if (filter instanceof StdDevFilter)
      {
        Object[] stdDevs = new Object[typeList.length];
        for (int j = 0; j < typeList.length; j++)
        {
          stdDevs[j] = readDataElement(dis, typeList[j]);
        }
        msd = new MeasureStdDev(stdDevs);
      }
      else
      {
        msd = null;
      }
      retval[i] = new MeasureData(time, elements, msd);
    }
    return retval;
  }

  /**
   * Releases only the read flag of the given channel.
   */
  private void releaseBkndReadData(boolean factory)
  {
    synchronized (this)
    {
      if(factory)
        factoryBkndReadInProgress = false;
      else
        bkndReadInProgress = false;
    }
  }

  /**
   * Asynchronously terminates the reading of background measurements.
   * Normally this function is used in two scenarios: to end measuring in an
   * orderly manner, or to abort measuring in the event of an error.
   *
   * @throws TrackerException if this operation fails.
   */
  public void stopBkndMeasure()
    throws TrackerException
  {
    final boolean GENERAL = true;
    final boolean FACTORY = false;
    localStopBkndMeasure(GENERAL, FACTORY);
  }

  /**
   * Asynchronously terminates the reading of factory background measurements.
   * Normally this function is used in two scenarios: to end measuring in an
   * orderly manner, or to abort measuring in the event of an error.
   *
   * @throws TrackerException if this operation fails.
   */
  public void stopFactoryBkndMeasure()
    throws TrackerException
  {
    final boolean GENERAL = true;
    final boolean FACTORY = true;
    localStopBkndMeasure(GENERAL, FACTORY);
  }

  /**
   * Like localStopMeasure, an I/O error or no response clears the channel anyway, and other FTP
   * errors leave it marked running.
   */
  private synchronized void localStopBkndMeasure(boolean isGeneralMeasure, boolean factory)
        throws TrackerException
  {
    if (!isConnected())
        throw new NotConnectedException();
    if( factory)
    {
      if(isFactoryBkndMeasuring() && (isGeneralMeasure == factoryBkndGeneralMeasureFlag))
      {
        try
        {
          // "bkndmeasure 2" without an address stops the factory channel; "bkndmeasure 1" below
          // stops the normal one.
          ftpClient.command("bkndmeasure 2", 10000);
          factoryBkndDgSocket.close();
          factoryBkndPacket = null;
          factoryBkndMeasureInProgress = false;
        }catch(FtpIOException ftpioe){
          factoryBkndDgSocket.close();
          factoryBkndPacket = null;
          factoryBkndMeasureInProgress = false;
        }catch(FtpNoResponseException ftpnre){
          factoryBkndDgSocket.close();
          factoryBkndPacket = null;
          factoryBkndMeasureInProgress = false;
        }catch(FtpException ftpe){
          throw convertFtpExc(ftpe);
        }
      }
    }
    else if(isBkndMeasuring() && (isGeneralMeasure == bkndGeneralMeasureFlag) )
    {
      try
      {
        ftpClient.command("bkndmeasure 1", 10000);
        bkndDgSocket.close();
        bkndPacket = null;
        bkndMeasureInProgress = false;
      }catch(FtpIOException ftpioe){
        bkndDgSocket.close();
        bkndPacket = null;
        bkndMeasureInProgress = false;
      }catch(FtpNoResponseException ftpnre){
        bkndDgSocket.close();
        bkndPacket = null;
        bkndMeasureInProgress = false;
      }catch(FtpException ftpe){
        throw convertFtpExc(ftpe);
      }
    }
  }

  /**
   * Starts background measurements of the target position. Measurements must
   * be read with readBkndMeasurePointData.
   *
   * @param cfg Measure configuration
   *
   * @throws InterfaceBusyException If measurements are in progress.
   * @throws UnsupportedFeatureException If an unsupported filter or
   * trigger is specified.
   */
  public synchronized void startBkndMeasurePoint(MeasureCfg cfg) throws TrackerException
  {
    final boolean FACTORY = false;
    localStartBkndMeasurePoint(cfg, FACTORY);
  }

  /**
   * Starts factory background measurements of the target position.
   *
   * @param cfg Measure configuration
   */
  public synchronized void startFactoryBkndMeasurePoint(MeasureCfg cfg) throws TrackerException
  {
    final boolean FACTORY = true;
    localStartBkndMeasurePoint(cfg, FACTORY);
  }

  /**
   * Same tags and order as pointMeasurementTags, which localReadPointData depends on.
   */
  private synchronized void localStartBkndMeasurePoint(MeasureCfg cfg, boolean factory) throws TrackerException
  {
    DataTag[] outTags = new DataTag[6];
    outTags[0] = new DataTagDouble("target.corrected.azimuth.value");
    outTags[1] = new DataTagUnsigned16("target.corrected.azimuth.status");
    outTags[2] = new DataTagDouble("target.corrected.zenith.value");
    outTags[3] = new DataTagUnsigned16("target.corrected.zenith.status");
    outTags[4] = new DataTagDouble("target.corrected.distance.value");
    outTags[5] = new DataTagUnsigned16("target.corrected.distance.status");
    // Set generalMeasure to false.
    final boolean GENERALMEASURE = false;
    // generalMeasure false marks a point stream, so only readBkndMeasurePointData can read it.
    localStartBkndMeasure(cfg, outTags, GENERALMEASURE,factory);
  }

  /**
   * Asynchronously terminates the background point measurements.
   *
   * @throws TrackerException if this operation fails.
   */
  public void stopBkndMeasurePoint() throws TrackerException
  {
    final boolean GENERAL = false;
    final boolean FACTORY = false;
    localStopBkndMeasure(GENERAL,FACTORY);
  }

  /**
   * Asynchronously terminates the factory background point measurements.
   *
   * @throws TrackerException if this operation fails.
   */
  public void stopFactoryBkndMeasurePoint() throws TrackerException
  {
    final boolean GENERAL = false;
    final boolean FACTORY = true;
    localStopBkndMeasure(GENERAL,FACTORY);
  }

  /**
   * Blocks until the specified number of background point measurements have
   * been read. This data is taken from measurements initiated from the
   * startBkndMeasurePoint method.
   *
   * @param numMeasurements Number of measurements to be read.
   *
   * @return The array of data that was read.
   *
   * @throws TrackerException if this operation fails.
   */
  public MeasurePointData[] readBkndMeasurePointData(int numMeasurements) throws TrackerException
  {
    MeasurePointData[] retval = null;
    final boolean FACTORY = false;
    testAndSetBkndReadData(false, FACTORY);
    try
    {
      retval = readBkndPointData(ftpClient, FACTORY, numMeasurements, bkndMeasureFilter);
    }
    catch (IOException e)
    {
      throw new CommunicationException("measurement data exception");
    }
    catch( FtpException e)
    {
      throw convertFtpExc(e);
    }
    finally
    {
      releaseBkndReadData(FACTORY);
    }
    return retval;
  }

  /**
   * Blocks until the specified number of factory background point
   * measurements have been read. This data is taken from measurements
   * initiated from the startFactoryBkndMeasurePoint method.
   *
   * @param numMeasurements Number of measurements to be read.
   *
   * @return The array of data that was read.
   *
   * @throws TrackerException if this operation fails.
   */
  public MeasurePointData[] readFactoryBkndMeasurePointData(int numMeasurements) throws TrackerException
  {
    MeasurePointData[] retval = null;
    final boolean FACTORY = true;
    testAndSetBkndReadData(false, FACTORY);
    try
    {
      retval = readBkndPointData(ftpClient, FACTORY, numMeasurements, factoryBkndMeasureFilter);
    }
    catch (IOException e)
    {
      throw new CommunicationException("measurement data exception");
    }
    catch( FtpException e)
    {
      throw convertFtpExc(e);
    }
    finally
    {
      releaseBkndReadData(FACTORY);
    }
    return retval;
  }

  private MeasurePointData[] readBkndPointData(Ftp ftp, boolean factory, int numDataSet, Filter filter)
    throws IOException, FtpException
  {
    return (localReadPointData(ftp, numDataSet, filter,true, factory));
  }

  /**
   * Starts asynchronous reporting by the tracker. The tracker uses UDP to
   * report the status and diagnostic conditions detected by the tracker.
   *
   * @throws InterfaceBusyException if StartAsync was already called or if any
   * of the measure commands were called.
   * @throws NotConnectedException if the tracker is not connected.
   * @throws TrackerException if this operation fails.
   */
  public synchronized void startAsync() throws TrackerException
  {
    readyForCommand();
    if (asyncRunning())
      throw new InterfaceBusyException("Async already running");
    try
    {
      asyncSocket = new DatagramSocket();
      asyncSocket.setSoTimeout(DATAGRAM_SOCKET_TIMEOUT);
      int portNum = asyncSocket.getLocalPort();
      byte[] ipAddress = ftpClient.getIPAddress().getAddress();
      int[] ip = new int[4];
      int i;
      for (i = 0; i < 4; i++)
      {
        ip[i] = ipAddress[i];
        if (ip[i] < 0)
        {
          ip[i] += 256;
        }
      }
      int output = ftpClient.command("asyncmsg " + ip[0] + "," + ip[1] + "," +
                                     ip[2] + "," + ip[3] + "," +
                                     portNum / 256 + "," + portNum % 256,
                                     10000);
      // Read flags are reset before the reply is checked, so a failed start leaves them cleared
      // too.
      asyncReadInterrupted = false;
      asyncReadInProgress = false;
      // startAsync expects 228, not 200, from asyncmsg.
      if (output != 228)
      {
        // Refused: the socket goes, so async is not taken as running.
        asyncSocket.close();
        asyncSocket = null;
        throw exceptionFromResponse(ftpClient, output);
      }
    }
    catch (FtpException ex)
    {
      if (asyncSocket != null)
      {
        asyncSocket.close();
        asyncSocket = null;
      }
      throw convertFtpExc(ex);
    }
    catch (IOException ioEx)
    {
      if (asyncSocket != null)
      {
        asyncSocket.close();
        asyncSocket = null;
      }
      throw new CommunicationException("IO Exception");
    }
  }

  private boolean asyncRunning()
  {
    return (asyncSocket != null);
  }


  public Status [] statusHistory() throws TrackerException
  {
    Object [] msgs = getHistory("\\message\\stathst.dat", Status.class);
    int numMsgs = msgs.length;
    Status [] statMsgs = new Status[numMsgs];
    for(int i = 0; i < numMsgs;i++)
      statMsgs[i] = (Status) msgs[i];
    return statMsgs;
  }

  private Change [] changeHistory() throws TrackerException
  {
    Object [] msgs = getHistory("\\message\\eventhst.dat", Change.class);
    int numMsgs = msgs.length;
    Change [] changeMsgs = new Change[numMsgs];
    for(int i = 0; i < numMsgs;i++)
      changeMsgs[i] = (Change) msgs[i];
    return changeMsgs;
  }

  /**
   * Terminates the tracker status and diagnostic reporting.
   *
   * @throws InterfaceBusyException if a measurement or command is in progress.
   * @throws NotConnectedException if the tracker is not connected.
   */
  public synchronized void stopAsync() throws TrackerException
  {
    readyForCommand();
    if (!asyncRunning())
      return;
    try
    {
      // "asyncmsg" without an address stops reporting. Closing the socket makes a blocked
      // readAsyncMsg fail with NoDataAvailableException.
      ftpClient.command("asyncmsg", 1000);
      asyncSocket.close();
      asyncSocket = null;
      asyncPacket = null;
    }catch (FtpIOException ftpioe){
      asyncSocket.close();
      asyncSocket = null;
      asyncPacket = null;
    }catch (FtpNoResponseException ftpnre){
      asyncSocket.close();
      asyncSocket = null;
      asyncPacket = null;
    }catch (FtpException ftpe){
      throw convertFtpExc(ftpe);
    }
  }

  /**
   * Attempts to read an asynchronous message from the tracker. Block until an
   * asynchronous message is read or an error occurs.
   *
   * @throws NoDataAvailableException if asynchronous reporting is not running
   * or the read fails.
   * @throws TrackerException
   */
  public AsyncMsg readAsyncMsg() throws TrackerException
  {
    AsyncMsg retval = null;
    DatagramSocket socket;   // the one it started with: stopAsync sets the fields to null
    synchronized (this)
    {
      if (!asyncRunning())
        throw new NoDataAvailableException();
      asyncReadInProgress = true;
      socket = asyncSocket;
    }
    try
    {
      String data = null;
      while ((data == null || retval == null) && !asyncReadInterrupted)
      {
        try
        {
          asyncBuf = new byte[256];
          DatagramPacket packet = asyncPacket = new DatagramPacket(asyncBuf, asyncBuf.length);

          // The socket captured under the lock is used, so a concurrent stopAsync closes it rather
          // than leaving a null field to read.
          receiveDgPacket(socket,packet);

          ByteArrayInputStream bis = new ByteArrayInputStream(packet.getData());
          asyncInput = new BufferedReader(new InputStreamReader(bis));
          data = asyncInput.readLine();
          retval = convertLineToAsync(data);
        }
        catch (InterruptedIOException ioe)
        {
        }
        catch (IOException ioe)
        {
          throw new NoDataAvailableException();
        }
      }
    }
    finally
    {
      synchronized (this)
      {
        asyncReadInProgress = false;
        while (asyncReadInterrupted)
        {
          try
          {
            wait();
          }
          catch (InterruptedException e)
          {}
        }
      }
    }
    return retval;
  }

  /**
   * Obtains the internal diagnostic history. This operation is used to
   * obtain all the diagnostic messages present in the tracker's diagnostic
   * log.
   *
   * @return An array of Diagnostic objects in order with the most recent
   * last.
   *
   * @throws NoDataAvailableException No data is present for the operation
   * to format a response from.
   * @throws TrackerException
   *
   */
  public Diagnostic [] diagnosticHistory() throws TrackerException
  {
    Object [] msgs = getHistory("\\message\\diaghst.dat", Diagnostic.class);
    int numMsgs = msgs.length;
    Diagnostic [] diagMsgs = new Diagnostic [numMsgs];
    for(int i = 0; i < numMsgs;i++)
      diagMsgs[i] = (Diagnostic) msgs[i];
    return diagMsgs;
  }

  /**
   * The lines of the history file are parsed like asynchronous messages. receiveEnd always runs,
   * and a non-226 reply replaces an earlier error.
   */
  private Object[] getHistory(String fileName,Class histClass) throws TrackerException
  {
    ArrayList msgs = null;
    String aLine;
    TrackerException exToThrow = null;
    readyForCommand();

    try
    {
      msgs = new ArrayList<AsyncMsg>();
      int respCode = ftpClient.receiveStart(fileName);
      if (150 != respCode)
      {
        throw exceptionFromResponse(ftpClient, respCode);
      }
      try
      {
        // A FtpNoResponseException while reading lines ends the listing but keeps what was
        // collected. Lines that fail to parse as a message are skipped.
        while ((aLine = ftpClient.receiveLine()) != null)
        {
          try
          {
            AsyncMsg asyncMsg = convertLineToAsync(aLine);
            // Only messages of exactly this class are kept, so a history file holding mixed
            // message types yields only the requested kind.
            if( histClass == asyncMsg.getClass())
              msgs.add(asyncMsg);
          }
          catch (DataFormatException ex)
          {}
        }
      }
      catch (FtpNoResponseException e)
      {}
    }
    catch (FtpException e)
    {
      exToThrow = convertFtpExc(e);
    }
    finally
    {
      try
      {
        int respCode = ftpClient.receiveEnd();
        if (226 != respCode)
        {
          exToThrow = exceptionFromResponse(ftpClient, respCode);
        }
      }
      catch (FtpException e)
      {
        if (null == exToThrow)
          exToThrow = convertFtpExc(e);
      }
    }

    if (null != exToThrow)
      throw exToThrow;

    // An empty history is reported as NoDataAvailableException, not as an empty array.
    if (null != msgs && 0 != msgs.size())
      return msgs.toArray();

    throw new NoDataAvailableException();
  }

  private AsyncMsg convertLineToAsync(String line)
    throws TrackerException
  {
    AsyncMsg retval = null;
    StringTokenizer st = new StringTokenizer(line);
    try
    {
      // The first letter of the first token selects the message type: S status, E change, D
      // diagnostic, A alarm. An empty line or another letter gives DataFormatException.
      switch (st.nextToken().charAt(0))
      {
        case 'S':
          retval = convertToStatus(line, st);
          break;
        case 'E':
          retval = convertToChange(line, st);
          break;
        case 'D':
          retval = convertToDiag(line, st);
          break;
        case 'A':
          retval = convertToAlarm(line, st);
          break;
        default:
          throw new NoSuchElementException();
      }
    }
    catch (NoSuchElementException e)
    {
       throw new DataFormatException();
    }
    return retval;
  }

  private Diagnostic convertToDiag(String line, StringTokenizer st)
  {
    String progMesg = "";
    // The code is hex and indexes diagMap; codes outside the table give Diagnostic.UNKNOWN. Three
    // parameter tokens are kept as text, then come the timestamp and a hex status.
    int index = Integer.parseInt(st.nextToken(), 16);
    int diagType;
    if (index >= 0 && index < diagMap.length)
      diagType = diagMap[index];
    else
      diagType = Diagnostic.UNKNOWN;
    progMesg = "Code=" + index + " ";
    progMesg += "Param1=" + st.nextToken() + " ";
    progMesg += "Param2=" + st.nextToken() + " ";
    progMesg += "Task=" + st.nextToken();
    double timestamp = Double.parseDouble(st.nextToken());
    int status = Integer.parseInt(st.nextToken(), 16);

    return new Diagnostic(diagType, timestamp, status, progMesg);
  }

  private Change convertToChange(String line, StringTokenizer st)
  {
    Object value = null;
    int index = Integer.parseInt(st.nextToken(), 16);
    // Only the low byte counts. For example "1FF" gives 255, which is past changeMap, so the
    // change is UNKNOWN.
    index &= 0xff;

    int changeType;
    if (index>=0 && index<changeMap.length)
      changeType = changeMap[index];
    else
      changeType = Change.UNKNOWN;

    int intVal = Integer.parseInt(st.nextToken());

    // The value's type depends on the change: Boolean for orientation and tracking, DistanceMode,
    // or TargetType. It is null for an unknown change or target code.
    switch(changeType)
      {
        case Change.SIGHT_ORIENTATION:
          value = new Boolean( FBSightMode.BACKSIGHT == intVal);
          break;
        case Change.TRACKING_MODE:
          value = new Boolean(TrackingMode.ON == intVal);
          break;
        case Change.DISTANCE_MODE:
          value = constructDistanceMode(intVal);
          break;
        case Change.TARGET_TYPE:
          try
          {
            value = constructTargetType(intVal);
          }
          catch( TrackerException ex )
          {
            value = null;
          }
          break;
        default:
          value = null;
          break;
      }

    double timestamp = Double.parseDouble(st.nextToken());
    int status = Integer.parseInt(st.nextToken(), 16);

    return new Change(changeType, timestamp, status, line, value);
  }

  private Status convertToStatus(String line, StringTokenizer st)
  {
    int index = Integer.parseInt(st.nextToken(), 16);
    index &= 0xff;

    String onOff = st.nextToken();
    double timestamp = Double.parseDouble(st.nextToken());
    int status = Integer.parseInt(st.nextToken(), 16);

    // "on" is matched without regard to case; any other word means off.
    boolean onOffValue  = onOff.compareToIgnoreCase("on")  == 0;
    int statusType;
    if (index>=0 && index<statusMap.length)
      statusType = statusMap[index];
    else
      statusType = Status.UNKNOWN;

    return new Status(statusType, onOffValue, timestamp, status, line);
  }

  private Alarm convertToAlarm(String line, StringTokenizer st)
  {
    // Unlike the other message types, the alarm number is decimal.
    int index = Integer.parseInt(st.nextToken());
    String onOff = st.nextToken();
    double timestamp = Double.parseDouble(st.nextToken());
    int status = Integer.parseInt(st.nextToken(), 16);

    return new Alarm(index, onOff.compareToIgnoreCase("on") == 0, timestamp, status, line);
  }

  /**
   * Obtains the alarm history from the tracker.
   *
   * @return An array of Alarms in order with the most recent last.
   *
   * @throws NoDataAvailableException if there are no alarms.
   */
  public Alarm [] alarmHistory() throws TrackerException
  {
    Object [] msgs = getHistory("\\message\\alarmhst.dat", Alarm.class);
    int numMsgs = msgs.length;
    Alarm [] alarmMsgs = new Alarm[numMsgs];
    for(int i = 0; i < numMsgs;i++)
      alarmMsgs[i] = (Alarm) msgs[i];
    return alarmMsgs;
  }

  /**
   * Changes any data item.
   *
   * @param outTags The data items to write.
   * @param newValues The data values.
   *
   * @throws TrackerException if the write fails.
   */
  public synchronized void writeOneTimeData(DataTag[] outTags, Object[] newValues)
    throws TrackerException
  {
    TrackerException exToThrow = null;

    readyForCommand();
    // A one-time read or write is two transfers: the tag names go to single.arg, then the values
    // go through singlbin.dat in the same order. A name list that fails stops the call before
    // singlbin.dat is opened.
    writeOneTimePoints(outTags);

    try
    {
      int respCode = ftpClient.sendStart("\\data\\singlbin.dat");
      if (150 != respCode)
      {
        throw exceptionFromResponse(ftpClient, respCode);
      }
    }
    catch (FtpException e)
    {
      throw convertFtpExc(e);
    }
    int[] typeList = createTypeList(outTags);
    try
    {
      for (int i=0; i < outTags.length; i++)
      {
        // newValues[i] must be boxed to match outTags[i]: Short for UNSIGNED8, Integer for
        // UNSIGNED16, Long for UNSIGNED32, Double for DOUBLE. Any other type fails the cast in
        // writeDataElement.
        writeDataElement(newValues[i], typeList[i]);
      }
    }
    catch(FtpException e)
    {
      exToThrow = convertFtpExc(e);
    }
    finally
    {
      try
      {
        int respCode = ftpClient.sendEnd(10000);
        if (226 != respCode)
        {
          exToThrow = exceptionFromResponse(ftpClient, respCode);
        }
      }
      catch (FtpException e)
      {
        if (null == exToThrow)
          exToThrow = convertFtpExc(e);
      }
    }
    if (null != exToThrow)
      throw exToThrow;
  }

  /*TODO: Must worry about long thrown here being larger than 4 bytes */
  private void writeDataElement(Object value, int type)
      throws FtpException
  {
    // Every value fills one 8-byte slot, the same layout readDataElement decodes. UNSIGNED8 is
    // 1+1+2+4 bytes, UNSIGNED16 is 2+2+4, UNSIGNED32 is 4+4 and DOUBLE is 8.
    switch (type)
    {
      case UNSIGNED8:
        Short shrt = (Short) value;
        byte bt = (byte)(shrt.shortValue() & 255);
        ftpClient.sendByte(bt);
        ftpClient.sendByte((byte)0);
        ftpClient.sendUnsignedShort(0);
        ftpClient.sendUnsignedInt(0);
        break;
      case UNSIGNED16:
        Integer it = (Integer) value;
        ftpClient.sendUnsignedShort(it.intValue());
        ftpClient.sendUnsignedShort(0);
        ftpClient.sendUnsignedInt(0);
        break;
      case UNSIGNED32:
        Long lg = (Long) value;
        ftpClient.sendUnsignedInt(lg.longValue());
        ftpClient.sendUnsignedInt(0);
        break;
      case DOUBLE:
        Double dbl = (Double) value;
        ftpClient.sendDouble(dbl.doubleValue());
        break;
      default:
    }
  }

  /**
   * Reads a group of data items.
   *
   * @param arrayOfTags An array of data tags
   *
   * @return the values of the data items, in the order of the tags.
   *
   * @throws TrackerException if the read fails.
   */
  public synchronized Object[] readOneTimeData(DataTag[] arrayOfTags)
          throws TrackerException
  {
    TrackerException exToThrow = null;

    // readOneTimeData goes through readyForCommand(), so it throws InterfaceBusyException while a
    // foreground measurement or a tracker command is running. Background measurements do not block
    // it.
    readyForCommand();
    writeOneTimePoints(arrayOfTags);
    Object[] retval = new Object[arrayOfTags.length];
    int[] typeList = createTypeList(arrayOfTags);
    int respCode;
    try
    {
      respCode = ftpClient.receiveStart("\\data\\singlbin.dat");
      if (150 != respCode)
        throw exceptionFromResponse(ftpClient, respCode);
    }
    catch (FtpException e)
    {
      throw convertFtpExc(e);
    }
    try
    {
      try
      {
        for (int i = 0; i < arrayOfTags.length; i++)
        {
          retval[i] = readDataElement(ftpClient, typeList[i]);
        }
      }
      catch (FtpException e)
      {
        exToThrow = convertFtpExc(e);
      }
    }
    finally
    {
      try
      {
        respCode = ftpClient.receiveEnd();
        if (226 != respCode)
        {
          exToThrow = exceptionFromResponse(ftpClient, respCode);
        }
      }
      catch (FtpException e)
      {
        if (null == exToThrow)
          exToThrow = convertFtpExc(e);
      }
    }
    if (null != exToThrow)
      throw exToThrow;
    return retval;
  }

  /**
   * Tag names go one per line. sendEnd always runs, and the first error seen is the one thrown.
   */
  private void writeOneTimePoints(DataTag[] arrayOfTags)
    throws TrackerException
  {
    TrackerException exToThrow = null;

    try
    {
      int respCode = ftpClient.sendStart("\\data\\single.arg");
      if (150 != respCode)
      {
        throw exceptionFromResponse(ftpClient, respCode);
      }
    }
    catch (FtpException e)
    {
      throw convertFtpExc(e);
    }
    try
    {
      for (int i=0; i < arrayOfTags.length; i++)
      {
        ftpClient.sendLine(arrayOfTags[i].getName());
      }
    }
    catch(FtpException e)
    {
      exToThrow = convertFtpExc(e);
    }
    finally
    {
      try
      {
        int respCode = ftpClient.sendEnd(10000);
        if (226 != respCode)
        {
          if (null == exToThrow)
            exToThrow = exceptionFromResponse(ftpClient, respCode);
        }
      }
      catch (FtpException e)
      {
        if (null == exToThrow)
          exToThrow = convertFtpExc(e);
      }
    }
    if (null != exToThrow)
      throw exToThrow;
  }

  /**
   * Boxed types match writeDataElement: UNSIGNED8 gives Short, UNSIGNED16 gives Integer,
   * UNSIGNED32 gives Long (0 to 4294967295), DOUBLE gives Double. Callers of readOneTimeData cast
   * on this.
   */
  private Object readDataElement(Ftp ftp, int type)
      throws FtpException
  {
    Short shrt = null;
    Integer it = null;
    Long lg = null;
    Double dbl = null;
    Object retval = null;

    switch (type)
    {
      case UNSIGNED8:
        byte bt = 0;
        bt = ftp.receiveByte();
        shrt = new Short((short)(bt & 255));
        ftp.receiveSkip(7);
        retval = shrt;
        break;
      case UNSIGNED16:
        it = new Integer(ftp.receiveUnsignedShort());
        ftp.receiveSkip(6);
        retval = it;
        break;
      case UNSIGNED32:
        lg = new Long(ftp.receiveUnsignedInt());
        ftp.receiveSkip(4);
        retval = lg;
        break;
      case DOUBLE:
        dbl = new Double(ftp.receiveDouble());
        retval = dbl;
        break;
      default:
        break;
    }

    return retval;
  }

  /**
   * Changes the configuration of an alarm.
   *
   * @param number Alarm number in the range [1,8].
   * @param type The new alarm type.
   *
   * @exception TrackerException if the alarm cannot be changed.
   */
  public void changeAlarmCfg(int number, AlarmType type) throws TrackerException
  {
    DataTag[] tags = new DataTag[3];
    Object[] values = new Object[3];
    if (number < 1 || number > 8)
      throw new UnsupportedFeatureException("Unknown alarm number");

    String alarmName = "alarm." + number;
    tags[0] = new DataTagUnsigned32(alarmName + ".type");
    tags[1] = new DataTagDouble(alarmName + ".setpoint");
    tags[2] = new DataTagDouble(alarmName + ".deviation");
    fillAlarmData(type, values);
    writeOneTimeData(tags, values);
  }

  private void fillAlarmData(AlarmType type, Object[] values) throws TrackerException
  {
    if (type instanceof DeviationAlarm)
    {
      values[0] = new Long(AlarmSelect.DEVIATION);
      values[1] = new Double(((DeviationAlarm) type).getSetPoint());
      values[2] = new Double(((DeviationAlarm) type).getDeviation());
    }
    else if (type instanceof NullAlarm)
    {
      // All three tags are always written, so alarm types without a set point or deviation send
      // fixed values for them.
      values[0] = new Long(AlarmSelect.NONE);
      values[1] = new Double(20.0);
      values[2] = new Double(5.0);
    }
    else if (type instanceof HighAlarm)
    {
      values[0] = new Long(AlarmSelect.HIGH);
      values[1] = new Double(((HighAlarm) type).getSetPoint());
      values[2] = new Double(5.0);
    }
    else if (type instanceof LowAlarm)
    {
      values[0] = new Long(AlarmSelect.LOW);
      values[1] = new Double(((LowAlarm) type).getSetPoint());
      values[2] = new Double(5.0);
    }
    else
      throw new UnsupportedFeatureException("Unknown alarm type");
  }

  /**
   * Obtains the configuration of an alarm.
   *
   * @param number Alarm number in the range [1,8].
   *
   * @return the alarm type.
   *
   * @exception TrackerException if the alarm cannot be read.
   */
  public AlarmType alarmCfg(int number) throws TrackerException
  {
    DataTag[] tags = new DataTag[3];
    if (number < 1 || number > 8)
      throw new UnsupportedFeatureException("Unknown alarm number");

    String alarmName = "alarm." + number;
    tags[0] = new DataTagUnsigned32(alarmName + ".type");
    tags[1] = new DataTagDouble(alarmName + ".setpoint");
    tags[2] = new DataTagDouble(alarmName + ".deviation");
    return getAlarmType(number, readOneTimeData(tags));
  }

  private AlarmType getAlarmType(int number, Object[] values) throws TrackerException
  {
    // An unrecognized alarm selection reads back as NullAlarm.
    long alarmSelect = ((Long) values[0]).longValue();
    if (alarmSelect == AlarmSelect.NONE)
      return new NullAlarm();
    if (alarmSelect == AlarmSelect.HIGH)
      return new HighAlarm(((Double) values[1]).doubleValue());
    if (alarmSelect == AlarmSelect.LOW)
      return new LowAlarm(((Double) values[1]).doubleValue());
    if (alarmSelect == AlarmSelect.DEVIATION)
      return new DeviationAlarm(((Double) values[1]).doubleValue(), ((Double) values[2]).doubleValue());
    return new NullAlarm();
  }

  public boolean standardPrivilege() throws TrackerException
  {
    if (!isConnected())
      throw new NotConnectedException();
    // Levels are ordered standard < admin < factory. For example an admin gets true from
    // standardPrivilege and adminPrivilege and false from factoryPrivilege.
    return accessLevel >= ACCESS_STANDARD;
  }

  public boolean adminPrivilege() throws TrackerException
  {
    if (!isConnected())
      throw new NotConnectedException();
    return accessLevel >= ACCESS_ADMIN;
  }

  public boolean factoryPrivilege() throws TrackerException
  {
    if (!isConnected())
      throw new NotConnectedException();
    return accessLevel >= ACCESS_FACTORY;
  }

  public void readFileAbort()
  {
    try
    {
      ftpClient.receiveAbort();
    }
    catch (FtpException e)
    {}
  }

  public void writeFileAbort()
  {
    try
    {
      ftpClient.sendAbort();
    }
    catch (FtpException e)
    {}
  }

  public boolean admScanCapable() throws TrackerException
  {
    return isADMScanCapable;
  }

  /**
   * Returns the target types supported by this tracker.
   */
  public TargetType[] availableTargetType() throws TrackerException
  {
    // There are always five standard types. Each windowed type is added only when the firmware
    // supports it, in the order constructTargetType uses.
    int numTypes = 5;
    if (is_1_5_WindowedSMRTargetCapable)
      numTypes++;
    if (is_7_8_WindowedSMRTargetCapable)
      numTypes++;

    TargetType[] types = new TargetType[numTypes];
    int index = 0;
    types[index++] = new SMRTargetType(0.0381);
    types[index++] = new MirrorTargetType();
    types[index++] = new SMRTargetType(0.0127);
    types[index++] = new SMRTargetType(0.022225);
    types[index++] = new SMRTargetType(0.0);
    if (is_1_5_WindowedSMRTargetCapable)
      types[index++] = new WindowedSMRTargetType(0.0381);
    if (is_7_8_WindowedSMRTargetCapable)
      types[index++] = new WindowedSMRTargetType(0.022225);
    return types;
  }

  /**
   * Returns the current weather readings and their sources.
   *
   * @exception TrackerException if a reading fails or is not valid.
   */
  public WeatherInformation getWeatherInfo() throws TrackerException
  {
    DataTag[] tags = new DataTag[9];
    tags[0] = new DataTagDouble("weather.current.air_temperature.value");
    tags[1] = new DataTagUnsigned16("weather.current.air_temperature.status");
    tags[2] = new DataTagDouble("weather.current.air_pressure.value");
    tags[3] = new DataTagUnsigned16("weather.current.air_pressure.status");
    tags[4] = new DataTagDouble("weather.current.humidity.value");
    tags[5] = new DataTagUnsigned16("weather.current.humidity.status");
    tags[6] = new DataTagUnsigned32("weather.config.air_temperature.source");
    tags[7] = new DataTagUnsigned32("weather.config.air_pressure.source");
    tags[8] = new DataTagUnsigned32("weather.config.humidity.source");

    Object[] output = readOneTimeData(tags);

    double airTemperature = ((Double) output[0]).doubleValue();
    double airPressure = ((Double) output[2]).doubleValue();
    double humidity = ((Double) output[4]).doubleValue();
    long airTemperatureSource = ((Long) output[6]).longValue();
    long airPressureSource = ((Long) output[7]).longValue();
    long humiditySource = ((Long) output[8]).longValue();
    int status = ((Integer) output[1]).intValue() | ((Integer) output[3]).intValue() |
                 ((Integer) output[5]).intValue();

    // Manual values are acceptable
    if (0 == (status & ~StatusBits.DATA_MANUAL))
      return new WeatherInformation(airTemperature, airPressure, humidity,
                                    airTemperatureSource, airPressureSource, humiditySource);
    if ((status & StatusBits.DATA_ERROR) != 0)
      throw new InternalDeviceFailureException("Sensor error");
    if ((status & StatusBits.DATA_DISABLED) != 0)
      throw new InternalDeviceFailureException("Sensor disabled");
    if ((status & StatusBits.DATA_INACCURATE) != 0)
      throw new InternalDeviceFailureException("Sensor inaccurate");
    throw new InternalDeviceFailureException("Sensor unknown error");
  }

  /**
   * Opens a second connection after factoryDisconnect() for factory users.
   *
   * @exception TrackerException if the preconditions are not met or the connect fails.
   */
  public synchronized void factoryConnect(String host, String user, String password)
    throws TrackerException
  {
    // Needs a factory login from connect() followed by factoryDisconnect(). The new session keeps
    // the earlier access level, capability flags and application list; the user name here is not
    // checked again.
    if (accessLevel < ACCESS_FACTORY)
      throw new PermissionException("Will have to connect to the Tracker as factory to use this method");
    if (isConnected())
      throw new TrackerException("Will have to disconnect to the Tracker using the factoryDisconnect() method to use this method");
    if (!factoryDisconnect)
      throw new TrackerException("Will have to connect and disconnect to the Tracker using connect() and factoryDisconnect() methods to use this method");

    ftpClient = new Ftp();
    try
    {
      ftpClient.connect(host, user, password);
      factoryConnect = true;
      factoryDisconnect = false;
    }
    catch (FtpException ex)
    {
      ftpClient = null;
      throw new ConnectFailedException(ex.toString());
    }
  }

  /**
   * Closes the connection while keeping the factory access level.
   *
   * @exception TrackerException if the preconditions are not met or the disconnect fails.
   */
  public void factoryDisconnect() throws TrackerException
  {
    if (accessLevel < ACCESS_FACTORY)
      throw new PermissionException("Will have to connect to the Tracker as factory to use this method");
    if (!isConnected())
      throw new TrackerException("Will have to connect to the Tracker using connect() or factoryConnect() method to call this method");
    try
    {
      // Unlike disconnect(), this keeps the access level, capabilities and application list. Only
      // the FTP session and the cached measure configs are dropped.
      ftpClient.disconnect();
      ftpClient = null;
      factoryDisconnect = true;
      factoryConnect = false;
      // Clearing the cached configs makes the next start on the new session upload its config
      // again.
      oldmeasureCfg = null;
      oldmeasureTags = null;
      oldbkndMeasureCfg = null;
      oldbkndMeasureTags = null;
      oldfactoryBkndMeasureCfg = null;
      oldfactoryBkndMeasureTags = null;
    }
    catch (FtpIOException ex)
    {}
    catch (FtpNoResponseException ex)
    {}
    catch (FtpException ex)
    {
      throw new DisconnectFailedException();
    }
  }

  public TrackerApp stopApplication(String appName, boolean checkConnection)
    throws TrackerException
  {
    if (checkConnection && !isConnected())
      throw new NotConnectedException();
    AppRec rec = findAppInfo(appName);
    if (!rec.isSet())
      return null;
    TrackerApp app = rec.app;
    localStopApplication(rec);
    return app;
  }

  public int applicationExitCode(String appName) throws TrackerException
  {
    AppRec rec = findAppInfo(appName);
    if (rec.app != null)
      return rec.app.applicationExitCode();
    return rec.appExitCode;
  }

  public void releaseLock() throws TrackerException
  {
    trackerCommand("release_lock", 10000);
  }

  /**
   * Starts slewing the tracker with the given velocities.
   *
   * @param azimuthVelocity Azimuth velocity, at most 2.0 in magnitude.
   * @param zenithVelocity Zenith velocity, at most 2.0 in magnitude.
   * @param time Slew time; 0 slews without a time limit.
   *
   * @exception TrackerException if a value is out of range or the command fails.
   */
  public void startSlew(double azimuthVelocity, double zenithVelocity, double time)
    throws TrackerException
  {
    double maxVelocity = 2.0;
    int timeout = 10000;
    // Each velocity must be within +/-2.0. A time of 0 slews without a limit, and negative times
    // are rejected.
    if (Math.abs(azimuthVelocity) > maxVelocity || Math.abs(zenithVelocity) > maxVelocity)
      throw new TrackerException("Velocity value exceeds maximum permissible value");
    if (time < 0.0)
      throw new TrackerException("Minimum value for time is 1 second");
    if (time > 0.0)
      trackerCommand("slew " + azimuthVelocity + " " + zenithVelocity + " " + time, timeout);
    else
      trackerCommand("slew " + azimuthVelocity + " " + zenithVelocity, timeout);
  }

  public void startSlew(double azimuthVelocity, double zenithVelocity) throws TrackerException
  {
    startSlew(azimuthVelocity, zenithVelocity, 0.0);
  }

  public void stopSlew() throws TrackerException
  {
    startSlew(0.0, 0.0);
  }

  public boolean isResultReportingCapable() throws TrackerException
  {
    return isResultReportCapable;
  }

  public boolean isAdaptiveFilterCapable() throws TrackerException
  {
    return isAdaptiveFilterCapable;
  }

  /**
   * Returns the last results of the named check or application.
   *
   * @param appName One of Pointing, AngularAccuracy, ADM, HealthChecks,
   * StartupChecks or SelfCompensation.
   *
   * @exception TrackerException if the results cannot be obtained.
   */
  public ApplicationResults applicationResults(String appName) throws TrackerException
  {
    if (!isResultReportCapable)
      throw new UnsupportedFeatureException("Feature not supported");

    DataTag[] tags = new DataTag[2];
    if (appName.equalsIgnoreCase("Pointing"))
    {
      tags[0] = new DataTagUnsigned32("system.aim_it.result.value");
      tags[1] = new DataTagUnsigned32("system.aim_it.time.value");
    }
    else if (appName.equalsIgnoreCase("AngularAccuracy"))
    {
      tags[0] = new DataTagUnsigned32("system.aa_check.result.value");
      tags[1] = new DataTagUnsigned32("system.aa_check.time.value");
    }
    else if (appName.equalsIgnoreCase("ADM"))
    {
      tags[0] = new DataTagUnsigned32("system.adm_check.result.value");
      tags[1] = new DataTagUnsigned32("system.adm_check.time.value");
    }
    else if (appName.equalsIgnoreCase("HealthChecks") || appName.equalsIgnoreCase("StartupChecks")
             || appName.equalsIgnoreCase("SelfCompensation"))
      return getAppResults(appName);
    else
      throw new UnsupportedFeatureException("Feature not supported");

    Object[] output = readOneTimeData(tags);
    long result = ((Long) output[0]).longValue();
    long time = ((Long) output[1]).longValue();
    ApplicationResults results;
    // Any code other than pass or fail is reported as "Recommendation".
    switch ((int) result)
    {
      case ApplicationResultCode.PASS:
        results = new ApplicationResults("Pass", time);
        break;
      case ApplicationResultCode.FAIL:
        results = new ApplicationResults("Fail", time);
        break;
      case ApplicationResultCode.RECOMMANDATION:
        results = new ApplicationResults("Recommendation", time);
        break;
      default:
        results = new ApplicationResults("Recommendation", time);
        break;
    }
    return results;
  }

  private ApplicationResults getAppResults(String appName) throws TrackerException
  {
    if (false == appName.equalsIgnoreCase("HealthChecks") && false == appName.equalsIgnoreCase("StartupChecks")
        && false == appName.equalsIgnoreCase("SelfCompensation"))
      return new ApplicationResults("Unknown result", 0L);

    // Self compensation results come from the application record named "CompIT".
    if (appName.equalsIgnoreCase("SelfCompensation"))
      appName = "CompIT";

    AppRec rec = findAppInfo(appName);
    int exitCode = rec.appExitCode;
    if (null != rec.app)
      return rec.app.applicationResults();
    // A stopped application's stored results count only if it exited CLOSED or CANCELLED.
    // Otherwise "Unknown result" is returned.
    if (ApplicationExitCode.CLOSED != exitCode && ApplicationExitCode.CANCELLED != exitCode)
      return new ApplicationResults("Unknown result", 0L);
    if (rec.app != null)
      return rec.app.applicationResults();
    return rec.appResults;
  }

  public boolean is_1_5_WindowedSMRTargetCapable() throws TrackerException
  {
    return is_1_5_WindowedSMRTargetCapable;
  }

  public boolean is_7_8_WindowedSMRTargetCapable() throws TrackerException
  {
    return is_7_8_WindowedSMRTargetCapable;
  }

  public MPEResultsData checkADMAgainstIFM(SimplePointPairData input) throws TrackerException
  {
    double[] pt2 = input.getSecondPoint();
    double[] pt1 = input.getFirstPoint();

    // Index 2 is the distance in the (azimuth, zenith, distance) layout that
    // checkAngularAccuracyError also uses.
    return getADMError(pt1[2],pt2[2]);
  }

  /**
  Compute ADM Error and return Error Data Results
  * @param distance1 First distance
  * @param distance2 Second distance
  * @return MPEResultsData Error and Error Budget Data
  */
  private MPEResultsData getADMError(double distance1, double distance2)
  {
    double error = Math.abs(distance1 - distance2);
    double admMPE = PerformanceParameters.admMPE(distance1);
    // A ratio, not a percentage. For example error 0.003 against an MPE of 0.006 gives 0.5, which
    // passes because the error is at most the MPE.
    double errPctBdgt = error/admMPE;
    boolean isAccurate = error <= admMPE;
    return new MPEResultsData(error,admMPE,errPctBdgt,isAccurate);
  }

  /**
  Compute Angular Accuracy Error and return Error Data Results
  * @param pt1 First cartesian point
  * @param pt2 Second cartesian point
  * @return MPEResultsData Error and Error Budget Data
  */
  private MPEResultsData getAACError(double[] pt1,double[] pt2)
  {
    double[] diff = new double[]{pt1[0]-pt2[0],pt1[1]-pt2[1],pt1[2]-pt2[2]};
    double error = distanceInSpace(diff);
    // The MPE is taken at the first point's distance from the origin.
    double twoFaceMPE = PerformanceParameters.twoFaceMPE(distanceInSpace(pt1));
    double budgetPct = error/twoFaceMPE;
    boolean isAccurate = error <= twoFaceMPE;
    return new MPEResultsData(error, twoFaceMPE, budgetPct, isAccurate);
  }

/*
* Converts a spherical point to a cartesian point in place.
* @param spherePoint Spherical point (azimuth, zenith, distance)
*/
  private void pointSphereToCart(double[] spherePoint)
  {
    double aziRad   = spherePoint[0];
    double zenRad   = spherePoint[1];
    double distance = spherePoint[2];
    // Zenith is measured from the +z axis and the array is overwritten. For example azimuth 0,
    // zenith pi/2 and distance 2 give (2, 0, about 0).
    double sinZen = Math.sin(spherePoint[1]);
    spherePoint[0] = distance * Math.cos(aziRad) * sinZen;
    spherePoint[1] = distance * Math.sin(aziRad) * sinZen;
    spherePoint[2] = distance * Math.cos(zenRad);
  }

  private double distanceInSpace(double[] cartesianPt)
  {
    return Math.sqrt(cartesianPt[0]*cartesianPt[0]+cartesianPt[1]*cartesianPt[1]+cartesianPt[2]*cartesianPt[2]);
  }

  /**
  Compute Angular Accuracy Error and return Error Data Results
  * @param input Point Pair Data (1 measurement, 2 angular moves, 1 measurement)
  * @return MPEResultsData Error and Error Budget Data
  */
  public MPEResultsData checkAngularAccuracyError(SimplePointPairData input)
    throws TrackerException
  {
    double[] pt2   = input.getSecondPoint();
    double[] pt1   = input.getFirstPoint();

    pointSphereToCart(pt2);
    pointSphereToCart(pt1);

    return getAACError(pt1,pt2);
  }

  /**
  Check for self compensation no UI capability
  * @return boolean
  */
  public boolean isSelfCompensationNoUICapable() throws TrackerException
  {
    boolean selfCompensationCapability = false;
    String appName = "CompIT";
    AppRec rec = findAppInfo(appName);
    Class c = null;
    try
    {
      jarClassLoader.setAppName(appName);
      c = jarClassLoader.loadClass(rec.fullQualifiedName);
      selfCompensationCapability = isSelfCompNoUISupported(c);
    }
    catch(FtpException ftpex)
    {
    }
    catch (TrackerException | ClassNotFoundException ex)
    {
    }
    return selfCompensationCapability;
  }

  private boolean isSelfCompNoUISupported(Class appClass)
  {
    boolean result = false;
    Class superClass = null;
    try
    {
      // The capability is looked up on the superclass, not on the application class itself.
      superClass = appClass.getSuperclass();
      System.out.println("super class = " + superClass.getName());
      // A null parameter list means the no-argument method. Any exception or error, including a
      // missing method, gives false.
      superClass.getMethod("isSelfCompNoUICapable",null);
      result = true;
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    catch(Error err)
    {
      err.printStackTrace();
    }
    return result;
  }

   /**
  * Changes air temperature to hardware source
  *
  * @exception TrackerException if a tracker command failed.
  */
  public void changeAirTemperatureToHardware()
  throws TrackerException
  {
     DataTag[] tags = new DataTag[1];
     tags[0] = new DataTagUnsigned32( "weather.config.air_temperature.source" );
     Object[] newValues = {new Long( InputSelect.HARDWARE_INPUT )};
     writeOneTimeData( tags, newValues );
  }

  /**
  * Changes air pressure to hardware source
  *
  * @exception TrackerException if a tracker command failed.
  */
  public void changeAirPressureToHardware()
  throws TrackerException
  {
     DataTag[] tags = new DataTag[1];
     tags[0] = new DataTagUnsigned32( "weather.config.air_pressure.source" );
     Object[] newValues = {new Long( InputSelect.HARDWARE_INPUT )};
     writeOneTimeData( tags, newValues );
  }

  /**
  * Changes humidity to hardware source
  *
  * @exception TrackerException if a tracker command failed.
  */
  public void changeHumidityToHardware()
  throws TrackerException
  {
     DataTag[] tags = new DataTag[1];
     tags[0] = new DataTagUnsigned32( "weather.config.humidity.source" );
     Object[] newValues = {new Long( InputSelect.HARDWARE_INPUT )};
     writeOneTimeData( tags, newValues );
  }

  /**
  * Changes air temperature to manual source
  * @param temperatureValue manual temperature value
  *
  * @exception TrackerException if a tracker command failed.
  */
  public void changeAirTemperatureToManual(double temperatureValue)
  throws TrackerException
  {
     DataTag[] tags = new DataTag[2];

     if( temperatureValue > MAX_AIR_TEMP_VALUE ||
         temperatureValue < MIN_AIR_TEMP_VALUE )
         throw new TrackerException("Air Temperature value is out of bounds");

     tags[0] = new DataTagUnsigned32( "weather.config.air_temperature.source" );
     tags[1] = new DataTagDouble( "weather.config.air_temperature.manual" );
     Object[] outputValues = {new Long( InputSelect.MANUAL_INPUT ), new Double(temperatureValue)};
     writeOneTimeData( tags, outputValues );

  }

  /**
  * Changes air pressure to manual source
  * @param pressureValue manual pressure value
  *
  * @exception TrackerException if a tracker command failed.
  */
  public void changeAirPressureToManual(double pressureValue)
  throws TrackerException
  {
    DataTag[] tags = new DataTag[2];

    if( pressureValue > MAX_AIR_PRESSURE_VALUE ||
        pressureValue < MIN_AIR_PRESSURE_VALUE )
        throw new TrackerException("Air Pressure value is out of bounds");

    tags[0] = new DataTagUnsigned32( "weather.config.air_pressure.source" );
    tags[1] = new DataTagDouble( "weather.config.air_pressure.manual" );
    Object[] outputValues = {new Long( InputSelect.MANUAL_INPUT ), new Double(pressureValue)};
    writeOneTimeData( tags, outputValues );
  }

  /**
  * Changes humidity to manual source
  * @param humidityValue manual humidity value
  *
  * @exception TrackerException if a tracker command failed.
  */
  public void changeHumidityToManual(double humidityValue)
  throws TrackerException
  {
    DataTag[] tags = new DataTag[2];

    if( humidityValue > MAX_HUMIDITY_VALUE ||
        humidityValue < MIN_HUMIDITY_VALUE )
        throw new TrackerException("Humidity value is out of bounds");

    tags[0] = new DataTagUnsigned32( "weather.config.humidity.source" );
    tags[1] = new DataTagDouble( "weather.config.humidity.manual" );
    Object[] outputValues = {new Long( InputSelect.MANUAL_INPUT ), new Double(humidityValue)};
    writeOneTimeData( tags, outputValues );
  }

    /**
    * Changing the state of a keypad LED is not supported by this tracker.
    *
    * @exception TrackerException always.
    */
    public void changeLedState(int number, int LightState)
    throws TrackerException
    {
       throw new UnsupportedFeatureException("Feature not supported");
    }

 /**
 * Video is not supported by this tracker.
 *
 * @exception TrackerException always.
 */
 public VideoData[] readVideoData()
          throws TrackerException
 {
       throw new UnsupportedFeatureException("Feature not supported");
 }

 /**
 * Video is not supported by this tracker.
 *
 * @exception TrackerException always.
 */
 public void startVideo(VideoCfg videoCfg)
         throws TrackerException
 {
       throw new UnsupportedFeatureException("Feature not supported");
 }

 /**
 * Video is not supported by this tracker.
 *
 * @exception TrackerException always.
 */
 public void stopVideo()
         throws TrackerException
 {
       throw new UnsupportedFeatureException("Feature not supported");
 }

  /**
  * Gesture recognition is not supported by this tracker.
  *
  * @exception TrackerException always.
  */
  public boolean gestureRecognitionOn()
         throws TrackerException
  {
       throw new UnsupportedFeatureException("Feature not supported");
  }

  /**
  * Gesture recognition is not supported by this tracker.
  *
  * @exception TrackerException always.
  */
  public void changeGestureState(boolean action)
      throws TrackerException
  {
          throw new UnsupportedFeatureException("Feature not supported");
  }

  /**
  * Gesture recognition is not supported by this tracker.
  *
  * @exception TrackerException always.
  */
  public boolean gesturesCapable()
         throws TrackerException
  {
          throw new UnsupportedFeatureException("Feature not supported");
  }

  /**
  * Wireless capability is not reported by this tracker.
  *
  * @exception TrackerException always.
  */
  public boolean wirelessCapable()
         throws TrackerException
  {
          throw new UnsupportedFeatureException("Feature not supported");
  }

  /**
  * Video is not supported by this tracker.
  *
  * @exception TrackerException always.
  */
  public boolean videoCapable()
         throws TrackerException
  {
          throw new UnsupportedFeatureException("Feature not supported");
  }

  /**
  * Camera search is not supported by this tracker.
  *
  * @exception TrackerException always.
  */
  public void searchUsingCamera()
          throws TrackerException
  {
          throw new UnsupportedFeatureException("Feature not supported");
  }

  /**
   * Loads application classes from jars kept in the owner's jarCache, fetched either from the
   * local apps directory or from the tracker over FTP.
   */
  private static class JarClassLoader extends SecureClassLoader
  {
    private String[] jarNamesToUse = null;
    private String ipAddress = null;
    private final TrackerKeystone owner;

    public JarClassLoader(TrackerKeystone creator)
    {
      // The context class loader is the parent. By the usual delegation, loadClass asks the parent
      // first, so findClass here only sees classes the parent cannot supply.
      super(Thread.currentThread().getContextClassLoader());
      owner = creator;
    }

    /**
     * The local jar names already carry "/apps/". Tracker names are appended to the tracker's
     * address.
     */
    private void downLoadJarFiles(AppRec rec, boolean local)
      throws ClassNotFoundException, TrackerException, FtpException
    {
      String jarNames[] = null;
      int i =0;
      if(local)
        jarNames = (String[]) rec.jarFileName[JAR_FROM_LOCAL];
      else
      {
        jarNames = (String[]) rec.jarFileName[JAR_FROM_TRACKER];
        setIpAddress();
      }

      if (jarNames == null) {
        System.err.println("tmpjarnames == null");
        throw new ClassNotFoundException(
            "Application cannot be found in either local jars or in Tracker firmware");
      }
      int numJars = jarNames.length;
      JarFile jarFile = null;
      ArrayList jarFiles = new ArrayList(10);
      ArrayList jarFileNames = new ArrayList(10);

      // Download all jar files that are not cached yet
      for(i = 0; i < numJars; i++)
      {
        // Jars already in jarCache are not downloaded again. The cache is keyed by the name as
        // listed, so tracker names and "/apps/..." local names are separate entries.
        if(owner.jarCache.get(jarNames[i])== null)
        {
          jarFile = null;
          try
          {
            URL url = null;
            if(local)
            {
              url = new URL("jar:file:/"+owner.fileDirectory+jarNames[i]+"!/");
            }
            else
            {
              url = new URL("jar:ftp://factory:PASSWORD@"+ipAddress+jarNames[i]+"!/");
            }

            JarURLConnection conn = (JarURLConnection) url.openConnection();
            // Caching is turned off, so this connection's JarFile is not taken from the shared URL
            // cache and can be closed by closeCachedJars without affecting other users.
            conn.setUseCaches(false);
            conn.connect();
            jarFile = conn.getJarFile();
            jarFileNames.add(jarNames[i]);
            jarFiles.add(jarFile);
            System.out.println("Downloaded jar # " + i + " is " + jarFile.getName() + " ("+jarNames[i]+") size = " + jarFile.size());
          }
          catch(Exception ex)
          {
            // The jars this call opened are not cached, so they are closed here.
            for(int cnt = 0; cnt < jarFiles.size(); cnt++)
              try
              {
                ((JarFile)jarFiles.get(cnt)).close();
              }
              catch(IOException ioe)
              {}
            System.err.println("jar downloading error for jar name : " + jarNames[i] + " exception = " + ex.toString() + " msg = " + ex.getMessage());
            throw new ClassNotFoundException(
                "Error with JAR file downloading: " + jarNames[i]);
          }
        }
      }

      jarNamesToUse = jarNames;
      // New jars enter jarCache only after every jar of the app has opened. If one fails, the
      // catch above closes those opened in this call and the cache is unchanged.
      for(int cnt = 0; cnt < jarFileNames.size(); cnt++)
      {
        owner.jarCache.put(jarFileNames.get(cnt),jarFiles.get(cnt));
      }

      Iterator it = owner.jarCache.values().iterator();
      i = 0;
      while(it.hasNext())
      {
        jarFile = (JarFile)it.next();
        System.out.println("Jar cache # "+i+" = "+jarFile.getName() + " size = " + jarFile.size());
        i++;
      }
    }

    /**
     * Prepares the jars of the named app before loadClass; findAppInfo throws for an unknown name.
     */
    public void setAppName(String appName)
            throws ClassNotFoundException, TrackerException, FtpException
    {
      AppRec rec = owner.findAppInfo(appName);
      if(rec == null)
        throw new ClassNotFoundException(appName);

      boolean local = rec.readFromLocal;
      try
      {
        // On ClassNotFoundException from one source the other is tried. A failure there propagates
        // to the caller.
        downLoadJarFiles(rec,local);
      }
      catch (ClassNotFoundException cnfe)
      {
        // If the jar files cannot be found in one place, try the other
        downLoadJarFiles(rec,!local);
      }
    }

    @Override
    public URL getResource(String fileName)
    {
      URL result = null;
      try
      {
        boolean readUtility = false;
        if (fileName.startsWith("smx/tracker/appskeystone/utility"))
          readUtility = true;
        JarFile jarFile = null;
        String[] jars = jarNamesToUse;

        int size = jars.length;
        int jarIndex = -1;
        // Resources under smx/tracker/appskeystone/utility come from the first jar of the current
        // app whose name contains "utility". All others come from the first jar whose name lacks
        // it. Only jarNamesToUse is searched, unlike findClass and getResourceAsStream.
        for (int i=0; i<size; i++)
        {
          if (readUtility)
          {
            if (jars[i].indexOf("utility") != -1)
            {
              jarIndex = i;
              break;
            }
          }
          else
          {
            if (jars[i].indexOf("utility") == -1)
            {
              jarIndex = i;
              break;
            }
          }
        }

        // The matching jar must already be in jarCache; otherwise no URL is returned.
        if ((jarFile = (JarFile)owner.jarCache.get(jars[jarIndex])) == null)
          return null;
        result = new URL("jar:" + new File(jarFile.getName()).toURI() + "!/" + fileName);
      }
      catch(Exception e){
        System.err.println("ex = " + e.getMessage() + "\ntostr = " +e.toString());
        return null;
      }
      return result;
    }

    public InputStream getResourceAsStream(String fileName)
    {
      InputStream inputStream = null;
      try
      {
        JarFile jarFile = null;
        Iterator it = owner.jarCache.values().iterator();
        // The search covers every cached jar in the backing HashMap's order, which is unspecified.
        // If two jars hold the same entry, which one is returned is not defined. getInputStream
        // returns null for a missing entry, so the loop moves on.
        while(it.hasNext())
        {
            jarFile = (JarFile)it.next();
            inputStream = jarFile.getInputStream(new ZipEntry(fileName));
            if (inputStream != null)
              break;
        }
      }catch (IOException ie)
      {
         System.err.println("ex = " + ie.getMessage() + "\nnew getResource failed bcoz of Exception : " + ie.toString());
         inputStream = null;
      }
      return inputStream;
    }

    public Class findClass(String name)
      throws ClassNotFoundException
    {
      try
      {
        JarFile jarFile = null;
        // For example a.b.C becomes "a/b/C.class".
        String classNameAsFile = name.replace('.', '/');
        classNameAsFile += ".class";
        InputStream classStream = null;
        // Look through all cached jars
        Iterator it = owner.jarCache.values().iterator();
        while(it.hasNext())
        {
            jarFile = (JarFile)it.next();
            classStream = jarFile.getInputStream(new ZipEntry(classNameAsFile));
            if (classStream != null)
              break;
        }

        if(classStream != null)
        {
          byte[] classData = loadClassData(classStream);
          Class cls = defineClass(name, classData, 0, classData.length);

          if(cls == null) {
            throw new ClassNotFoundException(
                "Error defining class : " +
                name);
          }
          return cls;
        }
        else
        {
          throw new ClassNotFoundException(
              "No Class found by name : " + name);
        }
      }
      catch(Exception ex)
      {
        throw new ClassNotFoundException(
           "Error with JAR file accessing/reading: " +
           name);
      }
    }

    private byte[] loadClassData(InputStream classStream)
      throws IOException
    {
      byte[] buff = null;
      int size = classStream.available();
      buff = new byte[size];
      int n = classStream.read(buff, 0, size);
      while (n < size)
      {
        n += classStream.read(buff, n, (size - n));
      }
      classStream.close();
      return buff;
    }

    private void setIpAddress()
      throws FtpException
    {
      if(ipAddress != null){
        return;
      }

      byte[] ipAddressBytes = owner.ftpClient.getRemoteIPAddress().getAddress();
      int[] ip = new int[4];
      for(int i = 0; i < 4; i++)
      {
        ip[i] = ipAddressBytes[i];
        if(ip[i] < 0)
          ip[i] = ip[i] + 256;
      }
      ipAddress = ""+ip[0]+"."+ip[1]+"."+ip[2]+"."+ip[3];
    }
  }//end of JarClassLoader class

  public static class ApplicationResultCode {
    public static final int PASS = 0;
    public static final int FAIL = 1;
    public static final int RECOMMANDATION = 2;
  }

  public static class ApplicationExitCode {
    public static final int CLOSED = 0;
    public static final int CANCELLED = 1;
    public static final int RUNNING = 2;
    public static final int NEVER_RUN = 3;
    public static final int UNSUPPORTED = 4;
  }

  public static class EncoderImproveState {
    public static final int DISABLE = 0;
    public static final int ENABLE = 1;
  }

  public static class ADMVelocityCompState {
    public static final int DISABLE = 0;
    public static final int ENABLE = 1;
  }

  public static class ADMAutoAdjustState {
    public static final int DISABLE = 0;
    public static final int ENABLE = 1;
  }

  public static class OnTrackerTargetThermalCompState {
    public static final int OFF = 0;
    public static final int ON = 1;
  }

  public static class SmartWarmUpState {
    public static final int OFF = 0;
    public static final int ON = 1;
  }

  public static class PayloadThermalCompState {
    public static final int OFF = 0;
    public static final int ON = 1;
  }

  public static class AutoGainAdjustState {
    public static final int DISABLE = 0;
    public static final int ENABLE = 1;
  }

  public static class AzPostThermalCompState {
    public static final int OFF = 0;
    public static final int ON = 1;
  }

  public static class AlarmOutput {
    public static final int OFF = 0;
    public static final int ON = 1;
  }

  public static class SMART_WARMUP_STATE {
    public static final int DEFAULT = 0;
    public static final int IN_PROGRESS = 1;
    public static final int DONE = 2;
    public static final int TERMINATE = 3;
    public static final int ERROR = 4;
  }

  /**
   * Bit flags tested with & against the serial type value.
   */
  public static class TRACKER_TYPE {
    public static final int IFM = 1;
    public static final int ADM = 2;
    public static final int NO_FINE_LEVEL = 4;
    public static final int ADVANTAGE = 8;
    public static final int X = 16;
    public static final int CAMERA = 32;
    public static final int FORCE_V3 = 64;
  }

  public static class ADM_ALIGNMENT {
    public static final int PEAK = 0;
    public static final int COLINEAR = 1;
  }

  public static class ADMState {
    public static final int FINE = 0;
    public static final int COARSE = 1;
    public static final int FORCED_FINE = 2;
    public static final int FORCED_COARSE = 3;
    public static final int ERROR = 4;
  }

  public static class TrackerOrientation {
    public static final int Z_UP = 0;
    public static final int Z_DOWN = 1;
    public static final int Y_UP = 2;
    public static final int Y_DOWN = 3;
    public static final int X_DOWN = 4;
    public static final int X_UP = 5;
  }

  public static class TempSensorType {
    public static final int NONE = 0;
    public static final int AIR = 1;
    public static final int MATERIAL = 2;
  }

  public static class TargetState {
    public static final int NO_TARGET = 0;
    public static final int MARGINAL_TARGET = 1;
    public static final int TARGET_PRESENT = 2;
  }

  public static class DistanceMeasureMode {
    public static final int USER_SPECIFIED = 0;
    public static final int IFM_ONLY = 1;
    public static final int IFM_SET_BY_ADM = 2;
    public static final int ADM_ONLY = 3;
  }

  public static class TypeOfTarget {
    public static final int SMR_3_2 = 0;
    public static final int MIRROR = 1;
    public static final int SMR_1_2 = 2;
    public static final int SMR_7_8 = 3;
    public static final int SMR_USER = 4;
    public static final int SMR_3_2_WINDOWED = 5;
    public static final int SMR_7_8_WINDOWED = 6;
  }

  public static class FBSightMode {
    public static final int FRONTSIGHT = 0;
    public static final int BACKSIGHT = 1;
  }

  public static class TrackingMode {
    public static final int ON = 0;
    public static final int OFF = 1;
  }

  public static class MotorState {
    public static final int OFF = 0;
    public static final int ON = 1;
    public static final int FULL_MANUAL_CONTROL = 2;
    public static final int TORQUE_MANUAL_CONTROL = 3;
    public static final int FAILED = 4;
    public static final int NEVER_INITIALIZED = 5;
    public static final int FULL_MANUAL_FAILED = 6;
    public static final int FULL_MANUAL_NEVER_INITIALIZED = 7;
    public static final int INITIALIZING = 8;
  }

  public static class InternalTemperatureStability {
    public static final int NOT_STABLE = 0;
    public static final int STABLE = 1;
    public static final int CANNOT_DETERMINE_STABILITY = 2;
  }

  public static class ControlState {
    public static final int OFF = 0;
    public static final int ON_UNLOCKED = 1;
    public static final int ON_LOCKED = 2;
    public static final int MANUAL = 3;
    public static final int ERROR = 4;
  }

  public static class PointBeamState {
    public static final int OFF = 0;
    public static final int ON = 2;
    public static final int ERROR = 4;
  }

  public static class AlarmSelect {
    public static final int NONE = 0;
    public static final int DEVIATION = 1;
    public static final int HIGH = 2;
    public static final int LOW = 3;
  }

  public static class InputSelect {
    public static final int NO_SELECTION = 0;
    public static final int HARDWARE_INPUT = 1;
    public static final int MANUAL_INPUT = 2;
  }

  /**
   * Bit flags; the statuses from several tags are ORed and tested bit by bit.
   */
  public static class StatusBits {
    public static final int DATA_ERROR = 1;
    public static final int DATA_INACCURATE = 2;
    public static final int DATA_HARDWARE_ERROR = 4;
    public static final int DATA_HARDWARE_INACCURATE = 8;
    public static final int DATA_NOT_COMPENSATED = 16;
    public static final int DATA_NOT_INITIALIZED = 32;
    public static final int DATA_MANUAL = 64;
    public static final int DATA_DISABLED = 128;
    public static final int DATA_DEFAULT = 256;
    public static final int DATA_SUPPORTING_DATA_INACCURATE = 512;
    public static final int DATA_SUPPORTING_DATA_ERROR = 1024;
    public static final int DATA_ADAPTIVE_SAMPLING_INVALID = 4096;
  }

} // end of class
