/*
 * Stand-in for the outside class smx.ftp.FtpNotConnectedException, thrown by smx.ftp.Ftp: a call made before connect().
 */
package smx.ftp;

public class FtpNotConnectedException extends FtpException
{
    public FtpNotConnectedException(String message)
    {
        super(message);
    }
}
