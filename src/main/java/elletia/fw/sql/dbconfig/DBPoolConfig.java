package elletia.fw.sql.dbconfig;

import java.util.List;

/**
 * Pool settings filled by load(..) from a list of XML elements. Adds the per-statement limits:
 * idle, login and query timeouts, max rows and fetch size.
 */
public interface DBPoolConfig extends DBConfig{
	 
	/** 
	 * load the connection configuration for database pool
	 * from the given list of XML elements.
	 *
	 */
	public void load(List list);
	/**
	 * check the configuration was loaded ready or not.
	 * @return true if no error occurred while loading
	 */
	public boolean isValid();

	/**
	 * get the driver. 
	 * @return driver
	 */
	public String getDriver();

	/**
	 * get the timeout for keepalive connection.
	 * @return idle timeout
	 */
	public int getIdleTimeout();

	/**
	 * get the time for login timeout.
	 * @return login timeout
	 */
	public int getLoginTimeout();

	/**
	 *  get the time for query timeout.
	 * @return query timeout
	 */
	public int getQueryTimeout();

	/**
	 * get the number of max rows can be fetched rom the db for this pool.
	 * @return max rows
	 */
	public int getMaxRows();

	/**
	 * gets the fetch size.
	 * @return fetch size
	 */
	public int getFetchSize();
}
