/*
 * Drives the running program over HTTP through the ItSupport helpers. Log-in results are read from
 * the returned page text. A user row is planted directly with sql before the test logs in as that
 * user. The servers opened at start-up are probed by opening sockets to them. Each log-in replaces
 * the session used by the posts that follow, so a test logs in again before any page that needs a
 * different user.
 */
package elletia.web;

import static elletia.ItSupport.login;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertTrue;

import java.net.Socket;

import org.junit.Test;

/** The start-up job: the page log-in of the running program and the servers its start opens. */
public class LoginIT {
	@Test
	public void superAdminLogsInAndWrongPasswordIsRefused() throws Exception {
		// Only the page text is checked: the success line names the log-in id and then, in
		// brackets, the user type.
		assertTrue(login("SUPER_ADMIN", "admin").contains("LOGIN_OK SUPER_ADMIN (SUPER_ADMIN)"));
		String refused = login("SUPER_ADMIN", "wrong");
		assertTrue(refused.contains("LOGIN_FAIL") && !refused.contains("LOGIN_OK"));
	}

	@Test
	public void storedUserLogsInWithBase64Password() throws Exception {
		sql("DELETE FROM WCM_USER WHERE LOGIN_ID='it_login'");
		// The stored password is the Base64 of its UTF-8 bytes, so the log-in accepts "secret" and
		// refuses "Secret".
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9001, 'it_login', ?, 'IT', 'AUTHOR', 'A')",
				java.util.Base64.getEncoder().encodeToString("secret".getBytes("UTF-8")));
		assertTrue(login("it_login", "secret").contains("LOGIN_OK it_login (AUTHOR)"));
		assertTrue(login("it_login", "Secret").contains("LOGIN_FAIL"));
		assertTrue(login("nobody", "secret").contains("LOGIN_FAIL"));
		// a user deleted on the user page (STATUS D) is refused
		loginAsSuperAdmin();
		// Deleting through the user page needs the super-admin session opened just above; the row
		// stays, marked D.
		assertTrue(post("/cms/user/User.jsp", "act=delete&USER_ID=9001").contains("DELETED"));
		assertTrue(login("it_login", "secret").contains("LOGIN_FAIL"));
	}

	@Test
	public void pageAddressedWithAnEscapedCharacterIsServed() throws Exception {
		// %2E is an escaped dot, so the request must reach /index.jsp and answer as a normal
		// log-in.
		assertTrue(post("/index%2Ejsp", "act=login&LOGIN_ID=SUPER_ADMIN&PASSWORD=admin").contains("LOGIN_OK SUPER_ADMIN"));
	}

	@Test
	public void serversListenOnceTheApplicationIsUp() throws Exception {
		// A refused connection throws from the Socket constructor and fails the test; each port
		// only has to accept one connection.
		for (int port : new int[] { 9200, 9300, 9400, 9500 }) {
			new Socket("localhost", port).close();
		}
	}
}
