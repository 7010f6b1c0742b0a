/*
 * Seeds two users, two main menus and four sub menus, with READ grants kept per user. It then
 * posts to the menu tree page as the admin, the author and the super admin to see which menus each
 * gets, and asks whether given menus are available. menus posts a bare act; available posts
 * act=available with extra fields and cuts out the result paragraph.
 */
package elletia.web.controller.menu;

import static elletia.ItSupport.login;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Menu trees per user through /cms/menu/MenuTree.jsp: main menus 9131-9132, sub menus 9131-9134. */
public class MenuTreeIT {
	static String menus(String act) throws Exception {
		return post("/cms/menu/MenuTree.jsp", "act=" + act);
	}

	static String available(String form) throws Exception {
		String page = post("/cms/menu/MenuTree.jsp", "act=available&" + form);
		return page.substring(page.indexOf("<p id=\"result\">") + 15, page.indexOf("</p>"));
	}

	@Test
	public void eachUserSeesTheActiveMenusGrantedToHim() throws Exception {
		// Rows are cleared by fixed ids first so the inserts below do not collide on a rerun.
		sql("DELETE FROM WCM_MAIN_MENU WHERE MAIN_ID IN (9131, 9132)");
		sql("DELETE FROM WCM_SUB_MENU WHERE SUB_ID BETWEEN 9131 AND 9134");
		sql("DELETE FROM WCM_ACCESS_CONTROL WHERE ACCESS_CONTROL_ID BETWEEN 9131 AND 9139");
		sql("DELETE FROM WCM_USER WHERE USER_ID IN (9131, 9132)");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9131, 'it_menu_a', TO_BASE64('pw'), 'IT menu admin', 'ADMIN', 'A'),"
				+ " (9132, 'it_menu_u', TO_BASE64('pw'), 'IT menu user', 'AUTHOR', 'A')");
		// Main menu 9132 has status D, so it is not active.
		sql("INSERT INTO WCM_MAIN_MENU (MAIN_ID, MAIN_MENU_NAME, TARGET_URL, SEQUENCE, STATUS) VALUES (9131, 'it contents', '/cms/c', 1, 'A'), (9132, 'it old', '/cms/o', 2, 'D')");
		// Sub tree: 9131 at the top with child 9132; 9133 is an inactive top item whose child 9134
		// is active.
		sql("INSERT INTO WCM_SUB_MENU (SUB_ID, MAIN_ID, PARENT_ID, SUB_MENU_NAME, TARGET_URL, SEQUENCE, STATUS) VALUES (9131, 9131, 0, 'it list', '/cms/c/l', 1, 'A'),"
				+ " (9132, 9131, 9131, 'it list child', '/cms/c/l/c', 1, 'A'), (9133, 9131, 0, 'it off', '/cms/c/off', 2, 'D'), (9134, 9131, 9133, 'it under off', '/cms/c/off/u', 1, 'A')");
		// menu grants are kept by user: the admin reads main menus 9131 and 9132 and sub menus 9131 and 9133, the author sub menu 9132
		sql("INSERT INTO WCM_ACCESS_CONTROL (ACCESS_CONTROL_ID, DATA_ID, DATA_TYPE, GROUP_ID, USER_ID, ACCESS_TYPE) VALUES"
				+ " (9131, 9131, 'MAIN_MENU', 0, 9131, 'READ'), (9132, 9132, 'MAIN_MENU', 0, 9131, 'READ'), (9133, 9131, 'SUB_MENU', 0, 9131, 'READ'),"
				+ " (9134, 9133, 'SUB_MENU', 0, 9131, 'READ'), (9135, 9132, 'SUB_MENU', 0, 9132, 'READ')");

		login("it_menu_a", "pw");
		String main = menus("main"), admin = menus("admin"), sub = menus("sub");
		// The admin holds grants on both main menus but sees one row: the inactive 9132 is
		// dropped.
		assertTrue(main, main.contains("data-size=\"1\"") && main.contains("<td>9131</td><td>it contents</td>"));
		assertEquals(main, admin);
		// Of the granted sub menus 9131 and 9133, only the active 9131 is listed.
		assertTrue(sub, sub.contains("data-size=\"1\"") && sub.contains("<td>9131</td><td>9131</td><td>0</td><td>it list</td>"));

		// an author has no admin menus
		login("it_menu_u", "pw");
		// An author gets NO_RESULT for the admin menus and an empty main list, yet sees the sub
		// menu granted to him.
		assertTrue(menus("admin").contains("NO_RESULT"));
		assertTrue(menus("main").contains("data-size=\"0\""));
		assertTrue(menus("sub").contains("<td>9132</td><td>9131</td><td>9131</td><td>it list child</td>"));

		// the super admin sees every active menu
		login("SUPER_ADMIN", "admin");
		String all = menus("sub");
		// The super admin gets every active sub menu without grants, including 9134 under the
		// inactive 9133, but not 9133 itself.
		assertTrue(all.contains("<tr><td>9132</td>") && all.contains("<tr><td>9134</td>") && !all.contains("<tr><td>9133</td>"));

		// a menu is available while it and the sub menus above it are active
		assertEquals("TRUE", available("PARENT_ID=9132&TYPE=SUB_MENU"));
		// 9134 is active, but the sub menu above it is not, so it is unavailable.
		assertEquals("FALSE", available("PARENT_ID=9134&TYPE=SUB_MENU"));
		assertEquals("TRUE", available("PARENT_ID=9131&TYPE=MAIN_MENU"));
		assertEquals("FALSE", available("PARENT_ID=9132&TYPE=MAIN_MENU"));
	}
}
