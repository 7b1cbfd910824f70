package smx.tracker;

/**
 *<P>
 *
* ORIGINAL FILE NAME:   MaterialExtTemp.java
*<BR>SUBSYSTEM:  Tracker Interface
*<P>
*specifies the type of external temperature to read .<BR>
*/
public class MaterialExtTemp extends ExtTempType {
  
}
