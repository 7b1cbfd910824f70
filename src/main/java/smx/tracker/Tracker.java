package smx.tracker;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.jar.JarFile;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.event.EventListenerList;

import smx.tracker.event.AlarmListener;
import smx.tracker.event.ApplicationListener;
import smx.tracker.event.BkndMeasureDataListener;
import smx.tracker.event.BusyListener;
import smx.tracker.event.ChangeListener;
import smx.tracker.event.CommandCompleteListener;
import smx.tracker.event.ConnectListener;
import smx.tracker.event.DiagnosticListener;
import smx.tracker.event.FactoryBkndMeasureDataListener;
import smx.tracker.event.MeasureDataListener;
import smx.tracker.event.StatusListener;
import smx.tracker.event.VideoDataListener;

/**
*  Class <em>Tracker</em> serves as the interface to a tracker
*  instrument. It provides the means to configure, control, and
*  retrieve data from the instrument.
*/

public class Tracker
{   
   /** The class is the sole interface to the tracker control thread */
   private CommandThread           trackerMgr; 

   /** Used to make calls common to all trackers */
   private TrackerInterface        trackerIntf;

   /** Listener list kept by this object; currently not used. */
   private EventListenerList       exclusiveListenerList = 
                                       new EventListenerList();
   
   /**
    * Set only by a blocking start of the no-UI self compensation run, and null after any other
    * blocking application start.
    */
   private TrackerApp trackerApp;

   /**
    * Arguments that mark a CompIT run as the no-UI self compensation; startApplicationFrame
    * compares them ignoring case.
    */
   private final String NO_UI_SELF_COMP_COMPIT_PARAMS = 
       "-a SELF_COMP_NO_UI -fselfcomp= , continue_on";

   /**
    * Seconds since the epoch, from currentTimeMillis()/1000. Stays 0 until the first recorded run.
    */
   private long startingTimeForNoUISelfComp = 0;

   /**
   *   Flag that indicates whether a thread has grabbed the tracker
   *   interface for a single transaction.
   */  
   private boolean threadTransactionInProgress = false;
   
   /** Used in the modifier <em>setExclusiveAccess()</em> thread and
       will have a valid reference if another thread has requested
       contiguous access. 
   */
   private Thread exclusiveThread = null;

   /**
   *   Determines whether the next operation will block or  return control
   *   immediately.
   *   @see #setBlocking(boolean)
   */    
   private boolean blockingFlag = false;

   /**
   *   Determines whether the next operation will block or return control
   *   immediately.  Limited to "bknd" operations.
   *   @see #setBkndMeasureBlocking(boolean)
   */
   private boolean bkndMeasureBlockingFlag = false; 
   
   /**
   *   Determines whether the next operation will block or return control
   *   immediately.  Limited to factory "bknd" operations.
   *   @see #setFactoryBkndMeasureBlocking(boolean)
   */
   private boolean factoryBkndMeasureBlockingFlag = false; 

   /**
   *   Determines whether to post measurements as single points
   *   or collectively at the measurement event rate.
   *   @see #setMeasureEventRate(int)
   */
   private int     measureEventRate = 1;

   /**
   *   Determines whether to post bacground measurements as single points
   *   or collectively at the background measurement event rate.
   *   @see #setBkndMeasureEventRate(int)
   */
   private int     bkndMeasureEventRate = 1;

   /**
   *   Determines whether to post factory bacground measurements as 
   *   individual points or collectively at the measurement event rate.
   *   @see #setFactoryBkndMeasureEventRate(int)
   */
   private int     factoryBkndMeasureEventRate = 1;

   /**
   *   Instantiates the tracker interface - associated with a named class.
   *   @param className Tries to instantiate an instance of this class
   *   in the smx.tracker package.
   */  
   public Tracker(String className)
      throws TrackerException
   {
      try 
      { 
         // The name is resolved inside the smx.tracker package, so callers pass a simple class
         // name. newInstance needs an accessible no-argument constructor. Loading and
         // instantiation failures become ClassLoadException, while a class that is not a
         // TrackerInterface fails the cast with ClassCastException.
         Class trackerClass = 
            Class.forName("smx.tracker." + className); 
         init( (TrackerInterface) trackerClass.newInstance() );
       }
      catch (ClassNotFoundException e)
       { 
         throw new ClassLoadException();       
       }
      catch (IllegalAccessException e)
       { throw new ClassLoadException(); }
      catch (InstantiationException e)
       { throw new ClassLoadException(); }
   }
   
   /**
   *   Instantiates the tracker interface with a specified implementation.
   *   @param intf Valid instance of the interface class implementation.   
   */  
   public Tracker(TrackerInterface intf)
      throws TrackerException
   {
     init(intf);
   }

   /** 
      Common constructor support. */
   private void init(TrackerInterface intf)
   {
      trackerIntf = intf;
      // One CommandThread per Tracker. Every gated command, reply and listener registration goes
      // through it; only the calls that use trackerIntf directly do not.
      trackerMgr = new CommandThread(trackerIntf);
   }


   protected void finalize()
   {
      // Stops the command thread when the Tracker is garbage collected; callers cannot rely on
      // when, or whether, that happens.
      trackerMgr.shutdown();
   }


   /**
   *   Returns tracker status based on two-class command completion
   *   and the state of exclusive access within the tracker control thread.
   */   
   private boolean localBusy(Thread thread)
   {
      // Busy has three sources: a single transaction in flight, the command thread reporting busy,
      // or a thread other than the given one holding exclusive access.
      return threadTransactionInProgress || 
             trackerMgr.isBusy() ||
             ( (null != exclusiveThread) && (thread != exclusiveThread) );
   }

   /**
   *   Specifies whether the next operation will block or return control
   *   immediately.  Not valid for two-class operations. 
   *   @param blockingFlag True results in blocking behavior; false in non-
   *   blocking.
   */
   public synchronized void setBlocking(boolean blockingFlag)
      throws TrackerException
   {
      // Refused while a transaction, another thread's exclusive access or a foreground measurement
      // is in progress, so a running operation keeps the mode it was started with.
      if ( localBusy(Thread.currentThread()) || trackerMgr.measureInProgress() )
         throw new InterfaceBusyException("Transaction or measurement in progress");
      else
         this.blockingFlag = blockingFlag;
   }
   /**
   *   @return Whethter next operation will block or return control
   *   immediately.   
   */
   public boolean getBlocking()
   { 
      return this.blockingFlag; 
   }



   /**
   *   Specifies whether the next operation will block or return control
   *   immediately.  Affects only blocking background measurements.
   *   @param bkndMeasureBlockingFlag True results in blocking behavior; 
   *   false - non-blocking.
   */
   public void setBkndMeasureBlocking(boolean bkndMeasureBlockingFlag)
      throws TrackerException
   {
      synchronized(this)
      {
         // Refused when busy or when a background measurement runs; a running foreground
         // measurement does not prevent this change.
         if (localBusy(Thread.currentThread()) || trackerMgr.bkndMeasureInProgress() )
            throw new InterfaceBusyException("Background measurement in progress");
      }
      this.bkndMeasureBlockingFlag = bkndMeasureBlockingFlag;
   }


   /**
   *   Indicates whether or not the next background measurement operation
   *   will block or return control immediately.
   *   @return True results in blocking behavior; false - nonblocking.
   */
   public boolean getBkndMeasureBlocking()
   { 
      return this.bkndMeasureBlockingFlag; 
   }



   /**
   *   Specifies whether the next operation will block or return control
   *   immediately.  Affects only blocking factory background measurements.
   *   @param factoryBkndMeasureBlockingFlag True results in blocking behavior; 
   *   false - non-blocking.
   */
   public void setFactoryBkndMeasureBlocking(boolean factoryBkndMeasureBlockingFlag)
      throws TrackerException
   {
      synchronized(this)
      {
         // Refused when busy or when a factory background measurement runs; other measurements do
         // not prevent it.
         if (localBusy(Thread.currentThread()) || trackerMgr.factoryBkndMeasureInProgress() )
            throw new InterfaceBusyException("Factory background measurement in progress");
      }
      this.factoryBkndMeasureBlockingFlag = factoryBkndMeasureBlockingFlag;
   }


   /**
   *   Indicates whether or not the next factory background measurement 
   *   operation will block or return control immediately.
   *   @return True results in blocking behavior; false - non blocking.
   */
   public boolean getFactoryBkndMeasureBlocking()
   { 
      return this.factoryBkndMeasureBlockingFlag; 
   }



   /**
   *   Sets the number of measurements expected when a measurement listener is
   *   invoked.  Values of 1 to <Integer.MAX_VALUE> are allowed.
   *   @param measureEventRate Number of measurements expected at once.
   */
   public void setMeasureEventRate(int measureEventRate)
      throws TrackerException
   {
      // Checked before the monitor is taken, so 0 or a negative rate fails with
      // IllegalArgumentException even while busy. A rate of 10 asks for measurements to be
      // reported 10 at a time per listener call.
      if (measureEventRate <=0)
         throw new IllegalArgumentException();
      synchronized(this)
      {
         if (localBusy(Thread.currentThread()) || trackerMgr.measureInProgress() )
            throw new InterfaceBusyException("Measurement in progress");
      }
      this.measureEventRate = measureEventRate;
   }


   /**
   *   Indicates the number of measurements expected when a measurement 
   *   listener is invoked.
   *   @return Number of measurements expected to be reported at once.
   *   Default is 1.  Always a positive value.
   */
   public int getMeasureEventRate()
   { 
      return this.measureEventRate; 
   }



   /**
   *   Sets the number of background measurements expected when a measurement 
   *   listener is invoked.  Values of 1 to <Integer.MAX_VALUE> are allowed.
   *   @param bkndMeasureEventRate Number of measurements expected at once.
   */
   public void setBkndMeasureEventRate(int bkndMeasureEventRate)
      throws TrackerException
   {
      // Same range rule as setMeasureEventRate; only a running background measurement blocks the
      // change.
      if (bkndMeasureEventRate <=0)
         throw new IllegalArgumentException();
      synchronized(this)
      {
         if (localBusy(Thread.currentThread()) || trackerMgr.bkndMeasureInProgress() )
            throw new InterfaceBusyException("Background measurement in progress");
      }
      this.bkndMeasureEventRate = bkndMeasureEventRate;
   }


   /**
   *   Indicates the number of background measurements expected when a 
   *   measurement listener is invoked.
   *   @return Number of measurements expected to be reported at once.
   *   Default is 1.  Always a positive value.
   */
   public int getBkndMeasureEventRate()
   { 
      return this.bkndMeasureEventRate; 
   }



   /**
   *   Sets the number of factory background measurements expected when a 
   *   measurement listener is invoked.  Values of 1 to <Integer.MAX_VALUE> are
   *   allowed.
   *   @param factoryBkndMeasureEventRate Number of measurements expected at once.
   */
   public void setFactoryBkndMeasureEventRate(int factoryBkndMeasureEventRate)
      throws TrackerException
   {
      // Same range rule; only a running factory background measurement blocks the change.
      if (factoryBkndMeasureEventRate <=0)
         throw new IllegalArgumentException();
      synchronized(this)
      {
         if (localBusy(Thread.currentThread()) || trackerMgr.factoryBkndMeasureInProgress() )
            throw new InterfaceBusyException("Factory background measurement in progress");
      }
      this.factoryBkndMeasureEventRate = factoryBkndMeasureEventRate;
   }


   /**
   *   Indicates the number of factory background measurements expected when a 
   *   measurement listener is invoked.
   *   @return Number of measurements expected to be reported at once.
   *   Default is 1.  Always a positive value.
   */
   public int getFactoryBkndMeasureEventRate()
   { 
      return this.factoryBkndMeasureEventRate; 
   }



   /**
   *   Indicates the version.
   *   @return VersionInfo object containing major, minor, revision,
   *   and tag information.
   */  
   public VersionInfo version()
   {    
      // The version is fixed in this class, not read from the instrument.
      return createVersionInformation("Driver_v4.1.0.2");
   }

   /** 
     Uses a version string to construct a VersionInfo 
     object.*/
   private VersionInfo createVersionInformation(String s)
   {
      int major = 0, minor = 0,
          build = 0, revision = 0;
      String tag = "";
      
      try
      {   
         //  Keep only the part after the last underscore and
         //  determine the tag from its first character
         if( s.indexOf('_') != -1 )
            s = s.substring(s.lastIndexOf('_') + 1);
         
         String lowered = s.toLowerCase();
         // Only the first character selects the tag. A string beginning with a digit, such as
         // "4.1", also gets "vRelease" and keeps its first character.
         switch(lowered.charAt(0))
         {
            case 'a': tag = "Alpha"; break;
            case 'b': tag = "Beta"; break;
            case 'x': tag = "xDevelopment"; break;
            default:  tag = "vRelease";
         }
      
         s = lowered;
         try
         { 
            // Parsing just the first character tests whether it is a digit. Only one leading
            // character is stripped, so "beta2.0" leaves "eta2.0". Its major then fails to parse,
            // and the outer catch returns all numbers as 0 with tag "Beta".
            Integer.parseInt(lowered.substring(0, 1));
         }
         catch(NumberFormatException nfe) 
         { 
            //  Strip off the tag
            s = lowered.substring(1); 
         }
      
         StringTokenizer tok = new StringTokenizer(s, ".");
      
         if(tok.hasMoreTokens()) 
            major = Integer.parseInt(tok.nextToken());
         if(tok.hasMoreTokens()) 
            minor = Integer.parseInt(tok.nextToken());
         if(tok.hasMoreTokens()) 
            build = Integer.parseInt(tok.nextToken());
         if(tok.hasMoreTokens()) 
            try
            { 
               // A non-numeric fourth field, such as "2rc", gives revision 9999 instead of
               // abandoning the whole parse. Tokens after the fourth are ignored.
               revision = Integer.parseInt(tok.nextToken()); 
            }
            catch(Exception e) 
            { 
               revision = 9999; 
            }
      }
      catch(Exception e) 
      { 
      }
      
      // Every other parse failure is swallowed, including a version with nothing after its last
      // underscore. Fields parsed before the failure keep their values, and the rest stay at their
      // defaults.
      return new VersionInfo(major, minor, build, revision, tag);  
   }

   
   
   /**
   *   Used privately when making single-step, request/reply transactions.
   *   @param requestObjectArray The array should take the normal form
   *   (i.e., command ID followed by additional arguments).  The request
   *   is refused if another transaction is in progress or another thread
   *   has exclusive access.
   *   @param <em>waitForResponse</em> Specifies whether response is required
   *   or not.
   *   @return Response array associated with command, or null if no
   *   response was awaited.
   *   @exception TrackerException
   */   
   private Object[] doThreadTransaction( Object[] requestObjectArray, 
                                         boolean waitForResponse )
      throws TrackerException
   {
      Object[] reply = null;
      
      // SET GATE
      synchronized(this)
      {
         // The gate admits one transaction at a time across all threads, and while exclusiveThread
         // is set it admits only that thread. The flag is set under the monitor, but the request
         // and reply run after the monitor is released, so a transaction does not hold the monitor
         // while it waits for its reply.
         if ( threadTransactionInProgress || ( (null != exclusiveThread) &&
                                               (Thread.currentThread() != exclusiveThread) ) )
            throw new InterfaceBusyException("Transaction is progress or exclusive access");
         else
            threadTransactionInProgress = true;
      } 
      try
      {
         // Issue request
         trackerMgr.SendCommand(requestObjectArray);

         // Get and return response
         if(waitForResponse)
         {
            // Reached only when waitForResponse is true. Otherwise the method returns null, and
            // the readBuffered methods later ask trackerMgr for a reply by the same command id.
            reply = trackerMgr.ReceiveResponse();
            // A TrackerException in the first slot of the reply is rethrown to the caller rather
            // than returned as data. In non-blocking mode no reply is read, so such an error is
            // never seen by the caller.
            if (reply[0] instanceof TrackerException)
               throw (TrackerException)reply[0];
         }
      } 
      catch(IOException ioe) 
      { 
         // IOException and InterruptedException both become a TrackerException with a fixed
         // message.
         throw new TrackerException("IO Exception doing thread transaction");
      }
      catch(InterruptedException ie) 
      { 
         throw new TrackerException("Interrupted exception doing thread transaction");
      }
      finally
      {
         // RESET THE GATE
         synchronized(this)
         {
            // Cleared in finally so that a failed send, an error reply or an interrupt never
            // leaves the gate closed. notifyAll wakes setExclusiveAccess, which waits on this
            // flag.
            threadTransactionInProgress = false;
            notifyAll();
         }
      }
      return reply;
   }


   /**
   *   Sets exclusive access for this thread. Should include another
   *   request with each required command before releasing.
   *   @exception TrackerException
   */   
   public synchronized void setExclusiveAccess() 
      throws TrackerException
   {
      // Wait until no single transaction is in progress
      while(threadTransactionInProgress)
      {
         // wait() releases the monitor, which doThreadTransaction needs in order to clear its
         // gate. The loop re-checks the flag after every wake-up, and an interrupt is ignored, so
         // the wait simply resumes.
         try {
            wait();
         } catch (InterruptedException e){}
      }

      // In the case that exclusive access is already set or that 
      // the trackerMgr is busy
      if (null != exclusiveThread || trackerMgr.isBusy())
         throw new InterfaceBusyException("Other thread has exclusive access or command thread busy");

      // Set the exclusive access Java-side and Tracker side
      exclusiveThread = Thread.currentThread();
      // The monitor is held for the whole round trip of this command. Until the reply arrives,
      // other synchronized methods of this class wait, including busy(), setBlocking and the
      // synchronized listener registrations.
      Object[] cmdArray = new Object[2];
      cmdArray[0] = new Integer(CommandThread.SET_EXCLUSIVE_ACCESS);
      cmdArray[1] = new Boolean(true);
      doThreadTransaction(cmdArray, true);   
   }


   /**
   *   Clears exclusive access for this thread.  
   *   @exception TrackerException
   */   
   public synchronized void clearExclusiveAccess() 
      throws TrackerException
   {
      // Any thread may clear when no exclusive access is set, so a second call is accepted and
      // sends the clear command again. Only a thread other than the holder is refused.
      if ((null != exclusiveThread) && (Thread.currentThread() != exclusiveThread))
         throw new InterfaceBusyException("Another thread has exclusive access");

      // Clear exclusive access Java-side and Tracker side
      exclusiveThread = null;   
      Object[] cmdArray = new Object[2];
      cmdArray[0] = new Integer(CommandThread.SET_EXCLUSIVE_ACCESS);
      cmdArray[1] = new Boolean(false);
      doThreadTransaction(cmdArray, true);
   }


   /**
   *   Determines if exclusive access is set.
   *   @return True results in exclusive access.
   */  
   public synchronized boolean exclusiveAccessSet() {
      return (null != exclusiveThread);
   }


   /**
   *   Determines if exclusive access is set for current thread.
   *   @return True results in exclusive access set for current thread.
   */  
   public synchronized boolean exclusiveAccessForCurrentThread() {
      return (Thread.currentThread() == exclusiveThread);
   }


   /**
   *   Determines if the Tracker's control thread is "busy", i.e,
   *   processing a command or fulfulling a request-reply transaction.
   *   @return True results in busy interface.
   */  
   public synchronized boolean busy() {
      // Passing null makes any set exclusiveThread count as busy, because no thread equals null.
      // busyForCurrentThread does not count exclusive access held by the caller itself.
      return localBusy(null);
   }


   /**
   *   Determines if the Tracker's control thread is "busy" in the 
   *   context of the current thread.
   *   @return True results in busy interface for current thread.
   */  
   public synchronized boolean busyForCurrentThread() {
      return localBusy(Thread.currentThread());     
   }



   /**
   *   Command to establish a connection.
   */
   public void connect( String host, String user, String password )
      throws TrackerException
   {
      Object[] cmd = new Object[4];
          cmd[0] = new Integer(CommandThread.CONNECT);
          cmd[1] = host;
          cmd[2] = user;
          cmd[3] = password;
      // Waits for the reply only in blocking mode, so in non-blocking mode a connection error in
      // the reply is not thrown here.
      this.doThreadTransaction( cmd, blockingFlag );
   }


   /**
   * Command to terminate a connection.
   */
   public void disconnect()
      throws TrackerException
   {
      Object[] cmd = new Object[1];
          cmd[0] = new Integer(CommandThread.DISCONNECT);
      this.doThreadTransaction( cmd, blockingFlag );
   }


   /**
   *   Command to initialize the tracker, searching for the target.
   */
   public void initialize()
      throws TrackerException
   {
      // Defaults findTarget to true.
      initialize(true);
   }


   /**
   *   Command to initialize the tracker.
   *   @param findTarget Whether the target is searched for as part of
   *   the initialization.
   */                    
   public void initialize(boolean findTarget)
      throws TrackerException
   {
      Object[] cmd = new Object[2];
          cmd[0] = new Integer(CommandThread.INITIALIZE);
          cmd[1] = new Boolean(findTarget);
      this.doThreadTransaction( cmd, blockingFlag );
   }


   /**
   * Command to perform a smart initialize, searching for the target.
   */                    
   public void initializeSmart() throws TrackerException 
   {
        // Defaults findTarget to true.
        initializeSmart(true);
   }


   /**
   * Command to perform a smart initialize.
   * @param findTarget Whether the target is searched for as part of
   * the initialization.
   */                    
   public void initializeSmart(boolean findTarget) throws TrackerException 
   {
        Object[] cmd = new Object[2];
        cmd[0] = new Integer(CommandThread.INITIALIZE_SMART);
        cmd[1] = new Boolean(findTarget);
      this.doThreadTransaction( cmd, blockingFlag );
    }



   /**
   * Toggles the sight orientation of the tracker.
   */                    
   public void toggleSightOrientation()
      throws TrackerException
   {
      Object[] cmd = new Object[1];
          cmd[0] = new Integer(CommandThread.TOGGLE_SIGHT_ORIENTATION);
      this.doThreadTransaction( cmd, blockingFlag );
   }

   
   /**
   *   Moves to a requested position. Tracker does not need to be facing the target.
   *   @param alt Desired altitude.
   *   @param az Desired azimuth.
   *   @param distance Desired measured distance.
   *   @param lockIfBlocking Allows for distance locking.  True results in a lock if possible.
   */
   public void move(double az, double alt, double distance, boolean lockIfBlocking) 
      throws TrackerException
   {
      Object[] cmd = new Object[5];
          cmd[0] = new Integer(CommandThread.MOVE);
          cmd[1] = new Double(az);
          cmd[2] = new Double(alt);
          cmd[3] = new Double(distance);
          cmd[4] = new Boolean(lockIfBlocking);
      this.doThreadTransaction( cmd, blockingFlag );
   }


   /**
   *   Moves to a requested position. Tracker does not need to be facing the target.
   *   @param alt Desired altitude.
   *   @param az Desired azimuth.
   *   @param distance Desired measured distance.
   *   @param lockIfBlocking Allows for distance locking.  True results in a lock if possible.
   *   @param fireCompleteEvent Allows for a move finished event
   */
   public void move(  double az, 
                      double alt, 
                      double distance, 
                      boolean lockIfBlocking,  
                      boolean fireCompleteEvent ) 
      throws TrackerException
   {
      // The sixth element carries fireCompleteEvent; apart from that this is the same command as
      // the five-argument form.
      Object[] cmd = new Object[6];
          cmd[0] = new Integer(CommandThread.MOVE);
          cmd[1] = new Double(az);
          cmd[2] = new Double(alt);
          cmd[3] = new Double(distance);
          cmd[4] = new Boolean(lockIfBlocking);
          cmd[5] = new Boolean(fireCompleteEvent);
      this.doThreadTransaction( cmd, blockingFlag );
   }


   /**
   * Executes tracker home command.
   * @param findTarget Whether the target is searched for after homing.
   */                    
   public void home(boolean findTarget)
      throws TrackerException
   {
      Object[] cmd = new Object[2];
          cmd[0] = new Integer(CommandThread.HOME);
          cmd[1] = new Boolean(findTarget);
      this.doThreadTransaction( cmd, blockingFlag );
   }


   /**
   *   Moves to a target within the field specified by angular offsets from a central position.
   *   @param az_delta - azimuth delta.
   *   @param alt_delta - altitude delta.
   */ 
   public void search(double az_delta, double alt_delta)
      throws TrackerException
   {
      Object[] cmd = new Object[3];
          cmd[0] = new Integer(CommandThread.SEARCH);
          cmd[1] = new Double(az_delta);
          cmd[2] = new Double(alt_delta);
      this.doThreadTransaction( cmd, blockingFlag );
   }


   /**
   *   Moves to a target within the given field angle.
   *   @param az_delta - azimuth delta.
   */ 
   public void search(double az_delta)
      throws TrackerException
   {
      // Same command id as the two-angle search, with only the azimuth delta sent.
      Object[] cmd = new Object[2];
          cmd[0] = new Integer(CommandThread.SEARCH);
          cmd[1] = new Double(az_delta);
      this.doThreadTransaction( cmd, blockingFlag );
   }


   /**
   * Executes a motor state change - motors on or off.
   * @param on Motors are turned on if true.
   */                    
   public void changeMotorState(boolean on)
      throws TrackerException
   {
      Object[] cmd = new Object[2];
          cmd[0] = new Integer(CommandThread.CHANGE_MOTOR_STATE);
          cmd[1] = new Boolean(on);
      // Always waits for the reply regardless of blockingFlag, so an error in the reply is thrown
      // here.
      this.doThreadTransaction( cmd, true );
   }


   /**
   *Executes a command to change the state of the tracking.
   * @param on Tracking is turned on if true.
   */                    
   public void changeTrackingState(boolean on)
      throws TrackerException
   {
      Object[] cmd = new Object[2];
          cmd[0] = new Integer(CommandThread.CHANGE_TRACKING_STATE);
          cmd[1] = new Boolean(on);
      this.doThreadTransaction( cmd, true );
   }

   /**
   * Changes the distance measure mode.
   */     
   public void changeDistanceMeasureMode(DistanceMode newMode)
      throws TrackerException
   {
      Object[] cmd = new Object[2];
          cmd[0] = new Integer(CommandThread.CHANGE_DISTANCE_MEASURE_MODE);
          cmd[1] = newMode;
      this.doThreadTransaction( cmd, true );
   }

      
   /**
   * Changes the target type.
   */                    
   public void changeTargetType(TargetType newType)
      throws TrackerException
   {
      Object[] cmd = new Object[2];
          cmd[0] = new Integer(CommandThread.CHANGE_TARGET_TYPE);
          cmd[1] = newType;
      this.doThreadTransaction( cmd, true );
   }

   
   /**
   *   The Abort command stops all currently commanded movements.
   */
   public void abort()
   {
   // Goes to trackerMgr directly, not through the gate, so it is not refused while another
   // transaction runs or another thread holds exclusive access.
   trackerMgr.abort();
   }
   


   /**
   *   Returns the sample rate used.
   */
   public int sampleRate() 
      throws TrackerException
   {
      Object[] cmd = new Object[1];
          cmd[0] = new Integer(CommandThread.SAMPLE_RATE);
      // The reply is always awaited, and its first slot must be an Integer.
      return ((Integer)doThreadTransaction(cmd, true)[0]).intValue();
   }


   /**
   *   The <strong>startMeasurePoint</strong> command starts the reporting of position
   *   measurements. The currently specified
   *   setBlocking and setEventRate commands determine whether this
   *   command will return control to the caller immediately or not. 
   *    
   *   @param cfg MeasureCfg controls the characteristics of the measurements
   *   returned using the readXXX and MeasureListener interfaces.
   */ 
   public void startMeasurePoint(MeasureCfg cfg)
      throws TrackerException
   {
      // Point and data measurements share one foreground slot, so either kind running refuses a
      // new start.
      if (trackerMgr.measureInProgress() )
         throw new InterfaceBusyException("Measurement in progress");
  
      Object[] cmd = new Object[4];
          cmd[0] = new Integer(CommandThread.START_MEASURE);
          cmd[1] = new Integer(CommandThread.POINT_MEASUREMENT); // single point
          // The rate is copied into the command at start. setMeasureEventRate is refused while a
          // measurement runs, so the rate stays fixed until the stop.
          cmd[2] = new Integer(measureEventRate);
          cmd[3] = cfg;
      this.doThreadTransaction( cmd, blockingFlag );
   }


   /**
   *   Stops the reporting of single point measurements. 
   */
   public void stopMeasurePoint()  
      throws TrackerException
   {
      // If not measuring, no need to stop
      if (!trackerMgr.measureInProgress() )
         return; 
         
      // Make sure a point measurement is in progress
      if (!trackerMgr.measureInProgress(CommandThread.POINT_MEASUREMENT))
         throw new MeasureTypeException();

      // The checks above make the stop quiet when nothing runs. A running data measurement instead
      // raises MeasureTypeException, so the point call never stops it.
      Object[] cmd = new Object[2];
          cmd[0] = new Integer(CommandThread.STOP_MEASURE);
          cmd[1] = new Integer(CommandThread.POINT_MEASUREMENT); // single point
      this.doThreadTransaction( cmd, blockingFlag );
   } 


   /**
   *   Returns control to the caller only when there enough measurements
   *   available or immediately if non-blocking mode. 
   *   @param numRequested Indicates how many records are requested
   */
   public MeasurePointData[] readMeasurePointData(int numRequested)
      throws TrackerException
   {
      MeasurePointData[] data = null;
      // In non-blocking mode the read is refused with NoDataAvailableException unless numRequested
      // records are already queued. In blocking mode it is passed to trackerMgr whatever the
      // queued count. Only a running point measurement qualifies, and a read IOException also
      // becomes NoDataAvailableException.
      if (trackerMgr.measureInProgress(CommandThread.POINT_MEASUREMENT) &&
         (blockingFlag || trackerMgr.measureRecordsAvailable() >= numRequested))
         try {
            data = trackerMgr.readMeasurePointData(numRequested);
         }
         catch(IOException e) {           
            throw new NoDataAvailableException();
         }
      else
         throw new NoDataAvailableException();
      return data;
   }
   

   /**
   *   Returns the state of measurement reporting. 
   *   @return <em>true</em> means measurements in progress.
   */
   public boolean measureInProgress()
      throws TrackerException
   {
      return trackerMgr.measureInProgress();
   }
   
  

   /**
   *   Calls the readMeasurePointData command with <strong>numRequested=1</strong>.
   */
   public MeasurePointData readMeasurePointData()
      throws TrackerException
   {
      // Fails under the same conditions as the array form and returns its first record.
      return (readMeasurePointData(1))[0];
   }



   /**
   *   Starts the Backgound reporting of single point measurements. 
   *   @see #startMeasurePoint(MeasureCfg)
   *   @param cfg MeasureCfg
   */
   public void startBkndMeasurePoint(MeasureCfg cfg) 
      throws TrackerException
   {
      // Only a running background measurement refuses this start; a foreground one does not.
      if (trackerMgr.bkndMeasureInProgress())
         throw new InterfaceBusyException("Background measurement in progress");

      Object[] cmd = new Object[4];
          cmd[0] = new Integer(CommandThread.START_BKND_MEASURE);
          cmd[1] = new Integer(CommandThread.POINT_MEASUREMENT); // single point
          cmd[2] = new Integer(bkndMeasureEventRate);
          cmd[3] = cfg;
      // The start command itself waits according to blockingFlag; bkndMeasureBlockingFlag affects
      // only the reads.
      this.doThreadTransaction( cmd, blockingFlag );
   }


   /**
   *   Stops the background reporting of single point measurements. 
   */
   public void stopBkndMeasurePoint()
      throws TrackerException
   {
      // If not measuring, no need to stop
      if (!trackerMgr.bkndMeasureInProgress())  
         return;
         
      // Make sure a point measurement is in progress
      if (!trackerMgr.bkndMeasureInProgress(CommandThread.POINT_MEASUREMENT))
         throw new MeasureTypeException();
         
      Object[] cmd = new Object[2];
          cmd[0] = new Integer(CommandThread.STOP_BKND_MEASURE);
          cmd[1] = new Integer(CommandThread.POINT_MEASUREMENT); // single point
      this.doThreadTransaction( cmd, blockingFlag );
   }


   /**
   *   Returns control until sufficient Background measurements are available.
   *   Returns immediately if there are sufficient measurements, whether flag is
   *   true or not. 
   *   @param numRequested Indicates how many records are requested from
   *   a background operation. 
   */
   public MeasurePointData[] readBkndMeasurePointData(int numRequested)
      throws TrackerException
   {
      MeasurePointData[] data = null;
      // Uses bkndMeasureBlockingFlag, not blockingFlag, so background reads can block while
      // foreground commands return immediately.
      if (trackerMgr.bkndMeasureInProgress(CommandThread.POINT_MEASUREMENT) &&
         (bkndMeasureBlockingFlag || trackerMgr.bkndMeasureRecordsAvailable() >= numRequested))
         try {
            data = trackerMgr.readBkndMeasurePointData(numRequested);
         }
         catch(IOException e) {           
            throw new NoDataAvailableException();
         }
      else
         throw new NoDataAvailableException();
      return data;
   }



   /**
   *   Calls the readBkndMeasurePointData command with <strong>numRequested=1</strong>.
   */
   public MeasurePointData readBkndMeasurePointData()
      throws TrackerException
   {
      return (readBkndMeasurePointData(1))[0];
   }



   /**
   * 
   *   Returns true if a background measurement is in progress.
   */
   public boolean bkndMeasureInProgress() 
      throws TrackerException
   {
      return trackerMgr.bkndMeasureInProgress();
   }
   


   /**
   * Starts the asycnhronous two-class data request thread. If it is 
   * already started an exception is thrown.
   */
   public void startAsync()
      throws TrackerException
   {
      // This check runs before the gate, so a second start fails with AsyncAlreadyStartedException
      // rather than InterfaceBusyException.
      if (trackerMgr.asyncRunning())
         throw new AsyncAlreadyStartedException();
         
      Object[] cmd = new Object[1];
          cmd[0] = new Integer(CommandThread.START_ASYNC);
      this.doThreadTransaction( cmd, true );
   }

   /**
   * Stops the asycnhronous two-class data request thread.
   */
   public void stopAsync()
      throws TrackerException
   {
      // Stopping when nothing runs returns without sending a command.
      if (!trackerMgr.asyncRunning())
         return;
         
      Object[] cmd = new Object[1];
          cmd[0] = new Integer(CommandThread.STOP_ASYNC);
      this.doThreadTransaction( cmd,  true );
   }
   

   /**
   * Returns true if asynchronous two-class data requests are running, 
   * false if they are not.  
   */
   public boolean asyncStarted() 
      throws TrackerException
   {
      return trackerMgr.asyncRunning();
   }




   /** 
   *  Retrieves an array containing a history of diagnostic codes.
   */
   public Diagnostic[] diagnosticHistory()
      throws TrackerException
   {
   	  Object[] cmd = new Object[1];
          cmd[0] = new Integer(CommandThread.DIAGNOSTIC_HISTORY);
      
      // In non-blocking mode no reply is awaited and null is returned;
      // readBufferedDiagnosticHistory collects the reply later by command id 35.
      Object[] reply = this.doThreadTransaction(cmd, blockingFlag);
      if(null != reply)
    	  return (Diagnostic[])reply[0];
      else
    	  return null;
   }




   /** 
   *  Reads the tracker's buffer for diagnostic history.  This method
   *  provides the means to process diagnostics that were sent previous
   *  to the current moment.
   */
   public Diagnostic[] readBufferedDiagnosticHistory()
      throws TrackerException
   {
      Object[] reply;
      // Does not pass the gate. A missing reply, or an exception stored as the reply, becomes
      // NoDataAvailableException.
      try { reply = trackerMgr.ReceiveSpecificResponse(CommandThread.DIAGNOSTIC_HISTORY);
            if(null == reply || reply[0] instanceof java.lang.Exception)
               throw new NoDataAvailableException();
      }
      catch(IOException e)
      { throw new TrackerException("IO Exception reading diagnostic history"); }
      return (Diagnostic[])reply[0];
   }




   /** 
   *  Retrieves an array containing a history of status information.
   */
   public Status[] statusHistory()
      throws TrackerException
   {
   	  Object[] cmd = new Object[1];
          cmd[0] = new Integer(CommandThread.STATUS_HISTORY);
      
      // null in non-blocking mode; readBufferedStatusHistory collects the reply later by command
      // id 37.
      Object[] reply = this.doThreadTransaction(cmd, blockingFlag);
      if(null != reply)
    	  return (Status[])reply[0];
      else
    	  return null;
   }




   /** 
   *  Reads the tracker's buffer for status history.  This method
   *  provides the means to process status information that was sent previous
   *  to the current moment.
   */
   public Status[] readBufferedStatusHistory()
      throws TrackerException
   {
      Object[] reply;
      try { reply = trackerMgr.ReceiveSpecificResponse(CommandThread.STATUS_HISTORY);
            if(null == reply || reply[0] instanceof java.lang.Exception)
               throw new NoDataAvailableException();
      }
      catch(IOException e)
      { throw new TrackerException("IO Exception reading status history"); }
      return (Status[])reply[0];
   }




   /** 
   *  Retrieves an array containing a history of alarm codes.
   */
   public Alarm[] alarmHistory()
      throws TrackerException
   {
   	  Object[] cmd = new Object[1];
          cmd[0] = new Integer(CommandThread.ALARM_HISTORY);
      
      // null in non-blocking mode; readBufferedAlarmHistory collects the reply later by command id
      // 36.
      Object[] reply = this.doThreadTransaction(cmd, blockingFlag);
      if(null != reply)
    	  return (Alarm[])reply[0];
      else
    	  return null;
   }




   /** 
   *  Reads the tracker's buffer for aram history.  This method
   *  provides the means to process alarm information that was sent previous
   *  to the current moment.
   */
   public Alarm[] readBufferedAlarmHistory()
      throws TrackerException
   {
      Object[] reply;
      try { reply = trackerMgr.ReceiveSpecificResponse(CommandThread.ALARM_HISTORY);
            if(null == reply || reply[0] instanceof java.lang.Exception)
               throw new NoDataAvailableException();
      }
      catch(IOException e)
      { throw new TrackerException("IO Exception reading alarm history"); }
      return (Alarm[])reply[0];
   }




   /** 
   *  Determines whether the instrument is connected.
   *  @return True if connected, false otherwise.
   */
   public boolean connected() 
      throws TrackerException
   {
      Object[] cmd = new Object[1];
          cmd[0] = new Integer(CommandThread.CHECK_CONNECTED);
      // Always waits for the reply, whatever blockingFlag says. A null reply array becomes
      // NoDataAvailableException instead of a default value.
      Object[] reply = this.doThreadTransaction(cmd, true);
      if(null != reply)
         return ((Boolean)reply[0]).booleanValue();
      else
         throw new NoDataAvailableException();
   }



   /** 
      Determines whether a target is present.
      @return True if present, false otherwise.   */
   public boolean targetPresent() 
      throws TrackerException
   {
      Object[] cmd = new Object[1];
          cmd[0] = new Integer(CommandThread.CHECK_TARGET_PRESENT);
      Object[] reply = this.doThreadTransaction(cmd, true);
      if(null != reply)
         return ((Boolean)reply[0]).booleanValue();
      else
         throw new NoDataAvailableException();
   
   }



   /** 
   *  Determines whether the current target location is valid.
   *  @return True if valid, and false otherwise.
   */
   public boolean targetLocationValid() 
      throws TrackerException
   {
      Object[] cmd = new Object[1];
          cmd[0] = new Integer(CommandThread.CHECK_TARGET_VALID);
      Object[] reply = this.doThreadTransaction(cmd, true);
      if(null != reply)
         return ((Boolean)reply[0]).booleanValue();
      else
         throw new NoDataAvailableException();
   }
   


   /** 
   *  Determines whether the tracker's motors are turned on.
   *  @return True if turned on, and false otherwise.
   */
   public boolean motorsOn() 
      throws TrackerException
   {
      Object[] cmd = new Object[1];
          cmd[0] = new Integer(CommandThread.CHECK_MOTORS_ON);
      Object[] reply = this.doThreadTransaction(cmd, true);
   
      if(null != reply)
         return((Boolean)reply[0]).booleanValue();
      else
         throw new NoDataAvailableException();
   }



   /** 
   *  Determines whether the tracker is in the initialized state.
   *  @return True if initialized, and false otherwise.
   */
   public boolean initialized() 
      throws TrackerException
   {
      return initialized(true);
   }
      


   /** 
   *  Determines whether the tracker is in the initialized state.
   *  @param findTarget Passed on with the request.
   *  @return True if initialized, and false otherwise.
   */
   public boolean initialized(boolean findTarget) 
      throws TrackerException
   {
      Object[] cmd = new Object[2];
          cmd[0] = new Integer(CommandThread.CHECK_INITIALIZED);
          cmd[1] = new Boolean(findTarget);
      // findTarget is sent with the query; the no-argument form sends true.
      Object[] reply = this.doThreadTransaction(cmd, true);
   
      if(null != reply)
         return ((Boolean)reply[0]).booleanValue();
      else
         throw new NoDataAvailableException();
   }



   /** 
   *  Determines whether tracking is turned on.
   *  @return True if tracking is on, and false otherwise.
   */
   public boolean trackingOn() 
      throws TrackerException
   {
      Object[] cmd = new Object[1];
          cmd[0] = new Integer(CommandThread.CHECK_TRACKING_ON);
      Object[] reply = this.doThreadTransaction(cmd, true);
   
      if(null != reply)
         return ((Boolean)reply[0]).booleanValue();
      else
         throw new NoDataAvailableException();
   }



   /** 
   *  Determines whether the instrument is an interferometer capable tracker.
   *  @return True if IFM, and false otherwise.
   */
   public boolean interferometerCapable() 
      throws TrackerException
   {
      Object[] cmd = new Object[1];
          cmd[0] = new Integer(CommandThread.CHECK_INTERFEROMETER_CAPABLE);
      Object[] reply = this.doThreadTransaction(cmd, true);
   
      if(null != reply)
         return ((Boolean)reply[0]).booleanValue();
      else
         throw new NoDataAvailableException();
   }


   /** 
   *  Determines whether the instrument is an ADM capable tracker.
   *  @return True if ADM, and false otherwise.
   */
   public boolean admCapable() 
      throws TrackerException
   {
      Object[] cmd = new Object[1];
          cmd[0] = new Integer(CommandThread.CHECK_ADM_CAPABLE);
      Object[] reply = this.doThreadTransaction(cmd, true);
   
      if(null != reply)
         return ((Boolean)reply[0]).booleanValue();
      else
         throw new NoDataAvailableException();
   }




   /** 
   * Determines whether the tracker has an ADM distance meter, but not IFM. 
   * @return True if ADM only tracker, and false otherwise. 
   */
   public boolean admOnlyCapable() 
   {
     // Answered by trackerIntf directly, without the gate or the command thread, so it is not
     // refused during a transaction or during another thread's exclusive access.
     return trackerIntf.admOnlyCapable();

   }
   
   



   /** 
   * Determines whether the instrument is a level capable tracker.
   * @return True if level capable, and false otherwise. 
   */
   public boolean levelCapable() 
      throws TrackerException
   {
      Object[] cmd = new Object[1];
          cmd[0] = new Integer(CommandThread.CHECK_LEVEL_CAPABLE);
      Object[] reply = this.doThreadTransaction(cmd, true);
   
      if(null != reply)
         return ((Boolean)reply[0]).booleanValue();
      else
         throw new NoDataAvailableException();
   }


   /** 
   * Retrieves the distance measure mode.
   * @see #changeDistanceMeasureMode(DistanceMode)
   * @return The DistanceMode enum.
   */
   public DistanceMode distanceMeasureMode() 
      throws TrackerException
   {
      Object[] cmd = new Object[1];
          cmd[0] = new Integer(CommandThread.GET_DISTANCE_MODE);
      Object[] reply = this.doThreadTransaction(cmd, true);
   
      if(null != reply)
         return (DistanceMode)reply[0];
      else
         throw new NoDataAvailableException();
   }
   

   /** 
   * Retrieves the target type.
   * @see #changeTargetType(TargetType)
   * @return The TargetType enum.
   */
   public TargetType targetType() 
      throws TrackerException
   {
      Object[] cmd = new Object[1];
          cmd[0] = new Integer(CommandThread.GET_TARGET_TYPE);
      Object[] reply = this.doThreadTransaction(cmd, true);
   
      if(null != reply)
         return (TargetType)reply[0];
      else
         throw new NoDataAvailableException();
   }


   /** 
   * Returns true if the tracker is in the backsight orientation.
   * @return backsight position
   */
   public boolean backsightOrientation() 
      throws TrackerException
   {
      Object[] cmd = new Object[1];
          cmd[0] = new Integer(CommandThread.CHECK_BACKSIGHT_ORIENTATION);
      Object[] reply = this.doThreadTransaction(cmd, true);
   
      if(null != reply)
         return ((Boolean)reply[0]).booleanValue();
      else
         throw new NoDataAvailableException();
   }




   /** 
   * Tracker command that initiates a level measurement.
   */
   public LevelData measureLevel() 
      throws TrackerException
   {
      Object[] cmd = new Object[1];
          cmd[0] = new Integer(CommandThread.MEASURE_LEVEL);
      // null in non-blocking mode; readBufferedLevel collects the reply later by the same command
      // id.
      Object[] reply = this.doThreadTransaction(cmd, blockingFlag);
   
      if(null != reply)
         return (LevelData)reply[0];
      else
         return null;
   }
   
   

   /** 
   * Returns level data.
   * 
   */
   public LevelData readBufferedLevel() 
      throws TrackerException
   {
      Object[] reply;
      try{ reply = trackerMgr.ReceiveSpecificResponse(CommandThread.MEASURE_LEVEL);
         if((null == reply) || (reply[0] instanceof java.lang.Exception))
            throw new NoDataAvailableException();
      }
      catch(IOException e)
         { throw new TrackerException("IO Exception reading buffered level data"); }
      return (LevelData)reply[0];
   }
   

   /** 
   * Measures the material temperature.
   * @return temperature data.
   */
   public MaterialTemperatureData measureMaterialTemperature() 
      throws TrackerException
   {
      Object[] cmd = new Object[1];
          cmd[0] = new Integer(CommandThread.MEASURE_MATERIAL_TEMPERATURE);
      // null in non-blocking mode; readBufferedMaterialTemperature collects the reply later by
      // command id 18.
      Object[] reply = this.doThreadTransaction(cmd, blockingFlag);
   
      if(null != reply)
         return (MaterialTemperatureData)reply[0];
      else
         return null;
   }
   
   

   /** 
   * Returns the temperature measured previously.
   * @return temperature data.
   */
   public MaterialTemperatureData readBufferedMaterialTemperature() 
      throws TrackerException
   {
      Object[] reply;
      try { reply = trackerMgr.ReceiveSpecificResponse(CommandThread.MEASURE_MATERIAL_TEMPERATURE);
         if((null == reply) || (reply[0] instanceof java.lang.Exception))
            throw new NoDataAvailableException();
      }
      catch(IOException e)
         { throw new TrackerException("IO Exception reading buffered material temperature."); }
      return (MaterialTemperatureData)reply[0];
   }
   





         
   /** 
   * Returns a String array of available applications. 
   */
   public String[] availableApplications() 
      throws TrackerException
   {
      return trackerMgr.availableApplications();
   }



   /** 
   * Starts a specific application frame.
   * @param appName Name of application requested.
   * @param args String containing application-specific command line 
   * arguments.
   */     
   public void startApplicationFrame(String appName, String args) 
      throws TrackerException
   {
      startApplicationFrame(appName, args, false);
   }



   /** 
   * Starts a specific application frame that always stays on top
   * of the other windows.
   * @param appName Name of application requested.
   * @param args String containing application-specific command line 
   * arguments.
   */  
   public void startApplicationFrameAlwaysOnTop(String appName, String args) 
      throws TrackerException
   {
      startApplicationFrame(appName, args, true);
   }



   /** 
   * Starts a specific application frame, with or without the always on
   * top option. 
   * @param appName Name of application requested.
   * @param args String containing application-specific command line 
   * arguments.
   * @param alwaysOnTop Keeps the application on top of all other windows 
   * if true.
   */
   private void startApplicationFrame(String appName, String args, 
                                      boolean alwaysOnTop)
      throws TrackerException
   {
      Object[] cmd = new Object[5];
          cmd[0] = new Integer(CommandThread.START_APPLICATION);
          cmd[1] = appName;
          cmd[2] = args;
          cmd[3] = this;
          cmd[4] = new Boolean(alwaysOnTop);
      // In non-blocking mode no result comes back, trackerApp is left as it was and no stability
      // wait happens.
      Object[] result = this.doThreadTransaction( cmd, blockingFlag );
   
      //  Remember the no-UI self compensation application so that it
      //  can be aborted later
      if(blockingFlag && null != result)
      {
         // The no-UI self compensation run is recognised by the app name "compit" and the exact
         // argument string, both compared ignoring case. Only then is the app kept for
         // abortNoUISelfCompensation; any other blocking start resets trackerApp to null.
         if(appName.equalsIgnoreCase("compit") && 
            args.equalsIgnoreCase(NO_UI_SELF_COMP_COMPIT_PARAMS))
         {
            trackerApp = (TrackerApp)result[0];
            System.out.println("\n\n\n \tTrackerApp = " + trackerApp + "\n\n\n");
            // Start time in whole seconds; abortNoUISelfCompensation measures its minimum delay
            // from here.
            startingTimeForNoUISelfComp = System.currentTimeMillis()/1000;
         }
         else
            trackerApp = null;

         // A blocking start returns only after trackerMgr has reported the application stable.
         trackerMgr.waitUntilApplicationStable( (TrackerApp)result[0] );
      }
   }



   /** 
   * Starts a specific application as required.  */ 
   public void startApplication(String appName, String args, JFrame f, 
                                JComponent jc, int index) 
      throws TrackerException
   {
      Object[] cmd = new Object[7];
          cmd[0] = new Integer(CommandThread.START_APPLICATION);
          cmd[1] = appName;
          cmd[2] = args;
          cmd[3] = this;
          cmd[4] = f;
          cmd[5] = jc;
          cmd[6] = new Integer(index);
      Object[] result = this.doThreadTransaction( cmd, blockingFlag );
   
      if(blockingFlag && null != result)
      {
         // Same stability wait as startApplicationFrame, without recording the application.
         trackerMgr.waitUntilApplicationStable( (TrackerApp)result[0] );
      }
   }


  
   
   public void modifyApplication(String application, String message) 
      throws TrackerException
   {
      // Passed straight to trackerMgr, outside the gate.
      trackerMgr.modifyApplication(application, message);
   
   }


   
   
   /** 
   * Stops a specific application.
   * 
   */
   public void stopApplicationFrame(String application) 
      throws TrackerException
   {
      stopApplication(application);
   }
   
   
   
   
   /** 
   * Stops a specific application.
   * @param appName String specifying the application previously requested.
   */
   public void stopApplication(String appName) 
      throws TrackerException
   {
      // The one-argument form always forces the kill.
      stopApplication(appName, true);
   }
   
   
   /** 
   * Returns a String array of started applications. 
   */
   public String[] startedApplications() 
      throws TrackerException
   {
      return trackerMgr.startedApplications();
   }
   


   /**
   * Adds a CommandCompleteListener. 
   */
   public void addCommandCompleteListener(CommandCompleteListener l) 
   {
      // Not synchronized, so unlike the measure listener registrations it is not held up by the
      // monitor.
      trackerMgr.addCommandCompleteListener(l);
   }


   /**
   * Removes a CommandCompleteListener. 
   */
   public void removeCommandCompleteListener(CommandCompleteListener l) 
   {
      trackerMgr.removeCommandCompleteListener(l);
   }


   /**
   * Adds a ConnectListener.
   */
   public void addConnectListener(ConnectListener l) 
   {
      trackerMgr.addConnectListener(l);
   }

   /**
   * Removes a ConnectListener.
   */
   public void removeConnectListener(ConnectListener l) 
   {
      trackerMgr.removeConnectListener(l);
   }






   /** 
   * Synchronously adds a listener for measure data events.  */ 
   synchronized public void addMeasureDataListener(MeasureDataListener l) 
   {
      // Synchronized on the Tracker, so it waits while another thread holds the monitor, for
      // example during the round trip in setExclusiveAccess.
      trackerMgr.addMeasureDataListener(l);
   }



   /** 
   * Removes a measure data event listener, synchronously.  */ 
   synchronized public void removeMeasureDataListener(MeasureDataListener l) 
   {
      trackerMgr.removeMeasureDataListener(l);
   }




   /**
   * Synchronously adds a listener for background measure data events. */
   synchronized public void addBkndMeasureDataListener(BkndMeasureDataListener l) 
   {
      trackerMgr.addBkndMeasureDataListener(l);
   }




   /** 
   * Removes a background measure data listener, synchronously.  */
   synchronized public void removeBkndMeasureDataListener(BkndMeasureDataListener l) 
   {
      trackerMgr.removeBkndMeasureDataListener(l);
   }





   /** 
   * Synchronously adds a listener for factory background measure data events.  */ 
   synchronized public void addFactoryBkndMeasureDataListener
                                            (FactoryBkndMeasureDataListener l) 
   {
      trackerMgr.addFactoryBkndMeasureDataListener(l);
   }



   /** 
   * Removes a factory background measure data event listener, synchronously.  */ 
   synchronized public void removeFactoryBkndMeasureDataListener
                                               (FactoryBkndMeasureDataListener l) 
   {
      trackerMgr.removeFactoryBkndMeasureDataListener(l);
   }






/** 
* Synchronously adds a two-class DiagnosticListener.  */
synchronized public void addDiagnosticListener(DiagnosticListener l) 
{
   trackerMgr.addDiagnosticListener(l);
}




/** 
* Removes a two-class diagnostic event listener, synchronously.  */
synchronized public void removeDiagnosticListener(DiagnosticListener l) 
{
   trackerMgr.removeDiagnosticListener(l);
}





           

/** 
* Synchronously adds a two-class StatusListener.  */
synchronized public void addStatusListener(StatusListener l) 
{
   trackerMgr.addStatusListener(l);
}




/** 
* Removes a two-class status event listener, synchronously.  */
synchronized public void removeStatusListener(StatusListener l) 
{
   trackerMgr.removeStatusListener(l);
}





              

/** 
* Synchronously adds a two-class AlarmListener.  */
synchronized public void addAlarmListener(AlarmListener l) 
{
   trackerMgr.addAlarmListener(l);
}




/** 
* Removes a two-class alarm event listener, synchronously.  */
synchronized public void removeAlarmListener(AlarmListener l) 
{
   trackerMgr.removeAlarmListener(l);
}



   
          
          

/** 
   * Synchronously adds a listener for change events.  */ 
   synchronized public void addChangeListener(ChangeListener l) 
   {
      trackerMgr.addChangeListener(l); 
   }


   /** 
   * Removes a change event listener, synchronously.  */ 
   synchronized public void removeChangeListener(ChangeListener l)
   {
      trackerMgr.removeChangeListener(l); 
   }




   /** 
   * Synchronously adds a listener for Busy events.  */ 
   synchronized public void addBusyListener(BusyListener l) 
   {
      trackerMgr.addBusyListener(l); 
   }


   /** 
   * Removes a Busy event listener, synchronously.  */ 
   synchronized public void removeBusyListener(BusyListener l) 
   {
      trackerMgr.removeBusyListener(l); 
   }




   /** 
   * Synchronously adds a listener for Application events.  */ 
   synchronized public void addApplicationListener(ApplicationListener l) 
   {
      trackerMgr.addApplicationListener(l); 
   }


   /** 
   * Removes an Application listener, synchronously.  */ 
   synchronized public void removeApplicationListener(ApplicationListener l)
   {
      trackerMgr.removeApplicationListener(l); 
   }

      
       



   /**
   * Sends a command to a remote device. The target String identifies the
   * destination device, and command specifies a command understood by
   * that device.
   * @param target String
   * @param command int
   */
   public void command(String target, int command) 
      throws TrackerException
   {
      Object[] cmd = new Object[3];
          cmd[0] = new Integer(CommandThread.GENERAL_COMMAND);
          cmd[1] = target;
          cmd[2] = new Integer(command);
      this.doThreadTransaction( cmd, blockingFlag );   
   }


   
   
   /**
   *   Used to send data to the tracker. The tag list and data list
   *   must be of the same size.
   */
   public void writeOneTimeData(DataTag[] tags, Object data[])
      throws TrackerException
   {
      // Both arrays must be non-null and of equal length; each tag pairs with the data at the same
      // index.
      if (tags.length != data.length)
         throw new IllegalArgumentException(
                   "Tag list and data list must be same size.");
         
      Object[] cmd = new Object[3];
          cmd[0] = new Integer(CommandThread.WRITE_ONE_TIME_DATA);
          cmd[1] = tags;
          cmd[2] = data;
      this.doThreadTransaction( cmd, blockingFlag );
   }


   /**
   *   Retrieves data objects for the given tags.
   */
   public Object[] readOneTimeData(DataTag[] items)
      throws TrackerException
   { 
      Object[] ret = null;
   
      Object[] cmd = new Object[2];
          cmd[0] = new Integer(CommandThread.READ_ONE_TIME_DATA);
          cmd[1] = items;
      Object[] reply = this.doThreadTransaction(cmd, blockingFlag);
   
      if(null != reply)
         ret = (Object[])reply[0];
      // null in non-blocking mode; readBufferedOneTimeData collects the reply later by command id
      // 8.
      return ret;
   }
   
   
   
   /**
   * Returns buffered data.
   */
   public Object[] readBufferedOneTimeData(DataTag[] items)
                    throws TrackerException
   {
      Object[] reply;
      try { reply = trackerMgr.ReceiveSpecificResponse(CommandThread.READ_ONE_TIME_DATA);
            if(null == reply || reply[0] instanceof java.lang.Exception)
               throw new NoDataAvailableException();
      }
      catch(IOException e)
      { throw new TrackerException("IO Exception reading buffered one time  data");} 
      return (Object[])reply[0];
   }
   




   /** 
   *  Starts a measurement operation that retrieves the requested data. <P>
   *  @param dataItems Data requested.
   */
   public void startMeasure(MeasureCfg cfg, DataTag[] dataItems) 
      throws TrackerException
   {
      if (trackerMgr.measureInProgress() )
         throw new InterfaceBusyException("Measurement in progress");
      
      Object[] cmd = new Object[5];
          cmd[0] = new Integer(CommandThread.START_MEASURE);
          cmd[1] = new Integer(CommandThread.GENERAL_MEASUREMENT); // measure
          cmd[2] = new Integer(measureEventRate);
          cmd[3] = cfg;
          cmd[4] = dataItems;
      this.doThreadTransaction( cmd, blockingFlag );
   }


   /** 
   *  Stops an active measurement operation.  
   *  If none is active, no action is taken and no exception is thrown. 
   */
   public void stopMeasure()
      throws TrackerException
   { 
      if (!trackerMgr.measureInProgress() )
         return; 
         
      if (!trackerMgr.measureInProgress(CommandThread.GENERAL_MEASUREMENT))
         throw new MeasureTypeException();
      
      Object[] cmd = new Object[2];
          cmd[0] = new Integer(CommandThread.STOP_MEASURE);
          cmd[1] = new Integer(CommandThread.GENERAL_MEASUREMENT); // measure
      this.doThreadTransaction( cmd, blockingFlag );
   }

    
   /**
   *   Retrieves the measured data requested using startMeasure.
   *   Returns control only when there are numRequested MeasureData 
   *   objects available or immediately if non-blocking mode.
   */
   public MeasureData[] readMeasureData(int numRequested)
      throws TrackerException
   {
      MeasureData[] data = null;
      if (trackerMgr.measureInProgress(CommandThread.GENERAL_MEASUREMENT) && 
         (blockingFlag || trackerMgr.measureRecordsAvailable() >= numRequested))
         try {
            data = trackerMgr.readMeasureData(numRequested);
         }
         catch(IOException e) {           
            throw new NoDataAvailableException();
         }
      else
         throw new NoDataAvailableException();
      return data;
   }




   /** 
   *  Starts a background measurement operation that retrieves the
   *  requested data. <P>
   *  @param cfg MeasureCfg
   *  @param dataItems Data requested.
   */
   public void startBkndMeasure( MeasureCfg cfg, DataTag[] dataItems) 
      throws TrackerException
   {
      if (trackerMgr.bkndMeasureInProgress())
         throw new InterfaceBusyException("Background measurement in progress");
      
      Object[] cmd = new Object[5];
          cmd[0] = new Integer(CommandThread.START_BKND_MEASURE);
          cmd[1] = new Integer(CommandThread.GENERAL_MEASUREMENT); // measure
          cmd[2] = new Integer(bkndMeasureEventRate);
          cmd[3] = cfg;
          cmd[4] = dataItems;
      this.doThreadTransaction( cmd, blockingFlag );
   }




   /** 
   *  Stops an active background measurement operation.  
   *  If none is active, no action is taken and no exception is thrown. 
   */
   public void stopBkndMeasure()
      throws TrackerException
   { 
      if (!trackerMgr.bkndMeasureInProgress())
         return; 
      
      // A background point measurement is not stopped by this call; it raises MeasureTypeException
      // instead.
      if (!trackerMgr.bkndMeasureInProgress(CommandThread.GENERAL_MEASUREMENT))
         throw new MeasureTypeException();
         
      Object[] cmd = new Object[2];
          cmd[0] = new Integer(CommandThread.STOP_BKND_MEASURE);
          cmd[1] = new Integer(CommandThread.GENERAL_MEASUREMENT); // measure
      this.doThreadTransaction( cmd, blockingFlag );
   }




   /**
   *   Retrieves the measured data requested using startBkndMeasure.
   *   Returns control only when there are numRequested MeasureData 
   *   objects available or immediately if non-blocking mode.
   */
   public MeasureData[] readBkndMeasureData(int numRequested)
      throws TrackerException
   {
      MeasureData[] data = null;
      // Requires a background data measurement; a running background point measurement makes this
      // read fail.
      if (trackerMgr.bkndMeasureInProgress(CommandThread.GENERAL_MEASUREMENT) && 
         (bkndMeasureBlockingFlag || trackerMgr.bkndMeasureRecordsAvailable() >= numRequested))
         try {
            data = trackerMgr.readBkndMeasureData(numRequested);
         }
         catch(IOException e) {           
            throw new NoDataAvailableException();
         }
      else
         throw new NoDataAvailableException();
      return data;
   }





   /** 
   * Starts the factory background measurement reporting of single points. 
   * @see #startBkndMeasurePoint(MeasureCfg)
   * @param cfg MeasureCfg
   */
   public void startFactoryBkndMeasurePoint(MeasureCfg cfg) 
      throws TrackerException
   {
      if (trackerMgr.factoryBkndMeasureInProgress())
         throw new InterfaceBusyException("Factory background measurement in progress");

      Object[] cmd = new Object[4];
          cmd[0] = new Integer(CommandThread.START_FACTORY_BKND_MEASURE);
          cmd[1] = new Integer(CommandThread.POINT_MEASUREMENT); // single point
          cmd[2] = new Integer(factoryBkndMeasureEventRate);
          cmd[3] = cfg;
      this.doThreadTransaction( cmd, blockingFlag );
   }



   /**
   * Stops the factory background reporting of single point measurements. 
   */
   public void stopFactoryBkndMeasurePoint()
      throws TrackerException
   {
      // If not measuring, no need to stop
      if (!trackerMgr.factoryBkndMeasureInProgress())  
         return;
         
      // Make sure a point measurement is in progress
      if (!trackerMgr.factoryBkndMeasureInProgress(CommandThread.POINT_MEASUREMENT))
         throw new MeasureTypeException();

      Object[] cmd = new Object[2];
          cmd[0] = new Integer(CommandThread.STOP_FACTORY_BKND_MEASURE);
          cmd[1] = new Integer(CommandThread.POINT_MEASUREMENT); // single point
      this.doThreadTransaction( cmd, blockingFlag );
   }


   /**
   *   Returns control until sufficient background measurements are available.
   *   Returns immediately if there are sufficient measurements, whether flag 
   *   is true or not.
   */
   public MeasurePointData[] readFactoryBkndMeasurePointData(int numRequested)
      throws TrackerException
   {
      MeasurePointData[] data = null;
      // Uses factoryBkndMeasureBlockingFlag and requires a factory point measurement to be
      // running.
      if (trackerMgr.factoryBkndMeasureInProgress(CommandThread.POINT_MEASUREMENT) &&
         (factoryBkndMeasureBlockingFlag || 
          trackerMgr.factoryBkndMeasureRecordsAvailable() >= numRequested))
      {
         try {
            data = trackerMgr.readFactoryBkndMeasurePointData(numRequested);
         }
         catch(IOException e) {           
            throw new NoDataAvailableException();
            }
         }
      else
         throw new NoDataAvailableException();
      return data;
   }


   /**
   *   Calls readFactoryBkndMeasurePointData command with numRequested=1.
   */
   public MeasurePointData readFactoryBkndMeasurePointData()
      throws TrackerException
   {
      return (readFactoryBkndMeasurePointData(1))[0];
   }



   /** 
   *  Returns true if a factory background measurement is in progress.
   */
   public boolean factoryBkndMeasureInProgress() 
      throws TrackerException
   {
      return trackerMgr.factoryBkndMeasureInProgress();
   }



   /** 
   *  Starts a factory background measurement operation that retrieves
   *  the requested data. <P>
   *  @param cfg MeasureCfg
   *  @param dataItems Data requested.
   */
   public void startFactoryBkndMeasure( MeasureCfg cfg, DataTag[] dataItems) 
      throws TrackerException
   {
      if (trackerMgr.factoryBkndMeasureInProgress())
         throw new InterfaceBusyException("Factory background measurement in progress");
      
      Object[] cmd = new Object[5];
          cmd[0] = new Integer(CommandThread.START_FACTORY_BKND_MEASURE);
          cmd[1] = new Integer(CommandThread.GENERAL_MEASUREMENT); // measure
          cmd[2] = new Integer(factoryBkndMeasureEventRate);
          cmd[3] = cfg;
          cmd[4] = dataItems;
      this.doThreadTransaction( cmd, blockingFlag );
   }



   /** 
   *  Stops an active factory background measurement operation.  
   *  If none is active, no action is taken and no exception is thrown. 
   */
   public void stopFactoryBkndMeasure()
      throws TrackerException
   { 
      if (!trackerMgr.factoryBkndMeasureInProgress())
         return; 
      
      if (!trackerMgr.factoryBkndMeasureInProgress(CommandThread.GENERAL_MEASUREMENT))
         throw new MeasureTypeException();
      
      Object[] cmd = new Object[2];
          cmd[0] = new Integer(CommandThread.STOP_FACTORY_BKND_MEASURE);
          cmd[1] = new Integer(CommandThread.GENERAL_MEASUREMENT); // measure
      this.doThreadTransaction( cmd, blockingFlag );
   }




   /**
   *   Retrieves the measured data requested using startFactoryBkndMeasure.
   *   Returns control only when there are numRequested MeasureData 
   *   objects available or immediately if non-blocking mode.
   */
   public MeasureData[] readFactoryBkndMeasureData(int numRequested)
      throws TrackerException
   {
      MeasureData[] data = null;
      // Requires a factory data measurement; a running factory point measurement makes this read
      // fail.
      if (trackerMgr.factoryBkndMeasureInProgress(CommandThread.GENERAL_MEASUREMENT) && 
         (factoryBkndMeasureBlockingFlag || trackerMgr.factoryBkndMeasureRecordsAvailable() >= numRequested))
         try {
            data = trackerMgr.readFactoryBkndMeasureData(numRequested);
         }
         catch(IOException e) {           
            throw new NoDataAvailableException();
         }
      else
         throw new NoDataAvailableException();
      return data;
   } 




   /** 
      *  Transmits a file from the host to the tracker.
      *  @see #readFile(String, String)
      *  @param localfPath File specification on the host.  
      *  @param trackerfName Name of the file on the tracker.
      */
      public void writeFile(String localfPath, String trackerfName) 
         throws TrackerException
   {
      Object[] cmd = new Object[3];
          cmd[0] = new Integer(CommandThread.WRITE_FILE);
          cmd[1] = localfPath;
          cmd[2] = trackerfName;
      // Can be cancelled with writeFileAbort, which goes to trackerMgr outside the gate.
      this.doThreadTransaction( cmd, blockingFlag );
   }


   /** 
      *  Transmits a file from the tracker to the host.
      *  @see #writeFile(String, String)
      *  @param trackerfName File specification for tracker file.
      *  @param localfName File specification for host.
      */
   public void readFile(String trackerfName, String localfName) 
      throws TrackerException
   {
      Object[] cmd = new Object[3];
          cmd[0] = new Integer(CommandThread.READ_FILE);
          cmd[1] = localfName;
          cmd[2] = trackerfName;
      // Can be cancelled with readFileAbort, which goes to trackerMgr outside the gate.
      this.doThreadTransaction( cmd, blockingFlag );
   }
   




   /**
   *   Changes an alarm item.
   */
   public void changeAlarmCfg(int alarm, AlarmType newType) 
      throws TrackerException
   {
      Object[] cmd = new Object[3];
          cmd[0] = new Integer(CommandThread.SET_ALARM_CFG);
          cmd[1] = new Integer(alarm);
          cmd[2] = newType;
      // Always waits for the reply, so an error in the reply is thrown here.
      this.doThreadTransaction( cmd, true );
   }
   
   




   /**
   * Gets the alarm item type information.
   */
   public AlarmType alarmCfg(int item) 
      throws TrackerException
   {
      Object[] cmd = new Object[2];
          cmd[0] = new Integer(CommandThread.GET_ALARM_CFG);
          cmd[1] = new Integer(item);
      Object[] reply = this.doThreadTransaction(cmd, true);
      
      // null when no reply array comes back.
      if(null != reply)
         return (AlarmType)reply[0];
      else 
         return null;
   }
   


  

   /**
   * Method to retrieve the number of external temperature sensors supported by
   * the tracker.
   */
   public int numExternalTempSensors()
      throws TrackerException
   {
      Object[] cmd = new Object[1];
          cmd[0] = new Integer(CommandThread.GET_NUM_EXT_TEMP_SENSORS);
      Object[] reply = this.doThreadTransaction(cmd, true);
   
      // 0 when no reply array comes back.
      if(null != reply)
         return ((Integer)reply[0]).intValue();
      else
         return 0;
   }


   public ExtTempType externalTempType(int sensorIndex) 
      throws TrackerException
   {
      ExtTempType ret = null;
         Object[] cmd = new Object[2];
             cmd[0] = new Integer(CommandThread.GET_EXT_TEMP_TYPE);
             cmd[1] = new Integer(sensorIndex);
         Object[] reply = this.doThreadTransaction(cmd, true);
      
         if(null != reply)
            ret = (ExtTempType)reply[0];
      
      return ret;
   }


   public void changeExternalTempType(int sensorIndex, ExtTempType newType)
      throws TrackerException
   {
         Object[] cmd = new Object[3];
             cmd[0] = new Integer(CommandThread.SET_EXT_TEMP_TYPE);
             cmd[1] = new Integer(sensorIndex);
             cmd[2] = newType;
         this.doThreadTransaction( cmd, true );
   }


   public boolean externalTempTypeChangeable() 
      throws TrackerException
   {   
      Object[] cmd = new Object[3];
          cmd[0] = new Integer(CommandThread.CHECK_TEMP_CFG);
      Object[] reply = this.doThreadTransaction(cmd, true);
      if(null != reply)
         return ((Boolean)reply[0]).booleanValue();
      else
         throw new NoDataAvailableException();
   }


   public double measureExternalTempSensor(int sensorIndex) 
      throws TrackerException
   {
      double ret = 0.0;
         Object[] cmd = new Object[2];
             cmd[0] = new Integer(CommandThread.MEASURE_EXT_TEMPERATURE_SENSOR);
         cmd[1] = new Integer(sensorIndex);
         // Non-blocking mode returns 0.0, which cannot be told apart from a real reading.
         // readBufferedExternalTempSensor collects the reply later by command id 60.
         Object[] reply = this.doThreadTransaction(cmd, blockingFlag);
      
         if(null != reply)
            ret = ((Double)reply[0]).doubleValue();
      
      return ret;
   }



	/**
	* Returns buffered temperature sensor data.
	*/
	public double readBufferedExternalTempSensor()
		throws TrackerException
	{
		Object[] reply;
		try {	reply = trackerMgr.ReceiveSpecificResponse(CommandThread.MEASURE_EXT_TEMPERATURE_SENSOR);
				if((null == reply) || (reply[0] instanceof java.lang.Exception))
					throw new NoDataAvailableException();
		}
		catch(IOException e)
		{	throw new TrackerException("IO Exception reading buffered external temp sensor.");}
		return ((Double)reply[0]).doubleValue();
	}


	/**
	* Returns true if the current user is standard privilege, 
   * and false if not.
	* @return boolean to indicate if there are standard tracker privileges.
	*/
	public boolean standardPrivilege()
		throws TrackerException
	{
		Object[] cmd = new Object[1];
			cmd[0] = new Integer(CommandThread.CHECK_STANDARD_PRIVILEGE);
		Object[] reply = this.doThreadTransaction(cmd, true);
		if(null != reply)
			return ((Boolean)reply[0]).booleanValue();
		else
			throw new NoDataAvailableException();
	}

	/**
	* Returns true if the current user is administrator privilege,
   * and false if not.
	* @return boolean to indicate if there are administrator tracker privileges.
	*/
	public boolean adminPrivilege() 
		throws TrackerException
	{
		Object[] cmd = new Object[1];
			cmd[0] = new Integer(CommandThread.CHECK_ADMIN_PRIVILEGE);
		Object[] reply = this.doThreadTransaction(cmd, true);
		if(null != reply)
			return ((Boolean)reply[0]).booleanValue();
		else
			throw new NoDataAvailableException();
	}


	/**
	*	Returns true if the current user is factory privilege,
   * and false if not.
	*	@return boolean to indicate if there are factory tracker privileges.
	*/
	public boolean factoryPrivilege()
		throws TrackerException
	{
		Object[] cmd = new Object[1];
			cmd[0] = new Integer(CommandThread.CHECK_FACTORY_PRIVILEGE);
		Object[] reply = this.doThreadTransaction(cmd, true);
		if(null != reply)
			return ((Boolean)reply[0]).booleanValue();
		else
			throw new NoDataAvailableException();
	}
	




   /**
   * Aborts a file read transaction.
   * Use only to cancel an active readFile command.
   */
   public void readFileAbort()
   { trackerMgr.readFileAbort(); }
   
        

   /**
   * Aborts a file write transaction.
   * Use only to cancel an active writeFile command.
   */
   public void writeFileAbort()
   { trackerMgr.writeFileAbort(); }
   

   /**
   *  Determines whether the instrument is an ADM scanning capable tracker.
   *      
   *  @return True if ADM scanning, and false otherwise.
   */
   public boolean admScanCapable() 
      throws TrackerException
   {
     return trackerIntf.admScanCapable(); 
   }
   
   
   
   
   
   /**
   * Retrieves the available target types.
   */
   public TargetType[] availableTargetType() 
      throws TrackerException
   {
      return trackerIntf.availableTargetType();
   }
   
   
   /**
   * Call to get weather information from the tracker.
   * @return WeatherInformation object.
   */
   public WeatherInformation getWeatherInfo() 
      throws TrackerException
   {
      return trackerIntf.getWeatherInfo();
   }


      
      
   /**
       Get the tracker's serial number.
   */
   public String getSerialNumber() 
      throws TrackerException
   {
     return trackerIntf.getSerialNumber();
   
   }
   



   public boolean readyToInitialize(boolean checkForChange) 
      throws TrackerException
   {
     return trackerIntf.readyToInitialize(checkForChange);
     
   }
   
   
   
   
   
   public void factoryConnect(String host, String user, String 
   password) throws TrackerException
   {
     Object[] cmd = new Object[4];
          cmd[0] = new Integer(CommandThread.FACTORY_CONNECT);
          cmd[1] = host;
          cmd[2] = user;
          cmd[3] = password;
      this.doThreadTransaction( cmd, blockingFlag );
   }
   
   
   
   public void factoryDisconnect() throws TrackerException
   {
     Object[] cmd = new Object[1];
          cmd[0] = new Integer(CommandThread.FACTORY_DISCONNECT);
      this.doThreadTransaction( cmd, blockingFlag );
   }

   
   
   
   
   
   
   
   /** 
   * Stops a specific application.
   * @param appName String specifying the application previously requested.
   */
   public void stopApplicationFrame(String appName, boolean forceKill) 
      throws TrackerException
   {
      stopApplication(appName,forceKill);
   }
   
   
   
   
   /** 
   * Stops a specific application.
   * @param appName String specifying the application previously requested.
   */
   public void stopApplication(String appName, boolean forceKill) 
      throws TrackerException
   {
      trackerMgr.stopApplication(appName, forceKill);
   }
   
   
   public int applicationExitCode(String application) 
      throws TrackerException
   {
      return trackerIntf.applicationExitCode(application);
   }
   
   public void releaseLock() throws TrackerException
   {
      trackerIntf.releaseLock();
   }
   
   
   
   public void startSlew(double az, double el, double time) throws 
   TrackerException
   { trackerIntf.startSlew(az, el, time); }
   public void startSlew(double az, double el) throws  TrackerException
   { trackerIntf.startSlew(az, el); }
   public void stopSlew() throws TrackerException
   { trackerIntf.stopSlew(); }

   
   
   
   /** 
    * Returns the number of measurement records available. */    
    public int availableMeasurements()
      throws TrackerException
    { return trackerMgr.measureRecordsAvailable(); }
    
    /** 
    * Queries the number of background measurement records available. */    
    public int availableBkndMeasurements()
      throws TrackerException
    { return trackerMgr.bkndMeasureRecordsAvailable();}
    


   
   
   /**
   * Indicates whether the tracker is capable of result reporting.
   */                                                                          
   public boolean isResultReportingCapable() 
      throws TrackerException
   { 
      return trackerIntf.isResultReportingCapable();
   }
   
   /**
   * Indicates whether tracker is capable of adaptive filtering.                                                            
   */                                                                          
   public boolean isAdaptiveFilterCapable() 
      throws TrackerException
   {
      return trackerIntf.isAdaptiveFilterCapable();
   }
   


   public ApplicationResults applicationResults(String application) 
      throws TrackerException
   {
      return trackerIntf.applicationResults(application);
   }


   public boolean is_1_5_WindowedSMRTargetCapable() throws TrackerException
   {
      return trackerIntf.is_1_5_WindowedSMRTargetCapable();
   }



   public boolean is_7_8_WindowedSMRTargetCapable() throws TrackerException
   {
      return trackerIntf.is_7_8_WindowedSMRTargetCapable();
   }


   public MPEResultsData checkAngularAccuracyError(SimplePointPairData data) throws TrackerException
   {
      return trackerIntf.checkAngularAccuracyError(data);
   }



    public MPEResultsData checkADMAgainstIFM(SimplePointPairData data)
   throws TrackerException
   {
      return trackerIntf.checkADMAgainstIFM(data);
   }
   
   public void runNoUISelfCompensation()
      throws TrackerException
   {
      // Only a TrackerKeystone interface that also reports the capability may run it; every other
      // case gets UnsupportedFeatureException.
      if( trackerIntf instanceof TrackerKeystone 
          && 
          isSelfCompensationNoUICapable() 
        )
      {
         // "CompIT" matches "compit" ignoring case, so a blocking run is recorded for
         // abortNoUISelfCompensation. In non-blocking mode nothing is recorded, and trackerApp
         // keeps whatever an earlier run left.
         startApplicationFrame("CompIT", 
                               NO_UI_SELF_COMP_COMPIT_PARAMS, 
                               false);
      }
      else
         throw new UnsupportedFeatureException("Feature not supported");
   }



   public boolean abortNoUISelfCompensation()
   throws TrackerException
   {
      if( trackerIntf instanceof TrackerKeystone  )
      {
         // false means no no-UI run was recorded from a blocking start, or a later blocking
         // application start reset the record.
         if( null != trackerApp )
         {
            // Both times are truncated to whole seconds, so the real gap can be almost a second
            // shorter than 10. For example, a start at 100.9 s and an abort at 110.0 s count as 10
            // seconds apart.
            long curTimeInSeconds = System.currentTimeMillis()/1000;

            // Worked example: started at second 100, abort requested at second 103. That is 3
            // seconds elapsed and 7 left, so the thread sleeps 7000 ms before aborting. After 12
            // seconds the remainder is -2 and no sleep happens.
            long timeSinceSelfCompStart = curTimeInSeconds 
                                          - startingTimeForNoUISelfComp;

            // Give the application at least 10 seconds after start before aborting
            long secondsLeft = 10 - timeSinceSelfCompStart;

            if( secondsLeft > 0 )
            {
               try
               {
                  // An interrupt ends the sleep early, and the abort then proceeds at once.
                  Thread.sleep( secondsLeft*1000 );
               } 
               catch(InterruptedException ie) 
               {}
            }

            trackerApp.abortApp();

            // trackerApp is not cleared here, so a later call aborts the same application again
            // and also returns true.
            return true;
         }
         else
            return false;
      }

      else
         throw new UnsupportedFeatureException("Feature not supported");
   }

   public boolean isSelfCompensationNoUICapable() 
   throws TrackerException
   {
      return trackerIntf.isSelfCompensationNoUICapable();
   }



   /** 
   *  Tracker command to change temp measurements to hardware measurements. 
   */
   public void changeAirTemperatureToHardware()
      throws TrackerException
   {
      Object[] cmd = new Object[1];
          cmd[0] = new Integer(CommandThread.CHANGE_AIR_TEMP_HARDWARE);
      this.doThreadTransaction( cmd, true );
   }

   /** 
   *  Tracker command to change pressure measurements to hardware measurements. 
   */
   public void changeAirPressureToHardware() throws TrackerException
   {
      Object[] cmd = new Object[1];
          cmd[0] = new Integer(CommandThread.CHANGE_AIR_PRES_HARDWARE);
      this.doThreadTransaction( cmd, true );
   }

   /** 
   *  Tracker command to change humidity measurements to hardware measurements. 
   */
   public void changeHumidityToHardware()
   throws TrackerException
   {
      Object[] cmd = new Object[1];
          cmd[0] = new Integer(CommandThread.CHANGE_HUMIDITY_HARDWARE);
      this.doThreadTransaction( cmd, true );
   }

   /** 
   * Tracker command to change temp measurements to manual measurements. 
   */
   public void changeAirTemperatureToManual(double temperature)
   throws TrackerException
   {
      Object[] cmd = new Object[2];
          cmd[0] = new Integer(CommandThread.CHANGE_AIR_TEMP_MANUAL);
          cmd[1] = new Double(temperature);
      this.doThreadTransaction( cmd, true );
   }

   /** 
   *  Tracker command to change pressure measurements to manual measurements. 
   */
   public void changeAirPressureToManual(double pressure)
   throws TrackerException
   {
      Object[] cmd = new Object[2];
          cmd[0] = new Integer(CommandThread.CHANGE_AIR_PRES_MANUAL);
          cmd[1] = new Double(pressure);
      this.doThreadTransaction( cmd, true );
   }

   /** 
   *  Tracker command to change humidity measurements to manual measurements. 
   */
   public void changeHumidityToManual(double humidity)
   throws TrackerException
   {
      Object[] cmd = new Object[2];
          cmd[0] = new Integer(CommandThread.CHANGE_HUMIDITY_MANUAL);
          cmd[1] = new Double(humidity);
      this.doThreadTransaction( cmd, true );
   }
   
   /** 
   * Changes the state of an LED on the tracker.
   */
   public void changeLedState(int i, int state) 
      throws TrackerException
   {
      // Also goes to trackerIntf directly, outside the gate.
      trackerIntf.changeLedState(i, state);
   }

   /** 
   Retrieve video data that is being sent asynchronously from the tracker.
    */
   public VideoData[] readVideoData()
      throws TrackerException
   {
      VideoData[] data = null;
      // Non-blocking reads need at least one queued video record, while blocking reads go to
      // trackerMgr even with none queued.
      if (trackerMgr.videoInProgress() &&
         (blockingFlag || trackerMgr.videoRecordsAvailable() >= 1))
         try {
            data = trackerMgr.readVideoData();
         }
         catch(IOException e) {           
            throw new NoDataAvailableException();
         }
      else
         throw new NoDataAvailableException();
      return data;
   }

   /** 
      *  Starts the transmission of video data from the tracker. <P>
      */
      public void startVideo( VideoCfg vidCfg ) throws TrackerException 
      {
         if (trackerMgr.videoInProgress())
            throw new InterfaceBusyException("Video transmission already in progress");

         // This local hides the field, so video always starts with rate 1 whatever
         // setMeasureEventRate was given.
         int measureEventRate = 1;
         Object[] cmd = new Object[3];
            cmd[0] = new Integer(CommandThread.START_VIDEO);
            cmd[1] = vidCfg;
            cmd[2] = new Integer[] { new Integer(VideoThread.VIDEO_DATA), new Integer(measureEventRate) };
         this.doThreadTransaction( cmd, blockingFlag );
      }


   /** 
      *  Stops an active video transmission. If none is active, no action
      *  is taken and no exception is thrown. 
      */
      public void stopVideo() throws TrackerException
      { 
         // Nothing is sent when no video is running.
         if (!trackerMgr.videoInProgress()) return;
         Object[] cmd = new Object[1];
            cmd[0] = new Integer(CommandThread.STOP_VIDEO);
         doThreadTransaction( cmd, blockingFlag );
      }

   /** 
   * Adds a video data listener.
   */
   synchronized public void addVideoDataListener(VideoDataListener l) 
   {
      trackerMgr.addVideoDataListener(l);
   }



   /** 
   * Removes a video data listener.
   */
   synchronized public void removeVideoDataListener(VideoDataListener l) 
   {
      trackerMgr.removeVideoDataListener(l);
   }

   synchronized public JarFile getJarFile(String jarName) throws 
   TrackerException
   {
      // Only a TrackerVector interface supplies jar files; every other interface gets
      // UnsupportedFeatureException.
      if( trackerIntf instanceof TrackerVector )
      {
         TrackerVector vector = (TrackerVector)trackerIntf;
         return vector.getJarFile(jarName);
      }
      else
      {
         throw new UnsupportedFeatureException
            ("Feature only supported for Vantage trackers");
      }
   }

	/**
	* Changes the state of the gesture recognition mechanism on the tracker.
	* @param newState Gestures are recognized if the parameter is true; they are not recognized if
	* the parameter is false.
	*/
	public void changeGestureState(boolean newState)
		throws TrackerException
	{
		Object[] cmd = new Object[2];
			cmd[0] = new Integer(CommandThread.CHANGE_GESTURE_STATE);
			cmd[1] = new Boolean(newState);
		doThreadTransaction( cmd, true );		
	}

	/**
	* Returns true if gesture recognition is on, false if it is off
	* @return returns true is gesture recognition is active.
	*/
	public boolean gestureRecognitionOn()
		throws TrackerException
	{
		Object[] cmd = new Object[1];
			cmd[0] = new Integer(CommandThread.CHECK_GESTURE_STATE_ON);
		Object[] reply = this.doThreadTransaction(cmd, true);
		if(null != reply)
			return ((Boolean)reply[0]).booleanValue();
		else
			throw new NoDataAvailableException();
	}   

/**
* Returns true if the tracker is wireless capable.
* 
*/  
public boolean wirelessCapable()
	throws TrackerException
{
		Object[] cmd = new Object[1];
			cmd[0] = new Integer(CommandThread.CHECK_WIRELESS_CAPABLE);
		Object[] reply = this.doThreadTransaction(cmd, true);
		if(null != reply)
			return ((Boolean)reply[0]).booleanValue();
		else
			throw new NoDataAvailableException();
	}

/**
* Returns true if the tracker is able to transmit video.
* 
*/  
public boolean videoCapable()
	throws TrackerException
{
		Object[] cmd = new Object[1];
			cmd[0] = new Integer(CommandThread.CHECK_VIDEO_CAPABLE);
		Object[] reply = this.doThreadTransaction(cmd, true);
		if(null != reply)
			return ((Boolean)reply[0]).booleanValue();
		else
			throw new NoDataAvailableException();
	}

/**
* Returns true if the tracker is gesture capable.
* 
*/  
public boolean gesturesCapable()
	throws TrackerException
{
		Object[] cmd = new Object[1];
			cmd[0] = new Integer(CommandThread.CHECK_GESTURES_CAPABLE);
		Object[] reply = this.doThreadTransaction(cmd, true);
		if(null != reply)
			return ((Boolean)reply[0]).booleanValue();
		else
			throw new NoDataAvailableException();
	}


/**
*  Tracker command to perform a camera-based search for the target.
*/	
public void searchUsingCamera()
	throws TrackerException
{
		Object[] cmd = new Object[3];
			cmd[0] = new Integer(CommandThread.SEARCH_USING_CAMERA);
		this.doThreadTransaction( cmd, blockingFlag );
}


}
