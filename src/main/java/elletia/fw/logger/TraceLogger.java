/*
 * Trace variant of AbstractLogger: passes every constructor argument to the superclass and
 * supplies the type name "TRACE", the logger name, the prefix "T" and the mapping from trace level
 * names to numeric levels.
 */
package elletia.fw.logger;

import java.io.IOException;

public class TraceLogger extends AbstractLogger {
	/**
	 * 0xFFFF sets the low 16 bits, which covers every named level below (2, 4, 8, 16, 4096).
	 */
	public static final int	TRACE_LEVEL_DEFAULT	= 0xFFFF;
	private int				m_log_level;

	public TraceLogger(String filename, boolean append, int rollOverSize, String log_level)
			throws IOException {
		super(filename, append, rollOverSize, log_level);
	}

	protected String getType() {
		return "TRACE";
	}
	
	protected String getLoggerName() {
		return "trace_logger";
	}

	public int getDefaultLevel() {
		return TRACE_LEVEL_DEFAULT;
	}

	protected String getPrefix() {
		return "T";
	}

	/**
	 * Matches ignoring case, so "trace_sql" gives 4. Null and unknown names give the default, and
	 * TRACE_NONE gives 0.
	 */
	protected int getSingleLogLevel(String name) {
		int level = TRACE_LEVEL_DEFAULT;
		if (name == null)
			level = TRACE_LEVEL_DEFAULT;
		else if (name.equalsIgnoreCase("TRACE_NONE"))
			level = 0;
		else if (name.equalsIgnoreCase("TRACE_TRX"))
			level = 2;
		else if (name.equalsIgnoreCase("TRACE_SQL"))
			level = 4;
		else if (name.equalsIgnoreCase("TRACE_POOL"))
			level = 8;
		else if (name.equalsIgnoreCase("TRACE_BEAN"))
			level = 16;
		else if (name.equalsIgnoreCase("TRACE_USER"))
			level = 4096;
		else
			level = TRACE_LEVEL_DEFAULT;
		return level;
	}
}
