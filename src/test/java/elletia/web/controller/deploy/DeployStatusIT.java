/*
 * Tests the deploy status board: its counts, its paged lists of all, current and completed
 * requests, one request's contents and agents, and clearing. Two requests are written into
 * WCM_DEPLOY_INFO directly. A third is made by deploying two contents through the content deploy
 * page, so the board sees one running request and two finished ones.
 */
package elletia.web.controller.deploy;

import static elletia.ItSupport.deploy;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import elletia.web.controller.content.CheckClient;

/**
 * The deploy status board (/cms/deploy/DeployStatus.jsp) over the requests the deploy proxy
 * records: 9871 running and 9873 failed, and a deploy of contents a and b to the TEST servers
 * 9874 and 9875 of category 9874, which the proxy stand-in records done; only these rows are in the table.
 */
public class DeployStatusIT {
	@Test
	public void theBoardCountsListsAndClearsTheRequests() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9874, 9701);
		CheckClient.testServers(9874, 9701, 9874);
		String a = CheckClient.register(9874, "it board a", "a.txt", "A");
		String b = CheckClient.register(9874, "it board b", "b.txt", "B");
		// The content and agent rows are deleted before WCM_DEPLOY_INFO, and after that only the
		// rows this test adds are in the tables.
		sql("DELETE FROM WCM_DEPLOY_INFO_CONTENT");
		sql("DELETE FROM WCM_DEPLOY_INFO_AGENT");
		sql("DELETE FROM WCM_DEPLOY_INFO");
		// The list prints status '3' with the running label and '6' with the failed label. 9873's
		// null CONTENT_COUNT shows as '-' and 9871's null finish date also shows as '-'.
		sql("INSERT INTO WCM_DEPLOY_INFO (DEPLOY_ID, USER_ID, DEPLOY_CMD, STATUS, CONTENT_COUNT, AGENT_COUNT, START_DATE, FINISH_DATE) VALUES"
				+ " (9871, 0, 1, '3', 2, 1, '2026-12-01 10:00:00', NULL), (9873, 0, 1, '6', NULL, 2, '2026-11-30 08:00:00', '2026-11-30 08:01:00')");
		sql("INSERT INTO WCM_DEPLOY_INFO_AGENT (DEPLOY_ID, AGENT_ID) VALUES (9871, 9801), (9873, 9801), (9873, 9802)");
		loginAsSuperAdmin();
		String id = deploy("/cms/content/DeployContent.jsp", "act=test&CONTENT_ID=" + a + "&CONTENT_ID=" + b);

		String counts = post("/cms/deploy/DeployStatus.jsp", "");
		// COUNT=3 is the two inserted requests plus the new deploy. CURRENT=1 is 9871, and
		// COMPLETE=2 is 9873 plus the new deploy. RESERVED is compared with a live count because
		// reserved tasks from other tests remain.
		assertTrue(counts, counts.contains("COUNT=3 CURRENT=1 COMPLETE=2 RESERVED=" + value("SELECT COUNT(*) FROM WCM_RESERVED_TASK WHERE STATUS IS NULL OR STATUS<>'D'")));
		// Asks for rows 2 to 3. These hold 9873 and 9871, and the new deploy falls outside them.
		String page = post("/cms/deploy/DeployStatus.jsp", "act=list&BEGIN=2&END=3");
		// Dates are shown with dots, and the columns run: id, user, command, status label, content
		// count, agent count, start, finish.
		assertTrue(page, page.contains("9873 0 1 배포 실패 - 2 2026.11.30 08:00:00 2026.11.30 08:01:00") && page.contains("9871 0 1 배포 진행중 2 1 2026.12.01 10:00:00 -")
				&& !page.contains(id + " "));
		assertTrue(post("/cms/deploy/DeployStatus.jsp", "act=current&BEGIN=1&END=10").contains("9871 0 1 배포 진행중"));
		// The first completed row is the new deploy, with 2 contents and 2 agents.
		assertTrue(post("/cms/deploy/DeployStatus.jsp", "act=complete&BEGIN=1&END=1").contains(id + " 0 1 배포 완료 2 2 "));
		assertTrue(post("/cms/deploy/DeployStatus.jsp", "act=contents&DEPLOY_ID=" + id).contains(a + ":1.0 " + b + ":1.0"));
		assertTrue(post("/cms/deploy/DeployStatus.jsp", "act=agents&DEPLOY_ID=" + id).contains("9874 9875"));

		// Clearing removes the finished requests and their agent rows, so only the running 9871 is
		// left in both tables.
		assertTrue(post("/cms/deploy/DeployStatus.jsp", "act=clear").contains("CLEARED"));
		assertEquals("9871", value("SELECT GROUP_CONCAT(DEPLOY_ID) FROM WCM_DEPLOY_INFO"));
		assertEquals("9871", value("SELECT GROUP_CONCAT(DISTINCT DEPLOY_ID) FROM WCM_DEPLOY_INFO_AGENT"));
	}
}
