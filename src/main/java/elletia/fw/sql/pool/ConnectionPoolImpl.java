/*
 * Keeps a pool of physical JDBC connections for one configured database alias, each wrapped as a
 * managed connection, with the count held between a minimum and a maximum. initConfig, which the
 * config constructor also runs, loads the driver, proves the database answers the ping query,
 * opens the minimum number of connections and starts a daemon monitor thread. getConnection moves
 * a wrapper from the idle list into the in-use map under the m_monitor lock. The wrapper's close
 * calls back onClosed, which either returns the wrapper to the idle list or discards it. A fatal
 * creation error sets connectionError, which blocks both handing out and creating connections
 * until the monitor's periodic ping succeeds; close stops the monitor and resets every connection.
 */
package elletia.fw.sql.pool;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elletia.fw.base.FWException;
import elletia.fw.base.Validation;
import elletia.fw.factory.ObjectFactory;
import elletia.fw.logger.ErrorLogger;
import elletia.fw.logger.Log;
import elletia.fw.sql.dbconfig.DBConfig;
import elletia.fw.sql.dbconfig.DBPoolConfig;

public class ConnectionPoolImpl implements ConnectionPool, DBMonitor, ConnectionEventListener, Runnable {
  /**
   * Keys are SQL error codes that isFatalException treats as unrecoverable; only key presence is
   * checked, and the values are never read.
   */
  private static Map m_fatal;

  private static final String PING_SQL = "select '1' from dual";
  private final static String m_dummy = "";
  private String m_url;
  private String m_alias;
  private String m_username;
  private String m_password;
  private String m_jdbcDriver;
  private int m_min;
  private int m_max;
  private int m_incrementNum;
  /**
   * Count of physical connections owned by the pool, idle plus in use; the create methods raise
   * it, and discard and shrink lower it.
   */
  private int m_curNum;
  private int m_loginTimeout;
  /**
   * Seconds, and -1 until initConfig runs; the idle timeout also sets how long the monitor thread
   * sleeps between pings.
   */
  private int m_idleTimeout;
  private int m_queryTimeout;

  /**
   * Set when creating a connection hits a fatal error or keeps failing; while it is true,
   * getConnection returns null and makeOneConnection creates nothing. Only a successful dbping
   * clears it.
   */
  private boolean connectionError;

  /**
   * Idle wrappers used as a stack: getConnection takes from the end and onClosed appends, so the
   * most recently returned connection is reused first.
   */
  private List m_usableList;
  /**
   * In-use wrappers keyed by themselves, so onClosed can find and remove the one being returned.
   */
  private Map m_usingList;

  /**
   * Lock guarding both collections, m_curNum and m_dbmonitor.
   */
  private Object m_monitor;
  /**
   * Monitor thread; close sets this to null, which tells run to exit.
   */
  private Thread m_dbmonitor;

  /**
   * Builds an empty pool with no configuration; nothing connects until initConfig is called.
   */
  private ConnectionPoolImpl() throws FWException {
    this(null);
    trace("ConnectionPoolImpl()");
  }

  public ConnectionPoolImpl(DBConfig dbconfig) throws FWException {
	  System.out.println("================================dfsdsfsdf1");
    this.m_loginTimeout = -1;
    this.m_idleTimeout = -1;
    this.m_queryTimeout = -1;
    this.connectionError = false;

    this.m_usableList = new ArrayList();
    this.m_usingList = new HashMap();
    this.m_monitor = new Object();
    this.m_dbmonitor = null;

    trace("ConnectionPoolImpl(DBConfig dbconfig)");
    // With a null config the pool stays empty and no monitor starts.
    if (dbconfig != null) {
      initConfig(dbconfig);
    }
  }

  public void initConfig(DBConfig dbconfig) throws FWException {
	  System.out.println("================================dfsdsfsdf2");
    trace("ConnectionPoolImpl.initConfig(DBConfig dbconfig)");
    DBPoolConfig dbpoolconfig = null;

    // Only DBPoolConfig carries pool sizes and timeouts, so any other DBConfig is rejected before
    // any field changes.
    if ((dbconfig instanceof DBPoolConfig) == true) {
      dbpoolconfig = (DBPoolConfig) dbconfig;
    } else {
      throw new FWException("Invalid DBPoolConfig config");
    }

    this.m_alias = dbpoolconfig.getAlias();
    this.m_url = dbpoolconfig.getURL();
    this.m_username = dbpoolconfig.getUserName();
    this.m_password = dbpoolconfig.getPassword();
    this.m_jdbcDriver = dbpoolconfig.getJdbcDriver();

    this.m_min = dbpoolconfig.getMin();
    this.m_max = dbpoolconfig.getMax();
    // A max below min is raised to min (min=5, max=3 gives max=5), so the minimum fill can never
    // exceed the cap.
    if (this.m_max < this.m_min) {
      this.m_max = this.m_min;
    }
    this.m_incrementNum = dbpoolconfig.getIncrement();

    trace("Creating Connection Pool ....");
    trace("Alias         = " + this.m_alias);
    trace("URL           = " + this.m_url);
    trace("Username      = " + this.m_username);
    trace("Password      = ****");
    trace("Driver        = " + this.m_jdbcDriver);
    trace("Min           = " + this.m_min);
    trace("Max           = " + this.m_max);
    trace("Increment     = " + this.m_incrementNum);

    this.m_curNum = 0;
    this.m_idleTimeout = dbpoolconfig.getIdleTimeout();
    // A zero idle timeout becomes 3600 seconds, so the monitor never sleeps for zero.
    if (this.m_idleTimeout == 0) {
      this.m_idleTimeout = 3600;
      trace("Idle Timeout  = " + this.m_idleTimeout + "(reset to our default");
    } else {
      trace("Idle Timeout  = " + this.m_idleTimeout);
    }

    this.m_loginTimeout = dbpoolconfig.getLoginTimeout();
    // A zero login timeout becomes 20 seconds.
    if (this.m_loginTimeout == 0) {
      this.m_loginTimeout = 20;
      trace("Login Timeout = " + this.m_loginTimeout + "(reset to our default)");
    } else {
      trace("Login Timeout = " + this.m_loginTimeout);
    }

    this.m_queryTimeout = dbpoolconfig.getQueryTimeout();
    if (this.m_queryTimeout == 60) {
      trace("QueryTimeout  = " + this.m_queryTimeout + "(reset to our default)");
      this.m_queryTimeout = 60;
    } else {
      trace("QueryTimeout  = " + this.m_queryTimeout);
    }

    // Connecting comes last, after every field is set, because the create methods read those
    // fields.
    initConnection();
  }

  /**
   * Fails fast: one throwaway connection must run the ping query before any pooled connection is
   * made, and the monitor starts only if every step succeeds.
   */
  private void initConnection() throws FWException {
    try {
    System.out.println("================================dfsdsfsdf");
      Class.forName(this.m_jdbcDriver);
      DriverManager.registerDriver((Driver) ObjectFactory.getInstance(this.m_jdbcDriver));
      // DriverManager's login timeout is JVM-wide, so it applies to every DriverManager
      // connection, not only to this pool's.
      DriverManager.setLoginTimeout(this.m_loginTimeout);

      Connection c=DriverManager.getConnection(this.m_url, this.m_username, this.m_password);
      System.out.println("=========================="+c);
      // Closing in finally releases the test connection even when the ping query fails.
      try {
        Statement stmt = c.createStatement();
        stmt.executeQuery(PING_SQL);
        stmt.close();
      } finally {
        c.close();
      }
      
      // Any failure here propagates and is wrapped below, leaving m_curNum at the number of
      // connections made so far.
      makeMinConnections();
    } catch (ClassNotFoundException classnotfoundexception) {
      FWException fwexception = new FWException("Oracle JDBC Driver Class Not Found : ",
          classnotfoundexception);
      trace(fwexception);
      Log.error(ErrorLogger.ERROR_LEVEL_DEFAULT, fwexception);
      throw fwexception;
    } catch (SQLException sqlexception) {
      FWException fwexception = new FWException("Can not initialize Connection Pool ", sqlexception);
      trace(fwexception);
      Log.error(ErrorLogger.ERROR_LEVEL_DEFAULT, sqlexception+" Errorcode="+sqlexception.getErrorCode());
      Log.error(ErrorLogger.ERROR_LEVEL_DEFAULT, fwexception);
      throw fwexception;
    }catch(Exception ex){
      ex.printStackTrace();
      throw new FWException("Can not initialize Connection Pool ", ex);
    }

    startMonitor();
    trace("Created....");
  }

  private void startMonitor() {
    trace("##HANAJAVA : ********** ConnectionPoolImpl.startMonitor() ");
    // The guard stops a second initConfig on the same pool from starting a second monitor.
    if (this.m_dbmonitor == null) {
      this.m_dbmonitor = new Thread(this);
      // Daemon, so the monitor never keeps the JVM alive.
      this.m_dbmonitor.setDaemon(true);
      this.m_dbmonitor.start();
    }
  }

  /**
   * Every m_idleTimeout seconds, pings the database through dbping, which clears connectionError
   * once the database answers again. After each ping it renames the thread with the current pool
   * counts for diagnostics.
   */
  public void run() {
    trace("********** ConnectionPoolImpl.run() ");
    Thread thread = Thread.currentThread();
    
    String threadName = new StringBuilder().append("db_monitor_").append(this.m_alias).append(":min=")
      .append(this.m_min).append(":max=").append(this.m_max).append(":cur=")
      .append(this.m_curNum).append(":active=").append(getActiveCount())
      .append(":passive=").append(getPassiveCount()).toString();


    trace(new StringBuilder().append("[ConnectionPoolImpl.run() 1]").append(threadName).toString());

    while (true) {
      thread.setName(threadName);

      trace(new StringBuilder()
          .append("********** ConnectionPoolImpl.run() 1 m_idleTimeout=").append(this.m_idleTimeout)
          .toString());
      try {
        // Converts seconds to milliseconds: the default 3600 gives 3,600,000 ms, an hour between
        // pings.
        Thread.sleep(this.m_idleTimeout * 1000);
          trace("********** ConnectionPoolImpl.run() 2");
          dbping();
          trace("********** ConnectionPoolImpl.run() 3");
      } catch (InterruptedException interrupted) {
        trace(new StringBuilder().append("[InterruptedException] ").append(interrupted).toString());
      } catch (ThreadDeath death) {
        trace(new StringBuilder().append("[ThreadDeath] DBMonitor thread died :").append(death)
            .toString());
        // ThreadDeath is rethrown so the thread actually stops.
        throw death;
      }

      synchronized (this.m_monitor) {
        // close sets m_dbmonitor to null before interrupting, so a mismatch here means this thread
        // has been retired.
        if (this.m_dbmonitor != thread) {
          break;
        }
        threadName = new StringBuilder().append("db_monitor_").append(this.m_alias).append(":min=")
            .append(this.m_min).append(":max=").append(this.m_max).append("cur=").append(this.m_curNum)
            .append(":active=").append(getActiveCount()).append(":passive=")
            .append(getPassiveCount()).toString();
      }
      trace(new StringBuilder().append("[ConnectionPoolImpl.run() 2]").append(threadName).toString());
    }

  }

  /**
   * Hands out an idle wrapper, creating connections as needed, over at most three rounds; it
   * returns null at once while connectionError is set.
   */
  public Connection getConnection() throws FWException {
    trace("##HANAJAVA : ********** ConnectionPoolImpl.getConnection() ");

    if (this.connectionError) {
      return null;
    }

    Connection conn = null;
    int loop = 0;

    do {
      try {
        synchronized (this.m_monitor) {
          // Refills to the minimum first, for example after discards have dropped m_curNum below
          // m_min.
          boolean ok = makeMinConnections();
      
          // With no idle connection, grows by the increment but never past max: max=10, cur=8,
          // increment=5 creates min(2, 5)=2. At max, ok stays false and this round waits.
          if (getPassiveCount() <= 0) {
            ok = false;
            if (this.m_curNum < this.m_max) {
      
              ok = makeConnections(Math.min(this.m_max - this.m_curNum, this.m_incrementNum));
            }
          }
          // When idle connections exist, ok is just the refill result, which is false only if
          // connectionError was set in the meantime.
          if (ok) {
            // Taking the last element avoids shifting the list.
            conn=(Connection)this.m_usableList.remove(this.m_usableList.size()-1);
            this.m_usingList.put(conn, conn);
            ((ManagedConnection)conn).setClosed(false);
            // Leaves the do loop directly and releases the lock; no sleep follows.
            break ;
          }
        } 
      } catch (SQLException e) { 
        throw new FWException(e);
      }

      // nothing available yet: wait a little longer each round before retrying
      if (conn == null) {
        try {
          // Waits 100, 200 and then 300 ms for rounds 0, 1 and 2; with only three rounds, the 1000
          // ms cap is never reached.
          Thread.sleep(Math.min(100 + 100 * loop, 1000));
        } catch (Exception ex) {
        }
      }
      ++loop;
    } while (loop < 3);

      if (conn != null) {
        trace(new StringBuilder().
              append("ConnectionPoolImpl.getConnection(); Connection Logically Opened "). 
              append(conn.hashCode()).toString());
      }
      else {
        trace("Connection not available");
      }

    Validation.validate( conn );

    return conn;
  }

  /**
   * Opens one physical connection, wraps it, registers this pool as its close listener and adds it
   * to the idle list; the caller must increment m_curNum.
   */
  private ManagedConnection makeOneConnection() throws SQLException {
    trace("##HANAJAVA makeOneConnection() begin");
    if (this.connectionError) {
      trace("DataBase is not available ");
      return null;
    }

    int attempts = 0;
    Connection conn;
    ManagedConnectionImpl managedconn = null;
    do {
      try {
        conn = DriverManager.getConnection(this.m_url, this.m_username, this.m_password);
        managedconn = new ManagedConnectionImpl(this.m_alias, this.m_url, conn);
        // Without this listener the wrapper's close would never reach onClosed, and the connection
        // would stay in the in-use map.
        managedconn.addConnectionEventListener(this);
        this.m_usableList.add(managedconn);
        trace(new StringBuilder().append("Connection Physically Created. CONN=")
            .append(managedconn.hashCode()).append(", Passive=").append(getPassiveCount())
            .append(", Active=").append(getActiveCount()).append(", Max=").append(this.m_max)
            .toString());
        break;
      } catch (SQLException sqlex) {
        trace(new StringBuilder().append("##HANAJAVA : SQLException ").append(sqlex.getMessage())
            .toString());
        int retryWaitMillis = 5000;
        // A fatal code gives up at once, skipping the waits below.
        if (isFatalException(sqlex)) {
          this.connectionError = true;
          trace(new StringBuilder().append("THIS DRIVER URL [").append(this.m_url)
              .append("] CAN NOT BE RECOVERED").toString());
          throw sqlex;
        }

        // The post-increment allows retries while attempts is 0 to 3. That makes five attempts in
        // all, with four 5-second waits (about 20 seconds), before connectionError is set.
        if (attempts++ <= 3) {
          trace("TRY TO RECOVER DB FAILURE AFTER 5 SECS");
          try {
            Thread.sleep(retryWaitMillis);
            continue;
          } catch (InterruptedException interrupted) {
            // An interrupted wait still retries, so an interrupt does not shorten the retry count.
            continue;
          }
        }

        this.connectionError = true;
        trace("Connection not available");
        throw sqlex;
      }
    } while (true);
    trace("##HANAJAVA makeOneConnection() end");
    return managedconn;
  }

  /**
   * Creates up to count connections, stopping early once m_curNum reaches m_max. It returns false
   * for a non-positive count or when makeOneConnection refuses.
   */
  private boolean makeConnections(int count) throws SQLException {
    if (count <= 0) {
      trace(new StringBuilder().append("Cannot make more physical connection. Passive=")
          .append(getPassiveCount()).append(",Active=").append(getActiveCount()).append(",Max=")
          .append(this.m_max).toString());
      return false;
    }

    for (int loop = 0; loop < count; ++loop) {
      if (makeOneConnection() == null) {
        return false;
      }
      ++this.m_curNum;
      if (this.m_curNum >= this.m_max) {
        break;
      }
    }
    return true;
  }

  /**
   * Creates connections one at a time until m_curNum reaches m_min; it returns false only when
   * makeOneConnection refuses because connectionError is set. initConfig calls it without the
   * lock, and getConnection calls it under m_monitor.
   */
  private boolean makeMinConnections() throws SQLException {
    trace(new StringBuilder().append("##HANAJAVA makeMinConnections() begin; m_min=")
        .append(this.m_min).append(", m_curNum=").append(this.m_curNum).toString());
    while (this.m_curNum < this.m_min) {
      if (makeOneConnection() == null) {
        trace("Can not create Connection");
        return false;
      }
      ++this.m_curNum;
    }
    trace(new StringBuilder().append("##HANAJAVA makeMinConnections() end; ; m_min=")
        .append(this.m_min).append(", m_curNum=").append(this.m_curNum).toString());
    return true;
  }

  public void onClosed(ManagedConnection connection, boolean discard) {
    trace(new StringBuilder().append("ConnectionPoolImpl.onClosed(ManagedConnection ")
        .append(connection.hashCode()).append(", boolean ").append(discard).append(")").toString());

    if (connection == null) {
      trace("returned Connection is null");
    }

    Connection conn = null;
    synchronized (this.m_monitor) {
      // discarded connections are dropped from the pool, others go back to the usable list
      if((conn=(Connection)this.m_usingList.remove(connection)) != null)
      {
        // Only a wrapper still in the in-use map is handled, so closing the same connection twice,
        // or closing an unknown one, changes nothing.
        ManagedConnection managedconn = (ManagedConnection) conn;
        // Discarding resets the wrapper and lowers m_curNum, so the next getConnection refills
        // toward m_min.
        if (discard) {
          managedconn.resetConnection(null);
          --this.m_curNum;
        } else {
          this.m_usableList.add(managedconn);
          try {
            // Autocommit is restored before the next borrower gets the connection; if that fails,
            // the error is ignored and the connection stays pooled.
            if (!managedconn.getAutoCommit()) {
              managedconn.setAutoCommit(true);
            }
          } catch (SQLException ex) {
          }
        }
      }
    }
  }

  public int getLoginTimeout() {
    return this.m_loginTimeout;
  }

  public int getActiveCount() {
    return this.m_usingList.size();
  }
  
  public int getPassiveCount() {
    return this.m_usableList.size();
  }

  /**
   * Copies into new arrays, so callers cannot change the pool's collections through them.
   */
  public Connection[] getActiveConnections() {
    return (Connection[]) this.m_usingList.values().toArray(new Connection[0]);
  }

  public Connection[] getPassiveConnections() {
    return (Connection[]) this.m_usableList.toArray(new Connection[0]);
  }

  /**
   * Shrinks idle connections toward m_min. The check outside the lock skips locking when there is
   * nothing to shrink, and it is repeated under the lock because the counts may change in between.
   */
  public void action() {
    trace("##HANAJAVA : ********** ConnectionPoolImpl.action() ");
    trace(new StringBuilder().append("min=").append(this.m_min).append(",max=").append(this.m_max)
        .append(",cur=").append(this.m_curNum).append(",active=").append(getActiveCount())
        .append(",passive=").append(getPassiveCount()).toString());

    if (this.m_curNum > this.m_min) {
      synchronized (this.m_monitor) {
        if (this.m_curNum > this.m_min) {
          shrinkConnection();
        }
      }
    }
  }

  /**
   * Order matters: the monitor field is set to null before the interrupt, so the thread's
   * ownership check exits. Every idle and in-use connection is then reset, and both collections
   * are dropped.
   */
  public void close() {
    trace("##HANAJAVA : ********** ConnectionPoolImpl.close() ");

    synchronized (this.m_monitor) {
      if (this.m_dbmonitor != null) {
        Thread monitor = this.m_dbmonitor;
        this.m_dbmonitor = null;
        monitor.interrupt();
      }
      if (this.m_usableList != null) {
        for (int count = 0; count < this.m_usableList.size(); ++count) {
          ManagedConnection mconn = (ManagedConnection) this.m_usableList.get(count);
          mconn.resetConnection(null);
        }
        this.m_usableList.clear();
        this.m_usableList = null;
      }

      if (this.m_usingList != null) {
        Connection[] active = (Connection[]) this.m_usingList.values().toArray(new Connection[0]);
        for (int count = 0; count < active.length; ++count) {
          ((ManagedConnection) active[count]).resetConnection(null);
        }
        this.m_usingList.clear();
        this.m_usingList = null;
      }

    }

    trace(new StringBuilder().append("[").append(this.m_alias).append("] Connection Pool Removed")
        .toString());
  }

  /**
   * Checks reachability with a separate, unpooled connection and a 10-second query timeout, so it
   * works even when pooled connections are broken; success clears connectionError.
   */
  private boolean dbping() {
    trace("##HANAJAVA : ********** ConnectionPoolImpl.dbping() ");

    Connection conn = null;
    Statement stmt = null;

    boolean isalive = true;
    try {
      try {
        conn = DriverManager.getConnection(this.m_url, this.m_username, this.m_password);
        stmt = conn.createStatement();
        stmt.setQueryTimeout(10);
        stmt.execute(PING_SQL);
        stmt.close();
        stmt = null;
        trace("DBPING return true ");
        this.connectionError = false;
      } catch (SQLException sqlex) {
        isalive = false;
        trace("DBPING return false");
      }
    } catch (Throwable t) {
    }
    // stmt is non-null only if execution failed after the statement was created, and conn is
    // non-null whenever it was opened; both are closed quietly.
    if (stmt != null) {
      try {
        stmt.close();
      } catch (Exception ex) {
      }
    }
    if (conn != null) {
      try {
        conn.close();
      } catch (Exception ex) {
      }
    }
    trace("##HANAJAVA : checked DBPING ");

    return isalive;
  }

  /**
   * Closes idle connections beyond the minimum, taking them from the end of the idle list; it must
   * run under m_monitor.
   */
  private void shrinkConnection() {
    trace("##HANAJAVA : ********** ConnectionPoolImpl.shrinkConnection() ");
    if (this.m_usableList != null) {
      int size = this.m_usableList.size();
      if (size > 0) {
        // The surplus is total minus minimum minus in use, capped by the idle count: cur=12,
        // min=5, active=4, idle=8 gives 3 to close.
        int count = this.m_curNum - this.m_min - this.m_usingList.size();
        count = Math.min(count, size);
        if (count > 0) {
          trace(new StringBuilder().append("Shrink extra Connections count=").append(count)
              .toString());
          for (int loop = 1; loop <= count; ++loop) {
            try {
              // Removing indexes size-1, size-2 and so on from the end keeps the remaining indexes
              // valid.
              ManagedConnection mconn = (ManagedConnection) this.m_usableList.remove(size - loop);
              // m_curNum is lowered before closing, so an exception from close still leaves the
              // count matching the removed connection.
              --this.m_curNum;
              mconn.resetConnection(null);
              mconn.close();
            } catch (SQLException ex) {
              Log.trace(ex);
            }
          }

        }

      }

    }

  }

  /**
   * Runs the ping query on the caller's connection with a timeout of sec seconds, locking on the
   * connection so pings of the same connection run one at a time. Only a fatal error code counts
   * as dead; other SQL errors still report the connection as alive.
   */
  public boolean ping(Connection connection, int sec) {
    if (connection == null) {
      return false;
    }

    boolean isalive = true;

    synchronized (connection) {
      Statement stmt = null;
      try {
        stmt = connection.createStatement();
        stmt.setQueryTimeout(sec);
        stmt.execute(PING_SQL);
      } catch (SQLException ex) {
        if (isFatalException(ex)) {
          isalive = false;
        }
      } finally {
        if (stmt != null) {
          try {
            stmt.close();
          } catch (SQLException ex) {
          }
        }
      }
    }
    return isalive;
  }

  /**
   * Error code 0 carries no vendor code, so only DriverManager's "No suitable driver" message,
   * matched case-insensitively on its first 18 characters, counts as fatal. Any nonzero code is
   * fatal only when it is listed in m_fatal.
   */
  private boolean isFatalException(SQLException sqlex) {
    boolean isFatal = false;
    int exErrorCode = sqlex.getErrorCode();
    
    if (exErrorCode == 0) {
      if (sqlex.getMessage().regionMatches(true, 0, "No suitable driver", 0, 18)) {
        trace(sqlex+"  Errorcode="+sqlex.getErrorCode());
        return true;
      }
      trace(sqlex+"  Errorcode="+sqlex.getErrorCode());
      return false;
    }

    if (this.m_fatal.containsKey(new Integer(exErrorCode))) {
      trace(sqlex+"  Errorcode="+sqlex.getErrorCode());
      isFatal = true;
    }
    else{
      trace(sqlex+"  Errorcode="+sqlex.getErrorCode());
    }

    return isFatal;
  }

  public String getAlias() {
    return this.m_alias;
  }

  public String getUserName() {
    return this.m_username;
  }

  public String getPassword() {
    return this.m_password;
  }

  public String getURL() {
    return this.m_url;
  }

  public int getMin() {
    return this.m_min;
  }

  public int getIncrement() {
    return this.m_incrementNum;
  }

  public int getIdleTimeout() {
    return this.m_idleTimeout;
  }

  public int getQueryTimeout() {
    return this.m_queryTimeout;
  }

  public String getJdbcDriver() {
    return this.m_jdbcDriver;
  }

  public int getMaxRows() {
    return -1;
  }

  public int getFetchSize() {
    return -1;
  }

  /**
   * Traces at level 8, prefixed with the pool alias.
   */
  private void trace(String message) {
    Log.trace(8, new StringBuilder().append("(POOL)[").append(this.m_alias).append("] ")
        .append(message).toString());
  }

  /**
   * Logs the text and then the object itself, for example an exception.
   */
  private void trace(Object msg) {
    Log.trace(8, new StringBuilder().append("(POOL)[").append(this.m_alias).append("] ")
        .append(msg.toString()).toString());
    Log.trace(8, msg);
  }

  /**
   * Closing on finalization releases the connections of a pool that was never closed explicitly.
   */
  public void finalize() throws Throwable {
    close();
    super.finalize();
  }

  static {
    Log.trace(8, "ConnectionPoolImpl static block");

    // Oracle error codes after which the database is treated as unreachable
    m_fatal = new HashMap(15);
    m_fatal.put(new Integer(12150), m_dummy);
    m_fatal.put(new Integer(12152), m_dummy);
    m_fatal.put(new Integer(12153), m_dummy);
    m_fatal.put(new Integer(12161), m_dummy);
    m_fatal.put(new Integer(12224), m_dummy);
    m_fatal.put(new Integer(12225), m_dummy);
    m_fatal.put(new Integer(12230), m_dummy);
    m_fatal.put(new Integer(12535), m_dummy);
    m_fatal.put(new Integer(12541), m_dummy);
    m_fatal.put(new Integer(1090), m_dummy);
    m_fatal.put(new Integer(1034), m_dummy);
    m_fatal.put(new Integer(12543), m_dummy);
    m_fatal.put(new Integer(3113), m_dummy);
    m_fatal.put(new Integer(3114), m_dummy);
    m_fatal.put(new Integer(1041), m_dummy);
    
  }
}
