package elletia.fw.sql.search;

import java.sql.Connection;

import elletia.fw.sql.RowSet;

/**
 * A search runs on the default pool, on a named pool, or on a connection the caller supplies.
 */
public interface SearchEngine {

	/**
	 * execute search 
	 *  
	 * @param search Search Object 
	 * @return RowSet 
	 */
	public RowSet search(Search search);

	/**
	 * execute search 
	 * @param search Search Object
	 * @param poolName Connection Pool Name
	 * @return RowSet
	 */
	public RowSet search(Search search, String poolName);

	/**
	 * execute search
	 * @param search Search Object
	 * @param conn Connection 
	 * @return RowSet
	 */
	public RowSet search(Search search, Connection conn);
	
	/**
	 * Clear 
	 */
	public void clear();

}
