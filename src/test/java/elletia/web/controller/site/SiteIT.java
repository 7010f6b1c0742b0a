/*
 * Integration tests of the site page. The tests cover what creating a site adds (its status, its
 * default deploy row, a write grant for the creator's group), what disabling marks, and what
 * deleting removes. Before each test, cleanUp deletes rows named with the it5s- prefix, children
 * before parents. It then recreates an author user in group 9511, a file type, and a
 * DELETE_CONTENT policy when none is active.
 */
package elletia.web.controller.site;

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

/** Manage sites through /cms/site/Site.jsp: creation with its deploy row and grants, disable, delete. */
public class SiteIT {
	static final String PAGE = "/cms/site/Site.jsp";

	/**
	 * Unlike ServerIT's version, \w stops at a dash, so only a single id is read.
	 */
	static String value(String html, String key) {
		Matcher m = Pattern.compile(key + "=(\\w+)").matcher(html);
		return m.find() ? m.group(1) : null;
	}

	/**
	 * Inserts an active site and returns its SITE_ID.
	 */
	static String site(String name) throws Exception {
		return value(post(PAGE, "act=insert&STATUS=A&NAME=" + name), "SITE_ID");
	}

	@Before
	public void cleanUp() throws Exception {
		loginAsSuperAdmin();
		// Category grants go first, then site grants and other site children, folder maps before
		// their servers, and the sites last.
		sql("DELETE FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE='CATEGORY' AND DATA_ID IN (SELECT CATEGORY_ID FROM WCM_CATEGORY WHERE NAME LIKE 'it5s-%')");
		String sites = "(SELECT SITE_ID FROM WCM_SITE WHERE NAME LIKE 'it5s-%')";
		sql("DELETE FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE='SITE' AND DATA_ID IN " + sites);
		sql("DELETE FROM WCM_SITE_FILE_DEPLOY WHERE SITE_ID IN " + sites);
		sql("DELETE FROM WCM_FOLDER_MAP_SITE WHERE SITE_ID IN " + sites);
		sql("DELETE FROM WCM_FOLDER_MAP WHERE SERVER_ID IN (SELECT SERVER_ID FROM WCM_SERVER WHERE SERVER_NAME LIKE 'it5s-%')");
		sql("DELETE FROM WCM_SERVER WHERE SERVER_NAME LIKE 'it5s-%'");
		sql("DELETE FROM WCM_CATEGORY WHERE NAME LIKE 'it5s-%'");
		sql("DELETE FROM WCM_SITE WHERE NAME LIKE 'it5s-%'");
		sql("DELETE FROM WCM_USER WHERE USER_ID=9501");
		sql("DELETE FROM WCM_GROUP_USER WHERE USER_ID=9501");
		sql("DELETE FROM WCM_FILE_TYPE WHERE FILE_TYPE_ID=9551");
		// The author belongs to group 9511, so grants made for this user's groups can be checked
		// by that id.
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9501, 'it5_author', 'c2VjcmV0', 'IT5', 'AUTHOR', 'A')");
		sql("INSERT INTO WCM_GROUP_USER (GROUP_ID, USER_ID) VALUES (9511, 9501)");
		sql("INSERT INTO WCM_FILE_TYPE (FILE_TYPE_ID, FILE_TYPE, VERSION_LEVEL) VALUES (9551, 'IT5', '0')");
		sql("DELETE FROM WCM_SYSTEM_POLICY WHERE SYSTEM_POLICY_ID=9501");
		// Inserts the policy only when no active DELETE_CONTENT policy exists, so one is present
		// for the delete test either way.
		sql("INSERT INTO WCM_SYSTEM_POLICY (SYSTEM_POLICY_ID, POLICY_TYPE, POLICY_LEVEL, IS_POLICY) SELECT 9501, 'DELETE_CONTENT', 'ALL', 'Y' FROM DUAL"
				+ " WHERE NOT EXISTS (SELECT 1 FROM WCM_SYSTEM_POLICY WHERE POLICY_TYPE='DELETE_CONTENT' AND IS_POLICY='Y')");
	}

	@Test
	public void creatorsGroupsGetWriteOnTheNewSiteBesideItsDefaultDeployRow() throws Exception {
		post("/index.jsp", "act=logout");
		// Logging in as the author makes that user the creator of the site.
		assertTrue(post("/index.jsp", "act=login&LOGIN_ID=it5_author&PASSWORD=secret").contains("LOGIN_OK"));
		String siteID = site("it5s-a");
		assertEquals(Arrays.asList("A"), column("SELECT STATUS FROM WCM_SITE WHERE SITE_ID=? AND NAME='it5s-a'", siteID));
		assertEquals(Arrays.asList("S L / A"), column("SELECT CONCAT_WS(' ', DEPLOY_TYPE, FOLDER_TYPE, FILE_PATH, STATUS) FROM WCM_SITE_FILE_DEPLOY WHERE SITE_ID=?", siteID));
		// The grant goes to the author's group 9511 with user id 0, not to the user personally.
		assertEquals(Arrays.asList("9511 WRITE 0"),
				column("SELECT CONCAT_WS(' ', GROUP_ID, ACCESS_TYPE, USER_ID) FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE='SITE' AND DATA_ID=?", siteID));
		// The new site appears in the accessible list of the user who made it.
		assertTrue(post(PAGE, "act=accessible").contains("<td>it5s-a</td>"));
	}

	@Test
	public void disableKeepsTheSiteAsDAndDisablesItsCategoriesAndFolderRules() throws Exception {
		String siteID = site("it5s-b");
		String categoryID = value(post("/cms/category/Category.jsp", "act=insert&NAME=it5s-cat&PARENT_ID=0&FOLDER_TYPE=L&SITE_ID=" + siteID), "CATEGORY_ID");
		// Adds a folder rule so that disable has one to mark.
		post("/cms/site/SiteFileDeploy.jsp", "act=folderInsert&SITE_ID=" + siteID + "&DEPLOY_TYPE=S&FILE_TYPE_CNT=1&FILE_TYPE_ID=9551&FOLDER_TYPE=L&FILE_PATH=img");

		// Disable keeps the rows and marks the site, its category and its folder rule with status
		// D, while the deploy row made with the site is removed.
		post(PAGE, "act=disable&SITE_ID=" + siteID);
		assertEquals(Arrays.asList("D"), column("SELECT STATUS FROM WCM_SITE WHERE SITE_ID=?", siteID));
		assertEquals(Arrays.asList("D"), column("SELECT STATUS FROM WCM_CATEGORY WHERE CATEGORY_ID=?", categoryID));
		assertEquals(Arrays.asList("D"), column("SELECT STATUS FROM WCM_FOLDER_MAP_SITE WHERE SITE_ID=?", siteID));
		assertEquals(Collections.emptyList(), column("SELECT SITE_ID FROM WCM_SITE_FILE_DEPLOY WHERE SITE_ID=?", siteID));
	}

	@Test
	public void deleteTakesServersWithTheirFolderMapsAndTheGrantsAlong() throws Exception {
		post("/index.jsp", "act=logout");
		// Logs in as the author again, so the site gets the author's group grant that the delete
		// must remove.
		post("/index.jsp", "act=login&LOGIN_ID=it5_author&PASSWORD=secret");
		String siteID = site("it5s-c");
		String serverID = value(post("/cms/server/Server.jsp", "act=insert&STATUS=A&SERVER_NAME=it5s-web&SERVER_TYPE=WEB&SERVER_GROUP=REAL&SITE_ID=" + siteID), "SERVER_ID");
		String categoryID = value(post("/cms/category/Category.jsp", "act=insert&NAME=it5s-cat&PARENT_ID=0&FOLDER_TYPE=L&SITE_ID=" + siteID), "CATEGORY_ID");
		post("/cms/category/FolderMap.jsp", "act=insert&ENTRY_TEMPLATE_ID=1&TARGET_PATH=/news&CATEGORY_ID=" + categoryID + "&SERVER_ID=" + serverID);

		// Delete removes the site, its server with that server's folder maps, and the site grants;
		// the category stays, marked D.
		post(PAGE, "act=delete&SITE_ID=" + siteID);
		assertEquals(Collections.emptyList(), column("SELECT SITE_ID FROM WCM_SITE WHERE SITE_ID=?", siteID));
		assertEquals(Collections.emptyList(), column("SELECT SERVER_ID FROM WCM_SERVER WHERE SERVER_ID=?", serverID));
		assertEquals(Collections.emptyList(), column("SELECT FOLDER_MAP_ID FROM WCM_FOLDER_MAP WHERE SERVER_ID=?", serverID));
		assertEquals(Collections.emptyList(), column("SELECT DATA_ID FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE='SITE' AND DATA_ID=?", siteID));
		assertEquals(Arrays.asList("D"), column("SELECT STATUS FROM WCM_CATEGORY WHERE CATEGORY_ID=?", categoryID));
	}
}
