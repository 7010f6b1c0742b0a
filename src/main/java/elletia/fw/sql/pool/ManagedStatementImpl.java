/*
 * Wraps a driver Statement for a pooled connection and reuses a single result-set wrapper across
 * executions. When a query yields a result set, the held wrapper is repointed with resetResultSet,
 * or a ManagedResultSetImpl is created if none is held. Update and batch methods first detach,
 * close and drop the held wrapper. close unregisters this object from its ManagedConnection before
 * closing the wrapper and the driver statement. Settings such as fetch size, timeouts and the
 * cursor name pass straight to the driver statement.
 */
package elletia.fw.sql.pool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

import elletia.fw.logger.Log;

/**
 * Wrapper class for pooled statement.
 */
public class ManagedStatementImpl implements ManagedStatement {

	/**
	 * Used in trace messages and handed to each new result-set wrapper.
	 */
	protected String m_alias = null;

	/**
	 * close sets this to null, so the wrapper must not be used after closing.
	 */
	private Statement m_stmt = null;

	/**
	 * Stores only ManagedResultSet instances because getRset casts to that type; null means no
	 * result set is held.
	 */
	protected ResultSet m_rset = null;

	/**
	 * The owning connection, notified through closeStatement when this statement closes.
	 */
	protected ManagedConnection m_con = null;

	public ManagedStatementImpl(String alias, ManagedConnection mcon,
			Statement stmt) {
		m_alias = alias;
		m_stmt = stmt;
		m_con = mcon;
		Log.trace(8, "(POOL)[" + m_alias + "] Statement opened - "
				+ hashCode());
	}

	protected void setRset(ResultSet rset) {
		m_rset = rset;
	}

	protected ManagedResultSet getRset() {
		return (ManagedResultSet) m_rset;
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		// Reusing the wrapper means a ResultSet returned by an earlier executeQuery now reads the
		// new rows, because callers hold the same object.
		Object rset = getRset();
		if (rset != null) {
			((ManagedResultSet) rset).resetResultSet(m_stmt.executeQuery(sql));
		} else {
			rset = new ManagedResultSetImpl(m_alias, m_stmt.executeQuery(sql));
		}

		setRset((ResultSet) rset);
		return (ResultSet) rset;
	}

	public int executeUpdate(String sql) throws SQLException {
		// An update leaves no result set to track, so the held wrapper is detached from its driver
		// result set, closed and dropped first.
		ManagedResultSet rset = getRset();
		if (rset != null) {
			rset.resetResultSet(null);
			rset.close();
			setRset(null);
		}
		return m_stmt.executeUpdate(sql);
	}

	public void close() throws SQLException {
		// The connection is notified before anything closes. A repeated close still notifies it,
		// but both null checks below then skip their closes.
		m_con.closeStatement(this);

		if (m_rset != null) {
			((ManagedResultSet) m_rset).resetResultSet(null);
			m_rset.close();
			m_rset = null;
		}

		if (m_stmt != null) {
			m_stmt.close();
			Log.trace(8, "(POOL)[" + m_alias
					+ "] Statement closed - " + hashCode());
			m_stmt = null;
		}
	}

	public int getMaxFieldSize() throws SQLException {
		return m_stmt.getMaxFieldSize();
	}

	public void setMaxFieldSize(int max) throws SQLException {
		m_stmt.setMaxFieldSize(max);
	}

	public int getMaxRows() throws SQLException {
		return m_stmt.getMaxRows();
	}

	public void setMaxRows(int max) throws SQLException {
		m_stmt.setMaxRows(max);
	}

	public void setEscapeProcessing(boolean enable) throws SQLException {
		m_stmt.setEscapeProcessing(enable);
	}

	public int getQueryTimeout() throws SQLException {
		return m_stmt.getQueryTimeout();
	}

	public void setQueryTimeout(int seconds) throws SQLException {
		m_stmt.setQueryTimeout(seconds);
	}

	public void cancel() throws SQLException {
		m_stmt.cancel();
	}

	public SQLWarning getWarnings() throws SQLException {
		return m_stmt.getWarnings();
	}

	public void clearWarnings() throws SQLException {
		m_stmt.clearWarnings();
	}

	public void setCursorName(String name) throws SQLException {
		m_stmt.setCursorName(name);
	}

	public boolean execute(String sql) throws SQLException {
		Object obj = getRset();
		// The driver runs first, and its getResultSet decides the wrapper's fate. A held wrapper
		// with no new result set is closed and dropped; a held wrapper with one is repointed. With
		// no wrapper, one is created only if a result set exists; otherwise the field stays null.
		boolean result = m_stmt.execute(sql);
		ResultSet rs = m_stmt.getResultSet();
		if (obj != null) {
			if (rs == null) {
				((ManagedResultSet) obj).resetResultSet(null);
				((ResultSet) obj).close();
				obj = null;
			} else {
				((ManagedResultSet) obj).resetResultSet(rs);
			}
		} else {
			if (rs != null) {
				obj = new ManagedResultSetImpl(m_alias, rs);
			}
		}

		setRset((ResultSet) obj);
		return result;
	}

	/**
	 * Returns the maintained wrapper rather than asking the driver, so it is null when the last
	 * execution produced no result set.
	 */
	public ResultSet getResultSet() throws SQLException {
		return m_rset;
	}

	public int getUpdateCount() throws SQLException {
		return m_stmt.getUpdateCount();
	}

	public boolean getMoreResults() throws SQLException {
		// The driver advances first. The held wrapper is then repointed at the next result set, or
		// closed and dropped when there is none.
		boolean result = m_stmt.getMoreResults();
		ManagedResultSet rset = getRset();
		ResultSet rs = m_stmt.getResultSet();
		if (rset != null) {
			rset.resetResultSet(rs);
			if (rs == null) {
				rset.close();
				setRset(null);
			}
		} else if (rs != null) {
			setRset(new ManagedResultSetImpl(m_alias, rs));
		}
		return result;
	}

	public void setFetchDirection(int direction) throws SQLException {
		m_stmt.setFetchDirection(direction);
	}

	public int getFetchDirection() throws SQLException {
		return m_stmt.getFetchDirection();
	}

	public void setFetchSize(int rows) throws SQLException {
		m_stmt.setFetchSize(rows);
	}

	public int getFetchSize() throws SQLException {
		return m_stmt.getFetchSize();
	}

	public int getResultSetConcurrency() throws SQLException {
		return m_stmt.getResultSetConcurrency();
	}

	public int getResultSetHoldability() throws SQLException {
		return m_stmt.getResultSetHoldability();
	}

	public int getResultSetType() throws SQLException {
		return m_stmt.getResultSetType();
	}

	public void addBatch(String sql) throws SQLException {
		m_stmt.addBatch(sql);
	}

	public void clearBatch() throws SQLException {
		m_stmt.clearBatch();
	}

	public int[] executeBatch() throws SQLException {
		// A batch yields update counts, not rows, so the held wrapper is released just as it is
		// for executeUpdate.
		ManagedResultSet rset = getRset();
		if (rset != null) {
			rset.resetResultSet(null);
			rset.close();
			setRset(null);
		}
		return m_stmt.executeBatch();
	}

	public Connection getConnection() throws SQLException {
		// Returns the driver's own connection, not the ManagedConnection that owns this wrapper.
		return m_stmt.getConnection();
	}

	@Override
	public boolean execute(String sql, int autoGeneratedKeys)
			throws SQLException {
		return m_stmt.execute(sql, autoGeneratedKeys);
	}

	@Override
	public boolean execute(String sql, int[] columnNames) throws SQLException {
		return m_stmt.execute(sql, columnNames);
	}

	@Override
	public boolean execute(String sql, String[] columnNames)
			throws SQLException {
		return m_stmt.execute(sql, columnNames);
	}

	@Override
	public ResultSet getGeneratedKeys() throws SQLException {
		// Generated keys come straight from the driver and are not wrapped.
		return m_stmt.getGeneratedKeys();
	}

	@Override
	public int executeUpdate(String sql, int autoGeneratedKeys)
			throws SQLException {
		ManagedResultSet rset = getRset();
		if (rset != null) {
			rset.resetResultSet(null);
			rset.close();
			setRset(null);
		}
		return m_stmt.executeUpdate(sql, autoGeneratedKeys);
	}

	@Override
	public int executeUpdate(String sql, int[] columnIndexes)
			throws SQLException {
		ManagedResultSet rset = getRset();
		if (rset != null) {
			rset.resetResultSet(null);
			rset.close();
			setRset(null);
		}
		return m_stmt.executeUpdate(sql, columnIndexes);
	}

	@Override
	public int executeUpdate(String sql, String[] columnNames)
			throws SQLException {
		ManagedResultSet rset = getRset();
		if (rset != null) {
			rset.resetResultSet(null);
			rset.close();
			setRset(null);
		}
		return m_stmt.executeUpdate(sql, columnNames);
	}

	@Override
	public boolean getMoreResults(int current) throws SQLException {
		return m_stmt.getMoreResults(current);
	}

	@Override
	public boolean isClosed() throws SQLException {
		return false;
	}

	@Override
	public boolean isPoolable() throws SQLException {
		return false;
	}

	@Override
	public void setPoolable(boolean poolable) throws SQLException {
		
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	@Override
	public void closeOnCompletion() throws SQLException {
		m_stmt.closeOnCompletion();
	}

	@Override
	public boolean isCloseOnCompletion() throws SQLException {
		return m_stmt.isCloseOnCompletion();
	}

}
