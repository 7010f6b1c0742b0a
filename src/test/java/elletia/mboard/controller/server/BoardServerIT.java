/*
 * Tests the servers of site 9176: servers are added by group and type, listed as ids by group,
 * listed by category and type, and deleted by group or by id. The message helper pulls the text of
 * the p element with id message, which carries each action's answer.
 */
package elletia.mboard.controller.server;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.mboard.BoardPages.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Board servers of a site through /cms/board/server.jsp: the site's servers by group and type, and deletes. */
public class BoardServerIT {
	static final String PAGE = "/cms/board/server.jsp";

	static String message(String page) {
		// With no such element the pattern does not match and the whole page is returned.
		return page.replaceAll("(?s).*<p id=\"message\">([^<]*)</p>.*", "$1");
	}

	static String insert(String site, String group, String type) throws Exception {
		// The insert answers "SERVER_ID=n", and the prefix is dropped to leave the id.
		return message(post(PAGE, "act=insert&SITE_ID=" + site + "&SERVER_GROUP=" + group + "&SERVER_TYPE=" + type)).replace("SERVER_ID=", "");
	}

	@Test
	public void serversOfTheSiteByGroupAndType() throws Exception {
		loginAsSuperAdmin();
		sql("DELETE FROM WCM_BOARD_SERVER WHERE SITE_ID = 9176");
		sql("DELETE FROM WCM_BOARD_CATEGORY WHERE SITE_ID = 9176");
		// A category on site 9176 is needed for the ofCategory lookups.
		String category = post("/cms/board/category.jsp", "act=insert&NAME=it9176&PARENT_ID=0&SITE_ID=9176&FOLDER_TYPE=F").replaceAll("(?s).*CATEGORY_ID=(\\d+).*", "$1");
		String web = insert("9176", "REAL", "WEB");
		String db = insert("9176", "REAL", "DB");
		String was = insert("9176", "REAL", "WAS");
		String test = insert("9176", "TEST", "WEB");
		// The REAL group's ids join the WEB and WAS servers with '-' and leave out the DB server.
		assertEquals("SERVERS=" + web + "-" + was, message(post(PAGE, "act=ids&SITE_ID=9176&SERVER_GROUP=REAL")));
		// An unknown group gives SERVERS=null.
		assertEquals("SERVERS=null", message(post(PAGE, "act=ids&SITE_ID=9176&SERVER_GROUP=NONE")));
		// By category with type WEB, both the REAL and the TEST web servers count, so the size is
		// 2.
		String webs = post(PAGE, "act=ofCategory&CATEGORY_ID=" + category + "&SERVER_TYPE=WEB");
		assertTrue(webs.contains("data-size=\"2\"") && webs.contains("<td>" + test + "</td>"));
		// An unknown category answers NO_CATEGORY.
		assertEquals("NO_CATEGORY", message(post(PAGE, "act=ofCategory&CATEGORY_ID=9176999")));

		// Deleting by group takes the TEST server, and the repeated SERVER_ID delete takes web and
		// db, leaving only was.
		post(PAGE, "act=delete&SITE_ID=9176&SERVER_GROUP=TEST");
		post(PAGE, "act=delete&SERVER_ID=" + web + "&SERVER_ID=" + db);
		assertEquals(was, value("SELECT GROUP_CONCAT(SERVER_ID) FROM WCM_BOARD_SERVER WHERE SITE_ID = 9176"));
		// multiSite takes site:category:server triples; the expected answer lists each site once,
		// joins the test and real servers of S1 as T1-R1, and keeps C1 and C3 but not C2.
		assertEquals("SITES=[S1, S2] CATEGORIES=[C1, C3] SERVERS=[T1-R1, R2]",
				message(post(PAGE, "act=multiSite&TEST_SERVER=S1:C1:T1&REAL_SERVER=S1:C2:R1&REAL_SERVER=S2:C3:R2")));
	}
}
