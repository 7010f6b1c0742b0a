// Stand-in for com.oroinc.net.ftp.FTPClient of ORO NetComponents (not served by any package
// repository). commons-net's FTPClient is its successor with the same calls (connect, login,
// setFileType, retrieveFile, storeFile, changeWorkingDirectory, ...), so it is used as is.
package com.oroinc.net.ftp;

public class FTPClient extends org.apache.commons.net.ftp.FTPClient {
}
