/*
 * Drives a laser tracker through the Ftp class: commands go out as text lines that get numeric
 * replies, and data moves as named transfers, usually a configuration or name list followed by a
 * binary stream. One foreground connection, ftpClient, carries commands, one-time reads and writes
 * of named data points, the foreground measurement stream, history files and file copies, while
 * each background measurement opens an extra connection of its own. Flags such as cmdInProgress,
 * measureInProgress and the read-in-progress flags are checked under this object's lock and keep
 * calls from overlapping on one connection. connect must succeed first: it caches the capability
 * flags and the application table that later calls read. Async messages arrive on a separate
 * socket that startAsync sets up and readAsyncMsg reads.
 */
package smx.tracker;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JFrame;

import smx.ftp.Ftp;
import smx.ftp.FtpAbortedException;
import smx.ftp.FtpAlreadyConnectedException;
import smx.ftp.FtpBusyException;
import smx.ftp.FtpException;
import smx.ftp.FtpNoResponseException;
import smx.ftp.FtpNotConnectedException;
import smx.utility.ThreadComm;

public class Tracker4xxx implements TrackerInterface
{
	/**
	 * The foreground connection; null means not connected, and isConnected, readyForCommand and
	 * every one-time read or write depend on that.
	 */
	private Ftp ftpClient = null;
	/**
	 * Type codes (UNSIGNED8 to DOUBLE) of the tags of the running foreground measurement, in tag
	 * order; readData decodes each record with them.
	 */
	private int measureTypeList[] = null;
	/**
	 * True for startMeasure and false for startMeasurePoint; reads and stops of the other kind are
	 * refused or ignored.
	 */
	private boolean generalMeasureFlag;
	private boolean readInProgress = false;
	/**
	 * Filter of the running foreground measurement; a StdDevFilter makes each record carry a
	 * second set of values.
	 */
	private Filter measureFilter = null;
	/**
	 * The bknd fields mirror the foreground measurement fields for the background measurement,
	 * which streams on its own connection, bkndFtpClient.
	 */
	private int bkndMeasureTypeList[] = null;
	private boolean bkndReadInProgress = false;
	private boolean bkndGeneralMeasureFlag = false;
	private Ftp bkndFtpClient = null;
	private Filter bkndMeasureFilter = null;
	/**
	 * The same set again for the factory background measurement, a second independent slot with
	 * its own connection.
	 */
	private int factoryBkndMeasureTypeList[] = null;
	private boolean factoryBkndReadInProgress = false;
	private boolean factoryBkndGeneralMeasureFlag = false;
	private Ftp factoryBkndFtpClient = null;
	private Filter factoryBkndMeasureFilter = null;
	/**
	 * Reader on the socket accepted in startAsync; non-null means async messaging is running.
	 */
	private BufferedReader asyncInput = null;
	private boolean asyncReadInProgress = false;
	private boolean asyncReadInterrupted = false;
	/**
	 * Queue of Change messages produced here by changeDistanceMeasureMode and changeTargetType;
	 * readAsyncMsg hands these out before reading the socket.
	 */
	private ThreadComm asyncComm = null;
	/**
	 * Set by trackerCommand while a text command waits for its reply; readyForCommand refuses new
	 * work while it is set, and abort acts only then.
	 */
	private boolean cmdInProgress = false;
	/**
	 * The ADM flags are read from the device in connect and updated by changeDistanceMeasureMode;
	 * isADMEnabled adds a '?' to move and search commands.
	 */
	private boolean isADMEnabled = false;
	private boolean isADMCapable = false;
	private boolean isLevelCapable = false;
	/**
	 * Histories captured in startAsync; the filter methods compare incoming async messages against
	 * them and set each one to null once it no longer applies.
	 */
	private Status statusHistoryFilter[] = null;
	private Alarm alarmHistoryFilter[] = null;
	private Change changeHistoryFilter[] = null;
	/**
	 * Set from the user name in connect; the privilege queries compare it with >=, so a higher
	 * level grants every lower privilege.
	 */
	private int accessLevel;
	/**
	 * Table of known applications, built in connect and cleared in disconnect; null while not
	 * connected.
	 */
	private AppRec appInfo[];

	/**
	 * Element type codes shared by createTypeList, readDataElement and writeDataElement; each
	 * element occupies an 8-byte slot on the wire.
	 */
	private static final int UNSIGNED8 = 1;
	private static final int UNSIGNED16 = 2;
	private static final int UNSIGNED32 = 3;
	private static final int DOUBLE = 4;

	/**
	 * EXT_TEMP_1 is the database point of external sensor 1, and sensor n uses EXT_TEMP_1 + n - 1,
	 * so sensor 3 uses 30.
	 */
	public static class DatabaseIndex
	{
		public static final int NULL = 0;
		public static final int EXT_TEMP_1 = 28;
		public static final int AIR_TEMP_1 = 36;
		public static final int MATERIAL_TEMP_1 = 44;
	}

	public static class AlarmSelect
	{
		public static final short NONE = 0;
		public static final short DEVIATION = 1;
		public static final short HIGH = 2;
		public static final short LOW = 3;
	}

	public static class InputSelect
	{
		public static final short NO_SELECTION = 0;
		public static final short HARDWARE_INPUT = 1;
		public static final short MANUAL_INPUT = 2;
		public static final short DATABASE_POINT = 3;
	}

	public static class TMRType
	{
		public static final int TMR_3_2 = 0;
		public static final int TMR_3_2_And_1_2 = 1;
	}

	public static class TypeOfTarget
	{
		public static final int SMR_3_2 = 0;
		public static final int MIRROR = 1;
		public static final int SMR_1_2 = 2;
		public static final int SMR_7_8 = 3;
		public static final int SMR_USER = 4;
	}

	public static class ShutterState
	{
		public static final int CLOSED = 0;
		public static final int OPEN = 1;
	}

	public static class ControlState
	{
		public static final int TRACKING_MODE = 0;
		public static final int MANUAL_MODE = 1;
	}

	public static class MotorState
	{
		public static final int OFF = 0;
		public static final int ON = 1;
		public static final int FAILED = 2;
	}

	public static class LaserState
	{
		public static final int OFF = 0;
		public static final int UNLOCKED = 1;
		public static final int LOCKED = 2;
		public static final int FAILURE = 3;
	}

	public static class FBSightMode
	{
		public static final int FRONTSIGHT = 0;
		public static final int BACKSIGHT = 1;
	}

	/**
	 * Bit masks for the status words that come with data values; several can be set at once, so
	 * callers test them with &.
	 */
	public static class StatusBits
	{
		public static final int DATA_ERROR = 2;
		public static final int DATA_INACCURATE = 4;
		public static final int DATA_MANUAL = 8;
		public static final int DATA_DISABLED = 16;
		public static final int DATA_DEFAULT = 32;
	}

	/**
	 * Tags streamed by startMeasurePoint; readPointData reads each record in exactly this order,
	 * so the two must change together.
	 */
	private DataTag pointMeasurementTags[] = new DataTag[6];

	private boolean measureInProgress = false;
	private boolean bkndMeasureInProgress = false;
	private boolean factoryBkndMeasureInProgress = false;

	private static final int ACCESS_STANDARD = 0;
	private static final int ACCESS_ADMIN = 1;
	private static final int ACCESS_FACTORY = 2;
    
	/**
	 * Maps a diagnostic code, used as an index, to a diagnostic type. Codes outside the table get
	 * type 0 in convertToDiag.
	 */
	private static final int[] diagMap = {0, 8, 8, 8, 8, 8, 1, 4, 5, 8, 8, 0, 3, 6, 7, 2, 3, 8};

	/**
	 * Maps the low byte of an event ID to a Change code in convertToChange; IDs past the end of
	 * the table give Change.UNKNOWN.
	 */
	private static final int[] changeMap = {0, 2, 1};

	/**
	 * Maps the low byte of a status ID to a Status code in convertToStatus; the table has 24
	 * entries, so IDs of 24 or more give Status.UNKNOWN.
	 */
	private static final int[] statusMap = {0, 1, 2, 1, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 15, 16, 17,
			0, 0, 0, 0, 0, 0};

	/**
	 * Chunk size used by writeFile and readFile when copying between the local file and the
	 * transfer.
	 */
	private static final int FILE_XFER_BUFFER_SIZE = 1200;
	private static final int TRACKER_SAMPLES_PER_SECOND = 1000;

	/* constructor */

	public Tracker4xxx( )
	{
		// Fills pointMeasurementTags once; localStartBkndMeasurePoint builds its own copy with the
		// same names in the same order.
		pointMeasurementTags[0] = new DataTagDouble("az_corrected.output");
		pointMeasurementTags[1] = new DataTagUnsigned16("az_corrected.status");
		pointMeasurementTags[2] = new DataTagDouble("el_corrected.output");
		pointMeasurementTags[3] = new DataTagUnsigned16("el_corrected.status");
		pointMeasurementTags[4] = new DataTagDouble("dist_corrected.output");
		pointMeasurementTags[5] = new DataTagUnsigned16("dist_corrected.status");
	}

	/* other helper routines */

	private boolean isConnected( )
	{
		return (null != ftpClient);
	}

	private boolean isMeasuring( )
	{
		return (measureInProgress);
	}

	private boolean isBkndMeasuring( )
	{
		return (bkndMeasureInProgress);
	}

	private boolean isFactoryBkndMeasuring( )
	{
		return (factoryBkndMeasureInProgress);
	}

	/**
	 * Guard run before ftpClient is used: it needs a connection, no foreground measurement stream
	 * and no pending text command. Background measurements are not checked here because they use
	 * their own connections.
	 */
	private void readyForCommand( ) throws InterfaceBusyException, NotConnectedException
	{
		if (!isConnected())
			throw new NotConnectedException();
		if (isMeasuring() || cmdInProgress)
			throw new InterfaceBusyException("Measure or cmd in progress");
	}

	/**
	 * Rethrows e so the catch clauses can dispatch on its class; the subclasses are caught before
	 * FtpException, so the last clause takes only types not listed. The result is returned for the
	 * caller to throw.
	 */
	private TrackerException convertFtpExc(FtpException e)
	{
		try {
			throw e;
		} catch (FtpAbortedException e2) {
			return new AbortedException();
		} catch (FtpAlreadyConnectedException e2) {
			return new AlreadyConnectedException();
		} catch (FtpBusyException e2) {
			return new InterfaceBusyException("FTP is busy");
		} catch (FtpNoResponseException e2) {
			return new NoResponseException();
		} catch (FtpNotConnectedException e2) {
			return new NotConnectedException();
		} catch (FtpException e2) {
			return new CommunicationException("Unexpected FTP exception");
		}
	}

	/**
	 * Reads the reply text's second token as a hexadecimal error code and maps it to an exception
	 * class, with the code in decimal in the message. For example, a second token of 1e gives code
	 * 30 and a TrackingStateException with 'Code: 30'. A token that is not hexadecimal gives a
	 * CommunicationException.
	 */
	private TrackerException exceptionFromReason(String reason)
	{
		StringTokenizer tok = new StringTokenizer(reason);
		tok.nextToken();
		String codeStr = tok.nextToken();
		int code;
		try {
			code = Integer.parseInt(codeStr, 16);
		} catch (NumberFormatException e) {
			return new CommunicationException("FTP response string not in expected format");
		}
		String codeRef = "Code: " + code;

		switch (code) {
			case 1:
				return new DeviceLockedException(codeRef);
			case 6:
				return new LaserStateException(codeRef);
			case 7:
				return new ShutterStateException(codeRef);
			case 13:
				return new NoTargetException(codeRef);
			case 19:
				return new LaserStateException(codeRef);
			case 18:
				return new DoubleFaultException(codeRef);
			case 30:
				return new TrackingStateException(codeRef);
			case 2: case 3: case 4: case 8: case 9: case 10: case 11: case 12: case 14: 
			case 16: case 17: case 20: case 22: case 25: case 29: case 31: case 33: case 34:
			case 35: case 43: case 45: case 48: case 50:
				return new InternalTrackerException(codeRef);
			case 21: case 24: case 26: case 28: case 36: case 38: case 51:
				return new InternalDeviceFailureException(codeRef);
			case 27: case 49:
				return new DistanceSetException(codeRef);
			case 32: case 37: case 39: case 40: case 44: case 46: case 47: case 52: case 54:
			case 55: case 56: case 57: case 58: case 59: case 60:
				return new UserPromptException(codeRef);
			case 41: case 42: case 61:
				return new UserEntryException(codeRef);
			case 5: case 15: case 23:
				return new MotorStateException(codeRef);
			default:
				return new TrackerException(codeRef);
		}
	}

	/**
	 * Turns an unexpected reply number into an exception that carries the reply text from
	 * getLastResponse. Replies 556 and 558 carry a device error code, so they go on to
	 * exceptionFromReason; unlisted numbers give a plain TrackerException.
	 */
	private TrackerException exceptionFromResponse(Ftp ftpConn, int cmdStatus)
	{
		String statusDesc;
		try {
			statusDesc = ftpConn.getLastResponse();
		} catch (FtpException e) {
			return new CommunicationException("Unexpected FTP exception while getting last response");
		}

		switch (cmdStatus) {
			case 421: case 425: case 428: case 429: case 520: case 530:
				return new CommunicationException(statusDesc);
			case 450: case 452: case 454: case 455: case 456: case 555:
				return new InternalTrackerException(statusDesc);
			case 500: case 501: case 503:
				return new BadCommandException(statusDesc);
			case 550:
				return new PermissionException(statusDesc);
			case 552: case 557:
				return new FileAccessException(statusDesc);
			case 453:
				return new InternalDeviceFailureException(statusDesc);
			case 558: case 556:
				return exceptionFromReason(statusDesc);
			case 340: 
				return new RequestException(statusDesc);
			default:
				return new TrackerException(statusDesc);
		}
	}

	/**
	 * Sends one text command and waits for its reply within timeout; only reply 200 counts as
	 * success. The lock is held only around the flag updates and not during the wait, so abort can
	 * enter and cancel the command while it runs.
	 */
	public void trackerCommand(String cmd, int timeout) throws TrackerException
	{
		int cmdStatus;
		// Outside the try, so a call refused here leaves the running command's flag alone.
		synchronized (this) {
			readyForCommand();
			cmdInProgress = true;
		}
		// The finally clears cmdInProgress on every path, whether the reply is success, an error
		// reply or an FTP failure, so later commands are not refused for good.
		try {
			cmdStatus = ftpClient.command(cmd, timeout);
			if (200 != cmdStatus) {
				throw exceptionFromResponse(ftpClient, cmdStatus);
			}
		} catch (FtpException e) {
			throw convertFtpExc(e);
		} finally {
			synchronized (this) {
				cmdInProgress = false;
			}
		}
	}

	/**
	 * Reads firmware_rev: the low byte is the major number and the next byte the minor. It accepts
	 * a major above 2, or major 2 with minor 7 or more; for example 0x0702 gives major 2, minor 7
	 * and passes, while 0x0602 fails.
	 */
	private boolean validRev( ) throws TrackerException
	{
		DataTag tags[] = new DataTag[1];
		Object values[];

		tags[0] = new DataTagUnsigned32("firmware_rev.int_output");
		values = readOneTimeData(tags);
		long firmwareRev = ((Long) values[0]).longValue();
		int major = (int) (firmwareRev & 0xFF);
		if (major > 2 || (2 == major && 7 <= (((int) (firmwareRev & 0xFF00)) >> 8)))
			return (true);

		return (false);
	}

	/**
	 * An adm_state of 1 or 2 marks ADM as fitted; ADM counts as enabled only when it is fitted and
	 * adm_auto_adjust reads 1.
	 */
	private void setADMInfo( ) throws TrackerException
	{
		DataTag tags[] = new DataTag[2];
		Object values[];

		tags[0] = new DataTagUnsigned32("adm_state.int_output");
		tags[1] = new DataTagUnsigned32("adm_auto_adjust.int_output");
		values = readOneTimeData(tags);

		isADMCapable = (1 == ((Long) values[0]).longValue() 
				|| 2 == ((Long) values[0]).longValue());
		isADMEnabled = (isADMCapable && 1 == ((Long) values[1]).longValue());
	}

	/**
	 * A level calibration status of 0 marks the level as usable; any status bit makes it
	 * unavailable.
	 */
	private void setLevelInfo( ) throws TrackerException
	{
		DataTag tags[] = new DataTag[1];
		Object values[];

		tags[0] = new DataTagUnsigned16("lev_pos_cal.status");
		values = readOneTimeData(tags);

		isLevelCapable = (0 == ((Integer) values[0]).intValue());
	}

	/**
	 * Reads the air and material input selections of all eight external sensors in one call, four
	 * tags per sensor, and clears any selection the sensor may not use. Sensor i (counted from 0)
	 * may only point at database point EXT_TEMP_1 + i, for example 30 for i = 2; a manual input or
	 * any other point is reset to NO_SELECTION and NULL. The block is written back only if
	 * something changed.
	 */
	private void cleanupTempTypes( ) throws TrackerException
	{
		DataTag tags[] = new DataTag[4 * 8];
		Object values[];
		boolean writeMe = false;
		int baseIndex, i;

		tags[0] = new DataTagUnsigned8("air_temp_1.input_selector");
		tags[1] = new DataTagUnsigned16("air_temp_1.point");
		tags[2] = new DataTagUnsigned8("mat_temp_1.input_selector");
		tags[3] = new DataTagUnsigned16("mat_temp_1.point");
		tags[4] = new DataTagUnsigned8("air_temp_2.input_selector");
		tags[5] = new DataTagUnsigned16("air_temp_2.point"); 
		tags[6] = new DataTagUnsigned8("mat_temp_2.input_selector");
		tags[7] = new DataTagUnsigned16("mat_temp_2.point");
		tags[8] = new DataTagUnsigned8("air_temp_3.input_selector");
		tags[9] = new DataTagUnsigned16("air_temp_3.point");
		tags[10] = new DataTagUnsigned8("mat_temp_3.input_selector");
		tags[11] = new DataTagUnsigned16("mat_temp_3.point");
		tags[12] = new DataTagUnsigned8("air_temp_4.input_selector");
		tags[13] = new DataTagUnsigned16("air_temp_4.point");
		tags[14] = new DataTagUnsigned8("mat_temp_4.input_selector");
		tags[15] = new DataTagUnsigned16("mat_temp_4.point");
		tags[16] = new DataTagUnsigned8("air_temp_5.input_selector");
		tags[17] = new DataTagUnsigned16("air_temp_5.point");
		tags[18] = new DataTagUnsigned8("mat_temp_5.input_selector");
		tags[19] = new DataTagUnsigned16("mat_temp_5.point");
		tags[20] = new DataTagUnsigned8("air_temp_6.input_selector");
		tags[21] = new DataTagUnsigned16("air_temp_6.point");
		tags[22] = new DataTagUnsigned8("mat_temp_6.input_selector");
		tags[23] = new DataTagUnsigned16("mat_temp_6.point");
		tags[24] = new DataTagUnsigned8("air_temp_7.input_selector");
		tags[25] = new DataTagUnsigned16("air_temp_7.point");
		tags[26] = new DataTagUnsigned8("mat_temp_7.input_selector"); 
		tags[27] = new DataTagUnsigned16("mat_temp_7.point");
		tags[28] = new DataTagUnsigned8("air_temp_8.input_selector");
		tags[29] = new DataTagUnsigned16("air_temp_8.point");
		tags[30] = new DataTagUnsigned8("mat_temp_8.input_selector");
		tags[31] = new DataTagUnsigned16("mat_temp_8.point");

		baseIndex = 0;
		values = readOneTimeData(tags);
		for (i=0; i < 8; i++) {

			// drop manual inputs and database points other than this sensor's own
			if (InputSelect.DATABASE_POINT == ((Short) values[baseIndex]).intValue() 
					&& (DatabaseIndex.EXT_TEMP_1 + i) != ((Integer) values[baseIndex+1]).intValue()
					|| InputSelect.MANUAL_INPUT == ((Short) values[baseIndex]).intValue()) {

				values[baseIndex] = new Short(InputSelect.NO_SELECTION);
				values[baseIndex+1] = new Integer(DatabaseIndex.NULL);
				writeMe = true;
			}
			if (InputSelect.DATABASE_POINT == ((Short) values[baseIndex+2]).intValue() 
					&& (DatabaseIndex.EXT_TEMP_1 + i) != ((Integer) values[baseIndex+3]).intValue()
					|| InputSelect.MANUAL_INPUT == ((Short) values[baseIndex+2]).intValue()) {

				values[baseIndex+2] = new Short(InputSelect.NO_SELECTION);
				values[baseIndex+3] = new Integer(DatabaseIndex.NULL);
				writeMe = true;
			}
			// Moves on to the next sensor's four tags: air selector, air point, material selector,
			// material point.
			baseIndex += 4;
		}
		if (writeMe) {
			writeOneTimeData(tags, values);
		}
	}

	/**
	 * Applies the same cleanup to the eight temperature alarms, two tags each: an alarm that
	 * selects a database point other than its own sensor's is reset. Unlike cleanupTempTypes, it
	 * keeps manual inputs.
	 */
	private void cleanupAlarms( ) throws TrackerException
	{
		DataTag tags[] = new DataTag[2 * 8];
		Object values[];
		boolean writeMe = false;
		int baseIndex, i;

		tags[0] = new DataTagUnsigned8("temp_alarm_1.input_selector");
		tags[1] = new DataTagUnsigned16("temp_alarm_1.point");
		tags[2] = new DataTagUnsigned8("temp_alarm_2.input_selector");
		tags[3] = new DataTagUnsigned16("temp_alarm_2.point");
		tags[4] = new DataTagUnsigned8("temp_alarm_3.input_selector");
		tags[5] = new DataTagUnsigned16("temp_alarm_3.point");
		tags[6] = new DataTagUnsigned8("temp_alarm_4.input_selector");
		tags[7] = new DataTagUnsigned16("temp_alarm_4.point");
		tags[8] = new DataTagUnsigned8("temp_alarm_5.input_selector");
		tags[9] = new DataTagUnsigned16("temp_alarm_5.point");
		tags[10] = new DataTagUnsigned8("temp_alarm_6.input_selector");
		tags[11] = new DataTagUnsigned16("temp_alarm_6.point");
		tags[12] = new DataTagUnsigned8("temp_alarm_7.input_selector");
		tags[13] = new DataTagUnsigned16("temp_alarm_7.point");
		tags[14] = new DataTagUnsigned8("temp_alarm_8.input_selector");
		tags[15] = new DataTagUnsigned16("temp_alarm_8.point");

		baseIndex = 0;
		values = readOneTimeData(tags);
		for (i=0; i < 8; i++) {

			// don't use database temp type if it is not known
			if (InputSelect.DATABASE_POINT == ((Short) values[baseIndex]).intValue() 
					&& (DatabaseIndex.EXT_TEMP_1 + i) != ((Integer) values[baseIndex+1]).intValue()) {

				values[baseIndex] = new Short(InputSelect.NO_SELECTION);
				values[baseIndex+1] = new Integer(DatabaseIndex.NULL);
				writeMe = true;
			}
			baseIndex += 2;
		}
		if (writeMe) {
			writeOneTimeData(tags, values);
		}
	}

	/**
	 * True only when both arrays are non-null, have the same length and hold the same name at each
	 * index; the tag types are not compared.
	 */
	private boolean checkTags(DataTag tags[], DataTag tagsConfig[])
	{
		int i;

		if (null == tags || null == tagsConfig)
			return (false);

		// compare data tag names
		if (tags.length != tagsConfig.length)
			return (false);
		for (i=0; i < tagsConfig.length; i++)
			if (!tags[i].getName().equals(tagsConfig[i].getName()))
				return (false);

		return (true);
	}

	private Object checkAndSendCFGData(MeasureCfg cfg, DataTag tags[], boolean maxObsOnly, boolean factoryBkndCmd, Ftp ftpConn, String filename) throws TrackerException
	{
		// maxObsOnly and factoryBkndCmd are ignored; the full configuration is always sent.

		sendMeasureCfg(ftpConn, cfg, tags, filename);
		// The type list comes from the same tags, in the same order, as the point= lines just
		// sent, so it matches the record layout of the stream.
		return (createTypeList(tags));
	}

	/**
	 * Matches the user name ignoring case; any other name ends the connect attempt with
	 * ConnectFailedException.
	 */
	private void setAccessLevel(String userName) throws TrackerException
	{
		if (userName.equalsIgnoreCase("user"))
			accessLevel = ACCESS_STANDARD;
		else if (userName.equalsIgnoreCase("admin"))
			accessLevel = ACCESS_ADMIN;
		else if (userName.equalsIgnoreCase("factory") || userName.equalsIgnoreCase("supervis"))
			accessLevel = ACCESS_FACTORY;
		else
			throw new ConnectFailedException("Invalid user name");
	}

	/* connect/disconnect routines */

	public synchronized void connect(String ipAddress, String userName, String password) throws TrackerException
	{
		// Logs in, then reads and prepares what later calls rely on: firmware check, ADM and level
		// flags, application table, sensor and alarm cleanup, access level. ftpClient is set
		// before these steps because they go through readOneTimeData, which requires a connection.
		// Any later failure disconnects and resets ftpClient to null, so the object returns to the
		// not-connected state.
		TrackerException exc = null;

		if (null != ftpClient)
			throw new AlreadyConnectedException();

		ftpClient = new Ftp();
		ftpClient.setDataOrientation(true);

		try {
			ftpClient.connect(ipAddress, userName, password);
		} catch (FtpException e) {
			// Reset so that isConnected stays false after a failed login.
			ftpClient = null;
			throw new ConnectFailedException(e.toString());
		}

		try {
			if (validRev()) {
				setADMInfo();
				setLevelInfo();
				setAppInfo();
				cleanupTempTypes();
				cleanupAlarms();
				setAccessLevel(userName);
			} else {
				exc = new ConnectFailedException("Invalid firmware revision");
			}
		} catch (ConnectFailedException e) {
			exc = e;
		} catch (TrackerException e) {
			exc = new ConnectFailedException("Could not obtain needed info");
		}

		if (null != exc) {
			// Errors from this disconnect are ignored so that the original cause is the one
			// thrown.
			try {
				ftpClient.disconnect();
			} catch (FtpException e) {
			}
			ftpClient = null;
			throw exc;
		}
	}

	/* initialization, motion and searching */

	public void initialize( ) throws TrackerException
	{
		initialize(true);
	}

	/**
	 * Refuses unless readyToInitialize reports the shutter open and the laser locked, then sends
	 * the startup calibration with timeout 180000.
	 */
	public void initialize(boolean doIntegrityCheck) throws TrackerException
	{
		if (!readyToInitialize(doIntegrityCheck))
			throw new TrackerException("Tracker is not ready.");
		trackerCommand("calibrate startup", 180000);
	}

	public void initializeSmart( ) throws TrackerException
	{
		initializeSmart(true);
	}

	/**
	 * Sends the same startup calibration command as initialize, behind the same readiness check.
	 */
	public void initializeSmart(boolean doIntegrityCheck) throws TrackerException
	{
		if (!readyToInitialize(doIntegrityCheck))
			throw new TrackerException("Tracker is not ready.");
		trackerCommand("calibrate startup", 180000);
	}

	/**
	 * For azimuth 1.0, elevation 2.0, distance 3.0, with ADM enabled and rushMode true, builds
	 * 'moveto 1.0 2.0 3.0? r c3'. rushMode false gives 'a', and with ADM off there is no '?'. A
	 * NoTargetException is swallowed, so a move that ends without a target still returns normally.
	 */
	public void move(double azimuth, double elevation, double distance, 
			boolean rushMode) throws TrackerException
	{
		String cmd = "moveto " + azimuth + " " + elevation + " " + distance + 
				(isADMEnabled ? "? " : " ") + (rushMode ? "r" : "a") + " " + "c3";
		try {
			trackerCommand(cmd, 15000);
		} catch (NoTargetException e) { }
	}

	/**
	 * Works like the other move but sends 'c4' and a final 'b' or 'f' to select backsight or
	 * frontsight.
	 */
	public void move(double azimuth, double elevation, double distance, boolean backsight,
			boolean rushMode) throws TrackerException
	{
		String cmd = "moveto " + azimuth + " " + elevation + " " + distance + 
				(isADMEnabled ? "? " : " ") + (rushMode ? "r" : "a") + " " + "c4 " 
				+ (backsight ? "b" : "f");
		try {
			trackerCommand(cmd, 15000);
		} catch (NoTargetException e) { }
	}

	/**
	 * Sends 'home', or 'home b' for backsight, with timeout 120000.
	 */
	public void home(boolean backsight) throws TrackerException
	{
		trackerCommand("home" + (backsight ? " b" : ""), 120000);
	}

	/**
	 * After flipping the orientation, sends 'sd ?' as well when ADM is enabled; a failure of
	 * either command is thrown.
	 */
	public void toggleSightOrientation( ) throws TrackerException
	{
		trackerCommand("backsight", 300000);
		if (isADMEnabled) {
			trackerCommand("sd ?", 15000);
		}
	}

	/**
	 * Searches only when targetLocationValid is false, that is, when some position status is
	 * non-zero. With ADM enabled, width 0.1 and height 0.2 give 'fr 0.1 0.2?'.
	 */
	public void search(double width, double height) throws TrackerException
	{
		if (!targetLocationValid())
			trackerCommand("fr " + width + " " + height + (isADMEnabled ? "?" : ""), 300000);
	}

	/**
	 * Single-size search; with ADM enabled, width 0.1 gives 'fr 0.1 ?'.
	 */
	public void search(double width) throws TrackerException
	{
		if (!targetLocationValid())
			trackerCommand("fr " + width + (isADMEnabled ? " ?" : ""), 300000);
	}

	/* state modification routines */

	public void changeMotorState(boolean motorsOnOff) throws TrackerException
	{
		// Sends 'servo on' or 'servo off'; changeTrackingState uses the same command with 'track'
		// or 'notrack'.
		trackerCommand("servo " + (motorsOnOff ? "on" : "off"), 6000);
	}

	public void changeTrackingState(boolean trackOn) throws TrackerException
	{
		trackerCommand("servo " + (trackOn ? "track" : "notrack"), 6000);
	}

	/**
	 * Accepts only InterferometerOnly, and InterferometerSetByADM when connect found ADM fitted;
	 * asking for the current mode does nothing. The device setting adm_auto_adjust is written
	 * first, and isADMEnabled changes only after that write succeeds, so a failed write leaves the
	 * cached flag unchanged.
	 */
	public void changeDistanceMeasureMode(DistanceMode distMode) throws TrackerException
	{
		boolean newAdmMode;

		if (distMode instanceof InterferometerOnly) {
			newAdmMode = false;
		} else if (distMode instanceof InterferometerSetByADM) {
			if (!isADMCapable)
				throw new UnsupportedFeatureException("ADM not installed");
			newAdmMode = true;
		} else {
			throw new UnsupportedFeatureException("Mode not supported");
		}
		if (newAdmMode == isADMEnabled)
			return;

		DataTag tags[] = new DataTag[1];
		Object values[] = new Object[1];

		// change adm mode
		tags[0] = new DataTagUnsigned32("adm_auto_adjust.int_output");
		values[0] = new Long( (newAdmMode ? 1 : 0) );
		writeOneTimeData(tags, values);

		// make async msg
		if (asyncRunning()) {
			// When async messaging runs, a Change is queued on asyncComm, which readAsyncMsg hands
			// out before reading socket lines; a failed send is ignored.
			values[0] = new Change(Change.DISTANCE_MODE, 0, 0, (newAdmMode ? "Interferometer Set By ADM" : "Interferometer Only"), distMode);
			try { asyncComm.send(values); } 
			catch (IOException e2) { }
		}
		isADMEnabled = newAdmMode;
	}

	/**
	 * Maps an SMR diameter to a target code through narrow windows: 0.0381 gives SMR_3_2, 0.0127
	 * SMR_1_2, 0.022225 SMR_7_8, and any other diameter, such as 0.025, gives SMR_USER. targetType
	 * later reports SMR_USER as diameter 0.0, so an exact user diameter does not come back.
	 */
	public void changeTargetType(TargetType targetType) throws TrackerException
	{
		double smrDiameter;
		long targetCode;

		if (targetType instanceof SMRTargetType) {
			smrDiameter = ((SMRTargetType) targetType).getDiameter();
			if (smrDiameter >= 0.0380 && smrDiameter <= 0.0382) {
				targetCode = TypeOfTarget.SMR_3_2;
			} else if (smrDiameter >= 0.0126 && smrDiameter <= 0.0128) {
				targetCode = TypeOfTarget.SMR_1_2;
			} else if (smrDiameter >= 0.0221 && smrDiameter <= 0.0223) {
				targetCode = TypeOfTarget.SMR_7_8;
			} else {
				targetCode = TypeOfTarget.SMR_USER;
			}
		} else if (targetType instanceof MirrorTargetType) {
			targetCode = TypeOfTarget.MIRROR;
		} else {
			throw new UnsupportedFeatureException("Mode not supported");
		}

		DataTag tags[] = new DataTag[1];
		Object values[] = new Object[1];

		tags[0] = new DataTagUnsigned32("target.int_output");
		values[0] = new Long(targetCode);
		writeOneTimeData(tags, values);

		//send async msg
		if (asyncRunning()) {
			// Reports the new type through the same queue that changeDistanceMeasureMode uses.
			values[0] = new Change(Change.TARGET_TYPE, 0, 0, "Target Type", targetType);
			try { asyncComm.send(values); } 
			catch (IOException e2) { }
		}
	}

	/**
	 * Cancels only a text command started by trackerCommand; measurements and transfers are
	 * stopped through their own methods. FTP errors are ignored.
	 */
	public synchronized void abort( )
	{
		try {
			if (cmdInProgress) {
				ftpClient.abort();
			}
		} catch (FtpException e) { }
	}

	/* disconnect */

	public void disconnect( ) throws TrackerException
	{
		// clearAppInfo runs first and throws InterfaceBusyException while any application is
		// running, and then the connection stays open. ftpClient becomes null only after the FTP
		// disconnect succeeds; on a failure the object stays connected and
		// DisconnectFailedException is thrown.
		if (!isConnected())
			return;

		try {
			clearAppInfo();
			ftpClient.disconnect();
			ftpClient = null;
		} catch (FtpException e) {
			throw new DisconnectFailedException();
		}
	}

	/* measurement routines */

	public int sampleRate( ) throws TrackerException
	{
		return TRACKER_SAMPLES_PER_SECOND;
	}

	/**
	 * Each send helper writes key=value lines into the open configuration transfer; an unknown
	 * trigger or filter class throws UnsupportedFeatureException, and sendMeasureCfg still closes
	 * the transfer after it.
	 */
	private void sendStartTrigger(Ftp ftpConn, MeasureCfg config) throws FtpException, TrackerException
	{
		StartTrigger startTrigger = config.getStartTrigger();
		if (startTrigger instanceof ExternalStartTrigger) {
			ftpConn.sendLine("start_type=digio");
		} else if (startTrigger instanceof NullStartTrigger) {
			ftpConn.sendLine("start_type=nopause");
		} else {
			throw new UnsupportedFeatureException("Unknown start trigger");
		}
	}

	/**
	 * An IntervalTrigger adds an obsrate line after its nth_type line, and a DistanceTrigger adds
	 * a distance line.
	 */
	private void sendContinueTrigger(Ftp ftpConn, MeasureCfg config) throws FtpException, TrackerException
	{
		IntervalTrigger intervalTrigger;
		DistanceTrigger distanceTrigger;
		ContinueTrigger continueTrigger;

		continueTrigger = config.getContinueTrigger();
		if (continueTrigger instanceof NullContinueTrigger) {
			ftpConn.sendLine("nth_type=noseq");
		} else if (continueTrigger instanceof ExternalContinueTrigger) {
			ftpConn.sendLine("nth_type=digio");
		} else if (continueTrigger instanceof IntervalTrigger) {
			intervalTrigger = (IntervalTrigger) continueTrigger;
			ftpConn.sendLine("nth_type=time");
			ftpConn.sendLine("obsrate=" + intervalTrigger.getObservationRate());
		} else if (continueTrigger instanceof DistanceTrigger) {
			distanceTrigger = (DistanceTrigger) continueTrigger;
			ftpConn.sendLine("nth_type=distance");
			ftpConn.sendLine("distance=" + distanceTrigger.getDistance());
		} else {
			throw new UnsupportedFeatureException("Unknown continue trigger");
		}
	}

	/**
	 * The filter chosen here also decides, in readData and readPointData, whether each record
	 * carries a set of standard deviations.
	 */
	private void sendFilter(Ftp ftpConn, MeasureCfg config) throws FtpException, TrackerException
	{
		Filter filter = config.getFilter();

		if (filter instanceof NullFilter) {
			ftpConn.sendLine("filter=none");
		} else if (filter instanceof AverageFilter) {
			ftpConn.sendLine("filter=firstorder");
		} else if (filter instanceof StdDevFilter) {
			ftpConn.sendLine("filter=stddev");
		} else {
			throw new UnsupportedFeatureException("Unknown filter");
		}
	}

	/**
	 * Converts each tag to its element type code at the same index; a tag of any other class
	 * throws UnsupportedFeatureException.
	 */
	private int[] createTypeList(DataTag[] tags) throws TrackerException
	{
		int typeListLen = tags.length;
		int[] typeList = new int[typeListLen];

		for (int i = 0; i < typeListLen; i++) {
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
	 * Reads one 8-byte slot: the value bytes first, then it skips the padding, 7 bytes after an
	 * 8-bit value, 6 after 16-bit, 4 after 32-bit and none after a double. The 8-bit value is
	 * masked with 0xFF, so byte -1 becomes 255. Unknown type codes return null without reading.
	 */
	private Object readDataElement(Ftp ftpConn, int type) throws FtpException
	{
		Object obj = null;
		short elem;

		switch (type) {
			case UNSIGNED8:
				elem = ftpConn.receiveByte();
				elem &= 0xFF;
				obj = new Short(elem);
				ftpConn.receiveSkip(7);
				break;
			case UNSIGNED16:
				obj = new Integer(ftpConn.receiveUnsignedShort());
				ftpConn.receiveSkip(6);
				break;
			case UNSIGNED32:
				obj = new Long(ftpConn.receiveUnsignedInt());
				ftpConn.receiveSkip(4);
				break;
			case DOUBLE:
				obj = new Double(ftpConn.receiveDouble());
				break;
		}

		return obj;
	}

	/**
	 * Writes one 8-byte slot on ftpClient and zero-pads values narrower than a double; obj must be
	 * the Short, Integer, Long or Double that matches type, or the cast fails.
	 */
	private void writeDataElement(Object obj, int type) throws FtpException
	{
		byte elem;

		switch (type) {
			case UNSIGNED8:
				elem = (byte) ((((Short) obj).shortValue()) & 0xFF);
				ftpClient.sendByte(elem);
				ftpClient.sendByte((byte) 0);
				ftpClient.sendUnsignedShort(0);
				ftpClient.sendUnsignedInt(0);
				break;
			case UNSIGNED16:
				ftpClient.sendUnsignedShort((Integer) obj);
				ftpClient.sendUnsignedShort(0);
				ftpClient.sendUnsignedInt(0);
				break;
			case UNSIGNED32:
				ftpClient.sendUnsignedInt((Long) obj);
				ftpClient.sendUnsignedInt(0);
				break;
			case DOUBLE:
				ftpClient.sendDouble((Double) obj);
				break;
		}
	}

	/**
	 * Uploads the measurement configuration as a text transfer on ftpConn. Opening it needs reply
	 * 150; then come maxobs, nsamps, start trigger, continue trigger, filter and one point= line
	 * per tag. Once the transfer has started, the finally closes it, waiting 10000 for reply 226,
	 * and the first error, from the lines or from the close, is the one thrown.
	 */
	private void sendMeasureCfg(Ftp ftpConn, MeasureCfg mCfg, DataTag tags[], String cmd) throws TrackerException
	{
		TrackerException exc = null;
		int ftpStatus;

		try {
			ftpStatus = ftpConn.sendStart(cmd);
			if (150 != ftpStatus) 
				throw exceptionFromResponse(ftpConn, ftpStatus);
		} catch (FtpException e) {
			throw convertFtpExc(e);
		}
		try {
			ftpConn.sendLine("maxobs=0");
			ftpConn.sendLine("nsamps="+mCfg.getSamplesPerObservation());
			sendStartTrigger(ftpConn, mCfg);
			sendContinueTrigger(ftpConn, mCfg);
			sendFilter(ftpConn, mCfg);
			for (int i=0; i < tags.length; i++) 
				ftpConn.sendLine("point=" + tags[i].getName());
		} catch (FtpException e) {
			exc = convertFtpExc(e);
		} catch (TrackerException e) {
			exc = e;
		} finally {
			try {
				ftpStatus = ftpConn.sendEnd(10000);
				if (226 != ftpStatus && null == exc)
					exc = exceptionFromResponse(ftpConn, ftpStatus);
			} catch (FtpException e) {
				if (null == exc)
					exc = convertFtpExc(e);
			}
		}
		if (null != exc)
			throw exc;
	}

	/**
	 * Reads numObsPerBndl records from the stream. Each record starts with a timestamp of whole
	 * seconds plus microseconds (12 and 500000 give 12.5), followed by one slot per type code; a
	 * StdDevFilter adds a second set of slots, which goes into a MeasureStdDev.
	 */
	private MeasureData[] readData(Ftp ftpConn, int numObsPerBndl, int[] typeList, Filter measureFilter) throws FtpException
	{
		MeasureData[] data = new MeasureData[numObsPerBndl];     
		int index = 0;

		while (index < numObsPerBndl) {
			Object[] readings = new Object[typeList.length];
			double timeStamp = 0.0;
			timeStamp += (double)(ftpConn.receiveUnsignedInt());
			timeStamp += (double)(ftpConn.receiveUnsignedInt()) / 1000000.0;

			int numElements = typeList.length;
			for (int i=0; i < numElements; i++) {
				readings[i] = readDataElement(ftpConn, typeList[i]);
			}

			if (measureFilter instanceof StdDevFilter) {
				Object[] stdDevs = new Object[numElements];
				for (int i=0; i < numElements; i++) {
					stdDevs[i] = readDataElement(ftpConn, typeList[i]);
				}
				data[index] = new MeasureData(timeStamp, readings, new MeasureStdDev(stdDevs));
			} else {
				data[index] = new MeasureData(timeStamp, readings, null);
			}
			index++;
		} 
		return data; 
	}

	/**
	 * Reads the fixed point record: azimuth, elevation and distance, each followed by its status.
	 * Angles are reduced with IEEEremainder by 1296000, which is 360 degrees in arc seconds, to
	 * within ±648000, then divided by 3600 and converted to radians; for example 1299600 becomes
	 * 3600, which is 1 degree, about 0.01745 rad. Distance is divided by 1000000.
	 */
	private MeasurePointData[] readPointData(Ftp ftpConn, int numObsPerBndl, Filter measureFilter) throws FtpException
	{
		MeasurePointData[] data = new MeasurePointData[numObsPerBndl];

		int index = 0;
		while (index < numObsPerBndl) {
			// read timestamp
			double timeStamp = 0.0;
			timeStamp += (double)(ftpConn.receiveUnsignedInt());
			timeStamp += (double)(ftpConn.receiveUnsignedInt()) / 1000000.0;

			// read position
			double az = Math.toRadians(Math.IEEEremainder((Double) readDataElement(ftpConn, DOUBLE), 1296000) / 3600);
			int azStatus = (Integer) readDataElement(ftpConn, UNSIGNED16);
			double el = Math.toRadians(Math.IEEEremainder((Double) readDataElement(ftpConn, DOUBLE), 1296000) / 3600);
			int elStatus = (Integer) readDataElement(ftpConn, UNSIGNED16);
			double distance = ((Double) readDataElement(ftpConn, DOUBLE)) / 1000000.0;
			int distanceStatus = (Integer) readDataElement(ftpConn, UNSIGNED16);

			// The three status words are ORed, so a flag on any axis marks the whole point;
			// DATA_ERROR takes precedence over DATA_INACCURATE.
			int status = azStatus | elStatus | distanceStatus;
			int accuracyIndicator;
			if (0 != (status & StatusBits.DATA_ERROR)) 
				accuracyIndicator = MeasurePointData.DATA_ERROR;
			else if (0 != (status & StatusBits.DATA_INACCURATE)) 
				accuracyIndicator = MeasurePointData.DATA_INACCURATE;
			else 
				accuracyIndicator = MeasurePointData.DATA_ACCURATE;

			// if using standard deviation filter
			if (measureFilter instanceof StdDevFilter) {
				double azStdDev = Math.toRadians(Math.IEEEremainder((Double) readDataElement(ftpConn, DOUBLE), 1296000)/3600);
				// Skips the 8-byte slot that holds the deviation of the status word that follows
				// each reading.
				ftpConn.receiveSkip(8);
				double elStdDev = Math.toRadians(Math.IEEEremainder((Double) readDataElement(ftpConn, DOUBLE), 1296000)/3600);
				ftpConn.receiveSkip(8);
				double distanceStdDev = (Double) readDataElement(ftpConn, DOUBLE)/1000000.0;
				ftpConn.receiveSkip(8);
				data[index] = new MeasurePointData(timeStamp, az, el, distance, 
						accuracyIndicator, new MeasurePointStdDev(azStdDev, elStdDev, distanceStdDev));
			} 
			else {
				data[index] = new MeasurePointData(timeStamp, az, el, distance, accuracyIndicator, null);
			}
			index++;
		}
		return data;
	}

	/**
	 * The order matters: readyForCommand, then upload measure.arg, then open the measure.dat
	 * stream with reply 150. The flags are set only after both steps succeed; measureInProgress
	 * then makes readyForCommand refuse other foreground work until stopMeasure or
	 * stopMeasurePoint.
	 */
	private synchronized void localStartMeasure(MeasureCfg mCfg, DataTag[] tags, boolean generalMeasureFlag) throws TrackerException
	{
		readyForCommand();
		try 
		{
			Object typeList = checkAndSendCFGData(mCfg, tags, false, false, ftpClient,"\\data\\measure.arg");
			int ftpStatus = ftpClient.receiveStart("\\data\\measure.dat");
			if (150 != ftpStatus)
				throw exceptionFromResponse(ftpClient, ftpStatus);

			if (typeList != null)
			{
				measureTypeList = (int[]) typeList;
				measureFilter = mCfg.getFilter();
			}

			this.generalMeasureFlag = generalMeasureFlag;
			measureInProgress = true;
		} 
		catch (FtpException e) 
		{
			throw convertFtpExc(e);
		}
	}

	/**
	 * Checks and claims the single foreground reader slot under the lock; a call for the other
	 * measurement kind, or with no measurement running, gets NoDataAvailableException.
	 */
	private void testAndSetReadData(boolean generalMeasureTest) throws TrackerException
	{
		synchronized (this) {
			if (!isConnected())
				throw new NotConnectedException();
			if (!isMeasuring() || generalMeasureTest != generalMeasureFlag)
				throw new NoDataAvailableException();
			if (readInProgress)
				throw new InterfaceBusyException("Read in progress");
			readInProgress = true;
		}
	}

	private void releaseReadData( )
	{
		readInProgress = false;
	}

	/**
	 * Aborts the stream only when a measurement of the requested kind runs and otherwise returns
	 * quietly; measureInProgress stays set if receiveAbort fails.
	 */
	private synchronized void localStopMeasure(boolean generalMeasureTest) throws TrackerException
	{
		if (!isConnected())
			throw new NotConnectedException();
		if (isMeasuring() && generalMeasureFlag == generalMeasureTest) {
			try {
				ftpClient.receiveAbort();
				measureInProgress = false;
			} catch (FtpException e) {
				throw convertFtpExc(e);
			}
		}
	}

	public void startMeasure(MeasureCfg config, DataTag[] tags) throws TrackerException
	{
		localStartMeasure(config, tags, true);
	}

	/**
	 * Stays in readData until numBndls records have been read; the reader slot is released even
	 * when reading fails.
	 */
	public MeasureData[] readMeasureData(int numBndls) throws TrackerException
	{
		testAndSetReadData(true);
		try {
			return (readData(ftpClient, numBndls, measureTypeList, measureFilter));
		} catch (FtpException e) {
			throw convertFtpExc(e);
		} finally {
			releaseReadData();
		}
	}

	public synchronized void stopMeasure( ) throws TrackerException
	{
		localStopMeasure(true);
	}

	public void startMeasurePoint(MeasureCfg config) throws TrackerException
	{
		localStartMeasure(config, pointMeasurementTags, false);
	}

	public MeasurePointData[] readMeasurePointData(int numBndls) throws TrackerException
	{
		testAndSetReadData(false);
		try {
			// Uses the filter of the running measurement; the records follow the
			// pointMeasurementTags layout.
			return (readPointData(ftpClient, numBndls, measureFilter));
		} catch (FtpException e) {
			throw convertFtpExc(e);
		} finally {
			releaseReadData();
		}
	}

	public synchronized void stopMeasurePoint( ) throws TrackerException
	{
		localStopMeasure(false);
	}

	/* background measure routines */

	private synchronized void localStartBkndMeasure(MeasureCfg mCfg, DataTag[] tags, 
			boolean generalMeasureFlag, boolean factoryBkndCmd) throws TrackerException
	{
		// Opens a second connection to the same device address, logged in as 'user' with an empty
		// password, and streams bkndmeas.dat on it, so the foreground connection stays free.
		// factoryBkndCmd picks which of the two background slots gets the connection and state;
		// each slot allows one running measurement.
		Object typeList;
		Ftp ftpConn = null;

		// The foreground connection must still be connected and idle for a start.
		readyForCommand();
		if (factoryBkndCmd) {
			if (isFactoryBkndMeasuring())
				throw new InterfaceBusyException("Factory background measure in progress");
		} else {
			if (isBkndMeasuring())
				throw new InterfaceBusyException("Background measure in progress");
		}

		try {
			ftpConn = new Ftp();
			ftpConn.setDataOrientation(true);
			ftpConn.connect(ftpClient.getRemoteIPAddress().getHostAddress(), "user", "");

			typeList = checkAndSendCFGData(mCfg, tags, true, factoryBkndCmd, ftpConn, "\\data\\bkndmeas.arg");
			int ftpStatus = ftpConn.receiveStart("\\data\\bkndmeas.dat");
			if (150 != ftpStatus)
				throw exceptionFromResponse(ftpConn, ftpStatus);

			if (factoryBkndCmd) {
				factoryBkndFtpClient = ftpConn;
				if (typeList != null) {
					factoryBkndMeasureTypeList = (int[]) typeList;
					factoryBkndMeasureFilter = mCfg.getFilter();
				}
				this.factoryBkndGeneralMeasureFlag = generalMeasureFlag;
				factoryBkndMeasureInProgress = true;
			} else {
				bkndFtpClient = ftpConn;
				if (typeList != null) {
					bkndMeasureTypeList = (int[]) typeList;
					bkndMeasureFilter = mCfg.getFilter();
				}
				bkndGeneralMeasureFlag = generalMeasureFlag;
				bkndMeasureInProgress = true;
			}
		} catch (FtpException e) {
			throw convertFtpExc(e);
		} finally {
			// A start that did not get its stream disconnects the connection it opened.
			if (null != ftpConn && ftpConn != (factoryBkndCmd ? factoryBkndFtpClient : bkndFtpClient))
				try { ftpConn.disconnect(); } catch (FtpException e) { }
		}
	}

	public synchronized void localStartBkndMeasurePoint(MeasureCfg config, boolean factoryBkndCmd) throws TrackerException
	{
		// Uses the same six point tags, in the same order, as pointMeasurementTags, which
		// readPointData depends on.
		DataTag[] tags = new DataTag[6];
		tags[0] = new DataTagDouble("az_corrected.output");
		tags[1] = new DataTagUnsigned16("az_corrected.status");
		tags[2] = new DataTagDouble("el_corrected.output");
		tags[3] = new DataTagUnsigned16("el_corrected.status");
		tags[4] = new DataTagDouble("dist_corrected.output");
		tags[5] = new DataTagUnsigned16("dist_corrected.status");
		localStartBkndMeasure(config, tags, false, factoryBkndCmd);
	}

	/**
	 * Does the same check-and-claim as testAndSetReadData, on the slot that factoryBkndCmd
	 * selects.
	 */
	private void testAndSetBkndReadData(boolean generalMeasureTest, boolean factoryBkndCmd) throws TrackerException
	{
		synchronized (this) {
			if (!isConnected())
				throw new NotConnectedException();
			if (factoryBkndCmd) {
				if (!isFactoryBkndMeasuring() || generalMeasureTest != factoryBkndGeneralMeasureFlag)
					throw new NoDataAvailableException();
				if (factoryBkndReadInProgress)
					throw new InterfaceBusyException("Factory background read in progress");
				factoryBkndReadInProgress = true;
			} else {
				if (!isBkndMeasuring() || generalMeasureTest != bkndGeneralMeasureFlag)
					throw new NoDataAvailableException();
				if (bkndReadInProgress)
					throw new InterfaceBusyException("Background read in progress");
				bkndReadInProgress = true;
			}
		}
	}

	/**
	 * An FTP error ends the read with its tracker exception, as readBkndMeasurePointData does: a
	 * retry would hang on a dropped connection and read a cut record out of step. The read flag is
	 * released either way.
	 */
	public MeasureData[] localReadBkndMeasureData(int numBndls, boolean factoryBkndCmd) throws TrackerException
	{
		MeasureData[] data = null;

		boolean innerExc;
		do 
		{
			innerExc = false;
			testAndSetBkndReadData(true, factoryBkndCmd);
			try 
			{
				if (factoryBkndCmd)
					data = readData(factoryBkndFtpClient, numBndls, factoryBkndMeasureTypeList, factoryBkndMeasureFilter);
				else 
					data = readData(bkndFtpClient, numBndls, bkndMeasureTypeList, bkndMeasureFilter);
			} 
			catch (FtpException e) 
			{ 
				throw convertFtpExc(e);
			} 
			finally 
			{
				releaseBkndReadData(factoryBkndCmd);
			}
		} while (innerExc);

		return data;
	}

	private void releaseBkndReadData(boolean factoryBkndCmd)
	{
		synchronized (this) {
			if (factoryBkndCmd)
				factoryBkndReadInProgress = false;
			else
				bkndReadInProgress = false;
		}
	}

	/**
	 * Aborts the stream and closes the slot's connection; the slot is emptied only if both steps
	 * succeed, otherwise the FTP error is thrown and the slot keeps its state.
	 */
	private synchronized void localStopBkndMeasure(boolean generalMeasureTest, boolean factoryBkndCmd) throws TrackerException
	{
		if (!isConnected())
			throw new NotConnectedException();
		if (factoryBkndCmd) {
			if (isFactoryBkndMeasuring() && generalMeasureTest == factoryBkndGeneralMeasureFlag) {
				try {
					factoryBkndFtpClient.receiveAbort();
					factoryBkndFtpClient.disconnect();
					factoryBkndFtpClient = null;
					factoryBkndMeasureInProgress = false;
				} catch (FtpException e) {
					throw convertFtpExc(e);
				}
			}
		} else {
			if (isBkndMeasuring() && generalMeasureTest == bkndGeneralMeasureFlag) {
				try {
					bkndFtpClient.receiveAbort();
					bkndFtpClient.disconnect();
					bkndFtpClient = null;
					bkndMeasureInProgress = false;
				} catch (FtpException e) {
					throw convertFtpExc(e);
				}
			}
		}
	}

	public synchronized void startBkndMeasure(MeasureCfg config, DataTag[] tags) throws TrackerException
	{
		localStartBkndMeasure(config, tags, true, false);
	}

	public MeasureData[] readBkndMeasureData(int numBndls) throws TrackerException
	{
		return localReadBkndMeasureData(numBndls, false);
	}

	public void stopBkndMeasure( ) throws TrackerException
	{
		localStopBkndMeasure(true, false);
	}

	public synchronized void startBkndMeasurePoint(MeasureCfg config) throws TrackerException
	{
		localStartBkndMeasurePoint(config, false);
	}

	public MeasurePointData[] readBkndMeasurePointData(int numBndls) throws TrackerException
	{
		// Reads point records from the background connection with the background filter; the
		// reader slot is released in the finally.
		MeasurePointData data[];

		testAndSetBkndReadData(false, false);
		try {
			data = readPointData(bkndFtpClient, numBndls, bkndMeasureFilter);
		} catch (FtpException e) {
			throw convertFtpExc(e);
		} finally {
			releaseBkndReadData(false);
		}
		return (data);
	}

	public void stopBkndMeasurePoint( ) throws TrackerException
	{
		localStopBkndMeasure(false, false);
	}

	/* factory background measure routines */

	public synchronized void startFactoryBkndMeasure(MeasureCfg config, DataTag[] tags) throws TrackerException
	{
		localStartBkndMeasure(config, tags, true, true);
	}

	public MeasureData[] readFactoryBkndMeasureData(int numBndls) throws TrackerException
	{
		return localReadBkndMeasureData(numBndls, true);
	}

	public void stopFactoryBkndMeasure( ) throws TrackerException
	{
		localStopBkndMeasure(true, true);
	}

	public synchronized void startFactoryBkndMeasurePoint(MeasureCfg config) throws TrackerException
	{
		localStartBkndMeasurePoint(config, true);
	}

	public MeasurePointData[] readFactoryBkndMeasurePointData(int numBndls) throws TrackerException
	{
		// Factory counterpart of readBkndMeasurePointData, reading from the factory slot's
		// connection.
		MeasurePointData data[];

		testAndSetBkndReadData(false, true);
		try {
			data = readPointData(factoryBkndFtpClient, numBndls, factoryBkndMeasureFilter);
		} catch (FtpException e) {
			throw convertFtpExc(e);
		} finally {
			releaseBkndReadData(true);
		}
		return (data);
	}

	public void stopFactoryBkndMeasurePoint( ) throws TrackerException
	{
		localStopBkndMeasure(false, true);
	}

	/* one time read/write routines */

	private void writeOneTimePoints(DataTag tags[]) throws TrackerException
	{
		// Uploads single.arg, one tag name per line, which names the points that the next
		// singlbin.dat transfer reads or writes. The finally closes the transfer, waiting 10000,
		// and the first error is the one thrown.
		int ftpStatus;
		TrackerException exc = null;

		try {
			ftpStatus = ftpClient.sendStart("\\data\\single.arg");
			if (150 != ftpStatus)
				throw exceptionFromResponse(ftpClient, ftpStatus);
		} catch (FtpException e) {
			throw convertFtpExc(e);
		}
		try {
			for (int i=0; i < tags.length; i++) 
				ftpClient.sendLine(tags[i].getName());
		} catch (FtpException e) {
			exc = convertFtpExc(e);
		} finally {
			try {
				ftpStatus = ftpClient.sendEnd(10000);
				if (226 != ftpStatus && null == exc)
					exc = exceptionFromResponse(ftpClient, ftpStatus);
			} catch (FtpException e) {
				if (null == exc)
					exc = convertFtpExc(e);
			}
		}
		if (null != exc)
			throw exc;
	}

	public synchronized void writeOneTimeData(DataTag[] tags, Object[] values) throws TrackerException
	{
		// Makes two transfers on ftpClient: the names through writeOneTimePoints, then the binary
		// values to singlbin.dat in the same order. values[i] must match tags[i]: Short for 8-bit,
		// Integer for 16-bit, Long for 32-bit and Double for double tags.
		int ftpStatus;
		TrackerException exc = null;

		readyForCommand();
		writeOneTimePoints(tags);

		try {
			ftpStatus = ftpClient.sendStart("\\data\\singlbin.dat");
			if (150 != ftpStatus)
				throw exceptionFromResponse(ftpClient, ftpStatus);
		} catch (FtpException e) {
			throw convertFtpExc(e);
		}
		int[] typeList = createTypeList(tags);
		try {
			for (int i=0; i < tags.length; i++) {
				writeDataElement(values[i], typeList[i]);
			}
		} catch (FtpException e) {
			exc = convertFtpExc(e);
		} finally {
			try {
				ftpStatus = ftpClient.sendEnd(10000);
				if (226 != ftpStatus)
					exc = exceptionFromResponse(ftpClient, ftpStatus);
			} catch (FtpException e) {
				if (null == exc)
					exc = convertFtpExc(e);
			}
		}
		if (null != exc)
			throw exc;
	}

	public synchronized Object[] readOneTimeData(DataTag[] tags) throws TrackerException
	{
		// Names the points, then downloads singlbin.dat and decodes one slot per tag; results come
		// back in tag order as Short, Integer, Long or Double by tag type. Being synchronized
		// keeps other synchronized calls from coming between the two transfers.
		int ftpStatus;
		Object[] objArray = null;
		TrackerException exc = null;

		readyForCommand();
		writeOneTimePoints(tags);
		objArray = new Object[tags.length];
		int[] typeList = createTypeList(tags);

		try {
			ftpStatus = ftpClient.receiveStart("\\data\\singlbin.dat");
			if (150 != ftpStatus)
				throw exceptionFromResponse(ftpClient, ftpStatus);
		} catch (FtpException e) {
			throw convertFtpExc(e);
		}
		try {
			for (int i=0; i < tags.length; i++) {
				objArray[i] = readDataElement(ftpClient, typeList[i]);
			}
		} catch (FtpException e) {
			exc = convertFtpExc(e);
		} finally {
			try {
				ftpStatus = ftpClient.receiveEnd();
				if (226 != ftpStatus)
					exc = exceptionFromResponse(ftpClient, ftpStatus);
			} catch (FtpException e) {
				if (null == exc)
					exc = convertFtpExc(e);
			}
		}
		if (null != exc)
			throw exc;

		return objArray;
	}

	/* state query routines */

	public boolean targetPresent( ) throws TrackerException
	{
		DataTag tags[] = new DataTag[1];
		Object values[];

		tags[0] = new DataTagUnsigned32("target_state.int_output");
		values = readOneTimeData(tags);

		// A target_state value of 2 counts as present; any other value counts as absent.
		return (2 == ((Long) values[0]).longValue());
	}

	public boolean targetLocationValid( ) throws TrackerException
	{
		DataTag tags[] = new DataTag[3];
		Object values[];

		tags[0] = new DataTagUnsigned16("az_corrected.status");
		tags[1] = new DataTagUnsigned16("el_corrected.status");
		tags[2] = new DataTagUnsigned16("dist_corrected.status");
		values = readOneTimeData(tags);

		// True only when all three corrected position status words are zero.
		return (0 == ((Integer) values[0]).intValue()
				&& 0 == ((Integer) values[1]).intValue()
				&& 0 == ((Integer) values[2]).intValue());
	}

	public boolean connected( ) throws TrackerException
	{
		return (isConnected());
	}

	public boolean motorsOn( ) throws TrackerException
	{
		DataTag tags[] = new DataTag[1];
		Object values[];

		tags[0] = new DataTagUnsigned32("motor_state.int_output");
		values = readOneTimeData(tags);

		return (MotorState.ON == ((Long) values[0]).intValue());
	}

	public boolean initialized( ) throws TrackerException
	{
		return (initialized(true));
	}

	public boolean initialized(boolean doIntegrityCheck) throws TrackerException
	{
		DataTag tags[] = new DataTag[1];
		Object values[];

		tags[0] = new DataTagUnsigned32("motor_state.int_output");
		values = readOneTimeData(tags);

		// Depends only on motor_state: any value except FAILED counts as initialized.
		return (MotorState.FAILED != ((Long) values[0]).intValue());
	}

	public boolean trackingOn( ) throws TrackerException
	{
		DataTag tags[] = new DataTag[1];
		Object values[];

		tags[0] = new DataTagUnsigned32("control_mode.int_output");
		values = readOneTimeData(tags);

		return (ControlState.TRACKING_MODE == ((Long) values[0]).intValue());
	}

	public boolean admCapable( ) throws TrackerException
	{
		if (!isConnected())
			throw new NotConnectedException();

		// Returns the flag that connect cached, without querying the device.
		return (isADMCapable);
	}

	public boolean admOnlyCapable( )
	{
		return (false);
	}

	public boolean interferometerCapable( ) throws TrackerException
	{
		if (!isConnected())
			throw new NotConnectedException();

		return (true);
	}

	public boolean levelCapable( ) throws TrackerException
	{
		if (!isConnected())
			throw new NotConnectedException();

		return (isLevelCapable);
	}

	public DistanceMode distanceMeasureMode( ) throws TrackerException
	{
		if (!isConnected())
			throw new NotConnectedException();

		// Answers from the cached isADMEnabled, not from the device.
		if (isADMEnabled)
			return (new InterferometerSetByADM());
		else
			return (new InterferometerOnly());
	}

	public TargetType targetType( ) throws TrackerException
	{
		DataTag tags[] = new DataTag[1];
		Object values[];
		int targetCode;

		tags[0] = new DataTagUnsigned32("target.int_output");
		values = readOneTimeData(tags);
		targetCode = (int) ((Long) values[0]).longValue();

		// Maps the stored code back to a target; SMR_USER and unknown codes give diameter 0.0.
		switch (targetCode) {
			case TypeOfTarget.SMR_3_2:
				return (new SMRTargetType(0.0381));
			case TypeOfTarget.MIRROR:
				return (new MirrorTargetType());
			case TypeOfTarget.SMR_1_2:
				return (new SMRTargetType(0.0127));
			case TypeOfTarget.SMR_7_8:
				return (new SMRTargetType(0.022225));
			default:
				return (new SMRTargetType(0.0));
		}
	}

	public boolean backsightOrientation( ) throws TrackerException
	{
		DataTag tags[] = new DataTag[1];
		Object values[];

		tags[0] = new DataTagUnsigned32("fb_sight_mode.int_output");
		values = readOneTimeData(tags);

		return (FBSightMode.BACKSIGHT == ((Long) values[0]).intValue());
	}

	/* async messaging routines */

	private boolean asyncRunning( )
	{
		return (null != asyncInput);
	}

	public synchronized void startAsync( ) throws TrackerException
	{
		// Captures the status, alarm and change histories first, while ftpClient is idle; an empty
		// history leaves its filter null. Then it listens on a port the system picks, sends
		// 'statconn' with the local address and port, accepts the device's connection within 2000
		// ms, and only then waits, with timeout 2000, for reply 228.
		byte ipAddressBytes[];
		int ipAddress[] = new int[4];
		int receivePort;
		int ftpStatus = 0;
		String statConnCmd;
		ServerSocket listenSocket = null;
		Socket asyncSocket = null;

		readyForCommand();
		if (asyncRunning())
			throw new InterfaceBusyException("Async already running");

		// determine status filter
		try {
			statusHistoryFilter = statusHistory();
		} catch (NoDataAvailableException e) {
			statusHistoryFilter = null;
		}
		try {
			alarmHistoryFilter = alarmHistory();
		} catch (NoDataAvailableException e) {
			alarmHistoryFilter = null;
		}
		try {
			changeHistoryFilter = changeHistory();
		} catch (NoDataAvailableException e) {
			changeHistoryFilter = null;
		}

		try {
			ipAddressBytes = ftpClient.getIPAddress().getAddress();
			for (int i=0; i < 4; i++) {
				// Java bytes are signed, so 256 is added to negative values: byte -64 becomes 192.
				ipAddress[i] = ipAddressBytes[i];
				if (ipAddress[i] < 0)
					ipAddress[i] += 256;
			}

			// create the listen socket

			listenSocket = new ServerSocket(0, 1);

			receivePort = listenSocket.getLocalPort();

			// set async message routeing and filtering

			statConnCmd = "statconn " + ipAddress[0] + "," + ipAddress[1] + "," + ipAddress[2] + "," + ipAddress[3] + ","
					+ (receivePort / 256) + "," + (receivePort % 256);

			ftpClient.commandOnly(statConnCmd);

			// wait for connection
			listenSocket.setSoTimeout(2000);
			asyncSocket = listenSocket.accept();
			asyncSocket.setSoTimeout(250);	// prevents thread from blocking on I/O
			asyncSocket.setReceiveBufferSize(500);
			asyncInput = new BufferedReader(new InputStreamReader(asyncSocket.getInputStream()));
			asyncReadInterrupted = false;
			asyncReadInProgress = false;

			ftpStatus = ftpClient.responseOnly(2000);
			// Any reply but 228 is a refusal: the finally drops the connection, so async is not
			// taken as running.
			if (228 != ftpStatus)
				throw exceptionFromResponse(ftpClient, ftpStatus);
		} catch (FtpException e) {
			throw convertFtpExc(e);
		} catch (IOException e) {
			throw new CommunicationException("IO Exception");
		} finally {
			// The listen socket serves this one accept. A start that ends without its 228, also by
			// an error, drops the connection it accepted, so async is not taken as running.
			try {
				if (null != listenSocket)
					listenSocket.close();
			} catch (IOException e) { }
			if (228 != ftpStatus && null != asyncSocket) {
				asyncInput = null;
				try { asyncSocket.close(); } catch (IOException e) { }
			}
		}

		// Created only after a start succeeds.
		asyncComm = new ThreadComm(3);
	}

	public synchronized void stopAsync( ) throws TrackerException
	{
		// Closing the reader and clearing asyncInput makes asyncRunning false; readAsyncMsg keeps
		// its own reference, and its next socket read then fails with NoDataAvailableException.
		readyForCommand();

		if (!asyncRunning())
			return;

		try {
			asyncInput.close();
            asyncInput = null;
		} catch (IOException e) {
			return;
		}
	}

	private Diagnostic convertToDiag(String line, StringTokenizer tok)
	{
		// The line holds the key token, one skipped token, then a hexadecimal code, two
		// parameters, the task, a decimal time and a hexadecimal index. Code token 0f gives 15 and
		// diagMap[15], type 2; a missing token throws NoSuchElementException, which
		// convertLineToAsync turns into DataFormatException.
		int code;
		int diagType;
		String message;
		double timeStamp;
		int wfpIndex;

		// extract fields
		tok.nextToken();
		code = Integer.parseInt(tok.nextToken(), 16);

		// convert to diagnostic type
		if (code >= 0 && code < diagMap.length)
			diagType = diagMap[code];
		else
			diagType = Diagnostic.UNKNOWN;
		message = "Code=" + code + " ";
		message += "Param1=" + tok.nextToken() + " ";
		message += "Param2=" + tok.nextToken() + " ";
		message += "Task=" + tok.nextToken();
		timeStamp = Double.parseDouble(tok.nextToken());
		wfpIndex = Integer.parseInt(tok.nextToken(), 16);

		// build ret value
		return (new Diagnostic(diagType, timeStamp, wfpIndex, message));
	}

	private Change convertToChange(String line, StringTokenizer tok)
	{
		// After the key and one skipped token come a hexadecimal ID, a decimal state, the time and
		// a hexadecimal index. Only the ID's low byte picks the code, so 1a1 gives 0xa1, which is
		// 161, past changeMap and so UNKNOWN. The state becomes a Boolean only for sight
		// orientation (1 is true) and tracking mode (0 is true); other codes carry null.
		int code;
		int id;
		int state;
		Boolean value;
		double timeStamp;
		int wfpIndex;

		// extract fields
		tok.nextToken();
		id = Integer.parseInt(tok.nextToken(), 16);
		id &= 0x000000FF;

		// convert to change code
		if (id >= 0 && id < changeMap.length)
			code = changeMap[id];
		else
			code = Change.UNKNOWN;

		state = Integer.parseInt(tok.nextToken());
		switch (code) {
			case Change.SIGHT_ORIENTATION:
				value = new Boolean(1 == state);
				break;
			case Change.TRACKING_MODE:
				value = new Boolean(0 == state);
				break;
			default:
				value = null;
		}
		timeStamp = Double.parseDouble(tok.nextToken());
		wfpIndex = Integer.parseInt(tok.nextToken(), 16);

		// build ret value
		return (new Change(code, timeStamp, wfpIndex, line, value));
	}

	private Status convertToStatus(String line, StringTokenizer tok)
	{
		// Uses the same token layout as convertToChange, with a state word; the low byte of the
		// hexadecimal ID indexes statusMap, and 'on', in any case, means true.
		int code;
		boolean value;
		int id;
		String state;
		double timeStamp;
		int wfpIndex;

		// extract fields
		tok.nextToken();
		id = Integer.parseInt(tok.nextToken(), 16);
		id &= 0x000000FF;
		state = tok.nextToken();
		timeStamp = Double.parseDouble(tok.nextToken());
		wfpIndex = Integer.parseInt(tok.nextToken(), 16);

		// build ret value
		value = (0 == state.compareToIgnoreCase("on"));
		if (id >= 0 && id < statusMap.length)
			code = statusMap[id];
		else
			code = Status.UNKNOWN;

		return (new Status(code, value, timeStamp, wfpIndex, line));
	}

	private Alarm convertToAlarm(String line, StringTokenizer tok)
	{
		// After the key and one skipped token, the alarm number is parsed in decimal, unlike the
		// hexadecimal IDs of the other message kinds.
		boolean value;
		int code;
		String state;
		double timeStamp;
		int wfpIndex;

		// extract fields
		tok.nextToken();
		code = Integer.parseInt(tok.nextToken());
		state = tok.nextToken();
		timeStamp = Double.parseDouble(tok.nextToken());
		wfpIndex = Integer.parseInt(tok.nextToken(), 16);

		// build ret value
		value = (0 == state.compareToIgnoreCase("on"));

		return (new Alarm(code, value, timeStamp, wfpIndex, line));
	}

	private AsyncMsg convertLineToAsync(String line) throws TrackerException
	{
		// The first character of the first token selects the parser; an unknown key, or a line
		// that runs out of tokens, gives DataFormatException.
		StringTokenizer tok = new StringTokenizer(line);
		char key;
		AsyncMsg ret = null;

		try {
			key = tok.nextToken().charAt(0);
			switch (key) {
				case 'D':
					ret = convertToDiag(line, tok);
					break;
				case 'A':
					ret = convertToAlarm(line, tok);
					break;
				case 'S':
					ret = convertToStatus(line, tok);
					break;
				case 'E':
					ret = convertToChange(line, tok);
					break;
				default:
					throw new NoSuchElementException();
			}
		} catch (NoSuchElementException e) {
			throw new DataFormatException();
		}

		return (ret);
	}

	private Status filterStatus(Status in)
	{
		// Checks an incoming status against the snapshot from startAsync. It finds the latest
		// snapshot entry with the same code and drops the message when that entry's state is off
		// or its ID differs from the message's. The snapshot is discarded once a code has no
		// entry, or once the message matches the snapshot's last entry by ID, and later messages
		// then pass unchecked.
		Status out = in;
		int nearestIndex;
		boolean subsequentPresent;
		boolean remove = false;

		if (null != statusHistoryFilter) {
			nearestIndex = statusHistoryFilter.length - 1;
			while (nearestIndex >= 0) {
				if (in.getCode() == statusHistoryFilter[nearestIndex].getCode())
					break;
				nearestIndex--;
			}
			subsequentPresent = (nearestIndex >= 0 && 
					statusHistoryFilter[nearestIndex].getID() == in.getID());
			if (nearestIndex >= 0)
				remove = ((!statusHistoryFilter[nearestIndex].getState()) || !subsequentPresent);
			if (nearestIndex < 0 || 
					(statusHistoryFilter.length - 1 == nearestIndex && subsequentPresent)) {

				statusHistoryFilter = null;
			}
		}

		if (remove)
			out = null;

		return (out);
	}

	private Alarm filterAlarm(Alarm in)
	{
		// Applies the same rules as filterStatus, keyed by alarm number.
		Alarm out = in;
		int nearestIndex;
		boolean subsequentPresent;
		boolean remove = false;

		if (null != alarmHistoryFilter) {
			nearestIndex = alarmHistoryFilter.length - 1;
			while (nearestIndex >= 0) {
				if (in.getAlarmNumber() == alarmHistoryFilter[nearestIndex].getAlarmNumber())
					break;
				nearestIndex--;
			}
			subsequentPresent = (nearestIndex >= 0 && 
					alarmHistoryFilter[nearestIndex].getID() == in.getID());
			if (nearestIndex >= 0)
				remove = ((!alarmHistoryFilter[nearestIndex].getState()) || !subsequentPresent);
			if (nearestIndex < 0 || 
					(alarmHistoryFilter.length - 1 == nearestIndex && subsequentPresent)) {

				alarmHistoryFilter = null;
			}
		}

		if (remove)
			out = null;

		return (out);
	}

	private Change filterChange(Change in)
	{
		// Drops a change whose code and ID both match some snapshot entry; the first change with
		// no match discards the snapshot, and everything passes after that.
		Change out = in;
		int nearestIndex;
		boolean subsequentPresent;
		boolean remove = false;

		if (null != changeHistoryFilter) {
			nearestIndex = changeHistoryFilter.length - 1;
			while (nearestIndex >= 0) {
				subsequentPresent = (changeHistoryFilter[nearestIndex].getID() == in.getID());
				if (in.getCode() == changeHistoryFilter[nearestIndex].getCode() && subsequentPresent) 
					break;
				nearestIndex--;
			}
			remove = (nearestIndex >= 0);
			if (nearestIndex < 0) 
				changeHistoryFilter = null;
		}

		if (remove)
			out = null;

		return (out);
	}

	public AsyncMsg readAsyncMsg( ) throws TrackerException
	{
		// Loops until a message survives filtering. Changes queued here come first; otherwise one
		// line is read from the socket, parsed and filtered, and a message that is filtered out
		// sends the loop round again. The 250 ms socket timeout set in startAsync shows up as
		// InterruptedIOException, so the loop rechecks the queue and asyncReadInterrupted between
		// waits.
		AsyncMsg msg = null;
		String line = null;
		BufferedReader input;

		synchronized (this) {
			if (!asyncRunning())
				throw new NoDataAvailableException();
			asyncReadInProgress = true;
			input = asyncInput;
		}

		try {
			while ((null == line || null == msg) && !asyncReadInterrupted) {
				try {
					if (asyncComm.isEmpty()) {
						line = input.readLine();
						// The device closed the connection.
						if (null == line)
							throw new NoDataAvailableException();
						msg = convertLineToAsync(line);
						if (msg instanceof Status)
							msg = filterStatus((Status) msg);
						else if (msg instanceof Alarm)
							msg = filterAlarm((Alarm) msg);
						else if (msg instanceof Change)
							msg = filterChange((Change) msg);
					} else {
						// Queued entries are the one-element arrays sent by
						// changeDistanceMeasureMode and changeTargetType; the empty line only
						// satisfies the loop condition.
						msg = (AsyncMsg) asyncComm.receive()[0];
						line = "";
					}
				} catch (InterruptedIOException e) {
					// read timed out; loop and check again
				} catch (IOException e) {
					throw new NoDataAvailableException();
				}
			}
		} finally {
			synchronized (this) {
				asyncReadInProgress = false;
				while (asyncReadInterrupted) {
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
			}
		}

		return (msg);
	}

	private Object[] getHistory(String historyFileName, Class msgClass) throws TrackerException
	{
		// Downloads a history file line by line and keeps only messages whose class is exactly
		// msgClass; lines that fail to parse are skipped. An FtpNoResponseException while reading
		// ends the list instead of failing it. An empty result throws NoDataAvailableException,
		// which startAsync takes as no filter.
		int ftpStatus;
		String line;
		ArrayList history = null;
		TrackerException exc = null;
		Object obj;

		readyForCommand();
		try {
			history = new ArrayList();
			ftpStatus = ftpClient.receiveStart(historyFileName);
			if (150 != ftpStatus)
				throw exceptionFromResponse(ftpClient, ftpStatus);
			try {
				while (true) {
					line = ftpClient.receiveLine();
					if (null == line)
						break;
					try {
						obj = convertLineToAsync(line);
						if (msgClass == obj.getClass())
							history.add(obj);
					} catch (DataFormatException e) { }
				}
			} catch (FtpNoResponseException e) {
			}
		} catch (FtpException e) {
			exc = convertFtpExc(e);
		} finally {
			try {
				ftpStatus = ftpClient.receiveEnd();
				if (226 != ftpStatus)
					exc = exceptionFromResponse(ftpClient, ftpStatus);
			} catch (FtpException e) {
				if (null == exc)
					exc = convertFtpExc(e);
			}
		}
		if (null != exc)
			throw exc;

		if (null == history || 0 == history.size())
			throw new NoDataAvailableException();
		
		return (history.toArray());
	}

	public Diagnostic[] diagnosticHistory( ) throws TrackerException
	{
		// Copies the generic history into a typed array of the same length and order; the other
		// history methods do the same for their classes.
		Object[] historyRaw = getHistory("\\message\\diaghst.dat", Diagnostic.class);
		Diagnostic[] history = new Diagnostic[historyRaw.length];
		for (int i=0; i<history.length; i++)
			history[i] = (Diagnostic) historyRaw[i];

		return (history);
	}

	public Status[] statusHistory( ) throws TrackerException
	{
		Object[] historyRaw = getHistory("\\message\\stathst.dat", Status.class);
		Status[] history = new Status[historyRaw.length];
		for (int i=0; i<history.length; i++)
			history[i] = (Status) historyRaw[i];

		return (history);
	}

	public Alarm[] alarmHistory( ) throws TrackerException
	{
		Object[] historyRaw = getHistory("\\message\\alarmhst.dat", Alarm.class);
		Alarm[] history = new Alarm[historyRaw.length];
		for (int i=0; i<history.length; i++)
			history[i] = (Alarm) historyRaw[i];

		return (history);
	}

	private Change[] changeHistory( ) throws TrackerException
	{
		Object[] historyRaw = getHistory("\\message\\eventhst.dat", Change.class);
		Change[] history = new Change[historyRaw.length];
		for (int i=0; i<history.length; i++)
			history[i] = (Change) historyRaw[i];

		return (history);
	}

	/* specials */

	public LevelData measureLevel( ) throws TrackerException
	{
		// Runs the level command, then reads the two tilt results in arc seconds and converts them
		// to radians: 36 arc seconds is 0.01 degree, about 0.000175 rad. The third LevelData value
		// is passed as 0.0.
		DataTag[] tags;
		Object[] values;
		double rx, ry;

		if (!isLevelCapable)
			throw new UnsupportedFeatureException("Level not installed");

		trackerCommand("level run", 120000); // two minutes!

		tags = new DataTag[2];
		tags[0] = new DataTagDouble("last_meas_level_rx.output");
		tags[1] = new DataTagDouble("last_meas_level_ry.output");
		values = readOneTimeData(tags);

		rx = Math.toRadians(((Double) values[0]).doubleValue() / 3600);
		ry = Math.toRadians(((Double) values[1]).doubleValue() / 3600);

		return (new LevelData(rx, ry, 0.0));
	}

	public MaterialTemperatureData measureMaterialTemperature( ) throws TrackerException
	{
		// Averages the material temperatures of every sensor not flagged DATA_DISABLED; index runs
		// 0, 2, ..., 14 over the eight output/status pairs. Any enabled sensor with DATA_ERROR or
		// DATA_INACCURATE fails the whole call. Two enabled sensors at 20.0 and 22.0 give 21.0
		// with a count of 2.
		DataTag[] tags = new DataTag[16];
		Object values[];
		int index, status;
		double temperatureSum = 0.0;
		int activeSensors = 0;

		tags[0] = new DataTagDouble("mat_temp_1.output");
		tags[1] = new DataTagUnsigned16("mat_temp_1.status");
		tags[2] = new DataTagDouble("mat_temp_2.output");
		tags[3] = new DataTagUnsigned16("mat_temp_2.status");
		tags[4] = new DataTagDouble("mat_temp_3.output");
		tags[5] = new DataTagUnsigned16("mat_temp_3.status");
		tags[6] = new DataTagDouble("mat_temp_4.output");
		tags[7] = new DataTagUnsigned16("mat_temp_4.status");
		tags[8] = new DataTagDouble("mat_temp_5.output");
		tags[9] = new DataTagUnsigned16("mat_temp_5.status");
		tags[10] = new DataTagDouble("mat_temp_6.output");
		tags[11] = new DataTagUnsigned16("mat_temp_6.status");
		tags[12] = new DataTagDouble("mat_temp_7.output");
		tags[13] = new DataTagUnsigned16("mat_temp_7.status");
		tags[14] = new DataTagDouble("mat_temp_8.output");
		tags[15] = new DataTagUnsigned16("mat_temp_8.status");
		values = readOneTimeData(tags);

		for (index=0; index < 15; index += 2) {

			status = (Integer) values[index + 1];
			if (0 == (status & StatusBits.DATA_DISABLED)) {
				if (0 != (status & StatusBits.DATA_ERROR))
					throw new InternalDeviceFailureException("Sensor error");
				if (0 != (status & StatusBits.DATA_INACCURATE))
					throw new InternalDeviceFailureException("Sensor inaccurate");
				temperatureSum += (Double) values[index];
				activeSensors++;
			}
		}

		if (0 == activeSensors)
			throw new InternalDeviceFailureException("No sensors found");

		return (new MaterialTemperatureData(temperatureSum / activeSensors, activeSensors));
	}

	/* app management */

	private class AppRec
	{
		String appName;
		String fullyQualifiedName;
		TrackerApp app;

		AppRec(String appName, String fullyQualifiedName)
		{
			this.appName = appName;
			this.fullyQualifiedName = fullyQualifiedName;
			this.app = null;
		}

		void set(TrackerApp app)
		{
			this.app = app;
		}

		void clear( )
		{
			this.app = null;
		}

		boolean isSet( )
		{
			return (null != app);
		}
	}

	private void localStopApplication(AppRec appRec)
	{
		appRec.app.stop();
		appRec.clear();
	}

	private void setAppInfo( ) throws TrackerException
	{
		// Builds the fixed table of ten applications; CompIT and ADMComp load the same class and
		// are told apart by the name that startApplication passes to them.
		appInfo = new AppRec[10];

		appInfo[0] = new AppRec("TrackerPad", "smx.tracker.apps4xxx.trackerpad.TrackerPad");
		appInfo[1] = new AppRec("AsyncMsgDisplay", "smx.tracker.apps4xxx.asyncmsgdisplay.AsyncMsgDisplay");
		appInfo[2] = new AppRec("HealthChecks", "smx.tracker.apps4xxx.healthchecks.HealthChecks");
		appInfo[3] = new AppRec("MeasurePad", "smx.tracker.apps4xxx.measurepad.MeasurePad");
		appInfo[4] = new AppRec("Diagnostics", "smx.tracker.apps4xxx.diagnostics.Diagnostics");
		appInfo[5] = new AppRec("Closure", "smx.tracker.apps4xxx.closure.Closure");
		appInfo[6] = new AppRec("CompIT", "smx.tracker.apps4xxx.execompit.ExeCompIT");
		appInfo[7] = new AppRec("ADMComp", "smx.tracker.apps4xxx.execompit.ExeCompIT");
		appInfo[8] = new AppRec("StartupChecks", "smx.tracker.apps4xxx.startupchecks.StartupChecks");
		appInfo[9] = new AppRec("OperationalChecks", "smx.tracker.apps4xxx.operationalchecks.OperationalChecks");
	}

	private void clearAppInfo( ) throws TrackerException
	{
		// Refuses while any application is running, and disconnect stops there too.
		if (null == appInfo)
			return;

		for (int i=0; i < appInfo.length; i++) {
			if (appInfo[i].isSet())
				throw new InterfaceBusyException("App. running");
		}

		appInfo = null;
	}

	public synchronized String[] availableApplications( ) throws TrackerException
	{
		// Lists names in table order and leaves out ADMComp when ADM is not fitted; the array of
		// length - 1 relies on the table holding exactly one ADMComp entry.
		String appNames[];

		if (isADMCapable)
			appNames = new String[appInfo.length];
		else
			appNames = new String[appInfo.length - 1];
		int n = 0;
		for (int i = 0; i < appInfo.length; i++)
			if (!appInfo[i].appName.equals("ADMComp") || isADMCapable)
				appNames[n++] = appInfo[i].appName;

		return (appNames);
	}

	private AppRec findAppInfo(String appName) throws TrackerException
	{
		// Linear search by exact name; an unknown name throws ApplicationFailedException.
		int i;

		for (i=0; i<appInfo.length; i++)
			if (appName.equals(appInfo[i].appName))
				break;
		if (appInfo.length == i)
			throw new ApplicationFailedException("Unknown application name");

		return (appInfo[i]);
	}

	public TrackerApp startApplication(String appName, String commandLineArgs, 
			Tracker tracker, JFrame mainJFrame) throws TrackerException
	{
		// Loads the application class by name and calls its public constructor through reflection.
		// CompIT and ADMComp take five arguments, adding the application name and the device
		// address as dotted text; the rest take the arguments, the tracker and the frame. Starting
		// an application that is already running is refused, and each reflection failure becomes
		// ApplicationFailedException.
		readyForCommand();
		AppRec appRec = findAppInfo(appName);
		if (appRec.isSet())
			throw new ApplicationFailedException("Application already running");

		try {
			TrackerApp app;
			Constructor cons;

			if (appRec.appName.equals("CompIT") || appRec.appName.equals("ADMComp")) {
			    Class[] params = {String.class, Tracker.class, 
			            JFrame.class, String.class, String.class};
                cons = Class.forName(appRec.fullyQualifiedName).getConstructor(params);
                Object[] consParams = new Object[5];
                consParams[0] = commandLineArgs;  
                consParams[1] = tracker;
                consParams[2] = mainJFrame;
                consParams[3] = appName;
                byte[] ipAddressBytes = ftpClient.getRemoteIPAddress().getAddress();
                int[] ipAddress = new int[4];
                // Turns the signed bytes into 0 to 255, as startAsync does, before joining them
                // with dots.
                for (int i=0; i < 4; i++) {
                    ipAddress[i] = ipAddressBytes[i];
                    if (ipAddress[i] < 0)
                        ipAddress[i] += 256;
                }
                consParams[4] = ipAddress[0]+"."+ipAddress[1]+"."+ipAddress[2]+"."+ipAddress[3];
	            app = (TrackerApp) cons.newInstance(consParams);
			} else {
			    Class[] params = {String.class, Tracker.class, JFrame.class};
                cons = Class.forName(appRec.fullyQualifiedName).getConstructor(params);
                Object[] consParams = new Object[3];
                consParams[0] = commandLineArgs;  
                consParams[1] = tracker;
                consParams[2] = mainJFrame;
	            app = (TrackerApp) cons.newInstance(consParams);
			}
			// The application is recorded as running only after construction succeeds.
			appRec.set(app);

			return (app);
		} catch (ClassNotFoundException e) {
			throw new ApplicationFailedException("Class not found");
		} catch (IllegalAccessException e) {
			throw new ApplicationFailedException("Illegal access");
		} catch (InstantiationException e) {
			throw new ApplicationFailedException("Instantiation failed");
		} catch (NoSuchMethodException e) {
			throw new ApplicationFailedException("Could not get constructor");
		} catch (InvocationTargetException e) {
			throw new ApplicationFailedException("Could not inovoke application");
		} catch (FtpException e) {
			throw new ApplicationFailedException("Failed to construct");
		}
	}

	public void modifyApplication(String appName, String commandLineArgs) throws TrackerException
	{
		// Forwards new arguments only to a running instance.
		synchronized (this) {
			AppRec appRec = findAppInfo(appName);
			if (appRec.isSet())
				appRec.app.modifyParameters(commandLineArgs);
			// otherwise, silently succeed
		}
	}

	public TrackerApp stopApplication(String appName) throws TrackerException
	{
		return (stopApplication(appName, true));
	}

	public synchronized String[] startedApplications( ) throws TrackerException
	{
		// Returns null, not an empty array, when not connected or when nothing runs.
		int count = 0;

		if (null == appInfo)
			return null;

		for (int i=0; i < appInfo.length; i++)
			if (appInfo[i].isSet())
				count++;
		if (0 == count)
			return null;

		String[] names = new String[count];
		int n = 0;
		for (int i=0; i < appInfo.length; i++) {
			if (appInfo[i].isSet()) {
				names[n] = appInfo[i].appName;
				n++;
			}
		}
		return (names);
	}

	/* file routines */

	public void writeFile(String localFileName, String remoteFileName) throws TrackerException
	{
		// Opens the local file before the remote send, so a missing file never starts a transfer.
		// The copy is sized from available(): 2500 bytes give two 1200-byte chunks and a 100-byte
		// leftover. A failure mid-copy aborts the send, the local file is closed in each case, and
		// only a complete copy reaches sendEnd, which must reply 226.
		int ftpStatus = 0;
		FileInputStream in;

		readyForCommand();
		try {
			in = new FileInputStream(localFileName);
		} catch (FileNotFoundException e) {
			throw new FileAccessException(e.toString());
		} catch (SecurityException e) {
			throw new FileAccessException(e.toString());
		}
		try {
			ftpStatus = ftpClient.sendStart(remoteFileName);
			if (150 != ftpStatus)
				throw exceptionFromResponse(ftpClient, ftpStatus);
		} catch (FtpException e) {
			throw convertFtpExc(e);
		} finally {
			// A send that did not start closes the local file here.
			if (150 != ftpStatus)
				try { in.close(); } catch (IOException e) { }
		}
		try {
			int length = in.available();
			int iterations = length / FILE_XFER_BUFFER_SIZE; 
			if (iterations > 0) {
				byte[] buffer = new byte[FILE_XFER_BUFFER_SIZE];
				for (int i=0; i < iterations; i++) {
					in.read(buffer);
					ftpClient.sendBuffer(buffer);
				}
			}
			int leftover = length % FILE_XFER_BUFFER_SIZE;
			if (leftover > 0) {
				byte[] buffer = new byte[leftover];
				in.read(buffer);
				ftpClient.sendBuffer(buffer);
			}
		} catch (FtpException e) {
			try {
				ftpClient.sendAbort(); // may generate FTP exception
			} catch (FtpException e2) { }
			throw convertFtpExc(e);
		} catch (IOException e) {
			try {
				ftpClient.sendAbort(); // may generate FTP exception
			} catch (FtpException e2) { }
			throw new FileAccessException(e.toString());
		} finally {
			try {
				in.close();
			} catch (IOException e) { }
		}
		try {
			ftpStatus = ftpClient.sendEnd();
			if (226 != ftpStatus) 
				throw exceptionFromResponse(ftpClient, ftpStatus);
		} catch (FtpException e) {
			throw convertFtpExc(e);
		}
	}

	public void readFile(String localFileName, String remoteFileName) throws TrackerException
	{
		// Creates or truncates the local file, then copies chunks until receiveBuffer returns 0 or
		// less. The finally closes the local file and ends the transfer whatever happened.
		TrackerException exc = null;
		int ftpStatus;
		FileOutputStream out;
		byte[] buffer = new byte[FILE_XFER_BUFFER_SIZE];
		int bytesRead;

		readyForCommand();
		try {
			out = new FileOutputStream(localFileName, false);
		} catch (FileNotFoundException e) {
			throw new FileAccessException(e.toString());
		} catch (SecurityException e) {
			throw new FileAccessException(e.toString());
		}
		try {
			ftpStatus = ftpClient.receiveStart(remoteFileName);
			if (150 != ftpStatus) 
				throw exceptionFromResponse(ftpClient, ftpStatus);
			do {
				bytesRead = ftpClient.receiveBuffer(buffer);
				if (bytesRead > 0)
					out.write(buffer, 0, bytesRead);
			} while (bytesRead > 0);
		} catch (FtpException e) {
			exc = convertFtpExc(e);
		} catch (IOException e) {
			exc = new FileAccessException(e.toString());
		} finally {
			try {
				out.close();
			} catch (IOException e) { }
			try {
				ftpStatus = ftpClient.receiveEnd();
				if (226 != ftpStatus)
					exc = exceptionFromResponse(ftpClient, ftpStatus);
			} catch (FtpException e) {
				if (null == exc)
					exc = convertFtpExc(e);
			}
		}
		if (null != exc)
			throw exc;
	}

	/* alarm config */

	private void fillAlarmData(int index, AlarmType alarmType, Object values[]) throws TrackerException
	{
		// Fills the five alarm values in tag order: selector, alarm type, point, set point,
		// tolerance. Active alarms point at their own sensor's database point, EXT_TEMP_1 + index
		// - 1; NullAlarm clears the selection and writes set point 20 and tolerance 5, and High or
		// Low alarms write tolerance 5 as well.
		if (alarmType instanceof DeviationAlarm) {
			values[0] = new Short(InputSelect.DATABASE_POINT);
			values[1] = new Short(AlarmSelect.DEVIATION);
			values[2] = new Integer(DatabaseIndex.EXT_TEMP_1 + index - 1);
			values[3] = new Double(((DeviationAlarm) alarmType).getSetPoint());
			values[4] = new Double(((DeviationAlarm) alarmType).getDeviation());
		} else if (alarmType instanceof NullAlarm) {
			values[0] = new Short(InputSelect.NO_SELECTION);
			values[1] = new Short(AlarmSelect.NONE);
			values[2] = new Integer(DatabaseIndex.NULL);
			values[3] = new Double(20);
			values[4] = new Double(5);
		} else if (alarmType instanceof HighAlarm) {
			values[0] = new Short(InputSelect.DATABASE_POINT);
			values[1] = new Short(AlarmSelect.HIGH);
			values[2] = new Integer(DatabaseIndex.EXT_TEMP_1 + index - 1);
			values[3] = new Double(((HighAlarm) alarmType).getSetPoint());
			values[4] = new Double(5);
		} else if (alarmType instanceof LowAlarm) {
			values[0] = new Short(InputSelect.DATABASE_POINT);
			values[1] = new Short(AlarmSelect.LOW);
			values[2] = new Integer(DatabaseIndex.EXT_TEMP_1 + index - 1);
			values[3] = new Double(((LowAlarm) alarmType).getSetPoint());
			values[4] = new Double(5);
		} else {
			throw new UnsupportedFeatureException("Unknown alarm type");
		}
	}

	public void changeAlarmCfg(int alarmNumber, AlarmType alarmType) throws TrackerException
	{
		String entryName;
		DataTag tags[];
		Object values[];

		// Only alarms 1 to 8 exist; for alarm 3 the tags are temp_alarm_3.input_selector and the
		// four that follow.
		if (alarmNumber < 1 || alarmNumber > 8) {
			throw new UnsupportedFeatureException("Unknown alarm number");
		}

		entryName = "temp_alarm_" + alarmNumber;
		tags = new DataTag[5];
		values = new Object[5];

		tags[0] = new DataTagUnsigned8(entryName + ".input_selector");
		tags[1] = new DataTagUnsigned8(entryName + ".alarm_type");
		tags[2] = new DataTagUnsigned16(entryName + ".point");
		tags[3] = new DataTagDouble(entryName + ".setpoint");
		tags[4] = new DataTagDouble(entryName + ".tolerance");

		fillAlarmData(alarmNumber, alarmType, values);

		writeOneTimeData(tags, values);
	}

	private AlarmType getAlarmType(int index, Object values[]) throws TrackerException
	{
		// Reports an alarm only when it has a type, selects a database point, and that point is
		// its own sensor's; otherwise, and for an unknown type code, it reports NullAlarm.
		if (AlarmSelect.NONE != ((Short) values[1]).shortValue() 
				&& InputSelect.DATABASE_POINT == ((Short) values[0]).shortValue() 
				&& (DatabaseIndex.EXT_TEMP_1 + index - 1) == ((Integer) values[2]).intValue()) {

			switch ((Short) values[1]) {
				case AlarmSelect.DEVIATION:
					return (new DeviationAlarm((Double) values[3], (Double) values[4]));
				case AlarmSelect.HIGH:
					return (new HighAlarm((Double) values[3]));
				case AlarmSelect.LOW:
					return (new LowAlarm((Double) values[3]));
				case AlarmSelect.NONE:
				default:
					return (new NullAlarm());
			}
		} else {
			return (new NullAlarm());
		}
	}

	public AlarmType alarmCfg(int alarmNumber) throws TrackerException
	{
		String entryName;
		DataTag tags[];
		Object values[];

		if (alarmNumber < 1 || alarmNumber > 8) {
			throw new UnsupportedFeatureException("Unknown alarm number");
		}

		entryName = "temp_alarm_" + alarmNumber;
		tags = new DataTag[5];
		values = new Object[5];

		tags[0] = new DataTagUnsigned8(entryName + ".input_selector");
		tags[1] = new DataTagUnsigned8(entryName + ".alarm_type");
		tags[2] = new DataTagUnsigned16(entryName + ".point");
		tags[3] = new DataTagDouble(entryName + ".setpoint");
		tags[4] = new DataTagDouble(entryName + ".tolerance");

		// Reads the same five tags that changeAlarmCfg writes.
		values = readOneTimeData(tags);

		return (getAlarmType(alarmNumber, values));
	}

	/* ext temp config */

	public int numExternalTempSensors( ) throws TrackerException
	{
		return (8);
	}

	public ExtTempType externalTempType(int sensorIndex) throws TrackerException
	{
		String entryName;
		DataTag tags[];
		Object values[];

		if (sensorIndex < 1 || sensorIndex > 8) {
			throw new UnsupportedFeatureException("Unknown sensor number");
		}

		entryName = "temp_" + sensorIndex;
		tags = new DataTag[4];

		tags[0] = new DataTagUnsigned8("air_" + entryName + ".input_selector");
		tags[1] = new DataTagUnsigned16("air_" + entryName + ".point");
		tags[2] = new DataTagUnsigned8("mat_" + entryName + ".input_selector");
		tags[3] = new DataTagUnsigned16("mat_" + entryName + ".point");

		values = readOneTimeData(tags);

		// A sensor counts as air when its air selection points at its own database point, and
		// otherwise as material if the material selection does; air is checked first, so a sensor
		// set as both reports AirExtTemp.
		if (InputSelect.DATABASE_POINT == ((Short) values[0]).shortValue() 
				&& (DatabaseIndex.EXT_TEMP_1 + sensorIndex - 1) == ((Integer) values[1]).intValue()) {

			return (new AirExtTemp());
		} else if (InputSelect.DATABASE_POINT == ((Short) values[2]).shortValue() 
				&& (DatabaseIndex.EXT_TEMP_1 + sensorIndex - 1) == ((Integer) values[3]).intValue()) {

			return (new MaterialExtTemp());
		} else {
			return (new NullExtTemp());
		}
	}

	public void changeExternalTempType(int sensorIndex, ExtTempType extTempType) throws TrackerException
	{
		String entryName;
		DataTag tags[];
		Object values[];

		if (sensorIndex < 1 || sensorIndex > 8) {
			throw new UnsupportedFeatureException("Unknown sensor number");
		}

		entryName = "temp_" + sensorIndex;
		tags = new DataTag[4];
		values = new Object[4];

		tags[0] = new DataTagUnsigned8("air_" + entryName + ".input_selector");
		tags[1] = new DataTagUnsigned16("air_" + entryName + ".point");
		tags[2] = new DataTagUnsigned8("mat_" + entryName + ".input_selector");
		tags[3] = new DataTagUnsigned16("mat_" + entryName + ".point");

		// Writes both the air and the material selection, so at most one points at the sensor;
		// NullExtTemp or any other type clears both.
		if (extTempType instanceof AirExtTemp) {
			values[0] = new Short(InputSelect.DATABASE_POINT);
			values[1] = new Integer(DatabaseIndex.EXT_TEMP_1 + sensorIndex - 1);
		} else {
			values[0] = new Short(InputSelect.NO_SELECTION);
			values[1] = new Integer(DatabaseIndex.NULL);
		}

		if (extTempType instanceof MaterialExtTemp) {
			values[2] = new Short(InputSelect.DATABASE_POINT);
			values[3] = new Integer(DatabaseIndex.EXT_TEMP_1 + sensorIndex - 1);
		} else {
			values[2] = new Short(InputSelect.NO_SELECTION);
			values[3] = new Integer(DatabaseIndex.NULL);
		}

		writeOneTimeData(tags, values);
	}

	public boolean externalTempTypeChangeable( ) throws TrackerException 
	{
		if (!isConnected())
			throw new NotConnectedException();

		return (true);
	}

	public double measureExternalTempSensor(int sensorIndex) throws TrackerException
	{
		DataTag tags[];
		Object values[];
		int status;

		if (sensorIndex < 1 || sensorIndex > 8) {
			throw new UnsupportedFeatureException("Unknown sensor number");
		}

		tags = new DataTag[4];
		tags[0] = new DataTagDouble("temp_input_" + sensorIndex + ".output");
		tags[1] = new DataTagUnsigned16("temp_input_" + sensorIndex + ".status");
		tags[2] = new DataTagUnsigned8("air_temp_" + sensorIndex + ".input_selector");
		tags[3] = new DataTagUnsigned8("mat_temp_" + sensorIndex + ".input_selector");
		values = readOneTimeData(tags);

		// Fails unless the sensor is used as an air or material input, then checks its own status,
		// DATA_ERROR before DATA_INACCURATE.
		if (InputSelect.DATABASE_POINT != ((Short) values[2]).intValue()
				&& InputSelect.DATABASE_POINT != ((Short) values[3]).intValue()) {

			throw new InternalDeviceFailureException("Sensor not configured");
		}
		status = ((Integer) values[1]).intValue();
		if (0 != (status & StatusBits.DATA_ERROR)) {

			throw new InternalDeviceFailureException("Sensor error");
		}
		if (0 != (status & StatusBits.DATA_INACCURATE)) {

			throw new InternalDeviceFailureException("Sensor inaccurate");
		}

		return (((Double) values[0]).doubleValue());
	}

	/* factory config routines */

	public synchronized void factoryConnect(String ipAddress, String userName, 
			String password) throws TrackerException
	{
	}

	public void factoryDisconnect( ) throws TrackerException
	{
	}

	public TrackerApp stopApplication(String appName, boolean notForced) throws TrackerException
	{
		TrackerApp ret;

		if (notForced && !isConnected())
			throw new NotConnectedException();

		// Clears the record under the lock but calls stop after leaving it, so other threads are
		// not held up while the application stops. With notForced false it works even when not
		// connected; for an application that is not running it returns null.
		synchronized (this) {
			AppRec appRec = findAppInfo(appName);
			if (!appRec.isSet()) {
				ret = null;
			} else {
				ret = appRec.app;
				appRec.clear();
			}
		}
		if (null != ret)
			ret.stop();
		return (ret);
	}

	public boolean standardPrivilege( ) throws TrackerException
	{
		if (!isConnected())
			throw new NotConnectedException();

		// Every level that setAccessLevel sets is at least ACCESS_STANDARD, so this is true
		// whenever connected.
		return (accessLevel >= ACCESS_STANDARD);
	}

	public boolean adminPrivilege( ) throws TrackerException
	{
		if (!isConnected())
			throw new NotConnectedException();

		return (accessLevel >= ACCESS_ADMIN);
	}

	public boolean factoryPrivilege( ) throws TrackerException
	{
		if (!isConnected())
			throw new NotConnectedException();

		return (accessLevel >= ACCESS_FACTORY);
	}

	public int applicationExitCode(String appName) throws TrackerException
	{
		return (4);
	}

	public void readFileAbort( )
	{
		// Not synchronized, and readFile holds no lock, so this can run while readFile is copying;
		// FTP errors are ignored.
		try {
			ftpClient.receiveAbort();
		} catch (FtpException e) {
		}
	}

	public void writeFileAbort( )
	{
		// Send-side counterpart of readFileAbort, for a writeFile in progress.
		try {
			ftpClient.sendAbort();
		} catch (FtpException e) {
		}
	}

	/* AD adjust */

	public boolean admScanCapable( ) throws TrackerException
	{
		return (false);
	}

	public void releaseLock( ) throws TrackerException
	{
		throw new UnsupportedFeatureException("method not supported for 4xxx trackers");
	}

	/* MPE results */

	public boolean isAdaptiveFilterCapable() throws TrackerException
	{
		return (false);
	}
	
	public boolean isResultReportingCapable() throws TrackerException
	{
		return (false);
	}

	public ApplicationResults applicationResults(String appName) throws TrackerException
	{
		throw new UnsupportedFeatureException("Feature not supported for 4xxx trackers");
	}

	/* Target Type Windowing */

	public boolean is_1_5_WindowedSMRTargetCapable( ) throws TrackerException
	{
		return (false);
	}

	public boolean is_7_8_WindowedSMRTargetCapable( ) throws TrackerException
	{
		return (false);
	}

	/* MPE checks */

	public boolean isSelfCompensationNoUICapable( ) throws TrackerException
	{
		return (false);
	}

	public MPEResultsData checkADMAgainstIFM(SimplePointPairData admPoint) throws TrackerException
	{
		throw new UnsupportedFeatureException("Feature not supported for 4xxx trackers");
	}

	public MPEResultsData checkAngularAccuracyError(SimplePointPairData admPoint) throws TrackerException
	{
		throw new UnsupportedFeatureException("Feature not supported for 4xxx trackers");
	}

	public void startSlew(double azVel, double elVel, double distVel) throws TrackerException
	{
		throw new UnsupportedFeatureException("Method is not supported");
	}
	
	public void startSlew(double azVel, double elVel)
			throws TrackerException
	{
		throw new UnsupportedFeatureException("Method is not supported");
	}
	public void stopSlew() throws TrackerException
	{
		throw new UnsupportedFeatureException("Method is not supported");
	}
	
	/* Manual weather station control */

	public void changeAirTemperatureToHardware( ) throws TrackerException
	{
		throw new UnsupportedFeatureException("Feature not supported for 4xxx trackers");
	}

	public void changeAirPressureToHardware( ) throws TrackerException
	{
		throw new UnsupportedFeatureException("Feature not supported for 4xxx trackers");
	}

	public void changeHumidityToHardware( ) throws TrackerException
	{
		throw new UnsupportedFeatureException("Feature not supported for 4xxx trackers");
	}

	public void changeAirTemperatureToManual(double temperature) throws TrackerException
	{
		throw new UnsupportedFeatureException("Feature not supported for 4xxx trackers");
	}

	public void changeAirPressureToManual(double pressure) throws TrackerException
	{
		throw new UnsupportedFeatureException("Feature not supported for 4xxx trackers");
	}

	public void changeHumidityToManual(double humidity) throws TrackerException
	{
		throw new UnsupportedFeatureException("Feature not supported for 4xxx trackers");
	}

	/* camera functions */
	
	public boolean videoCapable() throws TrackerException {
		throw new UnsupportedFeatureException("Feature not supported");
	}

	public void startVideo(VideoCfg videoCfg) throws TrackerException {
		throw new UnsupportedFeatureException("Feature not supported for 4xxx trackers");
	}
	
	public VideoData[] readVideoData() throws TrackerException {
		throw new UnsupportedFeatureException("Feature not supported for 4xxx trackers");
	}

	public void stopVideo() throws TrackerException {
		throw new UnsupportedFeatureException("Feature not supported for 4xxx trackers");
	}

	/* gesture functions */

	public boolean gesturesCapable() throws TrackerException {
		throw new UnsupportedFeatureException("Feature not supported");
	}

	public boolean gestureRecognitionOn() throws TrackerException {
		throw new UnsupportedFeatureException("Feature not supported");
	}

	public void changeGestureState(boolean gesturesOn) throws TrackerException {
		throw new UnsupportedFeatureException("Feature not supported");
	}
	
	/* searching */
	
	public void searchUsingCamera() throws TrackerException {
		throw new UnsupportedFeatureException("Feature not supported");
	}

	public void changeLedState(int state, int time) throws TrackerException
	{
		throw new UnsupportedFeatureException("Feature not supported for 4xxx trackers");
		
	}
	
	public boolean wirelessCapable() throws TrackerException {
		throw new UnsupportedFeatureException("Feature not supported");
	}

	public TargetType[] availableTargetType() throws TrackerException
	{
		TargetType[] targetTypes;
		// The same five targets that targetType can report, in the order of their codes.
		targetTypes =  new TargetType[5];
		targetTypes[0] = new SMRTargetType(0.0381);
		targetTypes[1] = new MirrorTargetType();
		targetTypes[2] = new SMRTargetType(0.0127);
		targetTypes[3] = new SMRTargetType(0.022225);
		targetTypes[4] = new SMRTargetType(0.0);
		return targetTypes;
	}

	public WeatherInformation getWeatherInfo() throws TrackerException {
		DataTag[] tags = new DataTag[6];	
		tags[0] = new DataTagDouble("ambient_temp.output");
        tags[1] = new DataTagUnsigned16("ambient_temp.status");
        tags[2] = new DataTagDouble("air_pressure.output");
        tags[3] = new DataTagUnsigned16("air_pressure.status");
        tags[4] = new DataTagDouble("humidity.output");
        tags[5] = new DataTagUnsigned16("humidity.status");

        Object[] weatherInfo = readOneTimeData(tags);

        double temp = (Double)weatherInfo[0];
        double press = (Double)weatherInfo[2];
        double humidity = (Double)weatherInfo[4];

        // Returns the values only when the ORed status words have no bit set except DATA_MANUAL:
        // status 8 passes, while 12 (manual plus inaccurate) fails. Failures are named by
        // priority: error, disabled, inaccurate, then unknown.
        int status = ((Integer)weatherInfo[1]) |  ((Integer)weatherInfo[3]) | ((Integer)weatherInfo[5]);
        
        if ((0 == (status & ~StatusBits.DATA_MANUAL)) )
        	return new WeatherInformation(temp, press, humidity);
        else 
        {
        	if ((status & StatusBits.DATA_ERROR) != 0)
        		throw new InternalDeviceFailureException("Sensor error");
        	else if ((status & StatusBits.DATA_DISABLED) != 0)
        		throw new InternalDeviceFailureException("Sensor disabled");
        	else if ((status & StatusBits.DATA_INACCURATE) != 0)
        		throw new InternalDeviceFailureException("Sensor inaccurate");
        	else
        		throw new InternalDeviceFailureException("Sensor unknown error");
        }
	}

	public String getSerialNumber() throws TrackerException {
		return new String("4xxx");
	}

	public boolean readyToInitialize(boolean doIntegrityCheck)
			throws TrackerException {
		
		long shutterState; 
		long laserState;
		
		DataTag[] tags = new DataTag[2];

	    tags[0] = new DataTagUnsigned32("shutter_state.int_output");
	    tags[1] = new DataTagUnsigned32("laser.int_output");

	    Object[] status = readOneTimeData(tags);

	    shutterState = (Long)(status[0]);
	    laserState = (Long)(status[1]);
	    
	    // True only with the shutter OPEN and the laser LOCKED; any other combination returns
	    // false instead of throwing.
	    if (shutterState == ShutterState.OPEN && laserState == LaserState.LOCKED)
	    	return true;
	    
	    return false;
	}

}
