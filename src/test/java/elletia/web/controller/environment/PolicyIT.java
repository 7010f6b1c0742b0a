package elletia.web.controller.environment;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import elletia.beans.net.DesktopClient;
import elletia.fw.net.CHiSocket;
import elletia.fw.net.CStringMap;

/** System policies from their page, and the DELETE_CONTENT policy that a later content delete reads. */
public class PolicyIT {
	static final String PAGE = "/cms/environment/Policy.jsp";

	static void clean() throws Exception {
		sql("DELETE FROM WCM_SYSTEM_POLICY WHERE SYSTEM_POLICY_ID BETWEEN 9601 AND 9609");
		sql("DELETE FROM WCM_CONTENT WHERE CONTENT_ID BETWEEN 9601 AND 9609");
		sql("DELETE FROM WCM_USER WHERE USER_ID=9601");
	}

	@Test
	public void addSwitchListAndRemovePolicyLevels() throws Exception {
		clean();
		loginAsSuperAdmin();
		post(PAGE, "act=insert&SYSTEM_POLICY_ID=9601&POLICY_TYPE=IT96_POLICY&POLICY_LEVEL=L1&IS_POLICY=Y");
		post(PAGE, "act=insert&SYSTEM_POLICY_ID=9602&POLICY_TYPE=IT96_POLICY&POLICY_LEVEL=L2&IS_POLICY=N");
		String list = post(PAGE, "act=change&POLICY_TYPE=IT96_POLICY&POLICY_LEVEL=L2");
		assertTrue(list, list.contains("COUNT 2") && list.contains("<td>9601</td><td>IT96_POLICY</td><td>L1</td><td>N</td>")
				&& list.contains("<td>9602</td><td>IT96_POLICY</td><td>L2</td><td>Y</td>"));
		// switching to the current level changes nothing; to a level without a row, turns the policy off
		assertTrue(post(PAGE, "act=change&POLICY_TYPE=IT96_POLICY&POLICY_LEVEL=L2").contains("<td>L2</td><td>Y</td>"));
		list = post(PAGE, "act=change&POLICY_TYPE=IT96_POLICY&POLICY_LEVEL=L9");
		assertTrue(list, !list.contains("<td>Y</td>"));
		post(PAGE, "act=delete&SYSTEM_POLICY_ID=9601");
		post(PAGE, "act=delete&SYSTEM_POLICY_ID=9602");
		assertTrue(post(PAGE, "act=list&POLICY_TYPE=IT96_POLICY").contains("COUNT 0"));
	}

	/** Content delete from the page editor (FileServer, maxpage command 304005 sub 2) reads the current DELETE_CONTENT level. */
	@Test
	public void switchedDeleteContentPolicyDecidesALaterContentDelete() throws Exception {
		clean();
		try {
			sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, NAME, USER_TYPE, STATUS) VALUES (9601, 'it_policy', 'IT', 'ADMIN', 'A')");
			for (int id = 9601; id <= 9603; id++)
				sql("INSERT INTO WCM_CONTENT (CONTENT_ID, CATEGORY_ID, NAME, STATUS) VALUES (?, 9601, 'IT', 'A')", id);
			loginAsSuperAdmin();
			post(PAGE, "act=insert&SYSTEM_POLICY_ID=9601&POLICY_TYPE=DELETE_CONTENT&POLICY_LEVEL=L1&IS_POLICY=N");
			post(PAGE, "act=insert&SYSTEM_POLICY_ID=9602&POLICY_TYPE=DELETE_CONTENT&POLICY_LEVEL=L4&IS_POLICY=N");

			// L1: the content is marked deleted, and nothing goes to the deploy proxy
			post(PAGE, "act=change&POLICY_TYPE=DELETE_CONTENT&POLICY_LEVEL=L1");
			File log = new File("work/deploy-proxy.log");
			long before = log.length();
			assertEquals(0, deleteContent(9601));
			assertEquals("D 9601", content(9601));
			assertEquals(before, log.length());

			// L4: the content keeps its status and is handed to the deploy proxy for removal
			post(PAGE, "act=change&POLICY_TYPE=DELETE_CONTENT&POLICY_LEVEL=L4");
			assertEquals(0, deleteContent(9602));
			assertEquals("A 9601", content(9602));
			String sent = new String(Files.readAllBytes(log.toPath()), "UTF-8").substring((int) before);
			assertTrue(sent, sent.contains("param=ParamDeleteContent\tuser=9601") && sent.contains("contents=[9602]"));

			// no current policy: the delete leaves the content alone
			post(PAGE, "act=change&POLICY_TYPE=DELETE_CONTENT&POLICY_LEVEL=L9");
			assertEquals(0, deleteContent(9603));
			assertEquals("A null", content(9603));
		} finally {
			clean();
		}
	}

	static int deleteContent(int contentID) throws Exception {
		CHiSocket socket = new CHiSocket("localhost", 9300);
		try {
			socket.getProperty().m_nCommand = 901001; // gate command, sub-command 2: maxpage
			socket.getProperty().m_nSubCommand = 2;
			socket.sendHeader();
			socket.getProperty().m_nCommand = 304005; // content operation, sub-command 2: delete
			socket.getProperty().m_nSubCommand = 2;
			CStringMap map = new CStringMap();
			map.put("USER_ID", "9601");
			map.put("USER_SECRET_KEY", DesktopClient.key("9601"));
			map.put("CONTENT_ID", String.valueOf(contentID));
			socket.send(map);
			return socket.recieveHeader().m_nResultCode;
		} finally {
			socket.close();
		}
	}

	static String content(int contentID) throws Exception {
		return value("SELECT CONCAT(STATUS, ' ', IFNULL(UPDATE_USER_ID, 'null')) FROM WCM_CONTENT WHERE CONTENT_ID=?", contentID);
	}
}
