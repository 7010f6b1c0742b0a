/*
 * Tests the site deploy page in its immediate and reserved modes, on site 9820 with two registered
 * contents. @BeforeClass builds the rows once for both tests and removes the site's reserved tasks
 * first, so that earlier runs leave none behind. The immediate test reads what the deploy proxy
 * logs, using proxyLogLength and proxyLogSince. The reserved test reads WCM_RESERVED_TASK and
 * WCM_RESERVED_SERVER_LIST.
 */
package elletia.web.controller.deploy;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.proxyLogLength;
import static elletia.ItSupport.proxyLogSince;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import elletia.web.controller.content.CheckClient;

/** Deploying a site now or reserving it (/cms/deploy/Deploy.jsp): site 9820, category 9820 with two contents. */
public class DeployIT {
	/**
	 * Ids of the two registered contents, set once in contents() and shared by both tests.
	 */
	static String a, b;

	@BeforeClass
	public static void contents() throws Exception {
		CheckClient.baseRows();
		// The server-list rows are deleted before the tasks, because the subquery finds them
		// through the tasks of site 9820.
		sql("DELETE FROM WCM_RESERVED_SERVER_LIST WHERE RESERVED_TASK_ID IN (SELECT RESERVED_TASK_ID FROM WCM_RESERVED_TASK WHERE SITE_ID=9820)");
		sql("DELETE FROM WCM_RESERVED_TASK WHERE SITE_ID=9820");
		sql("DELETE FROM WCM_SITE WHERE SITE_ID=9820");
		sql("INSERT INTO WCM_SITE (SITE_ID, NAME, STATUS) VALUES (9820, 'it deploy site', 'A')");
		CheckClient.category(9820, 9820);
		a = CheckClient.register(9820, "it site a", "a.txt", "A");
		b = CheckClient.register(9820, "it site b", "b.txt", "B");
		loginAsSuperAdmin();
	}

	@Test
	public void deployingNowSendsTheSitesContentsAsABatchToTheChosenServers() throws Exception {
		// Marks the current end of the proxy log, so that only the lines written by this deploy
		// are read back.
		long length = proxyLogLength();
		String page = post("/cms/deploy/Deploy.jsp", "DEPLOY_TYPE=IMMEDIATE&SITE_ID=9820&CONTENT_STATE=ALL&SERVER_LIST=9801&SERVER_LIST=9802");
		assertTrue(page, page.contains("CONTENT_COUNT=2"));
		List<String> sent = proxyLogSince(length, 1);
		// Exactly one line is sent: cmd=5 with a batch parameter, both chosen servers, and both
		// contents in the order they were registered.
		assertTrue(sent.toString(), sent.size() == 1 && sent.get(0).endsWith("cmd=5\tparam=ParamBatchContent\tuser=0\tgroup=null\tservers=[9801, 9802]\tcontents=[" + a + ", " + b + "]"));
		// no content in that state: nothing to send
		length = proxyLogLength();
		// Neither content is APPROVED, so the page reports 0 contents and the proxy log gains no
		// line.
		assertTrue(post("/cms/deploy/Deploy.jsp", "DEPLOY_TYPE=IMMEDIATE&SITE_ID=9820&CONTENT_STATE=APPROVED&SERVER_LIST=9801").contains("CONTENT_COUNT=0"));
		assertEquals(0, proxyLogSince(length, 0).size());
	}

	@Test
	public void aLaterDeployIsReservedWithItsServersAndContents() throws Exception {
		assertTrue(post("/cms/deploy/Deploy.jsp", "DEPLOY_TYPE=RESERVED&SITE_ID=9820&DEPLOY_DATE=2026-12-24&DEPLOY_HOUR=10&DEPLOY_MINUTE=30").contains("CONTENT_COUNT=0"));
		// The plain RESERVED form stores a DEPLOY task for user 0 with the date, hour and minute
		// as they were posted.
		assertEquals("DEPLOY 0 2026-12-24 10 30", value("SELECT CONCAT_WS(' ', TASK_NAME, USER_ID, ACTION_DATE, ACTION_HOUR, ACTION_MINUTE) FROM WCM_RESERVED_TASK WHERE SITE_ID=9820 AND ACTION_DATE='2026-12-24'"));

		String page = post("/cms/deploy/Deploy.jsp", "act=reserve&TASK_NAME=DEPLOY&SITE_ID=9820&DEPLOY_DATE=2026-12-25&DEPLOY_HOUR=08&DEPLOY_MINUTE=00&SERVER_ID=9801&SERVER_ID=9802&CONTENT_ID=" + a);
		// Takes the digits after RESERVED_TASK_ID= from the page. If that marker is missing, the
		// whole page is left as it is.
		String id = page.replaceAll("(?s).*RESERVED_TASK_ID=(\\d+).*", "$1");
		assertEquals("2026-12-25", value("SELECT ACTION_DATE FROM WCM_RESERVED_TASK WHERE RESERVED_TASK_ID=?", id));
		// One server-list row is stored for each chosen server, each carrying the same content.
		assertEquals("9801:" + a + ",9802:" + a, value("SELECT GROUP_CONCAT(SERVER_ID, ':', CONTENT_ID ORDER BY SERVER_ID) FROM WCM_RESERVED_SERVER_LIST WHERE RESERVED_TASK_ID=?", id));
	}
}
