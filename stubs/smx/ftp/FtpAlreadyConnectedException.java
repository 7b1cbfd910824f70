/*
 * Stand-in for the outside class smx.ftp.FtpAlreadyConnectedException, thrown by smx.ftp.Ftp: connect() on a connected client.
 */
package smx.ftp;

public class FtpAlreadyConnectedException extends FtpException
{
    public FtpAlreadyConnectedException(String message)
    {
        super(message);
    }
}
