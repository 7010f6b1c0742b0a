package elletia.web.controller.deploy;

/**
 * <pre>
 * 배포컨텐츠 데이터 엔티티
 * 배포할 컨텐츠 아이디와 버전정보를 가지고 있다.
 * </pre>
 */
public class DeployContentEntity
{
    String m_contentID;
    String m_version;
    /**
     * Stores the content ID and version as given. Neither is checked for null.
     */
    public DeployContentEntity(String contentID, String version)
    {
        m_contentID = contentID;
        m_version = version;
    }
    public String getContentID()
    {
        return m_contentID;
    }
    public String getVersion()
    {
        return m_version;
    }
}
