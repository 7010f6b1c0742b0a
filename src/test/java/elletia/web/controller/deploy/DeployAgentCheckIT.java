/*
 * Tests the deploy probe page. Given server ids, it stores a reachability result and a check date
 * for each server. With act=proxy and act=queue, it reports whether the proxy answers and what the
 * queue size is. The probe's outcome depends on a ServerSocket that the test keeps open only while
 * the post runs.
 */
package elletia.web.controller.deploy;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * Probing the deploy agents and the proxy (/cms/deploy/DeployAgentCheck.jsp): an agent listens on
 * 127.0.0.1 at DEPLOY_PORT (9510), none on 127.0.0.2; a DB server is not probed.
 */
public class DeployAgentCheckIT {
	@Test
	public void eachAgentsReachabilityIsStoredOnItsServers() throws Exception {
		sql("DELETE FROM WCM_SERVER WHERE SERVER_ID IN (9851, 9852, 9853)");
		// Adds three servers: 9851 at the address where the test will listen, 9852 at an address
		// where nothing listens, and 9853, a DB server.
		sql("INSERT INTO WCM_SERVER (SERVER_ID, SITE_ID, SERVER_NAME, SERVER_GROUP, SERVER_TYPE, IP, PORT, STATUS) VALUES"
				+ " (9851, 9850, 'it up', 'TEST', 'WEB', '127.0.0.1', NULL, 'A'), (9852, 9850, 'it down', 'TEST', 'WEB', '127.0.0.2', NULL, 'A'),"
				+ " (9853, 9850, 'it db', 'REAL', 'DB', '127.0.0.3', '3306', 'A')");
		sql("DELETE FROM WCM_BOARD_SERVER WHERE SERVER_ID=9851");
		// Board server 9851 shares its id with WCM_SERVER 9851 but points at the address where
		// nothing listens. It ends with 0 while the WCM_SERVER row ends with 1.
		sql("INSERT INTO WCM_BOARD_SERVER (SERVER_ID, SITE_ID, SERVER_GROUP, SERVER_TYPE, STATUS, IP) VALUES (9851, 9850, 'TEST', 'WEB', 'A', '127.0.0.2')");
		loginAsSuperAdmin();
		// Binds the agent port on the first address with a backlog of 50. Closing the socket after
		// the post means no later test finds it open.
		try (ServerSocket agent = new ServerSocket(9510, 50, InetAddress.getByName("127.0.0.1"))) {
			post("/cms/deploy/DeployAgentCheck.jsp", "SERVER_ID=9851&SERVER_ID=9852&SERVER_ID=9853");
		}
		// 9853 gets 1 even though nothing listens at its address.
		assertEquals("9851:1,9852:0,9853:1", value("SELECT GROUP_CONCAT(SERVER_ID, ':', CHECK_RESULT ORDER BY SERVER_ID) FROM WCM_SERVER WHERE SERVER_ID IN (9851, 9852, 9853)"));
		// The check date is stored as year-month-day followed by a dash and the rest.
		assertTrue(value("SELECT CHECK_DATE FROM WCM_SERVER WHERE SERVER_ID=9852").matches("\\d{4}-\\d\\d-\\d\\d-.*"));
		assertEquals("0", value("SELECT CHECK_RESULT FROM WCM_BOARD_SERVER WHERE SERVER_ID=9851"));
	}

	@Test
	public void theProxyAnswersAndTheQueueSizeIsTheSetting() throws Exception {
		loginAsSuperAdmin();
		assertTrue(post("/cms/deploy/DeployAgentCheck.jsp", "act=proxy").contains("PROXY=true"));
		assertTrue(post("/cms/deploy/DeployAgentCheck.jsp", "act=queue").contains("QUEUE_SIZE=100"));
	}
}
