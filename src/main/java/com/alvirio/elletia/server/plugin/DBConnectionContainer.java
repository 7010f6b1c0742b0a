/*
 * Hands out JDBC connections from a container-managed DataSource that it finds through JNDI.
 * createInstance keeps one shared instance, and its constructor also opens a list of connections
 * directly through DriverManager, using the PluginMain's driver settings. getIdleSize reports the
 * size of that list. getConnection() looks up the default data source, and putConnection closes
 * the connection it is given instead of keeping it. Failures during construction and during lookup
 * are logged, not thrown, so callers may get a partly filled list or a null connection.
 */
package com.alvirio.elletia.server.plugin;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import elletia.beans.repository.Request;
import elletia.fw.logger.Log;


public class DBConnectionContainer {
	static final String LOG_MODULE = "DBConnectionContainer";
	public static final int DEFAULT_CONN_SIZE = 15;
	
	int m_connSize = DEFAULT_CONN_SIZE;
	Vector m_list = new Vector();
	PluginMain m_plugin = null;
	
	static DBConnectionContainer  m_container = null;
	
	/**
	 * A connSize of zero or less keeps DEFAULT_CONN_SIZE of 15.
	 */
	DBConnectionContainer(PluginMain plugin, int connSize){
		m_plugin = plugin;
		
		if (connSize > 0)
			m_connSize = connSize;
		
		createConnections();
	}
	
	public static DBConnectionContainer createInstance(PluginMain plugin, int connSize){
		if (m_container == null)
			m_container = new DBConnectionContainer(plugin, connSize);
		
		return m_container;
	}
	
	public static DBConnectionContainer getInstance(){
		return m_container;
	}
	
	void createConnections(){		
		try{
			Class drvClass = Class.forName(m_plugin.getDBDriverClass());
			
			DriverManager.registerDriver((Driver)drvClass.newInstance());
			
			for (int i = 0; i < m_connSize; i++){
				Connection conn =  DriverManager.getConnection(m_plugin.getDBUrl(),
						m_plugin.getDBUsername(),
						m_plugin.getDBPassword());
				
				m_list.add(conn);
			}			
		}
		catch(Exception e){
			// Any failure stops filling the list and is only printed. The connections opened so
			// far stay in the list, and the constructor returns normally.
			e.printStackTrace();			
		}	
	}
	
	public Connection getConnection(){
        Connection conn = null;
        
        // The empty name makes the lookup fall back to the DATA_SOURCE property or its default
        // name.
        conn = getConnection("");
        // The logged size is that of the list filled at construction, which this path does not
        // change.
        Logger.getInstance().log(LOG_MODULE, Logger.T_DEBUG, "Connection pool Size => " + m_list.size());
		
		return conn;
	}
	
	/**
	 * Null is ignored; otherwise the connection, obtained from the data source, is closed.
	 */
	public void putConnection(Connection conn){
		if (conn != null){
			try{
				conn.close();
			}
			catch(SQLException se){
				Log.error(se);
			}
		}
	}
	
	// Looks up the data source through JNDI, depending on the configured servlet container
	public Connection getConnection(String dsname)
    {
    	Context initCtx            = null;
    	Context envCtx             = null;
    	DataSource ds              = null;
    	Connection conn            = null;	    	
    	
    	try 
    	{	        	
            String dataSourceName = null;
            
            // Null and empty names both use the DATA_SOURCE property, and DS_FCMS when that
            // property is absent.
            if (dsname == null || "".equals(dsname))
            {	            	
            	dataSourceName = Request.getProperty("DATA_SOURCE");
            	
            	if (dataSourceName == null)
            		dataSourceName = "DS_FCMS";
            }
            else
            {
            	dataSourceName = dsname;
            }
            
            String servletContainer = null;
            
            servletContainer = Request.getProperty("SERVLET_CONTAINER");
        	    	                	
        	// Without a SERVLET_CONTAINER property, TOMCAT matches none of the named branches and
        	// takes the final java:comp/env lookup.
        	if (servletContainer == null)
        	{
        		servletContainer = "TOMCAT";
        	}
        	
        	// Container names are compared ignoring case. The JEUS, WEBSHPERE and OC4J branches
        	// prefix jdbc/ to the name, while JEUS5 and WEBLOGIC look the name up as is. For
        	// example, DS_FCMS under JEUS looks up jdbc/DS_FCMS, but under WEBLOGIC it looks up
        	// DS_FCMS.
        	if (servletContainer.equalsIgnoreCase("JEUS"))
        	{
        		initCtx    = new InitialContext();
        		ds         = (DataSource) initCtx.lookup("jdbc/" +  dataSourceName);
        	}
        	else if (servletContainer.equalsIgnoreCase("JEUS5"))
        	{
        		initCtx    = new InitialContext();
        		ds         = (DataSource) initCtx.lookup(dataSourceName);
        	}
        	else if (servletContainer.equalsIgnoreCase("WEBSHPERE"))
        	{
        		// This branch alone sets the initial context factory explicitly instead of taking
        		// the default environment.
        		Hashtable sprops = new Hashtable();
        		sprops.put(Context.INITIAL_CONTEXT_FACTORY,
        		"com.ibm.websphere.naming.WsnInitialContextFactory");
        		initCtx    = new InitialContext(sprops);
        		ds          = (DataSource) initCtx.lookup("jdbc/" +  dataSourceName);
        	}
        	else if (servletContainer.equalsIgnoreCase("WEBLOGIC"))
        	{
        		initCtx    = new InitialContext();
        		ds         = (DataSource) initCtx.lookup(dataSourceName);		        		
        	}
            else if (servletContainer.equalsIgnoreCase("OC4J"))
            {
        		initCtx    = new InitialContext();
        		ds         = (DataSource) initCtx.lookup("jdbc/" +  dataSourceName);		        		
            }
        	else
        	{
        		// Any container name not matched above, including the TOMCAT default, reads the
        		// java:comp/env subcontext first and then looks up jdbc/<name> inside it.
        		initCtx    = new InitialContext();
        		envCtx     = (Context) initCtx.lookup("java:comp/env");
        		ds         = (DataSource) envCtx.lookup("jdbc/" + dataSourceName);
        	}	    
        	
        	// Only NamingException and SQLException are caught below, and both leave conn null, so
        	// the caller receives null. A ClassCastException from a lookup that returns the wrong
        	// type still propagates.
        	conn = ds.getConnection();
    	} 
    	catch (NamingException ne) 	
    	{
    		Log.error("*******************************************************************");
    		Log.error("Usage: SearchEngineImpl.java getConnection() NamingException - " + dsname);
    		Log.error("*******************************************************************");
    		Log.error(ne);
    	}
    	catch (SQLException se) 
    	{
    		Log.error("*******************************************************************");
    		Log.error("Usage: SearchEngineImple.java getConnection() SQLException");
    		Log.error("*******************************************************************");
    		Log.error(se);
    	}
    	
    	System.out.println("connection ended!!!!!!!");
    	
    	return conn;
    }
	
	public int getIdleSize(){
		return m_list.size();
	}
}
