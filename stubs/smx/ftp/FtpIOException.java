/*
 * Stand-in for the outside class smx.ftp.FtpIOException, thrown by smx.ftp.Ftp: a socket error.
 */
package smx.ftp;

public class FtpIOException extends FtpException
{
    public FtpIOException(String message)
    {
        super(message);
    }
}
