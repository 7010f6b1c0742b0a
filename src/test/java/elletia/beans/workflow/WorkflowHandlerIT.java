/*
 * Exercises the workflow engine from outside. Process definitions built from activity() and link()
 * are inserted with ProcessDefinitionIT.insert, content is registered over CheckClient with the
 * process id in WORKFLOW, and progress is read from the database with await() on a query for the
 * expected state. Before each test, rows() deletes instances and processes named it engine …, then
 * recreates base rows and category 9861 for user 9701. Reviews are sent to Approval.jsp as the
 * logged-in reviewer.
 */
package elletia.beans.workflow;

import static elletia.ItSupport.login;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.web.controller.content.CheckClient.await;
import static elletia.web.controller.content.CheckClient.entry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;

import elletia.web.controller.content.CheckClient;
import elletia.web.controller.workflow.ProcessDefinitionIT;
import elletia.web.controller.workflow.WorkItemIT;

/**
 * The workflow engine (started with the program) on processes the client defined over CheckServer: an add-on work
 * item uploaded as a class runs where the process names it, and a modify process on a reserved content.
 */
public class WorkflowHandlerIT {
	@Before
	public void rows() throws Exception {
		// Instances reference their process, so they go first.
		sql("DELETE FROM WCM_PROCESS_INSTANCE WHERE PROCESS_ID IN (SELECT PROCESS_ID FROM WCM_PROCESS WHERE NAME LIKE 'it engine %')");
		sql("DELETE FROM WCM_PROCESS WHERE NAME LIKE 'it engine %'");
		CheckClient.baseRows();
		CheckClient.category(9861, 9701);
	}

	/**
	 * One Activity element whose type is also used as name and description. `more` is placed
	 * inside the element for timers and work items.
	 */
	static String activity(int id, String type, String more) {
		return "\n<Activity id=\"" + id + "\">\n<Type>" + type + "</Type>\n<Name>" + type + "</Name>\n<Description>" + type + "</Description>" + more + "\n</Activity>";
	}

	/**
	 * A directed edge between activity ids. Several links from one activity fan out, and several
	 * into one activity join there.
	 */
	static String link(int source, int target) {
		return "\n<Link>\n<Source>" + source + "</Source>\n<Target>" + target + "</Target>\n</Link>";
	}

	@Test
	public void anAddOnWorkItemRunsWhenTheProcessReachesIt() throws Exception {
		// Clears an earlier registration and the deployed class under target/classes/addon, so the
		// insert uploads the class afresh.
		sql("DELETE FROM WCM_WORKITEM_EXTENSION WHERE NAME = 'it mark' OR FILE_NAME = 'ItMark.class'");
		Files.deleteIfExists(Paths.get("target/classes/addon/ItMark.class"));
		// The add-on is the compiled test class ItMark.class. WorkItemIT.insert must answer RESULT
		// OK.
		byte[] addOn = Files.readAllBytes(Paths.get("target/test-classes/addon/ItMark.class"));
		assertEquals("OK", WorkItemIT.insert("it mark", "ItMark.class", addOn).get("RESULT"));

		// Absolute path, passed to the work item as its FILE parameter. It is deleted first so the
		// read below can only see this run's text.
		Path mark = Paths.get("work/it-mark.txt").toAbsolutePath();
		Files.deleteIfExists(mark);
		// START→APPROVAL→END. The APPROVAL activity names ItMark.class as its user work item, with
		// the parameters FILE and TEXT.
		String process = ProcessDefinitionIT.insert("it engine add-on", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Workflow name=\"it engine add-on\">"
				+ activity(1, "START", "") + link(1, 2)
				+ activity(2, "APPROVAL", "\n<WorkItem>\n<UserWorkItem fileName=\"ItMark.class\" name=\"mark\" description=\"marks\">mark</UserWorkItem>"
						+ "\n<param name=\"FILE\">" + mark + "</param>\n<param name=\"TEXT\">marked by the workflow</param>\n</WorkItem>")
				+ link(2, 3) + activity(3, "END", "") + "\n</Workflow>");

		try (CheckClient client = new CheckClient("COMMAND", "INSERT_CONTENT", "USER_ID", "9701")) {
			// No files (INCLUDE_COUNT 0). WORKFLOW carries the process id for the content.
			client.send("DATA_COUNT", "1", "INCLUDE_COUNT", "0", "MPData", entry("CATEGORY_ID", "9861", "ENTRY_TEMPLATE_ID", "9701", "NAME", "it add-on", "WORKFLOW", process));
			client.readAck();
		}
		// The file is read only after this process's instance reaches status C.
		await("SELECT PROCESS_INSTANCE_ID FROM WCM_PROCESS_INSTANCE WHERE PROCESS_ID = ? AND PROCESS_STATUS = 'C'", process);
		assertEquals("marked by the workflow", new String(Files.readAllBytes(mark), "UTF-8"));
	}

	/** A content registered by 9701 with the process, its reviewers per activity given as the client does ("process_user_<activity>"). */
	static String register(String process, String name, String... reviewers) throws Exception {
		// Ten fixed strings, then one key/value pair per two reviewer arguments. Reviewers
		// alternate activity id and user ids, so (2, 9862, 3, 9863) adds process_user_2=9862 and
		// process_user_3=9863, and their count must be even.
		String[] mp = new String[10 + reviewers.length];
		System.arraycopy(new String[] { "CATEGORY_ID", "9861", "ENTRY_TEMPLATE_ID", "9701", "NAME", name, "WORKFLOW", process, "DEPLOY_TYPE", "IMMEDIATE" }, 0, mp, 0, 10);
		for (int i = 0; i < reviewers.length; i += 2) {
			mp[10 + i] = "process_user_" + reviewers[i];
			mp[11 + i] = reviewers[i + 1];
		}
		try (CheckClient client = new CheckClient("COMMAND", "INSERT_CONTENT", "USER_ID", "9701")) {
			client.send("DATA_COUNT", "1", "INCLUDE_COUNT", "0", "MPData", entry(mp));
			client.readAck();
		}
		// Read back by category and name, so test names must be unique in category 9861.
		return value("SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID = 9861 AND NAME = ?", name);
	}

	static String review(String login, String task) throws Exception {
		assertTrue(login(login, "secret").contains("LOGIN_OK"));
		return post("/cms/workflow/Approval.jsp", "act=review&REVIEW_RESULT=YES&TODO_LIST_ID=" + task);
	}

	/**
	 * Body of every REVIEW activity: a one-hour timer and a Notify work item for the user. The
	 * hour is far longer than any wait in these tests.
	 */
	static final String REVIEW = "\n<Timer unit=\"Hour\">1</Timer>\n<WorkItem>\n<Notify target=\"USER\">review</Notify>\n</WorkItem>";

	@Test
	public void anAndJoinWaitsForEveryReviewAndAnOrTakesTheFirst() throws Exception {
		sql("DELETE FROM WCM_USER WHERE USER_ID IN (9862, 9863)");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9862, 'it_and_a', 'c2VjcmV0', 'IT a', 'AUTHOR', 'A'), (9863, 'it_and_b', 'c2VjcmV0', 'IT b', 'AUTHOR', 'A')");
		// START fans out to REVIEW activities 2 and 3, which both link into the AND activity 4
		// before END.
		String and = ProcessDefinitionIT.insert("it engine and", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Workflow name=\"it engine and\">"
				+ activity(1, "START", "") + link(1, 2) + link(1, 3) + activity(2, "REVIEW", REVIEW) + activity(3, "REVIEW", REVIEW)
				+ link(2, 4) + link(3, 4) + activity(4, "AND", "") + link(4, 5) + activity(5, "END", "") + "\n</Workflow>");
		String content = register(and, "it and", "2", "9862", "3", "9863");
		String first = await("SELECT TODO_LIST_ID FROM WCM_TODO_LIST WHERE CONTENT_ID = ? AND OPERATOR_ID = 9862", content);
		String second = await("SELECT TODO_LIST_ID FROM WCM_TODO_LIST WHERE CONTENT_ID = ? AND OPERATOR_ID = 9863", content);
		String instance = value("SELECT PROCESS_INSTANCE_ID FROM WCM_TODO_LIST WHERE TODO_LIST_ID = ?", first);
		review("it_and_a", first);
		// A fixed pause gives the engine time to act on the first review. The instance must still
		// be in progress (I), since the AND still lacks its second input.
		Thread.sleep(1000);
		assertEquals("I", value("SELECT PROCESS_STATUS FROM WCM_PROCESS_INSTANCE WHERE PROCESS_INSTANCE_ID = ?", instance));
		// the first review took the content's tasks with it: the second reviewer answers his step directly
		assertTrue(login("it_and_b", "secret").contains("LOGIN_OK"));
		// act=send answers activity 3 by instance, activity and content. The instance must then
		// complete (C).
		post("/cms/workflow/Approval.jsp", "act=send&REVIEW_RESULT=YES&PROCESS_INSTANCE_ID=" + instance + "&CURRENT_ACTIVITY_ID=3&CONTENT_ID=" + content + "&TODO_LIST_ID=" + second);
		await("SELECT 1 FROM WCM_PROCESS_INSTANCE WHERE PROCESS_INSTANCE_ID = ? AND PROCESS_STATUS = 'C'", instance);

		// One REVIEW, then an OR join, then END.
		String or = ProcessDefinitionIT.insert("it engine or", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Workflow name=\"it engine or\">"
				+ activity(1, "START", "") + link(1, 2) + activity(2, "REVIEW", REVIEW) + link(2, 3) + activity(3, "OR", "") + link(3, 4) + activity(4, "END", "") + "\n</Workflow>");
		content = register(or, "it or", "2", "9862-9863");
		String task = await("SELECT TODO_LIST_ID FROM WCM_TODO_LIST WHERE CONTENT_ID = ? AND OPERATOR_ID = 9863", content);
		review("it_and_b", task);
		await("SELECT 1 FROM WCM_PROCESS_INSTANCE WHERE PROCESS_ID = ? AND PROCESS_STATUS = 'C'", or);
	}

	@Test
	public void aModifyProcessApprovesAReservedContentAndGivesTheRequesterHisWriteGrant() throws Exception {
		// START→DEPLOY→END, started below as a modify process.
		String process = ProcessDefinitionIT.insert("it engine modify", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Workflow name=\"it engine modify\">"
				+ activity(1, "START", "") + link(1, 2) + activity(2, "DEPLOY", "") + link(2, 3) + activity(3, "END", "") + "\n</Workflow>");
		String content = CheckClient.register(9861, "it reserved");
		// Reserved for a far future date, so the content is not deployed on its own during the
		// test.
		sql("UPDATE WCM_CONTENT SET DEPLOY_TYPE = 'RESERVED', DEPLOY_DATE = '20991231' WHERE CONTENT_ID = ?", content);
		// Removes the content's access rows and any row with the test id 9861, then gives user
		// 9701 READ only. A WRITE row can therefore only come from the process.
		sql("DELETE FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE = 'CONTENT' AND DATA_ID = ? OR ACCESS_CONTROL_ID = 9861", content);
		sql("INSERT INTO WCM_ACCESS_CONTROL (ACCESS_CONTROL_ID, DATA_ID, DATA_TYPE, USER_ID, GROUP_ID, ACCESS_TYPE) VALUES (9861, ?, 'CONTENT', 9701, 0, 'READ')", content);

		assertTrue(login("it_content", "secret").contains("LOGIN_OK"));
		post("/cms/workflow/Approval.jsp", "act=start&PROCESS_TYPE=modify&PROCESS_ID=" + process + "&CONTENT_ID=" + content);
		await("SELECT PROCESS_INSTANCE_ID FROM WCM_PROCESS_INSTANCE WHERE PROCESS_ID = ? AND PROCESS_STATUS = 'C' AND PROCESS_TYPE = 'modify'", process);
		assertEquals("APPROVED", value("SELECT CONTENT_STATE FROM WCM_CONTENT WHERE CONTENT_ID = ?", content));
		// HAVING holds only once 9701 has at least one row and none sorts before WRITE, i.e. READ
		// is gone. GROUP_CONCAT then equals WRITE only if a single row remains.
		assertEquals("WRITE", await("SELECT GROUP_CONCAT(ACCESS_TYPE) FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE = 'CONTENT' AND DATA_ID = ? AND USER_ID = 9701 HAVING COUNT(*) > 0 AND MIN(ACCESS_TYPE) = 'WRITE'", content));
	}

	@Test
	public void aModifyProcessOnAContentSetGivesTheRequesterWriteOnEveryMember() throws Exception {
		String process = ProcessDefinitionIT.insert("it engine set", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Workflow name=\"it engine set\">"
				+ activity(1, "START", "") + link(1, 2) + activity(2, "END", "") + "\n</Workflow>");
		// Two fresh contents whose access rows are all removed, so any WRITE row afterwards comes
		// from the process.
		String first = CheckClient.register(9861, "it set first"), second = CheckClient.register(9861, "it set second");
		sql("DELETE FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE = 'CONTENT' AND DATA_ID IN (?, ?)", first, second);

		assertTrue(login("it_content", "secret").contains("LOGIN_OK"));
		// CONTENT_ID lists both ids joined by %7C, the encoded '|', with CLASSIFIER CONTENT_SET
		// and set id 9861.
		post("/cms/workflow/Approval.jsp", "act=start&CLASSIFIER=CONTENT_SET&CONTENT_SET_ID=9861&PROCESS_TYPE=modify&PROCESS_ID=" + process + "&CONTENT_ID=" + first + "%7C" + second);
		// Every member of the set must end with a WRITE row for 9701.
		for (String content : new String[] { first, second }) {
			assertEquals("WRITE", await("SELECT ACCESS_TYPE FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE = 'CONTENT' AND DATA_ID = ? AND USER_ID = 9701", content));
		}
	}
}
