/*
 * Replacement for the outside class smx.ftp.Ftp, the FTP client through which the tracker drivers
 * command the instrument and move files and data; written from its callers in smx.tracker. The
 * control connection and the data connections are handled by commons-net's FTPClient.
 */
package smx.ftp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.commons.net.ftp.FTPClient;

public class Ftp
{
    private static final int DEFAULT_PORT = 21;
    private static final int DATA_TIMEOUT = 15000;

    /** Opens the protected parts of FTPClient that a tracker connection needs. */
    private static class Client extends FTPClient
    {
        Socket openData(String command, String path) throws IOException
        {
            return _openDataConnection_(command, path);
        }

        void writeLine(String line) throws IOException
        {
            _controlOutput_.write(line + "\r\n");
            _controlOutput_.flush();
        }
    }

    private Client client = null;
    private boolean littleEndian = false;
    private Socket dataSocket = null;
    private DataInputStream dataIn = null;
    private DataOutputStream dataOut = null;
    private final Object abortLock = new Object();
    private boolean replyPending = false;
    private boolean abortSent = false;

    public Ftp()
    {
    }

    /** true: binary data are little-endian; false (the default): big-endian. */
    public void setDataOrientation(boolean littleEndian)
    {
        this.littleEndian = littleEndian;
    }

    /** Connects to host, which may end in ":port", and logs in. */
    public void connect(String host, String user, String password) throws FtpException
    {
        if (client != null)
            throw new FtpAlreadyConnectedException("Already connected");
        int port = DEFAULT_PORT;
        int colon = host.lastIndexOf(':');
        if (colon >= 0)
        {
            port = Integer.parseInt(host.substring(colon + 1));
            host = host.substring(0, colon);
        }
        Client c = new Client();
        c.setConnectTimeout(DATA_TIMEOUT);
        c.setDefaultTimeout(DATA_TIMEOUT);
        try
        {
            c.connect(host, port);
            if (!c.login(user, password))
            {
                String reply = c.getReplyString();
                c.disconnect();
                throw new FtpException(reply.trim());
            }
            c.enterLocalPassiveMode();
        }
        catch (IOException e)
        {
            try
            {
                c.disconnect();
            }
            catch (IOException e2)
            {
            }
            throw convert(e);
        }
        client = c;
    }

    /** Logs out and closes the connection. */
    public void disconnect() throws FtpException
    {
        Client c = checkConnected();
        closeData();
        client = null;
        try
        {
            c.logout();
        }
        catch (IOException e)
        {
        }
        try
        {
            c.disconnect();
        }
        catch (IOException e)
        {
            throw convert(e);
        }
    }

    /** Sends a command and returns the code of its final reply. */
    public int command(String line, int timeoutMs) throws FtpException
    {
        commandOnly(line);
        return responseOnly(timeoutMs);
    }

    /** Sends a command without waiting for its reply. */
    public void commandOnly(String line) throws FtpException
    {
        Client c = checkIdle();
        synchronized (abortLock)
        {
            try
            {
                c.writeLine(line);
            }
            catch (IOException e)
            {
                throw convert(e);
            }
            replyPending = true;
        }
    }

    /** Waits for the next reply and returns its code. */
    public int responseOnly(int timeoutMs) throws FtpException
    {
        Client c = checkConnected();
        try
        {
            c.setSoTimeout(timeoutMs);
            int code = c.getReply();
            synchronized (abortLock)
            {
                replyPending = false;
                if (abortSent)
                {
                    abortSent = false;
                    c.getReply();
                    throw new FtpAbortedException("Command aborted");
                }
            }
            return code;
        }
        catch (IOException e)
        {
            throw convert(e);
        }
    }

    /** Aborts the command that another thread waits on; that thread gets FtpAbortedException. */
    public void abort() throws FtpException
    {
        Client c = checkConnected();
        synchronized (abortLock)
        {
            if (!replyPending || abortSent)
                return;
            try
            {
                c.writeLine("ABOR");
            }
            catch (IOException e)
            {
                throw convert(e);
            }
            abortSent = true;
        }
    }

    /** The last reply line, with its code. */
    public String getLastResponse() throws FtpException
    {
        String[] lines = checkConnected().getReplyStrings();
        return lines.length == 0 ? "" : lines[lines.length - 1];
    }

    /** The local address of the control connection. */
    public InetAddress getIPAddress() throws FtpException
    {
        return checkConnected().getLocalAddress();
    }

    /** The instrument's address. */
    public InetAddress getRemoteIPAddress() throws FtpException
    {
        return checkConnected().getRemoteAddress();
    }

    /** Starts an upload to path; returns the reply code (150 when the transfer is open). */
    public int sendStart(String path) throws FtpException
    {
        Socket s = openData("STOR", path);
        if (s != null)
        {
            try
            {
                dataOut = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            }
            catch (IOException e)
            {
                closeData();
                throw convert(e);
            }
        }
        return client.getReplyCode();
    }

    public void sendLine(String line) throws FtpException
    {
        sendBuffer((line + "\r\n").getBytes());
    }

    public void sendByte(byte b) throws FtpException
    {
        sendBuffer(new byte[] {b});
    }

    public void sendUnsignedShort(int value) throws FtpException
    {
        sendNumber(value, 2);
    }

    public void sendUnsignedInt(long value) throws FtpException
    {
        sendNumber(value, 4);
    }

    public void sendDouble(double value) throws FtpException
    {
        sendNumber(Double.doubleToLongBits(value), 8);
    }

    public void sendBuffer(byte[] buffer) throws FtpException
    {
        if (dataOut == null)
            throw new FtpNotConnectedException("No upload open");
        try
        {
            dataOut.write(buffer);
        }
        catch (IOException e)
        {
            throw convert(e);
        }
    }

    private void sendNumber(long value, int size) throws FtpException
    {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++)
        {
            int shift = 8 * (littleEndian ? i : size - 1 - i);
            bytes[i] = (byte) (value >>> shift);
        }
        sendBuffer(bytes);
    }

    /** Ends the upload and returns the reply code (226 when stored). */
    public int sendEnd() throws FtpException
    {
        return sendEnd(DATA_TIMEOUT);
    }

    public int sendEnd(int timeoutMs) throws FtpException
    {
        try
        {
            if (dataOut != null)
                dataOut.flush();
        }
        catch (IOException e)
        {
            closeData();
            throw convert(e);
        }
        return endTransfer(timeoutMs);
    }

    /** Abandons the upload. */
    public void sendAbort() throws FtpException
    {
        abortTransfer();
    }

    /** Starts a download of path; returns the reply code (150 when the transfer is open). */
    public int receiveStart(String path) throws FtpException
    {
        Socket s = openData("RETR", path);
        if (s != null)
        {
            try
            {
                s.setSoTimeout(DATA_TIMEOUT);
                dataIn = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            }
            catch (IOException e)
            {
                closeData();
                throw convert(e);
            }
        }
        return client.getReplyCode();
    }

    /** The next text line of the download, or null at its end. */
    public String receiveLine() throws FtpException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        try
        {
            int b;
            while ((b = receiveStream().read()) != -1 && b != '\n')
                line.write(b);
            if (b == -1 && line.size() == 0)
                return null;
        }
        catch (IOException e)
        {
            throw convert(e);
        }
        String text = line.toString();
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    public byte receiveByte() throws FtpException
    {
        return (byte) receiveNumber(1);
    }

    public int receiveUnsignedShort() throws FtpException
    {
        return (int) receiveNumber(2);
    }

    public long receiveUnsignedInt() throws FtpException
    {
        return receiveNumber(4);
    }

    public double receiveDouble() throws FtpException
    {
        return Double.longBitsToDouble(receiveNumber(8));
    }

    /** Reads what is there into buffer; returns the count, or -1 at the end of the download. */
    public int receiveBuffer(byte[] buffer) throws FtpException
    {
        try
        {
            return receiveStream().read(buffer);
        }
        catch (IOException e)
        {
            throw convert(e);
        }
    }

    public void receiveSkip(int n) throws FtpException
    {
        receiveBytes(n);
    }

    private long receiveNumber(int size) throws FtpException
    {
        byte[] bytes = receiveBytes(size);
        long value = 0;
        for (int i = 0; i < size; i++)
        {
            int index = littleEndian ? size - 1 - i : i;
            value = (value << 8) | (bytes[index] & 0xFF);
        }
        return value;
    }

    private byte[] receiveBytes(int n) throws FtpException
    {
        byte[] bytes = new byte[n];
        try
        {
            receiveStream().readFully(bytes);
        }
        catch (IOException e)
        {
            throw convert(e);
        }
        return bytes;
    }

    private DataInputStream receiveStream() throws FtpException
    {
        if (dataIn == null)
            throw new FtpNotConnectedException("No download open");
        return dataIn;
    }

    /** Ends the download and returns the reply code (226 when complete). */
    public int receiveEnd() throws FtpException
    {
        return endTransfer(DATA_TIMEOUT);
    }

    /** Ends a download before its end, such as an endless data stream. */
    public void receiveAbort() throws FtpException
    {
        abortTransfer();
    }

    private Client checkConnected() throws FtpException
    {
        Client c = client;
        if (c == null)
            throw new FtpNotConnectedException("Not connected");
        return c;
    }

    private Client checkIdle() throws FtpException
    {
        Client c = checkConnected();
        if (dataSocket != null)
            throw new FtpBusyException("Data transfer in progress");
        return c;
    }

    private Socket openData(String command, String path) throws FtpException
    {
        Client c = checkIdle();
        try
        {
            c.setSoTimeout(DATA_TIMEOUT);
            dataSocket = c.openData(command, path);
            return dataSocket;
        }
        catch (IOException e)
        {
            throw convert(e);
        }
    }

    /** Reads the transfer's reply; with no transfer open (its start was refused), the last reply at once. */
    private int endTransfer(int timeoutMs) throws FtpException
    {
        Client c = checkConnected();
        if (dataSocket == null)
            return c.getReplyCode();
        closeData();
        try
        {
            c.setSoTimeout(timeoutMs);
            return c.getReply();
        }
        catch (IOException e)
        {
            throw convert(e);
        }
    }

    /** Sends ABOR, drops the data connection and reads the transfer's reply and ABOR's. */
    private void abortTransfer() throws FtpException
    {
        Client c = checkConnected();
        boolean open = dataSocket != null;
        try
        {
            c.setSoTimeout(DATA_TIMEOUT);
            c.writeLine("ABOR");
            closeData();
            if (open)
                c.getReply();
            c.getReply();
        }
        catch (IOException e)
        {
            throw convert(e);
        }
    }

    private void closeData()
    {
        if (dataSocket != null)
        {
            try
            {
                dataSocket.close();
            }
            catch (IOException e)
            {
            }
        }
        dataSocket = null;
        dataIn = null;
        dataOut = null;
    }

    private static FtpException convert(IOException e)
    {
        if (e instanceof SocketTimeoutException)
            return new FtpNoResponseException("No response: " + e.getMessage());
        if (e instanceof EOFException)
            return new FtpIOException("Unexpected end of data");
        return new FtpIOException(e.toString());
    }
}
