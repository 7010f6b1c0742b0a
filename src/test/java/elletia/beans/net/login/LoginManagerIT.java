/*
 * Logs in over the desktop file server's gate 1 with a CUserInfoMap and checks the reply map, its
 * result code and the secret key stored in WCM_USER_EXTENSION. Before each test user 9301 is
 * recreated with its password stored as Base64 of pw9301 and its extension rows removed, so no key
 * exists until a log-in succeeds. login sends one map, reads one reply, and copies the header's
 * result code and command/subcommand into the reply as RESULT and REPLY before closing.
 */
package elletia.beans.net.login;

import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Base64;

import org.junit.Before;
import org.junit.Test;

import elletia.beans.net.DesktopClient;
import elletia.fw.net.CHiSocket;

/** Desktop log-in over FileServer (gate 1), as the page editor logs in. */
public class LoginManagerIT {
	@Before
	public void user() throws Exception {
		sql("DELETE FROM WCM_USER WHERE USER_ID=9301");
		sql("DELETE FROM WCM_USER_EXTENSION WHERE USER_ID=9301");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9301, 'it_desk', ?, 'Desk User', 'AUTHOR', 'A')",
				Base64.getEncoder().encodeToString("pw9301".getBytes("UTF-8")));
	}

	static CUserInfoMap login(String id, String pw) throws Exception {
		CHiSocket socket = DesktopClient.gate(1);
		DesktopClient.header(socket, 902001, 1);
		CUserInfoMap map = new CUserInfoMap();
		map.setStrID(id);
		map.setStrPW(pw);
		socket.send(map);
		CUserInfoMap reply = new CUserInfoMap();
		socket.recieve(reply);
		// Copying the header into the map keeps it checkable after the socket is closed.
		reply.put("RESULT", String.valueOf(socket.getProperty().m_nResultCode));
		reply.put("REPLY", socket.getProperty().m_nCommand + "/" + socket.getProperty().m_nSubCommand);
		socket.close();
		return reply;
	}

	@Test
	public void desktopUserLogsInAndGetsASecretKey() throws Exception {
		CUserInfoMap reply = login("it_desk", "pw9301");
		assertEquals("0", reply.get("RESULT"));
		// The reply keeps command 902001 and turns subcommand 1 into 2.
		assertEquals("902001/2", reply.get("REPLY"));
		assertEquals("9301", reply.get("USER_ID"));
		assertEquals("Desk User", reply.get("USER_NAME"));
		// The key is all digits and equals the stored value, so it is both returned and persisted.
		assertTrue(reply.get("USER_SECRET_KEY").matches("\\d+"));
		assertEquals(reply.get("USER_SECRET_KEY"), value(
				"SELECT VALUE FROM WCM_USER_EXTENSION WHERE USER_ID=9301 AND ATTRIBUTE='USER_SECRET_KEY'"));
	}

	@Test
	public void pageEditorGateTakesTheLogInMapWithTheCommand() throws Exception {
		CUserInfoMap map = new CUserInfoMap();
		map.setStrID("it_desk");
		map.setStrPW("pw9301");
		CHiSocket socket = DesktopClient.gate(2);
		DesktopClient.header(socket, 902001, 1);
		socket.send(map);
		CUserInfoMap reply = new CUserInfoMap();
		socket.recieve(reply);
		assertEquals(0, socket.getProperty().m_nResultCode);
		assertEquals("9301", reply.get("USER_ID"));
		// read returning -1 shows the server closed the connection after its single reply.
		assertEquals(-1, socket.socket().getInputStream().read());
		socket.close();
	}

	@Test
	public void wrongPasswordAndUnknownUserAreRefused() throws Exception {
		// A wrong password answers -2 and an unknown user -1; neither stores a key.
		assertEquals("-2", login("it_desk", "PW9301").get("RESULT"));
		assertEquals("-1", login("it_nobody", "pw9301").get("RESULT"));
		assertEquals(null, value("SELECT VALUE FROM WCM_USER_EXTENSION WHERE USER_ID=9301"));
	}
}
