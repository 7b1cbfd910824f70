package smx.tracker;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;

import smx.ftp.Ftp;
import smx.ftp.FtpException;

/**
 * TrackerVector Object through which measurements can be conducted using the vector interface
 * 
 */
public class TrackerVector implements TrackerInterface 
{
	private Ftp ftpClient = null;
	private int[] measureTypeList = null;
	private boolean generalMeasureFlag = false;
	private Filter measureFilter = null;
	private boolean cmdInProgress = false;			// True if there is a command being executed
	private boolean measureInProgress = false;		// True if there is a measurement going on.
	private long MCUVersionNumber = 0;

 	private void runEncoderLineJumpCorrection() throws TrackerException
	{
		int azCountsToMove = 2;
		int maxNumberOfSamplesToCollect = 25000;
		int azEncoderCountsPerRev = 8192;
		int maxGetMeasureRetryAttempts = 25;

		// Check to see if tracker supports encoder line jump by reading one of its values.
		boolean binit = true;
		// Any TrackerException from this probe, not only an unknown tag, makes the method return
		// quietly.
		try{
			readOneTimeData(new DataTag []
			{
				new DataTagDouble("servo.compensation.azimuth.ref.value")
			});
		}catch(TrackerException e)
		{
			binit = false;
		}
		if (binit == false)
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
			if ((Long)startParam[0] + (Double)startParam[1] + (Double)startParam[2] + (Long)startParam[0] + (Double)startParam[1] + (Double)startParam[2] ==0)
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
					MeasureData idata = (MeasureData)al.get(i);
					mDataAl[0] = idata;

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
		String envStr = "";
		String value = System.getenv("APPDATA");
		String value2 = System.getenv("ALLUSERSPROFILE");
		// On "Windows XP", the last path component of APPDATA, with its leading backslash, is
		// appended to ALLUSERSPROFILE. For example, "X\Application Data" adds "\Application Data".
		// A missing APPDATA throws NullPointerException here. Elsewhere, a missing ALLUSERSPROFILE
		// becomes the text "null" in the path.
		if(System.getProperty("os.name").equals("Windows XP"))
		{
			String strMod = value.substring(value.lastIndexOf("\\"), value.length());
			value2 = value2 + strMod;


		}

		return value2 + "\\Example Vendor\\" + strFileName;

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
		Object parsedMData = checkAndSendCFGData(cfg, dataTagsForInterpretation, false, false, ftpClient, "\\data\\measure.arg");

		// Check that the measurement has started
		int responseCode = receiveMeasurementData(ftpClient);
		// On a non-200 response the state fields are left untouched, so measureInProgress stays
		// false.
		if(responseCode != 200)
			throw exceptionFromResponse(ftpClient, responseCode);

		// Save the types information that is necessary to process the data.
		if(parsedMData != null)
		{
			measureTypeList = (int[])parsedMData;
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
}
