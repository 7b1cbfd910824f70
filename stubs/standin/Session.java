/*
 * Part of the stand-in instrument (see Instrument): one client connection. It speaks the FTP
 * subset that the drivers' client and Java's ftp:// URL client use (USER, PASS, TYPE, PASV, EPSV,
 * CWD, RETR, STOR, ABOR, QUIT) and hands every other line to the device as an
 * instrument command. A reader thread keeps reading the control connection while a command or a
 * transfer runs, so that ABOR can cut it short.
 */
package standin;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Serves one client connection using two threads: the reader queues every control line except
 * ABOR, which it handles at once, and the worker takes each queued line, runs it through handle
 * and writes the reply. Login, transfer and passive-mode verbs are answered here, and any other
 * line goes to the device as an instrument command. RETR and STOR use the socket that the last
 * PASV or EPSV opened, and the busy and aborted flags, guarded by the session's lock, let ABOR cut
 * a running command short.
 */
final class Session
{
    /** Login names the instrument knows (any password); the drivers set the access level by name. */
    private static final Set<String> ACCOUNTS = Set.of("user", "admin", "factory", "supervis",
        "username");   // the account of TrackerVector's jar downloads (TrackerKeystone's: factory)
    private static final String END = new String("end");
    private static final String QUIT = "221 Goodbye";
    static final String SINGLE_ARG = "\\data\\single.arg";
    static final String SINGLE_BIN = "\\data\\singlbin.dat";

    private final Instrument instrument;
    private final Device device;
    private final Socket control;
    private final Writer out;
    private final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

    /** This connection's own \data\ files (configurations, one-time data tag lists). */
    final Map<String, byte[]> scratch = new HashMap<>();
    /** Running measurements by kind ("measure", "bknd1", "bknd2"). */
    final Map<String, Measurement> streams = new HashMap<>();
    /** Where asynchronous messages go, or null. */
    volatile InetSocketAddress asyncTo;

    private String user;
    private boolean loggedIn;
    private String cwd = "\\";
    private ServerSocket passive;
    private Socket data;
    private boolean busy;
    private boolean aborted;

    Session(Instrument instrument, Socket control) throws IOException
    {
        this.instrument = instrument;
        this.device = instrument.device;
        this.control = control;
        out = new OutputStreamWriter(control.getOutputStream(), StandardCharsets.ISO_8859_1);
    }

    void start()
    {
        device.opened(this);
        thread(this::read, "standin read");
        thread(this::work, "standin session");
    }

    private static void thread(Runnable r, String name)
    {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void read()
    {
        try
        {
            BufferedReader in = new BufferedReader(
                new InputStreamReader(control.getInputStream(), StandardCharsets.ISO_8859_1));
            for (String line; (line = in.readLine()) != null; )
            {
                if (line.trim().equalsIgnoreCase("ABOR"))
                    abort();
                else
                    queue.add(line);
            }
        }
        catch (IOException e)
        {
        }
        queue.add(END);
    }

    private void work()
    {
        reply("220 Stand-in instrument ready");
        try
        {
            while (true)
            {
                String line = queue.take();
                if (line == END)
                    break;
                synchronized (this)
                {
                    busy = true;
                    aborted = false;
                }
                String answer;
                try
                {
                    answer = handle(line);
                }
                catch (IOException e)
                {
                    answer = "426 Connection closed; transfer aborted";
                }
                synchronized (this)
                {
                    busy = false;
                    if (aborted)
                    {
                        reply("426 Command aborted");
                        reply("226 Abort successful");
                    }
                    else
                        reply(answer);
                }
                if (answer == QUIT)
                    break;
            }
        }
        catch (InterruptedException e)
        {
        }
        close();
    }

    /** ABOR: cuts short the running command or transfer, which then answers 426 and 226. */
    private synchronized void abort()
    {
        if (!busy)
        {
            reply("225 No command to abort");
            return;
        }
        aborted = true;
        quietly(data);
    }

    synchronized boolean aborted()
    {
        return aborted;
    }

    synchronized void reply(String line)
    {
        try
        {
            out.write(line + "\r\n");
            out.flush();
        }
        catch (IOException e)
        {
        }
    }

    private String handle(String line) throws IOException, InterruptedException
    {
        String[] parts = line.trim().split("\\s+", 2);
        String verb = parts[0].toUpperCase(Locale.ROOT);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (verb)
        {
            case "USER":
                user = arg;
                loggedIn = false;
                return "331 Password required for " + arg;
            case "PASS":
                // Only the login name is checked against ACCOUNTS; the password is never compared,
                // so any password logs a known name in.
                loggedIn = user != null && ACCOUNTS.contains(user.toLowerCase(Locale.ROOT));
                return loggedIn ? "230 User " + user + " logged in" : "530 Login incorrect";
            case "QUIT":
                return QUIT;
            default:
                break;
        }
        if (!loggedIn)
            return "530 Not logged in";
        switch (verb)
        {
            case "TYPE":
                // Any TYPE argument is accepted and ignored: every transfer sends the bytes
                // exactly as stored, with none of the line-end conversion that FTP type A calls
                // for.
                return "200 " + verb + " ok";
            case "CWD":
                // The new directory is never checked for existence, so CWD always answers 250.
                cwd = path(arg);
                return "250 Directory is " + cwd;
            case "PASV":
            case "EPSV":
                if (arg.equalsIgnoreCase("ALL"))
                    return "200 EPSV ALL ok";
                return passive(verb.equals("EPSV"));
            case "RETR":
                return retrieve(path(arg));
            case "STOR":
                return store(path(arg));
            default:
                return device.command(this, line.trim());
        }
    }

    /** Instrument paths: '\' separated, relative to the working directory, case ignored. */
    private String path(String name)
    {
        String p = name.replace('/', '\\');
        if (!p.startsWith("\\"))
            p = (cwd.endsWith("\\") ? cwd : cwd + "\\") + p;
        return p.toLowerCase(Locale.ROOT);
    }

    private String passive(boolean extended) throws IOException
    {
        quietly(passive);
        passive = new ServerSocket(0, 1, control.getLocalAddress());
        int port = passive.getLocalPort();
        if (extended)
            return "229 Entering Extended Passive Mode (|||" + port + "|)";
        String host = control.getLocalAddress().getHostAddress().replace('.', ',');
        return "227 Entering Passive Mode (" + host + "," + (port >> 8) + "," + (port & 255) + ")";
    }

    private Socket openData() throws IOException
    {
        if (passive == null)
            throw new IOException("no PASV");
        try
        {
            passive.setSoTimeout(10000);
            Socket s = passive.accept();
            synchronized (this)
            {
                data = s;
            }
            return s;
        }
        finally
        {
            quietly(passive);
            passive = null;
        }
    }

    private String retrieve(String path) throws IOException
    {
        byte[] content;
        Measurement stream;
        try
        {
            stream = device.stream(this, path);
            content = stream == null ? file(path) : null;
        }
        catch (Device.Refused e)
        {
            quietly(passive);
            passive = null;
            return e.getMessage();
        }
        if (stream != null)
            return stream(stream, path);
        try (Socket s = openData())
        {
            reply("150 Opening data connection for " + path + " (" + content.length + " bytes)");
            OutputStream o = s.getOutputStream();
            o.write(content);
            o.flush();
        }
        return "226 Transfer complete";
    }

    /** Writes the measurement's records on the data connection until ABOR closes it. */
    private String stream(Measurement m, String path) throws IOException
    {
        try (Socket s = openData())
        {
            reply("150 Opening data connection for " + path);
            m.out = s.getOutputStream();
            m.run();
        }
        return "226 Transfer complete";
    }

    private byte[] file(String path) throws Device.Refused
    {
        if (path.equals(SINGLE_BIN))
            return device.readTags(tagNames());
        if (!path.startsWith("\\data\\"))
            return device.file(path);
        byte[] content = scratch.get(path);
        if (content == null)
            throw new Device.Refused("550 " + path + ": no such file");
        return content;
    }

    private String store(String path) throws IOException
    {
        byte[] content;
        try (Socket s = openData())
        {
            reply("150 Ready to receive " + path);
            content = s.getInputStream().readAllBytes();
        }
        if (aborted())
            return "426 Transfer aborted";
        try
        {
            if (path.equals(SINGLE_BIN))
                device.writeTags(tagNames(), content);
            else if (path.startsWith("\\data\\"))
                scratch.put(path, content);
            else
                device.putFile(path, content);
        }
        catch (Device.Refused e)
        {
            return e.getMessage();
        }
        return "226 Transfer complete";
    }

    /** The tag names of the last \data\single.arg, one a line. */
    private String[] tagNames()
    {
        byte[] arg = scratch.getOrDefault(SINGLE_ARG, new byte[0]);
        return new String(arg, StandardCharsets.ISO_8859_1).trim().split("\\s*\\r?\\n\\s*");
    }

    void close()
    {
        quietly(control);
        quietly(data);
        quietly(passive);
        device.closed(this);
        instrument.ended(this);
    }

    static void quietly(Closeable c)
    {
        try
        {
            if (c != null)
                c.close();
        }
        catch (IOException e)
        {
        }
    }
}
