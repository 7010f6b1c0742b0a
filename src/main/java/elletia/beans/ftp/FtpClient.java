/*
 * Wraps a single FTPClient connection to one server. A constructor records host, credentials and a
 * home directory, connect or passiveConnect opens the session and logs in, the transfer methods
 * then move files, and disconnect or disConnects ends it. Remote names are resolved against the
 * server's current working directory, which changeDirectory, makeDirectory and the bCWD flag of
 * getFile and putFile change as a side effect, so the order of calls matters.
 */
package elletia.beans.ftp;

import com.oroinc.net.ftp.FTP;
import com.oroinc.net.ftp.FTPClient;
import com.oroinc.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Iterator;

import elletia.beans.collection.CollectionTable;
import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.fw.sql.RowSet;

public class FtpClient implements RequestReference{

	/**
	 * One connection shared by every method; a directory change made by one call stays in effect
	 * for the next.
	 */
	FTPClient ftp = null;
	String ip = null;
	String user = null;
	String password = null;
	String homeDir = null;
	int port = 21;
	/**
	 * Both stay null until their setters run; getFile and putFile use them only when bCWD is true.
	 */
	String uploadHomeDir = null;
	String downloadHomeDir = null;

	/**
	 * Uses port 21 and registers a PrintCommandListener writing to System.out.
	 */
	public FtpClient(String ip, String user, String password, String homeDir) {
		ftp = new FTPClient();
		ftp.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out)));

		this.ip = ip;
		this.user = user;
		this.password = password;
		this.homeDir = homeDir;
	}

	public FtpClient(String ip, String user, String password, String homeDir, int port) {
		ftp = new FTPClient();
		ftp.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out)));

		this.ip = ip;
		this.user = user;
		this.password = password;
		this.homeDir = homeDir;
		this.port = port;
	}

	/**
	 * receiveFile
	 */
	public boolean receiveFile(RowSet rowset,CollectionTable table) {

		String targetFile = (String) Request.request(SYSTEM, "COLLECTION_ROOT", null);

		if(rowset != null && rowset.size() > 0)
		{
			for(int i=0; i<rowset.size(); i++)
			{
				// Every table column whose name ends in "_FILE_" is treated as holding a remote
				// path; COLLECTION_ROOT, when present, replaces each row's FILE_PATH as the local
				// directory.
				Iterator iter = table.BPCOLUMNS.keySet().iterator();

				while(iter.hasNext())
				{
					String column = (String)iter.next();

					if(column != null && column.endsWith("_FILE_"))
					{
						try
						{
							String fileName = rowset.getRow(i).getString(column);

							if(fileName != null && !fileName.equals(""))
							{

								//파일 이름만 파일 path에 append 하기 위한 부분
								int index = fileName.lastIndexOf('/');
								String baseName = fileName;
								// Keeps the text after the last '/', or after the last '\' when
								// there is no '/': "a/b/c.txt" and "a\b\c.txt" both give "c.txt".
								if(index != -1)
								{
									baseName = baseName.substring(index+1);
								}
								else
								{
									index = fileName.lastIndexOf('\\');
									if(index != -1) baseName = baseName.substring(index+1);
								}

								String targetDir = (targetFile != null) ? targetFile : rowset.getRow(i).getString("FILE_PATH");

								// Each remote path must begin with homeDir, as the called overload
								// strips it; the first failing download returns false and keeps
								// files already fetched.
								this.receiveFile(rowset.getRow(i).getString(column),targetDir + "/" + baseName);
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
							return false;
						}
					}// 파일일 경우
				}//while(iter.hasNext())
			}
		}
		return true;
	}

	public void receiveFile(java.io.File[] srcFiles, java.io.File[] targetFiles)
	{


		return;
	}

	/**
	 * receiveFile
	 */
	public void receiveFile(String remoteFile, String localFile) throws Exception {

		System.out.println("Remote system is " + ftp.getSystemName());

		ftp.setFileType(FTP.BINARY_FILE_TYPE);

		// The prefix is removed by length alone: with homeDir "/data/" (6 chars), "/data/a/b.txt"
		// becomes "a/b.txt", resolved against the current remote directory; a shorter path throws
		// StringIndexOutOfBoundsException.
		remoteFile = remoteFile.substring(homeDir.length());

		File localDir = new File(localFile);
		// localFile needs a parent component, since new File(null) throws NullPointerException;
		// missing local directories are created before the output stream opens.
		File parent = new File(localDir.getParent());
		if (!parent.exists()) {
			parent.mkdirs();
		}
		System.out.println(" Remote File ::: " + remoteFile + " Local File :: " + localFile);
		OutputStream output = new FileOutputStream(localFile);
		boolean retrieved;
		try {
			retrieved = ftp.retrieveFile(remoteFile, output);
		} finally {
			output.close();
		}
		// The stream is closed before the result is checked, and a false result from retrieveFile
		// becomes an IOException.
		if (!retrieved) {
			throw new IOException("FTP retrieve failed: " + remoteFile);
		}
	}

	/**
	 * sendFile
	 */
	public void sendFile(String srcFile, String targetFile) throws Exception {

		System.out.println("Remote system is " + ftp.getSystemName());

		InputStream input = new FileInputStream(srcFile);
		try {
			ftp.storeFile(targetFile, input);
		} finally {
			input.close();
		}
	}

	public boolean getFile(String remoteFile, String localFile, boolean bCWD) {

		boolean getResult = true;
		boolean cwdResult = false;
		String fileName = null;
		String fileType = null;
		String workingDir = null;

		try {

			//change directory
			if(bCWD)
			{
				// Enters downloadHomeDir, then changeDirectory walks the directory part of
				// remoteFile so the retrieve below can use the bare name; a failed first cd
				// returns false before any local file is touched.
				cwdResult = ftp.changeWorkingDirectory(downloadHomeDir);

				if(!cwdResult)
				{
					System.out.println("*******************************************************************");
					System.out.println("* FtpClient.getFile() : ERROR : cwd ERROR");
					System.out.println("$ cd " + downloadHomeDir);
					System.out.println("*******************************************************************");
					return false;
				}

				changeDirectory(remoteFile);
			}

			ftp.setFileType(FTP.BINARY_FILE_TYPE);

			ftp.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);

			File localDir = new File(localFile);

			File parent = new File(localDir.getParent());

			if (!parent.exists()) {

				parent.mkdirs();
			}

			// Opening the stream creates or truncates the local file before the name check, so a
			// remoteFile with no separator leaves an empty file and returns false.
			OutputStream output = new FileOutputStream(localFile);
			try {

			int idx = remoteFile.lastIndexOf("/");

			if (idx == -1) {
				idx = remoteFile.lastIndexOf("\\");
			}

			// Only the name after the last separator is fetched: "x/y/z.dat" retrieves "z.dat"
			// from whatever remote directory is current.
			if (idx != -1) {
				fileName = remoteFile.substring(idx + 1);

				getResult = ftp.retrieveFile(fileName, output);

			} else {
				getResult = false;
				System.out.println("* FtpClient.getFile() : ERROR : 다운받을 수  없는 파일입니다.");
			}
			} finally {
				output.close();
			}

		} catch (Exception e) {
			getResult = false;
			e.printStackTrace();
		}

		if (getResult) {
			System.out.println("\n*******************************************************************");
			System.out.println("* FtpClient.getFile() : SUCCESS");
		} else {
			System.out.println("\n*******************************************************************");
			System.out.println("* FtpClient.getFile() : ERROR");
		}

		System.out.println("*\t>>>>> remoteFile   = " + remoteFile);
		System.out.println("*\t>>>>> localFile    = " + localFile);
		System.out.println("*******************************************************************\n");

		return getResult;
	} //getFile()

	/**
	 * The homeDir parameter hides the field; when it is null, uploadHomeDir is entered instead.
	 */
	public boolean putFile(String srcFile, String targetFile, boolean bCWD, String homeDir) {

		boolean putResult = true;
		boolean cwdResult = false;
		String fileName = null;
		String workingDir = null;

		try {

			// The source file is opened first, so a missing local file fails before any remote
			// directory change; the finally block closes it on every path, the early cwd return
			// included.
			InputStream input = new FileInputStream(srcFile);
			try {

			//change directory
			if(bCWD)
			{
				if(homeDir == null){
					cwdResult = ftp.changeWorkingDirectory(uploadHomeDir);
				}else{
					cwdResult = ftp.changeWorkingDirectory(homeDir);
				}

				if(!cwdResult)
				{
					System.out.println("\n*******************************************************************");
					System.out.println("* FtpClient.putFile() : ERROR : cwd ERROR");
					System.out.println("* $ cd " + uploadHomeDir + " or " + homeDir);
					System.out.println("*******************************************************************\n");
					return false;
				}
			}

			ftp.setFileType(FTP.BINARY_FILE_TYPE);

			ftp.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);

			putResult = ftp.storeFile(targetFile, input);
			} finally {
				input.close();
			}

		} catch (Exception e) {
			putResult = false;
			e.printStackTrace();
		}

		if (putResult) {
			System.out.println("\n*******************************************************************");
			System.out.println("* FtpClient.putFile() : SUCCESS");
		} else {
			System.out.println("\n*******************************************************************");
			System.out.println("* FtpClient.putFile() : ERROR");
		}

		System.out.println("*\t>>>>> srcFile    = " + srcFile);
		System.out.println("*\t>>>>> targetFile = " + targetFile);
		System.out.println("*******************************************************************\n");

		return putResult;
	} //putFile()


	/**
	 * makeDirectory
	 */

	public void makeDirectory(String targetFile) throws Exception {

		String subDir = null;
		String parentDir = null;

		// Creates and enters each directory segment, recursing on the rest; the last segment
		// counts as a file name and is never created: "x/y/f.txt" makes and enters x, then y, and
		// stops.
		int idx = targetFile.indexOf("/");
		if (idx == -1) {
			idx = targetFile.indexOf("\\");
		}
		if (idx == -1) {
			return;
		}

		parentDir = targetFile.substring(0, idx);
		subDir = targetFile.substring(idx + 1);

		// A leading separator yields an empty first segment, so the remote root is entered first.
		if ("".equals(parentDir) || parentDir == null) {
			ftp.changeWorkingDirectory("/");
		}

		ftp.makeDirectory(parentDir);
		ftp.changeWorkingDirectory(parentDir);

		makeDirectory(subDir);
	}

	/**
	 * ftp.cd
	 */
	public void changeDirectory(String srcFile) throws Exception {

		String subDir = null;
		String parentDir = null;

		// Same walk as makeDirectory without creating anything; '\' is looked for only when the
		// remaining text has no '/'.
		int idx = srcFile.indexOf("/");
		if (idx == -1) {
			idx = srcFile.indexOf("\\");
		}
		if (idx == -1) {
			return;
		}

		parentDir = srcFile.substring(0, idx);
		subDir = srcFile.substring(idx + 1);

		ftp.changeWorkingDirectory(parentDir);

		changeDirectory(subDir);
	}

	/**
	 * Returns the server's result, or false on any exception; the name is resolved against the
	 * current remote directory.
	 */
	public boolean deleteFile(String fileName) {
		try {
			return ftp.deleteFile(fileName);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * changeWorkingDirectory
	 */
	public boolean changeWorkingDirectory(String targetPath) {
		try {
			return ftp.changeWorkingDirectory(targetPath);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean connect() {
		int reply;
		try {
			ftp.connect(ip, port);
			System.out.println("Connected to " + ip + ".");

			// After connection attempt, you should check the reply code to verify
			// success.
			reply = ftp.getReplyCode();

			// The greeting reply code decides success before any login is tried.
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftp.disconnect();
				System.err.println("FTP server refused connection.");
				return false;
			}

			// set socket time out
			ftp.setSoTimeout(10000);

			// A 10-second socket timeout is already set; a refused login logs out and disconnects.
			boolean login = ftp.login(user, password);
			if (!login) {
				ftp.logout();
				ftp.disconnect();
				return false;
			}
		} catch (Exception e) {
			// Any exception closes a half-open connection; an IOException from disconnect is
			// dropped, as failure is already being returned.
			if (ftp.isConnected()) {
				try {
					ftp.disconnect();
				} catch (IOException f) {
					// do nothing
				}
			}
			System.err.println("Could not connect to server.");
			return false;
		}

		return true;
	}


	/**
	 * Same steps as connect but without the socket timeout, and it enters local passive mode after
	 * login, so later data connections are opened by the client.
	 */
	public boolean passiveConnect() {
		int reply;
		try {
			ftp.connect(ip, port);
			System.out.println("Connected to " + ip + ".");

			// After connection attempt, you should check the reply code to verify
			// success.
			reply = ftp.getReplyCode();

			if (!FTPReply.isPositiveCompletion(reply)) {
				ftp.disconnect();
				System.err.println("FTP server refused connection.");
				return false;
			}


			boolean login = ftp.login(user, password);
			if (!login) {
				ftp.logout();
				ftp.disconnect();
				return false;
			}

			ftp.enterLocalPassiveMode();

		} catch (Exception e) {
			if (ftp.isConnected()) {
				try {
					ftp.disconnect();

				} catch (IOException f) {
					// do nothing
				}
			}
			System.err.println("Could not connect to server.");
			return false;
		}

		return true;
	}




	public void disconnect() {
		// Acts only when connected and swallows IOException, so it can follow a failed transfer.
		if (ftp.isConnected()) {
			try {
				ftp.logout();
				ftp.disconnect();
			} catch (IOException f) {
				// do nothing
			}
		}
	}

	public boolean disConnects() {
	    // Stays true when not connected or when logout throws; otherwise it carries logout's
	    // result.
	    boolean result = true;

		if (ftp.isConnected()) {
			try {
				result = ftp.logout();
				ftp.disconnect();
			} catch (IOException f) {
				// do nothing
			}
		}

		return result;
	}

	public void setUploadHomeDir(String uploadHomeDir)
	{
		this.uploadHomeDir = uploadHomeDir;
	}

	public void setDownloadHomeDir(String downloadHomeDir) {
		this.downloadHomeDir = downloadHomeDir;
	}

	public static void main(String[] args) {
		String ip = "192.168.2.201";
		String user = "Administrator";
		String password = "PASSWORD_PLACEHOLDER";
		String homeDir = "D:/SIGAWin2/Robot/";
		int port = 21;

		// Connects, downloads one file through receiveFile, which strips homeDir from the remote
		// path, then disconnects; an exception skips the disconnect.
		FtpClient ftpClient = new FtpClient(ip, user, password, homeDir, port);

		if(!ftpClient.connect())
    	{
    		System.out.println("Ftp server [" + ip + "] connect Fail !!");
    		return;
    	}

		try {

			ftpClient.receiveFile("D:/SIGAWin2/Robot/Attach/Logo.jsp","d:/test/a/b/c/d/test.txt");

			ftpClient.disconnect();
		} catch (Exception e) {

			e.printStackTrace();
		}
	} //main()
}
