/*
 * Typed placeholder for a null value: each instance carries an integer type code, four shared
 * constants cover common kinds, and toString yields empty text.
 */
package elletia.fw.util;

public class NullObject {

	public static final NullObject NULL = new NullObject(0);

	public static final NullObject DATE = new NullObject(91);

	public static final NullObject STRING = new NullObject(12);

	public static final NullObject NUMERIC = new NullObject(2);

	private int m_type;

	public NullObject() {
		m_type = 0;
	}

	public NullObject(int type) {
		m_type = type;
	}

	public int getType() {
		return m_type;
	}

	@Override
	public String toString() {
		return "";
	}
}
