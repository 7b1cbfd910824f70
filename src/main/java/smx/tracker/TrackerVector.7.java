package smx.tracker;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import smx.ftp.Ftp;
import smx.ftp.FtpException;
import smx.ftp.FtpIOException;
import smx.ftp.FtpNoResponseException;

/************************************************************************
 *	This class is for interaction with the Tracker.  It manages the
 *	TCP and UDP connections to the Tracker.
 */
public class TrackerVector implements TrackerInterface
{
	//	TCP connection object
	private Ftp ftpClient = null;
	
	//	this flag is set when a command has been issued so that another
	//	is not issued until it completes
	private boolean cmdInProgress = false;

	//	UDP socket and packet
	private DatagramSocket dgSocket = null;
	private DatagramPacket packet = null;
	
	//	global info about the access level of current connection
	private int accessLevel = 0;

	//	last measure configurations and their data tags
	private MeasureCfg oldmeasureCfg = null;
	private DataTag oldmeasureTags[] = null;

	private MeasureCfg oldbkndMeasureCfg = null;
	private DataTag oldbkndMeasureTags[] = null;

	private MeasureCfg oldfactoryBkndMeasureCfg = null;
	private DataTag oldfactoryBkndMeasureTags[] = null;
	
	private JarClassLoader jarClassLoader = null;
	
	//	factory connection state
	private boolean factoryConnect = false;
	private boolean factoryDisconnect = false;
	
	//	replies received while looking up tracker IP addresses
	Vector dpVectorList = new Vector(10);

	//	video state
	boolean generalVideoFlag = false;
	boolean videoInProgress = false;
	private VideoCfg oldVideoCfg = null;
	private Socket videoSocket;
	private ServerSocket videoServerSocket;
    private InputStream videoRawInput;
	private DataInputStream videoInputStream;
    	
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
			appExitCode = 2;
		}

		/** The method used to clear the record.If the application was running
		 * 	then obtain its result and exit code,else leave it as is.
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
		 **/
		public Object[] jarFileName;

		/** Flag indicating whether the application is present locally or needs to be loaded
		 * across the network from the Tracker.
		 **/
		public boolean readFromLocal = false;

		/** This contains the application exit code; it is updated when the
		 * application is set or cleared.
		 **/
		public int appExitCode = 3;

		/** This contains the application results for an application that already ran.
		 **/
		public ApplicationResults appResults;
	}

	/************************************************************
	 *	Disconnects a factory connection from the Tracker.
	 */
	public void factoryDisconnect() throws TrackerException {
		// Requires access level 2 or higher.
		if (accessLevel >= 2) {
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
		Long ret1, ret2;
		Object on[] = null;
	 	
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
			if (exitcode == 0) {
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
		on = readOneTimeData(resDesc);
		ret1 = (Long) on[0];
		ret2 = (Long) on[1];
		ApplicationResults result;
	 	
		// Mapping the Result Value to the Application Results.
		switch ( (int) ret1.longValue() ) {
			
			// If Result Value is 0 : Result = Pass
			case 0 :
				result = new ApplicationResults("Pass", ret2.longValue());
				break;
			
			// If Result Value is 1 : Result = Fail
			case 1 :
				result = new ApplicationResults("Fail", ret2.longValue());
				break;
			
			// If Result value is 2 : Result = Recommendation
			case 2 :
				result = new ApplicationResults("Recommendation", ret2.longValue());
				break;
				
			default :
				result = new ApplicationResults("Recommendation", ret2.longValue());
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
		TrackerApp theApp = null;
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
		Object o[] = {new Long(1)};
		writeOneTimeData(dataTag, o);
	}

	public void changeAirPressureToHardware() throws TrackerException{
		DataTag dataTag[] = new DataTag[1];
		dataTag[0] = new DataTagUnsigned32("weather.config.air_pressure.source");

		Object o[] = {new Long(1)};
		writeOneTimeData(dataTag, o);
	}

	public void changeHumidityToHardware() throws TrackerException{
		DataTag dataTag[] = new DataTag[1];
		dataTag[0] = new DataTagUnsigned32("weather.config.humidity.source");

		Object o[] = {new Long(1)};
		writeOneTimeData(dataTag, o);
	}
	
	/**
	 Method to set the manual temperature on the tracker
	**/
	public void changeAirTemperatureToManual(double temp) throws TrackerException{
		DataTag dataTag[] = new DataTag[2];
		// Accepts -20 to 60 inclusive. The source and the value are written in a single call.
		if(temp > 60 || temp < -20) {
			throw new TrackerException("Air Temperature value is out of bounds");
		}
		dataTag[0] = new DataTagUnsigned32("weather.config.air_temperature.source");
		dataTag[1] = new DataTagDouble("weather.config.air_temperature.manual");

		Object o[] = {new Long(2) , new Double(temp)};
		writeOneTimeData(dataTag, o);
	}

	public void changeAirPressureToManual(double pres) throws TrackerException{
		DataTag dataTag[] = new DataTag[2];
		// Accepts 225 to 900 inclusive.
		if(pres > 900 || pres < 225) {
			throw new TrackerException("Air Pressure value is out of bounds");
		}
		dataTag[0] = new DataTagUnsigned32("weather.config.air_pressure.source");
		dataTag[1] = new DataTagDouble("weather.config.air_pressure.manual" );

		Object o[] = {new Long(2) , new Double(pres)};
		writeOneTimeData(dataTag, o);
	
	}

	public void changeHumidityToManual(double humidity) throws TrackerException{
		DataTag dataTag[] = new DataTag[2];
		// Accepts 0 to 100 inclusive.
		if(humidity > 100 || humidity < 0) {
			throw new TrackerException("Humidity value is out of bounds");
		}
		dataTag[0] = new DataTagUnsigned32("weather.config.humidity.source");
		dataTag[1] = new DataTagDouble("weather.config.humidity.manual");

		Object o[] = {new Long(2) , new Double(humidity)};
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
		
			int trackerSubnetID = 0;
			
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
			trackerSubnetID = ipAddress.lastIndexOf(".");
            subnetIdentifier = ipAddress.substring(0, trackerSubnetID);
            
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
			boolean flag =false;
			// Each receive waits up to RECEIVE_TIMEOUT on its own. Collection ends only after 5
			// seconds pass with no reply, not 5 seconds after sending.
			while(flag == false) {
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
							flag = true;
				}
			
			}
			
			// close the socket	
			mcSocket.close();		
			
		}
		
		
		// dpVectorList is never emptied here, so replies stored by earlier lookups are matched
		// too.
		for(int i=0;i<dpVectorList.size();i++) {
			String vecTemp = (String)dpVectorList.elementAt(i);
			System.out.println(""+vecTemp);
			if(vecTemp != null) {
				// Each entry is read as 16-character fields. Here field 2 is taken as a serial
				// number and character 48 as the type digit. That character is also the first one
				// of field 3, which is read below.
				String deviceName = vecTemp.substring(0,16).trim();
                String macAddress = vecTemp.substring(16,32).trim();
                String serialNumber = vecTemp.substring(32,48).trim();
				String jawboneType = vecTemp.substring(48,49).trim();

				if(StringToLong(serialNumber).equals((serialNo.substring(1,serialNo.length())))) {
					result = null;
					result = new Object[2];
					result[0] = deviceName;
					result[1] = new Integer(jawboneType);
					return result;
				}
				// The same entry is read a second time, with fields 0, 1 and 2 taken as ipAddress,
				// subnetAddress and the packed value.
				int index = 0;
				 String ipAddress = vecTemp.substring((index * 16), ((index+1) * 16)).trim();
                index++;
                String subnetAddress = vecTemp.substring((index * 16), ((index+1) * 16)).trim();
                index++;
		   		String lastThreeBytesOfMacAddress = vecTemp.substring((index * 16), ((index+1) * 16)).trim();
		  		lastThreeBytesOfMacAddress = StringToLong(lastThreeBytesOfMacAddress);
				String b = lastThreeBytesOfMacAddress;

				// Only the last four decimal digits are compared: packed 16909060 gives "9060".
				// Shorter values are compared whole.
				if(b.length() > 4) 
					b = b.substring(b.length() - 4, b.length());
				// When field 3 reads "WIFI_ON", field 4 is the address returned. Otherwise field 0
				// is returned.
				if(vecTemp.length() > 48) {
					index++;
					String nicType = vecTemp.substring((index * 16), ((index+1) * 16)).trim();
                	
					if(nicType.trim().equals("WIFI_ON")) {
						index++;
						String ipWiFiAddress = vecTemp.substring((index * 16), ((index+1) * 16)).trim();
						index++;
				    	String netmaskWiFiAddress = vecTemp.substring((index * 16), ((index+1) * 16)).trim();

						if(b.equals(serialNo)) {
                        	result = null;
							result = new Object[2];
                        	result[0] = ipWiFiAddress;
							result[1] = new Integer(0);

							return result;
						} 
					}
					else if(b.equals(serialNo)) {
                        result = null;
						result = new Object[2];
                      	result[0] = ipAddress;
						result[1] = new Integer(0);
                      	return result;
                   	}
	                   	
				}
				else if(b.equals(serialNo)) {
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
	
	private String StringToLong(String s) {
		
		int[] ret=new int[4];
		String sx;
		int ix=0;

		StringTokenizer st = new StringTokenizer(s,".");
			while (st.hasMoreTokens()) {
				sx=st.nextToken();
				ret[ix++]=Integer.parseInt(sx);	
			}
		long numJbone=0;
		
		// ret[3] has weight 1 and ret[0] has weight 256^3. The compound assignment narrows the
		// double from Math.pow back to long.
		for (int i=0;i<4;i++){
			numJbone+=ret[3-i]*Math.pow(256,i);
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
				dgSocket.setSoTimeout(5000);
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
			// On a socket error the datagram socket is closed. On an FtpException it stays open in
			// dgSocket.
			if ( dgSocket != null) {
				dgSocket.close();
			}
			throw new CommunicationException("video data exception");
		}
		catch (FtpException e) {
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
		if(!oldVideoCfg.equals(videoCfg)){
			// The comparison above needs oldVideoCfg to be set beforehand, because the field
			// starts as null.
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
			//cleanup the socket.
			videoSocket.close();
			videoServerSocket.close();
			videoRawInput.close();
			videoInputStream.close();
			videoSocket = null;
			videoServerSocket = null;
			videoRawInput = null;
			videoInputStream = null;
		}
		 catch(IOException e){
		 	throw new TrackerException("Failed to close Video Sockets");
		}
	}
	
}
