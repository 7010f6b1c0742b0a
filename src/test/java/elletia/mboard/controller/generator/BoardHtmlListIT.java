/*
 * Tests generated list pages for a community. A list definition names a template and a query, and
 * build returns the XML made from them. deploy writes the HTML that the XSL template makes of that
 * XML under work/listpage and sends a publish command, whose record lands in
 * work/deploy-proxy.log. setUp clears list rows, communities and templates left by earlier runs,
 * in that order, then creates a community and an XSL template whose id the insert helper uses.
 */
package elletia.mboard.controller.generator;

import static elletia.ItSupport.column;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.mboard.BoardPages.*;
import static elletia.mboard.controller.template.BoardTemplateCheckIT.dropTemplates;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/** The HTML list page of a community through /cms/board/htmlList.jsp: its XML, the page the template makes of it, the publish request. */
public class BoardHtmlListIT {
	static final String PAGE = "/cms/board/htmlList.jsp";
	/**
	 * The stylesheet prints BOARD_TITLE and COMMUNITY_ID in an h1 and one paragraph per LIST
	 * entry's TITLE, so the written page can be compared as plain text.
	 */
	static final String XSL = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:template match=\"/\">"
			+ "<h1 id=\"t\"><xsl:value-of select=\"BOARD/BOARD_TITLE\"/>/<xsl:value-of select=\"BOARD/COMMUNITY_ID\"/></h1>"
			+ "<xsl:for-each select=\"BOARD/LIST\"><p><xsl:value-of select=\"TITLE\"/></p></xsl:for-each></xsl:template></xsl:stylesheet>";
	String community, template;

	@Before
	public void setUp() throws Exception {
		loginAsSuperAdmin();
		for (String old : column("SELECT COMMUNITY_ID FROM WCM_COMMUNITY WHERE COMMUNITY_NAME LIKE 'it9182%'")) {
			// List rows are removed by community id before dropCommunities removes the
			// communities.
			sql("DELETE FROM WCM_BOARD_HTML_LIST WHERE COMMUNITY_ID = ?", old);
		}
		dropCommunities("it9182");
		dropTemplates("it9182");
		community = createCommunity("BOARD", "it9182 news");
		post("/cms/board/template.jsp", "act=write&PRESENTATION_TYPE=it9182list&TEXT=" + enc(XSL));
		template = value("SELECT BOARD_TEMPLATE_ID FROM WCM_BOARD_TEMPLATE WHERE PRESENTATION_TYPE = 'it9182list'");
	}

	String insert(String name) throws Exception {
		// LIST_COUNT is 5 and the query selects the community's active posts, newest first; the
		// new id is cut from the BOARD_HTML_LIST_ID=n text.
		return post(PAGE, "act=insert&COMMUNITY_ID=" + community + "&BOARD_TEMPLATE_ID=" + template + "&NAME=" + enc(name) + "&LIST_COUNT=5&NOTIFY_VALUE=Y&SELECT_QUERY="
				+ enc("SELECT * FROM WCM_BOARD_" + community + " WHERE DBSTS = 'A' ORDER BY BOARD_ID DESC")).replaceAll("(?s).*BOARD_HTML_LIST_ID=(\\d+).*", "$1");
	}

	@Test
	public void listPageIsBuiltWrittenAndSentToThePublisher() throws Exception {
		for (String title : new String[] { "first", "second" })
			post("/board/board/Board.jsp", "communityKey=" + community + "&act=WRITE&TITLE=it9182+" + title + "&CONTENTS=x");
		String list = insert("it9182 latest");
		String built = post(PAGE, "act=build&COMMUNITY_ID=" + community + "&BOARD_HTML_LIST_ID=" + list);
		// build returns the XML escaped into the page, so its tags appear as &lt; and &gt;.
		assertTrue(built.contains("&lt;BOARD_TITLE&gt;it9182 latest&lt;/BOARD_TITLE&gt;") && built.contains("&lt;COMMUNITY_ID&gt;" + community + "&lt;/COMMUNITY_ID&gt;"));

		String answer = post(PAGE, "act=deploy&COMMUNITY_ID=" + community + "&BOARD_HTML_LIST_ID=" + list);
		// DEPLOY carries a number that may be negative, and a deploy that works is expected to
		// return a positive one.
		assertTrue(answer, Long.parseLong(answer.replaceAll("(?s).*DEPLOY=(-?\\d+).*", "$1")) > 0);
		File page = new File("work/listpage/" + community + "/" + community + "_MainList_" + list + ".html");
		// The file name joins the community id, "_MainList_" and the list id, and the posts appear
		// newest first because the query orders by BOARD_ID DESC.
		assertTrue(new String(Files.readAllBytes(page.toPath()), "UTF-8").contains("<h1 id=\"t\">it9182 latest/" + community + "</h1><p>it9182 second</p><p>it9182 first</p>"));
		assertEquals("DEPLOY", value("SELECT DEPLOY_STATE FROM WCM_BOARD_HTML_LIST WHERE BOARD_HTML_LIST_ID = ?", list));
		String log = new String(Files.readAllBytes(new File("work/deploy-proxy.log").toPath()), "UTF-8");
		// The log line shows command 9 with the list id as its only content.
		assertTrue(log.contains("cmd=9\tparam=ParamDeployBoardHtmlList\tuser=0\tgroup=ALL\tservers=null\tcontents=[" + list + "]"));

		// an unknown list is not built nor sent
		assertTrue(post(PAGE, "act=deploy&COMMUNITY_ID=" + community + "&BOARD_HTML_LIST_ID=9182999").contains("DEPLOY=-1"));
		assertFalse(new File("work/listpage/" + community + "/" + community + "_MainList_9182999.html").exists());
	}

	@Test
	public void listsOfACommunityPageAndGo() throws Exception {
		String first = insert("it9182 one");
		String second = insert("it9182 two");
		String third = insert("it9182 three");
		// Three lists at two per page leave one on page 2, and that one is the first inserted.
		String secondPage = post(PAGE, "COMMUNITY_ID=" + community + "&CURPAGE=2&PERPAGE=2");
		assertTrue(secondPage.contains("count=3") && secondPage.contains("data-size=\"1\"") && secondPage.contains("<td>" + first + "</td>"));
		assertTrue(post(PAGE, "act=all").contains("<td>" + third + "</td>"));
		// Deleting by BOARD_HTML_LIST_ID removes one list, and deleting by COMMUNITY_ID removes
		// all that community's lists.
		post(PAGE, "act=delete&BOARD_HTML_LIST_ID=" + second);
		assertTrue(post(PAGE, "COMMUNITY_ID=" + community).contains("count=2"));
		post(PAGE, "act=delete&COMMUNITY_ID=" + community);
		assertTrue(post(PAGE, "COMMUNITY_ID=" + community).contains("count=0"));
	}
}
