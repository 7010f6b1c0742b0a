package elletia.fw.sql.pool;

import java.sql.Connection;
import java.sql.Statement;

/**
 * Interface to keep pooled connection.
 */
public interface ManagedConnection extends Connection {

	public String getURL();
	
	/**
	 * close specific statement.
	 * @param stmt the statement to close
	 */
	public boolean closeStatement(Statement stmt);

	/**
	 * return the keeping origin jdbc connection.
	 */
	public Connection getConnection();

	/**
	 * return all of statements via this connection.
	 */
	public Statement[] getStatements();

	/**
	 * add ConnectionEventListener.
	 * @param listener the ConnectionEventListener to add
	 */
	public void addConnectionEventListener(ConnectionEventListener listener);
	
	public void setClosed(boolean flag);

	/**
	 * Replaces the JDBC connection kept by this wrapper, the one getConnection returns.
	 */
	public void resetConnection(Connection conn);
	

}
