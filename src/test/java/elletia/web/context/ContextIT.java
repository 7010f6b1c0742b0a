/*
 * Plants one user of each type with the same Base64 password, logs in as each and reads the
 * session flags that Context.jsp prints. It then logs out and expects the log-in form in place of
 * any LOGIN true.
 */
package elletia.web.context;

import static elletia.ItSupport.login;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The session checks of elletia.web.context.Context through /cms/user/Context.jsp, per user type. */
public class ContextIT {
	/**
	 * Logs in with the shared password "pw", so the id must be one of the planted rows, and
	 * returns the page for that session.
	 */
	static String session(String id) throws Exception {
		login(id, "pw");
		return post("/cms/user/Context.jsp", "");
	}

	@Test
	public void eachUserTypeGetsItsRightsAndNoSessionGetsTheLogInPage() throws Exception {
		sql("DELETE FROM WCM_USER WHERE USER_ID BETWEEN 9491 AND 9494");
		// TO_BASE64 in the SQL stores the same Base64 form that the log-in compares against.
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9491, 'it4x_author', TO_BASE64('pw'), 'IT4X', 'AUTHOR', 'A'),"
				+ " (9492, 'it4x_super', TO_BASE64('pw'), 'IT4X', 'SUPER_AUTHOR', 'A'), (9493, 'it4x_admin', TO_BASE64('pw'), 'IT4X', 'ADMIN', 'A'),"
				+ " (9494, 'it4x_guest', TO_BASE64('pw'), 'IT4X', 'GUEST', 'A')");
		// an AUTHOR is logged in while no system work is under way
		assertTrue(session("it4x_author").contains("it4x_author LOGIN true AUTHOR true ADMIN false"));
		// SUPER_AUTHOR gets the same flags as AUTHOR: the AUTHOR flag is true and ADMIN is false.
		assertTrue(session("it4x_super").contains("it4x_super LOGIN true AUTHOR true ADMIN false"));
		assertTrue(session("it4x_admin").contains("it4x_admin LOGIN true AUTHOR false ADMIN true"));
		assertTrue(session("it4x_guest").contains("it4x_guest LOGIN true AUTHOR false ADMIN false"));
		login("SUPER_ADMIN", "admin");
		// The built-in super admin reports ADMIN true but AUTHOR false.
		assertTrue(post("/cms/user/Context.jsp", "").contains("SUPER_ADMIN LOGIN true AUTHOR false ADMIN true"));

		// Once logged out, the page must show no LOGIN true and must hold the LOGIN_ID field of
		// the log-in form.
		post("/index.jsp", "act=logout");
		String page = post("/cms/user/Context.jsp", "");
		assertTrue(!page.contains("LOGIN true") && page.contains("name=\"LOGIN_ID\""));
	}
}
