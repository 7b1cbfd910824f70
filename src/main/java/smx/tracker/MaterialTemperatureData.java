package smx.tracker;

/**
 *<P>
 *
* ORIGINAL FILE NAME:   MaterialTemperatureData.java
*<BR>SUBSYSTEM:  Tracker Interface
*<P>
*encapsulates material temperature data.<BR>
*/
public class MaterialTemperatureData {

	private double temp;
	private int numSensorsUsed;

	/**
	* 
	* Constructor
	* Package level scoped since only the Tracker should be allowing the creating
	* of this object.
	* 
	* @param temperature
	* @param numSensors
	*/
	MaterialTemperatureData(double temperature, int numSensors) {
		super();
		// At least one sensor is required; zero or a negative count throws.
		if(numSensors <= 0) {
			throw new IllegalArgumentException("# sensors must be > 0");
		}

		temp = temperature;
		numSensorsUsed = numSensors;
	}

	/* returns the temperature data
	*/
	public double temperature() {return temp;}

	/* returns the number of sensors used
	*/
	public int    numSensors(){ return numSensorsUsed;}

}
