package smx.tracker;

/**
 *<P>
 *
* ORIGINAL FILE NAME:   ExternalContinueTrigger.java
*<BR>SUBSYSTEM:  Tracker Interface
*<P>
*this class define the behavior for an external trigger ....<BR>
*/
public class ExternalContinueTrigger extends ContinueTrigger {


  /**
   * Any two external continue triggers are equal, since they carry no state. This overloads equals
   * rather than overriding equals(Object).
   */
  public boolean equals(ContinueTrigger contTrigger) {
    if (null == contTrigger) return false;

    return (contTrigger instanceof ExternalContinueTrigger);
  }

}
