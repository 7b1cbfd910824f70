package smx.tracker;

/**
 *<P>
 *encapsulates the result of a level measurement: the tracker's tilts about its x, y and z axes,
 *in radians.<BR>
 */
public class LevelData {

	/**
	 * All three are set only by the constructor, so a LevelData never changes once built.
	 */
	private double rx;
	private double ry;
	private double rz;

	/**
	* Constructor
	*
	* @param rx tilt about x, radians
	* @param ry tilt about y, radians
	* @param rz tilt about z, radians
	*/
	public LevelData(double rx, double ry, double rz) {
		this.rx = rx;
		this.ry = ry;
		this.rz = rz;
	}

	/* returns the tilt about x
	*/
	public double rx() { return rx;}

	/* returns the tilt about y
	*/
	public double ry() { return ry;}

	/* returns the tilt about z
	*/
	public double rz() { return rz;}
}
