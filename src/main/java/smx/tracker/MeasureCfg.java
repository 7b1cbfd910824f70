package smx.tracker;

/**
 *<P>
 *
* ORIGINAL FILE NAME:  MeasureCfg.java 
*<BR>SUBSYSTEM:  Tracker Interface
*<P>
*
* this class configures the conditions (samples taken, filter applied and start and continue data trigger)
* of when data capture is taken by the tracker 
*/
public class MeasureCfg
{
  private int                                               numSamples;
  private Filter                                            filterType;
  private StartTrigger                                      startTrig;
  private ContinueTrigger                                   contTrig;


  /**
   * Consturctor The constructor is public because the Tracker must
   * be able to create objects of this type.
   * 
   * @param numSamples
   * @param filter
   * @param startTrig
   * @param contTrig
   * 
   */
  public MeasureCfg(int numSamples, Filter filter, StartTrigger startTrig,
      ContinueTrigger contTrig)
  {
    // None of the values are checked, and any of them may be null or non-positive.
    super();
    this.numSamples  = numSamples;
    this.filterType  = filter;
    this.startTrig   = startTrig;
    this.contTrig    = contTrig;
  }

  public int getSamplesPerObservation()
  {
    return numSamples;
  }
  
  /**
   * Accepts any value, including zero or a negative count.
   */
  public void setSamplesPerObservation(int numSamples)
  {
    this.numSamples = numSamples;
  }
  
  public Filter getFilter()
  {
    return filterType;
  }
  
  /**
   * Null is accepted and stored.
   */
  public void setFilter(Filter filter)
  {
    this.filterType = filter;
  }
  
  public StartTrigger getStartTrigger()
  {
    return startTrig;
  }

  /**
   * Null is accepted and stored.
   */
  public void setStartTrigger(StartTrigger startTrig)
  {
    this.startTrig  = startTrig;
  }
  
  public ContinueTrigger getContinueTrigger()
  {
    return contTrig;
  }
  
  /**
   * Null is accepted and stored.
   */
  public void setContinueTrigger(ContinueTrigger contTrig)
  {
    this.contTrig = contTrig;
  }

}
