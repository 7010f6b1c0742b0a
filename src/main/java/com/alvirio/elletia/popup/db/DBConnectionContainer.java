/*
 * Keeps a fixed set of JDBC connections, opened at construction, and lends them out one at a time.
 * createInstance builds the single shared instance on its first call, using the connection
 * settings from ListPageController. Later calls return that instance unchanged and ignore their
 * size argument. getConnection removes a connection from the shared list and blocks while the list
 * is empty. putConnection adds a connection back and wakes the waiting callers, so a borrowed
 * connection that is never returned leaves later callers waiting.
 */
package com.alvirio.elletia.popup.db;

import com.alvirio.elletia.listpage.controller.ListPageController;

import deploy.common.Logger;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Vector;

public class DBConnectionContainer {
	static final String LOG_MODULE = "DBConnectionContainer";
	
	public static final int DEFAULT_CONN_SIZE = 15;
	
	int m_connSize = DEFAULT_CONN_SIZE;
	Vector m_list = new Vector();
	
	static DBConnectionContainer  m_container = null;
	
	/**
	 * A size of zero or less keeps DEFAULT_CONN_SIZE, so createInstance(0) opens 15 connections.
	 */
	DBConnectionContainer(int connSize) throws  DBInitException{		
		if (connSize > 0)
			m_connSize = connSize;
		
		createConnections();
	}
	
	public static DBConnectionContainer createInstance(int connSize) throws DBInitException{
		if (m_container == null){			
			m_container = new DBConnectionContainer(connSize);
		}
		
		return m_container;
	}
	
	public static DBConnectionContainer getInstance(){
		return m_container;
	}
	
	void createConnections() throws DBInitException{		
		try{
			Class drvClass = Class.forName(ListPageController.getDBDriverClass());
			
			DriverManager.registerDriver((Driver)drvClass.newInstance());
			
			for (int i = 0; i < m_connSize; i++){
				Connection conn =  DriverManager.getConnection(ListPageController.getDBUrl(),
						ListPageController.getDBUsername(),
						ListPageController.getDBPassword());
				
				m_list.add(conn);
			}			
		}        
		catch(Exception e){
			e.printStackTrace();	
			
			// On any failure the connections opened so far are closed and the list is emptied, so
			// a failed construction leaves nothing open. The DBInitException thrown afterwards
			// carries no cause, so the printed stack trace is the only detail.
			for (int i = 0; i < m_list.size(); i++){
				try{
					((Connection)m_list.get(i)).close();
				}
				catch (Exception ce){
				}
			}
			m_list.clear();
			
			throw new DBInitException();
		}	
	}
	
	public Connection getConnection(){
		Connection conn = null;
		
		synchronized (m_list){
			if (m_list.size() > 0)
				conn = (Connection)m_list.remove(0);
			else{
				// block until another caller returns a connection
				while(m_list.size() == 0){
					try{
						m_list.wait();
					}
					catch (InterruptedException e){
						Logger.getInstance().log(LOG_MODULE, 3, "wait() interrupted");						
						// An interrupted wait returns null instead of a connection, so callers
						// must check the result.
						return null;
					}
				}
				conn = (Connection)m_list.remove(0);
			}
		}		
		
		return conn;
	}
	
	public void putConnection(Connection conn){
		if (conn != null){
			synchronized (m_list){
				m_list.add(conn);
				// Every waiter wakes and rechecks the list size in its loop before removing, so a
				// single returned connection goes to one waiter only.
				m_list.notifyAll();
			}
		}
	}
	
	public int getIdleSize(){
		return m_list.size();
	}
}
