package elletia.fw.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import elletia.beans.net.DesktopClient;

/** The framing under every FileServer command: a message longer than one socket read still arrives whole. */
public class CHiSocketIT {
	@Test
	public void requestMapLongerThanOneReadIsReadWhole() throws Exception {
		StringBuilder keyword = new StringBuilder();
		for (int i = 0; i < 300000; i++) keyword.append('k');
		// an unknown user: the server can only answer LOGIN_NEED once it has read the whole map
		CHiSocket socket = DesktopClient.request(308004, 0, DesktopClient.map("USER_ID", "-9391", "CONT_NAME", keyword.toString()));
		assertEquals("", DesktopClient.buffer(socket));
		assertEquals(204, socket.getProperty().m_nResultCode);
	}

	@Test
	public void aNumberInTheMapIsSentAsItsText() throws Exception {
		CStringMap map = new CStringMap();
		map.put("USER_ID", Integer.valueOf(-9391));
		CHiSocket socket = DesktopClient.request(308004, 0, map);
		assertEquals("", DesktopClient.buffer(socket));
		// an unknown user, not a missing one (100)
		assertEquals(204, socket.getProperty().m_nResultCode);
	}
}
