/*
 * Seeds categories or sub menus, plus old grants, with SQL. It posts a grant as super admin, then
 * reads the stored grant rows back for each data item and access type. Grant lists are ids joined
 * by "|". RANGE R spreads a site's lists down to its active categories, while RANGE L keeps them
 * on the item. A category's or sub menu's list is also added upward.
 */
package elletia.web.controller.access;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Granting rights down the site/category tree and up the menu tree through /cms/access/AccessGrant.jsp. */
public class AccessGrantIT {
	/**
	 * GROUP_ID and USER_ID are summed because one of them is 0 in each row, which gives the
	 * holder's id either way. GROUP_CONCAT returns a sorted comma list such as "9451,9452", or
	 * null when no row matches.
	 */
	static String grants(String dataType, int dataID, String accessType) throws Exception {
		return value("SELECT GROUP_CONCAT(GROUP_ID + USER_ID ORDER BY GROUP_ID + USER_ID) FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE = ? AND DATA_ID = ? AND ACCESS_TYPE = ?",
				dataType, dataID, accessType);
	}

	@Test
	public void siteGrantIsInheritedByItsActiveCategories() throws Exception {
		sql("DELETE FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE IN ('SITE', 'CATEGORY') AND DATA_ID BETWEEN 9451 AND 9459");
		sql("DELETE FROM WCM_CATEGORY WHERE CATEGORY_ID BETWEEN 9451 AND 9459");
		// Category 9454 has status D, so the site's grants must not reach it.
		sql("INSERT INTO WCM_CATEGORY (CATEGORY_ID, PARENT_ID, SITE_ID, NAME, STATUS) VALUES (9451, 0, 9451, 'Top', 'A'), (9452, 9451, 9451, 'Sub', 'A'),"
				+ " (9453, 9452, 9451, 'Leaf', 'A'), (9454, 0, 9451, 'Gone', 'D')");
		// an old grant that the new lists replace
		sql("INSERT INTO WCM_ACCESS_CONTROL (ACCESS_CONTROL_ID, DATA_ID, DATA_TYPE, GROUP_ID, USER_ID, ACCESS_TYPE) VALUES (9459, 9453, 'CATEGORY', 9459, 0, 'WRITE')");
		loginAsSuperAdmin();
		// Write list: groups 9451 and 9452. Read list: group 9453. Both go onto the site and down
		// to every active category.
		post("/cms/access/AccessGrant.jsp", "act=grant&DATA_TYPE=SITE&DATA_ID=9451&WRITE_GROUP=9451|9452&READ_GROUP=9453&RANGE=R");

		assertEquals("9451,9452", grants("SITE", 9451, "WRITE"));
		// The old grant of group 9459 on category 9453 is gone, replaced by the site's write list.
		assertEquals("9451,9452", grants("CATEGORY", 9453, "WRITE"));
		assertEquals("9453", grants("CATEGORY", 9452, "READ"));
		assertNull(grants("CATEGORY", 9454, "WRITE"));
		// No VIEW list was posted, so no VIEW rows are made.
		assertNull(grants("CATEGORY", 9451, "VIEW"));

		// RANGE L: the site alone
		post("/cms/access/AccessGrant.jsp", "act=grant&DATA_TYPE=SITE&DATA_ID=9451&WRITE_GROUP=9452&RANGE=L");
		assertEquals("9452", grants("SITE", 9451, "WRITE"));
		// With RANGE L, category 9451 keeps the lists that the earlier R run gave it.
		assertEquals("9451,9452", grants("CATEGORY", 9451, "WRITE"));

		// a category's WRITE list is added as READ to the categories above it and to its site
		post("/cms/access/AccessGrant.jsp", "act=grant&DATA_TYPE=CATEGORY&DATA_ID=9453&WRITE_GROUP=9457&RANGE=L");
		assertEquals("9457", grants("CATEGORY", 9453, "WRITE"));
		// Category 9452 already held READ for 9453, so 9457 is added beside it rather than
		// replacing it.
		assertEquals("9453,9457", grants("CATEGORY", 9452, "READ"));
		assertEquals("9453,9457", grants("CATEGORY", 9451, "READ"));
		// The site itself also receives the category's write id as READ.
		assertEquals("9457", grants("SITE", 9451, "READ"));
	}

	@Test
	public void subMenuGrantIsAddedUpToItsMainMenu() throws Exception {
		sql("DELETE FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE IN ('MAIN_MENU', 'SUB_MENU') AND DATA_ID BETWEEN 9451 AND 9459");
		sql("DELETE FROM WCM_SUB_MENU WHERE SUB_ID BETWEEN 9451 AND 9459");
		sql("INSERT INTO WCM_SUB_MENU (SUB_ID, MAIN_ID, PARENT_ID, SUB_MENU_NAME, STATUS) VALUES (9451, 9451, 0, 'IT4A Sub', 'A'), (9452, 9451, 9451, 'IT4A SubSub', 'A')");
		// User 9455 already holds READ on the main menu. The check at the end shows that 9455 is
		// not added a second time.
		sql("INSERT INTO WCM_ACCESS_CONTROL (ACCESS_CONTROL_ID, DATA_ID, DATA_TYPE, GROUP_ID, USER_ID, ACCESS_TYPE) VALUES (9458, 9451, 'MAIN_MENU', 0, 9455, 'READ')");
		loginAsSuperAdmin();
		// a sub menu's READ list (user ids) replaces its own and is added to the menus above it
		post("/cms/access/AccessGrant.jsp", "act=grant&DATA_TYPE=SUB_MENU&DATA_ID=9452&READ_GROUP=9455|9456&RANGE=L");
		assertEquals("9455,9456", grants("SUB_MENU", 9452, "READ"));
		assertEquals("9455,9456", grants("SUB_MENU", 9451, "READ"));
		assertEquals("9455,9456", grants("MAIN_MENU", 9451, "READ"));
	}
}
