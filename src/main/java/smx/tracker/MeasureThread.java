package smx.tracker;

import java.io.IOException;
import java.util.ArrayList;

import javax.swing.event.EventListenerList;

import smx.tracker.event.BkndMeasureDataEvent;
import smx.tracker.event.BkndMeasureDataListener;
import smx.tracker.event.FactoryBkndMeasureDataEvent;
import smx.tracker.event.FactoryBkndMeasureDataListener;
import smx.tracker.event.MeasureDataEvent;
import smx.tracker.event.MeasureDataListener;
import smx.utility.ThreadComm;

/** Thread responsible for reading and storing measured data. */

class MeasureThread implements Runnable {

    /** MeasureType indicating general measurements*/
    public static final int GENERAL_MEASUREMENT = 0;
    /** MeasureType indicating point measurements*/
    public static final int POINT_MEASUREMENT   = 1;


    /**
     * Chunks of records pass from this thread to the reading thread through here; getting ahead of
     * the reader by TEMP_HOLD_SIZE or more blocks this thread.
     */
    private ThreadComm         data;
    private Thread             thread;
    private boolean            shutdown;
    private TrackerInterface   trackerIntf      = null;
    private int                numRecords;
    private volatile int       waitingRecords;
    /**
     * Records received from the data channel but beyond what a read asked for; the next read takes
     * them first, in order.
     */
    private ArrayList          tempHold;
    private boolean            isBknd, isFactoryBknd;
    private int                measurementType;
    private EventListenerList  dataListenerList;
    private boolean            eventsFrozen     = false;
    /**
     * Used both as a monitor and as a flag: 0 while run() is active, 1 once it has left its loop,
     * so a late shutdown() does not wait.
     */
    private int[]              threadExitLock   = new int[1];

    // continuous measuring objects
    private ThreadComm startStop = new ThreadComm ();
    private final int TEMP_HOLD_SIZE = 50;
    /**
     * Monitor and flag for stop handshakes: the measuring thread sets it to 1 when a stop has been
     * done, and stopMeasurements() puts it back to 0.
     */
    private int[] threadSuspendLock = new int[1];
    /**
     * Set by the caller in stopMeasurements() and cleared only by the measuring thread in
     * suspendMeasurements().
     */
    private boolean stopMeasure = false;


    /**
     * Create a MeasuringThread object.  This constructor will instantiate a
     * thread and immediately start the thread.  The run() method running
     * within this thread will be synchronized in behavior with the
     * tracker interface that is passed to it.
     */
    MeasureThread(TrackerInterface intf, boolean background,
                  boolean factoryBackground,  EventListenerList list) {

        data = new ThreadComm (TEMP_HOLD_SIZE);
        shutdown = false;

        trackerIntf = intf;
        isBknd = background;
        isFactoryBknd     = factoryBackground;
        waitingRecords    = 0;
        dataListenerList  = list;


        // continuous measuring objects
        tempHold = new ArrayList(TEMP_HOLD_SIZE);
        threadExitLock[0] = 0;

        // Started last so that run() sees every field already set; as a daemon it does not keep
        // the JVM alive.
        thread = new Thread (this, "Measure Thread");
        thread.setDaemon(true);
        thread.start();
    }


    /**
     * Causes the events to freeze.  Dispatching of data events blocks until
     * unfreezeEvents() is called.
     */
     public synchronized void freezeEvents () {
         eventsFrozen = true;
     }


    /**
     * Unfreezes the events.  A blocked event dispatch is released.
     */
     public synchronized void unfreezeEvents () {
         eventsFrozen = false;
         this.notify();
     }


    /**
     * Replaces the listener list used to dispatch data events.
     */
    public synchronized void updateListeners (EventListenerList list) {
        dataListenerList = list;
    }


    /**
     * Calls relevant class objects to dispatch related measurement data event.
     */
    private synchronized void fireMeasureData (int numRecords) {

        // The flag is checked again after each wakeup, so an interrupt or spurious wakeup never
        // lets an event through while frozen; wait() gives up the monitor so unfreezeEvents() can
        // enter.
        if (eventsFrozen) {
            do {
                try {
                    this.wait ();
                } catch (InterruptedException ie) {}
            } while (eventsFrozen);
        }

        MeasureDataEvent mde                = new MeasureDataEvent (this, numRecords);
        // The list holds class and listener in turn, so the loop steps by two and casts the entry
        // that follows a matching class.
        Object[]         listeners          = dataListenerList.getListenerList();
        int              numListeners       = listeners.length;

        for (int i=0; i<numListeners; i+=2) {
            // Only listeners registered under MeasureDataListener get this event.
            if (listeners[i]==(measureDataListenerClass == null ? (measureDataListenerClass = loadClass("smx.tracker.event.MeasureDataListener")) : measureDataListenerClass))
                ((MeasureDataListener)listeners[i+1]).dataAvailable (mde);
        }
    }


    /**
     * Calls relevant class objects to dispatch related background measurement
     * data event.
     */
    private synchronized void fireBkndMeasureData (int numRecords) {

        if (eventsFrozen) {
            do {
                try {
                    this.wait ();
                } catch (InterruptedException ie) {}
            } while (eventsFrozen);
        }

        BkndMeasureDataEvent bde = new BkndMeasureDataEvent (this, numRecords);
        Object[]             listeners = dataListenerList.getListenerList();
        int              numListeners = listeners.length;

        for (int i=0; i<numListeners; i+=2) {
            // Only listeners registered under BkndMeasureDataListener get this event.
            if (listeners[i]==(bkndMeasureDataListenerClass == null ? (bkndMeasureDataListenerClass = loadClass("smx.tracker.event.BkndMeasureDataListener")) : bkndMeasureDataListenerClass))
                ((BkndMeasureDataListener)listeners[i+1]).dataAvailable(bde);
        }
    }


    /**
     * Calls relevant class objects to dispatch related factory background
     * measurement data event.
     */
    private synchronized void fireFactoryBkndMeasureData(int numRecords) {

        if (eventsFrozen) {
            do {
                try {
                    this.wait ();
                } catch (InterruptedException ie) {}
            } while (eventsFrozen);
        }

        FactoryBkndMeasureDataEvent bde = new FactoryBkndMeasureDataEvent (this, numRecords);
        Object[]                    listeners = dataListenerList.getListenerList();
        int                         numListeners = listeners.length;

        for (int i=0; i<numListeners; i+=2) {
            // Only listeners registered under FactoryBkndMeasureDataListener get this event.
            if (listeners[i]==(factoryBkndMeasureDataListenerClass == null ? (factoryBkndMeasureDataListenerClass = loadClass("smx.tracker.event.FactoryBkndMeasureDataListener")) : factoryBkndMeasureDataListenerClass))
                ((FactoryBkndMeasureDataListener)listeners[i+1]).dataAvailable(bde);
        }
    }


    /**
     * Main thread loop.  Performs acquisition of measured data when available.
     * Calls relevant class objects to dispatch related measured data event.
     * When applicable, uses thread suspend lock.  Lastly, releases all
     * inter-thread communication locks.
     */
    public void run() {
        Object[]   chunk = null;

        try {
            while (!shutdown) {

                // A pending stop is handled before the next command is looked at, so no read
                // starts after a stop has been asked for.
                if (stopMeasure)
                    suspendMeasurements();

                // The count comes with the command, so shutdown's negative count reaches it too.
                numRecords = ((Integer) startStop.browse()[1]).intValue();

                // A negative record count skips the read, leaving the loop to test shutdown again.
                if (numRecords >= 0) {
                    try {
                        // take care of continuous measurement tracker commands
                        if (POINT_MEASUREMENT == measurementType) {
                            if (isBknd) {
                                if (isFactoryBknd)
                                    chunk = trackerIntf.readFactoryBkndMeasurePointData (numRecords);
                                else
                                    chunk = trackerIntf.readBkndMeasurePointData (numRecords);
                            } else
                               chunk = trackerIntf.readMeasurePointData (numRecords);
                        } else {
                            if (isBknd) {
                                if (isFactoryBknd)
                                    chunk = trackerIntf.readFactoryBkndMeasureData (numRecords);
                                else
                                    chunk = trackerIntf.readBkndMeasureData (numRecords);
                            } else
                               chunk = trackerIntf.readMeasureData(numRecords);
                        }
                    } catch (TrackerException e) {
                        // If the tracker read fails, nothing is sent or counted and the loop
                        // starts over from the stop check.
                        continue;
                    }

                    // This can block when the data channel is full; stopMeasurements() takes one
                    // chunk off it to free the thread so it can reach the stop.
                    data.send (chunk);

                    // Guarded by this monitor because localReadData() lowers the same count on the
                    // reading thread.
                    synchronized (this) {
                        waitingRecords += numRecords;
                    }
 
                    // call relevant class objects to dispatch related measurement data event.
                    try {
                        if (isBknd) {
                            if (isFactoryBknd)
                                fireFactoryBkndMeasureData(numRecords);
                            else
                                fireBkndMeasureData(numRecords);
                        } else
                            fireMeasureData(numRecords);
                    } catch (Exception e) {
                        // An exception from a listener is printed and does not end measuring.
                        e.printStackTrace();
                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Runs however the loop ends, so callers waiting in stopMeasurements() or shutdown()
            // are always released.
            releaseAllLocks ();
        }
    }


    /**
     * Releases all inter-thread communication locks.  This method gets called
     * once the thread has left main loop.
     */
    private void releaseAllLocks () {
         // release possibly pending pause operations
        synchronized (threadSuspendLock) {
            threadSuspendLock[0] = 1;
            threadSuspendLock.notify ();
        }

         // release possibly pending shutdown operations
        synchronized (threadExitLock) {
            threadExitLock[0] = 1;
            threadExitLock.notifyAll ();
        }
    }


    /**
     * Returns true if the start/stop command channel is full.
     */
    public boolean isBusy () {
        return startStop.isFull();
    }


    /**
     * Flushes all stale data.
     */
    private void clearOldData() {
        data.flush();
        tempHold.clear();
        synchronized(this) {
            waitingRecords = 0;
        }
    }


    /**
     * Reads the type of measurement to be taken and the number of records
     * to read before releasing a data event from the command, then hands
     * the command to the thread to start taking data.
     */
    public void startMeasurements (Object[] command) {
        // command[0] is the measurement type and command[1] the records per event; both must be
        // Integer. The type is set before the send so the thread sees it when it wakes; the
        // thread takes the count from the command itself.
        measurementType = ((Integer) command[0]).intValue();

        try {
            startStop.send (command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Stops continuous measurement data from being read.
     */
    public void stopMeasurements() {

        stopMeasure = true;

       // Freeing a blocked send lets the measuring thread get back to its stop check. The chunk
       // is taken off the channel itself, not from records held back by an earlier read.
       if (data.isFull()) {
           try {
               data.receive();
           } catch (IOException e) {
               System.err.println ("Data exception while Command thread tried to remove data to free the Measure Thread");
           }
       }

        synchronized (threadSuspendLock) {
            try {
                // A 1 means the stop was already done or the thread has left run(), so there is no
                // wait; an interrupt also ends the wait.
                if (threadSuspendLock[0] == 0) {
                    threadSuspendLock.wait ();
                }

            } catch (InterruptedException ie) {}

            // Reset so the next stop waits for its own confirmation.
            threadSuspendLock[0] = 0;
        }
    }


    /**
     * Stop continuous measurement
     */
    private void suspendMeasurements () {
        try {
            // Takes the current start command off startStop, then drops buffered records and the
            // waiting count so a later start begins empty.
            startStop.receive ();
        } catch (IOException e) {
            e.printStackTrace();
        }
        clearOldData();

        stopMeasure = false;

        synchronized (threadSuspendLock) {
            threadSuspendLock[0] = 1;
            threadSuspendLock.notify ();
        }
    }


    /**
     * Returns the measurement value (MeasureType) defined in
     * TrackerInterface for the type of data the MeasureThread was asked to
     * acquire.
     */
    public int type () {
        return measurementType;
    }


    /**
     * Reads a number of buffered records, keeping any surplus for later reads.
     */
    private Object[] localReadData (int numRecords) throws IOException {
        // Example: with 3 records held and 5 asked for, the 3 held are used, then a received chunk
        // of 4 gives 2 more and its last 2 are held. Returns null for a count of zero or less; the
        // array type follows measurementType.
        int       numFilled = 0;
        Object[]  rtnVal    = null;

        if (numRecords<=0)
            return null;

        numFilled = Math.min (tempHold.size(), numRecords);

        if (numFilled > 0) {
            if (POINT_MEASUREMENT == measurementType)
                rtnVal =  new MeasurePointData[numRecords];
            else
                rtnVal =  new MeasureData[numRecords];

            for (int j=0; j<numFilled; j++)
                rtnVal[j] = tempHold.remove(0);
        }

        while (numFilled < numRecords) {
            Object[] chunk = data.receive();
            int chunkLength = chunk.length;

            // When nothing is held and a chunk has exactly the size asked for, that array is
            // returned as it came.
            if (chunkLength == numRecords && 0 == numFilled) {
                rtnVal = chunk;
                break;
            } else {

                if (null == rtnVal) {
                    if (POINT_MEASUREMENT == measurementType)
                        rtnVal =  new MeasurePointData[numRecords];
                    else
                        rtnVal =  new MeasureData[numRecords];
                }

                for (int j=0; j<chunkLength; j++)
                    if (numFilled < numRecords) {
                        rtnVal[numFilled] = chunk[j];
                        numFilled++;
                    } else
                        tempHold.add(chunk[j]);
            }
        }

        synchronized(this) {
            // Lowered by the number asked for, once the full count has been gathered.
            waitingRecords -= numRecords;
        }
        return rtnVal;
    }


    /**
     * Reads a bulk of MeasureData data from tracker.
     */
    public MeasureData[] readData(int numRecords) throws IOException {
        return (MeasureData[]) localReadData(numRecords);
    }


    /**
     * Reads a bulk of MeasurePointData data from tracker.
     */
    public MeasurePointData[] readPointData(int numRecords) throws IOException {
        return (MeasurePointData[]) localReadData(numRecords);
    }


    /**
     * Signals thread to exit out of main loop cleanly and terminate itself.
     */
    public void shutdown () {
        // The flag is set before the wake-up command so the thread sees it on its next loop test.
        shutdown = true;

        Object[]     command = new Object[2];
        // A type of -5 and count of -10 only serve to wake the thread; the negative count keeps it
        // from reading.
        command[0] = new Integer(-5);
        command[1] = new Integer(-10);

        try {
            startStop.send (command);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Waits at most 10 seconds; any commands still queued after that are flushed.
        waitTillShutDown ();
        startStop.flush();
    }


    private void waitTillShutDown () {
        synchronized (threadExitLock) {
            try {
                if (threadExitLock[0] == 0)
                    threadExitLock.wait (10000);
            } catch (InterruptedException ie) {}
        }
    }


    /**
     * Queries the number of records already acquired and ready for reading by
     * the main application thread.
     */
    public int recordsAvailable() {
        return waitingRecords;
    }


    /**
     * Looks up a class by name.
     */
    static Class loadClass(String className) {
        // A missing class is rethrown as NoClassDefFoundError.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    /**
     * Filled on first dispatch of each event kind and reused after that.
     */
    static Class measureDataListenerClass;
    static Class bkndMeasureDataListenerClass;
    static Class factoryBkndMeasureDataListenerClass;
}
