/*
 * Runs the task page against a live server and database, starting each test from a fresh review
 * task. Setup builds a one-reviewer approval process, registers a content in category 9831 and
 * starts a deploy workflow on it as it_content. It keeps three ids in fields: the content, the
 * reviewer's to-do row and that row's process instance. The tests use them to list, sort and
 * delete tasks, then check the state of the content, its version, its set and its instance file.
 * Setup deletes earlier runs' rows before inserting, so the fixed ids 9831 and 9832 can be reused.
 */
package elletia.web.controller.task;

import static elletia.ItSupport.login;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.web.controller.content.CheckClient.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;

import elletia.web.controller.content.CheckClient;

/** To-do lists and task deletion through /cms/task/Task.jsp, on the review task of a workflow started for a content. */
public class TaskIT {
	static final String PAGE = "/cms/task/Task.jsp";
	/**
	 * Set by reviewTask before every test: the registered content's id, the reviewer's to-do id,
	 * and the process instance that to-do belongs to.
	 */
	String content, task, instance;

	@Before
	public void reviewTask() throws Exception {
		// Scopes the to-do cleanup to contents of category 9831; because it goes through
		// WCM_CONTENT, it only finds to-do rows whose content rows still exist.
		String ofCategory = " IN (SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID = 9831)";
		sql("DELETE FROM WCM_TODO_LIST WHERE CONTENT_ID" + ofCategory);
		sql("DELETE FROM WCM_PROCESS_INSTANCE WHERE PROCESS_ID = 9831");
		CheckClient.baseRows();
		CheckClient.category(9831, 9701);
		sql("DELETE FROM WCM_USER WHERE USER_ID = 9832");
		// The reviewer, whose login is it_task; it is recreated each run so its rows match what
		// the tests expect.
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9832, 'it_task', 'c2VjcmV0', 'IT task', 'AUTHOR', 'A')");
		sql("DELETE FROM WCM_PROCESS WHERE PROCESS_ID = 9831");
		sql("INSERT INTO WCM_PROCESS (PROCESS_ID, NAME) VALUES (9831, 'it task process')");
		loginAsSuperAdmin();
		// One reviewer (9832) and a threshold of 1, so the started workflow gives that user the
		// single REVIEW task the later counts expect.
		post("/cms/workflow/ApprovalProcess.jsp", "act=build&PROCESS_ID=9831&NAME=it+task+process&AUTHOR_ID=9701&THRESHOLD=1&USERS=9832");
		content = CheckClient.register(9831, "it task");
		// The workflow is started by the it_content user, not the super admin, so this login must
		// succeed first.
		assertTrue(login("it_content", "secret").contains("LOGIN_OK"));
		post("/cms/workflow/Approval.jsp", "act=start&PROCESS_ID=9831&PROCESS_TYPE=deploy&CONTENT_ID=" + content);
		// The reviewer's to-do row may not exist as soon as the start request answers, so the
		// query is awaited until it returns the id.
		task = await("SELECT TODO_LIST_ID FROM WCM_TODO_LIST WHERE OPERATOR_ID = 9832 AND CONTENT_ID = ?", content);
		instance = value("SELECT PROCESS_INSTANCE_ID FROM WCM_TODO_LIST WHERE TODO_LIST_ID = ?", task);
	}

	@Test
	public void theReviewerSeesHisTaskInEveryList() throws Exception {
		assertTrue(login("it_task", "secret").contains("LOGIN_OK"));
		// Logged in as the reviewer, every list below is filtered to that user's one task.
		assertTrue(post(PAGE, "act=mine").contains("<td>" + task + "</td>"));
		assertTrue(post(PAGE, "act=count").contains("COUNT 1"));
		assertTrue(post(PAGE, "act=typecount&TODO_TYPE=REVIEW").contains("COUNT 1"));
		// The workflow was started with PROCESS_TYPE=deploy, so filtering on modify must find
		// nothing even though the to-do type matches.
		assertTrue(post(PAGE, "act=typecount&TODO_TYPE=REVIEW&PROCESS_TYPE=modify").contains("COUNT 0"));
		assertTrue(post(PAGE, "act=typecount&TODO_TYPE=EDIT").contains("COUNT 0"));
		String typed = post(PAGE, "act=type&TODO_TYPE=REVIEW&CURPAGE=1&PERPAGE=10&SORT_COLUMN=CREATE_DATE&SORT_TYPE=DESC");
		assertTrue(typed, typed.contains("data-size=\"1\"") && typed.contains("<td>it task</td>"));
		String paged = post(PAGE, "act=page&CURPAGE=1&PERPAGE=10&SORT_COLUMN=CREATE_DATE&SORTYPE=DESC");
		assertTrue(paged, paged.contains("data-size=\"1\"") && paged.contains("<td>it site</td>"));
		assertTrue(post(PAGE, "act=status&CONTENT_ID=" + content).contains("<td>it_task</td>"));
		assertTrue(post(PAGE, "act=users&PROCESS_INSTANCE_ID=" + instance).contains("<td>it_task</td>"));
		String byContent = post(PAGE, "act=contentusers&CONTENT_ID=" + content);
		// The row pairs the process id 9831 with the process type deploy that the workflow was
		// started with.
		assertTrue(byContent, byContent.contains("<td>9831</td><td>deploy</td>"));
	}

	@Test
	public void thePagedListsAreSortedBeforeTheyArePaged() throws Exception {
		// an older second review task of the same content
		sql("INSERT INTO WCM_TODO_LIST (TODO_LIST_ID, PROCESS_INSTANCE_ID, ACTIVITY_ID, CONTENT_ID, USER_ID, OPERATOR_ID, TODO_TYPE, CREATE_DATE) VALUES (98311, ?, '2', ?, 9701, 9832, 'REVIEW', '2000-01-01-00-00-00')", instance, content);
		// The extra row is removed in finally, so a failed assertion does not leave a second task
		// behind.
		try {
			assertTrue(login("it_task", "secret").contains("LOGIN_OK"));
			String page = "act=page&CURPAGE=1&PERPAGE=1&SORT_COLUMN=CREATE_DATE&SORTYPE=";
			String type = "act=type&TODO_TYPE=REVIEW&CURPAGE=1&PERPAGE=1&SORT_COLUMN=CREATE_DATE&SORT_TYPE=";
			// With two tasks and PERPAGE=1, ascending must show 98311 and descending the setup
			// task; a list paged before it was sorted could show the same row both times.
			String oldest = post(PAGE, page + "ASC"), newest = post(PAGE, page + "DESC");
			assertTrue(oldest, oldest.contains("<td>98311</td>"));
			assertTrue(newest, newest.contains("<td>" + task + "</td>"));
			oldest = post(PAGE, type + "ASC");
			newest = post(PAGE, type + "DESC");
			assertTrue(oldest, oldest.contains("<td>98311</td>"));
			assertTrue(newest, newest.contains("<td>" + task + "</td>"));
		} finally {
			sql("DELETE FROM WCM_TODO_LIST WHERE TODO_LIST_ID = 98311");
		}
	}

	@Test
	public void deletingTheTaskEndsItsWorkflowAndTheContentIsWorkedOnAgain() throws Exception {
		// While the review runs, the content stays in STAGING.
		assertEquals("STAGING", value("SELECT CONTENT_STATE FROM WCM_CONTENT WHERE CONTENT_ID = ?", content));
		// Waits up to 100 × 100 ms, about ten seconds, for the instance's work file to appear
		// before checking that it exists.
		for (int i = 0; i < 100 && !Files.exists(Paths.get("work/process_instance/" + instance)); i++) Thread.sleep(100);
		assertTrue(Files.exists(Paths.get("work/process_instance/" + instance)));
		loginAsSuperAdmin();
		// an unknown task changes nothing
		assertTrue(post(PAGE, "act=delete&TODO_LIST_ID=98399").contains("DELETED"));
		assertEquals("1", value("SELECT COUNT(*) FROM WCM_TODO_LIST WHERE CONTENT_ID = ?", content));

		post(PAGE, "act=delete&TODO_LIST_ID=" + task);
		// The query returns a row only once the instance row is gone, so await returns when the
		// workflow has ended.
		await("SELECT 1 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM WCM_PROCESS_INSTANCE WHERE PROCESS_INSTANCE_ID = ?)", instance);
		assertFalse(Files.exists(Paths.get("work/process_instance/" + instance)));
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_TODO_LIST WHERE CONTENT_ID = ?", content));
		// Joins the content to the version row of its current version, so both states must have
		// gone back to WIP.
		assertEquals("WIP WIP", value("SELECT CONCAT(C.CONTENT_STATE, ' ', V.CONTENT_STATE) FROM WCM_CONTENT C, WCM_VERSION V WHERE V.DATA_TYPE = 'CONTENT' AND V.DATA_ID = C.CONTENT_ID AND V.VERSION = C.VERSION AND C.CONTENT_ID = ?", content));
	}

	@Test
	public void aContentsTasksGoByContentAndACopyKeepsTheContentsState() throws Exception {
		loginAsSuperAdmin();
		// With PROCESS_TYPE=copy, the content's to-dos and instance go, but its state stays
		// STAGING instead of taking the CONTENT_STATE parameter.
		post(PAGE, "act=deletecontent&TODO_TYPE=REVIEW&CONTENT_STATE=WIP&PROCESS_TYPE=copy&CONTENT_ID=" + content);
		await("SELECT 1 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM WCM_PROCESS_INSTANCE WHERE PROCESS_INSTANCE_ID = ?)", instance);
		assertEquals("0 STAGING", value("SELECT CONCAT((SELECT COUNT(*) FROM WCM_TODO_LIST WHERE CONTENT_ID = ?), ' ', CONTENT_STATE) FROM WCM_CONTENT WHERE CONTENT_ID = ?", content, content));

		// A new workflow is started so that there are tasks again for the second deletecontent
		// call, which names no process type.
		post("/cms/workflow/Approval.jsp", "act=start&PROCESS_ID=9831&PROCESS_TYPE=deploy&CONTENT_ID=" + content);
		await("SELECT TODO_LIST_ID FROM WCM_TODO_LIST WHERE OPERATOR_ID = 9832 AND CONTENT_ID = ?", content);
		// Without a process type, the content does take CONTENT_STATE=WIP.
		post(PAGE, "act=deletecontent&TODO_TYPE=REVIEW&CONTENT_STATE=WIP&CONTENT_ID=" + content);
		assertEquals("0 WIP", value("SELECT CONCAT((SELECT COUNT(*) FROM WCM_TODO_LIST WHERE CONTENT_ID = ?), ' ', CONTENT_STATE) FROM WCM_CONTENT WHERE CONTENT_ID = ?", content, content));
	}

	@Test
	public void deletingASetTaskReturnsTheSetAndItsMembersToWork() throws Exception {
		// Clears set rows left by earlier runs; 9831 is also used here as the set's id.
		sql("DELETE FROM WCM_SET_TODO_LIST WHERE CONTENT_SET_ID = 9831");
		sql("DELETE FROM WCM_CONTENT_SET WHERE CONTENT_SET_ID = 9831");
		sql("DELETE FROM WCM_CONTENT_SET_MEMBER WHERE CONTENT_SET_ID = 9831");
		sql("INSERT INTO WCM_CONTENT_SET (CONTENT_SET_ID, NAME, CONTENT_SET_STATE, STATUS) VALUES (9831, 'it set', 'STAGING', 'A')");
		sql("INSERT INTO WCM_CONTENT_SET_MEMBER (CONTENT_SET_ID, MEMBER_CONTENT_ID) VALUES (9831, ?)", content);
		// The set's to-do shares the setup task's process instance, so deleting the set has to end
		// that instance too.
		sql("INSERT INTO WCM_SET_TODO_LIST (SET_TODO_LIST_ID, PROCESS_INSTANCE_ID, ACTIVITY_ID, CONTENT_SET_ID, OPERATOR_ID, TODO_TYPE) VALUES (9831, ?, '2', 9831, 9832, 'REVIEW')", instance);
		loginAsSuperAdmin();
		post(PAGE, "act=deleteset&CONTENT_SET_ID=9831");
		await("SELECT 1 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM WCM_PROCESS_INSTANCE WHERE PROCESS_INSTANCE_ID = ?)", instance);
		assertEquals("0 0", value("SELECT CONCAT((SELECT COUNT(*) FROM WCM_SET_TODO_LIST WHERE CONTENT_SET_ID = 9831), ' ', (SELECT COUNT(*) FROM WCM_TODO_LIST WHERE CONTENT_ID = ?))", content));
		// Both the set and its member content are back in WIP.
		assertEquals("WIP WIP", value("SELECT CONCAT(S.CONTENT_SET_STATE, ' ', C.CONTENT_STATE) FROM WCM_CONTENT_SET S, WCM_CONTENT C WHERE S.CONTENT_SET_ID = 9831 AND C.CONTENT_ID = ?", content));
	}
}
