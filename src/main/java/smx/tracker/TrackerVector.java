package smx.tracker;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.JarURLConnection;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.SecureClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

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
 * Concrete implementation of the <code>TrackerInterface</code>
 * interface for the <code>Vector</code> tracker.
 * <p>
 * Tracker interface that sends commands and measurement configuration over FTP
 * and receives foreground, background and point measurement data as datagrams.
 * <p>
 * TrackerVector Object through which measurements can be conducted using the vector interface
 * <p>
 *	This class is for interaction with the Tracker.  It manages the
 *	TCP and UDP connections to the Tracker.
 **/
public class TrackerVector implements TrackerInterface {

	// 
	// Local data
	//

	//helper objects
	//	TCP connection object
	// the Ftp file client
	private Ftp ftpClient = null;
	// the loaded applications and their local path
	private LinkedList maintainApp = null; // AppRecs of the known applications
	/**
	 * Base directory of tracker.jar, set by loadLocalApp; null if the jar is not on the class path.
	 */
	private String fileDirectory = ""; //the current directory
		
	//measuring
	private int[] measureTypeList = null;
	private boolean generalMeasureFlag = false;
	private boolean readInProgress = false;
	private Filter measureFilter = null;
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

	//commanding (independent of measuring)
	//	this flag is set when a command has been issued so that another
	//	is not issued until it completes
	private boolean cmdInProgress = false;			// True if there is a command being executed
	//	UDP socket and packet
	private DatagramSocket dgSocket = null; //datagram socket for measure data
	private DatagramSocket bkndDgSocket = null; //datagram socket for backgroung lase measurements
	private DatagramSocket asyncSocket = null; //datagram socket for asynchronous data
	private DatagramSocket factoryBkndDgSocket = null; //datagram socket for factory background measurements
	private DatagramPacket packet = null; //datagram packet for measure data
	private DatagramPacket bkndPacket = null; //datagram packet for background laser measurements
	private DatagramPacket asyncPacket = null; //datagram packet for asynchronous data
	private DatagramPacket factoryBkndPacket = null; //datagram packet for measure data during factory mode
	private final int DATAGRAM_SOCKET_TIMEOUT = 5000; //value for all datagram sockets, timeout for receipt of 
													  //datagrams before getting a timeout exception
	private byte[] buf = null;
	private byte[] bkndBuf = null;
	private byte[] asyncBuf = null;
	private byte[] factoryBkndBuf = null;
	
	//Async data
	private BufferedReader asyncInput = null;
	private boolean asyncReadInProgress = false;
	private boolean asyncReadInterrupted = false;
	// the access level
	//	global info about the access level of current connection
	private int accessLevel = ACCESS_STANDARD;  // standard by default
	
	//data type
	private static final int UNSIGNED8 = 1;
 	private static final int UNSIGNED16 = 2;
 	private static final int UNSIGNED32 = 3;
 	private static final int DOUBLE = 4;

 	//access levels (user, admin and factory)
	private static final int ACCESS_STANDARD = 0;
	private static final int ACCESS_ADMIN = 1;
	private static final int ACCESS_FACTORY = 2;
	
	//JAR location constants
	private static final int JAR_FROM_TRACKER = 0;
	private static final int JAR_FROM_LOCAL = 1;
	
	//tags for a single point measurement
	private DataTag[] pointMeasurementTags = new DataTag[6];
	
	//Measure state
	private boolean measureInProgress = false;		// True if there is a measurement going on.
	private boolean bkndMeasureInProgress = false;
	private boolean factoryBkndMeasureInProgress = false;
	
	//MeasureCfgs
	//	last measure configurations and their data tags
	private MeasureCfg oldmeasureCfg = null;
	private DataTag[] oldmeasureTags = null;
	private int[] oldmeasureTypeList = null;

	private MeasureCfg oldbkndMeasureCfg = null;
	private DataTag[] oldbkndMeasureTags = null;
	private int[] oldbkndMeasureTypeList = null;

	private MeasureCfg oldfactoryBkndMeasureCfg = null;
	private DataTag[] oldfactoryBkndMeasureTags = null;
	private int[] oldfactoryBkndMeasureTypeList = null;
	
	//Tracker version
	private long MCUVersionNumber = 0;
	
	private JarClassLoader jarClassLoader = null;
	private Map jarCache = Collections.synchronizedMap(new HashMap(500));
	
	//	factory connection state
	// was connect done as factory
	private boolean factoryConnect = false;
	// was disconnect done as factory
	private boolean factoryDisconnect = false;
	// Number of ext temp sensors
	private int NUM_EXT_TEMP_SENSORS = 4;
	
	//	replies received while looking up tracker IP addresses
	Vector dpVectorList = new Vector(10);
	
	//code translation tables
	/**
	 * Indexed by the hex code; codes outside the table map to 0.
	 */
	private static final int[] diagMap = {0, 8, 8, 8, 8, 8, 1, 4, 5, 8, 8, 3, 6, 8};
	private static final int[] changeMap = {0, 2, 1, 4, 3};
	private static final int[] statusMap = {0, 1, 2, 21, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 18, 16, 17, 19, 20, 0, 22,
			23, 24};
	
	private static final int FILE_XFER_BUFFER_SIZE = 1200;
	private static final int TRACKER_SAMPLES_PER_SECOND = 1024;
	private static final int TRACKER_COMMAND_MIN_TIME_OUT = 15000;
	
	//weather sensor limits
	private static final double MAX_AIR_PRESSURE_VALUE = 900.0;
	private static final double MIN_AIR_PRESSURE_VALUE = 225.0;
	private static final double MAX_AIR_TEMP_VALUE = 60.0;
	private static final double MIN_AIR_TEMP_VALUE = -20.0;
	private static final double MAX_HUMIDITY_VALUE = 100.0;
	private static final double MIN_HUMIDITY_VALUE = 0.0;
	
	private boolean initialLocalAppValueSet = false;
	private boolean loadingLocalApp = false;
	
	//video
	//	video state
	boolean generalVideoFlag = false;
	boolean videoInProgress = false;
	private VideoCfg oldVideoCfg = null;
	private Socket videoSocket;
	private ServerSocket videoServerSocket;
	private InputStream videoRawInput;
	private DataInputStream videoInputStream;
	

	public TrackerVector() {

		// The order is value then status for azimuth, zenith and distance, six tags in all,
		// matching the array size.
		pointMeasurementTags[0] = new DataTagDouble("target.corrected.azimuth.value");
		pointMeasurementTags[1] = new DataTagUnsigned16("target.corrected.azimuth.status");
		pointMeasurementTags[2] = new DataTagDouble("target.corrected.zenith.value");
		pointMeasurementTags[3] = new DataTagUnsigned16("target.corrected.zenith.status");
		pointMeasurementTags[4] = new DataTagDouble("target.corrected.distance.value");
		pointMeasurementTags[5] = new DataTagUnsigned16("target.corrected.distance.status");

	}

	/**
	 * A string without a dot is taken as a serial number and resolved to an address first. A
	 * second connect without a disconnect in between throws.
	 */
	public synchronized void connect(String IpAddress, String userName, String password) throws TrackerException	{	
		ConnectFailedException lastExc = null;
		
		if (ftpClient != null) {
			throw new AlreadyConnectedException();
		}

		if (IpAddress.indexOf(".") == -1) { //just a serial number
			Object[] ipAddress = null;
			try {
				System.out.println("ipaddress");
				// Any lookup failure is only printed, which leaves ipAddress null and ends in the
				// "could not find" exception below; element 0 of the result is the address used.
				ipAddress = getTrackerIPAddressFromSerialNumber(IpAddress);				
				System.out.println("Wifi IP: "+ ipAddress[0]);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			if (ipAddress == null) {
				throw new TrackerException("Could not find the tracker with this serial number");
			}
			IpAddress = (String)ipAddress[0];
		}

		ftpClient = new Ftp();
		try	{
			ftpClient.connect(IpAddress, userName, password);
			jarClassLoader = new JarClassLoader(this);
		} catch(FtpException fE) {
			// Resetting ftpClient keeps isConnected false after a failed login, so connect can be
			// retried.
			ftpClient = null;
			throw new ConnectFailedException(fE.toString());
		}

		try {
			checkIfConnectingToTrackerTypeSpecified();
			setAccessLevel(userName);
			setAppInfo();
		} catch (ConnectFailedException cE) {
			lastExc = cE;
		} catch (TrackerException te) {
			// Any other TrackerException is replaced by a generic ConnectFailedException, so
			// callers of connect only ever see that type for these steps.
			lastExc = new ConnectFailedException("Could not obtain needed info");
		}

		//if there was a problem throw the exception immediately
		if (lastExc != null) {
			// A failure after login still closes the FTP session, ignoring errors, and resets all
			// state before rethrowing.
			try {
				ftpClient.disconnect();
			} catch (FtpException ex2) {
				
			}
			cleanupInterface();
			throw lastExc;
		}		
	}

	/**
	 * Only names are compared; tag types are covered by checkTypeList. A null list on either side
	 * counts as different.
	 */
	private boolean checkTags(DataTag[] oldTags, DataTag[] newTags) {
		if (oldTags == null || newTags == null) return false;
		if (oldTags.length != newTags.length) return false;
		for (int i=0;i<newTags.length;i++) {
			if (oldTags[i].getName().equals(newTags[i].getName())) continue;
			return false;
		}
		return true;
	}
	
	private boolean checkTypeList(int[] oldTypeList, int[] newTypeList) {
		if (oldTypeList == null || newTypeList == null) return false;
		if (oldTypeList.length != newTypeList.length) return false;
		for (int i=0;i<newTypeList.length;i++) {
			if (oldTypeList[i] == newTypeList[i]) continue;
			return false;
		}
		return true;
	}
	
	/**
	 * Sends nothing when tags, type list, triggers, filter and samples per observation all match
	 * the cached configuration; otherwise it sends. Either way it returns the type list of the
	 * configuration the tracker now holds. isFactory only matters when isBackground is true.
	 */
	private Object checkAndSendCFGData(MeasureCfg newMeasureCfg, DataTag[] newDataTags, boolean isBackground, 
			boolean isFactory, Ftp ftpConn, String measureCommand) throws TrackerException {
		
		MeasureCfg oldCfg;
		DataTag[] oldTags;
		int[] oldList;
		
		if (isBackground) {
			if (isFactory) {
				oldCfg = oldfactoryBkndMeasureCfg;
				oldTags = oldfactoryBkndMeasureTags;
				oldList = oldfactoryBkndMeasureTypeList;
			} else {
				oldCfg = oldbkndMeasureCfg;
				oldTags = oldbkndMeasureTags;
				oldList = oldbkndMeasureTypeList;
			}
		}else {
			oldCfg = oldmeasureCfg;
			oldTags = oldmeasureTags;
			oldList = oldmeasureTypeList;
		}
		
		
		int[] newList = createTypeList(newDataTags);
		// A null cached configuration, as after cleanupInterface, always forces a resend.
		if ((oldCfg != null) && checkTags(oldTags, newDataTags) && 
				checkTypeList(oldList, newList) &&
				oldCfg.getContinueTrigger().equals(newMeasureCfg.getContinueTrigger()) &&
				newMeasureCfg.getFilter().equals(oldCfg.getFilter()) &&
				oldCfg.getStartTrigger().equals(newMeasureCfg.getStartTrigger()) &&
				oldCfg.getSamplesPerObservation() == newMeasureCfg.getSamplesPerObservation()) {
			return newList;
		}
		
		sendMeasureCfg(ftpConn,newMeasureCfg, newDataTags, measureCommand);
		// Fresh MeasureCfg and DataTag objects are cached rather than the caller's own.
		MeasureCfg cfg = new MeasureCfg(newMeasureCfg.getSamplesPerObservation(), newMeasureCfg.getFilter(), 
				newMeasureCfg.getStartTrigger(), newMeasureCfg.getContinueTrigger());
		DataTag[] tags = new DataTag[newDataTags.length];
		for(int i=0;i<newDataTags.length;i++) {
			if (newDataTags[i] instanceof DataTagDouble) {
				tags[i] = new DataTagDouble(newDataTags[i].getName());
			} else if (newDataTags[i] instanceof DataTagUnsigned16) {
				tags[i] = new DataTagUnsigned16(newDataTags[i].getName());
			} else if (newDataTags[i] instanceof DataTagUnsigned32) {
				tags[i] = new DataTagUnsigned32(newDataTags[i].getName());
			} else if (newDataTags[i] instanceof DataTagUnsigned8) {
				tags[i] = new DataTagUnsigned8(newDataTags[i].getName());
			} else {
				// This throws after the configuration has already been sent but before the cache
				// is updated, so the next call sends again.
				throw new TrackerException("Unknown DataTag type passed");
			}	
		}
		
		if (isBackground) {
			if (isFactory) {
				oldfactoryBkndMeasureCfg = cfg;
				oldfactoryBkndMeasureTags = tags;
				oldfactoryBkndMeasureTypeList = newList;
			}else {
				oldbkndMeasureCfg = cfg;
				oldbkndMeasureTags = tags;
				oldbkndMeasureTypeList = newList;
			}
		}else {
			oldmeasureCfg = cfg;
			oldmeasureTags = tags;
			oldmeasureTypeList = newList;
		}
		
		return newList;
	}

	/**
	 * Matching is case-insensitive. An unknown name throws ConnectFailedException, which makes
	 * connect close the session.
	 */
	private void setAccessLevel(String userName) throws TrackerException {
		if (userName.equalsIgnoreCase("user")) {
			accessLevel = ACCESS_STANDARD;
		} else if (userName.equalsIgnoreCase("admin")) {
			accessLevel = ACCESS_ADMIN;
		} else if (userName.equalsIgnoreCase("factory") || userName.equalsIgnoreCase("supervis")) {
			accessLevel = ACCESS_FACTORY;
		} else {
			throw new ConnectFailedException("Invalid user name");
		}
	}
	
	public int sampleRate() throws TrackerException {
		return TRACKER_SAMPLES_PER_SECOND;
	}
	
	//closes every cached jar file and empties the cache
	private void closeCachedJars() {
		Iterator it = jarCache.values().iterator();
		while (it.hasNext()) {
			// Every cached value must be a JarFile or the cast fails. A failed close is only
			// printed, and the loop moves on so the cache is still cleared.
			ZipFile jar = (JarFile)it.next();
			try {
				jar.close();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		jarCache.clear();
	}
	
	/**
	 * Resets every connection, measurement and async field to its unconnected value; isConnected
	 * relies on ftpClient being null afterwards.
	 */
	private void cleanupInterface() throws TrackerException {
		
		//releases file handles to cached jar files
		closeCachedJars();
		
		//delete relevant data
		ftpClient = null;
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
	 * Does nothing when not connected. I/O and no-response errors still clear local state. Any
	 * other FtpException leaves the interface connected and throws.
	 */
	public void disconnect() throws TrackerException {
		if (!isConnected()) 
			return;

		try {
			clearAppInfo();		
			ftpClient.disconnect();
			cleanupInterface();
		} catch(FtpIOException fIOE) {
			cleanupInterface();
		} catch(FtpNoResponseException noResp) {
			cleanupInterface();
		} catch(FtpException fE) {
			throw new DisconnectFailedException();
		}
	}

	private boolean isConnected() {
		return (ftpClient != null);
	}
	
	private boolean isMeasuring() {
		return measureInProgress;
	}
	
	public void trackerCommand(String command, int timeoutMS) throws TrackerException {

		// The ready check and setting the flag share one lock so two commands cannot both pass
		// the check. The FTP command itself runs outside the lock. A call the check refuses
		// never reaches the finally below, which would clear the running command's flag.
		synchronized(this) {
			readyForCommand();
			cmdInProgress = true;
		}		
        try {
			// Timeouts are raised to at least 15000 ms; a request of 5000 ms waits 15000 ms.
			if (timeoutMS < TRACKER_COMMAND_MIN_TIME_OUT)
				timeoutMS = TRACKER_COMMAND_MIN_TIME_OUT;
            int response = ftpClient.command(command, timeoutMS);
            // Only reply code 200 counts as success.
            if (response != 200) {
                throw exceptionFromResponse(ftpClient, response);
            }
        } catch(FtpException fE) {
            throw convertFtpExc(fE);
        } finally {
        	synchronized(this) {
        		// Runs in finally so a failed or timed-out command does not block later commands.
        		cmdInProgress = false;
        	}
        }
	}
	
	public void initialize() throws TrackerException {
		initialize(true);
	}

	public void initialize(boolean shouldTurnOffLaser) throws TrackerException {
		if (!readyToInitialize(shouldTurnOffLaser))
			throw new TrackerException("Tracker is not ready.");
        // Initialization is given 180000 ms, well above the 15000 ms floor.
        trackerCommand("init", 180000);
        customInitialize();
	}
	
	private void customInitialize() throws TrackerException {
		DataTag[] tagList = new DataTag[1];
		tagList[0] = new DataTagUnsigned32("system.version.mcu_firmware.num.value");
		Object[] result = readOneTimeData(tagList);
		MCUVersionNumber = ((Long)result[0]).longValue();	
		int[] versions = convertToVersionNumber(MCUVersionNumber);
		// The encoder line jump correction is skipped from version 1.2 on: 1.2, 2.0 and 2.3 skip
		// it, 1.1 and 0.5 run it.
		if (versions[0] >= 1) {
			if (versions[0] > 1 || versions[1] >= 2) return;
		}
		try {
			// A failing correction is only printed; customInitialized alone decides whether
			// initialization throws.
			runEncoderLineJumpCorrection();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		if (!customInitialized()) {
			throw new TrackerException("Failed to initialize tracker");
		}		
	}

 	private void runEncoderLineJumpCorrection() throws TrackerException
	{
		int azCountsToMove = 2;
		int maxNumberOfSamplesToCollect = 25000;
		int azEncoderCountsPerRev = 8192;
		int maxGetMeasureRetryAttempts = 25;

		// Check to see if tracker supports encoder line jump by reading one of its values.
		boolean lineJumpSupported = true;
		// Any TrackerException from this probe, not only an unknown tag, makes the method return
		// quietly.
		try{
			readOneTimeData(new DataTag []
			{
				new DataTagDouble("servo.compensation.azimuth.ref.value")
			});
		}catch(TrackerException e)
		{
			lineJumpSupported = false;
		}
		if (lineJumpSupported == false)
			return;

		PrintWriter fsOut = null;
		// collected background samples
		ArrayList al = new ArrayList(maxNumberOfSamplesToCollect);
		try{

			//debug output
			try
			{
				String val = "StartupChecks";
				String fn =val+"\\"+val+"Log"+".txt";
				getLogFileEnvPath(fn);
				log(fsOut, "");
				log(fsOut, "Initialize Driver " + new Date().toString());
			}catch(Exception e){}

			int [] ver = convertToVersionNumber(this.MCUVersionNumber);
			log(fsOut, "MCU " + String.valueOf(ver[0])+ "."+ String.valueOf(ver[1])+ "."+ String.valueOf(ver[2])+ "."+ String.valueOf(ver[3]) + 
					" Driver " + "Driver_v4.1.0.2" );

			Object[] startParam = readOneTimeData(new DataTag[]
			{
					new DataTagUnsigned32 ("servo.compensation.azimuth.ip.value"),
					new DataTagDouble ("servo.compensation.azimuth.iv.value"),
					new DataTagDouble ("servo.compensation.azimuth.ref.value"),
					new DataTagUnsigned32 ("servo.compensation.zenith.ip.value"),
					new DataTagDouble ("servo.compensation.zenith.iv.value"),
					new DataTagDouble ("servo.compensation.zenith.ref.value"),

			});
			if ((Long)startParam[0] + (Double)startParam[1] + (Double)startParam[2] + (Long)startParam[3] + (Double)startParam[4] + (Double)startParam[5] ==0)
			{
				// Compensation values of 0 mean line jump compensation was never run on this tracker
				log(fsOut, "Encoder Line jump compensation has not been run on this tracker. " + "Cannot execute line jump in driver" );
				return;

			}


			this.trackerCommand("debug on enc", 180000);
			Object[] offsets = readOneTimeData(new DataTag[] { 
					new DataTagDouble ("position_device.azimuth_encoder.compensation.index_offset.value"),
					new DataTagDouble ("position_device.zenith_encoder.compensation.index_offset.value"),
			});

			if(fsOut != null)
			{

				double azOffset = (Double)offsets[0];
				double zeOffset = (Double)offsets[1];

				log(fsOut, "Az Offset: " + azOffset +
						" Ze Offset: " + zeOffset);
			}

			// Move 2 az counts to insure latches are found
			Object[] refs = readOneTimeData(new DataTag[]
			                                            {
					new DataTagDouble("servo.compensation.azimuth.ref.value"),
					new DataTagDouble("servo.compensation.zenith.ref.value")
			                                            });

			double azRef = (Double)refs[0];
			// The target is 2 encoder counts short of the stored reference: 2 * 2π / 8192 ≈
			// 0.001534 rad. The zenith target uses the same count and counts-per-revolution
			// values.
			double az = azRef - (azCountsToMove*2.0*Math.PI)/(azEncoderCountsPerRev);
			double zeRef = (Double)refs[1];
			double ze = zeRef - (azCountsToMove*2.0*Math.PI)/(azEncoderCountsPerRev);
			
			log(fsOut, "Az ref: " + azRef + " Ze ref: " + zeRef);

			// The trailing "a" requests an absolute move, matching the "a"/"r" convention of
			// move().
			String strCommand = "moveaxis " + az + " " + ze + " a";
			log(fsOut, strCommand);

			trackerCommand(strCommand, 180000);

			//Parameter is the trigger interval
			MeasureCfg newMCfg = new MeasureCfg(1, new NullFilter(), new NullStartTrigger(),
					new IntervalTrigger(0.004));
			// Element order here sets the getDataElement indexes used below. The azimuth latch is
			// 0 and the zenith latch is 8. Reordering or inserting tags breaks both the edge
			// checks and the unpacking loop.
			DataTag[] tags = new DataTag[] {
					new DataTagUnsigned32("servo.index_latched.azimuth.value"),
					new DataTagDouble("position_device.azimuth_encoder.reading.value"),
					new DataTagDouble("position_device.azimuth_encoder.head1.input.sin.value"),
					new DataTagDouble("position_device.azimuth_encoder.head1.input.cos.value"),
					new DataTagDouble("position_device.azimuth_encoder.head2.input.sin.value"),
					new DataTagDouble("position_device.azimuth_encoder.head2.input.cos.value"),
					new DataTagDouble("position_device.azimuth_encoder.head3.input.sin.value"),
					new DataTagDouble("position_device.azimuth_encoder.head3.input.cos.value"),
					new DataTagUnsigned32("servo.index_latched.zenith.value"),
					new DataTagDouble("position_device.zenith_encoder.reading.value"),
					new DataTagDouble("position_device.zenith_encoder.head1.input.sin.value"),
					new DataTagDouble("position_device.zenith_encoder.head1.input.cos.value"),
					new DataTagDouble("position_device.zenith_encoder.head2.input.sin.value"),
					new DataTagDouble("position_device.zenith_encoder.head2.input.cos.value"),
					new DataTagDouble("position_device.zenith_encoder.head3.input.sin.value"),
					new DataTagDouble("position_device.zenith_encoder.head3.input.cos.value")
			};

			// The background measure starts before the slew, so sampling covers the whole motion.
			startFactoryBkndMeasure(newMCfg, tags);

			this.trackerCommand("slew 0.00005 0.00005 100", 180000);

			log(fsOut, "Executed slew");

			boolean azLeadingEdgeFound = false;
			boolean azTrailingEdgeFound = false;
			boolean zeLeadingEdgeFound = false;
			boolean zeTrailingEdgeFound = false;

			int retryAttemps = 0;
			// The retry counter counts only consecutive empty reads, because any sample resets it.
			// After 26 empty reads in a row the method returns, and the finally block still stops
			// the measure and the slew.
			while(true) //loop around to get sufficient samples.
			{
				if (retryAttemps > maxGetMeasureRetryAttempts)
				{
					log(fsOut, "Initialize failed. Could not obtain background data");
					return;
				}

				MeasureData[] buffer = null;

				// If data is not yet available, try again
				try {
					buffer = readFactoryBkndMeasureData(1);
				} catch (NoDataAvailableException nae) {
					// Transient error.  Measure a while more
					retryAttemps++;
					continue;
				}
				retryAttemps = 0;

				// The sample is stored before the edge checks, so the sample where a latch flips
				// is kept for the offset calculation.
				al.add(buffer[0]);

				//these are the index latch flags of the encoders
				long  latchedAz = (Long)buffer[0].getDataElement(0);
				long  latchedZe = (Long)buffer[0].getDataElement(8);

				// A leading edge is the first sample with the latch at 1. A trailing edge is the
				// first later sample back at 0. Each is recorded once only.
				if (latchedAz == 1 && azLeadingEdgeFound == false)
				{
					azLeadingEdgeFound = true;
					log(fsOut, "azLeadingEdgeFound");
				}
				if (latchedAz == 0&& azLeadingEdgeFound == true && azTrailingEdgeFound == false)
				{
					azTrailingEdgeFound = true;
					log(fsOut, "azTrailingEdgeFound");
				}

				if (latchedZe == 1 && zeLeadingEdgeFound == false)
				{
					zeLeadingEdgeFound = true;
					log(fsOut, "zeLeadingEdgeFound");
				}
				if (latchedZe == 0 && zeLeadingEdgeFound == true & zeTrailingEdgeFound == false)
				{
					zeTrailingEdgeFound = true;
					log(fsOut, "zeTrailingEdgeFound");
				}
				//If we have at least 1 complete latch, let's stop collecting because we are moving circular.
				if ((azLeadingEdgeFound == true && azTrailingEdgeFound == true && zeLeadingEdgeFound == true && zeTrailingEdgeFound == true) || al.size() > maxNumberOfSamplesToCollect)
					break;

			}

			stopFactoryBkndMeasure();
			log(fsOut, "stopMeasure");

			trackerCommand("debug off enc", 180000);

			this.trackerCommand("slew 0 0 1", 180000);

			log(fsOut, "stop slew");

			log(fsOut, "save data");

			// Reaching the sample cap without all four edges lands in the else branch, so no
			// offsets are written.
			if ((azLeadingEdgeFound == true && azTrailingEdgeFound == true && zeLeadingEdgeFound == true && zeTrailingEdgeFound == true))
			{
				long[] Az_IndexLatched = new long [al.size()];
				long[] Ze_IndexLatched = new long [al.size()];
				double[] Az_Reading = new double [al.size()];
				double[] Az_Head1Sin = new double [al.size()];
				double[] Az_Head1Cos = new double [al.size()];
				double[] Az_Head2Sin = new double [al.size()];
				double[] Az_Head2Cos = new double [al.size()];
				double[] Az_Head3Sin = new double [al.size()];
				double[] Az_Head3Cos = new double [al.size()];
				double[] Ze_Reading = new double [al.size()];

				double[] Ze_Head1Sin = new double [al.size()];
				double[] Ze_Head1Cos = new double [al.size()];
				double[] Ze_Head2Sin = new double [al.size()];
				double[] Ze_Head2Cos = new double [al.size()];
				double[] Ze_Head3Sin = new double [al.size()];
				double[] Ze_Head3Cos = new double [al.size()];
				for(int i =0; i < al.size(); i++)
				{
					MeasureData[] mDataAl = new MeasureData[1];
					mDataAl[0] = (MeasureData)al.get(i);

					int index = 0;
					// Each value is unboxed in tag order. A Double slot read as Long, or the
					// reverse, throws ClassCastException.
					Az_IndexLatched[i] = (Long)mDataAl[0].getDataElement(index++);
					Az_Reading[i] = (double)mDataAl[0].getDataElement(index++);
					Az_Head1Sin[i] = (double)mDataAl[0].getDataElement(index++);
					Az_Head1Cos[i]= (double)mDataAl[0].getDataElement(index++);
					Az_Head2Sin [i]= (double)mDataAl[0].getDataElement(index++);
					Az_Head2Cos[i] = (double)mDataAl[0].getDataElement(index++);
					Az_Head3Sin[i] = (double)mDataAl[0].getDataElement(index++);
					Az_Head3Cos[i]= (double)mDataAl[0].getDataElement(index++);

					Ze_IndexLatched[i] = (Long)mDataAl[0].getDataElement(index++);
					Ze_Reading[i] = (double)mDataAl[0].getDataElement(index++);
					Ze_Head1Sin[i] = (double)mDataAl[0].getDataElement(index++);
					Ze_Head1Cos[i]= (double)mDataAl[0].getDataElement(index++);
					Ze_Head2Sin[i] = (double)mDataAl[0].getDataElement(index++);
					Ze_Head2Cos[i]= (double)mDataAl[0].getDataElement(index++);
					Ze_Head3Sin[i]= (double)mDataAl[0].getDataElement(index++);
					Ze_Head3Cos[i]= (double)mDataAl[0].getDataElement(index++);

				}

				Object[] Param = readOneTimeData(new DataTag []
				                                             {
						new DataTagDouble("position_device.azimuth_encoder.compensation.index_offset.value"),
						new DataTagDouble("servo.compensation.azimuth.ref.value"),
						new DataTagDouble("servo.compensation.azimuth.iv.value"),
						new DataTagUnsigned32("servo.compensation.azimuth.ip.value")
				                                             });

				String values = "Values being sent to math Az";
				log(fsOut, values);

				values = "Index Offset " + Param[0] + " Az ref " + Param[1] + " Az iv " + Param[2] + " Az ip " +Param[3];
				log(fsOut, values);

				// The unsigned 32-bit value arrives as a Long. It is narrowed to int here, so
				// values above Integer.MAX_VALUE become negative.
				double newAz = EncoderInitializationKernel.EncoderOffsetFromIndexTraverse("azimuth", fsOut, (double)Param[0],(double)Param[1],(double)Param[2],(int)(long)Param[3],Az_Reading, Az_IndexLatched,Az_Head1Sin, Az_Head1Cos, Az_Head2Sin, Az_Head2Cos, Az_Head3Sin, Az_Head3Cos);


				Param = readOneTimeData(new DataTag []
				                                             {
						new DataTagDouble("position_device.zenith_encoder.compensation.index_offset.value"),
						new DataTagDouble("servo.compensation.zenith.ref.value"),
						new DataTagDouble("servo.compensation.zenith.iv.value"),
						new DataTagUnsigned32("servo.compensation.zenith.ip.value")
				                                             });

				values = "Values being sent to math Ze";
				log(fsOut, values);

				values = "Index Offset " + Param[0] + " Ze ref " + Param[1] + " Ze iv " + Param[2] + " Ze ip " +Param[3];
				log(fsOut, values);

				double newZe = EncoderInitializationKernel.EncoderOffsetFromIndexTraverse("zenith", fsOut,(double)Param[0],(double)Param[1],(double)Param[2],(int)(long)Param[3], Ze_Reading, Ze_IndexLatched,Ze_Head1Sin, Ze_Head1Cos, Ze_Head2Sin, Ze_Head2Cos, Ze_Head3Sin, Ze_Head3Cos);

				DataTag [] valueOffsets = new DataTag [] {
						new DataTagDouble("position_device.azimuth_encoder.compensation.index_offset.value"), 
						new DataTagDouble("position_device.zenith_encoder.compensation.index_offset.value"),
						new DataTagUnsigned32("position_device.azimuth_encoder.compensation.index_offset.time.value"), 
						new DataTagUnsigned32("position_device.zenith_encoder.compensation.index_offset.time.value") };



				values = "Turn motors off before writing values";
				log( fsOut, values );

				// Motors are off while the new offsets are written. They are turned back on below
				// even if the write failed, because that failure is only logged.
				changeMotorState(false);

				log( fsOut, "Update new Values" );

				//time is seconds elapsed since January 1, 1970
				long timeInSec = System.currentTimeMillis()/1000;

				log( fsOut, "New Az Offset: " + newAz +
						" New Ze Offset: " + newZe +
						" timestamp: " + timeInSec );

				try {
					writeOneTimeData(valueOffsets,
							new Object[] {new Double(newAz), new Double(newZe), new Long(timeInSec), new Long(timeInSec)});
					log( fsOut, "Updated new Values");
				} 
				catch(TrackerException e1) {
					log( fsOut, "Failed to update new Values" );
				}

				log( fsOut, "Turning motors on" );
				changeMotorState(true);
			}
			else
			{
				log( fsOut, "Initialize failed, Failed to find latch");
				return;
			}
		}
		finally
		{
			// Always stop the background measure and the slew
			log(fsOut, "in finally");
			stopFactoryBkndMeasure();
			trackerCommand("debug off enc", 180000);
			this.trackerCommand("slew 0 0 1", 180000);
			al.clear();

			if(fsOut != null)
			{
				fsOut.flush();
				fsOut.close();
			}

		}
 	
	}

	private void log(PrintWriter fsOut, String strOut)
	{
		// Every message goes to standard output. The file copy is written only when a writer is
		// supplied.
		System.out.println(strOut);
		
		if(fsOut != null)
		fsOut.println(strOut);

		
	}

	private void saveRawData(DataTag[] tags, ArrayList al)
	{
		String strSeparator = ",";
		String strCurrDir = System.getProperty("user.dir");
		String strFileName = "\\linejump.csv";
		try
		{
			File outFile = new File(strCurrDir+strFileName);
			PrintWriter fsOut;

			// An existing file is renamed with the current millisecond time appended, for example
			// linejump.csv1234.csv. The append-mode writer then starts a fresh file.
			if(outFile.exists())
			{
				long time = System.currentTimeMillis();
				String strTime = Long.toString(time);
				String strBackUpFile = strCurrDir+strFileName  + strTime +".csv" ;
				File backupFile = new File(strBackUpFile);
				if(outFile.exists())
				{
					outFile.renameTo(backupFile);
				}
			}

			fsOut = new PrintWriter(new FileWriter(strCurrDir+strFileName,true), false);
			//Header line: timestamp followed by the tag names
			String ToDisk ="";
			ToDisk +=("TimeStamp" + strSeparator);

			if (fsOut != null)
			{
				for( int i = 0; i <tags.length; i++ )
				{
					ToDisk += (tags[i].getName() + strSeparator);
				}

				fsOut.println(ToDisk );
				for(int i=0;i<al.size();i++)
				{
					MeasureData mData = (MeasureData)al.get(i);

					ToDisk = mData.time()+ strSeparator;
					// Only Double, Integer and Long elements are written. Elements of any other
					// type are skipped, which shifts later columns left in that row. Every row
					// ends with a trailing separator.
					for(int j=0; j<mData.getNumDataElements(); j++)
					{
						if(mData.getDataElement(j) instanceof Double)
						{
							double convertedDouble = ((Double)mData.getDataElement(j)).doubleValue();
							ToDisk += (convertedDouble + strSeparator);
						}
						else if(mData.getDataElement(j) instanceof Integer)
						{
							int convertedInt = ((Integer)mData.getDataElement(j)).intValue();
							ToDisk += (convertedInt + strSeparator);
						}
						else if(mData.getDataElement(j) instanceof Long)
						{
							long convertedLong = ((Long)mData.getDataElement(j)).longValue();	
							ToDisk += (convertedLong + strSeparator);



						}

					}
					fsOut.println(ToDisk );
				}
				fsOut.println();
				fsOut.flush();
				fsOut.close();

			}
		}
		catch( IOException ex )
		{
		}
	}

	protected int[]  convertToVersionNumber(long versionNumber)
	{
		int[] Version =new int[4];
		long mask = 0xFF;
		// Only the low 32 bits are used, one byte per field, most significant first. For example
		// 0x01020304 gives {1, 2, 3, 4}. Higher bits are ignored.
		long temp = ((versionNumber & (mask << 24)) >> 24);
		String strTmp = Long.toString(temp);
		Version[0] = Integer.parseInt(strTmp);
		temp = ((versionNumber & (mask << 16)) >> 16);
		strTmp = Long.toString(temp);
		Version[1] = Integer.parseInt(strTmp);
		temp =  ((versionNumber & (mask << 8)) >> 8);
		strTmp = Long.toString(temp);
		Version[2] = Integer.parseInt(strTmp);
		temp  =	(versionNumber & mask);
		strTmp = Long.toString(temp);
		Version[3] = Integer.parseInt(strTmp);

		return Version;

	}

	public static String getLogFileEnvPath(String strFileName)
	{
		//C:\ProgramData vs C:\Documents and Settings\All Users 
		String appData = System.getenv("APPDATA");
		String allUsersProfile = System.getenv("ALLUSERSPROFILE");
		// On "Windows XP", the last path component of APPDATA, with its leading backslash, is
		// appended to ALLUSERSPROFILE. For example, "X\Application Data" adds "\Application Data".
		// A missing APPDATA throws NullPointerException here. Elsewhere, a missing ALLUSERSPROFILE
		// becomes the text "null" in the path.
		if(System.getProperty("os.name").equals("Windows XP"))
		{
			String strMod = appData.substring(appData.lastIndexOf("\\"), appData.length());
			allUsersProfile = allUsersProfile + strMod;


		}

		return allUsersProfile + "\\Example Vendor\\" + strFileName;

	}
	
	
	
	
	
	/**
	 * Initializes the tracker. If the tracker is not ready to be initialized,
	 * a TrackerException is thrown.
	 * 
	 * @exception TrackerException -
	 *                If exception occurs during the method call. Other
	 *                exceptions may be thrown.
	 */
	public void initializeSmart () throws TrackerException
	{
		initializeSmart (true);
	
	}

	public void initializeSmart (boolean showErrorMessages) throws TrackerException
	{
		// "init smart" and customInitialize run only when the tracker reports ready. Otherwise
		// nothing is sent and the call throws.
		if (readyToInitialize (showErrorMessages))
		{	
			trackerCommand("init smart",180000);
			customInitialize();
		}
		else
		{
			throw  new TrackerException ("Tracker is not ready.");
		}
	
	}

	/**
	 * Moves the tracker to the position specified by the given coordinates.
	 * 
     * @param x     azimuth coordinate of point (radians)
     * @param y     zenith coordinate of point (radians)
     * @param z     radial coordinate of point (m)
     * @param isRelativePosition
     * Yes-Relative No-Absolute
     * 
     * @exception TrackerException --
     * If the command or response contains an error
	 */ 
	public void move (double x, double y, double z, boolean isRelativePosition) throws TrackerException
	{
		String command = "move " +  x + " " + y + " " + z + 
			( isRelativePosition ? " r" : " a" );

		// Only NoTargetException is swallowed. Every other TrackerException reaches the caller.
		try{
		  trackerCommand( command, 15000 );
		}
		catch(NoTargetException nt_e) { // a missing target is not an error for a move
		}
	}

public void move (double azimuth, double zenith, double radialDist, boolean isBackPosition, boolean isRelativePosition) throws TrackerException{
      String command = "move " + azimuth + " " + zenith + " " + radialDist + 
                       ( isRelativePosition ? " r" : " a" ) +
                       ( isBackPosition ? " b" : " f" );

      try{
    	  trackerCommand( command, 15000 );
      }
      catch(NoTargetException nt_e) { // a missing target is not an error for a move
      }
}

	/**
	 * Moves the mirror to the home position.
	 * @param whichBearing true for the back bearing
	 */
	public  void  home ( boolean whichBearing ) throws TrackerException
	{
		// Passing false sends a bare "home".
		String command = "home" + ( whichBearing ? " b" : "" );
		trackerCommand( command, 120000 );
	}

	public void toggleSightOrientation() throws TrackerException
	{
		String commandString = "backsight";

		trackerCommand( commandString, 600000);
	}


	public void search(double searchRadius, double zeVelLimit ) throws TrackerException
	{
		
			// The two-argument form sends both the radius and the zenith velocity limit. The
			// single-argument overload sends one value.
			String commandString = "fr " + searchRadius + " " + zeVelLimit;

		trackerCommand( commandString, 600000);
	}
	
	public void search (double tolerance) throws TrackerException
	{
	
			String commandString = "fr " + tolerance;

		trackerCommand( commandString, 600000);
	}

	public void changeMotorState (boolean isMotorOn) throws TrackerException
	{
		String command = "motors " + ( isMotorOn ? "on auto_adjust" : "off" );
		trackerCommand( command, 6000 );
	}
	
	public void changeTrackingState(boolean to) throws TrackerException {
		String command = "tracking " + (to ? "on" : "off");
		trackerCommand(command, 6000);
	}

	public void changeDistanceMeasureMode(DistanceMode newDistMode)
		throws TrackerException
	{

		// Only ADM-only and user-specified distance modes are mapped. Any other mode throws
		// without sending a command.
		if( newDistMode instanceof ADMOnly )
		{
			trackerCommand("dist_mode adm auto_adjust", 6000 );
		}
		else if( newDistMode instanceof UserSpecifiedDistance )
		{
			trackerCommand("dist_mode user", 6000 );
		}
		else
			throw new UnsupportedFeatureException( "Mode not supported" );
	}

	public void changeTargetType (TargetType newTargetType) throws TrackerException
	{
		// Map the target to the name the tracker expects.
		//
		String targetTypeName = "";

		// Only the standard 1/2, 7/8 and 1 1/2 diameters are recognized.
		//
		if( newTargetType instanceof SMRTargetType )
		{
			// The value compared is the diameter in metres. Each window brackets a standard size:
			// 1.5 in = 0.0381 m, 0.5 in = 0.0127 m, 7/8 in ≈ 0.02223 m.
			double targetRadius = ((SMRTargetType) newTargetType).getDiameter();

			if( targetRadius >= 0.038 && targetRadius <= 0.0382 )
				targetTypeName = "smr_1_1/2";
			else if( targetRadius >= 0.0126 && targetRadius <= 0.0128 )
				targetTypeName = "smr_1/2";
			else if( targetRadius >= 0.0221 && targetRadius <= 0.0223 )
				targetTypeName = "smr_7/8";
			else
				targetTypeName = "smr_user";
		}
		else if( newTargetType instanceof WindowedSMRTargetType )
		{
			double targetRadius = ((WindowedSMRTargetType)newTargetType).getDiameter();

			if( targetRadius >= 0.038 && targetRadius <= 0.0382 )
				targetTypeName = "smr_1_1/2_windowed";
			else if( targetRadius >= 0.0221 && targetRadius <= 0.0223 )
				targetTypeName = "smr_7/8_windowed";
			else
				throw new UnsupportedFeatureException( "Target type not supported." );
		}
		else if( newTargetType instanceof MirrorTargetType )
		{
			targetTypeName = "mirror";
		}
		else
			throw new UnsupportedFeatureException( "Target type not supported." );

		trackerCommand( "target " + targetTypeName, 1000 );
	}

	/*
	 * Send an abort command.  No exceptions are thrown from this method.
	 */
	public synchronized void abort()
	{
		try
		{
			// Abort is sent only while a command is running. Because this method and
			// localStartMeasure are both synchronized, an abort waits until a measurement start
			// has finished.
			if(cmdInProgress)
			{
				ftpClient.abort();
			}
		}
		catch( FtpException ftpe)
		{
			// Ignored: there is no caller to report this exception to.
		}
	}

	/**
	 * startMeasure Start measuring with the vector interface.
	 * 
	 * @param cfg
	 *            Configuration of the measurement.
	 */
	public void startMeasure (MeasureCfg cfg, DataTag[] dataTagsToMeasure)	throws TrackerException
	{
		localStartMeasure(cfg, dataTagsToMeasure, true);
	}
	/**
	 * localStartMeasure Local function for starting a measurement. The
	 * generalStartMeasureFlag tells whether this is a usual measurement or a
	 * factory background measurement. Since the arguments for the arg file are
	 * the same, it made sense to have a unified send arg function with this
	 * flag.
	 * 
	 * @param cfg
	 *            Configuration
	 * @param generalStartMeasureFlag
	 *            Flag to determine whether this is a usual measurement or
	 *            factory background measurement
	 */
	private synchronized void localStartMeasure (MeasureCfg cfg, DataTag[] dataTagsForInterpretation, boolean generalStartMeasureFlag) throws TrackerException
	{
		// This fails fast, before any file is sent, when a measure or command is already in
		// progress or the link is down.
		readyForCommand();

		// Send the .arg file to the server.
		Object typeList = checkAndSendCFGData(cfg, dataTagsForInterpretation, false, false, ftpClient, "\\data\\measure.arg");

		// Check that the measurement has started
		int responseCode = receiveMeasurementData(ftpClient);
		// On a non-200 response the state fields are left untouched, so measureInProgress stays
		// false, and the socket opened for the data is closed.
		if(responseCode != 200) {
			dgSocket.close();
			throw exceptionFromResponse(ftpClient, responseCode);
		}

		// Save the types information that is necessary to process the data.
		if(typeList != null)
		{
			measureTypeList = (int[])typeList;
			measureFilter = cfg.getFilter();
		}

		/*
		 * Remember whether this is a usual measurement or a factory
		 * background measurement.
		 */
		generalMeasureFlag = generalStartMeasureFlag;

		// This is set last, so it is true only after the server has confirmed the start.
		measureInProgress = true;
	}
	/*
	 * Ensure that the interface is ready to handle a command request.
	 * 
	 * @exception InterfaceBusyException Thrown if a measurement or command is in progress
	 * 
	 * @exception NotConnectedException Thrown if the interface is not connected
	 * to the tracker
	 */
	private void readyForCommand() throws InterfaceBusyException,
			NotConnectedException
	{
		if(!isConnected())
			throw new NotConnectedException();

		// Both a running measurement and a pending command block a new request.
		if(isMeasuring() || cmdInProgress)
			throw new InterfaceBusyException("Measure or cmd in progress");
	}
	
	/**
	 * Uploads the configuration as an FTP file transfer. The tracker must answer 150 before any
	 * line is sent, and 226 after the transfer is closed.
	 */
	private void sendMeasureCfg(Ftp client, MeasureCfg config, DataTag[] tags, String file) throws TrackerException {
		int reply = 0;
		TrackerException deferredEx = null;
		
		try {
			reply = client.sendStart(file);
		} catch (FtpException e) {
			throw convertFtpExc(e);
		}
		if (reply != 150) {
			throw exceptionFromResponse(client, reply);
		}
		// Errors raised while sending lines are held until sendEnd has run, so the transfer is
		// always closed. The first error recorded is the one thrown, and a later sendEnd failure
		// never replaces it.
		try {
			try {
				client.sendLine("maxobs=0");
				client.sendLine("nsamps=" + config.getSamplesPerObservation());
				sendStartTrigger(client, config);
				sendContinueTrigger(client, config);
				sendFilter(client, config);
				for (int i = 0; i < tags.length; i++) {
					client.sendLine("tag=" + tags[i].getName());
				}
			} catch (FtpException e) {
				// Defer processing until send portion complete
				deferredEx = convertFtpExc(e);
			} catch (TrackerException e) {
				// Defer processing until send portion complete
				deferredEx = e;
			}
		} finally {
			try {
				reply = client.sendEnd(10000);
				if ((reply != 226) && (deferredEx == null)) {
					deferredEx = exceptionFromResponse(client, reply);
				}
			} catch (FtpException e) {
				if (deferredEx == null) {
					deferredEx = convertFtpExc(e);
				}
			}
		}
		if (deferredEx != null) {
			throw deferredEx;
		}
	}
	
	private int receiveMeasurementData(Ftp client) throws TrackerException {
		try {

		// create socket
		    dgSocket = new DatagramSocket();
		    
		// set timeout of 5 seconds
			dgSocket.setSoTimeout(DATAGRAM_SOCKET_TIMEOUT);
			
			byte [] IP_bytes = (client.getIPAddress()).getAddress();
			int port = dgSocket.getLocalPort();
			int i, ipOctets [] = new int [4];
			
			// Java bytes are signed, so values at or above 128 come back negative and need 256
			// added. For example, -64 becomes 192. Only the first four bytes are read, which
			// assumes an IPv4 address.
			for (i=0; i<4; i++)
			{
				ipOctets [i] = IP_bytes [i];
				
				if (ipOctets [i] < 0)
				{
					ipOctets [i] += 256;
				}
			}
			// Sends the address in FTP PORT style: four IPv4 octets, then the port's high and low
			// byte. For example, port 5000 is sent as 19,136, because 5000/256 = 19 and 5000%256 =
			// 136.
			return client.command("measure " + ipOctets [0] + "," + ipOctets [1] + "," + ipOctets [2] + "," + ipOctets [3] + "," + (port/256) + "," + (port%256), 10000);
		}
		catch (SocketException e) {
			if (dgSocket != null) {
				dgSocket.close();
			}
			
			throw new CommunicationException("measurement data exception");
		} catch (FtpException e) {
			dgSocket.close();
			throw convertFtpExc(e);
		}
	
	}

	private void sendStartTrigger(Ftp client, MeasureCfg config) throws FtpException, TrackerException {
		StartTrigger trigger = config.getStartTrigger();
		
		if (trigger instanceof ExternalStartTrigger) {
			client.sendLine("start_type=digio");
		} else if (trigger instanceof NullStartTrigger) {
			client.sendLine("start_type=nopause");
		} else {
			throw new UnsupportedFeatureException("Unknown start trigger");
		}
	}
	
	private void sendContinueTrigger(Ftp client, MeasureCfg config) throws FtpException, TrackerException {
		ContinueTrigger trigger = config.getContinueTrigger();
		
		if (trigger instanceof NullContinueTrigger) {
			client.sendLine("nth_type=noseq");
		} else if (trigger instanceof ExternalContinueTrigger) {
			client.sendLine("nth_type=digio");
		} else if (trigger instanceof IntervalTrigger) {
			client.sendLine("nth_type=time");
			client.sendLine("obsrate=" +
				((IntervalTrigger) trigger).getObservationRate() );
		} else if (trigger instanceof DistanceTrigger) {
			client.sendLine("nth_type=distance");
			client.sendLine("distance=" +
				((DistanceTrigger) trigger).getDistance() );
		} else {
			throw new UnsupportedFeatureException("Unknown continue trigger");
		}
	}

	private void sendFilter(Ftp client, MeasureCfg config) throws FtpException, TrackerException {
		Filter filter = config.getFilter();
		
		if (filter instanceof NullFilter) {
			client.sendLine("filter=none");
		} else if (filter instanceof AverageFilter) {
			client.sendLine("filter=firstorder");
		} else if (filter instanceof StdDevFilter) {
			client.sendLine("filter=stddev");
		} else if (filter instanceof AdaptiveFilter) {
			client.sendLine("filter=adaptive");
			client.sendLine("sdm=" +
				((AdaptiveFilter) filter).getSdm() );
			// Bit mask of status conditions to ignore when applying
			// adaptive filtering 	
			int statusMask = 0xFFFF;
			if (filter instanceof AdaptiveFilterInternal) {
				statusMask = ((AdaptiveFilterInternal)filter).getStatusMask();
			}
			client.sendLine("statusmask=" + statusMask);
		} else {
			throw new UnsupportedFeatureException("Unknown filter");
		}
	}
	
	private TrackerException exceptionFromResponse(Ftp client, int reply) {
		String response = null;
		
		// If the last response cannot be read, a CommunicationException is returned in place of
		// the mapped exception.
		try {
			response = client.getLastResponse();
		} catch (FtpException e) {
			return new CommunicationException(
				"Unexpected FTP exception while getting last response");
		}
		
		switch (reply)
		{
			case 500:
				return new BadCommandException(response);
			case 501:
				return new BadCommandException(response);
			case 503:
				return new BadCommandException(response);
			case 550:
				return new PermissionException(response);
			case 340:
				return new RequestException(response);
			case 452:
				return new InternalTrackerException(response);
			case 453:
				return new InternalDeviceFailureException(response);
			case 454:
				return new InternalTrackerException(response);
			case 455:
				return new InternalTrackerException(response);
			case 421:
				return new CommunicationException(response);
			case 425:
				return new CommunicationException(response);
			case 429:
				return new CommunicationException(response);
			case 428:
				return new CommunicationException(response);
			case 552:
				return new FileAccessException(response);
			case 555:
				return new InternalTrackerException(response);
			case 450:
				return new InternalTrackerException(response);
			case 557:
				return new FileAccessException(response);
			case 530:
				return new CommunicationException(response);
			case 520:
				return new CommunicationException(response);
			// Replies 556 and 558 carry a reason code in the response text, and that code picks
			// the exception type.
			case 556:
				return exceptionFromReason(response);
			case 558:
				return exceptionFromReason(response);
			case 456:
				return new InternalTrackerException(response);

		}
	
		// Any reply code not listed becomes a generic TrackerException that carries the response
		// text.
		return new TrackerException(response);
	}

	/**
	 * Rethrows the exception so the catch clauses can sort it by subclass. FtpException must stay
	 * the last clause, because it would otherwise catch every subclass before the specific clauses
	 * run.
	 */
	private TrackerException convertFtpExc(FtpException e) {
		try {
			throw e;
		} catch (FtpAbortedException e1) {
			return new AbortedException();
		} catch (FtpAlreadyConnectedException e2) {
			return new AlreadyConnectedException();
		} catch (FtpBusyException e3) {
			return new InterfaceBusyException("FTP is busy");
		} catch (FtpNoResponseException e4) {
			return new NoResponseException();
		} catch (FtpNotConnectedException e5) {
			return new NotConnectedException();
		} catch (FtpException e6) {
			return new CommunicationException("Unexpected FTP exception");
		}
	}
	
	/**
	 * The reason is the second whitespace-separated token of the response, read as hexadecimal.
	 * For example, "1B" gives 27, which maps to DistanceSetException. The message shows the
	 * decimal value. With fewer than two tokens, StringTokenizer throws NoSuchElementException.
	 */
	private TrackerException exceptionFromReason(String txt) {
		int reasonCode;
		int reasonBase = 16;
		StringTokenizer tokens = new StringTokenizer(txt);
		tokens.nextToken();				// Skip first token
		String reasonString = tokens.nextToken();
		try {
			reasonCode = Integer.parseInt(reasonString, reasonBase);
		} catch (NumberFormatException e) {
			return new CommunicationException("FTP response string not in expected format");
		}
		String msg = "Code: " + reasonCode;
		switch (reasonCode) {
		// Code 0 and any code not listed fall through to a plain TrackerException.
		case 0:
			break;
		case 1:
			return new DeviceLockedException(msg);
		case 2:
			return new InternalTrackerException(msg);
		case 3:
			return new InternalTrackerException(msg);
		case 4:
			return new InternalTrackerException(msg);
		case 5:
			return new MotorStateException(msg);
		case 6:
			return new LaserStateException(msg);
		case 8:
		    return new InternalTrackerException(msg);
		case 9:
		    return new InternalTrackerException(msg);
		case 10:
		    return new InternalTrackerException(msg);
		case 11:
		    return new InternalTrackerException(msg);
		case 12:
			return new InternalTrackerException(msg);
		case 13:
			return new NoTargetException(msg);
		case 14:
		    return new InternalTrackerException(msg);
		case 15:
		    return new MotorStateException(msg);
		case 16:
		    return new InternalTrackerException(msg); 
		case 17:
		    return new InternalTrackerException(msg);
		case 18:
			return new DoubleFaultException(msg);
		case 19:
		    return new LaserStateException(msg);
		case 23:
			return new MotorStateException(msg);
		case 25:
		    return new InternalTrackerException(msg);
		case 27:
		    return new DistanceSetException(msg);
		case 30:
			return new TrackingStateException(msg);
		case 48:
			return new InternalTrackerException(msg);
		case 49:
			return new DistanceSetException(msg); 
		case 68:
			return new MotorStateException(msg);
		case 69:
			return new InternalDeviceFailureException(msg);
		case 70:
			return new HardwareNotInstalledException(msg);
		}
		return new TrackerException(msg);
	}	
	
	/**
	 * The type codes 1 to 4 must match the cases in readDataElement. An unknown tag class rejects
	 * the whole list.
	 */
	private int[] createTypeList(DataTag[] tags) throws TrackerException {
		int len = tags.length;
		int[] typeList = new int[len];
		
		for (int i = 0; i < len; i++) {
			// Determine appropriate type code from subclass of tag
			if (tags[i] instanceof DataTagUnsigned8) {
				typeList[i] = UNSIGNED8;
			} else if (tags[i] instanceof DataTagUnsigned16) {
				typeList[i] = UNSIGNED16;
			} else if (tags[i] instanceof DataTagUnsigned32) {
				typeList[i] = UNSIGNED32;
			} else if (tags[i] instanceof DataTagDouble) {
				typeList[i] = DOUBLE;
			} else {
				throw new UnsupportedFeatureException("Unknown data tag");
			}
		}
		return typeList;
	}

	/*
	 * @see smx.tracker.TrackerInterface#readMeasureData(int)
	 */
	public MeasureData[] readMeasureData(int count) throws TrackerException {
		testAndSetReadData(true);
		try {
			return readData(ftpClient, count, measureTypeList, measureFilter);
		} catch (IOException e) {
			throw new CommunicationException("measurement data exception");
		} catch (FtpException e) {
			throw convertFtpExc(e);
		} finally {
			releaseReadData();
		}
	}
	
	// generalFlag parameter indicates if call is from readData or readPointData
	// so that separate calls can be made busy by individual commands
	private void testAndSetReadData(boolean generalFlag) throws TrackerException {
		// The check and the set of readInProgress happen under one lock, so only one read runs at
		// a time. Callers must clear the flag in a finally block through releaseReadData.
		synchronized (this) {
			if (!isConnected()) {
				throw new NotConnectedException();
			}
		
			// A read must match the kind of measurement that was started. A general read during a
			// point measurement, or the reverse, reports no data.
			if (!isMeasuring() || (generalFlag != generalMeasureFlag)) {
				throw new NoDataAvailableException();
			}
			if (readInProgress) {
				throw new InterfaceBusyException("Read in progress");
			}		
			readInProgress = true;
		} // end synchronized
	}
	
	private MeasureData[] readData(Ftp client, int count, int[] typeList, Filter filter) throws IOException, FtpException {
		MeasureData result [] = new MeasureData [count];
		MeasureStdDev measStdDeviation = null;
		byte [] dataBlock = null;
		int microSec, unixSec;

		for (int packet_count=0; packet_count<count; packet_count++)
		{
			if (filter instanceof StdDevFilter)
			{
				// Every element fills an 8-byte slot after an 8-byte timestamp. For example, 3
				// tags need 3*8+8 = 32 bytes. With standard deviation filtering, a second block of
				// the same size follows, giving 64 bytes.
				buf = new byte [(typeList.length*8+8)*2];
			}
			else
			{
				buf = new byte [typeList.length*8+8];
			}
			
			// create packet
		    packet = new DatagramPacket(buf, buf.length);
		    
		    // receive datagram packet
	        receiveDgPacket(dgSocket, packet);
		    
		    dataBlock = packet.getData();
		    
			ByteArrayInputStream bais = new ByteArrayInputStream(dataBlock);
			DataInputStream dis = new DataInputStream(bais);

			Object [] data = new Object [typeList.length];

			// The timestamp is whole seconds followed by microseconds. For example, 1000 and
			// 250000 give 1000.25.
			unixSec = dis.readInt();
			microSec = dis.readInt();
			double epochTime = 
				unixSec + microSec/(1e6);

			for (int i = 0; i < typeList.length; i++) {
			
		        data[i] = readDataElement(dis, typeList[i]);
	        }
	        /* Read std dev data as well only if std dev filtering was requested */
        	if (filter instanceof StdDevFilter) {
				Object measureStdDev [] = new Object [typeList.length];
        		for (int i = 0; i < typeList.length; i++) {
        			measureStdDev[i] = readDataElement(dis, typeList[i]);
        		}
        		measStdDeviation = new MeasureStdDev(measureStdDev);
        	}
	        
			// measStdDeviation stays null unless a StdDevFilter was configured.
			result[packet_count] = new MeasureData(epochTime, data, measStdDeviation);
		}
		
		return result;
	}
	
	private void releaseReadData() {
		readInProgress = false;
	}
	
	/**
	 * Values are big-endian and each sits in an 8-byte slot. The skips move past the padding, so
	 * the next element starts on its own slot. An unknown type reads nothing and returns null.
	 */
	private Object readDataElement(DataInputStream dis, int type) throws FtpException, IOException {
		Number val = null;
		
		switch (type) {
		case UNSIGNED8: {
			short temp;

			temp = dis.readByte();
			// Masking turns the signed byte into its unsigned value, 0 to 255. For example, byte
			// -1 becomes 255.
			temp &= 0xFF;

			val = new Short(temp);
			dis.skip(7);
			break;
		}
		case UNSIGNED16: {
			val = new Integer(dis.readUnsignedShort());
			dis.skip(6);
			break;
		}
		case UNSIGNED32: {
			// Masking widens the int to its unsigned value. For example, -1 becomes 4294967295.
			val = new Long(dis.readInt() & 0x00000000FFFFFFFFL);
			dis.skip(4);
			break;
		}
		case DOUBLE: {
			val = new Double(dis.readDouble());
			break;
		}
		}
		
		return val;
	}

	/*
	 * @see smx.tracker.TrackerInterface#stopMeasure()
	 */
	public synchronized void stopMeasure() throws TrackerException {
		localStopMeasure(true);
	}

	// generalFlag parameter indicates if call is from readData or readPointData
	// so that separate calls can be made busy by individual commands
	private synchronized void localStopMeasure(boolean generalFlag) throws TrackerException {
		if (!isConnected()) {
			throw new NotConnectedException();
		}
		
		if (isMeasuring() && (generalMeasureFlag == generalFlag)) {
			try {
			    // A bare "measure" command stops the stream. On an I/O or no-response failure the
			    // local state is still cleared, so the caller is not left stuck. Other FTP errors
			    // leave the measurement marked as running.
			    ftpClient.command("measure", 10000);
			    dgSocket.close();
			    // On success set measurement flag to false
			    packet = null;
				measureInProgress = false;
			} catch (FtpIOException e) {
				dgSocket.close();
			    packet = null;
				measureInProgress = false;
			} catch (FtpNoResponseException e) {
				dgSocket.close();
			    packet = null;
				measureInProgress = false;
			} catch (FtpException e) {
				throw convertFtpExc(e);
			}
		}
	}
	
	/*
	 * @see smx.tracker.TrackerInterface#startMeasurePoint(smx.tracker.MeasureCfg)
	 */
	public void startMeasurePoint(MeasureCfg config) throws TrackerException {
		localStartMeasure(config, pointMeasurementTags, false);
	}

	/*
	 * @see smx.tracker.TrackerInterface#readMeasurePointData(int)
	 */
	public MeasurePointData[] readMeasurePointData(int count) throws TrackerException {
		testAndSetReadData(false);
		try {
			return readPointData(ftpClient, count, measureFilter);
		} catch (IOException e) {
			throw new CommunicationException("measurement data exception");
		} catch (FtpException e) {
			throw convertFtpExc(e);
		} finally {
			releaseReadData();
		}
	}
	
	private MeasurePointData[] localReadPointData(Ftp client, int count, Filter filter, boolean isBackground, boolean factoryStatus) throws IOException, FtpException {
		MeasurePointData result [] = new MeasurePointData [count];
		MeasurePointStdDev measureStdDeviation = null;
		
		for (int packet_count=0; packet_count < count; packet_count++)
		{    
			DataInputStream dis;
			ByteArrayInputStream bais;
			// Foreground, factory background and background records each arrive on their own
			// socket. All three use the same layout.
			if (isBackground == false)
			{
				// 256 bytes holds the largest record. That is 56 bytes without filtering: an
				// 8-byte timestamp plus three 16-byte value/status pairs. Standard deviation
				// filtering adds 40 more bytes.
				buf=new byte[256];
		    
			    // create packet
			    packet = new DatagramPacket(buf, buf.length);
			    
			    // receive datagram packet
		        receiveDgPacket(dgSocket, packet);
	
		        if (null != packet)
		        {
		        	bais = new ByteArrayInputStream(packet.getData());
		        }
		        else
		        {
		        	// Datagram packet is missing after the receive
		        	System.out.println("\t\t\tNULL Foreground datagram packet after socket receive -----------!@##@!@#@@!-----------\n\n");
		    		throw new IOException();
		        }
			}
			else if (factoryStatus == true)
			{

				// create byte array for socket
				factoryBkndBuf = new byte[256];

				// create factoryBkndPacket
				factoryBkndPacket = new DatagramPacket(factoryBkndBuf, factoryBkndBuf.length);

				// receive datagram factoryBkndPacket
				receiveDgPacket(factoryBkndDgSocket, factoryBkndPacket);

				if (null != factoryBkndPacket)
				{
					bais = new ByteArrayInputStream(factoryBkndPacket.getData());
				}
				else
				{
					// Datagram factoryBkndPacket is missing after the receive
					System.out.println("\t\t\tNULL Foreground datagram packet after socket receive -----------!@##@!@#@@!-----------\n\n");
					throw new IOException();
				}

			}
			else
			{
				// create byte array for socket
				bkndBuf = new byte[256];

				// create bkndPacket
				bkndPacket = new DatagramPacket(bkndBuf, bkndBuf.length);

				// receive datagram bkndPacket
				receiveDgPacket(bkndDgSocket, bkndPacket);

				if (null != bkndPacket)
				{
					bais = new ByteArrayInputStream(bkndPacket.getData());
				}
				else
				{
					// Datagram bkndPacket is missing after the receive
					System.out.println("\t\t\tNULL Foreground datagram packet after socket receive -----------!@##@!@#@@!-----------\n\n");
					throw new IOException();
				}

			}

			// Read from whichever packet was received above
			dis = new DataInputStream(bais);

			double epochTime = 
				dis.readInt() + dis.readInt()/(1e6);
		    
			// IEEEremainder with 2π folds each angle into the range -π to π.
			double azimuth = Math.IEEEremainder(((Double)readDataElement(dis, DOUBLE)).doubleValue(),(Math.PI*2));
			int azimuthStatus = ((Integer)readDataElement(dis, UNSIGNED16)).intValue();
			
			double zenith = Math.IEEEremainder(((Double)readDataElement(dis, DOUBLE)).doubleValue(),(Math.PI*2));
			int zenithStatus = ((Integer)readDataElement(dis, UNSIGNED16)).intValue();
			
			double distance = ((Double)readDataElement(dis, DOUBLE)).doubleValue();
			int distanceStatus = ((Integer)readDataElement(dis, UNSIGNED16)).intValue();
			
			// Derive the tracking state from the combined status bits
			int status = distanceStatus | azimuthStatus | zenithStatus;
			int trackingState;
			if ((status & StatusBits.DATA_ERROR) != 0) {
				trackingState = 2;
			} else if ((status & StatusBits.DATA_INACCURATE) != 0) {
				trackingState = 1;
			} else {
				trackingState = 0;
			}
	
			if (filter instanceof StdDevFilter) {
				// Standard deviations of the angles are folded modulo π. Each one is followed by 8
				// bytes that are skipped, in the slot where a status would be.
				double azimuthStdDev = Math.IEEEremainder(((Double)readDataElement(dis, DOUBLE)).doubleValue(),(Math.PI));
				dis.skip(8);
				
				double zenithStdDev = Math.IEEEremainder(((Double)readDataElement(dis, DOUBLE)).doubleValue(),(Math.PI));
				dis.skip(8);
				
				double distanceStdDev = ((Double)readDataElement(dis, DOUBLE)).doubleValue();
				measureStdDeviation = new MeasurePointStdDev(azimuthStdDev, zenithStdDev, distanceStdDev);
			}
			boolean valueCorrupt = false;
			double valCheck = 1e-25;
			// A value below 1e-25 together with a zero status marks the record as invalid. The
			// magnitude is compared without abs.
			if(Math.abs(azimuth) < valCheck && azimuthStatus==0x0000)
			{
				valueCorrupt = true;
			}
			if(Math.abs(zenith) < valCheck && zenithStatus==0x0000)
			{
				valueCorrupt = true;
			}
			if(distance < valCheck && distanceStatus==0x0000)
			{
				valueCorrupt = true;
			}
			
			if (valueCorrupt)
			{
				// Handling the case where tracker returns 0.000 as the values
				//  with a status code of 0000.
				System.out.println("Corrupt values = (" + azimuth + ", " + zenith + ", " +
									distance + "), Status = (" + azimuthStatus + ", " + zenithStatus +
									", " + distanceStatus + ")");
				// Stepping the counter back makes the next packet fill the same slot, so the
				// result holds count valid records. A run of invalid packets keeps the loop
				// reading until a receive fails.
				packet_count--;
			}
			else
			{
				result[packet_count] = new MeasurePointData(epochTime, azimuth, zenith,
		    											distance, trackingState, measureStdDeviation);
			}			
		}
		
		return result;
	}
		
	private MeasurePointData[] readPointData(Ftp client, int count, Filter filter) throws IOException, FtpException {
		return localReadPointData(client, count, filter, false, false);
	}

	/*
	 * @see smx.tracker.TrackerInterface#stopMeasurePoint()
	 */
	public synchronized void stopMeasurePoint() throws TrackerException {
		localStopMeasure(false);
	}
	
	/**
	 * Starts a background measurement.
	 */
	public synchronized void startBkndMeasure(MeasureCfg config, DataTag[] tags) throws TrackerException {
	    localStartBkndMeasure(config, tags, true, false);	    
	}

	/**
	 * Starts a factory background measurement
	 */
	public synchronized void startFactoryBkndMeasure(MeasureCfg config, DataTag[] tags) throws TrackerException {
	    localStartBkndMeasure(config, tags, true, true);
	}


	/**
	 * Shared start logic for bkndmeasure and factory bkndmeasure.
	 * isFactoryFlag selects the factory bkndmeasure.
	 * generalBkndMeasureFlag is stored as the general measure flag of the
	 * 	started background measurement.
	 */
	private synchronized void localStartBkndMeasure(MeasureCfg config, DataTag[] tags,
			boolean generalBkndMeasureFlag, boolean isFactoryFlag)throws TrackerException {
				readyForCommand();
	/* This version of the API has different data.arg files
				 *  for bkndmeasure and factorybkndmeasure */
				 String fileName = "\\data\\bkndmeas1.arg";
				 // Each kind of background measurement may run only once at a time, but the two
				 // kinds can run together, since each has its own socket and state.
				 if (isFactoryFlag) {
					 if (isFactoryBkndMeasuring()) {
						  throw new InterfaceBusyException("Factory background measurements in progress");
					  }
					 fileName = "\\data\\bkndmeas2.arg";
				 }
				 else {
					 if (isBkndMeasuring()) {
						 throw new InterfaceBusyException("Background measurements in progress");
					 }	 
				 }
				 
				 Object typeList = checkAndSendCFGData(config, tags, true,
						 isFactoryFlag, ftpClient, fileName);
				 
				  int code = receiveBkndMeasurementData(ftpClient, isFactoryFlag);
				  
				  // State is recorded only after a 200 reply.
				  if (code != 200) {
					  throw exceptionFromResponse(ftpClient, code);
				  }
				  else {
					  /* Data for new measurement started with no troubles.
				       * Lets assign, if any, to member variables */
				      if (isFactoryFlag) {
				          if (typeList != null) {
				              factoryBkndMeasureTypeList = (int[])typeList;
				              factoryBkndMeasureFilter = config.getFilter();
				          }
				      factoryBkndGeneralMeasureFlag = generalBkndMeasureFlag;
				      factoryBkndMeasureInProgress = true;
				      }
					 else {
					      if (typeList != null) {
					    	  bkndMeasureTypeList = (int[])typeList;
					    	  bkndMeasureFilter = config.getFilter();
					      }
					  bkndGeneralMeasureFlag = generalBkndMeasureFlag;
					  bkndMeasureInProgress = true;
					 }
				  }  // end else
                    }	
         	
	
	  private boolean isBkndMeasuring() {
		   return bkndMeasureInProgress;
		  }

	  private boolean isFactoryBkndMeasuring() {
		   return factoryBkndMeasureInProgress;
		  }
		   
		   private int receiveBkndMeasurementData(Ftp client, boolean isFactoryFlag) throws TrackerException {
			   DatagramSocket localBkndDgSocket = null;
		            
			try {
			   	   
			  // create socket
				localBkndDgSocket = new DatagramSocket();
				      
			  // set timeout of 5 seconds
				localBkndDgSocket.setSoTimeout(DATAGRAM_SOCKET_TIMEOUT);
			
				byte [] IP_bytes = (client.getIPAddress()).getAddress();
				int port = localBkndDgSocket.getLocalPort();
				int i, ipOctets [] = new int [4];
						
				for (i=0; i<4; i++)
				{
							ipOctets [i] = IP_bytes [i];
							if (ipOctets [i] < 0)
							{
								ipOctets [i] += 256;
							}
				}
				String measCommand = "";
				// Argument 2 selects the factory background stream and argument 1 the regular one.
				// The address suffix uses the same octet and port encoding as the foreground
				// measure command.
				if (isFactoryFlag)
				    measCommand = "bkndmeasure 2 ";
				else
					measCommand = "bkndmeasure 1 ";
						
				int returnVal =  client.command(measCommand + ipOctets [0] + "," + ipOctets [1] + "," + ipOctets [2] + "," + ipOctets [3] + "," + (port/256) + "," + (port%256), 10000);
				// The socket is stored in its field only after a 200 reply; a refused start, a
				// SocketException or an FtpException closes only the local socket and leaves the
				// stored one untouched.
				if (returnVal != 200)
				    localBkndDgSocket.close();
				else if (isFactoryFlag)
				    factoryBkndDgSocket = localBkndDgSocket;
				else
				    bkndDgSocket=localBkndDgSocket;
				return returnVal;
		     }
			catch (SocketException e) {
				// Close local copy before returning exception
		    	if (localBkndDgSocket != null) {
                    localBkndDgSocket.close();
			    }
		    throw new CommunicationException("measurement data exception");
			} catch (FtpException e) {
				localBkndDgSocket.close();
				throw convertFtpExc(e);
			 }
		}


     /**
      * Reads background measurement data.
      */
	 public MeasureData[] readBkndMeasureData(int count) throws TrackerException {
         return localReadBkndMeasureData(count,false);
	 }

	
	  /**
	   * Reads background factory measurement data. 
	   */
	  public MeasureData[] readFactoryBkndMeasureData(int count) throws TrackerException {
		  return localReadBkndMeasureData(count,true);
	  }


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
                  dataIn.readInt() / 1000000.0;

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
      asyncSocket.setSoTimeout(DATAGRAM_SOCKET_TIMEOUT);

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
      if(228 != rcd) {
        // Refused: the socket goes, so async is not taken as running.
        asyncSocket.close();
        asyncSocket = null;
        throw exceptionFromResponse(ftpClient, rcd);
      }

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
    Object[] msgs =
        getHistory("\\message\\stathst.dat", Status.class);
    Status[] histList = new Status[msgs.length];

    for(int i = 0; i < histList.length; i++)
      histList[i] = (Status)msgs[i];
    return histList;
  }


  private Change[] changeHistory()
      throws TrackerException {
    Object[] msgs =
        getHistory("\\message\\eventhst.dat", Change.class);
    Change[] histList = new Change[msgs.length];

    for(int i = 0; i < histList.length; i++)
      histList[i] = (Change)msgs[i];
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
    // The socket it started with and a packet of its own: stopAsync sets the fields to null.
    DatagramSocket asyncSocket;
    DatagramPacket asyncPacket;

    synchronized(this){

      if(!asyncRunning())
        throw new NoDataAvailableException();

      asyncReadInProgress = true;
      asyncSocket = this.asyncSocket;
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
    Object[] msgs =
        getHistory("\\message\\diaghst.dat", Diagnostic.class);
    Diagnostic[] histList = new Diagnostic[msgs.length];

    for(int i = 0; i < histList.length; i++)
      histList[i] = (Diagnostic)msgs[i];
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
    java.util.ArrayList msgs = null;
    TrackerException thrownExc = null;

    readyForCommand();
    try {
      msgs = new java.util.ArrayList();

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
              msgs.add(asyncMsg);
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

    if((null == msgs) || (0 == msgs.size()))
      throw new NoDataAvailableException();

    return msgs.toArray();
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
   * Tokens: hex code, two parameters, task, time, hex type. The code is printed in decimal, so
   * token "b" gives "Code=11 Param1=... Param2=... Task=...".
   */
  private Diagnostic convertToDiag(String line,
                                   StringTokenizer tokenizer) {
    int code = Integer.parseInt(tokenizer.nextToken(), 16);
    int errorCode;
    if((code < 0) || (code >= diagMap.length))
      errorCode = Diagnostic.UNKNOWN;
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


  /**
   * Tokens: hex code, decimal value, time, hex type. Only the low 8 bits of the code index
   * changeMap, e.g. "1FF03" gives 3. Mapped code 1 is true when the value is 1, and code 2 when it
   * is 0. A target type that cannot be built leaves info null.
   */
  private Change convertToChange(String line,
                                 StringTokenizer tokenizer) {
    int code = Integer.parseInt(tokenizer.nextToken(), 16);
    code &= 255;
    int errorCode;
    if((code < 0) || (code >= changeMap.length))
      errorCode = Change.UNKNOWN;
    else
      errorCode = changeMap[code];

    int value = Integer.parseInt(tokenizer.nextToken());

    Object info = null;
    switch (errorCode) {
      case Change.SIGHT_ORIENTATION:
        info = new Boolean(FBSightMode.BACKSIGHT == value);
        break;
      case Change.TRACKING_MODE:
        info = new Boolean(TrackingMode.ON == value);
        break;
      case Change.DISTANCE_MODE:              // Distance Mode
        info = constructDistanceMode(value);
        break;
      case Change.TARGET_TYPE:                // Target Type
        try {
          info = constructTargetType(value);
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


  /**
   * Tokens: hex code, on/off word, time, hex type. Only the low 8 bits of the code are used, and
   * values past the table map through index 0, e.g. "1A" (26). The state is true only for "on" in
   * any case.
   */
  private Status convertToStatus(String line,
                                 StringTokenizer tokenizer) {
    int code = Integer.parseInt(tokenizer.nextToken(), 16);
    code &= 255;

    String onOff = tokenizer.nextToken();
    double time = Double.parseDouble(tokenizer.nextToken());
    int type = Integer.parseInt(tokenizer.nextToken(), 16);

    boolean state = 0 == onOff.compareToIgnoreCase("on");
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

    String onOff = tokenizer.nextToken();
    double time = Double.parseDouble(tokenizer.nextToken());
    int type = Integer.parseInt(tokenizer.nextToken(), 16);

    boolean state = 0 == onOff.compareToIgnoreCase("on");
    return new Alarm(code, state, time, type, line);
  }


  public Alarm[] alarmHistory()
      throws TrackerException {
    Object[] msgs =
        getHistory("\\message\\alarmhst.dat", Alarm.class);
    Alarm[] histList = new Alarm[msgs.length];

    for(int i = 0; i < histList.length; i++)
      histList[i] = (Alarm)msgs[i];
    return histList;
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
      case UNSIGNED8:
        byte sb;
        sb = (byte) (((Short) value).shortValue() & 0x00FF);
        ftpClient.sendByte(sb);
        ftpClient.sendByte((byte) 0);        // pad to 2 bytes
        ftpClient.sendUnsignedShort(0);      // pad to 4 bytes
        ftpClient.sendUnsignedInt(0);        // pad to 8 bytes
        break;
      case UNSIGNED16:
        ftpClient.sendUnsignedShort(((Integer) value).intValue());
        ftpClient.sendUnsignedShort(0);      // pad to 4 bytes
        ftpClient.sendUnsignedInt(0);        // pad to 8 bytes
        break;
      case UNSIGNED32:
        ftpClient.sendUnsignedInt(((Long) value).longValue());
        ftpClient.sendUnsignedInt(0);        // pad to 8 bytes
        break;
      case DOUBLE:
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
      case UNSIGNED8:
        short sb;
        sb = ftp.receiveByte();
        sb = (short) (sb & 0x00FF);
        receivedNum = new Short(sb);
        ftp.receiveSkip(7); // skip pad to 8 bytes
        break;
      case UNSIGNED16:
        receivedNum = new Integer(ftp.receiveUnsignedShort());
        ftp.receiveSkip(6); // skip pad to 8 bytes
        break;
      case UNSIGNED32:
        receivedNum = new Long(ftp.receiveUnsignedInt());
        ftp.receiveSkip(4); // skip pad to 8 bytes
        break;
      case DOUBLE:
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

    return ((Long) tagValues[0]).intValue() == TargetState.TARGET_PRESENT;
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

    return (((Long) tagValues[0]).intValue() == MotorState.ON);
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
    if (((((Long) tagValues[0]).longValue() == MotorState.OFF) || (((Long) tagValues[0]).longValue() == MotorState.ON))
      && (0 == (((Integer) tagValues[1]).intValue() & StatusBits.DATA_NOT_INITIALIZED)) // PSD bit 0x20 must be clear
      // Encoder status bits 0x01 and 0x20 must be clear
      && (0 == (StatusBits.DATA_ERROR & ((Integer) tagValues[2]).intValue()))
      && (0 == (StatusBits.DATA_NOT_INITIALIZED & ((Integer) tagValues[2]).intValue()))
      && (0 == (StatusBits.DATA_ERROR & ((Integer) tagValues[3]).intValue()))
      && (0 == (StatusBits.DATA_NOT_INITIALIZED & ((Integer) tagValues[3]).intValue()))) {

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

    return (((Long) tagValues[0]).intValue() == TrackingMode.ON);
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
      case DistanceMeasureMode.USER_SPECIFIED:
        dmRet = new UserSpecifiedDistance();
        break;
      case DistanceMeasureMode.IFM_ONLY:
        dmRet = new InterferometerOnly();
        break;
      case DistanceMeasureMode.IFM_SET_BY_ADM:
        dmRet = new InterferometerSetByADM();
        break;
      case DistanceMeasureMode.ADM_ONLY:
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
      case TypeOfTarget.SMR_3_2:
        ttRet = new SMRTargetType(0.0381);
        break;
      case TypeOfTarget.MIRROR:
        ttRet = new MirrorTargetType();
        break;
      case TypeOfTarget.SMR_1_2:
        ttRet = new SMRTargetType(0.0127);
        break;
      case TypeOfTarget.SMR_7_8:
        ttRet = new SMRTargetType(0.022225);
        break;
      case TypeOfTarget.SMR_USER:
        ttRet = new SMRTargetType(0.00);
        break;
      case TypeOfTarget.SMR_3_2_WINDOWED:
        ttRet = new WindowedSMRTargetType(0.0381);
        break;
      case TypeOfTarget.SMR_7_8_WINDOWED:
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

    return (((Long) tagValues[0]).intValue() == FBSightMode.BACKSIGHT);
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
    if (((StatusBits.DATA_ERROR & aS) != 0) || ((StatusBits.DATA_ERROR & bS) != 0) || ((StatusBits.DATA_ERROR & cS) != 0)) {
      throw new InternalDeviceFailureException("Level error");
    }

    if (((StatusBits.DATA_INACCURATE & aS) != 0) || ((StatusBits.DATA_INACCURATE & bS) != 0) || ((StatusBits.DATA_INACCURATE & cS) != 0)) {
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
    if ((StatusBits.DATA_DISABLED & status) != 0) {
      throw new InternalDeviceFailureException("Sensor disabled");
    } else if ((StatusBits.DATA_INACCURATE & status) != 0) {
      throw new InternalDeviceFailureException("Sensor inaccurate");
    } else if ((StatusBits.DATA_ERROR & status) != 0) {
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
          // A section header that ended the last section's entries is this pass's line.
          if (parameter.indexOf('[') == -1)
            parameter = ftpClient.receiveLine();
          if ((parameter != null) && (parameter.indexOf('[') != -1)) {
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
                Object[] jarFileName = new Object[2];
                String[] jarList = new String[noOfTokens]; // Will hold unquoted, scrubbed tokens

                String quotedName;

                // We will remove the redundant quotes
                for (int i = 0; i < noOfTokens; i++) {
                  quotedName = stk1.nextToken().trim();
                  jarList[i] = quotedName.substring(1, quotedName.indexOf('\"',1));
                }
                jarFileName[JAR_FROM_TRACKER] = jarList;

                appRecord = new AppRec(className,resource,jarFileName,false);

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
        throw convertFtpExc(fe);
      }
    }
    finally {
      try {
        ftpClient.receiveEnd();
      }
      catch (FtpException dd) {
      }
    }

    loadLocalApp();
  }

  /**
   * Finds the directory holding tracker.jar in the class path. Entries are split on ";" and
   * directories on "\", and the jar name match ignores case. "C:\lib\Tracker.jar" gives "C:/lib",
   * with "/" separators and no trailing slash; "Tracker.jar" alone gives ".". Returns null when no
   * entry matches.
   */
  private String findClassPath() 
  {
    String classPath="", path="", pathName="";
    StringTokenizer stCP;
    StringTokenizer stPath;
    int i=0, j=0;
    int numEntries = 0;

    // the path

    stCP = new StringTokenizer(System.getProperty("java.class.path"),";");
    numEntries = stCP.countTokens();
    for(i=0;i<numEntries;i++)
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
          return path.length() == 0 ? "." : path.substring(0,path.length()-1);
        }
        path = path+pathName+"/";
      }
    }
    return null;
  }

  private void loadLocalApp() 
  {
    String option="", line="", optStr="";
    String quotedName="";
    StringTokenizer st;
    int i=0;
    boolean loadFirst=false;
    String appsDir="/apps/Vantage/";

    fileDirectory = findClassPath();

    // A missing or unreadable Apps.txt is ignored and the list keeps what it held. On a read
    // error, records added from earlier lines stay. The file is closed however the reading ends.
    try (BufferedReader br = new BufferedReader(new FileReader(fileDirectory+appsDir+"Apps.txt")))
    {
      while ((line = br.readLine()) != null)
      {
        int numJars = 0;
        String appName="", className="", jarFiles="", loadOption="";
        String[] jarName=null;

        // Each line needs at least four comma-separated fields. A shorter line throws
        // NoSuchElementException, which the catches below do not handle.
        StringTokenizer tokenizer = new StringTokenizer(line, ",");
        appName = tokenizer.nextToken().trim();  // app name
        className = tokenizer.nextToken().trim();  // app full qualified name
        jarFiles = tokenizer.nextToken().trim();  // jar file name
        loadOption = tokenizer.nextToken().trim();  // loadFirst

        StringTokenizer fn = new StringTokenizer(jarFiles, " ");
        numJars = fn.countTokens();
        jarName = new String[numJars];
        for (int jj=0; jj<numJars; jj++)
        {
          quotedName = fn.nextToken().trim();
          // Each jar name must be wrapped in double quotes. The text between the first quote and
          // the next one is kept and prefixed with appsDir, so a quoted a.jar becomes appsDir + "a.jar".
          jarName[jj] = appsDir+quotedName.substring(1,quotedName.indexOf('\"',1));
        }

        // Only "loadFirst=true", in any letter case, sets loadFirst. Any other fourth field leaves
        // it false, and "loadFirst" with no "=" value throws NoSuchElementException.
        st = new StringTokenizer(loadOption,"=");
        option = st.nextToken().trim();
        if (option.toUpperCase().equals("LOADFIRST"))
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
          if(appName.equals(rec.appName))
          {
            rec.readFromLocal=loadFirst;
            rec.jarFileName[JAR_FROM_LOCAL]=jarName;
            break;
          }
        }
        if(i==maintainApp.size())
        {
          // Slot 0 of a new record's jar array is left null. Only slot 1 is filled from the file.
          Object[] jarFileName = new Object[2];
          jarFileName[JAR_FROM_LOCAL]=jarName;
          AppRec rec = new AppRec(appName,className,jarFileName,loadFirst);
          maintainApp.add(rec);
        }
      }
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

    boolean started = false;
    try
    {
      int response = ftpClient.sendStart (remoteName);
      // 150 is the FTP reply for opening the data connection and 226 for a completed transfer. Any
      // other reply is turned into an exception.
      if (150 != response)
      {
        throw exceptionFromResponse (ftpClient, response);
      }
      started = true;
    }
    catch (FtpException e)
    {
      throw convertFtpExc (e);
    }
    finally
    {
      // A refused start sends nothing, so the local file is closed here
      if (!started)
      {
        try
        {
          in.close();
        }
        catch (IOException e)
        {
        }
      }
    }

    // send the data
    try
    {
      int avail = in.available();
      // Sizes come from one available() call. For example, 3000 bytes give two 1200-byte packets
      // and a 600-byte tail.
      int packets = avail / FILE_XFER_BUFFER_SIZE;
      int len;
      if (0 < packets)
      {
        byte[] buffer = new byte[FILE_XFER_BUFFER_SIZE];
        for (int i=0; i<packets; i++)
        {
          len = in.read (buffer);
          ftpClient.sendBuffer (buffer);
        }
      }
      if (0 < (len=avail%FILE_XFER_BUFFER_SIZE))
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
    final int FtpOk = 226;
    byte[] buffer = new byte[FILE_XFER_BUFFER_SIZE];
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
      dataVal[0] = new Long (AlarmSelect.DEVIATION);
      dataVal[1] = new Double (((DeviationAlarm)type).getSetPoint());
      dataVal[2] = new Double (((DeviationAlarm)type).getDeviation());
    }
    else if (type instanceof NullAlarm)
    {
      dataVal[0] = new Long (AlarmSelect.NONE);
      dataVal[1] = new Double (20.0);
      dataVal[2] = new Double (5);
    }
    else if (type instanceof HighAlarm)
    {
      dataVal[0] = new Long (AlarmSelect.HIGH);
      dataVal[1] = new Double (((HighAlarm)type).getSetPoint());
      dataVal[2] = new Double (5);
    }
    else if (type instanceof LowAlarm)
    {
      dataVal[0] = new Long (AlarmSelect.LOW);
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
    if ((Long)dataVal[0] == AlarmSelect.NONE)
    {
      result = new NullAlarm();
    }
    else if ((Long)dataVal[0] == AlarmSelect.HIGH)
    {
      result = new HighAlarm ((Double)dataVal[1]);
    }
    else if ((Long)dataVal[0] == AlarmSelect.LOW)
    {
      result = new LowAlarm ((Double)dataVal[1]);
    }
    else if ((Long)dataVal[0] == AlarmSelect.DEVIATION)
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
    if ((Long)result[0] == TempSensorType.AIR)
    {
      retValue = new AirExtTemp();
    }
    else if ((Long)result[0] == TempSensorType.MATERIAL)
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
   * @param sensorIndex The channel of the sensor, from 1 to numExternalTempSensors().
   * @return The current sensor measurement reading.
   *
   * @exception InternalDeviceFailureException The sensor reports an error or
   *            an inaccurate reading
   * @exception UnsupportedFeatureException Unknown sensor number
   */
  public double measureExternalTempSensor (int sensorIndex)
    throws TrackerException
  {
    DataTag[] datatags = new DataTag[2];

    if (sensorIndex<1 || sensorIndex>NUM_EXT_TEMP_SENSORS)
    {
      throw new UnsupportedFeatureException("Unknown sensor number");
    }

    datatags[0] = new DataTagDouble
      ("weather.device.temperature.ext" + Integer.toString (sensorIndex) + ".reading.value");
    datatags[1] = new DataTagUnsigned16
      ("weather.device.temperature.ext" + Integer.toString (sensorIndex) + ".reading.status");
    Object[] values = readOneTimeData (datatags);

    // Unsigned16 tags come back as Integer, Unsigned32 as Long. Bit 0 (error) is checked before
    // bit 1 (inaccurate), so a status of 3 reports "Sensor error".
    int flag = ((Integer)values[1]).intValue();
    if (0 != (flag & StatusBits.DATA_ERROR))
    {
      throw new InternalDeviceFailureException ("Sensor error");
    }
    if (0 != (flag & StatusBits.DATA_INACCURATE))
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
      return accessLevel >= ACCESS_STANDARD;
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
      return accessLevel >= ACCESS_ADMIN;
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
      return accessLevel >= ACCESS_FACTORY;
    }
  }


  /**
   * Both abort methods send the same abort command. A failure is ignored, so they never throw.
   */
  public void readFileAbort()
  {
    try
    {
      ftpClient.receiveAbort();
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

    temp = ((Double)data[0]).doubleValue();
    press = ((Double)data[2]).doubleValue();
    humid = ((Double)data[4]).doubleValue();

    sourceTemp = ((Long)data[6]).longValue();
    sourcePress = ((Long)data[7]).longValue();
    sourceHumid = ((Long)data[8]).longValue();

    // The three statuses are ORed, so a fault in any one sensor fails the whole reading.
    statusError = statusError | ((Integer)data[1]).intValue();
    statusError = statusError | ((Integer)data[3]).intValue();
    statusError = statusError | ((Integer)data[5]).intValue();
    // bit 0x40 alone does not count as an error
    if (0 == (statusError & (~ StatusBits.DATA_MANUAL)))
    {
      return new WeatherInformation (temp, press, humid,
        sourceTemp, sourcePress, sourceHumid);
    }
    else if(0 != (statusError & StatusBits.DATA_ERROR))
    {
      throw new InternalDeviceFailureException ("Sensor error");
    }
    else if (0 != (statusError & StatusBits.DATA_DISABLED))
    {
      throw new InternalDeviceFailureException ("Sensor disabled");
    }
    else if (0 != (statusError & StatusBits.DATA_INACCURATE))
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
    String emptyPrefix;
    int padding;

    dataValue = new DataTag[4];
    dataValue[0] = new DataTagUnsigned32 ("system.serial_num.value");
    dataValue[1] = new DataTagUnsigned32 ("system.serial_type.value");
    dataValue[2] = new DataTagUnsigned16 ("system.serial_num.status");
    dataValue[3] = new DataTagUnsigned16 ("system.serial_type.status");

    data = readOneTimeData (dataValue);

    serial = ((Long)data[0]).longValue();
    serialType = ((Long)data[1]).longValue();
    serialError = ((Integer)data[2]).intValue();
    serialTypeError = ((Integer)data[3]).intValue();

    // The padded form is built only when both statuses are zero and bit 1 of the serial type is
    // set. Every other case returns the fixed fallback string.
    if(0 == serialError && 0 == serialTypeError)
    {
      emptyPrefix = "";
      if(0 != (serialType&0x2))
      {
        // prefix followed by the serial number padded to 7 digits
        result = "V01"+"00";
        // emptyPrefix is empty, so this is 7 minus the digit count of serial. A serial of 1234 gets
        // three zeros and gives "V01000001234". A serial of more than seven digits gets no
        // padding.
        padding = 7-(emptyPrefix+serial).length();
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
        if (((Long)result[0]).longValue() == SMART_WARMUP_STATE.IN_PROGRESS)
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
	    boolean isFactory = (accessLevel >= ACCESS_FACTORY);

	   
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

	/************************************************************
	 *	Disconnects a factory connection from the Tracker.
	 */
	public void factoryDisconnect() throws TrackerException {
		// Requires access level 2 or higher.
		if (accessLevel >= ACCESS_FACTORY) {
			//	FTP I/O and no-response errors are ignored; any other FTP
			//	error is reported as a failed disconnect.
			if(!isConnected()) {
				throw new TrackerException ("Will have to connect to the Tracker using connect() or factoryConnect() method to call this method");
			}
			else {
				try {
					// Only a successful disconnect clears the client and the cached
					// configurations. On FtpIOException or FtpNoResponseException nothing is
					// changed and no error is raised.
					ftpClient.disconnect();
					ftpClient = null;
					factoryDisconnect = true;
					factoryConnect = false;
					oldmeasureCfg = null;
					oldmeasureTags = null;
					oldbkndMeasureCfg = null;
					oldbkndMeasureTags = null;
					oldfactoryBkndMeasureCfg = null;
					oldfactoryBkndMeasureTags = null;
				}
				catch (FtpIOException ex) {}
				catch (FtpNoResponseException ex) {}
				catch (FtpException ex) {
					throw new DisconnectFailedException();
				}
			}
		}
		else {
			throw new PermissionException
						("Will have to connect to the Tracker as factory to use this method");
		}
	}
	
	/************************************************************
	 *	Method to stop a running application.
	 *	@return the stopped application, or null if it was not running
	 */
	public TrackerApp stopApplication(String appName, boolean waitACK) throws TrackerException {

		// A connection is required only when an acknowledgement is awaited.
		if (waitACK) {
			if (!isConnected()) {
				throw new NotConnectedException();
			}
		}
		AppRec rec = findAppInfo(appName);		
		if (!rec.isSet()) {
			return null;
		}
		// The reference is taken before stopping so that it can still be returned.
		TrackerApp app = rec.app;
		localStopApplication(rec);
		return app;
	}

	/************************************************************
	 *	method to check the status (exit code) of an application
	 *	that has "run" sometime on the connection.	This
	 *	method works whether a remote interface is connected or not.
	 *	@exception throws TrackerException if non-application internal error occurs
	 *	@param appName String with the name of the application to return the status
	 *	@return the exit code of the application
	 */
	public int applicationExitCode(String appName) throws TrackerException {

		AppRec rec = findAppInfo(appName);
		// A running application is asked directly. Otherwise the cached code is returned, which is
		// 3 if the application never ran.
		if (rec.app != null) {
			return rec.app.applicationExitCode();
		}
		else {
			return rec.appExitCode;
		}
	}

	/************************************************************
	 *	Method to release any lock on the Tracker.
	 */
	public void releaseLock() throws TrackerException {

		trackerCommand("release_lock", 10000);
	}
		
	/************************************************************
	 *	Method to start rotating the Tracker on the velocities given by vx, vy
	 * and end after a time.
	 *	@param vx - the velocity in the X direction
	 *	@param vy - the velocity in the Y direction
	 * @param time - the time for which to move the velocity applied
	 */
	public void startSlew(double vx, double vy, double time) throws TrackerException {
		double max = 2.0;
		
		// Both velocities are limited to a magnitude of 2.0, inclusive.
		if (Math.abs(vx) > max || Math.abs(vy) > max) {
			throw new TrackerException("Velocity value exceeds maximum permissible value");
		}
		if (time < 0) {
			throw new TrackerException("Minimum value for time is 1 second");
		}
		// A time of zero sends no duration, as in "slew 0.5 -0.5". A positive time is appended, as
		// in "slew 0.5 -0.5 3.0".
		if (time > 0) {
			trackerCommand("slew " + vx + " " + vy + " " + time, 10000);
		}
		else {
			trackerCommand("slew " + vx + " " + vy, 10000);
		}
	}

	/************************************************************
	 *	Method to start rotating the Tracker on the velocities given by vx, vy
	 *	@param vx - the velocity in the X direction
	 *	@param vy - the velocity in the Y direction
	 */
	public void startSlew(double vx, double vy) throws TrackerException {		 
        startSlew(vx, vy, 0.0);
	}

	/************************************************************
	 * To stop the slew in process
	 **/
	public void stopSlew() throws TrackerException {

		// Sends "slew 0.0 0.0" with no duration.
		startSlew(0.0, 0.0);
	}

	/** Method to inititate a boolean value indicating whether new health check results are supported or not
	 * 		for the current remote interface object.
	 **/
	 public boolean isResultReportingCapable() throws TrackerException{
	 	return(true);
	}

	/** Method to inititate a boolean value indicating whether the adaptive filter is supported or not 
	 * 		for current remote interface connected  object.
	 */
	 public boolean isAdaptiveFilterCapable() throws TrackerException{
	 	return(true);
	 }


	 /**
	  * Names are matched ignoring case. Pointing, AngularAccuracy and ADM read two unsigned tags
	  * from the tracker. HealthChecks and StartupChecks use the cached application record. Any
	  * other name throws UnsupportedFeatureException.
	  */
	 public ApplicationResults applicationResults(String appName)throws TrackerException{

	 	DataTag[] resDesc = new DataTag[2];
		Long resultCode, resultTime;
		Object output[] = null;
	 	
		if (appName.equalsIgnoreCase("Pointing")) {
	 		
			// Obtaining a description of the the Results Value and the Reporting Time data
			resDesc[0] = new DataTagUnsigned32( "system.aim_it.result.value");
			resDesc[1] = new DataTagUnsigned32( "system.aim_it.time.value");

		}	
	 	else if (appName.equalsIgnoreCase("AngularAccuracy")) {
	
			// Obtaining a description of the the Result Value and the setReporting Time data
			resDesc[0] = new DataTagUnsigned32("system.aa_check.result.value");
			resDesc[1] = new DataTagUnsigned32("system.aa_check.time.value");
		}
		else if (appName.equalsIgnoreCase("ADM")) {

			// Obtaining a description of the the Result Value and the setReporting Time data
			resDesc[0] = new DataTagUnsigned32("system.adm_check.result.value");
			resDesc[1] = new DataTagUnsigned32("system.adm_check.time.value");
		}
		else if (appName.equalsIgnoreCase("HealthChecks") || appName.equalsIgnoreCase("StartupChecks"))	{	
			
			// Obtaining an object for the AppRec Class
			AppRec rec = findAppInfo(appName);
			int exitcode = rec.appExitCode;

			// if the application is running. Obtain the Exit Code
			if (rec.app != null) {
				exitcode = rec.app.applicationExitCode();
			}
			
			// if the application was successful 
			if (exitcode == ApplicationExitCode.CLOSED) {
				if (rec.app != null) {
					return rec.app.applicationResults();
				}
				else {
					return rec.appResults;	 
				}
			}
			return new ApplicationResults("Unknown result", 0L);
		}
		// In case App Name is not defined above
		else {
			throw new UnsupportedFeatureException("Feature not supported");			
		}

		// Getting the Result Value and the Time data from the JawBone
		output = readOneTimeData(resDesc);
		resultCode = (Long) output[0];
		resultTime = (Long) output[1];
		ApplicationResults result;
	 	
		// Mapping the Result Value to the Application Results.
		switch ( (int) resultCode.longValue() ) {
			
			// If Result Value is 0 : Result = Pass
			case ApplicationResultCode.PASS :
				result = new ApplicationResults("Pass", resultTime.longValue());
				break;
			
			// If Result Value is 1 : Result = Fail
			case ApplicationResultCode.FAIL :
				result = new ApplicationResults("Fail", resultTime.longValue());
				break;
			
			// If Result value is 2 : Result = Recommendation
			case ApplicationResultCode.RECOMMANDATION :
				result = new ApplicationResults("Recommendation", resultTime.longValue());
				break;
				
			default :
				result = new ApplicationResults("Recommendation", resultTime.longValue());
				break;
		}
		return result;
	}
	
	/**
	* Method to support testing if the tracker is an 1.5 Windowed Tracker*
	**/
	public boolean is_1_5_WindowedSMRTargetCapable() throws TrackerException{
		return true;		
	}

	/**
	 * Method to support testing if the tracker is an 7/8 Window Tracker.
	 **/
	public boolean is_7_8_WindowedSMRTargetCapable() throws TrackerException{
		return(true);
	}

	/******************************************************************
	 * Returns the results of ADM test.
	 */
	private MPEResultsData getADMError(double measured, double calculated) {
		
		// Example: measured 10.000 and calculated 10.003 give an error of 0.003. For a positive
		// threshold, a ratio above 1 means not satisfactory. A zero threshold makes the ratio
		// infinite, or NaN when the error is also 0.
		double error = Math.abs(measured - calculated);
		double threshold = PerformanceParameters.admMPE(measured);
		return new MPEResultsData(error, threshold,
									error / threshold,(error <= threshold));
	}

	/******************************************************************
	 * Returns the results of Two Face Test
	 */
	private MPEResultsData getAACError(double[] calculated, double[] measured) {
		
		double[] diff = {calculated[0] - measured[0],
							calculated[1] - measured[1], calculated[2] - measured[2]};
		double error = distanceInSpace(diff);
		// The threshold depends on the distance from the origin of the first argument.
		double threshold = PerformanceParameters.twoFaceMPE(distanceInSpace(calculated));
		return new MPEResultsData(error, threshold,
									error/threshold,(error<=threshold));
	}
	
	/******************************************************************
	 * Method to be used to calculate whether the ADM distance reading
	 *	meets specification against the IFM reading.
	 * The caller finds out whether the ADM reading is OK by checking the
	 *	'isSatisfactory' value of the returned 'MPEResultsData' object.
	 * @param data the ADM reading as first point and the IFM reading as second point
	 **/
	public MPEResultsData checkADMAgainstIFM (SimplePointPairData data) 
                                                        throws TrackerException {

		double[] values = data.getSecondPoint();
		// Only index 2 of each point is compared, with the first point taken as the measured
		// value.
		return getADMError(data.getFirstPoint()[2], values[2]);
	}
	
	/******************************************************************
	 * converts [azim, zen, alt] to [x, y, z]
	 */
	private void pointSphereToCart( double[] sph) {
		
		// Angles are in radians, with zenith measured from the +z axis. Azimuth 0, zenith pi/2 and
		// distance 2 give (2, 0, 0). The array is overwritten.
		double a = sph[0];
		double z = sph[1];
		double r = sph[2];
		
		// calculate some trig values ahead of time to improve performance
		double sinb = Math.sin(z);
		sph[0] = r * Math.cos(a) * sinb;
		sph[1] = r * Math.sin(a) * sinb;
		sph[2] = r * Math.cos(z);
	}
	
	/**
	 * Euclidean length of the first three elements: (3, 4, 0) gives 5.
	 */
	private double distanceInSpace(double[] in) {
		
		return(Math.sqrt(in[0]*in[0]+in[1]*in[1]+in[2]*in[2]));
	}
		
	/******************************************************************
	 * 	Method to be used to calculate whether the Angular Accuracy of the 
	 * Jawbone meets specification against the IFM readings.
	 * The caller finds out whether the reading is OK by checking the
	 * 'isSatisfactory' value of the returned 'MPEResultsData' object.
	 * Both points are converted in place from spherical to cartesian coordinates.
	 * @param data the observed Az Zen Alt reading as first point and the
	 * calculated Az Zen Alt reading as second point
	 **/
	public MPEResultsData checkAngularAccuracyError(SimplePointPairData data)
                throws TrackerException {
		
		// Obtained calculated points
		double[] calculated = data.getSecondPoint();
		// Obtained observed points
		double[] observed = data.getFirstPoint();
		pointSphereToCart(calculated);
		pointSphereToCart(observed);		
		// observed is passed as getAACError's 'calculated' parameter, so the threshold scales with
		// the observed point's distance.
		return getAACError(observed, calculated);		
	}

	/**
	 Method to test if the CompIT application supports self compensation without a UI
	**/
	public boolean isSelfCompensationNoUICapable() throws TrackerException{
		String s = "CompIT";
		AppRec appRec = findAppInfo(s);
		boolean selfCompSupported = false;
	
		// FTP or tracker errors while loading the class report false, and so does a missing class.
		try {
			jarClassLoader.setAppName(s);
			Class cls = jarClassLoader.loadClass(appRec.fullQualifiedName);
			selfCompSupported = isSelfCompNoUISupported(cls);
		}
		catch (FtpException ex) {
			return(selfCompSupported);
		}
		catch(TrackerException e) {
			return(selfCompSupported);
		}
		catch(ClassNotFoundException e) {
			return(false);
		}			
		
		return(selfCompSupported);
		
	}

	/**
	 Checks whether the superclass of the given application class
	 has the method isSelfCompNoUICapable.
	**/
	private boolean isSelfCompNoUISupported(Class cls) {
		// Returns true only when the superclass has a public no-argument isSelfCompNoUICapable,
		// inherited ones included. Any Exception or Error, including from a null superclass, is
		// printed and gives false.
		try {
			Class superClass = cls.getSuperclass();
			System.out.println("super class = " + superClass.getName());
			superClass.getMethod("isSelfCompNoUICapable", null);
			return(true);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		catch (Error e) {
			e.printStackTrace();
		}
		return(false);
	}

	/**
	 Method to select the hardware sensor as the air temperature source
	**/
	public void changeAirTemperatureToHardware() throws TrackerException{
	
		
		DataTag dataTag[] = new DataTag[1];
		dataTag[0] = new DataTagUnsigned32("weather.config.air_temperature.source");

		// Source value 1 selects the hardware sensor. The manual methods write 2 together with the
		// value.
		Object o[] = {new Long(InputSelect.HARDWARE_INPUT)};
		writeOneTimeData(dataTag, o);
	}

	public void changeAirPressureToHardware() throws TrackerException{
		DataTag dataTag[] = new DataTag[1];
		dataTag[0] = new DataTagUnsigned32("weather.config.air_pressure.source");

		Object o[] = {new Long(InputSelect.HARDWARE_INPUT)};
		writeOneTimeData(dataTag, o);
	}

	public void changeHumidityToHardware() throws TrackerException{
		DataTag dataTag[] = new DataTag[1];
		dataTag[0] = new DataTagUnsigned32("weather.config.humidity.source");

		Object o[] = {new Long(InputSelect.HARDWARE_INPUT)};
		writeOneTimeData(dataTag, o);
	}
	
	/**
	 Method to set the manual temperature on the tracker
	**/
	public void changeAirTemperatureToManual(double temp) throws TrackerException{
		DataTag dataTag[] = new DataTag[2];
		// Accepts -20 to 60 inclusive. The source and the value are written in a single call.
		if(temp > MAX_AIR_TEMP_VALUE || temp < MIN_AIR_TEMP_VALUE) {
			throw new TrackerException("Air Temperature value is out of bounds");
		}
		dataTag[0] = new DataTagUnsigned32("weather.config.air_temperature.source");
		dataTag[1] = new DataTagDouble("weather.config.air_temperature.manual");

		Object o[] = {new Long(InputSelect.MANUAL_INPUT) , new Double(temp)};
		writeOneTimeData(dataTag, o);
	}

	public void changeAirPressureToManual(double pres) throws TrackerException{
		DataTag dataTag[] = new DataTag[2];
		// Accepts 225 to 900 inclusive.
		if(pres > MAX_AIR_PRESSURE_VALUE || pres < MIN_AIR_PRESSURE_VALUE) {
			throw new TrackerException("Air Pressure value is out of bounds");
		}
		dataTag[0] = new DataTagUnsigned32("weather.config.air_pressure.source");
		dataTag[1] = new DataTagDouble("weather.config.air_pressure.manual" );

		Object o[] = {new Long(InputSelect.MANUAL_INPUT) , new Double(pres)};
		writeOneTimeData(dataTag, o);
	
	}

	public void changeHumidityToManual(double humidity) throws TrackerException{
		DataTag dataTag[] = new DataTag[2];
		// Accepts 0 to 100 inclusive.
		if(humidity > MAX_HUMIDITY_VALUE || humidity < MIN_HUMIDITY_VALUE) {
			throw new TrackerException("Humidity value is out of bounds");
		}
		dataTag[0] = new DataTagUnsigned32("weather.config.humidity.source");
		dataTag[1] = new DataTagDouble("weather.config.humidity.manual");

		Object o[] = {new Long(InputSelect.MANUAL_INPUT) , new Double(humidity)};
		writeOneTimeData(dataTag, o);
	}
	
	/**
	 * Multicasts a query on every local IPv4 address, then matches the collected replies against
	 * serialNo. It returns {device name, Integer type} when serialNo minus its first character
	 * equals the packed third field of a reply. It returns {address, Integer 0} when serialNo
	 * equals the last four digits of that packed value, and null when no reply matches. A third
	 * field that is not dotted decimal throws out of the whole lookup.
	 */
	private Object[] getTrackerIPAddressFromSerialNumber(String serialNo) throws Exception {
		Object result[]=null;
		String BroadcastGroupAddress = null;
            int DGRAM_MAX_SIZE = 112;
		MulticastSocket mcSocket = null;
		
			int lastDot = 0;
			
		int RECEIVE_TIMEOUT = 5000;
		int BroadcastPort = 4000;
		InetAddress broadcastAddress = null;
		String subnetIdentifier =null;

		String broadcaststring = "Tracker IP Address Identification";

			// With no local non-loopback IPv4 address, the lookup fails with IOException before
			// anything is sent.
			Vector vec = getNICsHostAddresses();
			if(vec.size() == 0)
				throw (new IOException());
		
 			BroadcastGroupAddress ="224.0.0.40";
 		
			broadcastAddress = InetAddress.getByName(BroadcastGroupAddress);

			for(int i=0;i<vec.size();i++) {
			// get my ip
			InetAddress myAddress = (InetAddress)vec.elementAt(i);
			
			// get the subnet ID
			String ipAddress = myAddress.getHostAddress();
			lastDot = ipAddress.lastIndexOf(".");
            subnetIdentifier = ipAddress.substring(0, lastDot);
            
			// create a Multicast Socket and set to not receive our own broadcast
			mcSocket = new MulticastSocket(BroadcastPort);
			mcSocket.setLoopbackMode(false);

			// set the out going interface
			mcSocket.setInterface(myAddress);

			// join the multicast group
			mcSocket.joinGroup(broadcastAddress);
			
			// put the broadcast data in a datagram
			DatagramPacket pckt = new DatagramPacket(broadcaststring.getBytes(),broadcaststring.length(),broadcastAddress,BroadcastPort);

			// send the broadcast
			mcSocket.send(pckt);

			// wait for the replies and store them in a list until the receive times out
			mcSocket.setSoTimeout(RECEIVE_TIMEOUT);
				
			DatagramPacket dp;
			boolean timedOut =false;
			// Each receive waits up to RECEIVE_TIMEOUT on its own. Collection ends only after 5
			// seconds pass with no reply, not 5 seconds after sending.
			while(timedOut == false) {
				try {
				
						byte in[] = new byte[DGRAM_MAX_SIZE];
						dp = new DatagramPacket(in, in.length);
						mcSocket.receive(dp);
						if(dp != null) {
							addToList(subnetIdentifier,dp);
							dp = null;
						}	
					}
				catch(SocketTimeoutException ste) {
							timedOut = true;
				}
			
			}
			
			// close the socket	
			mcSocket.close();		
			
		}
		
		
		// dpVectorList is never emptied here, so replies stored by earlier lookups are matched
		// too.
		for(int i=0;i<dpVectorList.size();i++) {
			String reply = (String)dpVectorList.elementAt(i);
			System.out.println(""+reply);
			if(reply != null) {
				// Each entry is read as 16-character fields. Here field 2 is taken as a serial
				// number and character 48 as the type digit. That character is also the first one
				// of field 3, which is read below.
				String deviceName = reply.substring(0,16).trim();
                String macAddress = reply.substring(16,32).trim();
                String serialNumber = reply.substring(32,48).trim();
				String jawboneType = reply.substring(48,49).trim();

				if(packDottedDecimal(serialNumber).equals((serialNo.substring(1,serialNo.length())))) {
					result = null;
					result = new Object[2];
					result[0] = deviceName;
					result[1] = new Integer(jawboneType);
					return result;
				}
				// The same entry is read a second time, with fields 0, 1 and 2 taken as ipAddress,
				// subnetAddress and the packed value.
				int index = 0;
				 String ipAddress = reply.substring((index * 16), ((index+1) * 16)).trim();
                index++;
                String subnetAddress = reply.substring((index * 16), ((index+1) * 16)).trim();
                index++;
		   		String lastThreeBytesOfMacAddress = reply.substring((index * 16), ((index+1) * 16)).trim();
		  		lastThreeBytesOfMacAddress = packDottedDecimal(lastThreeBytesOfMacAddress);
				String lastDigits = lastThreeBytesOfMacAddress;

				// Only the last four decimal digits are compared: packed 16909060 gives "9060".
				// Shorter values are compared whole.
				if(lastDigits.length() > 4) 
					lastDigits = lastDigits.substring(lastDigits.length() - 4, lastDigits.length());
				// When field 3 reads "WIFI_ON", field 4 is the address returned. Otherwise field 0
				// is returned.
				if(reply.length() > 48) {
					index++;
					String nicType = reply.substring((index * 16), ((index+1) * 16)).trim();
                	
					if(nicType.trim().equals("WIFI_ON")) {
						index++;
						String ipWiFiAddress = reply.substring((index * 16), ((index+1) * 16)).trim();
						index++;
				    	String netmaskWiFiAddress = reply.substring((index * 16), ((index+1) * 16)).trim();

						if(lastDigits.equals(serialNo)) {
                        	result = null;
							result = new Object[2];
                        	result[0] = ipWiFiAddress;
							result[1] = new Integer(0);

							return result;
						} 
					}
					else if(lastDigits.equals(serialNo)) {
                        result = null;
						result = new Object[2];
                      	result[0] = ipAddress;
						result[1] = new Integer(0);
                      	return result;
                   	}
	                   	
				}
				else if(lastDigits.equals(serialNo)) {
            		result = null;
					result = new Object[2];
                  	result[0] = ipAddress;
					result[1] = new Integer(0);
                  	return result;
           		}
				
			}
		}

		return null;

	}	
	
	/** Method to return a vector containing all the non-loopback IPv4 addresses of the local host.
	 */
	public Vector getNICsHostAddresses() throws SocketException
	{
		Vector myIP = new Vector(10, 1);
		Enumeration niC = null;
		NetworkInterface nif = null;
		try {
			niC = NetworkInterface.getNetworkInterfaces();
			while (niC.hasMoreElements()) {
				nif = (NetworkInterface) niC.nextElement();
				Enumeration nifEN = nif.getInetAddresses();
				while (nifEN.hasMoreElements()) {
					InetAddress ia = (InetAddress) nifEN.nextElement();
					// IPv6 and loopback addresses are left out.
					if (!(ia instanceof Inet6Address) &&
                    !ia.isLoopbackAddress())
						myIP.addElement(ia);
				}
			}
		} catch (SocketException ex) {
			throw ex;
		}
		return myIP;
	}
	
	private String packDottedDecimal(String s) {
		
		int[] parts=new int[4];
		String sx;
		int ix=0;

		StringTokenizer st = new StringTokenizer(s,".");
			while (st.hasMoreTokens()) {
				sx=st.nextToken();
				parts[ix++]=Integer.parseInt(sx);	
			}
		long numJbone=0;
		
		// parts[3] has weight 1 and parts[0] has weight 256^3. The compound assignment narrows the
		// double from Math.pow back to long.
		for (int i=0;i<4;i++){
			numJbone+=parts[3-i]*Math.pow(256,i);
		}
	
		
	return(Long.toString(numJbone));
	}

	private void addToList(String lSubnetIdentifier,DatagramPacket dp) {
		try {
						
			String serialNumber = null;
			int reported = 0;
			int index = 0;
			
			// lSubnetIdentifier already lacks the last part of the local address, so this keeps
			// only the first two parts: "192.168.1" gives "192.168".
			String mySubnetIdentifier = lSubnetIdentifier.substring(0,lSubnetIdentifier.lastIndexOf("."));
		
			String dpValue = new String(dp.getData());
				
			serialNumber = dpValue.substring(0,16).trim();

			System.out.println(""+dpValue);

			dpValue = dpValue.substring(16,dpValue.length());

			// Only replies whose first 16-character field trims to "Tracker IP Resp" are stored.
			// Others are dropped without notice.
			if(serialNumber.equals("Tracker IP Resp")) {

          		String sn = dpValue.substring(0,16);
            	String Key = sn.substring(0,sn.lastIndexOf("."));
				if(mySubnetIdentifier.equals(Key.substring(0,Key.lastIndexOf(".")))) {
					reported = 1;
				}	

				// The stored entry is the reply without its 16-character header, followed by the
				// digit 0 or 1.
				serialNumber = dpValue + reported;
				dpVectorList.add(serialNumber);
			}
		}
		catch(Exception e) {
			// A reply too short or badly formed to split is printed and skipped.
			e.printStackTrace();
		}
	}				
			
	public void changeLedState(int color, int blink) throws TrackerException {

		String device = "triad";
		String colorArg = "";
		
		// Only colors 0-2 and blinks 0-4 are mapped. Other values leave an empty argument, and the
		// command is still sent. Color 2 with blink 3 sends "led triad blue yellow 5".
		switch (color) {
			case 0:	
				colorArg = "yellow";
				break;
			
			case 1:
				colorArg = "blue";
				break;	
		
		
			case 2:
				colorArg = "blue yellow";
				break;
		}

		String blinkArg = "";

		switch (blink) {
			
			case 0:
				blinkArg = "0";
				break;	
				
			case 1:
				blinkArg = "1";
				break;
				
			case 2:	
				blinkArg = "2";
				break;
				
			case 3:
				blinkArg = "5";
				break;
								 
		 	case 4:
				blinkArg = "15";
				break;
		}
			// Passes 180000, where the other commands here pass 10000.
			trackerCommand("led " + device + " " + colorArg + " " + blinkArg, 180000);
	}
		
	/**
	 * Method checks if the connected tracker is of the specified tracker type
	 * by reading a data tag that only that type provides.
	 */
	private void checkIfConnectingToTrackerTypeSpecified()
								throws TrackerException{
									
		DataTag dataTagArray[] = new DataTag[1];

		dataTagArray[0] = new DataTagDouble("case_temperature.16.reading.value");

		try {
			readOneTimeData(dataTagArray);
		}
		catch (TrackerException e) {
			// Any read failure is taken as a tracker type mismatch, and the original cause is not
			// kept.
			throw new ConnectFailedException("Tracker type specified and tracker being connected to are not same");
		}

	}

	public void startVideo(VideoCfg data) throws TrackerException {
		localStartVideo(data, true);
	}
	
	private synchronized void localStartVideo(VideoCfg data, boolean markAsVideo) throws TrackerException {
		readyForCommand();
		int result = 0;
		try {
				// A failure here is printed and leaves result at 0. That fails the 222 check below
				// and becomes the thrown exception.
				result = beginVideoTransfer(ftpClient);
		}
		catch (TrackerException  e) { 
			e.printStackTrace();
		}
		if (result != 222) {
			throw exceptionFromResponse(ftpClient, result);	
		}
		// The video flags change only after the tracker answers 222.
		generalVideoFlag = markAsVideo;
		videoInProgress = true;
	}

	/************************************************************************
	 * Checks that the interface is connected and no command or video is in progress
	 **/
	private void readyForVideoCommand() throws InterfaceBusyException, NotConnectedException {
		// Checked in this order, so a disconnected interface reports NotConnectedException even
		// when a flag is still set.
		if (!isConnected()) {
			throw new NotConnectedException();
		}
		if (cmdInProgress) {
			throw new InterfaceBusyException("Command in progress");
		}
		if (videoInProgress) {
			throw new InterfaceBusyException("Videoin progress");
		}
	}
	
	/************************************************************************
	 * Sends VideoCFG to the tracker
	 **/ 
	private void sendVideoCfg(Ftp ftp, VideoCfg data, String arg) throws TrackerException {

		TrackerException ex = null;
		try {
			// open the put stream and send the data
			int result = ftp.sendStart(arg);
			// The tracker must answer 150 before any configuration line is sent.
			if (result != 150) {
				throw exceptionFromResponse(ftp, result);
			}
			else {
				try {
					//  send the data for starting video
					ftp.sendLine("frmrate=" + data.getFrameRate()); 
					ftp.sendLine("imgwdth=" + data.getImageWidth());
					ftp.sendLine("imght=" + data.getImageHeight());
					ftp.sendLine("camera=" + data.getCameraInUse());
				}
				catch (FtpException eex) {
					ex = convertFtpExc(eex);
				}
				finally {
					// sendEnd runs even when sending the lines failed, so the transfer is always
					// ended. Only the first error is kept, and it is thrown after sendEnd.
					try {
							result = ftp.sendEnd(10000);
							if (result != 226 && ex == null) {
								ex = exceptionFromResponse(ftp, result);
							}
						}	
						catch (FtpException eex) {
							if (ex == null) {
								ex = convertFtpExc(eex);
							}
						}
				}
			}	
		}
		catch (FtpException eex) {
				throw convertFtpExc(eex);
		}
		// throw any exceptions that occurred
		if (ex != null) {
			throw ex;
		}
	}

		/******************************************************************************
		 * Opens a datagram socket for the video data in dgSocket and sends the
		 *  'video' command with the address and the socket's port.
		 *  The data received on dgSocket needs to be further parsed.
		 **/  
		private int receiveVideoData2(Ftp ftp) throws TrackerException {
			try {
				dgSocket = new DatagramSocket();
				dgSocket.setSoTimeout(DATAGRAM_SOCKET_TIMEOUT);
				int response;
				byte[] ipAddress = ftp.getIPAddress().getAddress();
				int port = dgSocket.getLocalPort(); 
				// look up the ip address
				int unsigned[] = new int[4];
				// Java bytes are signed, so octets above 127 arrive negative, and adding 256
				// restores 0-255: -64 becomes 192. Exactly four octets are read, so the address
				// must be IPv4.
				for (int i = 0; i < 4; i++) {
					unsigned[i] = ipAddress[i];
					if (unsigned[i] < 0) {
						unsigned[i] += 256;
					}
				}
				// The port is sent as high byte then low byte: 5000 goes as 19,136 (19 * 256 +
				// 136).
				response = ftp.command("video " + unsigned[0] + "," + unsigned[1] + "," + unsigned[2] + "," + unsigned[3]
				+ "," + (port / 256) + "," + (port % 256), 10000);
			return response;
		}
		catch (SocketException e) {
			// On a socket error or an FtpException the datagram socket is closed.
			if ( dgSocket != null) {
				dgSocket.close();
			}
			throw new CommunicationException("video data exception");
		}
		catch (FtpException e) {
			dgSocket.close();
			throw convertFtpExc(e);
		}
	
	}
	
	
	

	/************************************************************************
	 * Methods checks if the local OldVideoCFG has same values as that of videoCfg
	 * if not calls the sendVideCfg to update it on tracker.
	 */	
	private void checkAndSendVideoCFG(VideoCfg videoCfg,Ftp ftpClient,String arg)throws TrackerException{
		
		// if you have not changed and are sending the same set of config.
		//We will not send it again.
		// The field starts as null, which equals no configuration, so the first call sends.
		if(!videoCfg.equals(oldVideoCfg)){
			sendVideoCfg(ftpClient, videoCfg, arg);			
		}
		// A copy is cached, so later changes to the caller's object cannot hide a difference. If
		// sendVideoCfg throws, this line is not reached and the previous value stays, so the next
		// call sends again.
		oldVideoCfg=new VideoCfg(videoCfg.getFrameRate(),
						   videoCfg.getImageWidth(),videoCfg.getImageHeight(),videoCfg.getCameraInUse());
	}
	
	public synchronized void stopVideo() throws TrackerException {
		localStopVideo(true);
	}

	private void cleanupVideoSockets() throws TrackerException{
		 try{
			//cleanup the socket. The streams are null until the first read.
			if (videoSocket != null) videoSocket.close();
			if (videoServerSocket != null) videoServerSocket.close();
			if (videoRawInput != null) videoRawInput.close();
			if (videoInputStream != null) videoInputStream.close();
			videoSocket = null;
			videoServerSocket = null;
			videoRawInput = null;
			videoInputStream = null;
		}
		 catch(IOException e){
		 	throw new TrackerException("Failed to close Video Sockets");
		}
	}

  
 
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
        // The start failed: its listening socket goes, so the next start opens a fresh one
        try
        {
          if (null != videoServerSocket) videoServerSocket.close();
        }
        catch (IOException e2)
        {
        }
        videoServerSocket = null;
        // The tracker said yes but never connected back: no video is coming
        if (222 == status)
          throw new CommunicationException("video problem");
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
  // Keeps track of an application; the actual app reference is set when the application is invoked.
  /** a private cache class for the per-application-independent
   * results data.
   **/
  private class AppRec
  {
    /** Public Constructor that takes the Application Name ,FullyQualified Name and 
      the jarFile Name as parameters.The jarFileName variable is an array
      and hence this could hold a single string or several strings 
      depending upon the number of files the jar is split into.The last Boolean 
      variable "readFromLocal" is used to indicate whether the application is present
      locally or has to be loaded across the network from the Tracker.
    **/
    public AppRec(String appName, String fullQualifiedName,Object[] jarFileName,
        boolean readFromLocal)
    {
      this.appName = appName;
      this.fullQualifiedName = fullQualifiedName;
      this.jarFileName = jarFileName;
      this.readFromLocal = readFromLocal;
      app = null;
      appResults = new ApplicationResults("Unknown result", 0L);
    }

    /** The method that will be used to assign the TrackerApp reference
     * 	to the Application Record
     **/
    public void set(TrackerApp app) {
      this.app = app;
      // Attaching an application sets the exit code to 2 until clear() reads the real one.
      // Exit code 2 marks a running app; a new record starts at 3.
      appExitCode = ApplicationExitCode.RUNNING;
    }

    /** The method used to clear the record.If the application was running
     * 	then obtain its result and exit code,else leave it as is.
     * Copies the exit code and results from the app before forgetting it. If reading them throws,
     * the previous values stay.
     **/
    public void clear() {
      // If reading from the application throws TrackerException, the earlier exit code and
      // results are kept, and the reference is still dropped.
      try {
        if (app != null) {
          appExitCode = app.applicationExitCode();
          appResults = app.applicationResults();
        }
      }
      /* This method doesn't throw. */
      catch (TrackerException e) {}
      app = null;
    }

    /** Method to determine whether the application reference is null or not.
     **/
    public boolean isSet() {
      return ( app != null);
    }

    /** This should always point to a running application or null
     **/
    public TrackerApp app;

    /** This should contain the Application Name 
     **/
    public String appName;

    /** This should contain the Fully Qualified Class Name
     **/
    public String fullQualifiedName;

    /** This should contain the jarFile Stripped Name or an array of names
     * Two slots; slot 1 holds the local jar paths read from Apps.txt.
     **/
    public Object[] jarFileName;

    /** Flag indicating whether the application is present locally or needs to be loaded
     * across the network from the Tracker.
     **/
    public boolean readFromLocal = false;

    /** This contains the application exit code; it is updated when the
     * application is set or cleared.
     **/
    public int appExitCode = ApplicationExitCode.NEVER_RUN;

    /** This contains the application results for an application that already ran.
     **/
    public ApplicationResults appResults;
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
      String[] jarNames;
      if (isLocal)
      {
        jarNames = (String[]) anAppRec.jarFileName[JAR_FROM_LOCAL];
      }
      else
      {
        jarNames = (String[]) anAppRec.jarFileName[JAR_FROM_TRACKER];
        setIpAddress();
      }
      URL jarUrl;
      if (jarNames == null)
      {
        System.err.println("tmpjarnames == null");
        throw new ClassNotFoundException(
            "Application cannot be found in either local jars or in Tracker firmware");
      }
      int numJars = jarNames.length;
      // names and jar files to be added to the cache
      ArrayList jars = new ArrayList(10);
      ArrayList names = new ArrayList(10);
      for (int i = 0; i < numJars; i++)
      {
        // Make sure this jar file isn't already there
        JarFile cachedJar = (JarFile) owner.jarCache.get(jarNames[i]);
        // If this file already exists, skip it
        if (cachedJar != null)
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
                               jarNames[i] + "!/");
            }
            else
            {
              jarUrl = new URL("jar:ftp://USERNAME:PASSWORD@" + ipAddress +
                               jarNames[i] + "!/");
            }
            JarURLConnection connect = (JarURLConnection) jarUrl.openConnection();
            connect.setUseCaches(false);
            connect.connect();
            jarFile = connect.getJarFile();
            names.add(jarNames[i]);
            jars.add(jarFile);
            System.out.println("Downloaded jar # " + i + " is " +
                               jarFile.getName() + " (" + jarNames[i] +
                               ") size = " + jarFile.size());
          }
          catch (Exception e)
          {
            System.err.println("jar downloading error for jar name : " +
                               jarNames[i] + " exception = " +
                               e.toString() + " msg = " + e.getMessage());
            // The jars opened before this one are not cached, so they are closed here
            for (int j = 0; j < jars.size(); j++)
            {
              try
              {
                ((JarFile) jars.get(j)).close();
              }
              catch (IOException x)
              {
              }
            }
            throw new ClassNotFoundException(
                "Error with JAR file downloading: " + jarNames[i]);
          }
        }
      }
      jarNamesToUse = jarNames; // This is the set we're using for this app
      // Add these jar files to our cache
      for (int i = 0; i < names.size(); i++)
      {
        owner.jarCache.put(names.get(i), jars.get(i));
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
          return new URL("jar:" + new File(jarFile.getName()).toURI() + "!/" + anEntry);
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
        ZipEntry jarEntry = null;
        InputStream jarInStream = null;
        for (Iterator it = owner.jarCache.values().iterator(); it.hasNext(); )
        {
          jarFile = (JarFile) it.next();
          jarEntry = new ZipEntry(anEntry);
          jarInStream = jarFile.getInputStream(jarEntry);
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
      ZipEntry jarEntry = null;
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
          jarEntry = new ZipEntry(entryName);
          in = jarFile.getInputStream(jarEntry);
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
