/*
 * Writes timestamped log entries to a fixed log file and, when enabled, to the console. The static
 * initializer opens the file once, when the class loads, then logs its own settings. Calls to
 * debug(String) and debug(Exception) pass through validCheck and printLog, and printLog builds
 * each entry in memory before writing it. init has an empty body, so calling it only makes the
 * class load.
 */
package elletia.beans.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Calendar;


public class Debug {
	/**
	 * Read during class loading to decide whether the file is opened; changing it afterwards only
	 * stops or resumes writes to an already opened stream.
	 */
	public static boolean m_bWriteFile = true;

	public static boolean m_bPrintConsole = false;

	/**
	 * Stays null when file writing is off or opening failed, and printLog then skips the file.
	 */
	private static OutputStream out = null;

	private static DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG,
			DateFormat.MEDIUM);

	public static final String NO_LOG_OPTION = "-NOLOG";

	static {
		File file = null;
		try {
			String m_logFilePath = "C:\\Maxplus3.1\\logs"
				+ File.separator + "hiskynet_deploy.log";
			if (m_bWriteFile) {
				System.out.println(m_logFilePath);
				file = new File(m_logFilePath);
				
				// append while the log is under 15 MB, otherwise start over
				if(file.length() < 15 * 1024 * 1024)
					out = new FileOutputStream(file, true);
				else
					out = new FileOutputStream(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		debug("--------------------------- Hiskynet Deploy Log initializing... ---------------------------");
		debug("File log : [" + m_bWriteFile + "] Console log : [" + m_bPrintConsole + "]");
		if(file != null)
			debug("logFile:[" + file.getAbsolutePath() + "]  size:["+file.length()+" bytes]");
	}

	private static boolean validCheck(Object obj) {
		// A null object or a missing stream is still passed to printLog here, so null is logged as
		// "null" and the entry can still reach the console; returning false stops the caller from
		// printing it a second time.
		if (obj == null || out == null) {
			printLog(obj);
			return false;
		}
		return true;
	}

	public static void debug(String logStr) {
		if (!validCheck(logStr))
			return;
		printLog(logStr);
	}

	public static void debug(Exception e) {
		if (!validCheck(e))
			return;
		printLog(e);
	}

	private static void printLog(Object obj) {
		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream();
			bos.write('[');
			// Each entry starts as "[timestamp] ", with a long date style and medium time style in
			// the default locale.
			bos.write(df.format(Calendar.getInstance().getTime()).getBytes());
			bos.write(']');
			bos.write(' ');

			if (obj == null)
				bos.write("null".getBytes());
			else if (obj instanceof String)
				bos.write(obj.toString().getBytes());
			else if (obj instanceof Exception)
				((Exception) obj).printStackTrace(new PrintStream(bos));

			if (m_bWriteFile && out != null) {
				// CR LF goes into the same buffer, so when console output is also on, the console
				// copy carries these bytes followed by '\n'.
				bos.write(13);
				bos.write(10);
				bos.writeTo(out);
			}

			if (m_bPrintConsole) {
				bos.write('\n');
				System.out.print(bos.toString());
			}
		} catch (IOException ioe) {
			System.out.println("Debug.printLog(..) IO Err : " + ioe.getMessage());
			ioe.printStackTrace();
		} catch (Exception e) {
			System.out.println("Debug.printLog(..) Err : " + e.getMessage());
			e.printStackTrace();
		}
	}

	public static void init() {
	}
	
}
