/*
 * Workflow tests that register contents through CheckClient and answer tasks through the approval
 * and task pages. Before each test, rows() clears the to-dos, messages and process instances of
 * category 9811 and process 9822, resets the CheckClient base rows, and adds approvers 9802 and
 * 9803. It then builds process 9822 with one approver per level. Because the workflow engine
 * creates tasks and closes instances on its own, the tests wait on rows through await rather than
 * reading them once.
 */
package elletia.web.controller.workflow;

import static elletia.ItSupport.login;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.web.controller.content.CheckClient.await;
import static elletia.web.controller.content.CheckClient.entry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;

import elletia.web.controller.content.CheckClient;

/**
 * A two-level approval as its users run it: the author registers a content with the process over CheckServer,
 * each approver answers the task of his to-do list on /cms/workflow/Approval.jsp, the author re-requests after a
 * rejection, and the workflow engine (WorkflowHandler, started with the program) carries the content to the end.
 */
public class ApprovalIT {
	/**
	 * Suffix placed after a column name to match every content of category 9811.
	 */
	static final String OF_CATEGORY = " IN (SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID = 9811)";

	@Before
	public void rows() throws Exception {
		// To-dos and messages are cleared through the content subquery before CheckClient.baseRows
		// runs.
		sql("DELETE FROM WCM_TODO_LIST WHERE CONTENT_ID" + OF_CATEGORY);
		sql("DELETE FROM WCM_MESSAGE WHERE DATA_TYPE = 'CONTENT' AND DATA_ID" + OF_CATEGORY);
		sql("DELETE FROM WCM_PROCESS_INSTANCE WHERE PROCESS_ID = 9822");
		CheckClient.baseRows();
		CheckClient.category(9811, 9701);
		sql("DELETE FROM WCM_USER WHERE USER_ID IN (9802, 9803)");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9802, 'it_lead', 'c2VjcmV0', 'IT lead', 'AUTHOR', 'A'), (9803, 'it_chief', 'c2VjcmV0', 'IT chief', 'AUTHOR', 'A')");
		sql("DELETE FROM WCM_PROCESS WHERE PROCESS_ID = 9822");
		sql("INSERT INTO WCM_PROCESS (PROCESS_ID, NAME) VALUES (9822, 'it two levels')");
		loginAsSuperAdmin();
		// Each THRESHOLD/USERS pair is one level in order, 9802 first and 9803 second, each
		// needing one approval.
		assertTrue(post("/cms/workflow/ApprovalProcess.jsp", "act=build&PROCESS_ID=9822&NAME=it+two+levels&AUTHOR_ID=9701&THRESHOLD=1&USERS=9802&THRESHOLD=1&USERS=9803").contains("BUILT 9822"));
	}

	/**
	 * Waits for the to-do row of that operator, type and content, which the engine adds on its
	 * own.
	 */
	static String task(String operator, String type, String content) throws Exception {
		return await("SELECT TODO_LIST_ID FROM WCM_TODO_LIST WHERE OPERATOR_ID = ? AND TODO_TYPE = ? AND CONTENT_ID = ?", operator, type, content);
	}

	/**
	 * Logs the approver in first, because the review is sent in that user's session; the test
	 * users share one password.
	 */
	static String review(String login, String task, String result, String comment) throws Exception {
		assertTrue(login(login, "secret").contains("LOGIN_OK"));
		return post("/cms/workflow/Approval.jsp", "act=review&TODO_LIST_ID=" + task + "&REVIEW_RESULT=" + result + "&REVIEW_COMMENT=" + comment);
	}

	@Test
	public void commentsGoOnTheContentsVersionsAndTheApproversAreListedPerActivity() throws Exception {
		String a = CheckClient.register(9811, "it comment a"), b = CheckClient.register(9811, "it comment b");
		// %7C is the URL-encoded "|" separating the ids, with one after the last id too.
		assertTrue(post("/cms/workflow/Approval.jsp", "act=comments&COMMENTS=please+check&CONTENT_ID=" + a + "%7C" + b + "%7C").contains("DONE"));
		// The comment lands on version 1.0 of each content.
		assertEquals("please check,please check", value("SELECT GROUP_CONCAT(COMMENTS) FROM WCM_VERSION WHERE DATA_TYPE = 'CONTENT' AND VERSION = '1.0' AND DATA_ID IN (?, ?)", a, b));
		String users = post("/cms/workflow/Approval.jsp", "act=users&PROCESS_ID=9822");
		// The page groups approvers by activity key: 9802 under 2, 9803 under 6.
		assertTrue(users, users.contains("2=[9802]") && users.contains("6=[9803]"));
	}

	@Test
	public void rejectedAtTheSecondLevelRerequestedAndApprovedToTheDeploy() throws Exception {
		// Current size of the proxy log (0 if absent), so only lines written by this test are read
		// later.
		long logStart = Files.exists(Paths.get("work/deploy-proxy.log")) ? Files.size(Paths.get("work/deploy-proxy.log")) : 0;
		try (CheckClient client = new CheckClient("COMMAND", "INSERT_CONTENT", "USER_ID", "9701")) {
			// One content for entry template 9701 in category 9811, under workflow 9822 with
			// server list "9811-".
			client.send("DATA_COUNT", "1", "INCLUDE_COUNT", "0", "MEData", entry("ME_TITLE", "hello"),
					"MPData", entry("CATEGORY_ID", "9811", "ENTRY_TEMPLATE_ID", "9701", "NAME", "it approval", "WORKFLOW", "9822", "SERVER_LIST", "9811-"));
			assertEquals("OK", client.readAck().get("IS_OK"));
		}
		String content = value("SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID = 9811");

		// the first approver finds the review in his to-do list; the content waits on the staging server
		String first = task("9802", "REVIEW", content);
		// it_lead is user 9802, the operator of the first task.
		assertTrue(login("it_lead", "secret").contains("LOGIN_OK"));
		String mine = post("/cms/task/Task.jsp", "act=mine");
		assertTrue(mine, mine.contains("<td>" + first + "</td>") && mine.contains("<td>it approval</td>"));
		assertEquals("STAGING", value("SELECT CONTENT_STATE FROM WCM_CONTENT WHERE CONTENT_ID = ?", content));
		assertTrue(review("it_lead", first, "YES", "fine").contains("DONE"));

		// the second approver rejects: the content goes back to its author with the comment
		String second = task("9803", "REVIEW", content);
		// Exactly one REVIEW step is logged after the first approval.
		assertEquals("1", value("SELECT COUNT(*) FROM WCM_PROCESS_INSTANCE_LOG WHERE CONTENT_ID = ? AND TODO_TYPE = 'REVIEW'", content));
		// The pluses decode to spaces, giving the message "fix the title".
		review("it_chief", second, "NO", "fix+the+title");
		String edit = task("9701", "EDIT", content);
		// Sender id and message text are joined, so both are checked in one value.
		assertEquals("9803 fix the title", await("SELECT CONCAT(SENDER_ID, ' ', MESSAGE) FROM WCM_MESSAGE WHERE DATA_TYPE = 'CONTENT' AND DATA_ID = ? AND RECEIVER_ID = 9701", content));
		assertEquals("REJECTED", value("SELECT CONTENT_STATE FROM WCM_CONTENT WHERE CONTENT_ID = ?", content));
		// Only the author's EDIT task remains.
		assertEquals("1", value("SELECT COUNT(*) FROM WCM_TODO_LIST WHERE CONTENT_ID = ?", content));

		// the author asks again, and both levels approve this time
		assertTrue(login("it_content", "secret").contains("LOGIN_OK"));
		// The EDIT task found for user 9701 is answered from the it_content session.
		post("/cms/workflow/Approval.jsp", "act=rerequest&TODO_LIST_ID=" + edit);
		review("it_lead", task("9802", "REVIEW", content), "YES", "");
		review("it_chief", task("9803", "REVIEW", content), "YES", "");

		// Waits until the instance has status C, after both levels approve again.
		String instance = await("SELECT PROCESS_INSTANCE_ID FROM WCM_PROCESS_INSTANCE WHERE PROCESS_ID = 9822 AND PROCESS_STATUS = 'C'");
		assertEquals("APPROVED", value("SELECT CONTENT_STATE FROM WCM_CONTENT WHERE CONTENT_ID = ?", content));
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_TODO_LIST WHERE CONTENT_ID = ?", content));
		// The rejection message is gone once the content is approved.
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_MESSAGE WHERE DATA_TYPE = 'CONTENT' AND DATA_ID = ?", content));
		// Polls up to 100 times at 100 ms for the instance's work file to be removed.
		for (int i = 0; i < 100 && Files.exists(Paths.get("work/process_instance/" + instance)); i++) Thread.sleep(100);
		assertFalse(Files.exists(Paths.get("work/process_instance/" + instance)));
		// deployed to the TEST group and once to the instance's server, as the stand-in proxy recorded it
		String log = new String(Files.readAllBytes(Paths.get("work/deploy-proxy.log")), "UTF-8").substring((int) logStart);
		// One deploy went to the TEST group with no server list.
		assertTrue(log, log.contains("user=9803\tgroup=TEST\tservers=null\tcontents=[" + content + "]"));
		// The other went to server 9811, taken from the server list given at registration.
		assertTrue(log, log.contains("user=9803\tgroup=null\tservers=[9811]\tcontents=[" + content + "]"));
	}
}
