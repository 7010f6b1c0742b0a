/*
 * Builds one connection pool per configured alias, keeps the pools in a table keyed by alias, and
 * hands out connections by alias. initConfig does the building once: pools that construct go into
 * m_poolTable, and aliases whose construction throws FWException go into m_failedPool. After that,
 * m_inited blocks any rebuild. getConnection turns a null alias into the default alias and then
 * asks getConnectionPool, which returns null for both unknown and failed aliases and logs which
 * case applied. finalize closes the stored pools and drops the table.
 */
package elletia.fw.sql.pool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import elletia.fw.base.FWException;
import elletia.fw.logger.Log;
import elletia.fw.sql.dbconfig.DBConfig;

public class ConnectionPoolManagerImpl extends ConnectionPoolManager {

	/* Implementation */
	private Object m_monitor = null;
	/**
	 * Becomes true after the first non-null config array is processed; while it is false, each
	 * initConfig call replaces both tables with fresh empty maps.
	 */
	private boolean m_inited = false;
	private String m_defaultAlias = null;

	/* Objects Table */
	private HashMap m_poolTable;
	/**
	 * Holds aliases whose pool construction failed, each mapped to an empty string; only the keys
	 * are read, so getConnectionPool can tell a failed pool from an unknown alias.
	 */
	private HashMap m_failedPool;

	/**
	 * Both tables stay null until initConfig runs, so initConfig must be called before any lookup.
	 */
	public ConnectionPoolManagerImpl() {
		trace("ConnectionPoolManagerImpl()");
		this.m_monitor = new Object();
		this.m_inited = false;
	}

	public ConnectionPoolManagerImpl(DBConfig[] cfg) throws FWException {
		trace("ConnectionPoolManagerImpl(DBConfig[] dbconfigs)");
		this.m_monitor = new Object();
		this.m_inited = false;
		initConfig(cfg);
	}

	public void initConfig(DBConfig[] cfg) throws FWException {
		trace("ConnectionPoolManagerImpl.initConfig(DBConfig[] dbconfigs)");
		ConnectionPool pool = null;
		// The maps are created even when cfg is null, so a null config still leaves empty tables
		// for lookups.
		if (this.m_inited == false) {
			m_poolTable = new HashMap();
			m_failedPool = new HashMap();
		}
		if (cfg != null) {
			synchronized (this.m_monitor) {
				// Checked again under the monitor so that, of several concurrent callers, only the
				// first builds pools.
				if (this.m_inited == false) {
					for (int i = 0; i < cfg.length; i++) {
						try {
							trace("Creating DB connection pool-"
									+ cfg[i].getAlias());
							pool = new ConnectionPoolImpl(cfg[i]);
							// A repeated alias replaces and closes the pool stored earlier under it.
							Object old = m_poolTable.put(cfg[i].getAlias(), pool);
							if (old != null) {
								try {
									((ConnectionPool) old).close();
								} catch (Exception _ex) {
								}
							}
							trace("Created DB connection pool - "
									+ cfg[i].getAlias());
						} catch (FWException ex) {
							m_failedPool.put(cfg[i].getAlias(), "");
							trace("Connection Pool [" + cfg[i].getAlias()
									+ "] Not Available");
						}
					}
					// Set even when every pool failed or cfg is empty, so later calls never
					// rebuild.
					this.m_inited = true;
				}
			}
			trace("ConnectionPoolManager Activated");
		} else {
			Log.error("DBConfiguration is null");
		}
	}

	public Connection getConnection(String alias) throws FWException {
		Connection con = null;

		// For example, after setDefaultAliasName("main"), getConnection(null) draws from the pool
		// stored under "main".
		if (alias == null) {
			alias = m_defaultAlias;
		}

		ConnectionPool pool = getConnectionPool(alias);
		if (pool != null) {
			con = pool.getConnection();
		} else {
			// An unknown alias and a failed one both give null here, so callers must check the
			// result.
			con = null;
			trace("ConnectionPoolManagerImpl.getConnection(String " + alias
					+ ")-> Getting new Connection is failed");
		}

		return con;
	}

	public ConnectionPool getConnectionPool(String alias) {
		Object pool = null;
		pool = m_poolTable.get(alias);
		if (pool == null) {
			// The failure table is consulted only to choose the log message; the result is null
			// either way.
			pool = m_failedPool.get(alias);
			if (pool == null) {
				trace("ConnectionPoolManagerImpl.getConnectionPool(String "
						+ alias + ")-> No Such Pool named " + alias);
			} else {
				trace("ConnectionPoolManagerImpl.getConnectionPool(String "
						+ alias + ")-> Pool [" + alias
						+ "] failed to initialize");
			}

			return null;
		} else {
			return (ConnectionPool) pool;
		}
	}

	public ConnectionPool[] getConnectionPools() {
		Collection c = m_poolTable.values();
		// Iteration order follows the HashMap and is unspecified.
		return (ConnectionPool[]) c.toArray(new ConnectionPool[0]);
	}

	public void setDefaultAliasName(String alias) {
		m_defaultAlias = alias;
	}

	public String[] getAlias() {
		Set set = m_poolTable.keySet();
		return (String[]) set.toArray(new String[0]);
	}

	public DBMonitor[] getDBMonitors() {
		Collection c = m_poolTable.values();
		// Every stored pool must implement DBMonitor, otherwise toArray throws
		// ArrayStoreException.
		return (DBMonitor[]) c.toArray(new DBMonitor[0]);
	}

	public DBMonitor getDBMonitor(String alias) {
		Object pool = m_poolTable.get(alias);
		if (pool != null) {
			return (DBMonitor) pool;
		}
		return null;
	}

	private void trace(String s) {
		Log.trace(8, "(POOL)" + s);
	}

	/**
	 * Calls s.toString(), so s must not be null, and then logs the object a second time as itself.
	 */
	private void trace(Object s) {
		Log.trace(8, "(POOL)" + s.toString());
		Log.trace(8, s);
	}

	public void setLogWriter(PrintWriter writer) {
		Log.setWriter(writer);
	}

	/**
	 * The first exception from any close ends the loop and is swallowed. The table is still
	 * cleared and nulled before the superclass finalizer runs.
	 */
	protected void finalize() throws Throwable {
		if (m_poolTable != null) {
			Set set = m_poolTable.keySet();
			Iterator iterator = set.iterator();
			try {
				while (iterator.hasNext()) {
					String alias = (String) iterator.next();
					if (alias != null) {
						ConnectionPool connectionpool = (ConnectionPool) m_poolTable
								.get(alias);
						connectionpool.close();
					}
				}
			} catch (Exception _ex) {
			}
			m_poolTable.clear();
			m_poolTable = null;
		}
		super.finalize();
	}

}
