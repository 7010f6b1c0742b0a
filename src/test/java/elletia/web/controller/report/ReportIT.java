/*
 * Integration tests for the report page. A one-time setup builds a site with a category, its child
 * category and three contents, adds two deploy-log rows of type IT_REPORT, and runs one real
 * deploy of content a. The log ids that deploy produced are stored in static fields. The two tests
 * then post report actions and look for table cells and data-size counts in the returned HTML.
 * Both tests read the shared rows and ids, so they rely on rows() having run first.
 */
package elletia.web.controller.report;

import static elletia.ItSupport.deploy;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import elletia.web.controller.content.CheckClient;

/**
 * Content and deploy reports (/cms/report/Report.jsp). Site 9900: category 9900 with a (WIP, made
 * 2026-01-10, changed 2026-03-01) and b (APPROVED, made and changed 2026-02-10), its child 9901
 * with c (WIP, 2026-03-05). Deploy jobs 9900 (done 2026-03-10) and 9901 (failed 2026-04-01), of type
 * IT_REPORT; and the job the deploy-proxy stand-in records for a's deploy to the REAL server 9901
 * (one file to /www/it), with a table its agent logged.
 */
public class ReportIT {
	/**
	 * Ids read back during setup: the three content ids returned by register, then the deploy's
	 * log id, its server log id and the content log id under it, each looked up from the one
	 * before.
	 */
	static String a, b, c, log, serverLog, contentLog;

	/**
	 * Runs once for the class, so both tests see the same rows. Each insert with a fixed id is
	 * preceded by a delete of that id, so a rerun does not collide with leftovers.
	 */
	@BeforeClass
	public static void rows() throws Exception {
		CheckClient.baseRows();
		sql("DELETE FROM WCM_SITE WHERE SITE_ID=9900");
		sql("INSERT INTO WCM_SITE (SITE_ID, NAME, STATUS) VALUES (9900, 'it report site', 'A')");
		CheckClient.category(9900, 9900);
		CheckClient.category(9901, 9900);
		// Makes 9901 a child of 9900, which is why the category drill-down for 9900 lists 9901
		// with its one content.
		sql("UPDATE WCM_CATEGORY SET PARENT_ID=9900 WHERE CATEGORY_ID=9901");
		a = CheckClient.register(9900, "it report a", "a.txt", "A");
		b = CheckClient.register(9900, "it report b", "b.txt", "B");
		c = CheckClient.register(9901, "it report c", "c.txt", "C");
		// Content a is made before b and changed after b, so filters on creation date and on
		// change date pick different rows.
		sql("UPDATE WCM_CONTENT SET CREATE_DATE='2026-01-10-09-00-00', UPDATE_DATE='2026-03-01-09-00-00' WHERE CONTENT_ID=?", a);
		sql("UPDATE WCM_CONTENT SET CONTENT_STATE='APPROVED', CREATE_DATE='2026-02-10-09-00-00', UPDATE_DATE='2026-02-10-09-00-00' WHERE CONTENT_ID=?", b);
		sql("UPDATE WCM_CONTENT SET CREATE_DATE='2026-03-05-09-00-00', UPDATE_DATE='2026-03-05-09-00-00' WHERE CONTENT_ID=?", c);

		sql("DELETE FROM WCM_LOG WHERE LOG_ID IN (9900, 9901)");
		sql("DELETE FROM WCM_SERVER WHERE SERVER_ID=9901");
		sql("INSERT INTO WCM_SERVER (SERVER_ID, SITE_ID, SERVER_NAME, SERVER_GROUP, SERVER_TYPE, IP, STATUS) VALUES (9901, 9900, 'it report server', 'REAL', 'WEB', '127.0.0.1', 'A')");
		sql("DELETE FROM WCM_FOLDER_MAP WHERE FOLDER_MAP_ID=9901");
		// The folder map ties category 9900 to server 9901 under /www/it; the deploy below sends
		// a's file there, and the files report expects that path.
		sql("INSERT INTO WCM_FOLDER_MAP (FOLDER_MAP_ID, CATEGORY_ID, ENTRY_TEMPLATE_ID, SERVER_ID, TARGET_PATH) VALUES (9901, 9900, 9701, 9901, '/www/it')");
		// One job succeeded and has a finish time, the other failed and has none; the deploySize
		// counts by result and by start range tell them apart.
		sql("INSERT INTO WCM_LOG (LOG_ID, LOG_TYPE, ACTION_NAME, RESULT, USER_ID, START_DATE, FINISH_DATE) VALUES"
				+ " (9900, 'IT_REPORT', 'DEPLOY_CONTENT', 'S', 9701, '2026-03-10-10-00-00', '2026-03-10-10-00-05'), (9901, 'IT_REPORT', 'DEPLOY_CONTENT', 'F', 9701, '2026-04-01-10-00-00', NULL)");
		// The deploy and every report post below run in this logged-in session.
		loginAsSuperAdmin();
		// The deploy call yields the deploy id of a's real deploy; the log, server log and content
		// log ids are then chained from it.
		log = value("SELECT LOG_ID FROM WCM_LOG WHERE DEPLOY_ID=?", deploy("/cms/content/DeployContent.jsp", "act=real&CONTENT_ID=" + a));
		serverLog = value("SELECT SERVER_LOG_ID FROM WCM_DEPLOY_SERVER_LOG WHERE LOG_ID=?", log);
		contentLog = value("SELECT CONTENT_LOG_ID FROM WCM_DEPLOY_CONTENT_LOG WHERE SERVER_LOG_ID=?", serverLog);
		// Gives a's content log one table row, so the tables, dbServers and hasTables reports have
		// something to show.
		sql("INSERT INTO WCM_DEPLOY_DB_LOG (CONTENT_LOG_ID, TABLE_NAME, RESULT) VALUES (?, 'IT_TABLE', 'S')", contentLog);
	}

	/**
	 * Posts a form to the report page and returns the HTML it answers.
	 */
	static String report(String form) throws Exception {
		return post("/cms/report/Report.jsp", form);
	}

	@Test
	public void contentsPerCategoryAndTheirDrillDown() throws Exception {
		// With no start date and state ALL, category 9900 counts a and b (2) and its child 9901
		// counts c (1).
		String site = report("act=site&SITE_ID=9900&CONTENT_STATE=ALL&START_DATE=");
		assertTrue(site, site.contains("<td>9900</td><td>it cat 9900</td><td>/it9900</td><td>2</td>") && site.contains("<td>9901</td><td>it cat 9901</td><td>/it9901</td><td>1</td>"));
		// The count is the data-size attribute; a creator that matches no content gives 0.
		assertTrue(report("act=site&SITE_ID=9900&CONTENT_STATE=ALL&START_DATE=&CREATE_USER=author").contains("data-size=\"2\""));
		assertTrue(report("act=site&SITE_ID=9900&CONTENT_STATE=ALL&START_DATE=&CREATE_USER=nobody").contains("data-size=\"0\""));
		// The per-category count filters on creation date: a was made before this range, so 9900
		// counts only b, and 9901 counts c.
		String made = report("act=site&SITE_ID=9900&CONTENT_STATE=ALL&START_DATE=2026-02-01&END_DATE=2026-03-31");
		assertTrue(made, made.contains("<td>/it9900</td><td>1</td>") && made.contains("<td>/it9901</td><td>1</td>"));
		assertTrue(report("act=category&CATEGORY_ID=9900&CONTENT_STATE=ALL&START_DATE=").contains("<td>9901</td><td>it cat 9901</td><td>/it9901</td><td>1</td>"));

		// State WIP keeps a and drops b, which setup made APPROVED; c is not listed because it
		// belongs to the child category.
		String wip = report("act=content&CATEGORY_ID=9900&CONTENT_STATE=WIP&START_DATE=");
		assertTrue(wip, wip.contains("data-size=\"1\"") && wip.contains("<td>" + a + "</td>"));
		// ALL with dates goes by the date of change: a, changed in March, not b
		String changed = report("act=content&CATEGORY_ID=9900&CONTENT_STATE=ALL&START_DATE=2026-02-15&END_DATE=2026-03-31");
		assertTrue(changed, changed.contains("data-size=\"1\"") && changed.contains("<td>" + a + "</td>"));
		// APPROVED with a range covering b's dates returns only b.
		String approved = report("act=content&CATEGORY_ID=9900&CONTENT_STATE=APPROVED&START_DATE=2026-02-01&END_DATE=2026-02-28");
		assertTrue(approved, approved.contains("data-size=\"1\"") && approved.contains("<td>" + b + "</td>"));

		// Two per page over three contents leaves one row on page 2, and that row is a.
		String page = report("act=siteContent&SITE_ID=9900&CONTENT_STATE=ALL&START_DATE=&CURPAGE=2&PERPAGE=2");
		assertTrue(page, page.contains("data-size=\"1\"") && page.contains("<td>" + a + "</td>"));
		// Without dates the size action counts all three contents of the site.
		assertTrue(report("act=siteContentSize&SITE_ID=9900&CONTENT_STATE=ALL&START_DATE=").contains("<td>3</td>"));
		// the count goes by the same date of change as the list: a and c
		assertTrue(report("act=siteContentSize&SITE_ID=9900&CONTENT_STATE=ALL&START_DATE=2026-02-15&END_DATE=2026-03-31").contains("<td>2</td>"));
	}

	@Test
	public void deployJobsAndWhatEachSentWhere() throws Exception {
		// Both IT_REPORT jobs are counted; RESULT=S keeps the succeeded one, and a range that
		// covers only the failed job's start keeps that one.
		assertTrue(report("act=deploySize&TYPE=IT_REPORT&RESULT=ALL").contains("<td>2</td>"));
		assertTrue(report("act=deploySize&TYPE=IT_REPORT&RESULT=S").contains("<td>1</td>"));
		assertTrue(report("act=deploySize&TYPE=IT_REPORT&RESULT=ALL&START_DATE=2026-04-01&END_DATE=2026-04-30").contains("<td>1</td>"));
		String jobs = report("act=deploy&TYPE=IT_REPORT&RESULT=ALL&CURPAGE=1&PERPAGE=10");
		// Job 9901 started later and is listed before 9900, so the list runs newest first. It
		// shows the user's name in a cell.
		assertTrue(jobs, jobs.contains("data-size=\"2\"") && jobs.indexOf("<td>9901</td>") < jobs.indexOf("<td>9900</td>") && jobs.contains("<td>IT author</td>"));

		// From the deploy's log the drill-down goes through site name, servers, contents, files
		// and tables, each action taking the id of the level above it.
		assertTrue(report("act=siteName&LOG_ID=" + log).contains("SITE_NAME=it report site"));
		assertTrue(report("act=servers&LOG_ID=" + log).contains("<td>" + serverLog + "</td><td>9901</td><td>it report server</td>"));
		// Adding CONTENT_ID switches the servers report to a's content log on that server, with
		// version 1.0 and result S.
		assertTrue(report("act=servers&LOG_ID=" + log + "&CONTENT_ID=" + a).contains("<td>" + contentLog + "</td><td>1.0</td><td>S</td>"));
		assertTrue(report("act=contents&LOG_ID=" + log).contains("<td>" + a + "</td><td>it report a</td><td>1.0</td>"));
		assertTrue(report("act=contents&SERVER_LOG_ID=" + serverLog).contains("<td>" + contentLog + "</td><td>" + a + "</td>"));
		assertTrue(report("act=files&SERVER_LOG_ID=" + serverLog + "&CONTENT_ID=" + a).contains("<td>a.txt</td><td>/www/it</td>"));
		assertTrue(report("act=tables&SERVER_LOG_ID=" + serverLog + "&CONTENT_ID=" + a).contains("<td>IT_TABLE</td>"));
		assertTrue(report("act=dbServers&LOG_ID=" + log + "&CONTENT_ID=" + a).contains("<td>WEB</td><td>IT_TABLE</td>"));
		assertTrue(report("act=hasFiles&CONTENT_LOG_ID=" + contentLog).contains("FILES=true"));
		assertTrue(report("act=hasTables&CONTENT_LOG_ID=" + contentLog).contains("TABLES=true"));
		// A content log id with no logged tables answers false.
		assertTrue(report("act=hasTables&CONTENT_LOG_ID=0").contains("TABLES=false"));
	}
}
