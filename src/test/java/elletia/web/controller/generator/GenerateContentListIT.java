/*
 * Tests the content list generator page. Before each test, it seeds a user and twelve contents in
 * category 9121, whose creation dates rise with their id, plus one text extension. It also adds
 * list page 9121 with five rows a page and writes the XSL for presentation 9121 under the work
 * directory. Each test requests the generator with query parameters and matches the transformed
 * HTML.
 */
package elletia.web.controller.generator;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/**
 * The content-list HTML of list page 9121 (not a file): /cms/generate/GenerateContentList.jsp?listID=9121 lists
 * category 9121's twelve contents, newest first, five a page, through the XSL file of presentation 9121.
 */
public class GenerateContentListIT {
	/**
	 * Each content is rendered as ROWNUM:CONTENT_ID:NAME:TEXT in an li. The pages paragraph shows
	 * TOTALPAGE, a slash, and then NUMBER=CURPAGE; for each page number.
	 */
	static final String XSL = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:output method=\"html\"/>"
			+ "<xsl:template match=\"/\"><ol><xsl:for-each select=\"CONTENT_LIST/LIST/CONTENT\"><li><xsl:value-of select=\"ROWNUM\"/>:"
			+ "<xsl:value-of select=\"CONTENT_ID\"/>:<xsl:value-of select=\"NAME\"/>:<xsl:value-of select=\"TEXT\"/></li></xsl:for-each></ol>"
			+ "<p id=\"pages\"><xsl:value-of select=\"CONTENT_LIST/PAGE/TOTALPAGE\"/>/<xsl:for-each select=\"CONTENT_LIST/PAGE/PAGENUMBER\">"
			+ "<xsl:value-of select=\"NUMBER\"/>=<xsl:value-of select=\"CURPAGE\"/>;</xsl:for-each></p></xsl:template></xsl:stylesheet>";

	static String list(String query) throws Exception {
		// Whitespace between tags is removed so the assertions can match the markup as one
		// unbroken string.
		return post("/cms/generate/GenerateContentList.jsp", query).replaceAll(">\\s+<", "><");
	}

	@Before
	public void twelveContentsAndAListPage() throws Exception {
		sql("DELETE FROM WCM_CONTENT_EXTENSION WHERE CONTENT_ID BETWEEN 9121 AND 9132");
		sql("DELETE FROM WCM_CONTENT WHERE CONTENT_ID BETWEEN 9121 AND 9132 OR CATEGORY_ID = 9121");
		sql("DELETE FROM WCM_USER WHERE USER_ID = 9121");
		sql("DELETE FROM WCM_LIST_PAGE WHERE LIST_PAGE_ID = 9121");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9121, 'it_clist', 'c2VjcmV0', 'IT clist', 'AUTHOR', 'A')");
		// The create day is id - 9120 + 10, so 9121 gets day 11 and 9132 gets day 22, making a
		// higher id newer. All update dates are equal.
		for (int id = 9121; id <= 9132; id++) {
			sql("INSERT INTO WCM_CONTENT (CONTENT_ID, CATEGORY_ID, NAME, CONTENT_STATE, VERSION, STATUS, COUNT, CREATE_USER_ID, CREATE_DATE,"
					+ " UPDATE_USER_ID, UPDATE_DATE) VALUES (?, 9121, ?, 'ACTIVE', '1.0', 'A', 0, 9121, ?, 9121, ?)",
					id, "item " + id, "2020-01-" + (id - 9120 + 10) + "-10-00-00", "2020-02-01-10-00-00");
		}
		// The extension value shows up in the TEXT slot of item 9125.
		sql("INSERT INTO WCM_CONTENT_EXTENSION (CONTENT_ID, ATTRIBUTE, VALUE) VALUES (9125, 'ME_text', 'daily text')");
		sql("INSERT INTO WCM_LIST_PAGE (LIST_PAGE_ID, CATEGORY_ID, PRESENTATION_TEMPLATE_ID, NAME, FILE_TYPE, LIST_COUNT, STATUS) VALUES (9121, 9121, 9121, 'it_clist', 'N', 5, 'A')");
		// The XSL file is named by the presentation template id, and its folder is created in case
		// it does not exist yet.
		File xsl = new File("work/presentation_template/9121");
		xsl.getParentFile().mkdirs();
		Files.write(xsl.toPath(), XSL.getBytes("UTF-8"));
		loginAsSuperAdmin();
	}

	@Test
	public void listsOnePageOfTheCategoryNewestFirstThroughTheXsl() throws Exception {
		// Newest first at five a page, page 1 holds ids 9132 to 9128. Page 2 holds 9127 to 9123,
		// with ROWNUM counting down from 7 to 3.
		String page2 = list("listID=9121&CURPAGE=2");
		assertTrue(page2, page2.contains("<ol><li>7:9127:item 9127:</li><li>6:9126:item 9126:</li><li>5:9125:item 9125:daily text</li>"
				+ "<li>4:9124:item 9124:</li><li>3:9123:item 9123:</li></ol>"));
		// TOTALPAGE carries 12, the row count rather than a page count. The numbers run 1 to 3,
		// since twelve rows at five a page make 3 pages, and only page 2 is current.
		assertTrue(page2, page2.contains("<p id=\"pages\">12/1=FALSE;2=TRUE;3=FALSE;</p>"));

		// no page asked for is the first; a keyword picks by the named column
		assertTrue(list("listID=9121").contains("<ol><li>12:9132:item 9132:</li>"));
		// Matching "item 913" on C.NAME finds 9130, 9131 and 9132, which is three rows on a single
		// page.
		String found = list("listID=9121&KEYWORD=item+913&CONDITION=C.NAME");
		assertTrue(found, found.contains("<ol><li>3:9132:item 9132:</li><li>2:9131:item 9131:</li><li>1:9130:item 9130:</li></ol><p id=\"pages\">3/1=TRUE;</p>"));
		// An unknown list id yields only the result paragraph.
		assertEquals("<p id=\"result\">NO_LIST_PAGE</p>", list("listID=9199").trim());
	}

	@Test
	public void anAmpersandInAKeywordOrADetailKeepsTheListWhole() throws Exception {
		// A raw ampersand goes into an extension value, yet page 2 still renders every row,
		// including 9125's text.
		sql("INSERT INTO WCM_CONTENT_EXTENSION (CONTENT_ID, ATTRIBUTE, VALUE) VALUES (9125, 'ME_saup', 'R&D')");
		assertTrue(list("listID=9121&CURPAGE=2").contains("<li>5:9125:item 9125:daily text</li>"));
		// %26 keeps R&D as one keyword parameter. No name contains it, so the list is empty rather
		// than failing.
		String found = list("listID=9121&KEYWORD=R%26D&CONDITION=C.NAME");
		assertTrue(found, found.contains("<ol></ol>"));
	}
}
