package smx.tracker;

/**
 *<P>
 *
* ORIGINAL FILE NAME:   MPEResultsData.java
*<BR>SUBSYSTEM:  Tracker Interface
*<P>
*this class represents the results of the Maximum Permissible Error analysis performed by
*the Tracker on measured points .<BR>
*/
public class MPEResultsData {
	
	private double   mpe;
	private double   error;
	private double   errorAsPercentageOfMPE;
	private boolean  pass;


	/**
	* 
	* Constructor
	* Package level scoped since only the Tracker should be allowing the creating
	* of this object.
	* 
	* @param error
	* @param mpe
	* @param mpePCError
	* @param pass
	*/
	MPEResultsData(double error, double mpe, double mpePCError, boolean pass) {
		// Only classes in this package can build it. The values are stored as given, with no check
		// that the percentage agrees with error and mpe.
		super();
		this.error                  = error;
		this.mpe                    = mpe;
		this.errorAsPercentageOfMPE = mpePCError;
		this.pass                 = pass;

	}

	/** returns the error measured 
	*/
	public double error(){ return error; }

	/** returns the peset MPE value 
	*/
	public double mpe(){ return mpe; }

	/**returns as a percentage the measured error to the MPE value
	*/
	public double errorAsPercentageMPE(){ return errorAsPercentageOfMPE; }

	/**TRUE if the tracker meets the predefined MPE Spec, False if the Tracker
	 * does not meet the MPE
	 */
	public boolean meetsTrackerSpecification(){ return pass; }

}
