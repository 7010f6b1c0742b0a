/*
 * Base for file or console loggers that stamp each entry, filter it by a bit mask of levels and
 * roll the file over by size. Subclasses supply the prefix, the type label, the default level and
 * the mapping from level names to bit values. The constructor opens the target (a file, or
 * stdout/stderr by name), then records the file name and rollover size, then parses the level
 * string into m_log_level. println checks the alive flag, the writer and the level, writes the
 * entry, may roll the file over and then flushes.
 */
package elletia.fw.logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

import elletia.fw.version.Version;

public abstract class AbstractLogger
{

	private PrintWriter m_writer;
	/**
	 * Shared by all instances; formatNow locks on the format because SimpleDateFormat is not
	 * thread-safe.
	 */
	private static DateFormat m_standard_date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private static DateFormat m_rollover_date = new SimpleDateFormat("yyyyMMdd.HHmmss");
	private int m_rollOverSize;
	private File m_current_log_file;
	private String m_filename;
	private boolean m_alive;
	/**
	 * Bit mask of enabled levels, built by getLogLevel.
	 */
	private int m_log_level;

	protected abstract int getSingleLogLevel(String levelName);

	protected abstract String getLoggerName();

	protected abstract String getType();

	protected abstract int getDefaultLevel();

	protected abstract String getPrefix();

	/**
	 * open runs before m_filename and m_rollOverSize are assigned, and printHeader and getLogLevel
	 * call abstract methods during construction. Subclass overrides must therefore not depend on
	 * subclass fields.
	 */
	public AbstractLogger(String filename, boolean isAppend, int rollOverSize, String log_level)
			throws IOException
	{
		open(filename, isAppend);
		m_filename = filename;
		m_rollOverSize = rollOverSize;
		setRollOverSetting();
		m_log_level = getLogLevel(log_level);
	}

	/**
	 * Names are compared case-insensitively after trimming, so " STDOUT " selects standard output.
	 * Any other non-null name is a file, opened for append or truncation per isAppend, and only
	 * file targets get the header. A null name opens nothing and leaves the logger not alive.
	 */
	protected void open(String filename, boolean isAppend)
			throws IOException
	{
		try
		{
			if (filename != null)
			{
				String normalizedName = filename.toLowerCase().trim();
				if ("stderr".equals(normalizedName))
				{
					m_rollOverSize = 0;
					m_writer = new PrintWriter(System.err);
					setAlive(true);
				}
				else
				if ("stdout".equals(normalizedName))
				{
					m_rollOverSize = 0;
					m_writer = new PrintWriter(System.out);
					setAlive(true);
				} else
				{
					m_writer = new PrintWriter(new FileOutputStream(filename, isAppend));
					setAlive(true);
					printHeader();
				}
			}
		} catch (IOException ioexception)
		{
			setAlive(false);
			// Alive is cleared before rethrowing, so println ignores the logger when opening
			// fails.
			throw ioexception;
		}
	}

	protected void printHeader()
	{
		if (getAlive())
		{
			m_writer.println((new StringBuilder("# Starting ")).append(getType())
					.append(" stream at ")
					.append(formatNow(m_standard_date)).toString());
			m_writer.println((new StringBuilder("# ")).append(Version.getVersion()).toString());
			m_writer.flush();
		}
	}

	protected PrintWriter getWriter()
	{
		return m_writer;
	}

	protected void setWriter(PrintWriter printwriter)
	{
		if (printwriter != null)
		{
			setAlive(true);
			m_writer = printwriter;
		}
	}

	protected void setAlive(boolean flag)
	{
		m_alive = flag;
	}

	protected boolean getAlive()
	{
		return m_alive;
	}

	protected void println(Object obj)
	{
		println(getDefaultLevel(), obj);
	}

	protected void println(int level, Object obj)
	{
		if (getAlive())
		{
			if (m_writer != null)
				if (isEnabledLevel(level))
				{
					// Each entry starts like "[D:yyyy/MM/dd HH:mm:ss] ". A Throwable is written as
					// its stack trace and null as "Null".
					m_writer.print((new StringBuilder("[")).append(getPrefix()).append(":").append(formatNow(m_standard_date)).append("] ").toString());
					if (obj == null)
						m_writer.println("Null");
					else
					if (obj instanceof Throwable)
						((Throwable) obj).printStackTrace(m_writer);
					else
						m_writer.println(obj.toString());
					// Rollover may close and reopen the writer; if reopening fails m_writer is
					// left null, hence the check before flushing.
					rollOverBySize(m_rollOverSize);
					if (m_writer != null)
						m_writer.flush();
				}
		}
	}

	/**
	 * Compares the file's length on disk with m_rollOverSize and is skipped when that size is zero
	 * or negative. The check runs before this entry is flushed, so the buffered PrintWriter may
	 * leave the current entry uncounted.
	 */
	public void rollOverBySize(int i)
	{
		if (getAlive())
		{
			if (m_rollOverSize > 0 && m_filename != null)
			{
				long fileSize = m_current_log_file.length();
				if (fileSize >= m_rollOverSize)
					rollOver();
			}
			return;
		}
	}

	private void rollOver()
	{

		if (!m_current_log_file.exists())
			return;
		try
		{
			// The target name is the log name plus "." and the current time as yyyyMMdd.HHmmss.
			// The writer is closed first so that every entry is flushed into the file being
			// renamed; a fresh file is then opened with append off.
			File file = new File((new StringBuilder(String.valueOf(m_filename))).append(".").append(formatNow(m_rollover_date)).toString());
			close(true);
			m_current_log_file.renameTo(file);
			open(m_filename, false);
			setRollOverSetting();
		} catch (Throwable throwable)
		{
			throwable.printStackTrace();
		}
	}

	private static String formatNow(DateFormat format)
	{
		synchronized (format)
		{
			return format.format(Calendar.getInstance().getTime());
		}
	}

	private void setRollOverSetting()
	{
		if (m_rollOverSize > 0 && m_filename != null)
			m_current_log_file = new File(m_filename);
	}

	/**
	 * Splits on "|" and sums each token's subclass value; for example, "DEBUG_INFO|DEBUG_ERROR" in
	 * DebugLogger gives 1 + 8 = 9. Values are added, not OR-ed, so a name listed twice counts
	 * twice. An empty string yields 0, enabling nothing, and null yields the default level.
	 */
	public int getLogLevel(String logLevel)
	{
		int level = 0;
		if (logLevel != null) {
			for (StringTokenizer st = new StringTokenizer(logLevel, "|"); st.hasMoreTokens();) {
				level += getSingleLogLevel(st.nextToken().trim());
			}
		} else {
			level = getDefaultLevel();
		}
		return level;
	}

	/**
	 * With mask 9, level 8 is enabled (9 & 8 = 8) and level 16 is not. The 65535 defaults enable
	 * any level from 1 to 65535.
	 */
	public boolean isEnabledLevel(int i)
	{
		return (i & m_log_level) != 0;
	}

	/**
	 * Marks the logger dead so later println calls are dropped; a file writer is closed, while
	 * stdout and stderr are left open.
	 */
	public void close()
	{
		setAlive(false);
		if (m_filename != null && !"stdout".equals(m_filename.toLowerCase().trim())
				&& !"stderr".equals(m_filename.toLowerCase().trim()))
			close(true);
	}

	/**
	 * Flushes and drops the writer; println then writes nothing because it checks for a null
	 * writer.
	 */
	protected void close(boolean flag)
	{
		if (m_writer != null)
		{
			m_writer.flush();
			m_writer.close();
			m_writer = null;
		}
	}

	protected void finalize()
			throws Throwable
	{
		close();
	}

	/**
	 * Multi-line dump of the logger's settings, for diagnostics.
	 */
	public String toString()
	{
		StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append((new StringBuilder("filename = ")).append(m_filename).append("\n").toString());
		stringbuffer.append((new StringBuilder("alive = ")).append(m_alive).append("\n").toString());
		stringbuffer.append((new StringBuilder("rollOverSize = ")).append(m_rollOverSize).append("\n").toString());
		stringbuffer.append((new StringBuilder("Log Level = ")).append(m_log_level).append("\n").toString());
		stringbuffer.append((new StringBuilder("Type = ")).append(getType()).toString());
		return stringbuffer.toString();
	}
}
