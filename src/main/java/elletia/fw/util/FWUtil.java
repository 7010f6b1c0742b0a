package elletia.fw.util;

/**
 * Parses configuration text (log settings in framework.xml) and re-decodes mail property values.
 */
public class FWUtil {

	/**
	 * True only for "true" (any case, surrounding blanks ignored).
	 */
	public static boolean getBoolean(String value) {
		return value != null && "true".equalsIgnoreCase(value.trim());
	}

	/**
	 * The trimmed value, or def when the value is null or blank.
	 */
	public static String getString(String value, String def) {
		if (value == null || value.trim().length() == 0)
			return def;
		return value.trim();
	}

	/**
	 * The trimmed value as an int, or def when it is null or not a number.
	 */
	public static int getInteger(String value, int def) {
		if (value == null)
			return def;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * ISO-8859-1 bytes re-read as KSC5601; null gives "".
	 */
	public static String toKSC(String str) {
		return StringManager.toKSC(str);
	}
}
