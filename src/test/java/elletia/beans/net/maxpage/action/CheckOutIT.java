/*
 * Checks out page 9361 to the page editor with command 306001 and verifies the reply step by step.
 * The reply carries the page's data map, its html, its .mpd descriptor and, after the client lists
 * its embeds, each embedded file. page builds the fixture on top of RegisterIT.editorData, and
 * CheckInIT reuses it, so changing its rows or files affects both classes. A check-out leaves a
 * lock for the user. A lock held by another user refuses it with 301, and a failed embed ends it
 * with 501 and leaves no lock.
 */
package elletia.beans.net.maxpage.action;

import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.beans.net.DesktopClient.file;
import static elletia.beans.net.DesktopClient.map;
import static elletia.beans.net.DesktopClient.request;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import elletia.beans.net.DesktopClient;
import elletia.fw.net.CHiSocket;
import elletia.fw.net.CStringMap;

/** Checking a page out to the page editor (306001): the lock, the page's data, its html and descriptor, and an embedded file. */
public class CheckOutIT {
	/**
	 * This is the repository folder of version 1.0 of page 9361 in category 9351. It follows the
	 * same category/content/version layout that RegisterIT.folder builds.
	 */
	static final File FOLDER = new File("work/content/9351/9361/1.0");

	/** A registered page 9361 (version 1.0, category 9351) with its html, descriptor and image in the repository. */
	static void page() throws Exception {
		RegisterIT.editorData();
		// User 9362 is the page's updater, so AUTHOR and UPDATER in the check-out data differ
		// (Editor and Second).
		sql("DELETE FROM WCM_USER WHERE USER_ID=9362");
		sql("DELETE FROM WCM_LAYER_TEMPLATE WHERE LAYER_TEMPLATE_ID=9361");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, NAME, USER_TYPE, STATUS) VALUES (9362, 'it_editor2', 'Second', 'AUTHOR', 'A')");
		// The layer template shares entry template 9351 with the page, and its id comes back as
		// LAYOUT_ID.
		sql("INSERT INTO WCM_LAYER_TEMPLATE (LAYER_TEMPLATE_ID, ENTRY_TEMPLATE_ID, NAME, FILE_NAME, STATUS) VALUES (9361, 9351, 'IT Layout', 'layout.html', 'A')");
		sql("INSERT INTO WCM_CONTENT (CONTENT_ID, CATEGORY_ID, ENTRY_TEMPLATE_ID, NAME, CONTENT_STATE, VERSION, DEPLOY_TYPE, CONTENT_TYPE, FILE_NAME, STATUS, CREATE_USER_ID, CREATE_DATE, UPDATE_USER_ID, UPDATE_DATE) "
				+ "VALUES (9361, 9351, 9351, 'Checked page', 'WIP', '1.0', 'IMMEDIATE', 'MAXPAGE', 'page.html', 'A', 9351, '2026-02-03-10-00-00', 9362, '2026-02-04-10-00-00')");
		sql("INSERT INTO WCM_VERSION (DATA_ID, DATA_TYPE, VERSION, CONTENT_STATE, COMMENTS, CREATE_DATE, UPDATE_USER_ID) VALUES (9361, 'CONTENT', '1.0', 'WIP', 'new', '2026-02-03-10-00-00', 9351)");
		// Attachment ids 9361 and 9362 are fixed, so any rows using them are removed before the
		// insert.
		sql("DELETE FROM WCM_ATTACH_FILE WHERE ATTACH_FILE_ID IN (9361, 9362)");
		sql("DELETE FROM WCM_CONTENT_EXTENSION WHERE CONTENT_ID=9361");
		sql("INSERT INTO WCM_ATTACH_FILE (ATTACH_FILE_ID, DATA_ID, DATA_TYPE, VERSION, FILE_NAME, FILE_TYPE) VALUES "
				+ "(9361, 9361, 'CONTENT', '1.0', 'page.html', 'MAXPAGE'), (9362, 9361, 'CONTENT', '1.0', 'logo.gif', 'FILE')");
		FOLDER.mkdirs();
		file(FOLDER, "page.html", "<html>checked 9361</html>");
		file(FOLDER, "page.html.mpd", RegisterIT.mpd("9361"));
		file(FOLDER, "logo.gif", "GIF89a-9361");
	}

	@Before
	public void data() throws Exception {
		page();
	}

	/**
	 * Reads the whole file as UTF-8. CheckInIT uses it too.
	 */
	static String text(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void editorChecksOutAPageWithItsEmbeddedImage() throws Exception {
		File dir = Files.createTempDirectory("checkout").toFile();
		CHiSocket socket = request(306001, 0, map("USER_ID", "9351", "CONTENT_ID", "9361"));
		assertEquals("", DesktopClient.buffer(socket));
		assertEquals(0, socket.getProperty().m_nResultCode);
		// The first reply is empty with code 0. sendHeader then asks for the data map, which
		// arrives with sub-command 4, and the html and descriptor follow as sub-commands 5 and 6.
		socket.sendHeader();
		CStringMap data = new CStringMap();
		socket.recieve(data);
		assertEquals(4, socket.getProperty().m_nSubCommand);
		// CATEGORY_ID, SITE_ID and ENTRY_ID are all 9351 because editorData gives the site,
		// category and template the same id.
		assertEquals("9361|Checked page|9351|9351|9351|page.html|WIP|Editor|Second|1.0|9361", String.join("|", data.get("CONTENT_ID"), data.get("CONTENT_NAME"),
				data.get("CATEGORY_ID"), data.get("SITE_ID"), data.get("ENTRY_ID"), data.get("FILE_NAME"), data.get("STATE"), data.get("AUTHOR"),
				data.get("UPDATER"), data.get("VERSION"), data.get("LAYOUT_ID")));
		File html = socket.recieve(dir)[0];
		assertEquals(5, socket.getProperty().m_nSubCommand);
		File mpd = socket.recieve(dir)[0];
		assertEquals(6, socket.getProperty().m_nSubCommand);
		assertEquals("<html>checked 9361</html>", text(html));
		assertEquals(RegisterIT.mpd("9361"), text(mpd));
		assertEquals("page.html.mpd", mpd.getName());

		// The client states how many embeds it wants, then sends one map per embed, here naming
		// attachment 9362.
		socket.send(map("EMBED_COUNT", "1"));
		socket.send(map("ID", "9361", "TYPE", "general", "VERSION", "1.0", "ATTACHEDID", "9362", "PRESENTATIONID", "", "FILE_RENAME", "true"));
		File image = socket.recieve(dir)[0];
		assertEquals(9, socket.getProperty().m_nSubCommand);
		// With FILE_RENAME true the image comes back with its version as a prefix, 1.0_logo.gif,
		// and sub-command 9. The server then closes the socket.
		assertEquals("1.0_logo.gif", image.getName());
		assertEquals("GIF89a-9361", text(image));
		assertEquals(-1, socket.socket().getInputStream().read());
		// The lock row now names the user who checked the page out.
		assertEquals("9351", value("SELECT USER_ID FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=9361"));
	}

	@Test
	public void aCheckedOutPageIsLockedForOthersAndAMissingEmbedFailsTheCheckOut() throws Exception {
		// A lock held by user 9362 makes the check-out by 9351 answer 301 with an empty body.
		sql("INSERT INTO WCM_LOCK (LOCK_ID, DATA_ID, DATA_TYPE, USER_ID) VALUES (9361, 9361, 'CONTENT', 9362)");
		CHiSocket socket = request(306001, 0, map("USER_ID", "9351", "CONTENT_ID", "9361"));
		assertEquals("", DesktopClient.buffer(socket));
		assertEquals(301, socket.getProperty().m_nResultCode);
		sql("DELETE FROM WCM_LOCK WHERE DATA_ID=9361");

		socket = request(306001, 0, map("USER_ID", "9351", "CONTENT_ID", "9361"));
		DesktopClient.buffer(socket);
		socket.sendHeader();
		socket.recieve(new CStringMap());
		File dir = Files.createTempDirectory("checkout").toFile();
		socket.recieve(dir);
		socket.recieve(dir);
		socket.send(map("EMBED_COUNT", "1"));
		// Attachment -9361 was never inserted, so the embed step fails with 501 and no lock row
		// remains.
		socket.send(map("ID", "9361", "TYPE", "general", "VERSION", "1.0", "ATTACHEDID", "-9361", "FILE_RENAME", "false"));
		assertEquals("", DesktopClient.buffer(socket));
		assertEquals(501, socket.getProperty().m_nResultCode);
		assertEquals(null, value("SELECT USER_ID FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=9361"));
	}
}
