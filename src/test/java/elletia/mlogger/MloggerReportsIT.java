/*
 * Integration test for the access-log reports. It builds its own log tables once per class and
 * posts to each report page, then finds expected table rows in the HTML. The report tables hold
 * page views per URI and content, and the session tables hold visits per address. Every expected
 * number below is a sum or count over these fixed rows. Each test depends only on these rows,
 * except the first, which also rewrites the list of chosen pages.
 */
package elletia.mlogger;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The access-log reports over log tables of the test's own: two months of page views
 * (WCM_LOG_REPORT_209901, _209902) and two years of visits (WCM_LOG_SESSION_2098, _2099), made
 * from the forms in the schema as the outside collector makes them.
 */
public class MloggerReportsIT {
	static final String PAGE = "/cms/mlogger/";

	@BeforeClass
	public static void fillLogTables() throws Exception {
		for (String t : new String[] { "REPORT_209901", "REPORT_209902", "SESSION_2098", "SESSION_2099" }) {
			sql("DROP TABLE IF EXISTS WCM_LOG_" + t);
			// The template table is named from the prefix: "REPORT_209901" cut at its first
			// underscore gives WCM_LOG_REPORT_FORM.
			sql("CREATE TABLE WCM_LOG_" + t + " LIKE WCM_LOG_" + t.substring(0, t.indexOf('_')) + "_FORM");
		}
		String report = "INSERT INTO WCM_LOG_REPORT_2099%s (CREATE_DATE, URI, DIRECTORY, CONTENT_ID, LOGIN_ID, COUNT, HOUR, DAY, WEEK, MONTH, YEAR)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, '2099')";
		sql(String.format(report, "01"), "20990105", "/it/a.html", "/it/news", 9801, "it_mlog1", 3, "10", "05", "2", "01");
		sql(String.format(report, "01"), "20990105", "/it/b.html", "/it/news", 9802, "it_mlog2", 5, "11", "05", "2", "01");
		sql(String.format(report, "01"), "20990106", "/it/a.html", "/it/news", 9801, "it_mlog2", 2, "10", "06", "3", "01");
		sql(String.format(report, "01"), "20990120", "/it/c.html", "/it/shop", 9803, "it_mlog1", 7, "09", "20", "3", "01");
		sql(String.format(report, "02"), "20990203", "/it/a.html", "/it/news", 9801, "it_mlog1", 4, "10", "03", "3", "02");
		String session = "INSERT INTO WCM_LOG_SESSION_%s (CREATE_DATE, SESSION_ID, LOGIN_ID, REMOTE_ADDR, COUNT, HOUR, DAY, WEEK, MONTH, YEAR)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		sql(String.format(session, "2099"), "20990105", "it1", "it_mlog1", "10.0.0.1", 3, "10", "05", "2", "01", "2099");
		sql(String.format(session, "2099"), "20990106", "it2", "it_mlog2", "10.0.0.2", 7, "10", "06", "3", "01", "2099");
		sql(String.format(session, "2099"), "20990203", "it3", "it_mlog1", "10.0.0.1", 4, "10", "03", "3", "02", "2099");
		sql(String.format(session, "2098"), "20981231", "it0", "it_mlog2", "10.0.0.2", 6, "23", "31", "4", "12", "2098");
		sql("DELETE FROM WCM_USER WHERE USER_ID=9801");
		// Only it_mlog1 gets a user row with a location, which leaves it_mlog2 without one.
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, NAME, USER_TYPE, STATUS, LOCATION) VALUES (9801, 'it_mlog1', 'IT', 'AUTHOR', 'A', 'Seoul')");
		loginAsSuperAdmin();
	}

	static String row(Object... cells) {
		// Builds one HTML table row to search for; row("05", 3, 0) gives
		// "<tr><td>05</td><td>3</td><td>0</td></tr>".
		StringBuilder tr = new StringBuilder("<tr>");
		for (Object cell : cells) tr.append("<td>").append(cell).append("</td>");
		return tr.append("</tr>").toString();
	}

	@Test
	public void chosenPagesAndDirectoriesAreChartedPerAlias() throws Exception {
		// the chart has one column for every chosen page, so the list holds only the test's
		sql("DELETE FROM WCM_WEBLOG_APPOINT");
		post(PAGE + "AppointPageReport.jsp", "act=insert&ALIAS=ITHOME&APPOINT_PATH=/it/a.html&APPOINT_TYPE=PAGE");
		post(PAGE + "AppointPageReport.jsp", "act=insert&ALIAS=ITSHOP&APPOINT_PATH=/it/c.html&APPOINT_TYPE=PAGE");
		post(PAGE + "AppointPageReport.jsp", "act=insert&ALIAS=ITNEWS&APPOINT_PATH=/it/news&APPOINT_TYPE=DIRECTORY");
		String pages = post(PAGE + "AppointPageReport.jsp", "act=chart&START_DATE=20990101&END_DATE=20990228&TYPE=day");
		assertTrue(pages, pages.contains("<th>ITHOME</th>") && pages.contains("<th>ITSHOP</th>"));
		// The order of the alias columns is not fixed, so the expected row is flipped to match:
		// day 05 has 3 views of a.html and none of c.html.
		int home = pages.indexOf("<th>ITHOME</th>") < pages.indexOf("<th>ITSHOP</th>") ? 0 : 1;
		assertTrue(pages, pages.contains(home == 0 ? row("05", 3, 0) : row("05", 0, 3)));
		assertTrue(pages, pages.contains(home == 0 ? row("20", 0, 7) : row("20", 7, 0)));
		String directories = post(PAGE + "AppointPageReport.jsp", "act=directory&START_DATE=20990101&END_DATE=20990228&TYPE=day");
		// The directory alias sums its pages: on day 05 /it/news has 3+5=8, and on day 03 it has
		// 4.
		assertTrue(directories, directories.contains(row("05", 8)) && directories.contains(row("03", 4)));
		String ranked = post(PAGE + "AppointPageReport.jsp", "act=select&START_DATE=20990101&END_DATE=20990131&TYPE=day");
		// January's ranking lists c.html with 7 ahead of b.html with 5.
		assertTrue(ranked, ranked.indexOf(row("20", "/it/c.html", 7)) < ranked.indexOf(row("05", "/it/b.html", 5)));
	}

	@Test
	public void pagesAndDirectoriesAreRankedOverTwoMonths() throws Exception {
		String pages = post(PAGE + "PageRankReport.jsp", "START_DATE=20990101&END_DATE=20990228");
		// Over both months a.html totals 3+2+4=9 for content 9801, which ranks it above c.html
		// with 7 and b.html with 5.
		assertTrue(pages, pages.contains(row(9, "/it/a.html", 9801, 1)) && pages.contains(row(7, "/it/c.html", 9803, 2))
				&& pages.contains(row(5, "/it/b.html", 9802, 3)));
		String oneUser = post(PAGE + "PageRankReport.jsp", "act=directory&START_DATE=20990101&END_DATE=20990131&LOGIN_ID=it_mlog1");
		// January for it_mlog1 only: /it/shop has 7, ahead of /it/news with 3.
		assertTrue(oneUser, oneUser.contains(row(7, "/it/shop", 1)) && oneUser.contains(row(3, "/it/news", 2)));
	}

	@Test
	public void visitorsAreCountedByTheirUsersLocation() throws Exception {
		String reply = post(PAGE + "PageUserInfoReport.jsp", "START_DATE=20990101&END_DATE=20990228");
		// it_mlog1's two sessions count under Seoul, and it_mlog2's one session falls under the
		// label for users with no location.
		assertTrue(reply, reply.contains(row(2, "Seoul")) && reply.contains(row(1, "정보없음")));
	}

	@Test
	public void pageViewsAreSummedByTypeAndABadColumnGivesNoResult() throws Exception {
		String all = post(PAGE + "PageViewReport.jsp", "START_DATE=20990101&END_DATE=20990228&TYPE=hour");
		// By hour, "10" sums a.html's 3+2+4=9, "11" holds b.html's 5, and "09" holds c.html's 7.
		assertTrue(all, all.contains(row(9, "10")) && all.contains(row(5, "11")) && all.contains(row(7, "09")));
		String oneUser = post(PAGE + "PageViewReport.jsp", "START_DATE=20990101&END_DATE=20990228&TYPE=day&LOGIN_ID=it_mlog2");
		assertTrue(oneUser, oneUser.contains("data-size=\"2\"") && oneUser.contains(row(5, "05")) && oneUser.contains(row(2, "06")));
		// "day+desc" arrives as "day desc", a TYPE that is not a bare column, and the page answers
		// NO_RESULT.
		assertTrue(post(PAGE + "PageViewReport.jsp", "START_DATE=20990101&END_DATE=20990228&TYPE=day+desc").contains("NO_RESULT"));
	}

	@Test
	public void visitorsByHourMonthAndBusiestAddresses() throws Exception {
		String hours = post(PAGE + "PageVisitReport.jsp", "START_DATE=20980101&END_DATE=20991231&TYPE=hour");
		// Visits count sessions rather than summing COUNT: three sessions at hour 10 give 3, not
		// 3+7+4.
		assertTrue(hours, hours.contains(row(3, "10")) && hours.contains(row(1, "23")));
		String months = post(PAGE + "PageVisitReport.jsp", "act=month&START_DATE=20990101&END_DATE=20991231");
		assertTrue(months, months.contains(row(2, "01")) && months.contains(row(1, "02")));
		String rank = post(PAGE + "PageVisitReport.jsp", "act=rank&START_DATE=20980101&END_DATE=20991231");
		// The address ranking does sum COUNT across both years' tables, which gives 13 and 7.
		assertTrue(rank, rank.contains(row(13, "10.0.0.2", 1)) && rank.contains(row(7, "10.0.0.1", 2)));
	}

	@Test
	public void accessesToOneContentOverTwoMonths() throws Exception {
		String reply = post(PAGE + "ShowContentReport.jsp", "START_DATE=20990101&END_DATE=20990228&TYPE=month&CONTENT_ID=9801");
		// Content 9801 has 3+2=5 views in January and 4 in February.
		assertTrue(reply, reply.contains(row(5, "01")) && reply.contains(row(4, "02")) && reply.contains("data-size=\"2\""));
	}

	@Test
	public void averageVisitsOverTwoYearTables() throws Exception {
		String years = post(PAGE + "VisitAvrReport.jsp", "START_DATE=20980101&END_DATE=20991231&TYPE=year");
		// The average divides summed visits by sessions: 2099 gives 14/3, shown to one decimal as
		// 4.7.
		assertTrue(years, years.contains(row("6.0", 6, 1, "2098")) && years.contains(row("4.7", 14, 3, "2099")));
		String months = post(PAGE + "VisitAvrReport.jsp", "START_DATE=20980601&END_DATE=20990131&TYPE=month");
		// January 2099 averages (3+7)/2=5.0 and December 2098 gives 6/1=6.0. February falls after
		// the end date, leaving two rows.
		assertTrue(months, months.contains(row("5.0", 10, 2, "01")) && months.contains(row("6.0", 6, 1, "12")) && months.contains("data-size=\"2\""));
	}

	@Test
	public void webLogMenuTreeAndSwitch() throws Exception {
		String menu = post(PAGE + "MloggerTreeMenu.jsp", "");
		assertTrue(menu, menu.contains("/cms/mlogger/PageVisitReport.jsp") && menu.contains("<td>Visitors</td>"));
		String weblog = post(PAGE + "Weblog.jsp", "");
		// The switch page must report the logger as on and the language as ko.
		assertTrue(weblog, weblog.contains("USE_MLOGGER TRUE") && weblog.contains("LANGUAGE ko"));
	}
}
