package elletia.fw.sql.pool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;

import elletia.fw.base.FWException;
import elletia.fw.factory.ObjectFactory;
import elletia.fw.loader.XMLLoader;
import elletia.fw.logger.Log;
import elletia.fw.reader.XMLReader;
import elletia.fw.sql.dbconfig.DBConfig;

/**
 * 커넥션 풀 매니저.
 */
public abstract class ConnectionPoolManager {
  private static volatile ConnectionPoolManager m_poolManager;

  /**
   * A zero-length array is used only as the lock object for init.
   */
  private static byte[] m_lock = new byte[0];

  private static SQLException m_sqlex = null;

  /**
   * The implementation class is loaded by name through ObjectFactory.
   */
  private static String m_className = "elletia.fw.sql.pool.ConnectionPoolManagerImpl";

  private static volatile boolean m_first = true;

  public static ConnectionPoolManager getInstance() {
    init();

    return m_poolManager;
  }

  /**
   * The m_first flag is set to false in finally, so initialization is tried only once even when
   * initConfig throws. In that case m_poolManager is still returned, with whatever configuration
   * was applied before the error.
   */
  private static void init() {
    if (m_poolManager == null && m_first) {
      synchronized (m_lock) {
        if (m_poolManager != null || !m_first) {
          return;
        }
    	Log.trace(8,"(POOL) Initializing ConnectionPoolManager");
        System.out.println("======================================================0");
        DBConfig[] dbconfig = XMLReader.loadDBConfig(XMLLoader.getInstance().getDocument());
        System.out.println("======================================================1");
        ConnectionPoolManager manager = (ConnectionPoolManager) ObjectFactory.getInstance(m_className);
        System.out.println("======================================================2");
        try {
          System.out.println("======================================================3");
          manager.initConfig(dbconfig);
          System.out.println("======================================================4");
          manager.setDefaultAliasName(XMLReader.getDefaultAlias());
          System.out.println("======================================================5");
        } catch (FWException fw) {
          Log.debug(new StringBuilder().append("[FWException] ConnectionPoolManager.init()\r\n-> ").append(fw.getMessage()).toString());
          Log.error(fw);
        } finally {
          m_poolManager = manager;
          m_first = false;
        }
        Log.trace(8,"(POOL) ConnectionPoolManager Initialized");
      }
    }
  }

  /**
   * 설정 정보로 커넥션 풀 생성.
   * @param dbconfig 설정 정보
   * @throws FWException 프레임워크 예외 발생시
   */
  public abstract void initConfig(DBConfig[] dbconfig) throws FWException;

  /**
   * 커넥션 풀 ID 얻기.
   * @return 커넥션 풀 ID
   */
  public abstract String[] getAlias();

  /**
   * 커넥션 풀 목록 얻기.
   * @return 커넥션 풀 목록
   */
  public abstract ConnectionPool[] getConnectionPools();

  /**
   * 커넥션 풀 얻기.
   * @param alias 커넥션 풀 ID
   * @return 커넥션 풀
   */
  public abstract ConnectionPool getConnectionPool(String alias);

  /**
   * 커넥션 얻기.
   * @param alias 커넥션 풀 ID
   * @return 커넥션
   * @throws FWException 프레임워크 예외 발생시
   */
  public abstract Connection getConnection(String alias) throws FWException;

  /**
   * DB모니터 목록 얻기.
   * @return DB모니터 목록
   */
  public abstract DBMonitor[] getDBMonitors();

  /**
   * DB모니터 얻기.
   * @param alias 커넥션 풀 ID
   * @return DB모니터
   */
  public abstract DBMonitor getDBMonitor(String alias);

  /**
   * 디폴트 풀 ID 설정.
   * @param aliasName 디폴트 풀 ID
   */
  public abstract void setDefaultAliasName(String aliasName);

  /**
   * PrintWriter 설정.
   * @param pw PrintWriter
   */
  public abstract void setLogWriter(PrintWriter pw);

}
