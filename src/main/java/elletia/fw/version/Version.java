/*
 * Exposes fixed framework version text and a last-update stamp through two static getters; the
 * final class holds only constants.
 */
package elletia.fw.version;

/**
 * 해당 프레임워크의 버전 정보 클래스
 *
 */
public final class Version {
  private static final String m_version    = "HanaJava Framework 1.4(JDK1.4) [build 10]";
  private static final String m_lastUpdate = "2002-05-22 20:39";

  public static String getVersion() {
    return m_version;
  }

  public static String getLastUpdateDate() {
    return m_lastUpdate;
  }

}
