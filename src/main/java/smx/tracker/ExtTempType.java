package smx.tracker;

/**
 *<P>
 *
* ORIGINAL FILE NAME:   ExtTempType.java
*<BR>SUBSYSTEM:  Tracker Interface
*<P>
*this abstract class defines the types of external temperatures the
*Tracker CI sends/receives to and from the Tracker .<BR>
*/
public abstract class ExtTempType {
 
}
