/*
 * Holds one database connection for a plugin task, together with a finished flag. init takes the
 * connection from the shared server DBConnectionContainer, and close closes it directly.
 */
package com.alvirio.elletia.server.plugin;

import java.sql.Connection;
import java.sql.SQLException;

public class PluginBase {
	Connection m_conn = null;
	PluginMain m_plugin;
	
	boolean m_hasFinished;
	
	public PluginBase(PluginMain plugin){
		m_plugin = plugin;
		
		m_hasFinished = false;
	}
	
	void init(){
        System.out.println("pluginbase:::start!!!!");
		// DBConnectionContainer.createInstance must have run first, because getInstance returns
		// null until then. The connection itself is null when the JNDI lookup failed.
		m_conn = DBConnectionContainer.getInstance().getConnection();
        System.out.println("pluginbase:::end!!!!!!");
		m_hasFinished = false;
	}
	
	public Connection getConnection(){
		return m_conn;
	}
	
	public void close(){
		m_hasFinished = true;
		
		try{
			if (m_conn != null){
				m_conn.close();
				m_conn = null;
			}
		}
		catch (SQLException se){
			se.printStackTrace();
		}
	}
	
	public boolean hasFinished(){
		return m_hasFinished;
	}
	
	public PluginMain getProxyMain(){
		return m_plugin;
	}
}
