/*
 * Once for the class, rows builds a user, a site, category 9920 and three contents with pinned
 * create and update times, view counts and, for s3, another author. It then runs one deploy of s1
 * and s2 to servers 9921 and 9922 and pins that log row's start time. The tests post to the report
 * page for month counts, per-user counts, the most viewed list and a paged name search. All tests
 * share these rows, so none may change them.
 */
package elletia.web.controller.mlogger.report;

import static elletia.ItSupport.deploy;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import elletia.web.controller.content.CheckClient;

/**
 * Content statistics (/cms/mlogger/ContentStatisticsReport.jsp) over category 9920: s1 made
 * 2024-05-03, s2 made 2024-05-20 and changed 2024-06-02, s3 made 2024-06-10 by user 9921; s1 and
 * s2 deployed to two servers (the job the deploy-proxy stand-in records, dated 2024-07-01); the most
 * viewed contents of all.
 */
public class ContentStatisticsReportIT {
	/**
	 * Content ids set once in rows and read by every test.
	 */
	static String s1, s2, s3;

	@BeforeClass
	public static void rows() throws Exception {
		CheckClient.baseRows();
		sql("DELETE FROM WCM_USER WHERE USER_ID=9921");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9921, 'it_stat', 'c2VjcmV0', 'IT statistics', 'AUTHOR', 'A')");
		sql("DELETE FROM WCM_SITE WHERE SITE_ID=9920");
		sql("INSERT INTO WCM_SITE (SITE_ID, NAME, STATUS) VALUES (9920, 'it statistics site', 'A')");
		CheckClient.category(9920, 9920);
		s1 = CheckClient.register(9920, "it stat 1", "a.txt", "A");
		s2 = CheckClient.register(9920, "it stat 2", "b.txt", "B");
		s3 = CheckClient.register(9920, "it stat 3", "c.txt", "C");
		// Times are stored as year-month-day-hour-minute-second strings; the view counts rank s1,
		// s2, s3 in that order in the top list.
		sql("UPDATE WCM_CONTENT SET CREATE_DATE='2024-05-03-10-00-00', UPDATE_DATE='2024-05-03-10-00-00', COUNT=500000000 WHERE CONTENT_ID=?", s1);
		sql("UPDATE WCM_CONTENT SET CREATE_DATE='2024-05-20-10-00-00', UPDATE_DATE='2024-06-02-10-00-00', COUNT=400000000 WHERE CONTENT_ID=?", s2);
		sql("UPDATE WCM_CONTENT SET CREATE_DATE='2024-06-10-10-00-00', UPDATE_DATE='2024-06-10-10-00-00', CREATE_USER_ID=9921, COUNT=300000000 WHERE CONTENT_ID=?", s3);
		loginAsSuperAdmin();
		// Log rows of that year are removed so the deploy report counts only the job started
		// below.
		sql("DELETE FROM WCM_LOG WHERE START_DATE LIKE '2024%'");
		String job = deploy("/cms/deploy/DeployContent.jsp", "COMMAND=500&SERVER_ID=9921&SERVER_ID=9922&CONTENT_ID=" + s1 + "&CONTENT_ID=" + s2);
		// The job's start time is moved into a fixed month for the DEPLOY report.
		sql("UPDATE WCM_LOG SET START_DATE='2024-07-01-10-00-00' WHERE DEPLOY_ID=?", job);
	}

	static String report(String form) throws Exception {
		return post("/cms/mlogger/ContentStatisticsReport.jsp", form);
	}

	@Test
	public void contentsMadeChangedAndDeployedPerMonth() throws Exception {
		String made = report("DATE=2024&CONDITION=CREATE");
		// CREATE counts contents per month of creation: s1 and s2 fall in one month, s3 in the
		// next.
		assertTrue(made, made.contains("<tr><td>2024-05</td><td>2</td></tr><tr><td>2024-06</td><td>1</td></tr>"));
		String changed = report("DATE=2024&CONDITION=UPDATE");
		// Only s2 is counted, although s3's update time falls in the same month, so contents not
		// changed after creation are left out.
		assertTrue(changed, changed.contains("data-size=\"1\"") && changed.contains("<td>2024-06</td><td>1</td>"));
		String deployed = report("DATE=2024&CONDITION=DEPLOY");
		// DEPLOY gives one month with 2: one for each content in the job.
		assertTrue(deployed, deployed.contains("data-size=\"1\"") && deployed.contains("<td>2024-07</td><td>2</td>"));
		// no date, no query
		assertTrue(report("CONDITION=CREATE").contains("NO_RESULT"));
	}

	@Test
	public void contentsMadePerUser() throws Exception {
		String users = report("act=user&START_DATE=2024-01-01&END_DATE=2024-12-31&CONDITION=CREATE");
		// Counts per creating user, ordered by user id: user 9701 made s1 and s2, user 9921 made
		// s3.
		assertTrue(users, users.contains("<tr><td>9701</td><td>it_content</td><td>IT author</td><td>2</td></tr><tr><td>9921</td><td>it_stat</td><td>IT statistics</td><td>1</td></tr>"));
	}

	@Test
	public void theMostViewedContentsAndASearchOfThemByPage() throws Exception {
		String top = report("act=top&ROWNUM=2");
		// ROWNUM=2 keeps the two highest COUNT values, highest first, so s3 is cut.
		assertTrue(top, top.contains("data-size=\"2\"") && top.indexOf("it stat 1") < top.indexOf("it stat 2") && !top.contains("it stat 3"));
		String second = report("act=search&CONDITION=NAME&KEYWORD=it+stat&CURPAGE=2&PERPAGE=2");
		// Page 2 at 2 per page holds only the third match, s3.
		assertTrue(second, second.contains("data-size=\"1\"") && second.contains("<td>" + s3 + "</td><td>it stat 3</td>"));
		// The count covers all matches, regardless of paging.
		assertTrue(report("act=count&CONDITION=NAME&KEYWORD=it+stat").contains("COUNT=3"));
	}
}
