/*
 * Integration tests that log in as the super admin, rebuild a fixture, post rights to the access
 * page and read the WCM_ACCESS_CONTROL rows back by SQL. setUp first deletes whatever an earlier
 * run left for user and group 9174 and the it9174 names, then inserts them again, so each test
 * starts from the same rows. It then creates a site with a two-level category chain and a main
 * menu with a two-level sub-menu chain, scraping each new id from the response page with id().
 * rights() folds the rows of one data item into one sorted string, so each check is a single
 * string comparison.
 */
package elletia.mboard.controller.access;

import static elletia.ItSupport.column;
import static elletia.ItSupport.login;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.mboard.BoardPages.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * Rights on board sites, categories and menus through /cms/board/access.jsp, seen by a member of the group
 * in the site, category and menu trees.
 */
public class AccessIT {
	static final String PAGE = "/cms/board/access.jsp";
	/**
	 * Ids filled by setUp: top is the root category of site and sub sits under it; subMenu is the
	 * root sub-menu of main and leafMenu sits under it.
	 */
	String site, top, sub, main, subMenu, leafMenu;

	/**
	 * The leading greedy .* makes the last KEY=digits in the page win, and (?s) lets it span
	 * lines, so "a SITE_ID=3 b SITE_ID=42" gives "42"; with no match the whole page comes back
	 * unchanged.
	 */
	static String id(String page, String key) {
		return page.replaceAll("(?s).*" + key + "=(\\d+).*", "$1");
	}

	@Before
	public void setUp() throws Exception {
		// The inserts in setUp and the rights updates in the tests are posted from this session.
		loginAsSuperAdmin();
		// Rights of the fixture go first; for each old site its categories are deleted before the
		// site row.
		sql("DELETE FROM WCM_ACCESS_CONTROL WHERE GROUP_ID = 9174 OR USER_ID = 9174");
		for (String old : column("SELECT SITE_ID FROM WCM_BOARD_SITE WHERE NAME LIKE 'it9174%'")) {
			sql("DELETE FROM WCM_BOARD_CATEGORY WHERE SITE_ID = ?", old);
			sql("DELETE FROM WCM_BOARD_SITE WHERE SITE_ID = ?", old);
		}
		sql("DELETE FROM WCM_BOARD_SUB_MENU WHERE SUB_MENU_NAME LIKE 'it9174%'");
		sql("DELETE FROM WCM_BOARD_MAIN_MENU WHERE MAIN_MENU_NAME LIKE 'it9174%'");
		// The group-user link is removed before the group and user rows it joins.
		sql("DELETE FROM WCM_GROUP_USER WHERE GROUP_ID = 9174 OR USER_ID = 9174");
		sql("DELETE FROM WCM_GROUP WHERE GROUP_ID = 9174");
		sql("DELETE FROM WCM_USER WHERE USER_ID = 9174");
		// User and group share the id 9174, so a right can show 9174 in either the GROUP_ID or the
		// USER_ID column.
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9174, 'it9174', 'c2VjcmV0', 'it9174 member', 'AUTHOR', 'A')");
		sql("INSERT INTO WCM_GROUP (GROUP_ID, PARENT_ID, NAME, STATUS) VALUES (9174, 0, 'it9174 editors', 'A')");
		sql("INSERT INTO WCM_GROUP_USER (GROUP_ID, USER_ID) VALUES (9174, 9174)");

		site = id(post("/cms/board/site.jsp", "act=insert&NAME=it9174site"), "SITE_ID");
		// PARENT_ID=0 makes top a root category; sub takes top's id as its parent, and both need
		// the site id from the line above.
		top = id(post("/cms/board/category.jsp", "act=insert&NAME=it9174top&PARENT_ID=0&FOLDER_TYPE=F&SITE_ID=" + site), "CATEGORY_ID");
		sub = id(post("/cms/board/category.jsp", "act=insert&NAME=it9174sub&FOLDER_TYPE=F&PARENT_ID=" + top + "&SITE_ID=" + site), "CATEGORY_ID");
		main = id(post("/cms/board/menu.jsp", "act=insertMain&MAIN_MENU_NAME=it9174main"), "MAIN_ID");
		// subMenu is a root entry under main (PARENT_ID=0) and leafMenu hangs under subMenu,
		// giving a three-level chain.
		subMenu = id(post("/cms/board/menu.jsp", "act=insertSub&PARENT_ID=0&SUB_MENU_NAME=it9174sub&MAIN_ID=" + main), "SUB_ID");
		leafMenu = id(post("/cms/board/menu.jsp", "act=insertSub&SUB_MENU_NAME=it9174leaf&MAIN_ID=" + main + "&PARENT_ID=" + subMenu), "SUB_ID");
	}

	String rights(String type, String id) throws Exception {
		// ACCESS_TYPE:GROUP_ID:USER_ID per row, comma-joined in ACCESS_TYPE order, so READ and
		// VIEW for group 9174 give "READ:9174:0,VIEW:9174:0".
		return value("SELECT GROUP_CONCAT(CONCAT(ACCESS_TYPE, ':', GROUP_ID, ':', USER_ID) ORDER BY ACCESS_TYPE) FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE = ? AND DATA_ID = ?", type, id);
	}

	@Test
	public void categoryRightReachesItsParentsAndTheMemberSeesTheTrees() throws Exception {
		// RANGE=C on the child category; the checks below show the same rows copied to top and to
		// the site.
		post(PAGE, "act=update&DATA_TYPE=BOARD_CATEGORY&RANGE=C&READ_GROUP=9174&VIEW_GROUP=9174&DATA_ID=" + sub);
		assertEquals("READ:9174:0,VIEW:9174:0", rights("BOARD_CATEGORY", sub));
		assertEquals("READ:9174:0,VIEW:9174:0", rights("BOARD_CATEGORY", top));
		assertEquals("READ:9174:0,VIEW:9174:0", rights("BOARD_SITE", site));
		assertTrue(post(PAGE, "act=groups&ACCESS_TYPE=READ&CATEGORY_ID=" + sub).contains("<td>it9174 editors</td>"));

		// For a menu the READ_GROUP value lands in USER_ID with GROUP_ID 0, as "READ:0:9174"
		// shows, and the copy reaches subMenu and main above the leaf.
		post(PAGE, "act=update&DATA_TYPE=BOARD_SUB_MENU&RANGE=C&READ_GROUP=9174&DATA_ID=" + leafMenu);
		assertEquals("READ:0:9174", rights("BOARD_SUB_MENU", subMenu));
		assertEquals("READ:0:9174", rights("BOARD_MAIN_MENU", main));
		assertTrue(post(PAGE, "act=users&DATA_TYPE=BOARD_SUB_MENU&DATA_ID=" + leafMenu).contains("<td>it9174</td>"));

		// From here on pages are seen by the member, who holds rights only through the group and
		// user rows above.
		login("it9174", "secret");
		assertTrue(post("/cms/board/site.jsp", "act=accessible").contains("<td>it9174site</td>"));
		assertTrue(post("/cms/board/category.jsp", "act=sites").contains("<td>it9174site</td>"));
		String tree = post("/cms/board/category.jsp", "act=tree");
		assertTrue(tree.contains("<td>it9174top</td>") && tree.contains("<td>it9174sub</td>"));
		// An empty body lists the menu tree the member may see.
		String menus = post("/cms/board/menu.jsp", "");
		assertTrue(menus.contains("<td>it9174main</td>") && menus.contains("<td>it9174leaf</td>"));
	}

	@Test
	public void siteRangeReplacesTheRightsOfEveryCategory() throws Exception {
		// A WRITE right set on sub first, so the site update below must be seen to drop it.
		post(PAGE, "act=update&DATA_TYPE=BOARD_CATEGORY&RANGE=C&WRITE_GROUP=9174&DATA_ID=" + sub);
		// RANGE=R on the site leaves only READ on the site and on both categories, with no WRITE
		// left on sub.
		post(PAGE, "act=update&DATA_TYPE=BOARD_SITE&RANGE=R&READ_GROUP=9174&DATA_ID=" + site);
		assertEquals("READ:9174:0", rights("BOARD_SITE", site));
		assertEquals("READ:9174:0", rights("BOARD_CATEGORY", top));
		assertEquals("READ:9174:0", rights("BOARD_CATEGORY", sub));
		// without RANGE the update fails and nothing changes on a category
		assertTrue(post(PAGE, "act=update&DATA_TYPE=BOARD_CATEGORY&VIEW_GROUP=9174&DATA_ID=" + sub).contains("FAILED"));
		// The right set by the site update is still the only one on sub.
		assertEquals("READ:9174:0", rights("BOARD_CATEGORY", sub));
	}
}
