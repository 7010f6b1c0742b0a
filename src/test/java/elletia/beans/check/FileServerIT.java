/*
 * Talks to FileServer over raw gate connections opened by DesktopClient, each choosing a service
 * by number. A connection to service 4 must be closed unanswered. Page-editor commands on service
 * 2 must report a result code in the reply header and an empty buffer, and the code depends on
 * whether the user exists, is logged in, and sends a known command.
 */
package elletia.beans.check;

import static elletia.ItSupport.sql;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import elletia.beans.net.DesktopClient;
import elletia.fw.net.CHiSocket;
import elletia.fw.net.CStringMap;

/** FileServer's gate: each connection goes to a service; the page editor's commands need a known user. */
public class FileServerIT {
	@Test
	public void monitorServiceIsNotServedAndClosed() throws Exception {
		CHiSocket monitor = DesktopClient.gate(4);
		// A read of -1 means the server closed the stream without sending a byte.
		assertEquals(-1, monitor.socket().getInputStream().read());
		monitor.close();
	}

	@Test
	public void pageEditorCommandsNeedAKnownUserAndAKnownCommand() throws Exception {
		// Only 9302 is created, so 9303 stays an unknown user for the first request.
		sql("DELETE FROM WCM_USER WHERE USER_ID IN (9302, 9303)");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, NAME, USER_TYPE, STATUS) VALUES (9302, 'it_gate', 'Gate', 'AUTHOR', 'A')");
		CHiSocket socket = DesktopClient.request(301001, 2, DesktopClient.map("USER_ID", "9303"));
		assertEquals("", DesktopClient.buffer(socket));
		// 204 is the refusal the server gives when the user does not count as logged in; 1 below
		// is for a known user with an unknown command.
		assertEquals(204, socket.getProperty().m_nResultCode);
		socket = DesktopClient.request(399999, 0, DesktopClient.map("USER_ID", "9302"));
		assertEquals("", DesktopClient.buffer(socket));
		assertEquals(1, socket.getProperty().m_nResultCode);
	}

	@Test
	public void pageEditorCommandsNeedTheKeyOfTheUsersLogIn() throws Exception {
		sql("DELETE FROM WCM_USER WHERE USER_ID=9304");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9304, 'it_gate_key', 'cHc5MzA0', 'Gate Key', 'AUTHOR', 'A')");
		// The log-in goes through service 1 with command 902001, and the reply map carries the key
		// later requests must present.
		CHiSocket socket = DesktopClient.gate(1);
		DesktopClient.header(socket, 902001, 1);
		socket.send(DesktopClient.map("USER_STR_ID", "it_gate_key", "USER_STR_PW", "pw9304"));
		CStringMap login = new CStringMap();
		socket.recieve(login);
		String key = login.get("USER_SECRET_KEY");
		// an unknown command: 1 once the user counts as logged in, else LOGIN_NEED
		String[] keys = { key, key + "1", null };
		int[] results = { 1, 204, 204 };
		for (int i = 0; i < keys.length; i++) {
			// Each try opens its own service-2 connection, since every request here is sent on a
			// new gate.
			socket = DesktopClient.gate(2);
			DesktopClient.header(socket, 399999, 0);
			socket.send(keys[i] == null ? DesktopClient.map("USER_ID", "9304") : DesktopClient.map("USER_ID", "9304", "USER_SECRET_KEY", keys[i]));
			assertEquals("", DesktopClient.buffer(socket));
			assertEquals(results[i], socket.getProperty().m_nResultCode);
		}
	}
}
