package elletia.fw.sql.pool;

import java.sql.ResultSet;

/**
 * Interface to keep pooled resultset.
 */
public interface ManagedResultSet extends ResultSet {

	/**
	 * reset resultset with new resultset.
	 * @param rset
	 */
	public void resetResultSet(ResultSet rset);

}
