/*
 * Stand-in for the outside utility class smx.utility.ThreadComm, written from its callers in
 * smx.tracker: a thread-safe bounded FIFO of Object[] messages between two threads.
 */
package smx.utility;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.LinkedList;

public class ThreadComm
{
    private final LinkedList<Object[]> queue = new LinkedList<Object[]>();
    private final int capacity;
    private boolean closed = false;

    /** A queue that holds one message. */
    public ThreadComm()
    {
        this(1);
    }

    /** A queue that holds n messages. */
    public ThreadComm(int n)
    {
        capacity = n;
    }

    /** Adds a message, blocking while the queue is full. */
    public synchronized void send(Object[] message) throws IOException
    {
        try
        {
            while (!closed && queue.size() >= capacity)
                wait();
        }
        catch (InterruptedException e)
        {
            throw new InterruptedIOException();
        }
        if (closed)
            throw new IOException("ThreadComm closed");
        queue.addLast(message);
        notifyAll();
    }

    /** Adds a message; the priority does not change the order. */
    public void send(Object[] message, int priority) throws IOException
    {
        send(message);
    }

    /** Removes and returns the oldest message, blocking while the queue is empty. */
    public Object[] receive() throws IOException
    {
        return receive(0);
    }

    /** As receive(), giving up after timeoutMs milliseconds (0 waits forever). */
    public synchronized Object[] receive(int timeoutMs) throws IOException
    {
        waitForMessage(timeoutMs);
        Object[] message = queue.removeFirst();
        notifyAll();
        return message;
    }

    /** Returns the oldest message without removing it, blocking while the queue is empty. */
    public synchronized Object[] browse() throws IOException
    {
        waitForMessage(0);
        return queue.getFirst();
    }

    private void waitForMessage(int timeoutMs) throws IOException
    {
        long end = System.currentTimeMillis() + timeoutMs;
        try
        {
            while (queue.isEmpty() && !closed)
            {
                long left = end - System.currentTimeMillis();
                if (timeoutMs > 0 && left <= 0)
                    throw new InterruptedIOException("ThreadComm receive timed out");
                wait(timeoutMs > 0 ? left : 0);
            }
        }
        catch (InterruptedException e)
        {
            throw new InterruptedIOException();
        }
        if (queue.isEmpty())
            throw new IOException("ThreadComm closed");
    }

    /** Empties the queue and wakes blocked senders. */
    public synchronized void flush()
    {
        queue.clear();
        notifyAll();
    }

    public synchronized boolean isFull()
    {
        return queue.size() >= capacity;
    }

    public synchronized boolean isEmpty()
    {
        return queue.isEmpty();
    }

    /** Closes the queue and wakes every waiting thread. */
    public synchronized void close()
    {
        closed = true;
        notifyAll();
    }
}
