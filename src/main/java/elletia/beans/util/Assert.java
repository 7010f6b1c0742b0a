package elletia.beans.util;

/**
 * Static checks used as statements. A failed check throws the unchecked
 * AssertionFailedException, so callers abort into their catch (Exception) blocks.
 */
public class Assert {

	protected Assert() {
	}

	public static void isTrue(boolean expression) {
		isTrue(expression, "");
	}

	public static void isTrue(boolean expression, String message) {
		if (!expression)
			throw new AssertionFailedException("assertion failed: " + message);
	}

	public static void isNotNull(Object object) {
		isNotNull(object, "");
	}

	public static void isNotNull(Object object, String message) {
		if (object == null)
			throw new AssertionFailedException("null argument: " + message);
	}

	public static void isLegal(boolean expression) {
		isLegal(expression, "");
	}

	public static void isLegal(boolean expression, String message) {
		if (!expression)
			throw new AssertionFailedException("illegal argument: " + message);
	}
}
