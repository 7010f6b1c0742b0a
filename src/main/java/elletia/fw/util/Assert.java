package elletia.fw.util;

/**
 * Same checks as elletia.beans.util.Assert (isTrue, isNotNull, isLegal), inherited from it so
 * both packages throw the same unchecked exception.
 */
public class Assert extends elletia.beans.util.Assert {

	private Assert() {
	}
}
