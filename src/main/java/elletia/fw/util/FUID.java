package elletia.fw.util;

import java.rmi.server.UID;
import java.util.UUID;

/**
 * Unique identifiers, as strings.
 */
public class FUID {

	/**
	 * Unique on this host (java.rmi.server.UID).
	 */
	public static Object getUID() {
		return new UID().toString();
	}

	/**
	 * Globally unique (random UUID).
	 */
	public static Object getGUID() {
		return UUID.randomUUID().toString();
	}
}
