/*
 * Tests of the log-in actions reached through the UserLogin page. The first test inserts an active
 * user and a user with status D. It checks that log-in stamps the dates, that password age follows
 * the stored date, and which lookups find the status-D user. The second test reads host, context
 * and password-age results for SUPER_ADMIN.
 */
package elletia.web.controller.user;

import static elletia.ItSupport.login;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The log-in variants of UserController through /cms/user/UserLogin.jsp, as a logged-in user runs them. */
public class UserLoginIT {
	static String run(String form) throws Exception {
		return post("/cms/user/UserLogin.jsp", form);
	}

	@Test
	public void loginStampsDatesAndPasswordAgeFollowsTheStoredDate() throws Exception {
		sql("DELETE FROM WCM_USER WHERE USER_ID IN (9401, 9402)");
		// 9402 has STATUS D, so the session lookup below must skip it.
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9401, 'it4_age', TO_BASE64('pw'), 'IT4 Age', 'AUTHOR', 'A'),"
				+ " (9402, 'it4_gone', TO_BASE64('pw'), 'IT4 Gone', 'AUTHOR', 'D')");
		assertTrue(login("it4_age", "pw").contains("LOGIN_OK it4_age (AUTHOR)"));
		// the first log-in stamps the password date and the log-in date
		String stamped = value("SELECT LAST_PWD_DATE FROM WCM_USER WHERE USER_ID = 9401");
		assertNotNull(stamped);
		// Only the first 10 characters, the date part, are compared, since the two stamps may
		// differ in time.
		assertEquals(stamped.substring(0, 10), value("SELECT LAST_LOGIN_DATE FROM WCM_USER WHERE USER_ID = 9401").substring(0, 10));
		assertTrue(run("act=pwdage&DAYS=90").contains("PWD_EXPIRED false"));

		// Pushing the date far back makes the 90-day age expire. The next log-in leaves the date
		// unchanged, so only a log-in with no date stamps it.
		sql("UPDATE WCM_USER SET LAST_PWD_DATE = '2020-01-31-10-20-30' WHERE USER_ID = 9401");
		login("it4_age", "pw");
		assertTrue(run("act=pwdage&DAYS=90").contains("PWD_EXPIRED true"));
		assertEquals("2020-01-31-10-20-30", value("SELECT LAST_PWD_DATE FROM WCM_USER WHERE USER_ID = 9401"));

		// session log-in finds active users only; log-in by USER_ID finds any
		assertTrue(run("act=session&LOGIN_ID=it4_age").contains("USER_ID=9401"));
		assertTrue(run("act=session&LOGIN_ID=it4_gone").contains("<p id=\"result\">{}</p>"));
		assertTrue(run("act=user&USER_ID=9402").contains("LOGIN_ID=it4_gone"));
	}

	@Test
	public void hostInfoNamesThePortsOfThisProgram() throws Exception {
		login("SUPER_ADMIN", "admin");
		assertTrue(run("act=host").contains("CHECK_SERVER_PORT=9200, FILE_SERVER_PORT=9300"));
		assertTrue(run("act=context").contains("UPDATOR_VERSION=1"));
		// For SUPER_ADMIN, pwdage answers NO_DATE instead of an expiry flag.
		assertTrue(run("act=pwdage&DAYS=90").contains("NO_DATE"));
	}
}
