package elletia.fw.sql.pool;

import java.sql.Connection;

import elletia.fw.base.FWException;
import elletia.fw.sql.dbconfig.DBConfig;

/**
 * 커넥션 풀.
 */
public interface ConnectionPool extends ConnectionProperty {

  /**
   * 설정 정보로 커넥션 풀 초기화.
   * @param config 설정정보
   * @throws FWException 프레임워크 예외
   */
  void initConfig(DBConfig config) throws FWException;

  /**
   * JDBC드라이버 이름 얻기.
   * @return JDBC드라이버 이름
   */
  String getJdbcDriver();

  /**
   * 맥스 건수 얻기.
   * @return 맥스 건수
   */
  int getMaxRows();

  /**
   * Fetch건수 얻기.
   * @return Fetch건수
   */
  int getFetchSize();

  /**
   * 커넥션 얻기.
   * @return 커넥션
   * @throws FWException 프레임워크 예외
   */
  Connection getConnection() throws FWException;

  /**
   * 커넥션 실제로 사용이 끝났으므로 닫기.
   */
  void close();
}
