/*
 * Runs the SQL held in a Search object over JDBC and returns the rows as a RowSet, or returns an
 * update count for the insert methods. Each search method first stores the statement and
 * parameters in the shared m_sql and m_parameters fields, binds the parameters by position,
 * executes, converts any result set through RowSetFactory and closes what it opened. Errors are
 * logged rather than thrown, and error() reprints whatever m_sql and m_parameters hold, so those
 * fields are set before any step that can fail. When the Search carries CLOB columns, the
 * connection-taking search hands off to searchClob, which locks the row with SELECT ... FOR UPDATE
 * and writes each CLOB in its own transaction. Concurrent calls on one instance overwrite each
 * other's fields.
 */
package elletia.fw.sql.search;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import elletia.beans.repository.ConnectionManager;
import elletia.beans.repository.Request;
import elletia.filelog.logFile;
import elletia.fw.factory.RowSetFactory;
import elletia.fw.logger.Log;
import elletia.fw.reader.TXTReader;
import elletia.fw.sql.RowSet;
import elletia.fw.util.NullObject;

import oracle.jdbc.OracleResultSet;
import oracle.sql.CLOB;

import org.apache.commons.dbcp.DelegatingResultSet;

public class SearchEngineImpl
  implements SearchEngine
{
  /**
   * SQL of the call in progress; searchClob replaces it with its own SELECT, so a later error()
   * reports that SELECT rather than the caller's statement.
   */
  private String m_sql;
  private List m_parameters;
  /**
   * Read once when the class loads, from serverinfo.properties under Request.PROPERTY_ROOT;
   * getOracleResultSet and the Statement overload of searchClob compare it, ignoring case, to
   * choose how the CLOB is reached or whether it is written at all.
   */
  private static final String servletContainer = TXTReader.getInstance().getProperties(Request.PROPERTY_ROOT+"/serverinfo.properties").getProperty("SERVLET_CONTAINER");
  /**
   * Read per instance; every logging check trims it and compares it case-sensitively to "TRUE", so
   * a value of "true" leaves query logging off.
   */
  private final String ShowLog = (String)Request.request(Request.SYSTEM, "SHOW_QUERY", null);

  /**
   * Borrows a connection from the pool named by search.getPoolName(), delegates to search(Search,
   * Connection) and closes the connection itself, since the delegate leaves the caller's
   * connection open; on any exception it logs and returns null.
   */
  public RowSet search(Search search)
  {
    Connection conn = null;
    RowSet rowset = null;
    try
    {
        ConnectionManager pool = new ConnectionManager();
        conn = pool.getConnection(search.getPoolName());
        rowset = search(search, conn);
        // Closing and nulling here means the finally block only closes the connection when an
        // exception skipped this step, so it is never closed twice.
        conn.close();
        conn = null;
    }
    catch (SQLException sqle) {
    	 Log.error("*******************************************************************");
         Log.error("Usage: SearchEngineImpl.java search() SQLException");
         Log.error("*******************************************************************"); 
      Log.error(sqle);
      sqle.printStackTrace();
    }
    catch (Exception e)
    {
         Log.error("*******************************************************************");
         Log.error("Usage: SearchEngineImpl.java search() Exception");
         Log.error("*******************************************************************");
      Log.error(e);
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if (conn != null) {
          conn.close();
          conn = null;
        }
      }
      catch (Exception e) { }
    }
    return rowset;
  }

  /**
   * The caller owns conn; this method closes only the statement, result set and any retry connection it opens. It
   * returns null on failure and for statements that produce no result set.
   */
  public RowSet search(Search search, Connection conn)
  {
    this.m_sql = search.getStatement();
    this.m_parameters = search.getParameters();

    // When enabled, the statement and its bound values go both to standard output and to the cms
    // log file.
    if ("TRUE".equals(this.ShowLog.trim())) {
      System.out
        .println("******************************************************************* START");
      System.out.println("query:::::::::::::::::::\n" + this.m_sql + " \n");
      System.out.println("m_parameters::::::::::::\n" + 
        this.m_parameters);
      System.out
        .println("******************************************************************* END \n");

      logFile.cmsLog("cms_SearchEnginelmpl.java", " ******************************************************************* START");
      logFile.cmsLog("cms_SearchEnginelmpl.java", "::::::::::::::::::: QUERY ::::::::::::::::::: \n" + this.m_sql + " \n");
      logFile.cmsLog("cms_SearchEnginelmpl.java", "::::::::::::::::::: M_PARAMETERS :::::::::::: \n" + this.m_parameters + " \n");
      logFile.cmsLog("cms_SearchEnginelmpl.java", " ******************************************************************* END \n\n");

    }

    RowSet rowset = null;
    PreparedStatement pstmt = null;

    ResultSet resSet = null;
    Connection retryConn = null;

    try
    {
      // Read before execution because searchClob runs right after the main statement and needs the
      // same connection.
      Hashtable clobcolumn = search.getClobColumns();

      // With a null connection nothing runs and the method returns null.
      if (conn != null) {
        try
        {
          pstmt = conn.prepareStatement(this.m_sql);
        }

        catch (SQLException sqle)
        {
          Log.error("*******************************************************************");
          Log.error("Usage: SearchEngineImpl.java search() SQLException");
          Log.error("*******************************************************************");
          Log.error(sqle);

          // The failure is logged before the retry; retryConn records the fresh connection so the
          // finally block closes it, while the caller's conn is left open. If the retry's prepare
          // also fails, that exception goes to the outer SQLException catch.
          error();
          sqle.printStackTrace();
          // retry once on a fresh connection
          ConnectionManager pool = new ConnectionManager();
          conn = retryConn = pool.getRetryConnection();
          pstmt = conn.prepareStatement(this.m_sql);
        }

        // Values come from the Search; SearchImpl defaults are fetch size 100 and max rows 0,
        // which in JDBC means no row limit.
        pstmt.setFetchSize(search.getFetchSize());
        pstmt.setMaxRows(search.getMaxrow());

        Object obj = null;
        // List index i binds to placeholder i + 1; for example ["A", a NullObject] gives
        // setObject(1, "A") and setNull(2, its SQL type).
        for (int i = 0; (this.m_parameters != null) && (i < this.m_parameters.size()); i++) {
          obj = this.m_parameters.get(i);
          if ((obj instanceof NullObject))
            pstmt.setNull(i + 1, ((NullObject)obj).getType());
          else
            pstmt.setObject(i + 1, obj);
        }
        // execute() returns true only when the first result is a ResultSet; for updates it is
        // false and the method returns null.
        boolean hasRS = pstmt.execute();
        // searchClob closes the statement handed to it and removes the "_PK", "_TABLE" and
        // key-value entries from the Search's own Hashtable, so a second run with the same Search
        // no longer carries them.
        if ((clobcolumn != null) && (clobcolumn.size() > 0)) searchClob(search, clobcolumn, conn, pstmt);
        if (hasRS) {
          resSet = pstmt.getResultSet();
          rowset = RowSetFactory.getRowSet(resSet);
        } else {
          rowset = null;
        }
        if (resSet != null) {
          resSet.close();
          resSet = null;
        }

        pstmt.close();
        pstmt = null;
      }
    }
    catch (SQLException se) {
       Log.error("*******************************************************************");
       Log.error("Usage: SearchEngineImpl.java search() SQLException");
       Log.error("*******************************************************************");
      Log.error(se);
      error();
      se.printStackTrace();
    }
    catch (Exception e) {
       Log.error("*******************************************************************");
       Log.error("Usage: SearchEngineImpl.java search() Exception");
       Log.error("*******************************************************************");
      Log.error(e);

      error();
      e.printStackTrace();
    }
    finally
    {
      // Each close sits in its own try so one failing close does not skip the others; only
      // retryConn is closed here, never the caller's conn.
      try
      {
        if (resSet != null) {
          resSet.close();
          resSet = null;
        }
      }
      catch (Exception e) {
      }
      try {
        if (pstmt != null) {
          pstmt.close();
          pstmt = null;
        }
      }
      catch (Exception e) {
      }
      try {
        if (retryConn != null) {
          retryConn.close();
          retryConn = null;
        }
      }
      catch (Exception e) {
      }
    }
    return rowset;
  }

  /**
   * Runs the statement as plain text with Statement.executeUpdate on a pooled connection, so no
   * parameters are bound and all values must already be in the SQL. Returns the affected row
   * count, or 0 when the pool gives no connection or any exception occurs.
   */
  public int insert(Search search)
  {
    this.m_sql = search.getStatement();

    int updateCount = 0;
    Connection conn = null;
    Statement stmt = null;

    // Unlike search, this logs only the SQL, since no parameters are used.
    if ("TRUE".equals(this.ShowLog.trim())) {
      System.out
        .println("*******************************************************************");
      System.out.println("query:::::::::::::::::::\n" + this.m_sql);
      System.out
        .println("*******************************************************************");
    }

    try
    {
      ConnectionManager pool = new ConnectionManager();
      conn = pool.getConnection(search.getPoolName());

      if (conn != null) {
        stmt = conn.createStatement();
        stmt.setFetchSize(search.getFetchSize());
        updateCount = stmt.executeUpdate(this.m_sql, Statement.RETURN_GENERATED_KEYS);

        stmt.close();
        conn.close();
        stmt = null;
        conn = null;
      }
    }
    catch (SQLException se) {
       Log.error("*******************************************************************");
       Log.error("Usage: SearchEngineImpl.java search() SQLException");
       Log.error("*******************************************************************");
      Log.error(se);
      error();
    }
    catch (Exception e) {
      Log.error(e);
      error();
    }
    finally
    {
      try {
        if (stmt != null) {
          stmt.close();
          stmt = null;
        }
      }
      catch (Exception se) {
        se.printStackTrace();
      }

      try
      {
        if (conn != null) {
          conn.close();
          conn = null;
        }
      }
      catch (Exception se) {
        se.printStackTrace();
      }
    }

    return updateCount;
  }

  /**
   * Like insert(Search) but dsName, when not null, picks the pool instead of search.getPoolName().
   * Only SQLException is caught, so a null connection from the pool ends in a NullPointerException
   * that reaches the caller.
   */
  public int insert(Search search, String dsName) {
    this.m_sql = search.getStatement();

    int updateCount = 0;
    Connection conn = null;
    Statement stmt = null;

    try
    {
      ConnectionManager pool = new ConnectionManager();
      if (dsName != null)
        conn = pool.getConnection(dsName);
      else {
        conn = pool.getConnection(search.getPoolName());
      }

      stmt = conn.createStatement();
      stmt.setFetchSize(search.getFetchSize());

      updateCount = stmt.executeUpdate(this.m_sql, Statement.RETURN_GENERATED_KEYS);

      stmt.close();
      conn.close();
      stmt = null;
      conn = null;
    }
    catch (SQLException se) {
       Log.error("*******************************************************************");
       Log.error("Usage: SearchEngineImpl.java search() SQLException");
       Log.error("*******************************************************************");
      Log.error(se);
      error();
    }
    finally
    {
      try {
        if (stmt != null) {
          stmt.close();
          stmt = null;
        }
      } catch (SQLException se) {
        se.printStackTrace();
      }

      try
      {
        if (conn != null) {
          conn.close();
          conn = null;
        }
      } catch (SQLException se) {
        se.printStackTrace();
      }

    }

    return updateCount;
  }

  /**
   * Owns its connection from dsName or, when that is null, from the Search's pool name. Unlike
   * search(Search, Connection) it sets no max rows, does no CLOB writing and makes no retry; it
   * returns null on SQLException, and other exceptions reach the caller.
   */
  public RowSet search(Search search, String dsName)
  {
    this.m_sql = search.getStatement();
    this.m_parameters = search.getParameters();

    if ("TRUE".equals(this.ShowLog.trim())) {
      System.out
        .println("*******************************************************************");
      System.out.println("query:::::::::::::::::::\n" + this.m_sql);
      System.out.println("m_parameters::::::::::::\n" + 
        this.m_parameters);
      System.out
        .println("*******************************************************************");
    }

    RowSet rowset = null;
    Connection conn = null;
    PreparedStatement pstmt = null;

    ResultSet resSet = null;

    try
    {
      ConnectionManager pool = new ConnectionManager();
      if (dsName != null)
        conn = pool.getConnection(dsName);
      else {
        conn = pool.getConnection(search.getPoolName());
      }

      pstmt = conn.prepareStatement(this.m_sql);
      pstmt.setFetchSize(search.getFetchSize());
      Object obj = null;
      for (int i = 0; (this.m_parameters != null) && (i < this.m_parameters.size()); i++) {
        obj = this.m_parameters.get(i);
        if ((obj instanceof NullObject))
          pstmt.setNull(i + 1, ((NullObject)obj).getType());
        else {
          pstmt.setObject(i + 1, obj);
        }
      }
      boolean hasRS = pstmt.execute();
      if (hasRS) {
        resSet = pstmt.getResultSet();
        rowset = RowSetFactory.getRowSet(resSet);
      } else {
        rowset = null;
      }
      if (resSet != null) {
        resSet.close();
        resSet = null;
      }

      pstmt.close();

      // Closing before nulling lets the finally block skip resources already released here.
      conn.close();

      pstmt = null;
      conn = null;
    }
    catch (SQLException se) {
    	Log.error("*******************************************************************");
        Log.error("Usage: SearchEngineImpl.java search() SQLException");
        Log.error("*******************************************************************");
    	Log.error(se);
      error();
    }
    finally
    {
      try {
        if (resSet != null) {
          resSet.close();
          resSet = null;
        }
      } catch (SQLException se) {
        se.printStackTrace();
      }

      try
      {
        if (pstmt != null) {
          pstmt.close();
          pstmt = null;
        }
      } catch (SQLException se) {
        se.printStackTrace();
      }

      try
      {
        if (conn != null) {
          conn.close();
          conn = null;
        }
      } catch (SQLException se) {
        se.printStackTrace();
      }

    }

    return rowset;
  }

  /**
   * Message is m_sql, a CRLF, then the parameter list or a no-binding note; with SearchImpl the
   * list is never null, so a query without parameters prints "(SQL)Parameter=[]".
   */
  private void trace() {
    StringBuffer sb = new StringBuffer();
    sb.append(this.m_sql);

    if (this.m_parameters != null)
      sb.append("\r\n(SQL)Parameter=").append(this.m_parameters);
    else {
      sb.append("\r\n(SQL)No Binding Object");
    }

    Log.trace(sb);
  }

  /**
   * Same message as trace() but logged at error level; every search and insert failure path calls
   * it.
   */
  private void error() {
    StringBuffer sb = new StringBuffer();
    sb.append(this.m_sql);

    if (this.m_parameters != null)
      sb.append("\r\n(SQL)Parameter=").append(this.m_parameters);
    else {
      sb.append("\r\n(SQL)No Binding Object");
    }

    Log.error(sb);
  }

  /**
   * With SearchImpl, m_parameters is the Search's own list once a parameter was added, so this
   * also empties the caller's Search parameters.
   */
  public void clear()
  {
    this.m_sql = null;
    if (this.m_parameters != null)
      this.m_parameters.clear();
  }

  /**
   * Runs clear() when the engine is collected, which can empty a Search's parameter list that is
   * still referenced elsewhere.
   */
  protected void finalize()
    throws Throwable
  {
    clear();
    super.finalize();
  }

  /**
   * Peels one commons-dbcp wrapper and then one Tomcat dbcp wrapper to reach the driver's result
   * set, returning it only if it is an OracleResultSet; otherwise, or when servletContainer
   * matches the literal checked first, it returns null and callers use the standard Clob API.
   */
  public OracleResultSet getOracleResultSet(ResultSet rs)
  {
    if (servletContainer.equalsIgnoreCase("WEBSPERE")) return null;

    if ((rs instanceof DelegatingResultSet)) {
      DelegatingResultSet drs = (DelegatingResultSet)rs;
      rs = drs.getDelegate();
    }
    if ((rs instanceof org.apache.tomcat.dbcp.dbcp.DelegatingResultSet)) {
      org.apache.tomcat.dbcp.dbcp.DelegatingResultSet drs = (org.apache.tomcat.dbcp.dbcp.DelegatingResultSet)rs;
      rs = drs.getDelegate();
    }
    if ((rs instanceof OracleResultSet)) {
      return (OracleResultSet)rs;
    }
    return null;
  }

  /**
   * The map contract is: "_PK" names the key column, the entry keyed by that name holds the key
   * value, "_TABLE" names the table, and every remaining entry maps a CLOB column to its text. For
   * example {_PK: "ID", ID: "42", _TABLE: "DOC", BODY: "hi"} runs SELECT BODY FROM DOC WHERE ID =
   * ? for update with "42" and writes "hi" from position 1. The removals change the caller's
   * Hashtable.
   */
  public void searchClob(Search search, Hashtable clobcolumn, Connection conn, PreparedStatement pstmt)throws SQLException, IOException {
    java.io.BufferedWriter writer = null;

    String pk = (String)clobcolumn.remove("_PK");
    String pkValue = (String)clobcolumn.remove(pk);
    String tableName = (String)clobcolumn.remove("_TABLE");
    Enumeration e = clobcolumn.keys();

    while (e.hasMoreElements()) {
      String clobColumn = (String)e.nextElement();
      String clobValue = (String)clobcolumn.get(clobColumn);

      // The first pass closes the caller's statement; later passes only null the local copy, since
      // the finally block has already closed it.
      if (pstmt != null)
        pstmt.close();
      pstmt = null;
      ResultSet rs = null;
      try {
      // Turning autocommit off keeps the row lock from FOR UPDATE held until the CLOB write is
      // committed below.
      conn.setAutoCommit(false);

      this.m_sql = ("SELECT " + clobColumn + " FROM " + tableName + " WHERE " + pk + " = ? for update");
      pstmt = conn.prepareStatement(this.m_sql);
      pstmt.setString(1, pkValue);
      rs = pstmt.executeQuery();
      java.io.BufferedReader reader = null;
      char[] buffer = clobValue.toCharArray();
      // When no row matches the key, nothing is written but the empty transaction is still
      // committed.
      if (rs.next())
        try
        {
          Clob clob = null;
          clob = rs.getClob(clobColumn);

          reader = new BufferedReader(clob.getCharacterStream());
          // Writing starts at the first character of the existing CLOB taken from the locked row.
          writer = new BufferedWriter(clob.setCharacterStream(1L));
          writer.write(buffer);
        }
        catch (NullPointerException npe) {
          npe.printStackTrace();
        } finally {
          if (reader != null)
            reader.close();
          if (writer != null)
            writer.close();
        }
      conn.commit();
      } finally {

      try
      {
        if (rs != null) {
          rs.close();
          rs = null;
        }
        if (pstmt != null)
        {
          pstmt.close();
          pstmt = null;
        }
      } catch (SQLException se) {
        se.printStackTrace();
      } finally {
        // Autocommit is restored in the innermost finally so the connection goes back to its
        // normal mode even when closing the result set or statement fails.
        conn.setAutoCommit(true); }
      }
    }
  }

  /**
   * Same map contract and per-column transaction as the PreparedStatement overload, but the value
   * is first re-decoded, the write is skipped when servletContainer equals "WEBLOGIC" ignoring
   * case, and an Oracle CLOB is written through its own output stream when getOracleResultSet can
   * unwrap one.
   */
  public void searchClob(Search search, Hashtable clobcolumn, Connection conn, Statement stmt)
    throws SQLException, IOException
  {
    java.io.BufferedWriter writer = null;

    String pk = (String)clobcolumn.remove("_PK");
    String pkValue = (String)clobcolumn.remove(pk);
    String tableName = (String)clobcolumn.remove("_TABLE");
    Enumeration e = clobcolumn.keys();

    while (e.hasMoreElements()) {
      String clobColumn = (String)e.nextElement();
      String clobValue = (String)clobcolumn.get(clobColumn);

      conn.setAutoCommit(false);
      // The first pass closes the caller's statement; because stmt is later pointed at clobStmt,
      // later passes close the previous column's statement again.
      stmt.close();
      stmt = null;
      PreparedStatement clobStmt = null;
      ResultSet rs = null;
      try {

      this.m_sql = ("SELECT " + clobColumn + " FROM " + tableName + " WHERE " + pk + " = ? for update");

      clobStmt = conn.prepareStatement(this.m_sql);
      clobStmt.setString(1, pkValue);
      stmt = clobStmt;
      rs = clobStmt.executeQuery();
      // Each UTF-8 byte becomes one character: "é" (bytes C3 A9) turns into the two characters
      // "Ã©", and that text is what gets written.
      clobValue = new String(clobValue.getBytes("UTF-8"), "iso-8859-1");
      char[] buffer = clobValue.toCharArray();

      // The row is locked and committed even when the container check skips the write.
      if ((rs.next()) && 
        (!servletContainer.equalsIgnoreCase("WEBLOGIC")))
      {
        OracleResultSet ors = getOracleResultSet(rs);
        if (ors != null) {
          CLOB oracleClob = ors.getCLOB(clobColumn);
          writer = new BufferedWriter(oracleClob.getCharacterOutputStream());
        } else {
          writer = new BufferedWriter(rs.getClob(clobColumn).setCharacterStream(1L));
        }
        writer.write(buffer);
        writer.close();
      }

      conn.commit();
      } finally {
      try
      {
        if (rs != null) {
          rs.close();
          rs = null;
        }
        if (clobStmt != null)
          clobStmt.close();
      } catch (SQLException se) {
        se.printStackTrace();
      }
      conn.setAutoCommit(true);
      }
    }
  }
}
