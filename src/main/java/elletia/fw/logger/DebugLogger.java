/*
 * Debug-channel logger: entries are prefixed "D", labelled DEBUG in the header and filtered by a
 * mask built from DEBUG_* names.
 */
package elletia.fw.logger;

import java.io.IOException;

public class DebugLogger extends AbstractLogger
{

	/**
	 * All sixteen low bits are set, so every level from 1 to 65535 passes isEnabledLevel.
	 */
	public static final int DEBUG_LEVEL_DEFAULT = 65535;
	
	public DebugLogger(String filename, boolean isAppend, int rollOverSize, String log_level)
			throws IOException
	{
		super(filename, isAppend, rollOverSize, log_level);
	}

	protected String getType()
	{
		return "DEBUG";
	}

	protected String getLoggerName()
	{
		return "debug_logger";
	}

	public int getDefaultLevel()
	{
		return DEBUG_LEVEL_DEFAULT;
	}

	public String getPrefix()
	{
		return "D";
	}

	/**
	 * Maps one token of the level string to its bit value, ignoring case. Null and unrecognised
	 * names give the full default mask; for example, "debug_info" yields 1 while "TRACE" yields
	 * 65535.
	 */
	protected int getSingleLogLevel(String levelName)
	{

		int level = DEBUG_LEVEL_DEFAULT;
		if (levelName == null)
			level = DEBUG_LEVEL_DEFAULT;
		else
		if (levelName.equalsIgnoreCase("DEBUG_NONE"))
			level = DEBUG_LEVEL_DEFAULT;
		else
		if (levelName.equalsIgnoreCase("DEBUG_INFO"))
			level = 1;
		else
		if (levelName.equalsIgnoreCase("DEBUG_WARNING"))
			level = 16;
		else
		if (levelName.equalsIgnoreCase("DEBUG_ERROR"))
			level = 8;
		else
		if (levelName.equalsIgnoreCase("DEBUG_FATAL"))
			level = 16;
		else
		if (levelName.equalsIgnoreCase("DEBUG_USER"))
			level = 4096;
		else
			level = DEBUG_LEVEL_DEFAULT;

		return level;
	}
}
