/*
 * Stand-in for the outside class smx.ftp.FtpException: the base of the errors that the FTP client
 * smx.ftp.Ftp reports to the tracker drivers.
 */
package smx.ftp;

public class FtpException extends Exception
{
    public FtpException(String message)
    {
        super(message);
    }
}
