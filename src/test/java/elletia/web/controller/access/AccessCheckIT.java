/*
 * Builds a small rights fixture in SQL: grants by group and by user on a site, on categories and
 * on a content, plus two groups, their memberships and two users. It then asks AccessCheck.jsp
 * whether the logged-in user holds an access type on a data item. A super admin can ask the same
 * for a named user, and can list the groups and users granted on an item. The rows for ids
 * 9461–9469 are cleared first, so a rerun starts from the same data.
 */
package elletia.web.controller.access;

import static elletia.ItSupport.login;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Checking and listing rights through /cms/access/AccessCheck.jsp. */
public class AccessCheckIT {
	/**
	 * Returns whether the page says ACCESSIBLE true. The first assert fails with the whole page as
	 * its message when no verdict is printed, so a refusal must still print a false verdict.
	 */
	static boolean check(String form) throws Exception {
		String page = post("/cms/access/AccessCheck.jsp", "act=check&" + form);
		assertTrue(page, page.contains("ACCESSIBLE"));
		return page.contains("ACCESSIBLE true");
	}

	@Test
	public void groupGrantsGiveAccessAndAWriteGrantCoversViewAndRead() throws Exception {
		sql("DELETE FROM WCM_ACCESS_CONTROL WHERE ACCESS_CONTROL_ID BETWEEN 9461 AND 9469");
		// In each grant one of GROUP_ID and USER_ID is 0; grant 9464 is held directly by user 9462
		// rather than by a group.
		sql("INSERT INTO WCM_ACCESS_CONTROL (ACCESS_CONTROL_ID, DATA_ID, DATA_TYPE, GROUP_ID, USER_ID, ACCESS_TYPE) VALUES"
				+ " (9461, 9461, 'SITE', 9461, 0, 'READ'), (9462, 9462, 'CATEGORY', 9461, 0, 'WRITE'), (9463, 9463, 'CATEGORY', 9462, 0, 'READ'),"
				+ " (9464, 9464, 'CONTENT', 0, 9462, 'WRITE')");
		sql("DELETE FROM WCM_CONTENT WHERE CONTENT_ID IN (9462, 9463, 9464)");
		// Content 9462 sits in category 9462 (WRITE for group 9461) and 9463 in category 9463
		// (READ for group 9462). Content 9464 sits in category 9469, which has no grant, so only
		// the user grant can answer for it.
		sql("INSERT INTO WCM_CONTENT (CONTENT_ID, CATEGORY_ID, NAME, STATUS) VALUES (9462, 9462, 'IT4C Two', 'A'), (9463, 9463, 'IT4C Three', 'A'), (9464, 9469, 'IT4C Four', 'A')");
		sql("DELETE FROM WCM_GROUP WHERE GROUP_ID IN (9461, 9462)");
		sql("INSERT INTO WCM_GROUP (GROUP_ID, PARENT_ID, NAME, STATUS) VALUES (9461, 0, 'IT4C Writers', 'A'), (9462, 0, 'IT4C Readers', 'A')");
		sql("DELETE FROM WCM_GROUP_USER WHERE USER_ID IN (9461, 9462)");
		sql("INSERT INTO WCM_GROUP_USER (GROUP_ID, USER_ID) VALUES (9461, 9461), (9462, 9462)");
		sql("DELETE FROM WCM_USER WHERE USER_ID IN (9461, 9462)");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9461, 'it4c_w', TO_BASE64('pw'), 'IT4C W', 'AUTHOR', 'A'),"
				+ " (9462, 'it4c_r', TO_BASE64('pw'), 'IT4C R', 'AUTHOR', 'A')");

		// the logged-in user's own rights
		login("it4c_w", "pw");
		assertTrue(check("DATA_TYPE=SITE&DATA_ID=9461&ACCESS_TYPE=READ"));
		// Group 9461 holds only READ on site 9461, so WRITE is refused.
		assertTrue(!check("DATA_TYPE=SITE&DATA_ID=9461&ACCESS_TYPE=WRITE"));
		assertTrue(check("DATA_TYPE=CATEGORY&DATA_ID=9462&ACCESS_TYPE=WRITE"));
		// a content: WRITE on its category answers VIEW and READ; READ does not answer WRITE
		assertTrue(check("DATA_TYPE=CONTENT&DATA_ID=9462&ACCESS_TYPE=VIEW"));
		assertTrue(check("DATA_TYPE=CONTENT&DATA_ID=9462&ACCESS_TYPE=READ"));
		login("it4c_r", "pw");
		assertTrue(check("DATA_TYPE=CONTENT&DATA_ID=9463&ACCESS_TYPE=VIEW"));
		assertTrue(!check("DATA_TYPE=CONTENT&DATA_ID=9463&ACCESS_TYPE=WRITE"));
		// it4c_r belongs only to group 9462, which has no grant on category 9462.
		assertTrue(!check("DATA_TYPE=CONTENT&DATA_ID=9462&ACCESS_TYPE=VIEW"));
		// the user's own grant on a content
		assertTrue(check("DATA_TYPE=CONTENT&DATA_ID=9464&ACCESS_TYPE=VIEW"));
		// an unknown data type or a missing one is refused
		assertTrue(!check("DATA_TYPE=PAGE&DATA_ID=9461&ACCESS_TYPE=READ"));
		// A missing DATA_TYPE must still print a verdict, and that verdict is false.
		assertTrue(!check("DATA_ID=9461&ACCESS_TYPE=READ"));

		loginAsSuperAdmin();
		// a site or category grant answers its own access type only
		assertTrue(check("USER_ID=9461&DATA_TYPE=CATEGORY&DATA_ID=9462&ACCESS_TYPE=WRITE"));
		// USER_ID names the user being checked. The WRITE grant that answered VIEW on a content of
		// this category does not answer VIEW on the category itself.
		assertTrue(!check("USER_ID=9461&DATA_TYPE=CATEGORY&DATA_ID=9462&ACCESS_TYPE=VIEW"));
		String groups = post("/cms/access/AccessCheck.jsp", "act=groups&DATA_TYPE=CATEGORY&DATA_ID=9462");
		// Each row is matched as table cells: group id, then group name, then access type.
		assertTrue(groups.contains("<td>9461</td><td>IT4C Writers</td><td>WRITE</td>"));
		String users = post("/cms/access/AccessCheck.jsp", "act=users&DATA_TYPE=CONTENT&DATA_ID=9464");
		assertTrue(users.contains("<td>9462</td><td>it4c_r</td>"));
	}
}
