/*
 * Integration test of the server admin page. It creates a site, four servers of different types
 * and groups, and a category through the web pages. It then checks the group id list and the
 * per-category server list, and that deleting servers takes their folder maps along. Test rows
 * carry the it5v- name prefix; before each test cleanUp removes them, children before parents.
 */
package elletia.web.controller.server;

import static elletia.ItSupport.column;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/** Deploy target servers through /cms/server/Server.jsp. */
public class ServerIT {
	static final String PAGE = "/cms/server/Server.jsp";

	/**
	 * Returns the first KEY=value on the page, or null. Dashes are allowed so that a joined id
	 * list such as 12-14 comes back whole.
	 */
	static String value(String html, String key) {
		Matcher m = Pattern.compile(key + "=([\\w-]+)").matcher(html);
		return m.find() ? m.group(1) : null;
	}

	/**
	 * Inserts an active server and returns the SERVER_ID the page echoes.
	 */
	static String server(String siteID, String name, String type, String group) throws Exception {
		return value(post(PAGE, "act=insert&STATUS=A&SITE_ID=" + siteID + "&SERVER_NAME=" + name + "&SERVER_TYPE=" + type + "&SERVER_GROUP=" + group), "SERVER_ID");
	}

	@Before
	public void cleanUp() throws Exception {
		loginAsSuperAdmin();
		sql("DELETE FROM WCM_FOLDER_MAP WHERE SERVER_ID IN (SELECT SERVER_ID FROM WCM_SERVER WHERE SERVER_NAME LIKE 'it5v-%')");
		sql("DELETE FROM WCM_SERVER WHERE SERVER_NAME LIKE 'it5v-%'");
		sql("DELETE FROM WCM_CATEGORY WHERE NAME LIKE 'it5v-%'");
		sql("DELETE FROM WCM_SITE_FILE_DEPLOY WHERE SITE_ID IN (SELECT SITE_ID FROM WCM_SITE WHERE NAME LIKE 'it5v-%')");
		sql("DELETE FROM WCM_SITE WHERE NAME LIKE 'it5v-%'");
	}

	@Test
	public void serversAreListedByCategoryAndGroupAndDeletedWithTheirFolderMaps() throws Exception {
		String siteID = value(post("/cms/site/Site.jsp", "act=insert&STATUS=A&NAME=it5v-site"), "SITE_ID");
		String web = server(siteID, "it5v-web", "WEB", "REAL");
		String db = server(siteID, "it5v-db", "DB", "REAL");
		String was = server(siteID, "it5v-was", "WAS", "REAL");
		String test = server(siteID, "it5v-test", "WEB", "TEST");
		String categoryID = value(post("/cms/category/Category.jsp", "act=insert&NAME=it5v-cat&PARENT_ID=0&FOLDER_TYPE=L&SITE_ID=" + siteID), "CATEGORY_ID");

		// The REAL group holds web, db and was, yet only web and was are joined, so the db server
		// is left out of this list.
		assertEquals(web + "-" + was, value(post(PAGE, "act=groupServerIDs&SERVER_GROUP=REAL&SITE_ID=" + siteID), "SERVER_IDS"));
		// The category list for type WEB includes servers of both groups: web (REAL) and test
		// (TEST).
		String listed = post(PAGE, "act=categoryServers&SERVER_TYPE=WEB&CATEGORY_ID=" + categoryID);
		assertTrue(listed.contains("data-size=\"2\"") && listed.contains("<td>it5v-web</td>") && listed.contains("<td>it5v-test</td>"));
		// Category 0 yields NO_RESULT.
		assertTrue(post(PAGE, "act=categoryServers&CATEGORY_ID=0").contains("NO_RESULT"));

		post("/cms/category/FolderMap.jsp", "act=insert&ENTRY_TEMPLATE_ID=1&TARGET_PATH=/a&CATEGORY_ID=" + categoryID + "&SERVER_ID=" + web);
		post("/cms/category/FolderMap.jsp", "act=insert&ENTRY_TEMPLATE_ID=1&TARGET_PATH=/b&CATEGORY_ID=" + categoryID + "&SERVER_ID=" + test);
		// Repeating SERVER_ID deletes both servers, and their folder maps are removed with them,
		// leaving db and was.
		post(PAGE, "act=deleteList&SERVER_ID=" + web + "&SERVER_ID=" + test);
		assertEquals(Arrays.asList(db, was), column("SELECT SERVER_ID FROM WCM_SERVER WHERE SITE_ID=? ORDER BY SERVER_ID", siteID));
		assertEquals(Collections.emptyList(), column("SELECT FOLDER_MAP_ID FROM WCM_FOLDER_MAP WHERE CATEGORY_ID=?", categoryID));
	}
}
