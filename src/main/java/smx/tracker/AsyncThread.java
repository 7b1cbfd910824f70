package smx.tracker;

import java.io.IOException;

import javax.swing.event.EventListenerList;

import smx.tracker.event.AlarmEvent;
import smx.tracker.event.AlarmListener;
import smx.tracker.event.ChangeEvent;
import smx.tracker.event.ChangeListener;
import smx.tracker.event.DiagnosticEvent;
import smx.tracker.event.DiagnosticListener;
import smx.tracker.event.StatusEvent;
import smx.tracker.event.StatusListener;
import smx.utility.ThreadComm;

/**
 * A thread that reads asynchronous messages and fires EventObjects to all the
 * listeners registered with it. It is started and stopped through the
 * startStop pipe.
 */
class AsyncThread implements Runnable {

    /**
     * The thread owns this flag and reads it at the top of each loop pass. A shutdown that arrives
     * mid-pass takes effect on the next pass.
     */
    private volatile boolean shutdown = false;
    private TrackerInterface trackerIntf = null;
    private EventListenerList asyncListenerList;
    private boolean eventsFrozen = false;
    private Thread thread;
    /**
     * Used both as a monitor and as a flag: 0 while the thread runs, set to 1 by releaseAllLocks
     * when it exits.
     */
    private int[] threadExitLock = new int[1];
    private ThreadComm startStop = new ThreadComm();
    /**
     * Set to 1 by suspendAsync and to 2 on thread exit. stopAsync waits for it and resets a 1 to
     * 0.
     */
    private int[] threadSuspendLock = new int[1];
    private volatile boolean stopAsyncActivity = false;

// Cache of listener class objects
    static private Class DIAGNOSTIC_LISTENER_OBJECT = null;
    /**
     * These are loaded lazily on the first event of each kind. They are compared by identity with
     * the class entries in the listener list.
     */
    static private Class CHANGE_LISTENER_OBJECT = null;
    static private Class ALARM_LISTENER_OBJECT = null;
    static private Class STATUS_LISTENER_OBJECT = null;

    /**
     * The thread starts here, before any startAsync call. As a daemon it does not keep the JVM
     * alive.
     */
    AsyncThread(TrackerInterface trackerIntf, EventListenerList list) {

        this.trackerIntf = trackerIntf;
        asyncListenerList = list;
        threadExitLock[0] = 0;
        thread = new Thread(this, "Async Thread");
        thread.setDaemon(true);
        thread.start();

    }

    /**
     * Whether a start/stop message is pending in the pipe.
     */
    public boolean isBusy() {
        // True while a start/stop message sits in the pipe and has not been received.
        return startStop.isFull();
    }

    /**
     * Lets the thread start reading asynchronous messages.
     */
    public void startAsync() {
        try {
            startStop.send(new Boolean[]{new Boolean(true)});
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Asks the thread to stop reading asynchronous messages and blocks until
     * it has suspended itself.
     */
    public void stopAsync() {
        // The flag is set before waiting, but the loop only checks it at the top of a pass. If the
        // thread is blocked inside readAsyncMsg, this call blocks until that read returns. There
        // is no timeout.
        stopAsyncActivity = true;
        synchronized(threadSuspendLock) {
            try {
                // If the flag is already 1 (the thread suspended before this got the lock), this
                // returns at once; either way the flag goes back to 0 for the next stop. After the
                // thread has exited it stays at 2, so later stops return at once too.
                if (threadSuspendLock[0] == 0) {
                    threadSuspendLock.wait();
                }
                if (threadSuspendLock[0] == 1) {
                    threadSuspendLock[0] = 0;
                }
            } catch (InterruptedException ie) {
            }
        }
    }

    /**
     * The method suspendAsync enters the Async thread into sleep mode.
     */
    private void suspendAsync() {

        try {
            startStop.receive();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        // Cleared before signalling, so the next loop pass does not suspend again.
        stopAsyncActivity = false;

        synchronized(threadSuspendLock) {
            threadSuspendLock[0] = 1;
            threadSuspendLock.notify();
        }

    }

    /**
     * Freeze listener events. Events fired while frozen wait until
     * <code>unfreezeEvents</code> is called.
     */
    public synchronized void freezeEvents() {
        eventsFrozen = true;
    }

    /**
     * Unfreeze listener events.
     */
    public synchronized void unfreezeEvents() {
        eventsFrozen = false;
        // Only the async thread calls the fire methods, so at most one caller is waiting here.
        this.notify(); // Makes the listeners resume behavior.
    }

    /**
     * Change in the listeners
     */
    public synchronized void updateListeners(EventListenerList newListenerList) {
        // Synchronized with the fire methods, so the list is never swapped mid-dispatch. A frozen
        // fire releases the monitor in wait(), so a swap made while frozen reaches that pending
        // event.
        asyncListenerList = newListenerList;
    }

    /**
     * Reports the firing of a <code>DiagnosticEvent</code>. Blocks while
     * events are frozen.
     * @see #fireStatus
     */
    private synchronized void fireDiagnostic(Diagnostic d) {
        // wait() releases this object's monitor, so unfreezeEvents and updateListeners can still
        // get in while an event is held back.
        if (eventsFrozen) {
            do {
                try {
                    this.wait();
                } catch (InterruptedException ie) {
                }
            } while (eventsFrozen);
        }
        DiagnosticEvent ce = new DiagnosticEvent(this, d);
        // EventListenerList stores pairs of class and listener, so the loop steps by 2 and the
        // listener sits at i + 1. Example: two listeners give a length of 4.
        Object[] listeners = asyncListenerList.getListenerList();
        int numListeners = listeners.length;
        for (int i = 0; i < numListeners; i += 2) {
            // If the class cannot be loaded, loadClass throws NoClassDefFoundError. That is an
            // Error, so neither catch in run stops it, and the thread ends through the finally
            // block.
            if (listeners[i]==(DIAGNOSTIC_LISTENER_OBJECT==null?
                DIAGNOSTIC_LISTENER_OBJECT = loadClass("smx.tracker.event.DiagnosticListener"):
                DIAGNOSTIC_LISTENER_OBJECT))
                ((DiagnosticListener) listeners[i + 1]).diagnosticReported(ce);
        }
    }

    /**
    * Reports the firing of a <code>StatusEvent</code>. Blocks while events
    * are frozen.
    * @see #fireDiagnostic
    */
    private synchronized void fireStatus(Status s) {

        if (eventsFrozen) {
            do {
                try {
                    this.wait();
                } catch (InterruptedException ie) {
                }
            } while (eventsFrozen);
        }

        StatusEvent se = new StatusEvent(this, s);
        Object[] listeners = asyncListenerList.getListenerList();
        int numListeners = listeners.length;
        for (int i = 0; i < numListeners; i += 2) {
            if (listeners[i]==(STATUS_LISTENER_OBJECT==null?
                STATUS_LISTENER_OBJECT = loadClass("smx.tracker.event.StatusListener"):
                STATUS_LISTENER_OBJECT))
                ((StatusListener) listeners[i + 1]).statusChanged(se);
        }

    }

    /**
    * Reports the firing of an <code>AlarmEvent</code>. Blocks while events
    * are frozen.
    */
    private synchronized void fireAlarm(Alarm a) {

        if (eventsFrozen) {
            do {
                try {
                    this.wait();
                } catch (InterruptedException ie) {
                }
            } while (eventsFrozen);
        }

        AlarmEvent ae = new AlarmEvent(this, a);
        Object[] listeners = asyncListenerList.getListenerList();
        int numListeners = listeners.length;
        for (int i = 0; i < numListeners; i += 2) {
            if (listeners[i]==(ALARM_LISTENER_OBJECT==null?
                ALARM_LISTENER_OBJECT = loadClass("smx.tracker.event.AlarmListener"):
                ALARM_LISTENER_OBJECT))
                ((AlarmListener) listeners[i + 1]).alarmChanged(ae);
        }

    }

    /**
    * Reports the firing of a <code>ChangeEvent</code>. Blocks while events
    * are frozen.
    */
    private synchronized void fireChange(Change c) {

        if (eventsFrozen) {
            do {
                try {
                    this.wait();
                } catch (InterruptedException ie) {
                }
            } while (eventsFrozen);
        }

        ChangeEvent ce = new ChangeEvent(this, c);
        Object[] listeners = asyncListenerList.getListenerList();
        int numListeners = listeners.length;
        for (int i = 0; i < numListeners; i += 2) {
            if (listeners[i]==(CHANGE_LISTENER_OBJECT==null? 
               CHANGE_LISTENER_OBJECT = loadClass("smx.tracker.event.ChangeListener"):
               CHANGE_LISTENER_OBJECT))
                ((ChangeListener) listeners[i + 1]).changeOccurred(ce);
        }

    }

    /**
     * Read asynchronous messages continuously.
     */
    public void run() {

        AsyncMsg msg;

        try {

            while (!shutdown) {

                // Suspend when stopAsync was called, until the next start/stop message arrives.
                if (stopAsyncActivity) {
                    suspendAsync();
                }

                // true means reading is active; false means the thread is
                // stopped or shutting down.
                if ((Boolean)startStop.browse()[0]) {

                    msg = null;

                    try {
                        msg = trackerIntf.readAsyncMsg();
                    } catch (TrackerException te) {
                        // A failed read fires nothing, and the loop goes straight back to the stop
                        // check.
                        continue;
                    }

                    // Fire listeners in the order diagnostic, status, alarm, change.
                    try {
                        // A listener exception is swallowed so the thread keeps running. Any later
                        // listeners in the list miss that event.
                        if (msg instanceof Diagnostic) {
                            fireDiagnostic((Diagnostic)msg);
                        }
                        if (msg instanceof Status) {
                            // Status code 0 is never reported to listeners.
                            if (((Status) msg).getCode()!=0) {
                                fireStatus((Status) msg);
                            }
                        }
                        if (msg instanceof Alarm) {
                            fireAlarm((Alarm) msg);
                        }
                        if (msg instanceof Change) {
                            fireChange((Change) msg);
                        }
                    } catch (Exception e) {
                    }

                } // readAsync is OK

            } // while

        // Leave the loop on exception, but do not throw to the caller.

        } catch (Exception exit) {
            // The error is logged only. The finally block still releases the locks, so stopAsync
            // and shutdown callers do not hang.
            System.err.println("Strange Async exp : "+exit.toString());
        } finally {
            releaseAllLocks();
        }

    }

    /**
     * Called when the thread exits. Releases any callers waiting in
     * stopAsync or waitTillShutDown.
     */
    private void releaseAllLocks() {
        synchronized(threadSuspendLock) {
            // The suspend flag is set to 2, which stopAsync never resets, so a stopAsync that
            // comes after exit returns at once.
            threadSuspendLock[0] = 2;
            threadSuspendLock.notify();
        }
        synchronized(threadExitLock) {
            threadExitLock[0] = 1;
            threadExitLock.notifyAll();
        }
    }

    /**
     * Shut down the thread and wait for it to exit.
     */
    public void shutdown() {
        // The flag is set before the false message is sent, so the loop exits at its next check
        // instead of reading again.
        shutdown = true;
        Boolean[] stopMessage = {new Boolean(false)};
        try {
            startStop.send(stopMessage);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        // Waits at most ten seconds. The pipe is then flushed even if the thread has not exited.
        waitTillShutDown();
        startStop.flush();
    }

    /**
     * Waits up to ten seconds for the thread to exit.
     */
    private void waitTillShutDown() {

        synchronized(threadExitLock) {
            try {
                // This is a single timed wait. Both an interrupt and the 10000 ms timeout return
                // without confirming that the thread has exited.
                if (threadExitLock[0] == 0) {
                    threadExitLock.wait(10000L);
                }
            } catch (InterruptedException ie) {
            }
        }

    }

    /**
     * Load a class object using the specified class name.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnf) {
            // The checked exception becomes an Error with the same message, so callers need no
            // throws clause.
            throw new NoClassDefFoundError(cnf.getMessage());
        }
    }

}
// AsyncThread
