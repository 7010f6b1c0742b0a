/*
 * Tests the board admin menu. Main menus take consecutive SEQUENCE values, and sub menus hang
 * under a main menu and an optional parent sub menu. A sub menu is refused when its chain holds a
 * disabled or missing menu, and deleting a main menu takes its sub menus with it. setUp removes
 * rows with this prefix, sub menus before main menus.
 */
package elletia.mboard.controller.menu;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.mboard.BoardPages.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The board admin menu tree through /cms/board/menu.jsp: sequences, sub menus only under an active chain, the cascade on delete. */
public class BoardMenuIT {
	static final String PAGE = "/cms/board/menu.jsp";

	@Before
	public void setUp() throws Exception {
		loginAsSuperAdmin();
		sql("DELETE FROM WCM_BOARD_SUB_MENU WHERE SUB_MENU_NAME LIKE 'it9173%'");
		sql("DELETE FROM WCM_BOARD_MAIN_MENU WHERE MAIN_MENU_NAME LIKE 'it9173%'");
	}

	/**
	 * Cuts the number after key= out of a response, so "MAIN_ID=7" with key MAIN_ID gives "7"; if
	 * the key is absent the pattern does not match and the whole page comes back.
	 */
	static String id(String page, String key) {
		return page.replaceAll("(?s).*" + key + "=(\\d+).*", "$1");
	}

	@Test
	public void subMenusHangUnderAnActiveChainAndGoWithTheirMain() throws Exception {
		String main = id(post(PAGE, "act=insertMain&MAIN_MENU_NAME=it9173main"), "MAIN_ID");
		String other = id(post(PAGE, "act=insertMain&MAIN_MENU_NAME=it9173other"), "MAIN_ID");
		// The second main menu's SEQUENCE is one above the first.
		assertEquals(Integer.parseInt(value("SELECT SEQUENCE FROM WCM_BOARD_MAIN_MENU WHERE MAIN_ID = ?", main)) + 1,
				Integer.parseInt(value("SELECT SEQUENCE FROM WCM_BOARD_MAIN_MENU WHERE MAIN_ID = ?", other)));
		// PARENT_ID 0 puts the sub menu directly under the main menu.
		String top = id(post(PAGE, "act=insertSub&MAIN_ID=" + main + "&PARENT_ID=0&SUB_MENU_NAME=it9173top"), "SUB_ID");
		String leaf = id(post(PAGE, "act=insertSub&MAIN_ID=" + main + "&PARENT_ID=" + top + "&SUB_MENU_NAME=it9173leaf"), "SUB_ID");
		assertEquals(top, value("SELECT PARENT_ID FROM WCM_BOARD_SUB_MENU WHERE SUB_ID = ?", leaf));
		assertTrue(post(PAGE, "").contains("<td>it9173leaf</td>"));

		// below a disabled sub menu, or below a menu that is not there, nothing is added
		post(PAGE, "act=updateSub&SUB_ID=" + top + "&STATUS=D");
		// leaf is still active but its parent top is disabled, so a child of leaf is refused as
		// NOT_AVAILABLE.
		assertTrue(post(PAGE, "act=insertSub&MAIN_ID=" + main + "&PARENT_ID=" + leaf + "&SUB_MENU_NAME=it9173refused").contains("NOT_AVAILABLE"));
		// The test never creates id 917399, so it serves as a missing parent here and as a missing
		// main menu on the next line.
		assertTrue(post(PAGE, "act=insertSub&MAIN_ID=" + main + "&PARENT_ID=917399&SUB_MENU_NAME=it9173refused").contains("NOT_AVAILABLE"));
		assertTrue(post(PAGE, "act=insertSub&MAIN_ID=917399&PARENT_ID=0&SUB_MENU_NAME=it9173refused").contains("NOT_AVAILABLE"));
		// None of the three refused inserts left a row.
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_BOARD_SUB_MENU WHERE SUB_MENU_NAME = 'it9173refused'"));

		post(PAGE, "act=deleteMain&MAIN_ID=" + main);
		// deleteMain removes its sub menus and leaves the other main menu.
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_BOARD_SUB_MENU WHERE MAIN_ID = ?", main));
		assertEquals("it9173other", value("SELECT GROUP_CONCAT(MAIN_MENU_NAME) FROM WCM_BOARD_MAIN_MENU WHERE MAIN_MENU_NAME LIKE 'it9173%'"));
	}
}
