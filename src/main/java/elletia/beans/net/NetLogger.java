package elletia.beans.net;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Error log of the socket servers (FileServer, login, maxpage): a timestamped message and the
 * stack trace, on System.err.
 */
public class NetLogger {

	public static synchronized void log(Throwable t, String message) {
		System.err.println("[" + new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date())
				+ "] " + message);
		if (t != null)
			t.printStackTrace();
	}
}
