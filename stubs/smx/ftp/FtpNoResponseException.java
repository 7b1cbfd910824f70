/*
 * Stand-in for the outside class smx.ftp.FtpNoResponseException, thrown by smx.ftp.Ftp: no reply or data within the timeout.
 */
package smx.ftp;

public class FtpNoResponseException extends FtpException
{
    public FtpNoResponseException(String message)
    {
        super(message);
    }
}
