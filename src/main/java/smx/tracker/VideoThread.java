package smx.tracker;

import java.io.IOException;
import java.util.ArrayList;

import javax.swing.event.EventListenerList;

import smx.tracker.event.VideoDataEvent;
import smx.tracker.event.VideoDataListener;
import smx.utility.ThreadComm;

/**
 * This internal class reads video or target location data from the tracker
 * on its own thread and notifies the registered listeners when data is
 * available to be read.
 */
class VideoThread implements Runnable {
    /**
     * Must match the type code passed as the first element to startVideo; any other value reads
     * video data.
     */
    public final static int VIDEO_DATA = 0;
    public final static int TARGET_LOCATION_DATA = 1;

    /**
     * Set by shutdown on the caller's thread and read by the loop; the loop only sees it after it
     * wakes from startStop.
     */
    private boolean shutdown;

    /* ======= Video Data Source Information =========== */
    private TrackerInterface trackerIntf = null; // pointer to the interface
    private int numRecords; // number of records requested per read
    /**
     * Guarded by this; raised after each read and lowered by localReadData, so it may go negative
     * if reads outrun sends.
     */
    private volatile int waitingRecords; // total number of records available to be read that
    // were previously not read
    private ArrayList tempHold; // temporary holder for records that still need to
    // be read
    private boolean isBknd;
    private boolean isFactoryBknd;

    private int videoDataType; //this thread can read VideoData objects or TargetVideoData objects

    /* ========== Event Listener Information ========= */
    private EventListenerList dataListenerList;
    /**
     * While true, fireVideoData blocks the video thread, so no further data is read until
     * unfreezeEvents.
     */
    private boolean eventsFrozen = false;

    /* ================ Thread Related Items ========== */
    private int[] threadExitLock = new int[1];
    private Thread thread;
    private ThreadComm startStop = new ThreadComm(); // used to trigger thread to
    // read
    private final int TEMP_HOLD_SIZE = 50; // number of records to temporarily hold
    // after flushing from data array
    private ThreadComm data; // data source where received records go
    private int[] threadSuspendLock = new int[1]; // used to hold up calling thread
    // until the video thread has stopped

    /* ========== Private information relating to stopping of video ===== */
    private boolean stopVideo = false; // used to notify the video thread of
    // cancel

    /**
     * Only constructor.
     * @param trackerIntf the interface this thread should read data from
     * @param dataListenerList the EventListenerList used to fire events on 
     * when data becomes available to be read.
     */
    VideoThread(TrackerInterface trackerIntf, EventListenerList dataListenerList) {
        // Bounded by TEMP_HOLD_SIZE; send blocks once full, which stops the video thread.
        data = new ThreadComm(TEMP_HOLD_SIZE);
        this.shutdown = false;
        this.trackerIntf = trackerIntf;
        this.waitingRecords = 0;
        this.dataListenerList = dataListenerList;

        // used as a temporary holding area when more data is received then
        // can be read
        tempHold = new ArrayList(TEMP_HOLD_SIZE);

        // set locks for thread 
        threadExitLock[0] = 0;

        thread = new Thread(this, "Video Thread");
        // Daemon, so a missing shutdown call does not keep the JVM alive.
        thread.setDaemon(true); // make so thread ends on application exit
        thread.start();
    }

    /** Freeze/unfreeze the firing of events. */
    public synchronized void freezeEvents() {
        eventsFrozen = true;
    }
    public synchronized void unfreezeEvents() {
        eventsFrozen = false;
        // Wakes fireVideoData, which waits on this same monitor.
        notify();
    }
    public synchronized void updateListeners(EventListenerList dataListenerList) {
        this.dataListenerList = dataListenerList;
    }
    
    /** Fire a video data event to all listeners. */
    private synchronized void fireVideoData(int numMeasurements) {

        // stops events from being fired during live update
        if (eventsFrozen) {
            // Loop guards against spurious wakeups and interrupts; events stay held until
            // unfrozen.
            do {
                try {
                    wait();
                } catch (InterruptedException e) {} // unexpected interrupt, continue
            } while (eventsFrozen);
        }

        VideoDataEvent event = new VideoDataEvent(this);
        Object[] listenerList = dataListenerList.getListenerList();

        // EventListenerList stores class and listener in pairs, so step by two.
        for (int i = 0, length = listenerList.length; i < length; i += 2) {
            // Class found once by name and cached in a static field.
            if (listenerList[i] == (videoDataListenerClass == null ? videoDataListenerClass = loadClass("smx.tracker.event.VideoDataListener") : videoDataListenerClass))
                ((VideoDataListener)listenerList[i + 1]).dataAvailable(event);
        }
    }


    /**
     * Loop constantly waiting for the signal to read data. Each time the
     * signal is present the data is read and listeners are notified. A
     * negative record count is used as the shutdown command.
     */
    public void run() {
        // Shutdown sends negative counts, so the loop skips reading and then sees shutdown true.
        Object[] dataIn = null;

        try {
            while (!shutdown) {
                if (stopVideo) { // if cancel flag set
                    suspendVideo(); // stop reading, clear data, notify main thread
                }
                // Blocks until startVideo or shutdown sends a command; the count comes with the
                // command, so shutdown's negative count reaches it too.
                numRecords = ((Integer) startStop.browse()[1]).intValue(); // wait for signal to start reading

                // if numRecords is less than zero then the shutdown command was received
                if (numRecords < 0) {
                    continue;
                }

                try {
                    // ask the interface for the data
                    if ( TARGET_LOCATION_DATA == videoDataType )
                        dataIn = trackerIntf.readMeasurePointData(numRecords);
                    else
                        dataIn = trackerIntf.readVideoData();
                } catch (TrackerException e) {
                    // A failed read sends nothing and fires no event; the loop waits for the next
                    // command.
                    continue; // nothing read, try again
                }

                // send the data
                data.send(dataIn);

                // update the number of records currently available
                synchronized (this) {
                    // Adds the count actually received, as each read lowers it by one a record.
                    waitingRecords += dataIn.length;
                }

                // fire event letting anyone interested know that data is available
                try {
                    fireVideoData(numRecords);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) { // in case the interface blows up catch the exception
            e.printStackTrace();
        } finally { // release any locks that anything is using
            // Always runs, so stopVideo and shutdown callers are not left waiting after the thread
            // dies.
            releaseAllLocks();
        }
    }

    /**
     * Release any locks that anyone is waiting for upon exiting this thread.
     */
    private void releaseAllLocks() {
        synchronized (threadSuspendLock) {
            threadSuspendLock[0] = 1;
            threadSuspendLock.notify();
        }

        synchronized (threadExitLock) {
            threadExitLock[0] = 1;
            // notifyAll, as several callers may wait for exit.
            threadExitLock.notifyAll();
        }
    }

    /**
     * Return true if anything is currrently using the thread.
     */
    public boolean isBusy() {
        // True while a command is queued and not yet taken by the loop.
        return startStop.isFull();
    }

    /**
     * Clear any old data that might exist and reset waitingRecords.
     */
    private void clearOldData() {
        data.flush();
        tempHold.clear();
        synchronized (this) {
            waitingRecords = 0;
        }
    }

    /**
     * Start the thread on its job. The first argument is the data type to
     * read and the second the number of records. A negative number of
     * records makes the thread skip reading.
     */
    public void startVideo(Object[] args) {
        // The thread takes the number of records from the command itself.
        this.videoDataType = ((Integer)args[0]).intValue();

        try {
            startStop.send(args);
        } catch (IOException e) {
            e.printStackTrace(); // should never occur, unuseable Object
        }
    }

    /**
     * Stop any reading that is occurring. This method notifies the
     * video thread that it should stop as soon as possible, and then it
     * waits for the operation to complete before returning.
     */
    public void stopVideo() {
        stopVideo = true; // set variable to notify the video thread the cancel
        // should occur

        // If something is waiting to put data then reading can't stop,
        // and there is no room left in the data array so remove some data
        // in order to free the video thread:
        if (data.isFull()) {
            try {
                data.receive(); // remove one chunk from the channel, not a held record
            } catch (IOException e) {
                System.err.println(
                    "Data exception while Command thread tried to remove data " +
                    "to free the Measure Thread");
            }
        }

        // Wait for the video thread to notify this thread that it is okay
        // to stop
        synchronized (threadSuspendLock) {
            try {
                // Flag check covers the case where the video thread already notified before this
                // wait.
                if (threadSuspendLock[0] == 0) {
                    threadSuspendLock.wait(); // wait for thread to clear data
                }
            } catch (InterruptedException e) {} // should never occur

            // Reset so the next stopVideo waits again.
            threadSuspendLock[0] = 0; // restore to unset
        }
    }

    /**
     * Suspend reading, flush the old data and notify the thread waiting
     * in stopVideo that it may return.
     */
    private void suspendVideo() {
        try {
            // Consumes the command that woke the loop, so the read is skipped.
            startStop.receive(); // clear the wake up notification
        } catch (IOException e) {
            e.printStackTrace(); // should never occur
        }

        clearOldData(); // clear all old data
        // Cleared before the notify so the stopper sees a finished stop.
        stopVideo = false; // reset to false since the stop occurred

        // Notify the calling method that it is okay to return
        synchronized (threadSuspendLock) {
            threadSuspendLock[0] = 1;
            threadSuspendLock.notify();
        }
    }
    
    public int type() {
        return videoDataType;
    }

    /**
     * Generic read data method that return Data in an Object[] array.
     */
    private Object[] localReadData() throws IOException {
        Object[] rtnData = null;
        int index = 0;
        int rtnLen = 1;

        if (rtnLen <= 0) return null;

        Object[] chunk;
        int len = Math.min(tempHold.size(), rtnLen);

        if (len > 0) { // if something in the temp holding arraylist
            
            if (VideoThread.VIDEO_DATA == videoDataType) {
                rtnData = new VideoData[rtnLen];
            } else {
                rtnData = new TargetVideoData[rtnLen];
            }
            
            for (int i = 0; i < len; i++) {
                rtnData[i] = tempHold.remove(0);
            }
        }

        while (len < rtnLen) { // keep taking until its all read
            // A receive may deliver more or fewer records than requested;
            // extra records are kept in tempHold for later reads.
            chunk = data.receive(); // blocks until some data received
            int dataLen = chunk.length;

            // Fast path: one receive with exactly one record is returned as the received array.
            if ((dataLen == rtnLen) && (0 == len)) { // if all data received,
                // you can return chunk
                rtnData = chunk;
                break;
            } else { // store those read upto now in other ArrayList
                if (null == rtnData) {
                    if (VideoThread.VIDEO_DATA == videoDataType) {
                        rtnData = new VideoData[rtnLen];
                    } else {
                        rtnData = new TargetVideoData[rtnLen];
                    }
                }

                for (index = 0; index < dataLen; index++) {
                    if (len < rtnLen) { // set the received records to be returned
                        rtnData[len] = chunk[index]; // set the value
                        len++;
                    } else {
                        // Records beyond the one needed are kept for the next call.
                        tempHold.add(chunk[index]); // put in holder until needed
                    }
                }
            }
        }

        synchronized (this) {
            // Lowers the count by one whether records came from tempHold or the buffer.
            waitingRecords -= rtnLen;
        }

        return rtnData;
    }
    
    // return the data as either video data type
    public VideoData[] readVideoData() throws IOException {
        return (VideoData[])localReadData();
    }
    public TargetVideoData[] readTargetLocationData() throws IOException {
        return (TargetVideoData[])localReadData();
    }
    
    public void shutdown() {
        shutdown = true;
        Object[] cmds = new Object[2];
        // Both negative; only the record count matters to the loop.
        cmds[0] = new Integer(-5);
        cmds[1] = new Integer(-10);
        try {
            startStop.send(cmds); // stop driver thread
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Waits at most 10 seconds, then flushes regardless.
        waitTillShutDown();
        startStop.flush();
    }
    
    /**
     * When nearly finished with shutting down the caller should call this
     * method to wait for all locks to be released (assuming they are all released)
     */
    private void waitTillShutDown() {
        synchronized (threadExitLock) {
            try {
                if (threadExitLock[0] == 0) threadExitLock.wait(10000);
            } catch (InterruptedException e) {}
        }
    }
    
    
    public int recordsAvailable() {
        // Read without the lock; the field is volatile, so the last count written is seen.
        return waitingRecords;
    }
    static Class videoDataListenerClass;
    
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
}
