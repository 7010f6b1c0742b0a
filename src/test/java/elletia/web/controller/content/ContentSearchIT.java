/*
 * Drives content listing and search through the content search page and checks the count and rows
 * it renders. The setup rebuilds one category with three registered contents, makes them active,
 * and sets their update dates from their ids. It also clears any set, group and access rows a
 * previous run left, so each test starts from the same rows. Tests post form strings to the page
 * and read the total from the count paragraph, or compare where names appear to check paging and
 * sort order. Login comes last in the setup, after the rows exist.
 */
package elletia.web.controller.content;

import static elletia.ItSupport.login;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Content search and listing from /cms/content/ContentSearch.jsp (ContentSearchController, named and MYSQLQuery-built queries). */
public class ContentSearchIT {
	static final String PAGE = "/cms/content/ContentSearch.jsp";
	/**
	 * Content ids as returned by registration, kept as strings because they go straight into form
	 * fields and SQL parameters.
	 */
	String alpha, beta, gamma;

	@Before
	public void rows() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9732, 9701);
		sql("DELETE FROM WCM_CONTENT_SET_MEMBER WHERE CONTENT_SET_ID=9732");
		sql("DELETE FROM WCM_CONTENT_SET WHERE CONTENT_SET_ID=9732");
		sql("DELETE FROM WCM_GROUP_USER WHERE GROUP_ID=9732");
		sql("DELETE FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE='CATEGORY' AND DATA_ID=9732");
		alpha = CheckClient.register(9732, "it search alpha", "a.txt", "AAAA", "b.txt", "BB");
		beta = CheckClient.register(9732, "it search beta", "c.txt", "CC");
		gamma = CheckClient.register(9732, "it search gamma", "d.txt", "DD");
		// The day digit is CONTENT_ID minus (alpha - 1): alpha gets 1, and when registration hands
		// out consecutive ids, beta gets 2 and gamma 3. The newest-first and period assertions
		// rely on this.
		sql("UPDATE WCM_CONTENT SET STATUS='A', UPDATE_DATE=CONCAT('2026-01-0', CONTENT_ID - ?, '-12-00-00') WHERE CATEGORY_ID=9732", Integer.parseInt(alpha) - 1);
		login("it_content", "secret");
	}

	static int count(String page) {
		// Keeps only the digits after "COUNT " in the count paragraph; if the page lacks it,
		// replaceAll returns the whole page and parseInt throws, failing the test.
		return Integer.parseInt(page.replaceAll("(?s).*<p id=\"count\">COUNT (-?\\d+)</p>.*", "$1"));
	}

	@Test
	public void categoryCountsAndPagesByNameDescriptionAndType() throws Exception {
		// XML matches all three, a comma list of types matches any of them, and BINARY matches
		// none.
		assertEquals(3, count(post(PAGE, "CATEGORY_ID=9732&CONTENT_TYPE=XML")));
		assertEquals(3, count(post(PAGE, "CATEGORY_ID=9732&CONTENT_TYPE=XML,HTML")));
		assertEquals(0, count(post(PAGE, "CATEGORY_ID=9732&CONTENT_TYPE=BINARY")));
		// names are prefixes, several of them comma-separated
		assertEquals(1, count(post(PAGE, "CATEGORY_ID=9732&CONTENT_TYPE=XML&CONDITION=NAME&KEYWORD=it+search+a")));
		assertEquals(2, count(post(PAGE, "CATEGORY_ID=9732&CONTENT_TYPE=XML&CONDITION=NAME&KEYWORD=it+search+alpha,it+search+beta")));
		assertEquals(1, count(post(PAGE, "CATEGORY_ID=9732&CONTENT_TYPE=XML&CONDITION=DESCRIPTION&KEYWORD=of+it+search+b")));
		// Matches the start of the updater's display name, so all three contents registered by the
		// same user count.
		assertEquals(3, count(post(PAGE, "CATEGORY_ID=9732&CONTENT_TYPE=XML&CONDITION=UPDATE_USER&KEYWORD=IT+auth")));

		// Two rows per page, sorted by name ascending; CURPAGE is appended per request.
		String list = "CATEGORY_ID=9732&CONTENT_TYPE=XML&PERPAGE=2&TOTAL_COUNT=3&SORTCOLUMN=ORDER+BY+NAME&SORTYPE=ASC&CURPAGE=";
		String first = post(PAGE, list + "1");
		assertTrue(first, first.contains("data-size=\"2\"") && first.indexOf("it search alpha") < first.indexOf("it search beta"));
		// a page past the end shows the last one
		assertTrue(post(PAGE, list + "5").contains("<td>it search gamma</td>"));
		// Name keywords match in any order, giving two rows.
		assertTrue(post(PAGE, list + "1&CONDITION=NAME&KEYWORD=gamma,alpha").contains("data-size=\"2\""));
	}

	@Test
	public void searchListsEachContentOnceInTheCategoriesTheUserMayWrite() throws Exception {
		String form = "act=search&KEYWORD=it+search&CURPAGE=1&PERPAGE=10";
		// Until the user is in a group with WRITE access on the category, the search finds
		// nothing.
		assertEquals(0, count(post(PAGE, form)));
		sql("INSERT INTO WCM_GROUP_USER (GROUP_ID, USER_ID) VALUES (9732, 9701)");
		sql("INSERT INTO WCM_ACCESS_CONTROL (ACCESS_CONTROL_ID, DATA_ID, DATA_TYPE, GROUP_ID, ACCESS_TYPE) VALUES (9732, 9732, 'CATEGORY', 9732, 'WRITE')");
		String page = post(PAGE, form);
		assertEquals(3, count(page));
		// Newest first: gamma, with the latest update date, comes before alpha.
		assertTrue(page, page.contains("data-size=\"3\"") && page.indexOf("it search gamma") < page.indexOf("it search alpha"));
		// b.txt belongs to alpha and c.txt to beta, so the two names match one content each, 2 in
		// all.
		assertEquals(2, count(post(PAGE, form + "&ATTACH_FILE=b.txt,c.txt")));
		// A period from day 2 to day 2 keeps only beta.
		assertEquals(1, count(post(PAGE, form + "&PERIOD_TYPE=2&START_DATE=2026-01-02&END_DATE=2026-01-02")));
	}

	@Test
	public void setsActiveVersionsDeletedWaitingAndComments() throws Exception {
		sql("INSERT INTO WCM_CONTENT_SET (CONTENT_SET_ID, NAME, STATUS) VALUES (9732, 'it set', 'A')");
		sql("INSERT INTO WCM_CONTENT_SET_MEMBER (CONTENT_SET_ID, MEMBER_CONTENT_ID) VALUES (9732, ?)", beta);
		String notInSet = post(PAGE, "act=notinset&CATEGORY_TYPE=CATEGORY&CATEGORY_ID=9732&CURPAGE=1&PERPAGE=10");
		// beta is a member of the set, so notinset lists only the other two.
		assertTrue(notInSet, count(notInSet) == 2 && notInSet.contains("data-size=\"2\"") && !notInSet.contains("it search beta"));
		// SITE type with the site id searches every category of the site.
		assertEquals(1, count(post(PAGE, "act=notinset&CATEGORY_TYPE=SITE&CATEGORY_ID=9701&CONDITION=NAME&KEYWORD=search+gamma")));

		sql("UPDATE WCM_VERSION SET CONTENT_STATE='ACTIVE' WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", alpha);
		String active = post(PAGE, "act=active&CATEGORY_ID=9732&CURPAGE=1&PERPAGE=10");
		assertTrue(active, count(active) == 1 && active.contains("<td>it search alpha</td>"));

		sql("UPDATE WCM_CONTENT SET STATUS='D' WHERE CONTENT_ID=?", gamma);
		String deleted = post(PAGE, "act=deleted&CONDITION=NAME&KEYWORD=it+search+gamma&CURPAGE=1&PERPAGE=10&TOTAL_COUNT=1");
		assertTrue(deleted, count(deleted) == 1 && deleted.contains("<td>" + gamma + "</td>"));

		String waiting = post(PAGE, "act=waiting&CONTENT_STATE=WIP&SITE_ID=9701&CONTENT_NAME=it+search&SORT_COLUMN=UPDATE_DATE&SORT_TYPE=DESC&CURPAGE=1&PERPAGE=10");
		// gamma is deleted, leaving alpha and beta, and beta comes first because its update date
		// is later.
		assertTrue(waiting, count(waiting) == 2 && waiting.contains("data-size=\"2\"") && waiting.indexOf("it search beta") < waiting.indexOf("it search alpha"));

		String latest = post(PAGE, "act=latest&CATEGORY_ID=9732&COUNT=1");
		// With gamma deleted, the newest remaining content is beta.
		assertTrue(latest, latest.contains("data-size=\"1\"") && latest.contains("<td>it search beta</td>"));
		assertEquals(1, count(post(PAGE, "act=versions&DATA_ID=" + alpha)));
		assertTrue(post(PAGE, "act=setcomments&VERSION=1.0&COMMENTS=checked&CONTENT_ID=" + alpha + "&CONTENT_ID=" + beta)
				.contains("<li>" + alpha + "=[1.0, checked]</li><li>" + beta + "=[1.0, ]</li>"));
		assertTrue(post(PAGE, "act=access&CONTENT_ID=" + alpha).contains("<p id=\"access\">TRUE</p>"));
		// An id with no content row gives FALSE.
		assertTrue(post(PAGE, "act=access&CONTENT_ID=9799999").contains("<p id=\"access\">FALSE</p>"));
	}
}
