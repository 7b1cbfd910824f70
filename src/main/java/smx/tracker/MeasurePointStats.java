package smx.tracker;

/**
*
* ORIGINAL FILE NAME:   MeasurePointStats.java
*<BR>SUBSYSTEM:  Tracker Interface
*/
public abstract class MeasurePointStats {
	//parent class of all point statistics
}
