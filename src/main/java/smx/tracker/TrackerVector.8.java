package smx.tracker;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.SecureClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import smx.ftp.Ftp;
import smx.ftp.FtpException;

public class TrackerVector implements TrackerInterface
{
  // 
  // Local data
  //

  private Ftp ftpClient = null;
  private String fileDirectory = "";
  private Map jarCache = Collections.synchronizedMap(new HashMap(500));

  boolean generalVideoFlag = false;
  boolean videoInProgress = false;

  private Socket videoSocket;
  private ServerSocket videoServerSocket;
  private InputStream videoRawInput;
  private DataInputStream videoInputStream;

  
 
  // 
  // Video stuff
  //

  private synchronized void localStopVideo(boolean disconnect) throws TrackerException
  {
    if (!isConnected())
      throw new NotConnectedException();
    if (videoInProgress)
      try
      {
        ftpClient.command("video",10000);
        videoInProgress = false;
        generalVideoFlag = false;
        cleanupVideoSockets();
        
      }
      catch (FtpException e)
      {
        throw convertFtpExc(e);
      }
  }

  private int beginVideoTransfer(Ftp ftpClient)
    throws TrackerException
  {

    int status = 9;

    // Are we sending video already?
    if ((null != videoSocket) || (videoInProgress))
    {
      throw new InterfaceBusyException("Video data transmission in progress");
    }
    else
    {
      // Open server socket and send our location to the tracker
      try
      {
        // for Video send IP address to tracker
        videoServerSocket = new ServerSocket(0, 1);
        byte[] ipAddress = ftpClient.getIPAddress().getAddress();
        int[] ipOctets = new int[4];
        for (int i = 0; i < 4; i++)
        {
          // Treat the byte as unsigned
          ipOctets[i] = ipAddress[i];
          if (ipOctets[i] < 0) ipOctets[i] += 256;
        }
        int localPort = videoServerSocket.getLocalPort();
        status = ftpClient.command("video " +
                                   ipOctets[0] + "," +
                                   ipOctets[1] + "," +
                                   ipOctets[2] + "," +
                                   ipOctets[3] + "," +
                                   localPort / 256 + "," +
                                   localPort % 256,
                                   10000);

        try
        {
          videoServerSocket.setSoTimeout(10000);
          videoSocket = videoServerSocket.accept();
          videoSocket.setReceiveBufferSize(64 * 1024);
        }
        catch (IOException e)
        {
          throw new TrackerException("video problem");
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    return status;
  }

  public VideoData[] readVideoData() throws TrackerException
  {
    VideoData theVideoData = null;

    if (false == videoInProgress)
      return null;
    try
    {
    // Make these streams when we need them
    if ((null == videoRawInput) && (null == videoInputStream))
    {
      videoRawInput = videoSocket.getInputStream();
      videoInputStream = new DataInputStream(videoRawInput);
    }
    {
      long videoHeaderInt = 0;
      long dataSize = 0;
      long videoTimestamp = 0;
      int videoType;
      int totalVideoDataSize = 0;

      ByteBuffer videoImage = null;
      byte[] videoByteArray = null;

      String hexInt = "";
      Runtime runTme = Runtime.getRuntime();
      long maxMemory = runTme.maxMemory();
      long totalMemory = runTme.totalMemory();
      long freeMemory = runTme.freeMemory();

        // Skip ahead to the next frame header
        while (true)
        {

          videoHeaderInt = videoInputStream.readInt() & 0xFFFFFFFFL;

          hexInt = Long.toHexString(videoHeaderInt);
            if (hexInt.equalsIgnoreCase("12345678"))
            {
              videoType = VideoData.VIDEO_TYPE;
              break;
            }
            if (hexInt.equalsIgnoreCase("12345679") || hexInt.equalsIgnoreCase("1234567A"))
            {
              videoType = VideoData.TARGET_TYPE;
              break;
            }
          }

        dataSize = videoInputStream.readInt() & 0xFFFFFFFFL;
        if (VideoData.VIDEO_TYPE == videoType)
        {}
        videoTimestamp = videoInputStream.readInt() & 0xFFFFFFFFL;

        if ((dataSize > Integer.MAX_VALUE) ||
            (dataSize > maxMemory - (totalMemory - freeMemory)))
        {
          throw new IOException("Video frame size out of range: " + dataSize);
        }

        int buffSize = (int) dataSize;

        videoImage = ByteBuffer.allocate(buffSize);

        int sizeLeft = buffSize - totalVideoDataSize;
       videoByteArray = videoImage.array();
        // Read the frame in chunks of at most 1200 bytes
        do
        {
          int boundedSizeLeft = (sizeLeft > 1200 ? 1200 : sizeLeft);
          int bytesRead = videoInputStream.read(videoByteArray, totalVideoDataSize, boundedSizeLeft);
          if (bytesRead < 0)
          {
            throw new EOFException("Video stream ended inside a frame");
          }
          totalVideoDataSize += bytesRead;
          sizeLeft = buffSize - totalVideoDataSize;
        }
        while (totalVideoDataSize < dataSize);

        CharBuffer aCharBuffer = Charset.forName("ISO-8859-1").decode(videoImage);

        String STILL_DESCRIPT = "";
        if (VideoData.TARGET_TYPE == videoType)
        {
          STILL_DESCRIPT = new String(aCharBuffer.array());
        }
        else
        {
          STILL_DESCRIPT = "";
        }

        double sensorRotation = 0;

        theVideoData = new VideoData(sensorRotation, videoByteArray,
            aCharBuffer.array(), videoType, new Long(dataSize),
            new Long(videoTimestamp));

        videoImage.clear();

        if ((0 == totalVideoDataSize - (int) dataSize) && (0 != sizeLeft))
        {}
    }
    }
    catch (IOException e)
    {
      throw new TrackerException("Video IO Exception");
    }
    catch (NullPointerException e)
    {
      if (videoInProgress)
      {
        throw new TrackerException("Video Socket Null Exception");
      }
      else
      {
        e.printStackTrace();
        throw new TrackerException("Video already stopped. No Video to show.");
      }
    }

    return new VideoData[]
    {
      theVideoData
    };
  }

  JarFile getJarFile(String jarName)
  {
    if ((null == jarCache) || (jarCache.isEmpty()))
      return null;
    Object[] names = jarCache.keySet().toArray();
    for (int i = 0; i < names.length; i++)
    {
      if (((String) names[i]).toLowerCase().endsWith(jarName.toLowerCase()))
        return (JarFile)jarCache.get(names[i]);
    }
    return null;
  }
  
  
  //
  // Gestures on/off
  //
  public static class GestureRecognitionMode
  {
    public static final int ON = 1;
    public static final int OFF = 0;
  }

  public void changeGestureState(boolean setStateOn) throws TrackerException
  {
    trackerCommand("gesture_ctrl " + (setStateOn ? "on" : "off"), 6000);
  }

  public boolean gestureRecognitionOn() throws TrackerException
  {
    return ((Long) readOneTimeData(new DataTag[]
    {
      new DataTagUnsigned32("target_camera.gesture_mode")
    })[0]).intValue() == GestureRecognitionMode.ON;
  }

  public boolean wirelessCapable() throws TrackerException
  {
    return (((Long) readOneTimeData(new DataTag[]
    {
      new DataTagUnsigned32("system.serial_type.value")
    })[0]).intValue() & TrackerCapabilities.WIRELESS) == 0 ? false : true;
  }

  public boolean videoCapable() throws TrackerException
  {
    return (((Long) readOneTimeData(new DataTag[]
    {
      new DataTagUnsigned32("system.serial_type.value")
    })[0]).intValue() & TrackerCapabilities.VIDEO) == 0 ? false : true;
  }

  public boolean gesturesCapable() throws TrackerException
  {
    return (((Long) readOneTimeData(new DataTag[]
    {
      new DataTagUnsigned32("system.serial_type.value")
    })[0]).intValue() & TrackerCapabilities.GESTURES) == 0 ? false : true;
  }

  public static class TrackerCapabilities
  {
    public static final int WIRELESS = 1;
    public static final int VIDEO = 4;
    public static final int GESTURES = 8;
  }

  // External methods
  public void searchUsingCamera() throws TrackerException
  {
    if (!videoCapable())
      throw new TrackerException("Video disabled. Camera search not supported");
    Object[] results = readOneTimeData(new DataTag[]
    {
      new DataTagDouble("target_camera.diag.center_smr.x.value"),
      new DataTagDouble("target_camera.diag.center_smr.y.value"),
      new DataTagUnsigned32("target_camera.diag.tgt_count.registered") // Found
          // targets
          // 
    });
    double x = ((Double) results[0]).doubleValue();
    double y = ((Double) results[1]).doubleValue();
    long tgtCount = ((Long) results[2]).longValue();
    
    if ((Double.isNaN(x)) || (Double.isNaN(y)) || (0 == x) || (0 == y) ||
        (tgtCount < 1))
      throw new TrackerException("No target in field of view");
    
    int searchTime = 10000;
    trackerCommand("force_gesture  " + x + " " + y,searchTime);
 
    try
    {
      Thread.sleep( 2000 );
    }
    catch ( InterruptedException ex )
    {
    } 
    
     
    int tries = 10;
    for (int i = 0; i < tries; ++i)
    {
      if (targetPresent())
        return;
      try
      {
        Thread.sleep( (searchTime) / tries );
      }
      catch ( InterruptedException ex )
      {
      } 
    }
    if (!targetPresent())
      throw new TrackerException("Cameras failed to find target");
  }

  // check for the following conditions:
  // 1. motor state must be ON.
  // 2. PSD status must not have bit 0x20 set.
  // 3. neither the Azimuth nor the Zenith encoder status may have
  // bit 0x01 or bit 0x20 set.
  private boolean customInitialized() throws TrackerException
  {
    Object[] results = readOneTimeData(new DataTag[]
    {
      new DataTagUnsigned32("servo.motor_state.current"),
      new DataTagUnsigned16("position_device.psd.raw.a.status"),
      new DataTagUnsigned16("position_device.azimuth_encoder.reading.status"),
      new DataTagUnsigned16("position_device.zenith_encoder.reading.status")
    });
    
    if (((Long) results[0]).longValue() != MotorState.ON)
      return false;
    
    if ((((Integer) results[1]).intValue() & StatusBits.DATA_NOT_INITIALIZED) != 0)
      return false;

    if ((((Integer) results[2]).intValue() & StatusBits.DATA_ERROR) != 0 ||
        (((Integer) results[2]).intValue() & StatusBits.DATA_NOT_INITIALIZED) != 0)
      return false;

    if ((((Integer) results[3]).intValue() & StatusBits.DATA_ERROR) != 0 ||
        (((Integer) results[3]).intValue() & StatusBits.DATA_NOT_INITIALIZED) != 0)
      return false;

    return true;
  }
  
  // Nested classes
  private class AppRec
  {
    public String appName;
    public String fullQualifiedName;
    public Object[] jarFileName;
    public TrackerApp app;
    public boolean readFromLocal = false;
    public int appExitCode;
    public ApplicationResults appResults;

    public AppRec(String appName, String fullQualifiedName,
        Object[] jarFileName, boolean loc)
    {
      this.appName = appName;
      this.fullQualifiedName = fullQualifiedName;
      this.jarFileName = jarFileName;
      readFromLocal = loc;
      appExitCode = ApplicationExitCode.NEVER_RUN;
      app = null;
      appResults = new ApplicationResults("Unknown result", 0L);
    }

    public void set(TrackerApp app)
    {
      this.app = app;
      appExitCode = ApplicationExitCode.RUNNING;
    }

    public void clear()
    {
      try
      {
        if (null != app)
        {
          appExitCode = app.applicationExitCode();
          appResults = app.applicationResults();
        }
      }
      catch (TrackerException e)
      {
      }
      app = null;
    }

    public boolean isSet()
    {
      return app != null;
    }
  }

  private static class JarClassLoader extends SecureClassLoader
  {
    private final TrackerVector owner;
    private String[] jarNamesToUse;
    private String ipAddress;

    public JarClassLoader(TrackerVector aOwner)
    {
      super(Thread.currentThread().getContextClassLoader());
      owner = aOwner;
      jarNamesToUse = null;
      ipAddress = null;
    }

    // Makes sure the JAR file(s) needed to run the specified application
    // are in the cache; missing ones are read either from the tracker or
    // from the local directory
    private void downLoadJarFiles(AppRec anAppRec, boolean isLocal) throws
        ClassNotFoundException, TrackerException, FtpException
    {
      ZipFile jarFile = null;
      String[] tmpjarnames;
      if (isLocal)
      {
        tmpjarnames = (String[]) anAppRec.jarFileName[1];
      }
      else
      {
        tmpjarnames = (String[]) anAppRec.jarFileName[0];
        setIpAddress();
      }
      URL jarUrl;
      if (tmpjarnames == null)
      {
        System.err.println("tmpjarnames == null");
        throw new ClassNotFoundException(
            "Application cannot be found in either local jars or in Tracker firmware");
      }
      int qttyJars = tmpjarnames.length;
      // names and jar files to be added to the cache
      ArrayList jars = new ArrayList(10);
      ArrayList strings = new ArrayList(10);
      for (int i = 0; i < qttyJars; i++)
      {
        // Make sure this jar file isn't already there
        JarFile tmp = (JarFile) owner.jarCache.get(tmpjarnames[i]);
        // If this file already exists, skip it
        if (tmp != null)
        {
          continue;
        }
        else
        {
          // We haven't seen this jar file before, so let's get it
          jarFile = null;
          try
          {
            if (isLocal)
            {
              jarUrl = new URL("jar:file:/" + owner.fileDirectory +
                               tmpjarnames[i] + "!/");
            }
            else
            {
              jarUrl = new URL("jar:ftp://USERNAME:PASSWORD@" + ipAddress +
                               tmpjarnames[i] + "!/");
            }
            JarURLConnection connect = (JarURLConnection) jarUrl.openConnection();
            connect.setUseCaches(false);
            connect.connect();
            jarFile = connect.getJarFile();
            strings.add(tmpjarnames[i]);
            jars.add(jarFile);
            System.out.println("Downloaded jar # " + i + " is " +
                               jarFile.getName() + " (" + tmpjarnames[i] +
                               ") size = " + jarFile.size());
          }
          catch (Exception e)
          {
            System.err.println("jar downloading error for jar name : " +
                               tmpjarnames[i] + " exception = " +
                               e.toString() + " msg = " + e.getMessage());
            throw new ClassNotFoundException(
                "Error with JAR file downloading: " + tmpjarnames[i]);
          }
        }
      }
      jarNamesToUse = tmpjarnames; // This is the set we're using for this app
      // Add these jar files to our cache
      for (int i = 0; i < strings.size(); i++)
      {
        owner.jarCache.put(strings.get(i), jars.get(i));
      }

      Iterator it = owner.jarCache.values().iterator();
      int i = 0;

      while (it.hasNext())
      {
        JarFile file = (JarFile) it.next();
        System.out.println("Jar cache # " + i + " = " + file.getName() +
                           " size = " + file.size());
        i++;

      }

    }

    public void setAppName(String anAppName) throws ClassNotFoundException,
    TrackerException, FtpException
    {

      AppRec anAppRec = owner.findAppInfo(anAppName);

      if (anAppRec == null)
        throw new ClassNotFoundException(anAppName);
      boolean usingLocal = anAppRec.readFromLocal;

      // download jar files either from Tracker or from local computer
      try
      {
        downLoadJarFiles(anAppRec, usingLocal);
      }
      catch (ClassNotFoundException ex)
      {
        downLoadJarFiles(anAppRec, !usingLocal);
      }
    }

    // This method is used to locate resources
    // such as strings, media, other's files etc. included
    // in an application jar file
    public URL getResource(String anEntry)
    {
      try
      {
        boolean seekUtilsJar = false;
        if (anEntry.startsWith("smx/tracker/appskeystone/utility"))
        {
          seekUtilsJar = true;
        }

        JarFile jarFile = null;
        for (int i = 0, length = jarNamesToUse.length; i < length; i++)
        {
          // utility resources come from the utility jar, all others from a non-utility jar
          boolean jarFound = (seekUtilsJar) ? (jarNamesToUse[i].indexOf(
              "utility") != -1) : (jarNamesToUse[i].indexOf("utility") == -1);
          if (!jarFound)
          {
            continue;
          }
          else
          {
            jarFile = (JarFile) owner.jarCache.get(jarNamesToUse[i]);
            break;
          }
        }
        if (null == jarFile)
        {
          return null;
        }
        else
        {
          return new URL("jar:file:/" + jarFile.getName() + "!/" + anEntry);
        }
      }
      catch (Exception ee)
      {
        System.err.println("ex = " + ee.getMessage() + "\ntostr = " +
                           ee.toString());
        return null;
      }

    }

    // This method is used to locate resources
    // such as strings, media, other's files etc. included
    // in an application jar file
    public InputStream getResourceAsStream(String anEntry)
    {
      try
      {
        JarFile jarFile = null;
        ZipEntry jarEntryTmp = null;
        InputStream jarInStream = null;
        for (Iterator it = owner.jarCache.values().iterator(); it.hasNext(); )
        {
          jarFile = (JarFile) it.next();
          jarEntryTmp = new ZipEntry(anEntry);
          jarInStream = jarFile.getInputStream(jarEntryTmp);
          if (null != jarInStream)
          {
            break;
          }
        }
        if (null == jarInStream)
        {
          return null;
        }
        else
        {
          return jarInStream;
        }
      }
      catch (IOException e1)
      {
        System.err.println("ex = " + e1.getMessage() +
        "\nnew getResource failed bcoz of Exception : " + e1.toString());
        return null;
      }
    }

    // Only findClass() is overridden, not loadClass()
    public Class findClass(String className) throws ClassNotFoundException
    {
      InputStream in = null;
      ZipEntry jarEntryTmp = null;
      JarFile jarFile = null;
      String entryName = null;
      byte[] data = null;
      Class outCl = null;
      try
      {
        //  replace all dots in class' name to single slash and append ".class"
        entryName = className.replace('.', '/') + ".class";
        //  search JAR files whether it contains a zip entry with the name
        for (Iterator it = owner.jarCache.values().iterator(); it.hasNext(); )
        {
          jarFile = (JarFile) it.next();
          jarEntryTmp = new ZipEntry(entryName);
          in = jarFile.getInputStream(jarEntryTmp);
          if (null != in)
          {
            break;
          }
        }

        // if we read ZIP's entry, so convert all it's content to byte array
        if (null == in)
        {
          throw new ClassNotFoundException(
              "No Class found by name : " + className);
        }
        else
        {
          data = loadClassData(in);
        }

        // define the class from the bytes read
        outCl = defineClass(className, data, 0, data.length);

        if (null == outCl)
        {
          throw new ClassNotFoundException("Error defining class : " +
                                           className);
        }
      }
      catch (Exception ee)
      {
        throw new ClassNotFoundException(
            "Error with JAR file accessing/reading: " + className);
      }
      return outCl;
    }


    // reading whole stream to a byte array

    private byte[] loadClassData(InputStream in) throws IOException
    {
      int dataSize = in.available();
      byte[] classData = new byte[dataSize];
      int offset = 0;
      int readed = in.read(classData, offset, dataSize);
      while ( (offset + readed) < dataSize)
      {
        offset += readed;
        readed = in.read(classData, offset, dataSize - offset);
      }
      in.close();
      return classData;
    }

    // Get the tracker's IP address via the FTP client
    private void setIpAddress() throws FtpException
    {
      if (null != ipAddress)
      {
        return; // done already
      }

      byte[] remoteAddress = owner.ftpClient.getRemoteIPAddress().getAddress();
      int[] ipOctets = new int[4];
      for (int i = 0; i < 4; i++)
      {
        // Treat the byte as unsigned
        ipOctets[i] = remoteAddress[i];
        if (ipOctets[i] < 0) ipOctets[i] += 256;
      }
      ipAddress = ipOctets[0] + "." +
                  ipOctets[1] + "." +
                  ipOctets[2] + "." +
                  ipOctets[3];

    }

  }

  public static class ApplicationResultCode
  {
    public static final int PASS = 0;
    public static final int FAIL = 1;
    public static final int RECOMMANDATION = 2;
  }

  public static class ApplicationExitCode
  {
    public static final int CLOSED = 0;
    public static final int CANCELLED = 1;
    public static final int RUNNING = 2;
    public static final int NEVER_RUN = 3;
    public static final int UNSUPPORTED = 4;
  }

  public static class EncoderImproveState
  {
    public static final int DISABLE = 0;
    public static final int ENABLE = 1;
  }

  public static class ADMVelocityCompState
  {
    public static final int DISABLE = 0;
    public static final int ENABLE = 1;
  }

  public static class ADMAutoAdjustState
  {
    public static final int DISABLE = 0;
    public static final int ENABLE = 1;
  }

  public static class OnTrackerTargetThermalCompState
  {
    public static final int OFF = 0;
    public static final int ON = 1;

  }

  public static class SmartWarmUpState
  {
    public static final int OFF = 0;
    public static final int ON = 1;

  }

  public static class PayloadThermalCompState
  {
    public static final int OFF = 0;
    public static final int ON = 1;

  }

  public static class AutoGainAdjustState
  {
    public static final int DISABLE = 0;
    public static final int ENABLE = 1;
  }

  public static class AzPostThermalCompState
  {
    public static final int OFF = 0;
    public static final int ON = 1;

  }

  public static class AlarmOutput
  {
    public static final int OFF = 0;
    public static final int ON = 1;

  }

  public static class SMART_WARMUP_STATE
  {
    public static final int DEFAULT = 0;
    public static final int IN_PROGRESS = 1;
    public static final int DONE = 2;
    public static final int TERMINATE = 3;
    public static final int ERROR = 4;
  }

  public static class TRACKER_TYPE
  {
    public static final int VANTAGE = 2;
  }

  public static class ADM_ALIGNMENT
  {

    public static final int PEAK = 0;
    public static final int COLINEAR = 1;

  }

  public static class ADMState
  {
    public static final int FINE = 0;
    public static final int COARSE = 1;
    public static final int FORCED_FINE = 2;
    public static final int FORCED_COARSE = 3;
    public static final int ERROR = 4;

  }

  public static class TrackerOrientation
  {
    public static final int Z_UP = 0;
    public static final int Z_DOWN = 1;
    public static final int Y_UP = 2;
    public static final int Y_DOWN = 3;
    public static final int X_DOWN = 4;
    public static final int X_UP = 5;

  }

  public static class TempSensorType
  {
    public static final int NONE = 0;
    public static final int AIR = 1;
    public static final int MATERIAL = 2;

  }

  public static class TargetState
  {
    public static final int NO_TARGET = 0;
    public static final int MARGINAL_TARGET = 1;
    public static final int TARGET_PRESENT = 2;

  }

  public static class DistanceMeasureMode
  {
    public static final int USER_SPECIFIED = 0;
    public static final int IFM_ONLY = 1;
    public static final int IFM_SET_BY_ADM = 2;
    public static final int ADM_ONLY = 3;
  }

  public static class TypeOfTarget
  {
    public static final int SMR_3_2 = 0;
    public static final int MIRROR = 1;
    public static final int SMR_1_2 = 2;
    public static final int SMR_7_8 = 3;
    public static final int SMR_USER = 4;
    public static final int SMR_3_2_WINDOWED = 5;
    public static final int SMR_7_8_WINDOWED = 6;

  }

  public static class FBSightMode
  {
    public static final int FRONTSIGHT = 0;
    public static final int BACKSIGHT = 1;

  }

  public static class TrackingMode
  {
    /**
         *Tracking mode On
         */
        public static final int ON = 0; 
    /**
         *Tracking mode OFF
         */
    public static final int OFF = 1; 

  }

  public static class MotorState
  {
    /**
         *Motor state OFF
         */
        public static final int OFF = 0; 
    /**
         *Motor State ON
         */
    public static final int ON = 1; 
    /**
         *Motor State FULL MANUAL CONTROL
         */
    public static final int FULL_MANUAL_CONTROL = 2; 
    /**
         *Motor State TORQUE MANUAL CONTROL
         */
    public static final int TORQUE_MANUAL_CONTROL = 3; 
    /** 
     * Motor State Failed
     */
    public static final int FAILED = 4; 
    /** 
     * Motor State Never Initiallized
     */
    public static final int NEVER_INITIALIZED = 5; 
    /** 
     * Motor State Full Manual Failed
     */
    public static final int FULL_MANUAL_FAILED = 6; 
    /** 
     * Motor State Full Manual Never Initialized
     */
    public static final int FULL_MANUAL_NEVER_INITIALIZED = 7; 
        /**
         * Motor State Initializing
         */
        public static final int INITIALIZING = 8; 
    
  }

  public static class InternalTemperatureStability
  {
    /**
     *Internal temperature state is not stable.
     */
    public static final int NOT_STABLE = 0; 
    /** 
      *Internal temperature state is stable. */

    public static final int STABLE = 1; 
    /** 
     * Cannot determine if internal temperature state is stable.
     */

    public static final int CANNOT_DETERMINE_STABILITY = 2; 
  }

  public static class ControlState
  {
    public static final int OFF = 0;
    public static final int ON_UNLOCKED = 1;
    public static final int ON_LOCKED = 2;
    public static final int MANUAL = 3;
    public static final int ERROR = 4;

  }

  public static class PointBeamState
  {
    public static final int OFF = 0;
    public static final int ON = 2;
    public static final int ERROR = 4;

  }

  public static class AlarmSelect
  {
    public static final int NONE = 0;
    public static final int DEVIATION = 1;
    public static final int HIGH = 2;
    public static final int LOW = 3;

  }

  public static class InputSelect
  {
    public static final int NO_SELECTION = 0;
    public static final int HARDWARE_INPUT = 1;
    public static final int MANUAL_INPUT = 2;

  }

  public static class StatusBits
  /** 
   * Status bit masks; use "and" on a status to test a bit
   */

  {

    public static final int DATA_ERROR = 0x1; // There's a problem
    // with this data

    public static final int DATA_INACCURATE = 0x0002;

    public static final int DATA_HARDWARE_ERROR = 0x0004;

    public static final int DATA_HARDWARE_INACCURATE = 0x0008;

    public static final int DATA_NOT_COMPENSATED = 0x0010;

    public static final int DATA_NOT_INITIALIZED = 0x0020;

    public static final int DATA_MANUAL = 0x0040;

    public static final int DATA_DISABLED = 0x0080;

    public static final int DATA_DEFAULT = 0x0100;

    public static final int DATA_SUPPORTING_DATA_INACCURATE = 0x0200;

    public static final int DATA_SUPPORTING_DATA_ERROR = 0x0400;

  }

}
