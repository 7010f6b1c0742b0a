package elletia.beans.check;

import static elletia.ItSupport.sql;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import elletia.beans.net.DesktopClient;
import elletia.fw.net.CHiSocket;

/** FileServer's gate: each connection goes to a service; the page editor's commands need a known user. */
public class FileServerIT {
	@Test
	public void monitorServiceIsNotServedAndClosed() throws Exception {
		CHiSocket monitor = DesktopClient.gate(4);
		assertEquals(-1, monitor.socket().getInputStream().read());
		monitor.close();
	}

	@Test
	public void pageEditorCommandsNeedAKnownUserAndAKnownCommand() throws Exception {
		sql("DELETE FROM WCM_USER WHERE USER_ID IN (9302, 9303)");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, NAME, USER_TYPE, STATUS) VALUES (9302, 'it_gate', 'Gate', 'AUTHOR', 'A')");
		CHiSocket socket = DesktopClient.request(301001, 2, DesktopClient.map("USER_ID", "9303"));
		assertEquals("", DesktopClient.buffer(socket));
		assertEquals(204, socket.getProperty().m_nResultCode);
		socket = DesktopClient.request(399999, 0, DesktopClient.map("USER_ID", "9302"));
		assertEquals("", DesktopClient.buffer(socket));
		assertEquals(1, socket.getProperty().m_nResultCode);
	}
}
