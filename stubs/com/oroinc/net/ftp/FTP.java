// Stand-in for com.oroinc.net.ftp.FTP of ORO NetComponents (not served by any package
// repository); hands on to Apache commons-net. Only the constants elletia.beans.ftp.FtpClient uses.
package com.oroinc.net.ftp;

public class FTP {
	public static final int BINARY_FILE_TYPE = org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE;
	public static final int STREAM_TRANSFER_MODE = org.apache.commons.net.ftp.FTP.STREAM_TRANSFER_MODE;
}
