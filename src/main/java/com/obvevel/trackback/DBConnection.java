package com.obvevel.trackback;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import elletia.beans.repository.ConnectionManager;

/**
 * Plain JDBC base for the trackback DAO: opens a connection from a JNDI data source and closes
 * the statement, result set and connection afterwards.
 */
public class DBConnection {

	protected Connection conn = null;
	protected PreparedStatement pstmt = null;
	protected ResultSet rs = null;

	private ConnectionManager manager = new ConnectionManager();

	// dsName is the JNDI data source name (e.g. "cmsDs"); the lookup goes through ConnectionManager.
	public Connection getConnection(String dsName) throws SQLException {
		conn = manager.getConnection(dsName);
		return conn;
	}

	public void close() {
		manager.close(rs);
		manager.close(pstmt);
		manager.close(conn);
		rs = null;
		pstmt = null;
		conn = null;
	}
}
