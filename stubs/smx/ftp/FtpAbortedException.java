/*
 * Stand-in for the outside class smx.ftp.FtpAbortedException, thrown by smx.ftp.Ftp: the call was ended by abort().
 */
package smx.ftp;

public class FtpAbortedException extends FtpException
{
    public FtpAbortedException(String message)
    {
        super(message);
    }
}
