/*
 * Checks the site and category tree that command 301001 returns for user 9311, whose rights all
 * come from group 9311. The class data gives site 9311 a chain News, Sports, Soccer, each granted
 * to the group, and site 9312 a category Hidden with no grant. tree sends one request with the
 * given sub-command and returns the result code, a colon and the tree text. Sub-command 1 gives
 * the full tree, 2 the sites only, 3 one site's categories, and 4 one category's subtree.
 */
package elletia.beans.net.maxpage.action;

import static elletia.ItSupport.sql;
import static elletia.beans.net.DesktopClient.buffer;
import static elletia.beans.net.DesktopClient.map;
import static elletia.beans.net.DesktopClient.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import elletia.fw.net.CHiSocket;

/** The page editor's site/category tree (command 301001) for a user who reaches sites and categories through a group. */
public class CHierachyOperationIT {
	/**
	 * Runs once for the class; it deletes first so a repeated run can insert the same ids.
	 */
	@BeforeClass
	public static void data() throws Exception {
		sql("DELETE FROM WCM_USER WHERE USER_ID=9311");
		sql("DELETE FROM WCM_GROUP_USER WHERE GROUP_ID=9311");
		sql("DELETE FROM WCM_SITE WHERE SITE_ID IN (9311, 9312)");
		sql("DELETE FROM WCM_CATEGORY WHERE CATEGORY_ID BETWEEN 9311 AND 9314");
		sql("DELETE FROM WCM_ACCESS_CONTROL WHERE ACCESS_CONTROL_ID BETWEEN 9311 AND 9314");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, NAME, USER_TYPE, STATUS) VALUES (9311, 'it_tree', 'Tree', 'AUTHOR', 'A')");
		sql("INSERT INTO WCM_GROUP_USER (GROUP_ID, USER_ID) VALUES (9311, 9311)");
		sql("INSERT INTO WCM_SITE (SITE_ID, SITE_NUMBER, NAME, STATUS) VALUES (9311, 9311, 'IT Site', 'A'), (9312, 9312, 'IT Other', 'A')");
		sql("INSERT INTO WCM_CATEGORY (CATEGORY_ID, PARENT_ID, SITE_ID, NAME, FULL_PATH, FOLDER_TYPE, SEQUENCE, STATUS) VALUES "
				+ "(9311, 0, 9311, 'News', '/news', 'P', 1, 'A'), (9312, 9311, 9311, 'Sports', '/news/sports', 'P', 1, 'A'), "
				+ "(9313, 9312, 9311, 'Soccer', '/news/sports/soccer', 'P', 1, 'A'), (9314, 0, 9312, 'Hidden', '/hidden', 'P', 1, 'A')");
		// Grants name the group with USER_ID 0; site 9312 and category 9314 get none, which makes
		// them foreign to the user.
		sql("INSERT INTO WCM_ACCESS_CONTROL (ACCESS_CONTROL_ID, DATA_ID, DATA_TYPE, GROUP_ID, USER_ID, ACCESS_TYPE) VALUES "
				+ "(9311, 9311, 'SITE', 9311, 0, 'WRITE'), (9312, 9311, 'CATEGORY', 9311, 0, 'WRITE'), "
				+ "(9313, 9312, 'CATEGORY', 9311, 0, 'WRITE'), (9314, 9313, 'CATEGORY', 9311, 0, 'WRITE')");
	}

	static String tree(int sub, String... keyValues) throws Exception {
		CHiSocket socket = request(301001, sub, map(keyValues));
		String sml = buffer(socket);
		return socket.getProperty().m_nResultCode + ":" + sml;
	}

	@Test
	public void userGetsTheTreeOfHisSitesAndCategories() throws Exception {
		String sml = tree(1, "USER_ID", "9311");
		// [^>]* skips the category attributes that the test does not pin.
		assertTrue(sml, sml.matches("0:<ROOT NAME=\"Elletia 5.0 \"><SITE NAME=\"IT Site\" ID=\"9311\" >"
				+ "<CATEGORY NAME=\"News\" ID=\"9311\" PARENT=\"0\" SITE=\"9311\" [^>]*>"
				+ "<CATEGORY NAME=\"Sports\" ID=\"9312\" PARENT=\"9311\" [^>]*>"
				+ "<CATEGORY NAME=\"Soccer\" ID=\"9313\" PARENT=\"9312\" [^>]*></CATEGORY></CATEGORY></CATEGORY></SITE></ROOT>"));
	}

	@Test
	public void sitesOnlyOneSiteAndOneCategorySubtree() throws Exception {
		// The sites-only answer has no space after the root's name and has a CRLF before the site,
		// unlike the other sub-commands.
		assertEquals("0:<ROOT NAME=\"Elletia 5.0\">\r\n<SITE NAME=\"IT Site\" ID=\"9311\" ></SITE></ROOT>", tree(2, "USER_ID", "9311"));
		String site = tree(3, "USER_ID", "9311", "SEL_NODE_ID", "9311");
		assertTrue(site, site.startsWith("0:<ROOT NAME=\"Elletia 5.0 \"><SITE NAME=\"IT Site\" ID=\"9311\" ><CATEGORY NAME=\"News\""));
		String category = tree(4, "USER_ID", "9311", "SEL_NODE_ID", "9311");
		assertTrue(category, category.matches("0:<ROOT NAME=\"Elletia 5.0 \"><CATEGORY NAME=\"News\" ID=\"9311\" PARENT=\"0\" [^>]*>"
				+ "<CATEGORY NAME=\"Sports\" ID=\"9312\" PARENT=\"9311\" [^>]*>"
				+ "<CATEGORY NAME=\"Soccer\" ID=\"9313\" PARENT=\"9312\" [^>]*></CATEGORY></CATEGORY></CATEGORY></ROOT>"));
		// Hidden has no grant, so it never appears even in the full tree.
		assertFalse(tree(1, "USER_ID", "9311").contains("Hidden"));
	}

	@Test
	public void missingOrForeignNodesAreRefused() throws Exception {
		// Sub-command 3 without SEL_NODE_ID answers 102, sub-command 4 on node 0 answers 105, and
		// a site without a grant answers 401.
		assertEquals("102:", tree(3, "USER_ID", "9311"));
		assertEquals("105:", tree(4, "USER_ID", "9311", "SEL_NODE_ID", "0"));
		assertEquals("401:", tree(3, "USER_ID", "9311", "SEL_NODE_ID", "9312"));
	}

	@Test
	public void aCategoryOfAnotherSiteIsRefused() throws Exception {
		// 9314 sits under site 9312, which the user has no grant for, so its subtree is refused
		// with 401 too.
		assertEquals("401:", tree(4, "USER_ID", "9311", "SEL_NODE_ID", "9314"));
	}
}
