/*
 * Hands out JDBC connections in two ways. getConnection looks up a DataSource through JNDI, using
 * a name and a servlet-container setting from Request properties. getRetryConnection builds a
 * commons-dbcp BasicDataSource from serverinfo.properties and keeps it in a static field shared by
 * all instances. The close overloads release connections, statements and result sets while
 * ignoring nulls and close errors, so callers can use them in a finally block without extra
 * checks.
 */
package elletia.beans.repository;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import elletia.fw.logger.Log;
import elletia.fw.reader.TXTReader;

import org.apache.commons.dbcp.BasicDataSource;

public class ConnectionManager 
{ 
	/**
	 * Created lazily by getRetryConnection under the class lock and never replaced, so later calls
	 * reuse the pool built from the first settings read.
	 */
	private static BasicDataSource retryDataSource = null;

	public ConnectionManager()
	{
	}
	
	public Connection getConnection() throws SQLException
	{
		// Delegates with a null name, so the configured default data source is used.
		return (getConnection(null));
	}
	
	// serverinfo.properties 의 접속 정보로 BasicDataSource 를 만들어 Connection 을 얻음
	public Connection getRetryConnection() throws NamingException, SQLException
	{
		
		System.err.println("*******************************************************************");
		System.out.println("SearchEngineImpl.java : Tomcat DBCP Initialized ...");
		System.out.println(" DB Connection\u5360\uc3d9\uc619 \u5360\uc3d9\uc619\u5360\uc3d9\uc619\u5360\uc3d9\uc619 \u5360\uc329\uc0bc\uc619\u5360\uc2f9\uc6b8\uc619 \u5360\uc308\uc3d9\uc619 Connection\u5360\uc3d9\uc619 \u5360\uc3d9\uc619  ...");
		System.err.println("*******************************************************************");


		// The four settings are read on every call, but they only take effect on the first call,
		// the one that creates the pool.
		String DriverClassName = TXTReader.getInstance().getProperties(Request.PROPERTY_ROOT + "/serverinfo.properties").getProperty("DRIVER_CLASS_NAME");
		String DataSourceUser = TXTReader.getInstance().getProperties(Request.PROPERTY_ROOT + "/serverinfo.properties").getProperty("DATA_SOURCE_USER");
		String DataSourceUserPassword = TXTReader.getInstance().getProperties(Request.PROPERTY_ROOT + "/serverinfo.properties").getProperty("DATA_SOURCE_USER_PASSWORD");
		String DataSourceURL = TXTReader.getInstance().getProperties(Request.PROPERTY_ROOT + "/serverinfo.properties").getProperty("DATA_SOURCE_URL");
		
		// One BasicDataSource is built on the first call and shared by later calls.
		synchronized (ConnectionManager.class)
		{
			if (retryDataSource == null)
			{
				BasicDataSource bds = new BasicDataSource();
				bds.setDriverClassName(DriverClassName);
				bds.setUsername(DataSourceUser);
				bds.setPassword(DataSourceUserPassword);
				bds.setUrl(DataSourceURL);
				retryDataSource = bds;
			}
		}
		
		return retryDataSource.getConnection();

	}
	

	public Connection getConnection(String dsname) throws SQLException
	{
		Context initCtx = null;
		Context envCtx = null;
		DataSource ds = null;
		Connection conn = null;

		try 
		{
			String dataSourceName=null;
			// An explicit non-empty name wins. Otherwise the DATA_SOURCE property is used, then
			// DS_FCMS.
			if(dsname != null && !"".equals(dsname))
				dataSourceName = dsname;
			else
			{
				dataSourceName = Request.getProperty("DATA_SOURCE");
				if (dataSourceName == null)
					dataSourceName = "DS_FCMS";
			}
			
			// 서블릿 컨테이너 확인
			String servletContainer = Request.getProperty("SERVLET_CONTAINER");
			if(servletContainer == null) servletContainer = "TOMCAT";
			
			// Container names are compared case-insensitively, and the branch decides the JNDI
			// name form. TOMCAT reads jdbc/<name> under java:comp/env. JEUS, WEBSHPERE and OC4J
			// use jdbc/<name> from the root context. JEUS6 and WEBLOGIC look up the bare name. For
			// example, DS_FCMS on TOMCAT resolves java:comp/env and then jdbc/DS_FCMS.
			if(servletContainer.equalsIgnoreCase("TOMCAT")){
				initCtx = new InitialContext();
				envCtx = (Context) initCtx.lookup("java:comp/env");
				ds = (DataSource) envCtx.lookup("jdbc/"+dataSourceName);
			} else if(servletContainer.equalsIgnoreCase("JEUS")){
				initCtx = new InitialContext();
				ds = (DataSource) initCtx.lookup("jdbc/"+dataSourceName);
			} else if(servletContainer.equalsIgnoreCase("JEUS6")){
				initCtx = new InitialContext();
				ds = (DataSource) initCtx.lookup(dataSourceName);
			} else if(servletContainer.equalsIgnoreCase("WEBSHPERE")){
				// This branch names the WebSphere initial context factory explicitly instead of
				// relying on the default environment.
				Hashtable sprops = new Hashtable();
				sprops.put(Context.INITIAL_CONTEXT_FACTORY, "com.ibm.websphere.naming.WsnInitialContextFactory"); 
				initCtx = new InitialContext(sprops); 
				ds = (DataSource) initCtx.lookup("jdbc/"+dataSourceName);
			} else if(servletContainer.equalsIgnoreCase("WEBLOGIC")){
				initCtx = new InitialContext();
				ds = (DataSource) initCtx.lookup(dataSourceName);
			} else if(servletContainer.equalsIgnoreCase("OC4J")){
				initCtx = new InitialContext();
				ds = (DataSource) initCtx.lookup("jdbc/"+dataSourceName);
			}
			conn = ds.getConnection();
			
        }
		catch (javax.naming.NamingException ne)
		{
			Log.error("*******************************************************************");
			Log.error("Usage: SearchEngineImpl.java getConnection() NamingException - " + dsname);
			Log.error("*******************************************************************");
			Log.error(ne);
		}
		catch(SQLException se)
		{
			Log.error("*******************************************************************");
			Log.error("Usage: SearchEngineImple.java getConnection() SQLException");
			Log.error("*******************************************************************");
			Log.error(se);
		}

		// Null is returned when either exception above was caught and logged, so callers must
		// check the result.
		return(conn);	
	}
	
	public void close(Connection conn) 
	{ 
		// Null is ignored and a SQLException from close is discarded, so cleanup never throws.
		if( conn != null ) 
		{ 
			try
			{
				conn.close(); 
			} 
			catch (SQLException x) 
			{
			} 
		} 
    } 

	public void close(Statement stmt) 
	{ 
		if( stmt != null ) 
		{ 
			try
			{
				stmt.close(); 
			} 
			catch (SQLException x) 
			{
			} 
		} 
	} 

	public void close(ResultSet rset) 
	{ 
		if( rset != null ) 
		{ 
			try
			{
				rset.close(); 
			} 
			catch (SQLException x) 
			{
			} 
		} 
	}
}
