package elletia.fw.util;

/**
 * Delegates to FUID. Being abstract, it cannot be instantiated.
 */
public abstract class OID {
	/**
	 * 유일한 id 생성
	 */
	public static Object createUID() {
		return FUID.getUID();
	}

	/**
	 * 유일한 전역 id 생성
	 */
	public static Object createGUID() {
		return FUID.getGUID();
	}
}
