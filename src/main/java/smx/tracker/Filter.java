package smx.tracker;

/**
 *<P>
 *
* ORIGINAL FILE NAME:  Filter.java
*<BR>SUBSYSTEM:  Tracker Interface
*/
public abstract class Filter {

  /**
   * An overload with a Filter parameter, so collections that call equals(Object) do not use it.
   */
  public abstract boolean equals(Filter filter);

}
