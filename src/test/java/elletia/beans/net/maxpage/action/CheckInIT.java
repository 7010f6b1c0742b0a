/*
 * Checks in an edited page through command 305001 with a CONTENT_ID. Each test rebuilds page 9361
 * through CheckOutIT.page, then adds a folder map and a stored ME_color value of g. The exchange
 * runs in order: request, metadata XML, then the body files through DesktopClient.sendBody. The
 * test then checks the database rows, the repository files, the lock and the deploy queue line.
 * The user must hold a lock on the page; without one, or when the body exchange breaks, the old
 * version or the lock stays in place.
 */
package elletia.beans.net.maxpage.action;

import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.beans.net.DesktopClient.file;
import static elletia.beans.net.DesktopClient.map;
import static elletia.beans.net.DesktopClient.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import elletia.beans.net.DesktopClient;
import elletia.fw.net.CHiSocket;

/** Checking a changed page in from the page editor (305001 with CONTENT_ID): new version, metadata, body, lock and deploy. */
public class CheckInIT {
	@Before
	public void data() throws Exception {
		CheckOutIT.page();
		sql("DELETE FROM WCM_FOLDER_MAP WHERE FOLDER_MAP_ID=9361");
		// The folder map ties category 9351 and template 9351 to server 9351 under it/pages. The
		// preview URL asserted below is built from that server and path.
		sql("INSERT INTO WCM_FOLDER_MAP (FOLDER_MAP_ID, CATEGORY_ID, ENTRY_TEMPLATE_ID, SERVER_ID, TARGET_PATH) VALUES (9361, 9351, 9351, 9351, 'it/pages')");
		sql("INSERT INTO WCM_CONTENT_EXTENSION (CONTENT_ID, ATTRIBUTE, VALUE) VALUES (9361, 'ME_color', 'g')");
	}

	@Test
	public void editorChecksInAChangedPage() throws Exception {
		// A lock held by the checking-in user is what lets the check-in proceed.
		// onlyACheckedOutPageIsCheckedIn leaves it out and gets 300.
		sql("INSERT INTO WCM_LOCK (LOCK_ID, DATA_ID, DATA_TYPE, USER_ID, DATA_PATH) VALUES (9361, 9361, 'CONTENT', 9351, '')");
		File dir = Files.createTempDirectory("checkin").toFile();
		int mark = DesktopClient.deployMark();
		CHiSocket socket = request(305001, 0, map("USER_ID", "9351", "CONTENT_ID", "9361", "CATEGORY_ID", "9351"));
		assertEquals("", DesktopClient.buffer(socket));
		// For a check-in the first reply carries sub-command 1, while a new registration in
		// RegisterIT gets 2.
		assertEquals(1, socket.getProperty().m_nSubCommand);
		// The three replace calls swap the selected flags of META through a placeholder. This
		// makes Red the selected value, so the stored ME_color must change from g to r.
		socket.sendAsBuffer(new StringBuffer(String.format(RegisterIT.META, "Checked page v2").replace("selected=\"false\"", "selected=\"x\"")
				.replace("selected=\"true\"", "selected=\"false\"").replace("selected=\"x\"", "selected=\"true\"")));
		assertEquals("", DesktopClient.buffer(socket));
		assertEquals(4, socket.getProperty().m_nSubCommand);
		// sendBody sends the html, its .mpd descriptor and the embedded image, and returns the
		// preview URL. The server then closes the socket, so read returns -1.
		String preview = DesktopClient.sendBody(socket, file(dir, "page.html", "<html>changed 9361</html>"),
				file(dir, "page.html.mpd", RegisterIT.mpd("9361")), file(dir, "logo.gif", "GIF89a-9361-v2"));
		assertEquals("http://10.0.0.1:8081/it/pages/page.html", preview);
		assertEquals(-1, socket.socket().getInputStream().read());

		assertEquals("Checked page v2|1.1|WIP|9351|9351|A", value("SELECT CONCAT_WS('|', NAME, VERSION, CONTENT_STATE, CREATE_USER_ID, UPDATE_USER_ID, STATUS) FROM WCM_CONTENT WHERE CONTENT_ID=9361"));
		// Check-in adds version 1.1 next to 1.0. The attachment rows and the repository folder are
		// kept per version.
		assertEquals("1.0,1.1", value("SELECT GROUP_CONCAT(VERSION ORDER BY VERSION) FROM WCM_VERSION WHERE DATA_TYPE='CONTENT' AND DATA_ID=9361"));
		assertEquals("r", value("SELECT VALUE FROM WCM_CONTENT_EXTENSION WHERE CONTENT_ID=9361 AND ATTRIBUTE='ME_color'"));
		assertEquals("logo.gif:FILE,page.html:MAXPAGE", value("SELECT GROUP_CONCAT(CONCAT_WS(':', FILE_NAME, FILE_TYPE) ORDER BY FILE_NAME) FROM WCM_ATTACH_FILE WHERE DATA_ID=9361 AND VERSION='1.1'"));
		File folder = RegisterIT.folder("9361", "1.1");
		assertEquals("<html>changed 9361</html>", CheckOutIT.text(new File(folder, "page.html")));
		assertTrue(CheckOutIT.text(new File(folder, "1.1.xml")).contains("Checked page v2"));
		// A successful check-in removes the lock row and queues a content deploy for the TEST
		// server group.
		assertEquals(null, value("SELECT USER_ID FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=9361"));
		assertTrue(DesktopClient.deployLine(mark, "9361").contains("\tcmd=1\tparam=ParamDeployContent\tuser=9351\tgroup=TEST"));
	}

	@Test
	public void aBodyWithoutItsEmbedCountFailsAndKeepsTheLock() throws Exception {
		sql("INSERT INTO WCM_LOCK (LOCK_ID, DATA_ID, DATA_TYPE, USER_ID, DATA_PATH) VALUES (9361, 9361, 'CONTENT', 9351, '')");
		File dir = Files.createTempDirectory("checkin").toFile();
		CHiSocket socket = request(305001, 0, map("USER_ID", "9351", "CONTENT_ID", "9361", "CATEGORY_ID", "9351"));
		DesktopClient.buffer(socket);
		socket.sendAsBuffer(new StringBuffer(String.format(RegisterIT.META, "Broken page")));
		DesktopClient.buffer(socket);
		// Sends the html and the descriptor, reading a header after each. It then sends a map
		// without EMBED_COUNT where the image count is expected, so the server answers 500 and the
		// user keeps the lock.
		socket.send(file(dir, "page.html", "<html>broken 9361</html>"));
		socket.recieveHeader();
		socket.send(file(dir, "page.html.mpd", RegisterIT.mpd("9361")));
		socket.recieveHeader();
		socket.send(map("CONTENT_TYPE", "general"));
		assertEquals("", DesktopClient.buffer(socket));
		assertEquals(500, socket.getProperty().m_nResultCode);
		assertEquals("9351", value("SELECT USER_ID FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=9361"));
	}

	@Test
	public void onlyACheckedOutPageIsCheckedIn() throws Exception {
		CHiSocket socket = request(305001, 0, map("USER_ID", "9351", "CONTENT_ID", "9361", "CATEGORY_ID", "9351"));
		assertEquals("", DesktopClient.buffer(socket));
		assertEquals(300, socket.getProperty().m_nResultCode);
		assertEquals("1.0", value("SELECT VERSION FROM WCM_CONTENT WHERE CONTENT_ID=9361"));
	}
}
