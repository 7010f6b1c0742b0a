/*
 * Checks the page's process-assignment actions against rows seeded in the database. These cover
 * links between entry templates and processes by DEPLOY or MODIFY type, what a content set or a
 * content's author is offered, a process's users grouped by activity, paging, process groups,
 * definition updates and approval history. Each test runs after the @Before step, which resets
 * three processes (9841 to 9843) and gives template 9842 one DEPLOY link. That link lets the tests
 * show that the actions on template 9841 leave other templates alone. Every action goes through
 * run, which posts a form to the same page in the current login session.
 */
package elletia.web.controller.workflow;

import static elletia.ItSupport.login;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;

/** Processes of templates, sets and contents, process groups and approval history through /cms/workflow/ProcessAssignment.jsp. */
public class ProcessAssignmentIT {
	static final String PAGE = "/cms/workflow/ProcessAssignment.jsp";

	/**
	 * Every form goes to the same page; which operation runs is chosen by the act parameter.
	 */
	static String run(String form) throws Exception {
		return post(PAGE, form);
	}

	@Before
	public void processes() throws Exception {
		sql("DELETE FROM WCM_PROCESS WHERE PROCESS_ID IN (9841, 9842, 9843)");
		sql("INSERT INTO WCM_PROCESS (PROCESS_ID, NAME) VALUES (9841, 'IT11 a'), (9842, 'IT11 b'), (9843, 'IT11 c')");
		// Deletes by template and by the fixed entry id 9842, so the insert below cannot collide
		// with a leftover row, whichever template that row points to.
		sql("DELETE FROM WCM_ENTRY_PROCESS WHERE ENTRY_TEMPLATE_ID IN (9841, 9842) OR ENTRY_PROCESS_ID = 9842");
		sql("INSERT INTO WCM_ENTRY_PROCESS (ENTRY_PROCESS_ID, ENTRY_TEMPLATE_ID, PROCESS_ID, PROCESS_TYPE) VALUES (9842, 9842, 9842, 'DEPLOY')");
		// Super admin by default; one test later logs in as an author, which changes what the page
		// offers.
		loginAsSuperAdmin();
	}

	@Test
	public void linkedProcessesAreOfferedForTheTemplateItsSetsAndTheUsersContents() throws Exception {
		// PROCESS_LIST joins the process ids with colons, here linking 9841 and 9842 to template
		// 9841.
		assertTrue(run("act=link&ENTRY_TEMPLATE_ID=9841&PROCESS_LIST=9841:9842").contains("LINKED"));
		String assigned = run("act=assigned&ENTRY_TEMPLATE_ID=9841");
		// Both linked processes are listed, and the DEPLOY cell shows that the new links carry a
		// process type.
		assertTrue(assigned, assigned.contains("data-size=\"2\"") && assigned.contains("<td>IT11 a</td>") && assigned.contains("<td>DEPLOY</td>"));
		String unassigned = run("act=unassigned&ENTRY_TEMPLATE_ID=9841");
		// 9843 is not linked to the template yet, so it is offered, while the linked 9841 is not.
		assertTrue(unassigned.contains("<td>IT11 c</td>") && !unassigned.contains("<td>IT11 a</td>"));

		// deploy and modify lists replace this template's links only
		run("act=linktype&ENTRY_TEMPLATE_ID=9841&PROCESS_LIST_DEPLOY=9841&PROCESS_LIST_MODIFY=9843");
		// After linktype, only 9841 as DEPLOY and 9843 as MODIFY remain; the 9842 link made by
		// act=link is gone.
		assertEquals("9841 DEPLOY,9843 MODIFY", value("SELECT GROUP_CONCAT(PROCESS_ID, ' ', PROCESS_TYPE ORDER BY PROCESS_ID) FROM WCM_ENTRY_PROCESS WHERE ENTRY_TEMPLATE_ID = 9841"));
		// Template 9842's seeded link survives the replace.
		assertEquals("1", value("SELECT COUNT(*) FROM WCM_ENTRY_PROCESS WHERE ENTRY_TEMPLATE_ID = 9842"));
		String modify = run("act=assigned&ENTRY_TEMPLATE_ID=9841&PROCESS_TYPE=MODIFY");
		assertTrue(modify.contains("data-size=\"1\"") && modify.contains("<td>IT11 c</td>"));
		// Repeated PROCESS_ID values add 9842 and 9843 as DEPLOY, so DEPLOY now holds 9841, 9842
		// and 9843, which makes the size 3 below.
		run("act=insertentry&ENTRY_TEMPLATE_ID=9841&PROCESS_TYPE=DEPLOY&PROCESS_ID=9842&PROCESS_ID=9843");
		assertTrue(run("act=assigned&ENTRY_TEMPLATE_ID=9841&PROCESS_TYPE=DEPLOY").contains("data-size=\"3\""));

		// a content of the template, and a set holding it, are offered the template's processes; the user only those given to him
		sql("DELETE FROM WCM_CONTENT WHERE CONTENT_ID = 9841");
		sql("INSERT INTO WCM_CONTENT (CONTENT_ID, ENTRY_TEMPLATE_ID, NAME, STATUS) VALUES (9841, 9841, 'it assigned', 'A')");
		sql("DELETE FROM WCM_CONTENT_SET_MEMBER WHERE CONTENT_SET_ID = 9841");
		sql("INSERT INTO WCM_CONTENT_SET_MEMBER (CONTENT_SET_ID, MEMBER_CONTENT_ID) VALUES (9841, 9841)");
		// Set 9841 holds content 9841 of template 9841, which has four links: 9841, 9842 and 9843
		// as DEPLOY plus 9843 as MODIFY.
		assertTrue(run("act=set&CONTENT_SET_ID=9841").contains("data-size=\"4\""));
		sql("DELETE FROM WCM_USER WHERE USER_ID = 9841");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9841, 'it_assign', 'c2VjcmV0', 'IT assign', 'AUTHOR', 'A')");
		sql("DELETE FROM WCM_USER_PROCESS WHERE USER_ID = 9841");
		sql("INSERT INTO WCM_USER_PROCESS (USER_ID, ENTRY_TEMPLATE_ID, PROCESS_ID) VALUES (9841, 9841, 9841), (9841, 9841, 9843)");
		// Logging in switches the session to the author, so the content queries below are limited
		// by his WCM_USER_PROCESS rows.
		assertTrue(login("it_assign", "secret").contains("LOGIN_OK"));
		String offered = run("act=content&CONTENT_ID=9841");
		// The author was given 9841 and 9843; 9842 is linked to the template but not given to him,
		// so it is left out.
		assertTrue(offered, offered.contains("<td>IT11 a</td>") && offered.contains("<td>IT11 c</td>") && !offered.contains("<td>IT11 b</td>"));
		String modifyOffered = run("act=content&CONTENT_ID=9841&PROCESS_TYPE=MODIFY");
		// Of his two processes, only 9843 is linked as MODIFY.
		assertTrue(modifyOffered.contains("data-size=\"1\"") && modifyOffered.contains("<td>IT11 c</td>"));
	}

	@Test
	public void processUsersPagesGroupsAndAnUpdatedDefinition() throws Exception {
		sql("DELETE FROM WCM_PROCESS_USER WHERE PROCESS_ID = 9841");
		// Rows are inserted out of order, and 9848 gets no WCM_USER row below.
		sql("INSERT INTO WCM_PROCESS_USER (PROCESS_ID, ACTIVITY_ID, USER_ID) VALUES (9841, '6', 9847), (9841, '2', 9845), (9841, '6', 9846), (9841, '6', 9848)");
		sql("DELETE FROM WCM_USER WHERE USER_ID IN (9845, 9846, 9847, 9848)");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, NAME, STATUS) VALUES (9845, 'it_pu_a', 'IT11 user a', 'A'), (9846, 'it_pu_b', 'IT11 user b', 'A'), (9847, 'it_pu_c', 'IT11 user c', 'A')");
		// a user no longer there is left out
		assertTrue(run("act=users&PROCESS_ID=9841").contains("data-size=\"3\""));
		// Users are grouped by activity id, with ids in ascending order inside each group.
		assertTrue(run("act=activities&PROCESS_ID=9841").contains("2:[9845] 6:[9846, 9847]"));
		String total = value("SELECT COUNT(*) FROM WCM_PROCESS");
		// First page at two per page; TOTAL_COUNT is taken from the table as it stands, because
		// other tests also add processes.
		String page = run("act=page&CURPAGE=1&PERPAGE=2&TOTAL_COUNT=" + total);
		assertTrue(page, page.contains("data-size=\"2\""));

		// The regex keeps only the digits after INSERTED, which is the new group's id.
		String group = run("act=groupinsert&NAME=it+group&PROCESS_LIST=9841:9842").replaceAll("(?s).*INSERTED (\\d+).*", "$1");
		assertEquals("it group", value("SELECT NAME FROM WCM_PROCESS_GROUP WHERE PROCESS_GROUP_ID = ?", group));
		assertTrue(run("act=groupmembers&PROCESS_GROUP_ID=" + group).contains("data-size=\"2\""));
		// The update replaces both the name and the member list, leaving only 9843.
		run("act=groupupdate&PROCESS_GROUP_ID=" + group + "&NAME=it+group+2&PROCESS_LIST=9843");
		String members = run("act=groupmembers&PROCESS_GROUP_ID=" + group);
		assertTrue(members.contains("data-size=\"1\"") && members.contains("<td>IT11 c</td>"));
		// Cleanup removes the members before their group.
		sql("DELETE FROM WCM_PROCESS_GROUP_MEMBER WHERE PROCESS_GROUP_ID = ?", group);
		sql("DELETE FROM WCM_PROCESS_GROUP WHERE PROCESS_GROUP_ID = ?", group);

		// an update writes the definition where the engine reads it
		assertTrue(run("act=update&PROCESS_ID=9843&NAME=IT11+c2&SOURCE=%3CWorkflow+name%3D%22c2%22%2F%3E").contains("UPDATED"));
		assertEquals("IT11 c2", value("SELECT NAME FROM WCM_PROCESS WHERE PROCESS_ID = 9843"));
		// The page writes the source into the engine's work/process folder as UTF-8.
		assertEquals("<Workflow name=\"c2\"/>", new String(Files.readAllBytes(Paths.get("work/process/9843")), "UTF-8"));
	}

	@Test
	public void approvalHistoryByRequesterAndOneInstancesApprovers() throws Exception {
		sql("DELETE FROM WCM_PROCESS_INSTANCE_LOG WHERE PROCESS_INSTANCE_ID IN (9841, 9842)");
		sql("DELETE FROM WCM_PROCESS_INSTANCE WHERE PROCESS_INSTANCE_ID IN (9841, 9842)");
		// Instance 9841 has status C and instance 9842 has status I; the act=instances check
		// relies on these.
		sql("INSERT INTO WCM_PROCESS_INSTANCE (PROCESS_INSTANCE_ID, PROCESS_ID, PROCESS_TYPE, PROCESS_STATUS, UPDATE_DATE) VALUES (9841, 9841, 'deploy', 'C', '2026-01-02'), (9842, 9841, 'deploy', 'I', '2026-01-03')");
		sql("DELETE FROM WCM_PROCESS_INSTANCE_USER WHERE PROCESS_INSTANCE_USER_ID IN (9841, 9842)");
		// Instance 9841 has two approvers: 9843 at activity 2 and 9844 at activity 6.
		sql("INSERT INTO WCM_PROCESS_INSTANCE_USER (PROCESS_INSTANCE_USER_ID, PROCESS_INSTANCE_ID, ACTIVITY_ID, USER_ID) VALUES (9841, 9841, '2', 9843), (9842, 9841, '6', 9844)");
		sql("DELETE FROM WCM_USER WHERE USER_ID IN (9842, 9843, 9844)");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, NAME, STATUS) VALUES (9842, 'it_hist', 'IT11 hist author', 'A'), (9843, 'it_hist_a', 'IT11 hist a', 'A'), (9844, 'it_hist_b', 'IT11 hist b', 'A')");
		sql("DELETE FROM WCM_CONTENT WHERE CONTENT_ID IN (9842, 9843)");
		sql("INSERT INTO WCM_CONTENT (CONTENT_ID, NAME, VERSION, CONTENT_STATE) VALUES (9842, 'it hist one', '1.0', 'APPROVED'), (9843, 'it hist two', '1.0', 'STAGING')");
		// Three log rows, all by author 9842: two for content 9842 on instance 9841 and one for
		// content 9843 on instance 9842.
		sql("INSERT INTO WCM_PROCESS_INSTANCE_LOG (PROCESS_INSTANCE_ID, PROCESS_INSTANCE_USER_ID, CONTENT_ID, CONTENT_VERSION, USER_ID, NAME, TODO_TYPE, CREATE_DATE)"
				+ " VALUES (9841, 9841, 9842, '1.0', 9842, 'review', 'REVIEW', '2026-01-01'), (9841, 9842, 9842, '1.0', 9842, 'review', 'REVIEW', '2026-01-02'), (9842, 9841, 9843, '1.0', 9842, 'review', 'REVIEW', '2026-01-03')");

		String log = run("act=log&PARAM=REVIEW&PARAM=IT11+hist%25&PARAM=1&PARAM=10");
		assertTrue(log, log.contains("data-size=\"2\"") && log.indexOf("it hist two") < log.indexOf("it hist one") && log.contains("<td>IT11 hist author</td>"));
		// Bounds 2 and 2 give only the second result; bounds 1 and 10 held both.
		assertTrue(run("act=log&PARAM=REVIEW&PARAM=IT11+hist%25&PARAM=2&PARAM=2").contains("<td>it hist one</td>"));
		assertTrue(run("act=logcount&PARAM=REVIEW&PARAM=IT11+hist%25").contains("COUNT 2"));
		assertTrue(run("act=logcount&PARAM=EDIT&PARAM=IT11+hist%25").contains("COUNT 0"));
		String instance = run("act=instance&PARAM=9841");
		// The approvers appear in activity order: a at activity 2 before b at activity 6.
		assertTrue(instance, instance.contains("data-size=\"2\"") && instance.indexOf("IT11 hist a") < instance.indexOf("IT11 hist b"));
		// Only instance 9842 of process 9841 has status I.
		assertTrue(run("act=instances&PROCESS_ID=9841&PROCESS_STATUS=I").contains("data-size=\"1\""));
		// Content 9842 has two log rows.
		assertTrue(run("act=logs&CONTENT_ID=9842").contains("data-size=\"2\""));
	}
}
