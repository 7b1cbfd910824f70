package smx.tracker;

import java.io.DataInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.StringTokenizer;

import smx.ftp.Ftp;
import smx.ftp.FtpException;
import smx.ftp.FtpIOException;
import smx.ftp.FtpNoResponseException;

/**
 * Concrete implementation of the <code>TrackerInterface</code>
 * interface for the <code>Vector</code> tracker.
 **/
public class TrackerVector
    implements TrackerInterface
{
  private Ftp ftpClient = null;

  /**
   * The normal and factory background streams each have their own type list, filter, socket,
   * packet and flags; the boolean factory argument picks which set is used.
   */
  private int[] bkndMeasureTypeList = null;
  private boolean bkndReadInProgress = false;
  private boolean bkndGeneralMeasureFlag = false;
  private Filter bkndMeasureFilter = null;

  private int[] factoryBkndMeasureTypeList = null;
  private boolean factoryBkndReadInProgress = false;
  private boolean factoryBkndGeneralMeasureFlag = false;
  private Filter factoryBkndMeasureFilter = null;

  private DatagramSocket bkndDgSocket = null;
  private DatagramSocket asyncSocket = null;
  private DatagramSocket factoryBkndDgSocket = null;

  private DatagramPacket bkndPacket = null;
  private DatagramPacket asyncPacket = null;
  private DatagramPacket factoryBkndPacket = null;

  private byte[] bkndBuf = null;
  private byte[] asyncBuf = null;
  private byte[] factoryBkndBuf = null;
  private java.io.BufferedReader asyncInput = null;

  private boolean asyncReadInProgress = false;
  private boolean asyncReadInterrupted = false;

  private boolean bkndMeasureInProgress = false;
  private boolean factoryBkndMeasureInProgress = false;


  /**
   * Retries the whole batch from the start on any FtpException, dropping samples already read in
   * that attempt. The read slot is released after each attempt, so each retry checks again that
   * measuring is still active.
   */
  private MeasureData[] localReadBkndMeasureData(int maxSamplesRequested,
                                                 boolean factory)
      throws TrackerException {
    boolean readException = false;
    MeasureData[] measureData = null;

    do {
      testAndSetBkndReadData(true, factory);
      try {

        readException = false;
        if(factory)
          measureData = readBkndData(true, maxSamplesRequested,
                                     factoryBkndMeasureTypeList,
                                     factoryBkndMeasureFilter);
        else
          measureData = readBkndData(false, maxSamplesRequested,
                                     bkndMeasureTypeList, bkndMeasureFilter);
      } catch (java.io.IOException ioException) {

        throw new CommunicationException("measurement data exception");
      } catch (FtpException ftpExc) {

        // Try to do repeated read on timeout
        readException = true;
      } finally {
        releaseBkndReadData(factory);
      }
    }while(readException);
    return measureData;
  }


  /**
   * Claims the read slot for one stream under this object's lock. Checks run in order: connection,
   * then an active measurement started in the same mode (general or point), then busy. A second
   * reader fails at once with InterfaceBusyException rather than waiting. Every successful call
   * must be paired with releaseBkndReadData in a finally block.
   */
  private void testAndSetBkndReadData(boolean generalMeasureFlag,
                                      boolean factory)
      throws TrackerException {
    synchronized(this){

      if(!isConnected())
        throw new NotConnectedException();

      if(factory) {

        if((!isFactoryBkndMeasuring()) ||
            (generalMeasureFlag != factoryBkndGeneralMeasureFlag))
          throw new NoDataAvailableException();

        if(factoryBkndReadInProgress)
          throw new InterfaceBusyException("Background read in progress");

        factoryBkndReadInProgress = true;
      } else {

        if((!isBkndMeasuring()) ||
            (generalMeasureFlag != bkndGeneralMeasureFlag))
          throw new NoDataAvailableException();

        if(bkndReadInProgress)
          throw new InterfaceBusyException("Background read in progress");

        bkndReadInProgress = true;
      }
    }
  }


  /**
   * Blocks until a datagram arrives. Socket timeouts only wake the loop to check the connection;
   * once disconnected the wait ends with an IOException instead of looping forever. Closing the
   * socket from a stop call also ends the wait, with a SocketException.
   */
  private void receiveDgPacket(DatagramSocket dgSocket,
                               DatagramPacket dgPacket)
      throws java.io.IOException {
    boolean dataReceived = false;

    do{
      try {
        dgSocket.receive(dgPacket);
        dataReceived = true;
      } catch (java.io.InterruptedIOException interruptedIOException) {
        if(!isConnected())
          throw new java.io.IOException();
      }
    } while(!dataReceived);
  }


  /**
   * Reads exactly maxSamplesRequested samples, one datagram each, and blocks until all have
   * arrived; zero returns an empty array without touching the socket. Each datagram holds two
   * 4-byte ints (seconds, microseconds), then one 8-byte slot per measure type, then, with a
   * StdDevFilter, a second block of the same size in the same type order. Example: 3 types give 8
   * + 24 = 32 bytes, or 64 with standard deviations.
   */
  private MeasureData[] readBkndData(boolean factory,
                                     int maxSamplesRequested,
                                     int[] measureTypeList,
                                     Filter filter)
      throws java.io.IOException, FtpException {
    java.io.ByteArrayInputStream bkndIn = null;
    MeasureData[] measureData = new MeasureData[maxSamplesRequested];
    double timestamp = 0.0;
    Object[] nonStdDevData = null;
    Object[] stdDevData = null;
    int cnt = 0;

    for(int i = 0; i < maxSamplesRequested; i++) {
      if(factory) {
        int packetLength = 8 + 8 * measureTypeList.length;
        if(filter instanceof StdDevFilter)
          packetLength *= 2;
        factoryBkndBuf = new byte[packetLength];
        factoryBkndPacket = new DatagramPacket(factoryBkndBuf,
                                               factoryBkndBuf.length);
        receiveDgPacket(factoryBkndDgSocket, factoryBkndPacket);
        if(null == factoryBkndPacket) {
          System.out.println("\t\t\tNULL Foreground datagram packet after " +
                             "socket receive -----------!@##@!@#@@!" +
                             "-----------\n\n");
          throw new java.io.IOException();
        }
        bkndIn = new java.io.ByteArrayInputStream(factoryBkndPacket
                                                  .getData());
      } else {
        int packetLength = 8 + 8 * measureTypeList.length;
        if(filter instanceof StdDevFilter)
          packetLength *= 2;
        bkndBuf = new byte[packetLength];
        bkndPacket = new DatagramPacket(bkndBuf, bkndBuf.length);
        receiveDgPacket(bkndDgSocket, bkndPacket);
        if(null == bkndPacket) {
          System.out.println("\t\t\tNULL Foreground datagram packet after " +
                             "socket receive -----------!@##@!@#@@!" +
                             "-----------\n\n");
          throw new java.io.IOException();
        }
        bkndIn = new java.io.ByteArrayInputStream(bkndPacket.getData());
      }

      DataInputStream dataIn = new DataInputStream(bkndIn);

      nonStdDevData = new Object[measureTypeList.length];
      // Seconds plus microseconds, e.g. 12 and 250000 give 12.25.
      timestamp = dataIn.readInt() +
                  ((double)dataIn.readInt()) / 1000000.0;

      for(int j = 0; j < measureTypeList.length; j++) {
        nonStdDevData[j] = readDataElement(dataIn, measureTypeList[j]);
      }

      MeasureStdDev stdDevStruct = null;
      if(filter instanceof StdDevFilter) {
        stdDevData = new Object[measureTypeList.length];
        for(int j = 0; j < measureTypeList.length; j++) {
          stdDevData[j] = readDataElement(dataIn, measureTypeList[j]);
        }
        stdDevStruct = new MeasureStdDev(stdDevData);
      }

      measureData[cnt++] = new MeasureData(timestamp, nonStdDevData,
                                           stdDevStruct);
    }
    return measureData;
  }


  private void releaseBkndReadData(boolean factory) {
    synchronized(this){
      if(factory)
        factoryBkndReadInProgress = false;
      else
        bkndReadInProgress = false;
    }
  }


  public void stopBkndMeasure()
      throws TrackerException {
    localStopBkndMeasure(true, false);
  }


  public void stopFactoryBkndMeasure()
      throws TrackerException {
    localStopBkndMeasure(true, true);
  }


  /**
   * Does nothing if that stream is not measuring in the given mode. On an I/O failure or a missing
   * reply, local state is still torn down and the call returns normally. Any other FTP error is
   * thrown and leaves the socket open and the stream marked as measuring.
   */
  private synchronized void localStopBkndMeasure(boolean generalMeasureFlag,
                                                 boolean factory)
      throws TrackerException {
    if(!isConnected())
      throw new NotConnectedException();

    if(factory) {
      if((!isFactoryBkndMeasuring()) ||
          (generalMeasureFlag != factoryBkndGeneralMeasureFlag))
        return;

      try {
        ftpClient.command("bkndmeasure 2", 10000);
      } catch (FtpIOException ioException) {

        // Make certain local resources are cleaned up
        factoryBkndDgSocket.close();
        factoryBkndPacket = null;
        factoryBkndMeasureInProgress = false;
        return;
      } catch (FtpNoResponseException ftpTimeoutException) {

        // Make certain local resources are cleaned up
        factoryBkndDgSocket.close();
        factoryBkndPacket = null;
        factoryBkndMeasureInProgress = false;
        return;
      }catch (FtpException ftpExc) {

        throw convertFtpExc(ftpExc);
      }

      factoryBkndDgSocket.close();
      factoryBkndPacket = null;
      factoryBkndMeasureInProgress = false;
    } else {
      if((!isBkndMeasuring()) ||
          (generalMeasureFlag != bkndGeneralMeasureFlag))
        return;

      try {
        ftpClient.command("bkndmeasure 1", 10000);
      } catch (FtpIOException ioException) {

        // Make certain local resources are cleaned up
        bkndDgSocket.close();
        bkndPacket = null;
        bkndMeasureInProgress = false;
        return;
      } catch (FtpNoResponseException ftpTimeoutException) {

        // Make certain local resources are cleaned up
        bkndDgSocket.close();
        bkndPacket = null;
        bkndMeasureInProgress = false;
        return;
      }catch (FtpException ftpExc) {

        throw convertFtpExc(ftpExc);
      }

      bkndDgSocket.close();
      bkndPacket = null;
      bkndMeasureInProgress = false;
    }
  }


  public synchronized void startBkndMeasurePoint(MeasureCfg measureCfg)
      throws TrackerException {
    localStartBkndMeasurePoint(measureCfg, false);
  }


  public synchronized void startFactoryBkndMeasurePoint(MeasureCfg measureCfg)
      throws TrackerException {
    localStartBkndMeasurePoint(measureCfg, true);
  }


  /**
   * The tags are azimuth, zenith and distance, each a double value followed by a 16-bit status.
   * The stream starts with the general flag false, so only the point read and stop calls match it.
   */
  private synchronized void localStartBkndMeasurePoint(MeasureCfg measureCfg,
                                                       boolean factory)
      throws TrackerException {
    DataTag[] measureTagList = new DataTag[6];

    measureTagList[0] = new DataTagDouble(
        "target.corrected.azimuth.value");
    measureTagList[1] = new DataTagUnsigned16(
        "target.corrected.azimuth.status");
    measureTagList[2] = new DataTagDouble(
        "target.corrected.zenith.value");
    measureTagList[3] = new DataTagUnsigned16(
        "target.corrected.zenith.status");
    measureTagList[4] = new DataTagDouble(
        "target.corrected.distance.value");
    measureTagList[5] = new DataTagUnsigned16(
        "target.corrected.distance.status");

    localStartBkndMeasure(measureCfg, measureTagList, false, factory);
  }


  /**
   * Unlike the general read, FTP errors here are converted and thrown, not retried.
   */
  public MeasurePointData[] readBkndMeasurePointData(int maxSamplesRequested)
      throws TrackerException {
    MeasurePointData[] pointData = null;

    testAndSetBkndReadData(false, false);
    try {
      pointData = readBkndPointData(ftpClient, false, maxSamplesRequested,
                                    bkndMeasureFilter);
    } catch (java.io.IOException ioException) {

      throw new CommunicationException("measurement data exception");
    } catch (FtpException ftpExc) {

      throw convertFtpExc(ftpExc);
    } finally {
      releaseBkndReadData(false);
    }
    return pointData;
  }


  public MeasurePointData[]
      readFactoryBkndMeasurePointData(int maxSamplesRequested)
      throws TrackerException {
    MeasurePointData[] pointData = null;

    testAndSetBkndReadData(false, true);
    try {
      pointData = readBkndPointData(ftpClient, true, maxSamplesRequested,
                                    factoryBkndMeasureFilter);
    } catch (java.io.IOException ioException) {

      throw new CommunicationException("measurement data exception");
    } catch (FtpException ftpExc) {

      throw convertFtpExc(ftpExc);
    } finally {
      releaseBkndReadData(true);
    }
    return pointData;
  }


  public void stopBkndMeasurePoint()
      throws TrackerException {
    localStopBkndMeasure(false, false);
  }


  public void stopFactoryBkndMeasurePoint()
      throws TrackerException {
    localStopBkndMeasure(false, true);
  }


  private MeasurePointData[] readBkndPointData(Ftp clientSocket, boolean factory,
                                               int maxSamplesRequested,
                                               Filter filter)
      throws java.io.IOException, FtpException {
    return localReadPointData(clientSocket, maxSamplesRequested, filter, true,
                              factory);
  }


  /**
   * The UDP socket's 5 second timeout lets receiveDgPacket wake regularly to check the connection.
   * The command passes the address and port as six comma-separated decimals. Example: port 5001 is
   * sent as 19,137 (5001 / 256 = 19, 5001 % 256 = 137).
   */
  public synchronized void startAsync()
      throws TrackerException {
    readyForCommand();

    if(asyncRunning())
      throw new InterfaceBusyException("Async already running");

    try {
      asyncSocket = new DatagramSocket();
      asyncSocket.setSoTimeout(5000);

      // Let the OS assign the port for this datagram socket.
      int port = asyncSocket.getLocalPort();

      byte[] byteAddr = ftpClient.getIPAddress().getAddress();
      int[] intAddr = new int[4];

      // Java bytes are signed, so e.g. -64 becomes 192. Only the first four address bytes are
      // sent.
      for(int i = 0; i < 4; i++) {
        intAddr[i] = byteAddr[i];
        if(intAddr[i] < 0)
          intAddr[i] += 256;      // ASSUMING A BYTE IS 8BITs
      }

      int rcd = ftpClient.command(
          new StringBuffer().append("asyncmsg ").append(intAddr[0])
          .append(",").append(intAddr[1])
          .append(",").append(intAddr[2])
          .append(",").append(intAddr[3])
          .append(",").append(port / 256)
          .append(",").append(port % 256).toString(), 10000);

      asyncReadInterrupted = false;
      asyncReadInProgress = false;
      if((228 != rcd) && (556 == rcd))
        throw exceptionFromResponse(ftpClient, rcd);

      return;
    } catch (FtpException ftpExc) {
      // Nulling the socket keeps asyncRunning false, so startAsync can be called again.
      if(null != asyncSocket) {
        asyncSocket.close();
        asyncSocket = null;
      }
      throw convertFtpExc(ftpExc);
    } catch (java.io.IOException ioExc) {
      if(null != asyncSocket) {
        asyncSocket.close();
        asyncSocket = null;
      }
      throw new CommunicationException("IO Exception");
    }
  }


  /**
   * The socket reference is the only running flag, so every stop path must null it.
   */
  private boolean asyncRunning() {
    return (null != asyncSocket);
  }


  /**
   * Keeps only Status entries from the status history file.
   */
  public Status[] statusHistory()
      throws TrackerException {
    Object[] tmp =
        getHistory("\\message\\stathst.dat", Status.class);
    Status[] histList = new Status[tmp.length];

    for(int i = 0; i < histList.length; i++)
      histList[i] = (Status)tmp[i];
    return histList;
  }


  private Change[] changeHistory()
      throws TrackerException {
    Object[] tmp =
        getHistory("\\message\\eventhst.dat", Change.class);
    Change[] histList = new Change[tmp.length];

    for(int i = 0; i < histList.length; i++)
      histList[i] = (Change)tmp[i];
    return histList;
  }


  /**
   * Does nothing if async is not running. It has the same teardown rules as localStopBkndMeasure,
   * with a 1 second reply timeout.
   */
  public synchronized void stopAsync()
      throws TrackerException {
    readyForCommand();

    if(!asyncRunning())
      return;

    try {
      ftpClient.command("asyncmsg", 1000);
    } catch (FtpIOException ioException) {

      // Make certain local resources are cleaned up
      asyncSocket.close();
      asyncSocket = null;
      asyncPacket = null;
      return;
    } catch (FtpNoResponseException ftpTimeoutException) {

      // Make certain local resources are cleaned up
      asyncSocket.close();
      asyncSocket = null;
      asyncPacket = null;
      return;
    } catch (FtpException ftpExc) {

      throw convertFtpExc(ftpExc);
    }

    asyncSocket.close();
    asyncSocket = null;
    asyncPacket = null;
  }


  /**
   * Loops until a datagram's first line parses or asyncReadInterrupted is set; in the latter case
   * the result may be null. Datagrams longer than 256 bytes are truncated and only their first
   * line is used.
   */
  public AsyncMsg readAsyncMsg() throws TrackerException {
    java.io.ByteArrayInputStream asyncIn = null;
    String line = null;
    AsyncMsg asyncMsg = null;

    synchronized(this){

      if(!asyncRunning())
        throw new NoDataAvailableException();

      asyncReadInProgress = true;
    }

    try {
      while(((null == line) || (null == asyncMsg)) && !asyncReadInterrupted) {
        try {
          asyncBuf = new byte[256];
          asyncPacket = new DatagramPacket(asyncBuf, asyncBuf.length);

          receiveDgPacket(asyncSocket, asyncPacket);

          asyncIn = new java.io.ByteArrayInputStream(asyncPacket.getData());
          asyncInput =
              new java.io.BufferedReader(new java.io.InputStreamReader(
              asyncIn));

          line = asyncInput.readLine();
          asyncMsg = convertLineToAsync(line);
        } catch (java.io.InterruptedIOException iioException) {
        } catch (java.io.IOException ioException) {

          throw new NoDataAvailableException();
        }
      }
    } finally {
      // Before returning, the reader waits on this object's monitor until asyncReadInterrupted is
      // cleared and it is notified.
      synchronized(this){
        asyncReadInProgress = false;
        while(asyncReadInterrupted) {
          try {
            wait();
          } catch (InterruptedException e) {
          }
        }
      }
    }
    return asyncMsg;
  }


  public Diagnostic[] diagnosticHistory()
      throws TrackerException {
    Object[] tmp =
        getHistory("\\message\\diaghst.dat", Diagnostic.class);
    Diagnostic[] histList = new Diagnostic[tmp.length];

    for(int i = 0; i < histList.length; i++)
      histList[i] = (Diagnostic)tmp[i];
    return histList;
  }


  /**
   * Lines that do not parse, or parse to another message type, are skipped silently. receiveEnd
   * always runs so the transfer is closed even after a failure. A non-226 reply replaces an
   * earlier error, while an exception from receiveEnd keeps the earlier one. No matching lines
   * gives NoDataAvailableException.
   */
  private Object[] getHistory(String fileName,
                              Class expectedClass)
      throws TrackerException {
    java.util.ArrayList lines = null;
    TrackerException thrownExc = null;

    readyForCommand();
    try {
      lines = new java.util.ArrayList();

      int rcd = ftpClient.receiveStart(fileName);
      if(150 != rcd)
        throw exceptionFromResponse(ftpClient, rcd);

      try {
        do {
          String line = ftpClient.receiveLine();
          if(null == line)
            break;

          try {
            AsyncMsg asyncMsg = convertLineToAsync(line);
            if(expectedClass == asyncMsg.getClass())
              lines.add(asyncMsg);
          } catch (DataFormatException dataExc) {}
        }while(true);
      } catch (FtpNoResponseException rcvTimeoutExc) {
        // A receive timeout ends the listing
      }
    } catch (FtpException ftpExc) {

      thrownExc = convertFtpExc(ftpExc);
    } finally {

      try {
        int rcd = ftpClient.receiveEnd();
        if(226 != rcd)
          thrownExc = exceptionFromResponse(ftpClient, rcd);
      } catch (FtpException ftpExc) {

        if(null == thrownExc)
          thrownExc = convertFtpExc(ftpExc);
      }

    }

    if(null != thrownExc)
      throw thrownExc;

    if((null == lines) || (0 == lines.size()))
      throw new NoDataAvailableException();

    return lines.toArray();
  }


  /**
   * The first character of the first token selects the message type. An empty line, an unknown
   * letter or too few tokens become DataFormatException. The full line is passed on so converters
   * can keep the raw text.
   */
  private AsyncMsg convertLineToAsync(String line)
      throws TrackerException {
    AsyncMsg asyncMsg = null;
    StringTokenizer tokenizer = new StringTokenizer(line);

    try {
      switch (tokenizer.nextToken().charAt(0)) {
        case 'S':                            // Status
          asyncMsg = convertToStatus(line, tokenizer);
          break;
        case 'A':                            // Alarm
          asyncMsg = convertToAlarm(line, tokenizer);
          break;
        case 'D':                            // Diagnostic
          asyncMsg = convertToDiag(line, tokenizer);
          break;
        case 'E':                            // Change
          asyncMsg = convertToChange(line, tokenizer);
          break;
        default:
          throw new java.util.NoSuchElementException();
      }

    } catch (java.util.NoSuchElementException corruptLineExc) {
      throw new DataFormatException();
    }
    return asyncMsg;
  }


  /**
   * Indexed by the hex code; codes outside the table map to 0.
   */
  private static final int[] diagMap = {0, 8, 8, 8, 8, 8, 1, 4, 5, 8, 8, 3,
      6, 8,};


  /**
   * Tokens: hex code, two parameters, task, time, hex type. The code is printed in decimal, so
   * token "b" gives "Code=11 Param1=... Param2=... Task=...".
   */
  private Diagnostic convertToDiag(String line,
                                   StringTokenizer tokenizer) {
    int code = Integer.parseInt(tokenizer.nextToken(), 16);
    int errorCode;
    if((code < 0) || (code >= diagMap.length))
      errorCode = 0;
    else
      errorCode = diagMap[code];

    String name = new StringBuffer().append("Code=").append(code)
                  .append(" ").toString();
    name = new StringBuffer().append(name).append("Param1=")
           .append(tokenizer.nextToken()).append(" ").toString();
    name = new StringBuffer().append(name).append("Param2=")
           .append(tokenizer.nextToken()).append(" ").toString();
    name = new StringBuffer().append(name).append("Task=").append(tokenizer.
        nextToken()).toString();
    double time = Double.parseDouble(tokenizer.nextToken());
    int type = Integer.parseInt(tokenizer.nextToken(), 16);
    return new Diagnostic(errorCode, time, type, name);
  }


  private static final int[] changeMap = {0, 2, 1, 4, 3,};


  /**
   * Tokens: hex code, decimal value, time, hex type. Only the low 8 bits of the code index
   * changeMap, e.g. "1FF03" gives 3. Mapped code 1 is true when the value is 1, and code 2 when it
   * is 0. A target type that cannot be built leaves info null.
   */
  private Change convertToChange(String line,
                                 StringTokenizer tokenizer) {
    int code0 = Integer.parseInt(tokenizer.nextToken(), 16);
    code0 &= 255;
    int errorCode;
    if((code0 < 0) || (code0 >= changeMap.length))
      errorCode = 0;
    else
      errorCode = changeMap[code0];

    int code1 = Integer.parseInt(tokenizer.nextToken());

    Object info = null;
    switch (errorCode) {
      case 1:
        info = new Boolean(1 == code1);
        break;
      case 2:
        info = new Boolean(0 == code1);
        break;
      case 3:                                 // Distance Mode
        info = constructDistanceMode(code1);
        break;
      case 4:                                 // Target Type
        try {
          info = constructTargetType(code1);
        } catch (TrackerException ex) {
          info = null;
        }
        break;
      default:
        break;
    }

    double time = Double.parseDouble(tokenizer.nextToken());
    int type = Integer.parseInt(tokenizer.nextToken(), 16);
    return new Change(errorCode, time, type, line, info);
  }


  private static final int[] statusMap =
      {0, 1, 2, 21, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 18, 16, 17, 19, 20,
      0, 22, 23, 24,};


  /**
   * Tokens: hex code, on/off word, time, hex type. Only the low 8 bits of the code are used, and
   * values past the table map through index 0, e.g. "1A" (26). The state is true only for "on" in
   * any case.
   */
  private Status convertToStatus(String line,
                                 StringTokenizer tokenizer) {
    int code = Integer.parseInt(tokenizer.nextToken(), 16);
    code &= 255;

    String tmp = tokenizer.nextToken();
    double time = Double.parseDouble(tokenizer.nextToken());
    int type = Integer.parseInt(tokenizer.nextToken(), 16);

    boolean state = 0 == tmp.compareToIgnoreCase("on");
    if((code < 0) || (code >= statusMap.length))
      code = 0;
    int errorCode = statusMap[code];

    return new Status(errorCode, state, time, type, line);
  }


  /**
   * Unlike the other message types, the code is decimal and passed on unmapped.
   */
  private Alarm convertToAlarm(String line,
                               StringTokenizer tokenizer) {
    int code = Integer.parseInt(tokenizer.nextToken());

    String tmp = tokenizer.nextToken();
    double time = Double.parseDouble(tokenizer.nextToken());
    int type = Integer.parseInt(tokenizer.nextToken(), 16);

    boolean state = 0 == tmp.compareToIgnoreCase("on");
    return new Alarm(code, state, time, type, line);
  }


  public Alarm[] alarmHistory()
      throws TrackerException {
    Object[] tmp =
        getHistory("\\message\\alarmhst.dat", Alarm.class);
    Alarm[] histList = new Alarm[tmp.length];

    for(int i = 0; i < histList.length; i++)
      histList[i] = (Alarm)tmp[i];
    return histList;
  }


}
