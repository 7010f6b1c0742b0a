/*
 * Singleton that hands out JDBC connections in one of two modes, chosen from ListPageController's
 * servlet-pool-use setting. In list mode, callers take connections from an idle Vector and wait on
 * it while it is empty, and putConnection refills it and wakes them. In pool mode, each request
 * looks up a DataSource through JNDI using the configured container and data-source names.
 * createInstance must run before getInstance returns anything. createConnections has an empty
 * body, so the list starts empty and is filled only through putConnection.
 */
package com.alvirio.elletia.listpage.db;

import com.alvirio.elletia.listpage.controller.ListPageController;

import deploy.common.Logger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import elletia.fw.logger.Log;

public class DBConnectionContainer {
	
	static final String LOG_MODULE = "DBConnectionContainer";
	
	static int RETRYING_COUNT = 0;

	public static final int DEFAULT_CONN_SIZE = 15;

	int m_connSize = DEFAULT_CONN_SIZE;
	Vector m_list = new Vector();

	static DBConnectionContainer m_container = null;

	DBConnectionContainer(int connSize) throws DBInitException {
		// Zero or negative sizes keep DEFAULT_CONN_SIZE.
		if (connSize > 0) {
			m_connSize = connSize;
		}

		createConnections();
	}

	/**
	 * Synchronized so that concurrent first calls build only one container; later calls ignore
	 * connSize and return the existing instance.
	 */
	public static synchronized DBConnectionContainer createInstance(int connSize) throws DBInitException {
		if (m_container == null) {
			m_container = new DBConnectionContainer(connSize);
		}

		return m_container;
	}

	/**
	 * Returns null before createInstance has run and after removeConnection.
	 */
	public static DBConnectionContainer getInstance() {
		return m_container;
	}

	void createConnections() throws DBInitException {
	}
	
	public Connection getConnection() throws DBInitException {
		Connection conn = null;
		boolean isServletPoolUse = ListPageController.getServletPoolUse();
		if (!isServletPoolUse) {
			synchronized (m_list) {
				if (m_list.size() <= 0){
					// The while loop re-checks the size after each wake-up, because another
					// waiting thread may have taken the connection first. wait() releases the
					// monitor, which lets putConnection add a connection and call notifyAll.
					while(m_list.size() == 0) {
						try {
							m_list.wait();
							
						}catch(InterruptedException e) {
							Logger.getInstance().log(LOG_MODULE, 3, "wait() interrupted");
							// An interrupt ends the wait with a null result instead of an
							// exception.
							return null;
						}
					}
					conn = (Connection) m_list.remove(0);
                }else {
					conn = (Connection) m_list.remove(0);
				}
			}
		} else {
			// An empty name makes the lookup fall back to the configured data-source name.
			conn = getConnection("");
		}
				
		return conn;
	}
	
	public void removeConnection() throws DBInitException {
		
        	synchronized(m_list)
        	{
        		
            	// Only a non-empty list is cleared and dropped, after which putConnection discards
            	// returned connections; an empty list is kept.
            	if (m_list.size() > 0)
            	{
            		m_list.clear();
            		m_list = null;
	            	
            	}
        	}
        	m_container = null;
	}

	/**
	 * A non-empty dsname takes priority; otherwise the configured data-source is used, or
	 * "DS_FCMS" if none is set. The container name defaults to "TOMCAT". For example, under Tomcat
	 * with data-source X, the lookup goes to java:comp/env and then to jdbc/X. Naming and SQL
	 * errors are logged and the method returns null.
	 */
	public Connection getConnection(String dsname) {
		Context initCtx = null;
		Context envCtx = null;
		DataSource ds = null;
		Connection conn = null;
		try {
			String dataSourceName = null;
			if (dsname != null && !"".equals(dsname)) {
				dataSourceName = dsname;
			} else {
				dataSourceName = ListPageController.getDataSource();
				if (dataSourceName == null) {
					dataSourceName = "DS_FCMS";
				}
			}
			String servletContainer = ListPageController.getServletContainer();
			if (servletContainer == null) {
				servletContainer = "TOMCAT";
			}

			// Container names are matched case-insensitively. The JEUS, OC4J and WebSphere-factory
			// branches look up "jdbc/" plus the name, while JEUS5 and WEBLOGIC look up the bare
			// name.
			if (servletContainer.equalsIgnoreCase("JEUS")) {
				initCtx = new InitialContext();
				ds = (DataSource) initCtx.lookup("jdbc/" + dataSourceName);
			} else if (servletContainer.equalsIgnoreCase("JEUS5")) {
				initCtx = new InitialContext();
				ds = (DataSource) initCtx.lookup(dataSourceName);
			} else if (servletContainer.equalsIgnoreCase("WEBSHPERE")) {
				Hashtable sprops = new Hashtable();
				// This branch passes the initial context factory explicitly in the environment
				// table instead of relying on the default.
				sprops.put("java.naming.factory.initial", "com.ibm.websphere.naming.WsnInitialContextFactory");
				initCtx = new InitialContext(sprops);
				ds = (DataSource) initCtx.lookup("jdbc/" + dataSourceName);
			} else if (servletContainer.equalsIgnoreCase("WEBLOGIC")) {
				initCtx = new InitialContext();
				ds = (DataSource) initCtx.lookup(dataSourceName);
			} else if (servletContainer.equalsIgnoreCase("OC4J")) {
				initCtx = new InitialContext();
				ds = (DataSource) initCtx.lookup("jdbc/" + dataSourceName);
			} else { // TOMCAT and other containers
				initCtx = new InitialContext();
				envCtx = (Context) initCtx.lookup("java:comp/env");
				ds = (DataSource) envCtx.lookup("jdbc/" + dataSourceName);
			}
			conn = ds.getConnection();
			
		} catch (NamingException ne) {
			Log.error("*******************************************************************");
			Log.error("Usage: SearchEngineImpl.java getConnection() NamingException - " + dsname);
			Log.error("*******************************************************************");
			Log.error(ne);
		} catch (SQLException se) {
			Log.error("*******************************************************************");
			Log.error("Usage: SearchEngineImple.java getConnection() SQLException");
			Log.error("*******************************************************************");
			Log.error(se);
		}
		return conn;
	}
	
	public void putConnection(Connection conn) {
		if (conn != null) {
        		// Reading the field into a local keeps the null check and the lock on the same
        		// list object; notifyAll wakes threads blocked in getConnection.
        		Vector list = m_list;
        		if (list != null) {
            		synchronized(list) {
            			list.add(conn);
            			list.notifyAll();
            		}
			}
		}
	}
	
	public int getIdleSize() {
		return m_list.size();
	}
	

}
