package smx.tracker;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipFile;

import smx.ftp.Ftp;
import smx.ftp.FtpException;
import smx.ftp.FtpIOException;
import smx.ftp.FtpNoResponseException;

public class TrackerVector implements TrackerInterface {

	//helper objects
	private Ftp ftpClient = null;
	private LinkedList maintainApp = null;
	private String fileDirectory = ""; //the current directory
		
	//measuring
	private int[] measureTypeList = null;
	private boolean generalMeasureFlag = false;
	private boolean readInProgress = false;
	private Filter measureFilter = null;
	private int[] bkndMeasureTypeList = null;
	private boolean bkndReadInProgress = false;
	private boolean bkndGeneralMeasureFlag = false;
	private Filter bkndMeasureFilter = null;
	private int[] factoryBkndMeasureTypeList = null;
	private boolean factoryBkndReadInProgress = false;
	private boolean factoryBkndGeneralMeasureFlag = false;
	private Filter factoryBkndMeasureFilter = null;

	//commanding (independent of measuring)
	private boolean cmdInProgress = false;	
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
	private int accessLevel = 0;
	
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
	private boolean measureInProgress = false;
	private boolean bkndMeasureInProgress = false;
	private boolean factoryBkndMeasureInProgress = false;
	
	//MeasureCfgs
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
	
	private boolean factoryConnect = false;
	private boolean factoryDisconnect = false;
	private int NUM_EXT_TEMP_SENSORS = 4;
	
	Vector dpVectorList = new Vector(10);
	
	//code translation tables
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
				System.out.println("Wifi IP: "+ (String)ipAddress[0]);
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
	 * Returns null and sends nothing when tags, type list, triggers, filter and samples per
	 * observation all match the cached configuration. Otherwise it sends and returns the new type
	 * list. isFactory only matters when isBackground is true.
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
				checkTypeList((int[])oldList, (int[])newList) &&
				oldCfg.getContinueTrigger().equals(newMeasureCfg.getContinueTrigger()) &&
				newMeasureCfg.getFilter().equals(oldCfg.getFilter()) &&
				oldCfg.getStartTrigger().equals(newMeasureCfg.getStartTrigger()) &&
				oldCfg.getSamplesPerObservation() == newMeasureCfg.getSamplesPerObservation()) {
			return null;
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
		int[] typelst = (int[])newList;
		
		if (isBackground) {
			if (isFactory) {
				oldfactoryBkndMeasureCfg = cfg;
				oldfactoryBkndMeasureTags = tags;
				oldfactoryBkndMeasureTypeList = typelst;
			}else {
				oldbkndMeasureCfg = cfg;
				oldbkndMeasureTags = tags;
				oldbkndMeasureTypeList = typelst;
			}
		}else {
			oldmeasureCfg = cfg;
			oldmeasureTags = tags;
			oldmeasureTypeList = typelst;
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
		accessLevel = 0;
	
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

        try {
			// The ready check and setting the flag share one lock so two commands cannot both pass
			// the check. The FTP command itself runs outside the lock.
			synchronized(this) {
				readyForCommand();
				cmdInProgress = true;
			}		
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
		// The encoder line jump correction is skipped only when both version parts meet their
		// thresholds: 1.2 and 2.3 skip it, 2.0 and 0.5 run it.
		if (versions[0] >= 1) {
			if (versions[1] >= 2) return;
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

}
