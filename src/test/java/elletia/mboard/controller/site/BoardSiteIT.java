/*
 * Integration test that drives the board-site admin page over HTTP and checks the WCM_BOARD_SITE,
 * WCM_BOARD_CATEGORY and WCM_ACCESS_CONTROL tables directly through SQL after each action. Every
 * test inserts its own sites with names starting "it9171", and setUp removes those first, so
 * reruns start from a known state. The site id that each insert returns feeds every later post and
 * query.
 */
package elletia.mboard.controller.site;

import static elletia.ItSupport.column;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.mboard.BoardPages.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Board sites through /cms/board/site.jsp: numbering, rename, disable with the categories, delete with the rights. */
public class BoardSiteIT {
	static final String PAGE = "/cms/board/site.jsp";

	@Before
	public void setUp() throws Exception {
		loginAsSuperAdmin();
		// Each leftover site is cleared in this order: categories and access rights first, then
		// the site row itself.
		for (String site : column("SELECT SITE_ID FROM WCM_BOARD_SITE WHERE NAME LIKE 'it9171%'")) {
			sql("DELETE FROM WCM_BOARD_CATEGORY WHERE SITE_ID = ?", site);
			sql("DELETE FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE = 'BOARD_SITE' AND DATA_ID = ?", site);
			sql("DELETE FROM WCM_BOARD_SITE WHERE SITE_ID = ?", site);
		}
	}

	static String insert(String name) throws Exception {
		// (?s) lets the dots span line breaks, and the greedy leading .* keeps the last "SITE_ID="
		// digits in the reply. If the reply has no such text, replaceAll returns the whole reply
		// unchanged, and the later queries then find nothing.
		return post(PAGE, "act=insert&NAME=" + enc(name)).replaceAll("(?s).*SITE_ID=(\\d+).*", "$1");
	}

	@Test
	public void sitesAreNumberedAndRenamed() throws Exception {
		String first = insert("it9171 first");
		String second = insert("it9171 second");
		// Numbers are read relative to whatever the first insert received, so existing sites don't
		// affect the check. If the first site got 7, the second must get 8 and the listing must
		// offer 9 next.
		int number = Integer.parseInt(value("SELECT SITE_NUMBER FROM WCM_BOARD_SITE WHERE SITE_ID = ?", first));
		assertEquals(String.valueOf(number + 1), value("SELECT SITE_NUMBER FROM WCM_BOARD_SITE WHERE SITE_ID = ?", second));
		assertTrue(post(PAGE, "").contains("NEXT_SITE_NUMBER=" + (number + 2)));
		post(PAGE, "act=update&SITE_ID=" + second + "&NAME=" + enc("it9171 renamed"));
		// Renaming must leave the status at A; CONCAT_WS joins both columns, as in "it9171
		// renamed|A".
		assertEquals("it9171 renamed|A", value("SELECT CONCAT_WS('|', NAME, STATUS) FROM WCM_BOARD_SITE WHERE SITE_ID = ?", second));
	}

	@Test
	public void disableKeepsRowsAndDeleteDropsRights() throws Exception {
		String site = insert("it9171 closing");
		post("/cms/board/category.jsp", "act=insert&NAME=it9171top&PARENT_ID=0&SITE_ID=" + site + "&FOLDER_TYPE=F");
		String top = value("SELECT CATEGORY_ID FROM WCM_BOARD_CATEGORY WHERE SITE_ID = ?", site);
		post("/cms/board/category.jsp", "act=insert&NAME=it9171sub&PARENT_ID=" + top + "&SITE_ID=" + site + "&FOLDER_TYPE=F");
		// Two categories exist here, a top folder and its child, so the categories view of the
		// site must report a size of 2.
		assertTrue(post(PAGE, "act=categories&SITE_ID=" + site).contains("data-size=\"2\""));

		post(PAGE, "act=disable&SITE_ID=" + site);
		assertEquals("D", value("SELECT STATUS FROM WCM_BOARD_SITE WHERE SITE_ID = ?", site));
		// Disabling keeps all rows. The site and both categories switch to status D, and
		// GROUP_CONCAT lists the two statuses as "D,D".
		assertEquals("D,D", value("SELECT GROUP_CONCAT(STATUS) FROM WCM_BOARD_CATEGORY WHERE SITE_ID = ?", site));

		// Grants one rights row for the site, so the delete below can be seen removing it: the
		// count goes from 1 to 0.
		post("/cms/board/access.jsp", "act=update&DATA_TYPE=BOARD_SITE&RANGE=C&READ_GROUP=9171&DATA_ID=" + site);
		assertEquals("1", value("SELECT COUNT(*) FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE = 'BOARD_SITE' AND DATA_ID = ?", site));
		post(PAGE, "act=delete&SITE_ID=" + site);
		assertNull(value("SELECT SITE_ID FROM WCM_BOARD_SITE WHERE SITE_ID = ?", site));
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE = 'BOARD_SITE' AND DATA_ID = ?", site));
	}
}
