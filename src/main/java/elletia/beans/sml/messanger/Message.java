package elletia.beans.sml.messanger;

/**
 * 사용자의 메시지 정보를 XML 문서로 만드는 클래스
 */
public class Message {

  private String userID = null;
  private String type = null;
  private String   m_loginID = null;

  /**
   * 생성자
   * @param userID
   * @param messageType
   */
  public Message(String userID, String loginID ,String messageType) {
      this.userID = userID;
      this.type = messageType;
      m_loginID = loginID;
  }

  /**
   * 사용자 XML 데이타 생성
   * @return 사용자 정보 XML String
   */
  public String toXML() {
    String toXML = "";
    toXML += "\n\t<MESSAGE type=\"" + type + "\">\n";
    Action action = new Action(userID, m_loginID, type);
    if (!"notice".equals(type)) {
       	toXML += action.toXML("Request");
       	toXML += action.toXML("Approved");
       	toXML += action.toXML("Rejected");
       	toXML += action.toXML("Active");
       	toXML += "\t</MESSAGE>";
   	} else {
       	toXML += action.toXML("NoticeMsg");
       	toXML += "\t</MESSAGE>";
   	}
    return toXML;
  }
}
