// Stand-in for deploy.common.Logger of the deploy proxy/agent product (its client jar is not
// available). A plain shared logger writing to System.out; used by the list page, popup and
// menu xml code.
package deploy.common;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
	static final String[] TAG_NAMES = {"INFO", "WARN", "ERROR", "DEBUG"};

	static Logger m_logger = new Logger();

	PrintWriter fout = new PrintWriter(System.out, true);

	public static Logger getInstance() {
		return m_logger;
	}

	/**
	 * @param level 0 INFO, 1 WARN, 2 ERROR, 3 DEBUG
	 */
	public synchronized void log(String module, int level, String what) {
		String tag = (level >= 0 && level < TAG_NAMES.length) ? TAG_NAMES[level] : String.valueOf(level);
		fout.println("[" + tag + " " + new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date())
				+ (module != null ? " " + module : "") + "] " + what);
	}

	public PrintWriter getWriter() {
		return fout;
	}
}
