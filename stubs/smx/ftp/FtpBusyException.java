/*
 * Stand-in for the outside class smx.ftp.FtpBusyException, thrown by smx.ftp.Ftp: a call made while a data transfer is open.
 */
package smx.ftp;

public class FtpBusyException extends FtpException
{
    public FtpBusyException(String message)
    {
        super(message);
    }
}
