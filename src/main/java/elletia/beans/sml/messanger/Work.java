/*
 * Builds XML status documents inside a WORK root element. work() marks the LOGON state and adds
 * the XML of three Message objects for the user, and exit() marks the EXIT state with only the
 * INFO block. Both stamp PROCESS_UPDATE_DATE from the SYSTEM "DATE" request.
 */
package elletia.beans.sml.messanger;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;

public class Work implements RequestReference {
	/**
	 * The character set is read once, when the instance is created, and is fixed into the header
	 * below, so each document from this instance declares that same encoding.
	 */
	private String encode = Request.getCharSet();
	private String m_strHeader = "<?xml version=\"1.0\" encoding=\"" + encode + "\"?>\n";
	private String m_strRootElementStart = "<WORK>\n";
	private String m_strRootElementEnd = "\n</WORK>\n";

	public Work() {
	}

	/** Work/INFO/PROCESS_STATE:LOGON */
	public String work(String userID, String loginID) {
		String toXML = "";
		toXML = m_strHeader;
		toXML += m_strRootElementStart;
		toXML += "\t<INFO>\n";
		toXML += "\t\t<PROCESS_UPDATE_DATE>" + Request.request(SYSTEM, "DATE", null) + "</PROCESS_UPDATE_DATE>\n";
		toXML += "\t\t<PROCESS_STATE>LOGON</PROCESS_STATE>\n";
		toXML += "\t</INFO>\n";
		// The notice, deploy and modify fragments are added in this order between the INFO block
		// and the closing root tag, so each Message's XML sits directly under WORK.
		Message message = new Message(userID, loginID, "notice");
		toXML += message.toXML();
		message = new Message(userID, loginID, "deploy");
		toXML += message.toXML();
		message = new Message(userID, loginID, "modify");
		toXML += message.toXML();
		toXML += m_strRootElementEnd;
		return toXML;
	}

	/** Work/INFO/PROCESS_STATE:EXIT */
	public String exit() {
		String toXML = "";
		toXML = m_strHeader;
		toXML += m_strRootElementStart;
		toXML += "\t<INFO>\n";
		toXML += "\t\t<PROCESS_UPDATE_DATE>" + Request.request(SYSTEM, "DATE", null) + "</PROCESS_UPDATE_DATE>\n";
		toXML += "\t\t<PROCESS_STATE>EXIT</PROCESS_STATE>\n";
		toXML += "\t</INFO>\n";
		toXML += m_strRootElementEnd;
		return toXML;
	}
}
