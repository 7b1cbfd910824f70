package smx.tracker;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.JFrame;

import smx.ftp.Ftp;
import smx.ftp.FtpException;

public class TrackerVector implements TrackerInterface {

  private Ftp ftpClient = null;
  private LinkedList maintainApp = null; // AppRecs of the known applications
  private JarClassLoader jarClassLoader = null;
  private boolean initialLocalAppValueSet = false;
  private boolean loadingLocalApp = false;

  // Keeps track of an application; the actual app reference is set when the application is invoked.
  private class AppRec {

    public String appName;
    public String fullQualifiedName;
    public Object[] jarFileName;
    public TrackerApp app;
    public boolean readFromLocal = false;
    public int appExitCode = 3;
    public ApplicationResults appResults;

    public AppRec(String name, String qualifiedName, Object[] jarFiles, boolean fromLocal) {
      appName = name;
      fullQualifiedName = qualifiedName;
      jarFileName = jarFiles;
      readFromLocal = fromLocal;
      app = null;
      appResults = new ApplicationResults("Unknown result", 0L);
    }

    public void set(TrackerApp newApp) {
      app = newApp;
      appExitCode = 2;
    }

    public void clear() {
      try {
        if (app != null) {
          appExitCode = app.applicationExitCode();
          appResults = app.applicationResults();
        }
      } catch (TrackerException e) {
      }
      app = null;
    }

    public boolean isSet() {
      return (app != null ? true : false);
    }
  }

  public synchronized void writeOneTimeData(DataTag[] dp, Object[] values) throws TrackerException {
    TrackerException trkEx = null;

    readyForCommand();

    // Write list of data points in single time format
    writeOneTimePoints(dp);

    // Start file transfer
    try {
      int cmpltn = ftpClient.sendStart("\\data\\singlbin.dat");
      if (150 != cmpltn) {
        throw exceptionFromResponse(ftpClient, cmpltn);
      }
    } catch (FtpException e) {
      throw convertFtpExc(e);
    }

    // Get the type code of each data point
    int[] typeCodes = createTypeList(dp);

    try {
      // Send the data
      try {
        for (int i = 0; i < dp.length; i++) {
          writeDataElement(values[i], typeCodes[i]);
        }
      } catch (FtpException e) {
        trkEx = convertFtpExc(e);
      }

    } finally {
      // end file transfer
      //
      // Note: if an FtpException was thrown, it may be because the server
      //   interrupted the transfer.  In any case, the FTP ended with sendEnd
      //   no matter what, so the connection is in a synchronized state.
      //   The server will also send a termination response, so we should
      //   get that.
      try {
        int cmpltn = ftpClient.sendEnd(10000);
        if (226 != cmpltn) {
          trkEx = exceptionFromResponse(ftpClient, cmpltn);
        }
      } catch (FtpException ee) {
        if (null == trkEx) {
          trkEx = convertFtpExc(ee);
        }
      }
    }

    if (null != trkEx) {
      throw trkEx;
    }
  }

  private void writeDataElement(Object value, int typCode) throws FtpException {
    switch (typCode) {
      case 1:
        byte sb;
        sb = (byte) (((Short) value).shortValue() & 0x00FF);
        ftpClient.sendByte(sb);
        ftpClient.sendByte((byte) 0);        // pad to 2 bytes
        ftpClient.sendUnsignedShort(0);      // pad to 4 bytes
        ftpClient.sendUnsignedInt(0);        // pad to 8 bytes
        break;
      case 2:
        ftpClient.sendUnsignedShort(((Integer) value).intValue());
        ftpClient.sendUnsignedShort(0);      // pad to 4 bytes
        ftpClient.sendUnsignedInt(0);        // pad to 8 bytes
        break;
      case 3:
        ftpClient.sendUnsignedInt(((Long) value).longValue());
        ftpClient.sendUnsignedInt(0);        // pad to 8 bytes
        break;
      case 4:
        ftpClient.sendDouble(((Double) value).doubleValue());
        break;
    }
  }

  public synchronized Object[] readOneTimeData(DataTag[] dp) throws TrackerException {
    TrackerException trkEx = null;

    readyForCommand();

    // Write list of data points in single time format
    writeOneTimePoints(dp);

    Object[] vals = new Object[dp.length];

    // Get the type code of each data point
    int[] typeCodes = createTypeList(dp);

    // Expect file transfer
    //
    try {
      int cmpltn = ftpClient.receiveStart("\\data\\singlbin.dat");
      if (150 != cmpltn) {
        throw exceptionFromResponse(ftpClient, cmpltn);
      }
    } catch (FtpException e) {
      throw convertFtpExc(e);
    }

    try {
      // Receive the data into the values objects
      try {
        for (int i = 0; i < dp.length; i++) {
          vals[i] = readDataElement(ftpClient, typeCodes[i]);
        }
      } catch (FtpException e) {
        trkEx = convertFtpExc(e);
      }

    } finally {
      // end file transfer
      //
      // Note: if an FtpException was thrown, it may be because the server
      //   interrupted the transfer.  In any case, the FTP ended with receiveEnd
      //   no matter what, so the connection is in a synchronized state.
      //   The server will also send a termination response, so we should
      //   get that.
      try {
        int cmpltn = ftpClient.receiveEnd();
        if (226 != cmpltn) {
          trkEx = exceptionFromResponse(ftpClient, cmpltn);
        }
      } catch (FtpException ee) {
        if (null == trkEx) {
          trkEx = convertFtpExc(ee);
        }
      }
    }

    if (null != trkEx) {
      throw trkEx;
    }
    return vals;
  }

  private void writeOneTimePoints(DataTag[] dp) throws TrackerException {
    TrackerException trkEx = null;

    // Start file transfer
    try {
      int cmpltn = ftpClient.sendStart("\\data\\single.arg");
      if (cmpltn != 150) {
        throw exceptionFromResponse(ftpClient, cmpltn);
      }
    } catch (FtpException e) {
      throw convertFtpExc(e);
    }

    try {
      // Send the data
      try {
        for (int i = 0; i < dp.length; i++) {
          ftpClient.sendLine(dp[i].getName());
        }
      } catch (FtpException e) {
        trkEx = convertFtpExc(e);
      }

    } finally {
      // end file transfer
      try {
        int cmpltn = ftpClient.sendEnd(10000);
        if (cmpltn != 226 && trkEx == null) {
          trkEx = exceptionFromResponse(ftpClient, cmpltn);
        }
      } catch (FtpException ee) {
        if (trkEx == null) {
          trkEx = convertFtpExc(ee);
        }
      }
    }

    if (trkEx != null) {
      throw trkEx;
    }
  }

  private Object readDataElement(Ftp ftp, int typCode) throws FtpException {
    Number receivedNum = null;
    switch (typCode) {
      case 1:
        short sb;
        sb = (short) (ftp.receiveByte());
        sb = (short) (sb & 0x00FF);
        receivedNum = new Short(sb);
        ftp.receiveSkip(7); // skip pad to 8 bytes
        break;
      case 2:
        receivedNum = new Integer(ftp.receiveUnsignedShort());
        ftp.receiveSkip(6); // skip pad to 8 bytes
        break;
      case 3:
        receivedNum = new Long(ftp.receiveUnsignedInt());
        ftp.receiveSkip(4); // skip pad to 8 bytes
        break;
      case 4:
        receivedNum = new Double(ftp.receiveDouble());
        break;
    }

    return receivedNum;
  }

  // Query methods

  public boolean connected() throws TrackerException {
    return isConnected();
  }

  public boolean targetPresent() throws TrackerException {
    DataTag[] tagList = {new DataTagUnsigned32("target.state")};
    Object[] tagValues = readOneTimeData(tagList);

    return ((Long) tagValues[0]).intValue() == 2;
  }

  public boolean targetLocationValid() throws TrackerException {
    DataTag[] tagList = {
      // Want to ensure that we have accurate data
      new DataTagUnsigned16("target.corrected.azimuth.status"),
      new DataTagUnsigned16("target.corrected.zenith.status"),
      new DataTagUnsigned16("target.corrected.distance.status")
    };

    Object tagValues[] = readOneTimeData(tagList);

    return (((Integer) tagValues[0]).intValue() == 0)
      && (((Integer) tagValues[1]).intValue() == 0)
      && (((Integer) tagValues[2]).intValue() == 0);
  }

  public boolean motorsOn() throws TrackerException {
    DataTag[] tagList = {
      new DataTagUnsigned32("servo.motor_state.current")
    };
    Object[] tagValues = readOneTimeData(tagList);

    return (((Long) tagValues[0]).intValue() == 1);
  }

  // Tracker has to be initialized ?, zero correct has to be done ?
  public boolean initialized() throws TrackerException {
    return initialized(true);
  }

  public boolean initialized(boolean newZeroFlag) throws TrackerException {
    Object[] tagValues;
    DataTag[] tagList = {
      new DataTagUnsigned32("servo.motor_state.current"),
      new DataTagUnsigned16("position_device.psd.raw.a.status"),
      new DataTagUnsigned16("position_device.azimuth_encoder.reading.status"),
      new DataTagUnsigned16("position_device.zenith_encoder.reading.status")
    };

    DataTag[] tagList2 = {
      new DataTagUnsigned16("system.zero_correct.time.status")
    };

    tagValues = readOneTimeData(tagList);
    if (((((Long) tagValues[0]).longValue() == 0) || (((Long) tagValues[0]).longValue() == 1))
      && (0 == (((Integer) tagValues[1]).intValue() & (int) 0x20)) // PSD bit 0x20 must be clear
      // Encoder status bits 0x01 and 0x20 must be clear
      && (0 == (0x01 & ((Integer) tagValues[2]).intValue()))
      && (0 == (0x20 & ((Integer) tagValues[2]).intValue()))
      && (0 == (0x01 & ((Integer) tagValues[3]).intValue()))
      && (0 == (0x20 & ((Integer) tagValues[3]).intValue()))) {

      if (!newZeroFlag) {
        tagValues = readOneTimeData(tagList2);
        if (0 != ((Integer) tagValues[0]).intValue()) {
          return false;
        }
      }
    } else {
      return false;
    }

    return true;
  }

  public boolean trackingOn() throws TrackerException {
    DataTag[] tagList = {
      new DataTagUnsigned32("servo.tracking_mode")
    };
    Object[] tagValues = readOneTimeData(tagList);

    return (((Long) tagValues[0]).intValue() == 0);
  }

  public boolean admCapable() throws TrackerException {
    return true;
  }

  public boolean admOnlyCapable() {
    return true;
  }

  public boolean interferometerCapable() throws TrackerException {
    throw new UnsupportedFeatureException("IFM not supported");
  }

  public boolean levelCapable() throws TrackerException {
    return true;
  }

  public DistanceMode distanceMeasureMode() throws TrackerException {
    DataTag[] tagList = {
      new DataTagUnsigned32("system.distance_mode")
    };
    Object[] tagValues = readOneTimeData(tagList);
    return constructDistanceMode((int) ((Long) tagValues[0]).longValue());
  }

  // Construct the DistanceMode from the internal (int) value.
  //
  private DistanceMode constructDistanceMode(int dm) {
    DistanceMode dmRet;
    switch (dm) {
      case 0:
        dmRet = new UserSpecifiedDistance();
        break;
      case 1:
        dmRet = new InterferometerOnly();
        break;
      case 2:
        dmRet = new InterferometerSetByADM();
        break;
      case 3:
        dmRet = new ADMOnly();
        break;
      default:
        dmRet = new InterferometerOnly();
        break;
    }
    return dmRet;
  }

  public TargetType targetType() throws TrackerException {
    DataTag[] tagList = {
      new DataTagUnsigned32("target.type")
    };
    int t = (int) ((Long) readOneTimeData(tagList)[0]).longValue();
    return constructTargetType(t);
  }

  // Construct the TargetType from the internal (int) value.
  //
  private TargetType constructTargetType(int t) throws TrackerException
  {
    TargetType ttRet = null;
    switch (t) {
      case 0:
        ttRet = new SMRTargetType(0.0381);
        break;
      case 1:
        ttRet = new MirrorTargetType();
        break;
      case 2:
        ttRet = new SMRTargetType(0.0127);
        break;
      case 3:
        ttRet = new SMRTargetType(0.022225);
        break;
      case 4:
        ttRet = new SMRTargetType(0.00);
        break;
      case 5:
        ttRet = new WindowedSMRTargetType(0.0381);
        break;
      case 6:
        ttRet = new WindowedSMRTargetType(0.022225);
        break;
      default:
        throw new UnsupportedFeatureException("Target type not supported.");
    }
    return ttRet;
  }

  public boolean backsightOrientation() throws TrackerException {
    DataTag[] tagList = {new DataTagUnsigned32("system.orientation")};
    Object[] tagValues = readOneTimeData(tagList);

    return (((Long) tagValues[0]).intValue() == 1);
  }

  // Level device measurements

  public LevelData measureLevel() throws TrackerException {
    double a = 0.0;
    double b = 0.0;
    double c = 0.0;
    int aS = 0;
    int bS = 0;
    int cS = 0;

    // Execute level
    trackerCommand("level run", 180000); // 3 min timeout

    DataTag[] tagList = {
      new DataTagDouble("fine_level.tilt.rx.value"),
      new DataTagUnsigned16("fine_level.tilt.rx.status"),
      new DataTagDouble("fine_level.tilt.ry.value"),
      new DataTagUnsigned16("fine_level.tilt.ry.status"),
      new DataTagDouble("fine_level.tilt.rz.value"),
      new DataTagUnsigned16("fine_level.tilt.rz.status")
    };

    Object[] tagValues = readOneTimeData(tagList);

    aS = ((Integer) tagValues[1]).intValue();
    bS = ((Integer) tagValues[3]).intValue();
    cS = ((Integer) tagValues[5]).intValue();

    // The data cannot be used if any of the values has the error bit set
    if (((0x01 & aS) != 0) || ((0x01 & bS) != 0) || ((0x01 & cS) != 0)) {
      throw new InternalDeviceFailureException("Level error");
    }

    if (((0x02 & aS) != 0) || ((0x02 & bS) != 0) || ((0x02 & cS) != 0)) {
      throw new InternalDeviceFailureException("Level inaccurate");
    }

    a = ((Double) tagValues[0]).doubleValue();
    b = ((Double) tagValues[2]).doubleValue();
    c = ((Double) tagValues[4]).doubleValue();

    return new LevelData(a, b, c);
  }

  // Measure material temperature
  public MaterialTemperatureData measureMaterialTemperature()
    throws TrackerException {
    double temp = 0.0;
    int status = 0;
    int count = 0;

    DataTag[] tagList = {
      new DataTagDouble("weather.current.ext_material.value"),
      new DataTagUnsigned16("weather.current.ext_material.status"),
      new DataTagUnsigned32("weather.current.ext_material.count")
    };
    Object[] values = readOneTimeData(tagList);

    temp = ((Double) values[0]).doubleValue();
    status = ((Integer) values[1]).intValue();
    count = (int) ((Long) values[2]).longValue();

    if (count == 0) {
      throw new InternalDeviceFailureException("Sensor not found");
    }
    if ((0x80 & status) != 0) {
      throw new InternalDeviceFailureException("Sensor disabled");
    } else if ((0x02 & status) != 0) {
      throw new InternalDeviceFailureException("Sensor inaccurate");
    } else if ((0x01 & status) != 0) {
      throw new InternalDeviceFailureException("Sensor error");
    }

    return new MaterialTemperatureData(temp, count);
  }

  // Application execution methods

  public TrackerApp startApplication(String appName, String initialization, Tracker trk, JFrame myFrame) throws TrackerException {
    Class[] formal_params = new Class[3];
    Object[] actual_params = new Object[3];

    readyForCommand();

    // First obtain the AppRec of the application.
    AppRec appRecord = findAppInfo(appName);

    // Remember whether the first application started was loaded from the local disk.
    // Whenever that changes, the cached jars are closed and a fresh class loader is used.
    if (false == initialLocalAppValueSet) {
      loadingLocalApp = appRecord.readFromLocal;
      initialLocalAppValueSet = true;
    }
    if (loadingLocalApp != appRecord.readFromLocal) {
      closeCachedJars();
      jarClassLoader = null;
      jarClassLoader = new JarClassLoader(this); // start a fresh instance
      loadingLocalApp = appRecord.readFromLocal;
    }
    System.out.println("Loading " + appName + " locally = " + appRecord.readFromLocal);

    if (appRecord.isSet()) {
      throw new ApplicationFailedException("Application already running");
    }

    try {
      jarClassLoader.setAppName(appName);
      Class appClass = jarClassLoader.loadClass(appRecord.fullQualifiedName);

      formal_params[0] = String.class;
      formal_params[1] = Tracker.class;
      formal_params[2] = JFrame.class;
      Constructor appConstr = appClass.getConstructor(formal_params);

      actual_params[0] = initialization;
      actual_params[1] = trk;
      actual_params[2] = myFrame;

      TrackerApp app = (TrackerApp) appConstr.newInstance(actual_params);

      for (int i = 0; i < maintainApp.size(); i++){
        AppRec rec = (AppRec) maintainApp.get(i);
        if (rec.appName.equals(appName)) {
          rec.set(app);
          maintainApp.set(i, rec);
          return app;
        }
      }
      return app;
    } catch (FtpException ftpe) {
      ftpe.printStackTrace();
      throw new ApplicationFailedException("Could not invoke application");
    } catch (ClassNotFoundException cnfe) {
      cnfe.printStackTrace();
      throw new ApplicationFailedException(cnfe.getMessage());
    } catch (IllegalAccessException iae) {
      iae.printStackTrace();
      throw new ApplicationFailedException("Illegal access");
    } catch (InstantiationException ie) {
      ie.printStackTrace();
      throw new ApplicationFailedException("Instantiation failed");
    } catch (NoSuchMethodException nsme) {
      nsme.printStackTrace();
      throw new ApplicationFailedException("Could not get constructor");
    } catch (InvocationTargetException ite) {
      ite.printStackTrace();
      throw new ApplicationFailedException("Could not invoke application");
    }
  }

  private void setAppInfo() throws TrackerException {
    String section = "";
    String parameter = "";

    maintainApp = new LinkedList();

    try {
      int cmpltn = ftpClient.receiveStart("\\signatur\\capability.dat");
      if (150 != cmpltn) {
        throw exceptionFromResponse(ftpClient, cmpltn);
      }
    }
    catch (FtpException fe) {
      throw convertFtpExc(fe);
    }

    try {
      try {

        while (parameter != null) {
          parameter = ftpClient.receiveLine();
          if (parameter.indexOf('[') != -1) {
            section = parameter.substring(1,parameter.indexOf(']'));
            section = section.toUpperCase();
            if (section.equals("APPS")) { // Load applications from jar
              String className = "";
              String resource = "";
              String files = "";
              String jsource = "";
              StringTokenizer stk = null;
              AppRec appRecord = null;
              parameter = ftpClient.receiveLine();
              while ((parameter != null) && (!parameter.equals("")) && (parameter.indexOf('[') == -1)) {
                stk = new StringTokenizer(parameter,",");
                className = stk.nextToken().trim();
                resource = stk.nextToken().trim();
                files = stk.nextToken().trim();

                StringTokenizer stk1 = new StringTokenizer(files," ");
                int noOfTokens = stk1.countTokens();
                Object[] varArgList = new Object[2];
                String[] jarList = new String[noOfTokens]; // Will hold unquoted, scrubbed tokens

                String temp;

                // We will remove the redundant quotes
                for (int i = 0; i < noOfTokens; i++) {
                  temp = stk1.nextToken().trim();
                  jarList[i] = temp.substring(1, temp.indexOf('\"',1));
                }
                varArgList[0] = jarList;

                appRecord = new AppRec(className,resource,varArgList,false);

                maintainApp.add(appRecord);
                parameter = ftpClient.receiveLine();
              }
            } else if (section.toUpperCase().equals("OPTIONAL HARDWARE")) {
              int hardwareValue = 0;
              String hardwareName = "";
              String HardwareStr = "";
              StringTokenizer stk = null;

              parameter = ftpClient.receiveLine();
              while ((parameter != null) && (!parameter.equals("")) && (parameter.indexOf('[') == -1)) {
                stk = new StringTokenizer(parameter," ");
                hardwareName = stk.nextToken().trim();
                hardwareName = hardwareName.toUpperCase();
                stk.nextToken();  // skip "="
                HardwareStr = stk.nextToken().trim();
                if (HardwareStr.equals("0"))
                  hardwareValue = 0;
                else if (HardwareStr.equals("1"))
                  hardwareValue = 1;

                parameter = ftpClient.receiveLine();
              }
            } else {
              parameter = ftpClient.receiveLine();
              while ((parameter != null) && (!parameter.equals("")) && (parameter.indexOf('[') == -1)) {
                parameter = ftpClient.receiveLine();
              }
            }
          }
        }
      }
      catch (FtpException fe) {
        fe.printStackTrace();
      }
    }
    finally {
      try {
        int cmpltn = ftpClient.receiveEnd();
      }
      catch (FtpException dd) {
      }
    }

    loadLocalApp();
  }

}
