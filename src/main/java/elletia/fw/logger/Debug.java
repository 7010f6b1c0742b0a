/*
 * Appends timestamped text and exception traces to one log file per day, kept in a lazily created
 * singleton. The constructor asks Request for a repository path, appends "/logs", and opens
 * today's file, named yyyy-MM-dd, for append. Each debug call first goes through validCheck, which
 * switches to a new day's file when the date has changed. It then goes through printLog, which
 * builds the whole entry in memory and writes it to the stream in one call.
 */
package elletia.fw.logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;

public class Debug implements RequestReference
{

	/**
	 * When false, the constructor opens no stream and printLog formats entries without writing
	 * them.
	 */
	public boolean m_bWriteFile = true;
	private OutputStream out;
	private java.text.DateFormat df;
	private boolean usingDebug;
	private String logFilePath;
	private static Debug debug = null;
	private File logFile;

	Debug()
	{
		usingDebug = true;
		logFilePath = null;
		logFile = null;

		try {
			df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
			Hashtable data = new Hashtable();
			data.put("TARGET", "TEMPFILE");
			// The log directory is the returned repository path plus "/logs". A failure anywhere
			// in this block is printed and leaves out null.
			logFilePath = (String) Request.request(0x200000, "REPOSITORY_PATH", data) + "/logs";
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			String fileName = formatter.format(Calendar.getInstance().getTime());
			if (usingDebug && m_bWriteFile) {
				logFile = new File(logFilePath, fileName);
				// Missing parent directories are created before opening, since FileOutputStream
				// does not create them.
				if (!logFile.getParentFile().exists())
				{
					logFile.getParentFile().mkdirs();
				}
				out = new FileOutputStream(logFile, true);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when debugging is off, the object is null or no stream is open, after handing
	 * the object to printLog itself, so callers skip their own print. Otherwise it compares the
	 * current file's name with today's date. On a mismatch, such as after midnight, it opens the
	 * new day's file before closing the old one.
	 */
	private boolean validCheck(Object obj) {
		if (!usingDebug || obj == null || out == null) {
			printLog(obj);
			return false;
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String fileName = formatter.format(Calendar.getInstance().getTime());
		if (logFile.getName().equals(fileName)) {
			return true;
		}
		try {
			logFile = new File(logFilePath, fileName);
			OutputStream oldOut = out;
			out = new FileOutputStream(logFile, true);
			oldOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	public void debug(String logStr) {
		if (!validCheck(logStr)) {
			return;
		}
		printLog(logStr);
	}

	public void debug(Exception e) {
		if (!validCheck(e)) {
			return;
		}
		printLog(e);
	}

	/**
	 * Entry layout is "[", the long date and medium time, "] ", then the text or stack trace, then
	 * CR LF. Objects that are neither String nor Exception add only the timestamp. Strings become
	 * bytes in the platform default charset.
	 */
	private void printLog(Object obj) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bos.write((byte) '[');
			bos.write(df.format(Calendar.getInstance().getTime()).getBytes());
			bos.write((byte) ']');
			bos.write((byte) ' ');
			if (obj == null) {
				bos.write("null".getBytes());
			} else if (obj instanceof String) {
				bos.write(obj.toString().getBytes());
			} else if (obj instanceof Exception) {
				((Exception) obj).printStackTrace(new PrintStream(bos));
			}
			if (m_bWriteFile) {
				bos.write((byte) 13);
				bos.write((byte) 10);
				// Writing the finished buffer with a single writeTo keeps an entry's pieces
				// together in the file.
				bos.writeTo(out);
			}
		} catch (IOException ioe) {
			System.out.println((new StringBuilder("Debug.printLog(..) IO Err : ")).append(ioe.getMessage()).toString());
			ioe.printStackTrace();
		} catch (Exception e) {
			System.out.println((new StringBuilder("Debug.printLog(..) Err : ")).append(e.getMessage()).toString());
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static Debug getInstance() {
		if (debug == null)
			debug = new Debug();
		return debug;
	}
}
