/*
 * One test runs the group page as super admin. It clears IT4G groups and users 9421 and 9422, then
 * builds a tree Top > Mid > Leaf, each insert taking the id that the previous reply reported as
 * its parent. Mid gets an access-control row. The test then checks paged listing, children,
 * detail, the member update, and both delete modes against the database.
 */
package elletia.web.controller.user;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Managing groups as a tree with their members through /cms/user/Group.jsp. */
public class GroupIT {
	static String groups(String form) throws Exception {
		return post("/cms/user/Group.jsp", form);
	}

	/**
	 * Takes the first "GROUP_ID n" in the reply; when there is none, the test fails and the page
	 * is the message.
	 */
	static String created(String page) {
		Matcher m = Pattern.compile("GROUP_ID (\\d+)").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	@Test
	public void groupTreeWithMembersAndItsTwoKindsOfDelete() throws Exception {
		// Member rows and the grant go before the groups and users they refer to.
		sql("DELETE FROM WCM_GROUP_USER WHERE USER_ID IN (9421, 9422) OR GROUP_ID IN (SELECT GROUP_ID FROM WCM_GROUP WHERE NAME LIKE 'IT4G %')");
		sql("DELETE FROM WCM_ACCESS_CONTROL WHERE ACCESS_CONTROL_ID = 9429");
		sql("DELETE FROM WCM_GROUP WHERE NAME LIKE 'IT4G %'");
		sql("DELETE FROM WCM_USER WHERE USER_ID IN (9421, 9422)");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9421, 'it4g_a', TO_BASE64('pw'), 'IT4G A', 'AUTHOR', 'A'),"
				+ " (9422, 'it4g_b', TO_BASE64('pw'), 'IT4G B', 'AUTHOR', 'A')");
		loginAsSuperAdmin();
		// USER_LIST holds colon-separated user ids: Top gets one member, Mid two, Leaf none.
		String top = created(groups("act=insert&NAME=IT4G+Top&PARENT_ID=0&STATUS=A&USER_LIST=9421"));
		String mid = created(groups("act=insert&NAME=IT4G+Mid&PARENT_ID=" + top + "&STATUS=A&USER_LIST=9421:9422"));
		String leaf = created(groups("act=insert&NAME=IT4G+Leaf&PARENT_ID=" + mid + "&STATUS=A"));
		// A grant held by Mid, which the single delete must drop.
		sql("INSERT INTO WCM_ACCESS_CONTROL (ACCESS_CONTROL_ID, DATA_ID, DATA_TYPE, GROUP_ID, USER_ID, ACCESS_TYPE) VALUES (9429, 9420, 'SITE', ?, 0, 'WRITE')", mid);

		// By name ascending the three matches are Leaf, Mid, Top, so page 2 of size 2 holds Top
		// alone; COUNT counts all three.
		String page = groups("act=list&KEYWORD=IT4G&CONDITION=NAME&SORTYPE=ASC&CURPAGE=2&PERPAGE=2");
		assertTrue(page, page.contains("COUNT 3") && page.contains("IT4G Top") && !page.contains("IT4G Mid"));
		// without a sort type the page comes in ascending order
		page = groups("act=list&KEYWORD=IT4G&CONDITION=NAME&CURPAGE=1&PERPAGE=2");
		// Page 1 then holds Leaf and Mid.
		assertTrue(page, page.contains("IT4G Mid") && !page.contains("IT4G Top"));
		assertTrue(groups("act=all&PARENT_ID=" + top).contains("IT4G Mid"));
		// detail: the group, its members, the active users outside it
		page = groups("act=detail&GROUP_ID=" + top);
		// it4g_a is Top's member and it4g_b an active user outside it, so members come first.
		assertTrue(page.indexOf("it4g_a") < page.indexOf("it4g_b"));
		// update replaces the member list
		groups("act=update&GROUP_ID=" + top + "&NAME=IT4G+Top&USER_LIST=9422");
		assertEquals("9422", value("SELECT USER_ID FROM WCM_GROUP_USER WHERE GROUP_ID = ?", top));

		// deleting the middle group alone hands its sub-group to its parent and drops its members and grants
		assertTrue(groups("act=delete&GROUP_ID=" + mid + "&DELETE_TYPE=ONE").contains("DELETED"));
		assertNull(value("SELECT GROUP_ID FROM WCM_GROUP WHERE GROUP_ID = ?", mid));
		// Leaf now hangs under Top.
		assertEquals(top, value("SELECT PARENT_ID FROM WCM_GROUP WHERE GROUP_ID = ?", leaf));
		assertNull(value("SELECT USER_ID FROM WCM_GROUP_USER WHERE GROUP_ID = ?", mid));
		assertNull(value("SELECT GROUP_ID FROM WCM_ACCESS_CONTROL WHERE ACCESS_CONTROL_ID = 9429"));

		// deleting with ALL takes the sub-groups along
		groups("act=delete&GROUP_ID=" + top + "&DELETE_TYPE=ALL");
		// Leaf went with Top, and so did the member rows of both users.
		assertNull(value("SELECT GROUP_ID FROM WCM_GROUP WHERE NAME LIKE 'IT4G %'"));
		assertNull(value("SELECT GROUP_ID FROM WCM_GROUP_USER WHERE USER_ID IN (9421, 9422)"));
	}
}
