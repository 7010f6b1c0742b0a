/*
 * Tests of the user and user-extension pages, run as super admin. The first test makes two users
 * in group 9411 and pages through name searches. It moves one user to group 9412 with a new
 * password, confirms that password by logging in, and soft-deletes both users. The second test
 * shows extension attributes are merged per key and that nothing is stored without USER_ID.
 */
package elletia.web.controller.user;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.login;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Managing users through /cms/user/User.jsp and their extension attributes through /cms/user/UserExtension.jsp. */
public class UserIT {
	static String users(String form) throws Exception {
		return post("/cms/user/User.jsp", form);
	}

	/**
	 * Takes the first "USER_ID n" in the reply; when there is none, the test fails and the page is
	 * the message.
	 */
	static String created(String page) {
		Matcher m = Pattern.compile("USER_ID (\\d+)").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	@Test
	public void createSearchUpdateAndSoftDeleteAUser() throws Exception {
		// "\\_" reaches SQL as \_, so the underscore is matched literally, not as any character.
		sql("DELETE FROM WCM_GROUP_USER WHERE GROUP_ID IN (9411, 9412) OR USER_ID IN (SELECT USER_ID FROM WCM_USER WHERE LOGIN_ID LIKE 'it4u\\_%')");
		sql("DELETE FROM WCM_USER WHERE LOGIN_ID LIKE 'it4u\\_%'");
		sql("DELETE FROM WCM_GROUP WHERE GROUP_ID IN (9411, 9412)");
		// Two groups: users start in 9411 and one moves to 9412.
		sql("INSERT INTO WCM_GROUP (GROUP_ID, PARENT_ID, NAME, STATUS) VALUES (9411, 0, 'IT4U One', 'A'), (9412, 0, 'IT4U Two', 'A')");
		loginAsSuperAdmin();
		String first = created(users("act=insert&LOGIN_ID=it4u_first&PASSWORD=pw1&NAME=IT4U+Alpha&USER_TYPE=AUTHOR&STATUS=A&GROUP_ID=9411"));
		String second = created(users("act=insert&LOGIN_ID=it4u_second&PASSWORD=pw2&NAME=IT4U+Beta&USER_TYPE=AUTHOR&STATUS=A&GROUP_ID=9411"));
		assertEquals("9411", value("SELECT GROUP_ID FROM WCM_GROUP_USER WHERE USER_ID = ?", first));

		// search by name, two to a page, newest name first; the count covers every match
		String page = users("act=list&KEYWORD=IT4U&CONDITION=NAME&SORTYPE=DESC&CURPAGE=1&PERPAGE=1");
		// Descending by name puts Beta (it4u_second) before Alpha, so page 1 of size 1 holds it;
		// COUNT 2 counts both matches.
		assertTrue(page.contains("COUNT 2") && page.contains("data-size=\"1\"") && page.contains("it4u_second"));
		page = users("act=list&KEYWORD=IT4U&CONDITION=NAME&SORTYPE=DESC&CURPAGE=2&PERPAGE=1");
		assertTrue(page.contains("it4u_first") && !page.contains("it4u_second"));
		// GROUP_ID and CONDITION=LOGIN narrow the search to the group and login ids containing
		// "first".
		assertTrue(users("act=list&GROUP_ID=9411&KEYWORD=first&CONDITION=LOGIN&SORTYPE=ASC").contains("COUNT 1"));
		page = users("act=all&GROUP_ID=9411");
		// Lists the group's members, both users.
		assertTrue(page, page.contains("data-size=\"2\"") && page.contains("it4u_first"));

		// update moves the user to one other group and stores the new password as the log-in compares it
		assertTrue(users("act=update&USER_ID=" + first + "&NAME=IT4U+Gamma&PASSWORD=pw9&GROUP_ID=9412").contains("UPDATED"));
		assertEquals("9412", value("SELECT GROUP_ID FROM WCM_GROUP_USER WHERE USER_ID = ?", first));
		assertTrue(users("act=group&USER_ID=" + first).contains("IT4U Two"));
		page = users("act=detail&USER_ID=" + first);
		// Detail lists the user's own group (IT4U Two) before the other (IT4U One).
		assertTrue(page.contains("IT4U Gamma") && page.indexOf("IT4U Two") < page.indexOf("IT4U One"));
		assertTrue(login("it4u_first", "pw9").contains("LOGIN_OK it4u_first (AUTHOR)"));

		// soft delete: the row stays with STATUS D, its group rows go
		loginAsSuperAdmin();
		// USER_ID repeated deletes both users in one call.
		assertTrue(users("act=delete&USER_ID=" + first + "&USER_ID=" + second).contains("DELETED"));
		assertEquals("D", value("SELECT STATUS FROM WCM_USER WHERE USER_ID = ?", second));
		assertNull(value("SELECT GROUP_ID FROM WCM_GROUP_USER WHERE USER_ID IN (?, ?)", first, second));
		// Deleted users no longer show among the authors.
		assertTrue(!users("act=authors").contains("it4u_"));
	}

	@Test
	public void extensionAttributesAreInsertedThenUpdated() throws Exception {
		sql("DELETE FROM WCM_USER_EXTENSION WHERE USER_ID = 9413");
		loginAsSuperAdmin();
		post("/cms/user/UserExtension.jsp", "act=update&USER_ID=9413&HOBBY=chess&ROOM=12");
		// The second update changes ROOM and leaves HOBBY as stored, so attributes merge per key.
		post("/cms/user/UserExtension.jsp", "act=update&USER_ID=9413&ROOM=14");
		assertTrue(post("/cms/user/UserExtension.jsp", "act=get&USER_ID=9413").contains("{HOBBY=chess, ROOM=14}"));
		// without USER_ID nothing is stored
		assertTrue(post("/cms/user/UserExtension.jsp", "act=update&ROOM=1").contains("UPDATED false"));
	}
}
