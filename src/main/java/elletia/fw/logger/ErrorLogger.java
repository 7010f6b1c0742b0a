/*
 * Error-channel logger: entries are prefixed "E", labelled ERROR in the header and filtered by a
 * mask built from ERROR_* names.
 */
package elletia.fw.logger;

import java.io.IOException;

public class ErrorLogger extends AbstractLogger
{

	/**
	 * All sixteen low bits are set, so with this mask any level from 1 to 65535 is enabled.
	 */
	public static final int ERROR_LEVEL_DEFAULT = 65535;
	private int m_log_level;

	public ErrorLogger(String filename, boolean flag, int rollOverSize, String log_level)
			throws IOException
	{
		super(filename, flag, rollOverSize, log_level);
		m_log_level = 1;
	}

	protected String getLoggerName()
	{
		return "error_logger";
	}

	protected String getType()
	{
		return "ERROR";
	}

	public int getDefaultLevel()
	{
		return ERROR_LEVEL_DEFAULT;
	}

	public String getPrefix()
	{
		return "E";
	}

	/**
	 * Maps one level token case-insensitively. ERROR_NONE contributes 0, so "ERROR_NONE" alone
	 * disables every level, while null or an unknown name gives 65535 and enables all of them.
	 */
	protected int getSingleLogLevel(String levelName)
	{
		int level = ERROR_LEVEL_DEFAULT;
		if (levelName == null) {
			level = ERROR_LEVEL_DEFAULT;
		} else if (levelName.equalsIgnoreCase("ERROR_NONE")) {
			level = 0;
		} else if (levelName.equalsIgnoreCase("ERROR_WARNING")) {
			level = 8;
		} else if (levelName.equalsIgnoreCase("ERROR_ERROR")) {
			level = 4;
		} else if (levelName.equalsIgnoreCase("ERROR_FATAL")) {
			level = 8;
		} else if (levelName.equalsIgnoreCase("ERROR_USER")) {
			level = 4096;
		} else {
			level = ERROR_LEVEL_DEFAULT;
		}
		return level;
	}
}
