/*
 * Stand-in for the laser tracker instrument that the network drivers (TrackerKeystone) talk to:
 * an FTP-style command connection for commands, one-time data and files, and UDP datagrams for
 * measurements and asynchronous messages. It keeps the instrument's state (see Device) and
 * computes every answer from it.
 *
 * Start:  java standin.Instrument [port [profile]]     (listens on 127.0.0.1, port 21 by default)
 * In a test:  try (Instrument instrument = new Instrument(21, profile)) { ... }
 * The profile "4xxx" stands in for the older instrument that Tracker4xxx drives (see Device4xxx),
 * "vector" for the newer one that TrackerVector drives, with a camera and gesture control.
 */
package standin;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Instrument implements Closeable
{
    final Device device;
    private final ServerSocket server = new ServerSocket();
    private final Set<Session> sessions = ConcurrentHashMap.newKeySet();

    /**
     * Starts listening on 127.0.0.1 at the given port; each connection gets its own session. The
     * profile: "4xxx" for Device4xxx, "vector" for the newer instrument, anything else for Device.
     */
    public Instrument(int port, String profile) throws IOException
    {
        device = profile.equals("4xxx") ? new Device4xxx() : new Device(profile.equals("vector"));
        server.setReuseAddress(true);
        try
        {
            server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        }
        catch (IOException e)
        {
            close();
            throw e;
        }
        Thread accept = new Thread(this::accept, "standin accept");
        accept.setDaemon(true);
        accept.start();
    }

    private void accept()
    {
        try
        {
            while (true)
            {
                Socket socket = server.accept();
                Session session = new Session(this, socket);
                sessions.add(session);
                session.start();
            }
        }
        catch (IOException e)
        {
            // closed
        }
    }

    void ended(Session session)
    {
        sessions.remove(session);
    }

    /** Stops listening and ends every session. */
    @Override
    public void close()
    {
        try
        {
            server.close();
        }
        catch (IOException e)
        {
        }
        for (Session session : sessions)
            session.close();
        device.close();
    }

    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 21;
        new Instrument(port, args.length > 1 ? args[1] : "");
        System.out.println("Stand-in instrument listening on 127.0.0.1:" + port
            + (args.length > 1 ? " (" + args[1] + ")" : ""));
        Thread.currentThread().join();
    }
}
