package elletia.fw.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The current date formatted with a SimpleDateFormat pattern. A new format is made per call,
 * because SimpleDateFormat is not thread-safe.
 */
public class DateTime {

	public static String getFormatString(String pattern) {
		return new SimpleDateFormat(pattern).format(Calendar.getInstance().getTime());
	}

	public static String getString(String pattern) {
		return getFormatString(pattern);
	}

	/**
	 * Today moved by monthOffset months (e.g. -1 for last month), formatted.
	 */
	public static String getCalendarMonth(String pattern, int monthOffset) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, monthOffset);
		return new SimpleDateFormat(pattern).format(cal.getTime());
	}

	/**
	 * Day of the month, 1 to 31.
	 */
	public static int getDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}
}
