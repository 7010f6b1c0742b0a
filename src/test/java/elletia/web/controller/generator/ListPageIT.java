/*
 * Tests the list page builder. Before each test, it seeds user 9101, categories 9101 and 9102, and
 * twelve contents in 9101, each with an ME_TITLE. It also seeds presentation template 9101 as two
 * database rows, three list pages, and an on-top option that pins content 9103 on list page 9101.
 * Tests post to ListPage.jsp and check the result paragraph, the HTML file list page 9101 writes,
 * and the lines appended to the deploy proxy log.
 */
package elletia.web.controller.generator;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/**
 * List pages through /cms/generate/ListPage.jsp: category 9101 holds twelve contents, list page 9101
 * shows five a page through its XSL (template 9101), content 9103 stays on top.
 */
public class ListPageIT {
	/**
	 * This is the file the tests expect list page 9101 (id 9101, name it_list) to produce.
	 */
	static final File PAGE = new File("work/listpage/9101/it_list.html");
	/**
	 * Deploy requests are recorded one per line in this log; the tests read it back to see what
	 * was sent.
	 */
	static final File PROXY_LOG = new File("work/deploy-proxy.log");

	/**
	 * The first half of the XSL renders each content as ROWNUM:CONTENT_ID:ME_TITLE in an li whose
	 * class is its ONTOP flag.
	 */
	static final String XSL = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:output method=\"html\"/>"
			+ "<xsl:template match=\"/\"><ul><xsl:for-each select=\"PAGE/LIST/CONTENT\"><li class=\"{ONTOP}\">"
			+ "<xsl:value-of select=\"ROWNUM\"/>:<xsl:value-of select=\"CONTENT_ID\"/>:<xsl:value-of select=\"ME_TITLE\"/></li></xsl:for-each></ul>";
	/**
	 * The second half prints the total and each page number with its current flag. It is stored as
	 * the second template row, so the two halves form one stylesheet only when joined in ATTRIBUTE
	 * order.
	 */
	static final String XSL_END = "<p id=\"total\"><xsl:value-of select=\"PAGE/UNIT/TOTALPAGE\"/></p>"
			+ "<p id=\"pages\"><xsl:for-each select=\"PAGE/UNIT/PAGENUMBER\"><xsl:value-of select=\"NUMBER\"/>=<xsl:value-of select=\"CURPAGE\"/>;</xsl:for-each></p>"
			+ "</xsl:template></xsl:stylesheet>";

	static String page(String form) throws Exception {
		return post("/cms/generate/ListPage.jsp", form);
	}

	/**
	 * The opening tag is 15 characters long. The end is the first </p> anywhere, so the result
	 * paragraph must be the first paragraph on the page.
	 */
	static String result(String page) {
		return page.substring(page.indexOf("<p id=\"result\">") + 15, page.indexOf("</p>"));
	}

	static String proxyLog() throws Exception {
		// A missing log reads as empty, so before-and-after comparisons still work on a first run.
		return PROXY_LOG.exists() ? new String(Files.readAllBytes(PROXY_LOG.toPath()), "UTF-8") : "";
	}

	/** The stand-in's log line of a deploy id (the last one: a new database starts its ids again). */
	static String proxyLine(String deployID) throws Exception {
		// The last match is taken, so an earlier line that reused the same id is skipped.
		String log = proxyLog();
		int at = log.lastIndexOf("\tid=" + deployID + "\t");
		// The leading tab is skipped and the line is cut at its newline, which the matched line
		// must have.
		return at < 0 ? "" : log.substring(at + 1, log.indexOf('\n', at));
	}

	@Before
	public void twelveContentsAndAListPage() throws Exception {
		sql("DELETE FROM WCM_CONTENT_EXTENSION WHERE CONTENT_ID BETWEEN 9101 AND 9112");
		// Contents in either seeded category are cleared, whatever their id.
		sql("DELETE FROM WCM_CONTENT WHERE CONTENT_ID BETWEEN 9101 AND 9112 OR CATEGORY_ID IN (9101, 9102)");
		sql("DELETE FROM WCM_CATEGORY WHERE CATEGORY_ID IN (9101, 9102)");
		sql("DELETE FROM WCM_USER WHERE USER_ID = 9101");
		sql("DELETE FROM WCM_LIST_PAGE WHERE LIST_PAGE_ID IN (9101, 9102, 9103)");
		sql("DELETE FROM WCM_LIST_PAGE_OPTION WHERE LIST_PAGE_ID = 9101");
		sql("DELETE FROM WCM_PRESENTATION_TEMPLATE_DATA WHERE PRESENTATION_TEMPLATE_ID = 9101");
		sql("DELETE FROM WCM_SERVER WHERE SERVER_ID = 9101");
		sql("DELETE FROM WCM_FOLDER_MAP WHERE FOLDER_MAP_ID = 9101");
		// The old file is removed so existence checks reflect this run only.
		PAGE.delete();
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9101, 'it_list', 'c2VjcmV0', 'IT lister', 'AUTHOR', 'A')");
		sql("INSERT INTO WCM_CATEGORY (CATEGORY_ID, PARENT_ID, SITE_ID, NAME, FULL_PATH, FOLDER_TYPE, STATUS) VALUES"
				+ " (9101, 0, 9101, 'it news', '/itnews', 'P', 'A'), (9102, 0, 9101, 'it other', '/itother', 'P', 'A')");
		// All contents share the same dates, so their order comes only from the list page's
		// SORTING.
		for (int id = 9101; id <= 9112; id++) {
			sql("INSERT INTO WCM_CONTENT (CONTENT_ID, CATEGORY_ID, ENTRY_TEMPLATE_ID, NAME, CONTENT_STATE, VERSION, STATUS, COUNT,"
					+ " CREATE_USER_ID, CREATE_DATE, UPDATE_USER_ID, UPDATE_DATE) VALUES (?, 9101, 9101, ?, 'ACTIVE', '1.0', 'A', 0, 9101,"
					+ " '2020-01-01-10-00-00', 9101, '2020-01-01-10-00-00')", id, "item " + id);
			sql("INSERT INTO WCM_CONTENT_EXTENSION (CONTENT_ID, ATTRIBUTE, VALUE) VALUES (?, 'ME_TITLE', ?)", id, "title " + id);
		}
		// the XSL is the template's VALUE rows in ATTRIBUTE order
		sql("INSERT INTO WCM_PRESENTATION_TEMPLATE_DATA (PRESENTATION_TEMPLATE_ID, ATTRIBUTE, VALUE) VALUES (9101, '2', ?), (9101, '1', ?)", XSL_END, XSL);
		// List page 9101 is a file (Y) sorted by descending id. List page 9102 is not a file and
		// sorts ascending. List page 9103 is a file on category 9102 with empty sorting.
		sql("INSERT INTO WCM_LIST_PAGE (LIST_PAGE_ID, CATEGORY_ID, PRESENTATION_TEMPLATE_ID, NAME, FILE_TYPE, LIST_COUNT, SORTING, STATUS) VALUES"
				+ " (9101, 9101, 9101, 'it_list', 'Y', 5, 'ORDER BY C.CONTENT_ID DESC', 'A'),"
				+ " (9102, 9101, 9101, 'it_list_b', 'N', 5, 'ORDER BY C.CONTENT_ID', 'A'), (9103, 9102, 9101, 'it_list_c', 'Y', 5, '', 'A')");
		// Content 9103 is pinned with order 1 in a window that covers the run.
		sql("INSERT INTO WCM_LIST_PAGE_OPTION (LIST_PAGE_ID, CONTENT_ID, ON_TOP_ORDER, ON_TOP_START_DATE, ON_TOP_END_DATE) VALUES (9101, 9103, 1, '20000101000000', '20991231235959')");
		loginAsSuperAdmin();
	}

	@Test
	public void buildsThePagedListPageAndAsksTheProxyToDeployIt() throws Exception {
		// The result reads "DEPLOY_ID n"; stripping the prefix leaves the id.
		String deployID = result(page("act=deploy&CATEGORY_ID=9101&LIST_PAGE_ID=9101")).replace("DEPLOY_ID ", "");
		assertTrue(deployID, Long.parseLong(deployID) > 0);

		String html = new String(Files.readAllBytes(PAGE.toPath()), "UTF-8").replaceAll(">\\s+<", "><");
		// the on-top content first, then page 1 of the other eleven, newest id first
		assertTrue(html, html.contains("<li class=\"Y\">12:9103:title 9103</li><li class=\"N\">11:9112:title 9112</li>"));
		assertTrue(html, html.contains("<li class=\"N\">7:9108:title 9108</li></ul>"));
		// One pinned row plus five page rows make six li.
		assertEquals(6, html.split("<li").length - 1);
		// Total is 11, the unpinned contents. Eleven at five a page gives 3 page numbers, with
		// page 1 current.
		assertTrue(html, html.contains("<p id=\"total\">11</p><p id=\"pages\">1=TRUE;2=FALSE;3=FALSE;</p>"));
		String line = proxyLine(deployID);
		// A list page deploy is logged as cmd 6 with ParamDeployListPage, user 0 and group ALL,
		// and its contents hold the list page id.
		assertTrue(line, line.startsWith("id=" + deployID + "\tcmd=6\tparam=ParamDeployListPage\tuser=0\tgroup=ALL") && line.endsWith("contents=[9101]"));
		// the proxy has recorded the deploy done; an unknown one is waited for in vain
		assertEquals("DEPLOYED", result(page("act=wait&DEPLOY_ID=" + deployID)));
		// Id 0 was never deployed.
		assertEquals("NOT_DEPLOYED", result(page("act=wait&DEPLOY_ID=0")));

		// an unknown list page builds nothing and asks for no deploy
		String before = proxyLog();
		// An unknown list page returns -1.
		assertEquals("DEPLOY_ID -1", result(page("act=deploy&CATEGORY_ID=9101&LIST_PAGE_ID=9199")));
		// The whole log is unchanged, so no deploy request was sent.
		assertEquals(before, proxyLog());
	}

	@Test
	public void aConditionOfAListAndAnExtensionPartAppliesBoth() throws Exception {
		// CONDITION is backquoted because it is a reserved word in MySQL. The value's content part
		// and extension part are separated by the escape character.
		sql("UPDATE WCM_LIST_PAGE SET `CONDITION`=? WHERE LIST_PAGE_ID=9101", "C.CONTENT_ID > 9109\u001bATTRIBUTE = 'ME_TITLE'");
		// Only the written file is checked, not the deploy id.
		result(page("act=deploy&CATEGORY_ID=9101&LIST_PAGE_ID=9101"));
		String html = new String(Files.readAllBytes(PAGE.toPath()), "UTF-8").replaceAll(">\\s+<", "><");
		// the on-top content, then only the three contents past 9109 that have the attribute
		assertTrue(html, html.contains(":9112:title 9112</li>") && html.contains(":9110:title 9110</li></ul>"));
		// The pinned row plus 9112, 9111 and 9110 make four li.
		assertEquals(4, html.split("<li").length - 1);
	}

	@Test
	public void aChangedContentRebuildsTheFileListPagesOfItsCategory() throws Exception {
		// Both contents are in category 9101, whose only file list page is 9101, so a single
		// deploy covers them.
		String deployID = result(page("act=deploycontents&CONTENT_ID=9105&CONTENT_ID=9106")).replace("DEPLOY_ID ", "");
		assertTrue(PAGE.exists());
		String line = proxyLine(deployID);
		// only list page 9101 is a file (FILE_TYPE Y) of that category
		assertTrue(line, line.contains("\tcmd=6\tparam=ParamDeployListPage") && line.endsWith("contents=[9101]"));

		// An unknown content has no category with list pages, so there is nothing to deploy.
		assertEquals("DEPLOY_ID -1", result(page("act=deploycontents&CONTENT_ID=9199")));
	}

	@Test
	public void listsListPagesAndTheTestServerTheyAreSeenOn() throws Exception {
		String all = page("act=list");
		// The row shows list page id, name, category id and category name.
		assertTrue(all.contains("<td>9101</td><td>it_list</td><td>9101</td><td>it news</td>"));
		// notrelated lists list pages of other categories: 9103 belongs to 9102, so it appears and
		// 9101 does not.
		String others = page("act=notrelated&CATEGORY_ID=9101");
		assertTrue(others.contains("<td>9103</td>") && !others.contains("<td>9101</td>"));
		// Category 9101 has list pages 9101 and 9102 in id order. START=2 and END=2 select
		// positions 2 through 2, which is 9102 alone.
		String rows = page("act=rows&CATEGORY_ID=9101&START=2&END=2&ORDERBY=ORDER+BY+LIST_PAGE_ID");
		assertTrue(rows, rows.contains("data-size=\"1\"") && rows.contains("<td>9102</td><td>it_list_b</td>"));

		// Before any server is seeded, the URL result is the text null.
		assertEquals("null", result(page("act=url&CATEGORY_ID=9101")));
		sql("INSERT INTO WCM_SERVER (SERVER_ID, SITE_ID, SERVER_NAME, SERVER_GROUP, IP, PORT, STATUS) VALUES (9101, 9101, 'it test', 'TEST', 'preview.test', '8081', 'A')");
		sql("INSERT INTO WCM_FOLDER_MAP (FOLDER_MAP_ID, CATEGORY_ID, ENTRY_TEMPLATE_ID, SERVER_ID, TARGET_PATH) VALUES (9101, 9101, 9101, 9101, 'news/list')");
		// The URL is built from the TEST server's IP and PORT plus the folder map's TARGET_PATH,
		// with a trailing slash.
		assertEquals("http://preview.test:8081/news/list/", result(page("act=url&CATEGORY_ID=9101")));
		// Category 9102 has no folder map, so it gets no preview URL.
		assertFalse(page("act=url&CATEGORY_ID=9102").contains("preview.test"));

		// a list page's condition in parts: content conditions joined by AND, extension conditions (after 0x1B) by OR
		String condition = java.net.URLEncoder.encode("C.COUNT > 1 AND C.KEYWORD = 'x'\u001bATTRIBUTE = 'ME_A' OR ATTRIBUTE = 'ME_B'", "UTF-8");
		// The pieces keep their surrounding spaces, so "C.COUNT > 1 " and " C.KEYWORD = 'x'" join
		// with ", " into " ,  ". The > comes back escaped as &gt; in the page.
		assertEquals("[C.COUNT &gt; 1 ,  C.KEYWORD = 'x', ATTRIBUTE = 'ME_A' ,  ATTRIBUTE = 'ME_B']", result(page("act=condition&CONDITION=" + condition)));
	}
}
