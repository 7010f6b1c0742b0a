/*
 * Drives the page editor's news-set commands over the desktop socket against seeded rows: one user
 * and three auto-edit rules, two with status A and one with status D. Each test sends a command
 * through reply and compares the whole returned string. Any change in markup, line endings or
 * result codes therefore fails the test.
 */
package elletia.beans.net.maxpage.action;

import static elletia.ItSupport.sql;
import static elletia.beans.net.DesktopClient.buffer;
import static elletia.beans.net.DesktopClient.map;
import static elletia.beans.net.DesktopClient.request;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import elletia.fw.net.CHiSocket;

/** The page editor's news-set commands (307001-307005): the search by name, and the empty or refused answers of the others. */
public class CNewssetOperationIT {
	@BeforeClass
	public static void data() throws Exception {
		// The fixed ids are deleted before the inserts so that the class can run again on a
		// database left over from an earlier run.
		sql("DELETE FROM WCM_USER WHERE USER_ID=9371");
		sql("DELETE FROM WCM_AUTOEDIT_RULE WHERE AUTOEDIT_RULE_ID BETWEEN 9371 AND 9373");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, NAME, USER_TYPE, STATUS) VALUES (9371, 'it_news', 'News', 'AUTHOR', 'A')");
		sql("INSERT INTO WCM_AUTOEDIT_RULE (AUTOEDIT_RULE_ID, SITE_ID, NAME, DESCRIPTION, TYPE, STATUS) VALUES "
				+ "(9371, 1, 'IT9371 Sports', 'daily', 'RSS', 'A'), (9372, 1, 'IT9371 Economy', NULL, 'RSS', 'A'), (9373, 1, 'IT9371 Old', 'gone', 'RSS', 'D')");
	}

	/**
	 * Returns the result code and the text body joined by a colon. A refusal with an empty body,
	 * for example, comes back as "600:".
	 */
	static String reply(int command, int sub, String... keyValues) throws Exception {
		CHiSocket socket = request(command, sub, map(keyValues));
		String text = buffer(socket);
		return socket.getProperty().m_nResultCode + ":" + text;
	}

	@Test
	public void editorSearchesNewsSetsByName() throws Exception {
		// Rule 9373 has status D and is left out. Economy is listed before Sports, which matches
		// name order, and its NULL description is sent as an empty descript attribute.
		assertEquals("0:<newslist perpage=\"15\" curpage=\"1\" totalpage=\"1\">"
				+ "<newsset id=\"9372\" name=\"IT9371 Economy\" descript=\"\" site_id=\"1\" type=\"RSS\"/>\r\n"
				+ "<newsset id=\"9371\" name=\"IT9371 Sports\" descript=\"daily\" site_id=\"1\" type=\"RSS\"/>\r\n</newslist>",
				reply(307004, 0, "USER_ID", "9371", "CONT_NAME", "IT9371"));
	}

	@Test
	public void theOtherNewsSetCommandsGiveTheirFixedAnswers() throws Exception {
		assertEquals("0:", reply(307001, 0, "USER_ID", "9371", "PROVIDER_CODE", "IT"));
		// Without PROVIDER_CODE, or without NEWSSET_ID for 307002, the command answers 600. 307003
		// with sub-command 1 answers 601 when NEWSSET_ID is missing.
		assertEquals("600:", reply(307001, 0, "USER_ID", "9371"));
		assertEquals("0:", reply(307002, 0, "USER_ID", "9371", "NEWSSET_ID", "9371"));
		assertEquals("600:", reply(307002, 0, "USER_ID", "9371"));
		assertEquals("207:", reply(307005, 0, "USER_ID", "9371", "NEWSSET_FILE_ID", "9371"));
		assertEquals("0:", reply(307003, 1, "USER_ID", "9371", "NEWSSET_ID", "9371"));
		assertEquals("601:", reply(307003, 1, "USER_ID", "9371"));
	}
}
