package smx.tracker;

/** This holds the data for each target video sample read */

public class TargetVideoData  {

  private double timeStamp;
  /**
   * The array is stored and returned as given, so changes made by a caller show up in this object.
   */
  private Object[] data;
  
  
  /* For internal use only */
   TargetVideoData ( double timeStamp, Object[] data ) {
    this.timeStamp = timeStamp;
    this.data = data;
  }

/** Returns the time stamp of this data.
* @return time stamp.
*/
  public double time() {
    return this.timeStamp;
  }

/** Returns array of data values.
* @return array of data.
*/
  public Object[] getData() {
    return this.data;
  }

/** Returns value of specified data element in this object.
* @param index data element index to return.
* @return value of specified data element.
*/
  public Object getDataElement(int index) {
    // An index outside 0 to length - 1 throws ArrayIndexOutOfBoundsException.
    return this.data[index];
  }
/** Returns the number of data members contained in this object.
* @return number of data elements contained.
*/
  public int getNumDataElements() {
    // Throws NullPointerException if the object was built with a null array.
    return this.data.length;
  }
}
