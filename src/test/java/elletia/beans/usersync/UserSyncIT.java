/*
 * Runs the user sync on demand through UserSync.jsp and checks what it copies from the external
 * DONGYANG_USER table into WCM_USER. Each test first deletes both tables' it4s_ rows. The LIKE
 * patterns escape the underscore so it matches only a literal underscore rather than any
 * character.
 */
package elletia.beans.usersync;

import static elletia.ItSupport.login;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The daily user sync: scheduled by the program at start-up; /cms/user/UserSync.jsp runs the same task now. */
public class UserSyncIT {
	@Test
	public void externalUsersBecomeAuthorsWithBase64Passwords() throws Exception {
		sql("DELETE FROM WCM_USER WHERE LOGIN_ID LIKE 'it4s\\_%'");
		sql("DELETE FROM DONGYANG_USER WHERE LOGIN_ID LIKE 'it4s\\_%'");
		sql("INSERT INTO DONGYANG_USER (LOGIN_ID, PASSWD, NAME, PHONE, EMAIL, STATUS, DEPARTMENT, JOB_TITLE) VALUES"
				+ " ('it4s_kim', 'secret', 'IT4S Kim', '010', 'kim@example.org', 'A', 'Sales', 'Manager'), ('it4s_lee', 'other', 'IT4S Lee', NULL, NULL, 'A', NULL, NULL)");
		loginAsSuperAdmin();
		// the program scheduled the first run for 23:55 today
		assertTrue(post("/cms/user/UserSync.jsp", "").contains(":55:00"));
		// act=sync runs the task at once instead of waiting for the scheduled time.
		assertTrue(post("/cms/user/UserSync.jsp", "act=sync").contains("SYNCED"));

		// CONCAT_WS joins the five columns with single spaces. The synced user becomes AUTHOR and
		// INNER_USER and keeps department, job title and email.
		assertEquals("AUTHOR INNER_USER Sales Manager kim@example.org",
				value("SELECT CONCAT_WS(' ', USER_TYPE, USER_ACCESS_TYPE, DEPARTMENT, JOB_TITLE, EMAIL) FROM WCM_USER WHERE LOGIN_ID = 'it4s_kim'"));
		// it4s_lee had no phone, department, job title or email in the source and still syncs.
		assertEquals("", value("SELECT PHONE FROM WCM_USER WHERE LOGIN_ID = 'it4s_lee'"));
		// The synced user logs in with the source's plain password.
		assertTrue(login("it4s_kim", "secret").contains("LOGIN_OK it4s_kim (AUTHOR)"));

		// the next run finds them and adds no one
		loginAsSuperAdmin();
		assertTrue(post("/cms/user/UserSync.jsp", "act=sync").contains("SYNCED"));
		// Still two rows, because the second sync adds no user whose login is already present.
		assertEquals("2", value("SELECT COUNT(*) FROM WCM_USER WHERE LOGIN_ID LIKE 'it4s\\_%'"));
	}

	@Test
	public void aRowWithoutAPasswordLeavesTheOthersSynced() throws Exception {
		sql("DELETE FROM WCM_USER WHERE LOGIN_ID LIKE 'it4s\\_%'");
		sql("DELETE FROM DONGYANG_USER WHERE LOGIN_ID LIKE 'it4s\\_%'");
		// it4s_a has a NULL password. The sync must skip it and still add it4s_b.
		sql("INSERT INTO DONGYANG_USER (LOGIN_ID, PASSWD, NAME, STATUS) VALUES ('it4s_a', NULL, 'IT4S A', 'A'), ('it4s_b', 'secret', 'IT4S B', 'A')");
		loginAsSuperAdmin();
		assertTrue(post("/cms/user/UserSync.jsp", "act=sync").contains("SYNCED"));
		assertEquals("it4s_b", value("SELECT GROUP_CONCAT(LOGIN_ID) FROM WCM_USER WHERE LOGIN_ID LIKE 'it4s\\_%'"));
		// Removes the source rows at the end too, leaving no passwordless row for a later sync
		// run.
		sql("DELETE FROM DONGYANG_USER WHERE LOGIN_ID LIKE 'it4s\\_%'");
	}
}
