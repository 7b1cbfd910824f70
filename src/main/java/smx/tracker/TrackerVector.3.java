package smx.tracker;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.StringTokenizer;

import smx.ftp.Ftp;
import smx.ftp.FtpAbortedException;
import smx.ftp.FtpAlreadyConnectedException;
import smx.ftp.FtpBusyException;
import smx.ftp.FtpException;
import smx.ftp.FtpIOException;
import smx.ftp.FtpNoResponseException;
import smx.ftp.FtpNotConnectedException;

/**
 * Tracker interface that sends commands and measurement configuration over FTP
 * and receives foreground, background and point measurement data as datagrams.
 */
public class TrackerVector implements TrackerInterface {

	private Ftp ftpClient = null;
	private int[] measureTypeList = null;
	private boolean generalMeasureFlag = false;
	private boolean readInProgress = false;
	private Filter measureFilter = null;
	private boolean measureInProgress = false;
	
	private int[] bkndMeasureTypeList = null;
	private boolean bkndGeneralMeasureFlag = false;
	private boolean bkndMeasureInProgress = false;
	private Filter bkndMeasureFilter = null;
	private DatagramSocket bkndDgSocket = null;
	private DatagramPacket bkndPacket = null;
	private byte [] bkndBuf = null;
	
	// create byte array for socket
	private byte [] buf = null;
	private DatagramPacket packet = null;
	private DatagramSocket dgSocket = null;
	
	private DataTag[] pointMeasurementTags = new DataTag[6];
	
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
			dgSocket.setSoTimeout(5000);
			
			byte [] IP_bytes = (client.getIPAddress()).getAddress();
			int port = dgSocket.getLocalPort();
			int i, temp_array [] = new int [4];
			
			// Java bytes are signed, so values at or above 128 come back negative and need 256
			// added. For example, -64 becomes 192. Only the first four bytes are read, which
			// assumes an IPv4 address.
			for (i=0; i<4; i++)
			{
				temp_array [i] = IP_bytes [i];
				
				if (temp_array [i] < 0)
				{
					temp_array [i] += 256;
				}
			}
			// Sends the address in FTP PORT style: four IPv4 octets, then the port's high and low
			// byte. For example, port 5000 is sent as 19,136, because 5000/256 = 19 and 5000%256 =
			// 136.
			return client.command("measure " + temp_array [0] + "," + temp_array [1] + "," + temp_array [2] + "," + temp_array [3] + "," + (int)(port/256) + "," + (int)(port%256), 10000);
		}
		catch (SocketException e) {
			if (dgSocket != null) {
				dgSocket.close();
			}
			
			throw new CommunicationException("measurement data exception");
		} catch (FtpException e) {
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
				typeList[i] = 1;
			} else if (tags[i] instanceof DataTagUnsigned16) {
				typeList[i] = 2;
			} else if (tags[i] instanceof DataTagUnsigned32) {
				typeList[i] = 3;
			} else if (tags[i] instanceof DataTagDouble) {
				typeList[i] = 4;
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
		int pos, timeStamp_pos;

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
			timeStamp_pos = dis.readInt();
			pos = dis.readInt();
			double epochTime = 
				(long)timeStamp_pos + (long)pos/(1e6);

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
		case 1: {
			short temp;

			temp = (short) dis.readByte();
			// Masking turns the signed byte into its unsigned value, 0 to 255. For example, byte
			// -1 becomes 255.
			temp &= 0xFF;

			val = new Short(temp);
			dis.skip(7);
			break;
		}
		case 2: {
			val = new Integer(dis.readUnsignedShort());
			dis.skip(6);
			break;
		}
		case 3: {
			// Masking widens the int to its unsigned value. For example, -1 becomes 4294967295.
			val = new Long(dis.readInt() & 0x00000000FFFFFFFFL);
			dis.skip(4);
			break;
		}
		case 4: {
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
				(long)dis.readInt() + (long)dis.readInt()/(1e6);
		    
			// IEEEremainder with 2π folds each angle into the range -π to π.
			double atan1 = Math.IEEEremainder(((Double)readDataElement(dis, 4)).doubleValue(),(Math.PI*2));
			int com1 = ((Integer)readDataElement(dis, 2)).intValue();
			
			double atan2 = Math.IEEEremainder(((Double)readDataElement(dis, 4)).doubleValue(),(Math.PI*2));
			int com2 = ((Integer)readDataElement(dis, 2)).intValue();
			
			double mag = ((Double)readDataElement(dis, 4)).doubleValue();
			int magStatus = ((Integer)readDataElement(dis, 2)).intValue();
			
			// Derive the tracking state from the combined status bits
			int status = magStatus | com1 | com2;
			int trackingState;
			if ((status & 1) != 0) {
				trackingState = 2;
			} else if ((status & 2) != 0) {
				trackingState = 1;
			} else {
				trackingState = 0;
			}
	
			if (filter instanceof StdDevFilter) {
				// Standard deviations of the angles are folded modulo π. Each one is followed by 8
				// bytes that are skipped, in the slot where a status would be.
				double atanStdDev1 = Math.IEEEremainder(((Double)readDataElement(dis, 4)).doubleValue(),(Math.PI));
				dis.skip(8);
				
				double atanStdDev2 = Math.IEEEremainder(((Double)readDataElement(dis, 4)).doubleValue(),(Math.PI));
				dis.skip(8);
				
				double magStdDev = ((Double)readDataElement(dis, 4)).doubleValue();
				measureStdDeviation = new MeasurePointStdDev(atanStdDev1, atanStdDev2, magStdDev);
			}
			boolean valueCorrupt = false;
			double valCheck = 1e-25;
			// A value below 1e-25 together with a zero status marks the record as invalid. The
			// magnitude is compared without abs.
			if(Math.abs(atan1) < valCheck && com1==(int)0x0000)
			{
				valueCorrupt = true;
			}
			if(Math.abs(atan2) < valCheck && com2==(int)0x0000)
			{
				valueCorrupt = true;
			}
			if(mag < valCheck && magStatus==(int)0x0000)
			{
				valueCorrupt = true;
			}
			
			if (valueCorrupt)
			{
				// Handling the case where tracker returns 0.000 as the values
				//  with a status code of 0000.
				System.out.println("Corrupt values = (" + atan1 + ", " + atan2 + ", " +
									mag + "), Status = (" + com1 + ", " + com2 +
									", " + magStatus + ")");
				// Stepping the counter back makes the next packet fill the same slot, so the
				// result holds count valid records. A run of invalid packets keeps the loop
				// reading until a receive fails.
				packet_count--;
			}
			else
			{
				result[packet_count] = new MeasurePointData(epochTime, atan1, atan2,
		    											mag, trackingState, measureStdDeviation);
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
				 
				 Object bkndFilterObj = checkAndSendCFGData(config, tags, true,
						 isFactoryFlag, ftpClient, fileName);
				 
				  int code = receiveBkndMeasurementData(ftpClient, isFactoryFlag);
				  
				  // State is recorded only after a 200 reply. If no type list comes back, the
				  // earlier type list and filter are kept.
				  if (code != 200) {
					  throw exceptionFromResponse(ftpClient, code);
				  }
				  else {
					  /* Data for new measurement started with no troubles.
				       * Lets assign, if any, to member variables */
				      if (isFactoryFlag) {
				          if (bkndFilterObj != null) {
				              factoryBkndMeasureTypeList = (int[])bkndFilterObj;
				              factoryBkndMeasureFilter = config.getFilter();
				          }
				      factoryBkndGeneralMeasureFlag = generalBkndMeasureFlag;
				      factoryBkndMeasureInProgress = true;
				      }
					 else {
					      if (bkndFilterObj != null) {
					    	  bkndMeasureTypeList = (int[])bkndFilterObj;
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
		   		  
	  private DatagramSocket factoryBkndDgSocket = null;
	  private DatagramPacket factoryBkndPacket = null;
	  private byte [] factoryBkndBuf=null;
	  private int[] factoryBkndMeasureTypeList = null;
	  private boolean factoryBkndGeneralMeasureFlag = false;
	  private boolean factoryBkndMeasureInProgress = false;
	  private Filter factoryBkndMeasureFilter = null;
		   
		   private int receiveBkndMeasurementData(Ftp client, boolean isFactoryFlag) throws TrackerException {
			   DatagramSocket localBkndDgSocket = null;
		            
			try {
			   	   
			  // create socket
				localBkndDgSocket = new DatagramSocket();
				      
			  // set timeout of 5 seconds
				localBkndDgSocket.setSoTimeout(5000);
			
				byte [] IP_bytes = (client.getIPAddress()).getAddress();
				int port = localBkndDgSocket.getLocalPort();
				int i, temp_array [] = new int [4];
						
				for (i=0; i<4; i++)
				{
							temp_array [i] = IP_bytes [i];
							if (temp_array [i] < 0)
							{
								temp_array [i] += 256;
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
						
				int returnVal =  client.command(measCommand + temp_array [0] + "," + temp_array [1] + "," + temp_array [2] + "," + temp_array [3] + "," + (int)(port/256) + "," + (int)(port%256), 10000);
				// The socket is stored in its field only after the command returns. A
				// SocketException closes only the local socket and leaves the stored one
				// untouched.
				if (isFactoryFlag)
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
}
