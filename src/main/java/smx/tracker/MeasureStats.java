package smx.tracker;

/**
*
* ORIGINAL FILE NAME:   MeasureStats.java
*<BR>SUBSYSTEM:  Tracker Interface
*<P>
*defines the type of statistics information provided with
*measurement data captured by the Tracker.<BR>
*/
public abstract class MeasureStats {
	//parent class of all measurement statistics
}
