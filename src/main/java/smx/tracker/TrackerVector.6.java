package smx.tracker;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.StringTokenizer;

import smx.ftp.Ftp;
import smx.ftp.FtpException;

public class TrackerVector implements TrackerInterface
{

  // the Ftp file client
  private Ftp ftpClient = null;
  
  // the loaded applications and their local path
  private LinkedList maintainApp = null;

  /**
   * Base directory of tracker.jar, set by loadLocalApp; null if the jar is not on the class path.
   */
  private String fileDirectory="";

  // the access level
  private int accessLevel = 0;  // standard by default

  // was connect done as factory
  private boolean factoryConnect = false;
  
  // was disconnect done as factory
  private boolean factoryDisconnect = false;
  
  // Number of ext temp sensors
  private int NUM_EXT_TEMP_SENSORS = 4; 

  /**
   * Finds the directory holding tracker.jar in the class path. Entries are split on ";" and
   * directories on "\", and the jar name match ignores case. "C:\lib\Tracker.jar" gives "C:/lib",
   * with "/" separators and no trailing slash. Returns null when no entry matches.
   */
  private String findClassPath() 
  {
    String classPath="", path="", pathName="";
    StringTokenizer stCP;
    StringTokenizer stPath;
    int i=0, j=0;
    int tok = 0;

    // the path

    stCP = new StringTokenizer(System.getProperty("java.class.path"),";");
    tok = stCP.countTokens();
    for(i=0;i<tok;i++)
    {
      classPath = stCP.nextToken();
      classPath = classPath.trim();
      stPath = new StringTokenizer(classPath,"\\");
      int NumOfDir = stPath.countTokens();
      path = "";
      for(j=0; j<NumOfDir;j++)
      {
        pathName = stPath.nextToken();
        pathName = pathName.trim();
        if(pathName.toUpperCase().equals("TRACKER.JAR"))
        {
          // path found
          return path.substring(0,path.length()-1);
        }
        path = path+pathName+"/";
      }
    }
    return null;
  }

  private void loadLocalApp() 
  {
    String matName="", bufStr="", optStr="";
    String tempFN="";
    StringTokenizer st;
    int i=0;
    boolean loadFirst=false;
    String sth="/apps/Vantage/";

    fileDirectory = findClassPath();

    // A missing or unreadable Apps.txt is ignored and the list keeps what it held. On a read
    // error, records added from earlier lines stay.
    try
    {


      BufferedReader fileTagChk = new BufferedReader(new FileReader(fileDirectory+sth+"Apps.txt"));
      while ((bufStr = fileTagChk.readLine()) != null)
      {
        int token = 0;
        String tok1="", tok2="", tok3="", tok4="";
        String[] jarName=null;

        // Each line needs at least four comma-separated fields. A shorter line throws
        // NoSuchElementException, which the catches below do not handle.
        StringTokenizer tokenizer = new StringTokenizer(bufStr, ",");
        tok1 = tokenizer.nextToken().trim();  // app name
        tok2 = tokenizer.nextToken().trim();  // app full qualified name
        tok3 = tokenizer.nextToken().trim();  // jar file name
        tok4 = tokenizer.nextToken().trim();  // loadFirst

        StringTokenizer fn = new StringTokenizer(tok3, " ");
        token = fn.countTokens();
        jarName = new String[token];
        for (int jj=0; jj<token; jj++)
        {
          tempFN = fn.nextToken().trim();
          // Each jar name must be wrapped in double quotes. The text between the first quote and
          // the next one is kept and prefixed with sth, so a quoted a.jar becomes sth + "a.jar".
          jarName[jj] = sth+tempFN.substring(1,tempFN.indexOf('\"',1));
        }

        // Only "loadFirst=true", in any letter case, sets loadFirst. Any other fourth field leaves
        // it false, and "loadFirst" with no "=" value throws NoSuchElementException.
        st = new StringTokenizer(tok4,"=");
        matName = st.nextToken().trim();
        if (matName.toUpperCase().equals("LOADFIRST"))
        {

          optStr = st.nextToken().trim();
          if(optStr.toUpperCase().equals("TRUE"))
          {
            loadFirst=true;
          }
          else
          {
            loadFirst=false;
          }
        }
        else
        {
          loadFirst=false;
        }

        // A name already in the list keeps its record: readFromLocal is overwritten and slot 1 of
        // jarFileName gets the local jar paths. The loop breaks on a match, so i equals size only
        // when none was found.
        for(i=0; i<maintainApp.size(); i++)
        {
          AppRec rec = (AppRec) maintainApp.get(i);
          if(tok1.equals(rec.appName))
          {
            rec.readFromLocal=loadFirst;
            rec.jarFileName[1]=jarName;
            break;
          }
        }
        if(i==maintainApp.size())
        {
          // Slot 0 of a new record's jar array is left null. Only slot 1 is filled from the file.
          Object[] jar1 = new Object[2];
          jar1[1]=jarName;
          AppRec rec = new AppRec(tok1,tok2,jar1,loadFirst);
          maintainApp.add(rec);
        }
      }
      fileTagChk.close();
    }
    catch (FileNotFoundException tagE)
    {
    }
    catch (IOException tagIO)
    {
    }
  }

  private void clearAppInfo() throws TrackerException
  {
    // Throws InterfaceBusyException and keeps every record if any app is still running.
    if(maintainApp.size()==0)
    {
      return;
    }
    // check that no application is currently running
    for(int i=0; i < maintainApp.size(); i++)
    {
      AppRec rec = (AppRec) maintainApp.get(i);
      if(rec.isSet())
      {
        throw new InterfaceBusyException ("Application running");
      }
    }
    // no application running, clear the information
    maintainApp.clear();
  }

  /**
   * Returns the first record named appName. Unknown names throw ApplicationFailedException.
   */
  private AppRec findAppInfo(String appName) throws TrackerException
  {
    AppRec rec = null, rec2 = null;

    int i=0, j=0;
    for(i=0; i < maintainApp.size(); i++)
    {
      rec = (AppRec) maintainApp.get(i);
      if(appName.equals(rec.appName))
      {
        // Only the next record with the same name is looked at. It can raise readFromLocal to
        // true, never lower it.
        for(j=i+1; j< maintainApp.size(); j++)
        {
          rec2 = (AppRec) maintainApp.get(j);
          if(appName.equals(rec2.appName))
          {
            if(rec2.readFromLocal)
            {
              rec.readFromLocal=rec2.readFromLocal;
            }
            break;
          }
        }
        return rec;
      }
    }
    throw new ApplicationFailedException("Unknown application name");
  }


  // Pass new parameters to a running application
  public void modifyApplication (String appName, String message)
    throws TrackerException
  {
    synchronized (this)
    {
      AppRec rec = findAppInfo(appName);
      // A message for an app that is not running is dropped without error.
      if (rec.isSet())
      {
        rec.app.modifyParameters(message);
      }
    }
  }
  public TrackerApp stopApplication (String appName)
     throws TrackerException
  {
    return stopApplication(appName, true);
  }

  // Stop the application and keep its exit code and results
  private void localStopApplication (AppRec rec)
  {
    // stop comes first because clear reads the exit code and results from the app and then drops
    // the reference.
    rec.app.stop();
    rec.clear();
  }

  // Give the names of the applications currently running, or null if none
  public String[] startedApplications() throws TrackerException
  {
    int count = 0;
    // Returns null, not an empty array, both when no apps are known and when none is running. The
    // first pass only counts, to size the array.
    if(maintainApp.size()==0)
    {
      return null;
    }
    for(int i=0; i<maintainApp.size(); i++)
    {
      if(((AppRec)maintainApp.get(i)).isSet())
      {
        count++;
      }
    }
    if(count==0)
    {
      return null;
    }
    String[] appList = new String[count];
    int idx = 0;
    for(int i=0; i<maintainApp.size(); i++)
    {
      AppRec rec = (AppRec) maintainApp.get(i);
      if(rec.isSet())
      {
        appList[idx]=rec.appName;
        idx++;
      }
    }
    return appList;
  }


  // Give the names for each applications available to the platform Framework
  public synchronized String[] availableApplications() throws TrackerException
  {
    // Unlike startedApplications, an empty list gives an empty array here.
    String[] appList = new String[maintainApp.size()];
    for(int i=0; i<maintainApp.size(); i++)
    {
      appList[i]=((AppRec)maintainApp.get(i)).appName;
    }
    return appList;
  }


  // send a file from the local instance of tracker to the remote instance
  //
  // This method will send a file from the local Tracker instance to the remote
  // Tracker Interface.  The name provided is the file name as it will exist on
  // the remote Tracker instance (after this call).
  //
  // localName = the full path and file name
  // remoteName = the remote file name
  public void writeFile (String localName, String remoteName)
    throws TrackerException
  {
    // verify that the connection is still valid
    readyForCommand();

    // open the file
    FileInputStream in = null;
    // The local file is opened before sendStart, so a missing or unreadable file fails without
    // starting a remote transfer.
    try
    {
      in = new FileInputStream (localName);
    }
    catch (FileNotFoundException e)
    {
      throw new FileAccessException (e.toString());
    }
    catch (SecurityException e)
    {
      throw new FileAccessException (e.toString());
    }

    try
    {
      int response = ftpClient.sendStart (remoteName);
      // 150 is the FTP reply for opening the data connection and 226 for a completed transfer. Any
      // other reply is turned into an exception.
      if (150 != response)
      {
        throw exceptionFromResponse (ftpClient, response);
      }
    }
    catch (FtpException e)
    {
      throw convertFtpExc (e);
    }

    // send the data
    final int MaxSize = 1200;
    try
    {
      int avail = in.available();
      // Sizes come from one available() call. For example, 3000 bytes give two 1200-byte packets
      // and a 600-byte tail.
      int packets = avail / MaxSize;
      int len;
      if (0 < packets)
      {
        byte[] buffer = new byte[MaxSize];
        for (int i=0; i<packets; i++)
        {
          len = in.read (buffer);
          ftpClient.sendBuffer (buffer);
        }
      }
      if (0 < (len=avail%MaxSize))
      {
        byte[] buffer = new byte[len];
        len = in.read (buffer);
        ftpClient.sendBuffer (buffer);
      }
    }
    catch (FtpException e)
    {
      // The transfer is aborted before the error is rethrown. An abort failure is dropped so the
      // original error is the one reported.
      try
      {
        ftpClient.sendAbort ();
      }
      catch (FtpException e2)
      {
      }
      throw convertFtpExc (e);
    }
    catch (IOException e)
    {
      // abort the ftp file transfer
      try
      {
        ftpClient.sendAbort ();
      }
      catch (FtpException e3)
      {
      }
      throw new FileAccessException (e.toString());
    }

    // clean up
    finally
    {
      // Close the input stream
      try
      {
        in.close();
      }
      catch (IOException e)
      {
        in = null;
      }
    }
    // confirm the send was successful
    try
    {
      // Reached only when all data was sent. The end reply confirms the transfer.
      int response = ftpClient.sendEnd();
      if (226 != response)
      {
        throw exceptionFromResponse (ftpClient, response);
      }
    }
    catch (FtpException e)
    {
      throw convertFtpExc (e);
    }
  }

  // take a file from the remote instance of tracker to the local instance
  //
  // This method will receive a file from the remote Tracker instance (on the
  // device) and save it to the local file (on the machine using the Java
  // tracker framework).
  //
  // localName = the file name as it will exist on the local Java instance of tracker
  // remoteName = the remote file name including path as it exists on the remote Tracker instance
  public void readFile (String localName, String remoteName)
    throws TrackerException
  {
    // verify that the connection is still valid
    readyForCommand();

    // open the file
    FileOutputStream out = null;
    final int MaxSize = 1200;
    final int FtpOk = 226;
    byte[] buffer = new byte[MaxSize];
    int len;
    // Errors are held here instead of thrown, so the cleanup in finally runs to completion first.
    TrackerException deferredError = null;

    try
    {
      // Opening with append false truncates the local file before the remote transfer starts, so a
      // failed transfer still leaves an empty or partial local file.
      out = new FileOutputStream (localName, false);
    }
    catch (FileNotFoundException e)
    {
      throw new FileAccessException (e.toString());
    }
    catch (SecurityException e)
    {
      throw new FileAccessException (e.toString());
    }

    try
    {
      int response = ftpClient.receiveStart (remoteName);
      if (150 != response)
      {
        throw exceptionFromResponse (ftpClient, response);
      }

      // The loop ends when receiveBuffer returns zero or less. Only the first len bytes of the
      // buffer are written.
      do
      {
        len = ftpClient.receiveBuffer (buffer);
        if (0 < len)
        {
          out.write (buffer, 0, len);
        }
      }
      while (0 < len);
    }
    catch (FtpException e)
    {
      deferredError = convertFtpExc (e);
    }
    catch (IOException e)
    {
      deferredError = new FileAccessException (e.toString());
    }
    // clean up
    finally
    {
      // Close the output stream
      try
      {
        out.close();
      }
      catch (IOException e)
      {
        out = null;
      }

      // This always runs, even after a failure, so the local file is closed and the transfer is
      // ended before returning. A reply other than 226 replaces an earlier deferred error. An
      // FtpException from receiveEnd is kept only if nothing failed before.
      int response = 0;
      try
      {
        response = ftpClient.receiveEnd();
        if (FtpOk != response)
        {
          deferredError = exceptionFromResponse (ftpClient, response);
        }
      }
      catch (FtpException e)
      {
        if (null == deferredError)
        {
          deferredError = convertFtpExc (e);
        }
      }

    }
    // if an error occured, throw it.
    if (null != deferredError)
    {
      throw deferredError;
    }
  }

  // Alarm Configuration

  /**
   * Stores an alarm configuration
   *
   * @param chan A valid channel number for this type of alarm
   * @param type An AlarmType object decribing the alarm
   *
   * @exception UnsupportedFeatureException Unknown alarm number or alarm type
   */
  public void changeAlarmCfg (int chan, AlarmType type)
    throws TrackerException
  {
    DataTag[] dataTag = new DataTag[3];
    Object[] dataVal = new Object[3];
    String alarmNum;

    // Channels run from 1 to NUM_EXT_TEMP_SENSORS. Channel 2 addresses "alarm.2.type",
    // "alarm.2.setpoint" and "alarm.2.deviation".
    if (chan<1 || chan>NUM_EXT_TEMP_SENSORS)
    {
      throw new UnsupportedFeatureException("Unknown alarm number");
    }

    alarmNum = "alarm." + Integer.toString (chan);
    dataTag[0] = new DataTagUnsigned32 (alarmNum + ".type");
    dataTag[1] = new DataTagDouble (alarmNum + ".setpoint");
    dataTag[2] = new DataTagDouble (alarmNum + ".deviation");

    fillAlarmData (type, dataVal);
    writeOneTimeData (dataTag, dataVal);
  }

  /**
   * Codes 0 null, 1 deviation, 2 high and 3 low match the ones getAlarmType decodes. Unused fields
   * get 20.0 and 5 so all three tags are always written. dataVal needs at least three slots.
   */
  private void fillAlarmData (AlarmType type, Object[] dataVal)
    throws TrackerException
  {
    if (type instanceof DeviationAlarm)
    {
      dataVal[0] = new Long (1);
      dataVal[1] = new Double (((DeviationAlarm)type).getSetPoint());
      dataVal[2] = new Double (((DeviationAlarm)type).getDeviation());
    }
    else if (type instanceof NullAlarm)
    {
      dataVal[0] = new Long (0);
      dataVal[1] = new Double (20.0);
      dataVal[2] = new Double (5);
    }
    else if (type instanceof HighAlarm)
    {
      dataVal[0] = new Long (2);
      dataVal[1] = new Double (((HighAlarm)type).getSetPoint());
      dataVal[2] = new Double (5);
    }
    else if (type instanceof LowAlarm)
    {
      dataVal[0] = new Long (3);
      dataVal[1] = new Double (((LowAlarm)type).getSetPoint());
      dataVal[2] = new Double (5);
    }
    else
    {
      throw new UnsupportedFeatureException("Unknown alarm type");
    }
  }
  /**
   * Determines the current alarm configuration
   *
   * @param chan A valid channel number for this type of alarm
   *
   * @return An AlarmType describing the current configuration
   *
   * @exception UnsupportedFeatureException Unknown alarm number
   */
  public AlarmType alarmCfg (int chan)
    throws TrackerException
  {
    DataTag[] dataTag = new DataTag[3];
    Object[] dataVal = null;
    String alarmNum = "";

    if (chan<1 || chan>NUM_EXT_TEMP_SENSORS)
    {
      throw new UnsupportedFeatureException("Unknown alarm number");
    }

    alarmNum = "alarm." + Integer.toString (chan);
    dataTag[0] = new DataTagUnsigned32 (alarmNum + ".type");
    dataTag[1] = new DataTagDouble (alarmNum + ".setpoint");
    dataTag[2] = new DataTagDouble (alarmNum + ".deviation");

    dataVal = readOneTimeData (dataTag);
    return getAlarmType (chan, dataVal);
  }
  private AlarmType getAlarmType (int chan, Object[] dataVal)
    throws TrackerException
  {
    AlarmType result;

    // Codes outside 0 to 3 read back as NullAlarm. chan is not used.
    if ((Long)dataVal[0] == 0)
    {
      result = new NullAlarm();
    }
    else if ((Long)dataVal[0] == 2)
    {
      result = new HighAlarm ((Double)dataVal[1]);
    }
    else if ((Long)dataVal[0] == 3)
    {
      result = new LowAlarm ((Double)dataVal[1]);
    }
    else if ((Long)dataVal[0] == 1)
    {
      result = new DeviationAlarm ((Double)dataVal[1],
				   (Double)dataVal[2]);
    }
    else
    {
      result = new NullAlarm();
    }

    return result;
  }
  /**
   * Determines the type of a specified external temperature sensor
   *
   * @param chan A valid channel number this external temp
   *
   * @return An ExtTempType describing the current configuration
   *
   * @exception UnsupportedFeatureException Unknown sensor number
   */
  public ExtTempType externalTempType (int chan)
    throws TrackerException
  {
    DataTag tag[] = new DataTag[1];
    String extTempNum;

    if (chan<1 || chan>NUM_EXT_TEMP_SENSORS)
    {
      throw new UnsupportedFeatureException("Unknown sensor number");
    }

    extTempNum = "weather.device.temperature.ext" + Integer.toString(chan);
    tag[0] = new DataTagUnsigned32 (extTempNum + ".type");

    Object[] result = readOneTimeData (tag);

    ExtTempType retValue;
    // 1 is air and 2 is material; any other code, including 0, gives NullExtTemp.
    if ((Long)result[0] == 1)
    {
      retValue = new AirExtTemp();
    }
    else if ((Long)result[0] == 2)
    {
      retValue = new MaterialExtTemp();
    }
    else
    {
      retValue = new NullExtTemp();
    }
    return retValue;
  }
  /**
   * Setting the type of an external temperature sensor is not supported
   * by this unit.
   *
   * @param chan A valid channel number this external temp
   * @param type An ExtTempType describing the current configuration
   *
   * @exception UnsupportedFeatureException Always
   */
  public void changeExternalTempType (int chan, ExtTempType type)
    throws TrackerException
  {
    throw new UnsupportedFeatureException ("Can't change external temp " + "type.");
  }
  /**
   * Use this method to determine if it is possible to change the type of
   * external temperature sensors.
   *
   * @return true if it is possible, and false if it isn't
   */
  public boolean externalTempTypeChangeable()
    throws TrackerException
  {
    return false;
  }

  /**
   * Use this method to determine the number of external temperature sensors
   *
   * @return the number of external temp sensors
   */
  public int numExternalTempSensors()
    throws TrackerException
  {
    return NUM_EXT_TEMP_SENSORS;
  }

  /**
   * Use this method to retrieve a specific ext. temp value.
   *
   * @param piece The channel of the sensor, from 1 to numExternalTempSensors().
   * @return The current sensor measurement reading.
   *
   * @exception InternalDeviceFailureException The sensor reports an error or
   *            an inaccurate reading
   * @exception UnsupportedFeatureException Unknown sensor number
   */
  public double measureExternalTempSensor (int piece)
    throws TrackerException
  {
    DataTag[] datatags = new DataTag[2];

    if (piece<1 || piece>NUM_EXT_TEMP_SENSORS)
    {
      throw new UnsupportedFeatureException("Unknown sensor number");
    }

    datatags[0] = new DataTagDouble
      ("weather.device.temperature.ext" + Integer.toString (piece) + ".reading.value");
    datatags[1] = new DataTagUnsigned16
      ("weather.device.temperature.ext" + Integer.toString (piece) + ".reading.status");
    Object[] values = readOneTimeData (datatags);

    // Unsigned16 tags come back as Integer, Unsigned32 as Long. Bit 0 (error) is checked before
    // bit 1 (inaccurate), so a status of 3 reports "Sensor error".
    int flag = ((Integer)values[1]).intValue();
    if (0 != (flag & 1 << 0))
    {
      throw new InternalDeviceFailureException ("Sensor error");
    }
    if (0 != (flag & 1 << 1))
    {
      throw new InternalDeviceFailureException ("Sensor inaccurate");
    }
    return ((Double)values[0]).doubleValue();
  }
  /**
   * Levels nest: 0 standard, 1 admin, 2 factory, and each higher level passes the lower checks.
   * Every check throws NotConnectedException when not connected.
   */
  public boolean standardPrivilege() throws TrackerException
  {
    if (!isConnected())
    {
      throw new NotConnectedException();
    }
    else
    {
      return accessLevel >= 0;
    }
  }


  public boolean adminPrivilege() throws TrackerException
  {
    if (!isConnected())
    {
      throw new NotConnectedException();
    }
    else
    {
      return accessLevel >= 1;
    }
  }


  public boolean factoryPrivilege() throws TrackerException
  {
    if (!isConnected())
    {
      throw new NotConnectedException();
    }
    else
    {
      return accessLevel >= 2;
    }
  }


  /**
   * Both abort methods send the same abort command. A failure is ignored, so they never throw.
   */
  public void readFileAbort()
  {
    try
    {
      ftpClient.sendAbort();
    }
    catch (FtpException e)
    {
      // ignored
    }
  }


  public void writeFileAbort()
  {
    try
    {
      ftpClient.sendAbort();
    }
    catch (FtpException e)
    {
      // ignored
    }
  }


  public boolean admScanCapable () throws TrackerException
  {
    return true;
  }

  public TargetType[] availableTargetType () throws TrackerException
  {
    // a new set of target types has to be created each time the call
    // is made, in case the user modifies it before add()'ing it.
    // so dont declare them as static (or else every available target type
    // would be modified ;)
    TargetType[] res = new TargetType[7];

    // Sizes are fractions of 0.0508; for example, 0.75*0.0508 is 0.0381. The index order is the
    // order callers see.
    res[0] = new SMRTargetType (0.75*.0508);
    res[1] = new MirrorTargetType ();
    res[2] = new SMRTargetType (0.25*.0508);
    res[3] = new SMRTargetType (0.4375*.0508);
    res[4] = new SMRTargetType (0.0);
    res[5] = new WindowedSMRTargetType (0.75*.0508);
    res[6] = new WindowedSMRTargetType (0.4375*.0508);
    return res;
  }

  public WeatherInformation getWeatherInfo() throws TrackerException
  {
    DataTag[] dataValue = new DataTag[9];
    Object[] data;
    int statusError = 0;
    long sourceTemp, sourcePress, sourceHumid;
    double temp, press, humid;

    dataValue[0] = new DataTagDouble ("weather.current.air_temperature.value");
    dataValue[1] = new DataTagUnsigned16 ("weather.current.air_temperature.status");
    dataValue[2] = new DataTagDouble ("weather.current.air_pressure.value");
    dataValue[3] = new DataTagUnsigned16 ("weather.current.air_pressure.status");
    dataValue[4] = new DataTagDouble ("weather.current.humidity.value");
    dataValue[5] = new DataTagUnsigned16 ("weather.current.humidity.status");
    dataValue[6] = new DataTagUnsigned32 ("weather.config.air_temperature.source");
    dataValue[7] = new DataTagUnsigned32 ("weather.config.air_pressure.source");
    dataValue[8] = new DataTagUnsigned32 ("weather.config.humidity.source");
    data = readOneTimeData (dataValue);

    temp = (double)( ((Double)data[0]).doubleValue());
    press = (double)( ((Double)data[2]).doubleValue());
    humid = (double)( ((Double)data[4]).doubleValue());

    sourceTemp = (long)( ((Long)data[6]).longValue());
    sourcePress = (long)( ((Long)data[7]).longValue());
    sourceHumid = (long)( ((Long)data[8]).longValue());

    // The three statuses are ORed, so a fault in any one sensor fails the whole reading.
    statusError = statusError | ((Integer)data[1]).intValue();
    statusError = statusError | ((Integer)data[3]).intValue();
    statusError = statusError | ((Integer)data[5]).intValue();
    // bit 0x40 alone does not count as an error
    if (0 == (statusError & (~ 0x40)))
    {
      return new WeatherInformation (temp, press, humid,
        sourceTemp, sourcePress, sourceHumid);
    }
    else if(0 != (statusError & 1))
    {
      throw new InternalDeviceFailureException ("Sensor error");
    }
    else if (0 != (statusError & 0x80))
    {
      throw new InternalDeviceFailureException ("Sensor disabled");
    }
    else if (0 != (statusError & 2))
    {
      throw new InternalDeviceFailureException ("Sensor inaccurate");
    }
    else
    {
      throw new InternalDeviceFailureException ("Sensor unknown error");
    }
  }

  public String getSerialNumber()
    throws TrackerException
  {
    DataTag[] dataValue;
    Object[] data;
    long serial, serialType;
    int serialError, serialTypeError;
    String result;
    String tempStr1;
    int padding;

    dataValue = new DataTag[4];
    dataValue[0] = new DataTagUnsigned32 ("system.serial_num.value");
    dataValue[1] = new DataTagUnsigned32 ("system.serial_type.value");
    dataValue[2] = new DataTagUnsigned16 ("system.serial_num.status");
    dataValue[3] = new DataTagUnsigned16 ("system.serial_type.status");

    data = readOneTimeData (dataValue);

    serial = (long)( ((Long)data[0]).longValue());
    serialType = (long)( ((Long)data[1]).longValue());
    serialError = ((Integer)data[2]).intValue();
    serialTypeError = ((Integer)data[3]).intValue();

    // The padded form is built only when both statuses are zero and bit 1 of the serial type is
    // set. Every other case returns the fixed fallback string.
    if(0 == serialError && 0 == serialTypeError)
    {
      tempStr1 = "";
      if(0 != (serialType&0x2))
      {
        // prefix followed by the serial number padded to 7 digits
        result = "V01"+"00";
        // tempStr1 is empty, so this is 7 minus the digit count of serial. A serial of 1234 gets
        // three zeros and gives "V01000001234". A serial of more than seven digits gets no
        // padding.
        padding = 7-(tempStr1+serial).length();
        for(int i=0; i<padding; i++)
        {
          result += "0";
        }
        result += serial;
        return result;
      }
    }
    return new String ("Vantage");
  }

  public boolean readyToInitialize (boolean isFactory)
    throws TrackerException
  {
    DataTag[] data;
    Object[] result;

    // Outside factory mode, the tracker is not ready only while system.smart_warmup.state reads 1.
    // A failed read counts as ready.
    if (!isFactory)
    {
      data = new DataTag[1];
      data[0] = new DataTagUnsigned32 ("system.smart_warmup.state");
      try
      {
        result = readOneTimeData (data);
        if (((Long)result[0]).longValue() == 1L)
        {
          return false;
        }
        else
        {
          return true;
        }
      }
      catch (TrackerException e2)
      {
        return true;
      }
    }
    else
    {
      return true;
    }
  }

  
  /**
   * Allowed only when the access level kept from the earlier connection is factory (2), no
   * connection is open, and factoryDisconnect is true. Success flips both flags, so another call
   * needs another factory disconnect first.
   */
  public synchronized void factoryConnect(String IPAddr, String userName, String password) throws TrackerException
	  
	  {
	    boolean isFactory = (accessLevel >= 2);

	   
	    if(!isFactory)
	    {
	      throw new PermissionException("Will have to connect to the Tracker as factory to use this method");
	    }
	    else if (isConnected())
	    {
	      throw new TrackerException("Will have to disconnect to the Tracker using the factoryDisconnect() method to use this method");
	    }
	    else if (factoryDisconnect == false)
	    {
	      throw new TrackerException("Will have to connect and disconnect to the Tracker using connect() and factoryDisconnect() methods to use this method");
	    }
	    else //OK we can proceed
	    {
	      
	    	// Login to the Tracker to get the connection and the command sockets
	    	ftpClient = new Ftp(); 
	    	
	    	try 
	    	{
	      		ftpClient.connect(IPAddr, userName, password);
	      		factoryConnect=true;
	      		factoryDisconnect=false;
	      	}
	      	catch(FtpException e)
	      	{
	      		// A failed login leaves ftpClient null and both flags unchanged.
	      		ftpClient = null; // cleanup failed connection objects.
	      		throw new ConnectFailedException(e.toString());
	      	}

	    }
	
	  }
  private class AppRec
  {
    public String   appName; // the name of the Applications
    public String   fullQualifiedName; // the full qualified name of application
    /**
     * Two slots; slot 1 holds the local jar paths read from Apps.txt.
     */
    public Object[] jarFileName;  // the directory of the jar file
    public boolean  readFromLocal=false;
    public int      appExitCode=3;
    public TrackerApp      app=null;  // the current application
    public ApplicationResults appResults;

    public AppRec (String name, String fullQualifiedName, Object[] jarName, boolean readFromLocal)
    {
      this.appName=name;
      this.fullQualifiedName = fullQualifiedName;
      this.jarFileName=jarName;
      this.readFromLocal=readFromLocal;
      app = null;
      appResults = new ApplicationResults("Unknown result",0);
    }

    public void set (TrackerApp app)
    {
      this.app = app;
      // Exit code 2 marks a running app; a new record starts at 3.
      this.appExitCode = 2;
    }

    /**
     * Copies the exit code and results from the app before forgetting it. If reading them throws,
     * the previous values stay.
     */
    public void clear()
    {
      try
      {
        if (app != null)
        {
          this.appExitCode = app.applicationExitCode();
          this.appResults = app.applicationResults();
        }
      }
      catch (TrackerException e)
      {
        /* This method doesn't throw. */
      }
      this.app=null;
    }

    public boolean isSet()
    {
      return (app != null);
    }
  }
}
