/*
 * Drives the IDE plug-in protocol over one CheckClient session per user. session() logs in with
 * ECLIPSE_PLUGIN and expects LOGIN_OK. insert() and checkin() send a command, answer the server's
 * request for the file with the given body and return the final reply. Later commands reuse the
 * same connection, so their order matters. Setup removes everything under site 9761 because
 * inserts create folders by path and would otherwise find old ones; tests then check database
 * rows, files under work/content and the deploy proxy log.
 */
package elletia.web.controller.content;

import static elletia.ItSupport.column;
import static elletia.ItSupport.proxyLogLength;
import static elletia.ItSupport.proxyLogSince;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The IDE plug-in's insert, check-out and check-in over CheckServer (ECLIPSE_PLUGIN session:
 * ECLIPSE_INSERT_CONTENT, ECLIPSE_CHECK_OUT, ECLIPSE_CHECK_IN with CONTENT, CONTENT_UPDATE, ECONTENT).
 */
public class EclipseContentIT {
	@Before
	public void rows() throws Exception {
		CheckClient.baseRows(); // a new folder takes the first entry template there is
		// Subquery shared by the content-level deletes; the content rows go last because the other
		// deletes select through them.
		String ofSite = " IN (SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID IN (SELECT CATEGORY_ID FROM WCM_CATEGORY WHERE SITE_ID=9761))";
		sql("DELETE FROM WCM_VERSION WHERE DATA_TYPE='CONTENT' AND DATA_ID" + ofSite);
		sql("DELETE FROM WCM_ATTACH_FILE WHERE DATA_TYPE='CONTENT' AND DATA_ID" + ofSite);
		sql("DELETE FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE='CONTENT' AND DATA_ID" + ofSite);
		sql("DELETE FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID" + ofSite);
		sql("DELETE FROM WCM_CONTENT WHERE CONTENT_ID" + ofSite);
		// Folder ids are read before the category rows are deleted, since afterwards their work
		// folders could no longer be found.
		for (String category : column("SELECT CATEGORY_ID FROM WCM_CATEGORY WHERE SITE_ID=9761")) CheckClient.delete(new File("work/content/" + category));
		String ofCategories = " IN (SELECT CATEGORY_ID FROM WCM_CATEGORY WHERE SITE_ID=9761)";
		sql("DELETE FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE='CATEGORY' AND DATA_ID" + ofCategories);
		sql("DELETE FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID" + ofCategories);
		sql("DELETE FROM WCM_FOLDER_MAP WHERE CATEGORY_ID" + ofCategories);
		sql("DELETE FROM WCM_CATEGORY WHERE SITE_ID=9761");
		sql("DELETE FROM WCM_USER WHERE USER_ID IN (9761, 9762)");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9761, 'it_ide', 'c2VjcmV0', 'IT ide', 'AUTHOR', 'A'),"
				+ " (9762, 'it_ide2', 'c2VjcmV0', 'IT ide 2', 'AUTHOR', 'A')");
		sql("DELETE FROM WCM_GROUP_USER WHERE USER_ID=9761");
		// Group 9761 is the group the new folder's WRITE access entry goes to, as the first test
		// asserts.
		sql("INSERT INTO WCM_GROUP_USER (GROUP_ID, USER_ID) VALUES (9761, 9761)");
		sql("DELETE FROM WCM_SITE WHERE SITE_ID=9761");
		sql("INSERT INTO WCM_SITE (SITE_ID, NAME, STATUS) VALUES (9761, 'it ide site', 'A')");
		sql("DELETE FROM WCM_SERVER WHERE SERVER_ID=9761");
		// This server's id is the one whose folder map the first test reads.
		sql("INSERT INTO WCM_SERVER (SERVER_ID, SITE_ID, SERVER_NAME, SERVER_GROUP, SERVER_TYPE, IP, PORT, STATUS) VALUES (9761, 9761, 'it test', 'TEST', 'WEB', '127.0.0.1', '9100', 'A')");
	}

	/**
	 * The caller owns the returned client and must close it; it stays logged in for every later
	 * send on it.
	 */
	static CheckClient session(String loginID) throws Exception {
		CheckClient client = new CheckClient("COMMAND", "ECLIPSE_PLUGIN", "LOGIN_ID", loginID, "PASSWORD", "secret");
		assertEquals("LOGIN_OK", client.read().get("MSG"));
		return client;
	}

	static Map<String, String> insert(CheckClient client, String path, String name, String body) throws Exception {
		client.send("COMMAND", "ECLIPSE_INSERT_CONTENT", "SITE_ID", "9761", "PATH", path, "FILE_NAME", name);
		// readSendingFile answers the server's file request with body as the content of name and
		// returns the reply that follows.
		return client.readSendingFile(name, body);
	}

	/** A check-in sending body as the content's one file; more are further request fields. */
	static Map<String, String> checkin(CheckClient client, String classifier, String id, String name, String body, String... more) throws Exception {
		// The eight fixed entries are four key/value pairs; more is appended after them, so two
		// extra pairs make the array 12 long.
		String[] request = new String[8 + more.length];
		System.arraycopy(new String[] { "COMMAND", "ECLIPSE_CHECK_IN", "CLASSIFIER", classifier, "CONTENT_ID", id, "VERSION_UPDATE_TYPE", "L1" }, 0, request, 0, 8);
		System.arraycopy(more, 0, request, 8, more.length);
		client.send(request);
		return client.readSendingFile(name, body);
	}

	/**
	 * Returns null when no folder of the site has that full path.
	 */
	static String folder(String path) throws Exception {
		return value("SELECT CATEGORY_ID FROM WCM_CATEGORY WHERE SITE_ID=9761 AND FULL_PATH=?", path);
	}

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	@Test
	public void insertIntoANewFolderCheckOutAndCheckIn() throws Exception {
		try (CheckClient client = session("it_ide")) {
			Map<String, String> added = insert(client, "web/js/", "app.js", "var v = 1;");
			String web = folder("web"), js = folder("web/js"), id = added.get("CONTENT_ID");
			assertEquals("TRUE 1.0", added.get("INSERT_CONTENT_RESULT") + " " + added.get("VERSION"));
			// The trailing slash in PATH makes no empty folder: web is top level (parent 0), and
			// js hangs under it.
			assertEquals("0 P", value("SELECT CONCAT_WS(' ', PARENT_ID, FOLDER_TYPE) FROM WCM_CATEGORY WHERE CATEGORY_ID=?", web));
			assertEquals(web + " A", value("SELECT CONCAT_WS(' ', PARENT_ID, STATUS) FROM WCM_CATEGORY WHERE CATEGORY_ID=?", js));
			assertEquals("9761 WRITE", value("SELECT CONCAT_WS(' ', GROUP_ID, ACCESS_TYPE) FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE='CATEGORY' AND DATA_ID=?", js));
			assertEquals("web/js", value("SELECT TARGET_PATH FROM WCM_FOLDER_MAP WHERE CATEGORY_ID=? AND SERVER_ID=9761", js));
			assertEquals(js + " app.js 1.0 A", value("SELECT CONCAT_WS(' ', CATEGORY_ID, FILE_NAME, VERSION, STATUS) FROM WCM_CONTENT WHERE CONTENT_ID=?", id));
			assertEquals("var v = 1;", read("work/content/" + js + "/" + id + "/1.0/app.js"));
			// the next insert lists only the folders it made itself
			String made = insert(client, "web/css/", "app.css", "a {}").get("CATEGORY_LIST");
			// The second insert reuses web and lists only css, as its name and id joined by
			// CheckClient.FS.
			assertEquals("css" + CheckClient.FS + folder("web/css"), made);

			// the plug-in's copy is older: the server says so, then sends the content and its file
			client.send("COMMAND", "ECLIPSE_CHECK_OUT", "CONTENT_ID", id, "DRIVER", "C", "DATA_PATH", "/ws/web/js", "VERSION", "0.9", "IS_MODIFIED", "N");
			// The plug-in's 0.9 is older than the stored 1.0, so the server asks before sending;
			// RESULT 1 lets it go on.
			assertEquals("CONTENT_MIDIFIED", client.read().get("COMMAND"));
			client.send("RESULT", "1");
			Map<String, String> data = client.read();
			assertEquals("CONTENT_DATA app.js 1.0", data.get("COMMAND") + " " + data.get("FILE_NAME") + " " + data.get("VERSION"));
			// The file header comes first and gives LENGTH; after RESULT 1, exactly that many raw
			// bytes follow, and they must be read before NEXT TRUE ends the check-out.
			Map<String, String> file = client.read();
			client.send("RESULT", "1");
			assertEquals("var v = 1;", new String(client.in.readNBytes(Integer.parseInt(file.get("LENGTH"))), "UTF-8"));
			client.send("NEXT", "TRUE");
			// The lock records the drive letter joined to DATA_PATH.
			assertEquals("9761 C:/ws/web/js", value("SELECT CONCAT_WS(' ', USER_ID, DATA_PATH) FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));

			// an update keeps the lock, a check-in gives it back
			Map<String, String> in = checkin(client, "CONTENT_UPDATE", id, "app.js", "var v = 2;");
			// CONTENT_UPDATE raises the version to 1.1 while the single lock row stays.
			assertEquals("TRUE 1.1", in.get("CHECK_IN_RESULT") + " " + in.get("VERSION"));
			assertEquals("1", value("SELECT COUNT(*) FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
			in = checkin(client, "CONTENT", id, "app.js", "var v = 3;");
			assertEquals("TRUE 1.2", in.get("CHECK_IN_RESULT") + " " + in.get("VERSION"));
			assertEquals("1.2 WIP", value("SELECT CONCAT_WS(' ', VERSION, CONTENT_STATE) FROM WCM_CONTENT WHERE CONTENT_ID=?", id));
			assertEquals("var v = 2; var v = 3;", read("work/content/" + js + "/" + id + "/1.1/app.js") + " " + read("work/content/" + js + "/" + id + "/1.2/app.js"));
			// After the CONTENT check-in, no lock row is left for the content.
			assertNull(value("SELECT LOCK_ID FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
		}
	}

	@Test
	public void checkInAndCompileHasTheDeployProxyCallThePluginBack() throws Exception {
		try (CheckClient client = session("it_ide"); ServerSocket plugin = new ServerSocket(0)) {
			// The 20-second timeout keeps accept() from hanging the test if no callback comes.
			plugin.setSoTimeout(20000);
			String id = insert(client, "src/", "Main.java", "class Main {}").get("CONTENT_ID");
			client.send("COMMAND", "ECLIPSE_CHECK_OUT", "CONTENT_ID", id, "DRIVER", "C", "DATA_PATH", "/ws", "VERSION", "1.0", "IS_MODIFIED", "N");
			Map<String, String> out = client.read();
			// A check-out at the current version with no changes ends at once with CHECK_OUT_END
			// SUCCESS, without the file exchange of the first test.
			assertEquals("CHECK_OUT_END SUCCESS", out.get("COMMAND") + " " + out.get("RESULT"));

			// USER_IP and USER_PORT tell the server where to report back; the listener's own port
			// is passed so the callback reaches it.
			Map<String, String> in = checkin(client, "ECONTENT", id, "Main.java", "class Main { }", "USER_IP", "127.0.0.1", "USER_PORT", "" + plugin.getLocalPort());
			assertEquals("TRUE 1.1", in.get("CHECK_IN_RESULT") + " " + in.get("VERSION"));
			try (Socket result = plugin.accept()) {
				// The callback is read to end of stream; it must start with the content id header
				// line and contain RESULT 1.
				String header = new String(result.getInputStream().readAllBytes(), "UTF-8");
				assertTrue(header, header.startsWith("CONTENT_ID: " + id + "\n") && header.contains("RESULT: 1"));
			}
			// The ECONTENT check-in keeps the lock and stores the callback address in it.
			assertEquals("9761 127.0.0.1 " + plugin.getLocalPort(), value("SELECT CONCAT_WS(' ', USER_ID, USER_IP, USER_PORT) FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
			assertEquals("class Main { }", read("work/content/" + folder("src") + "/" + id + "/1.1/Main.java"));
		}
	}

	@Test
	public void aLockedContentADuplicateAndACheckInWithoutLockAreRefused() throws Exception {
		String id;
		// Remembers the proxy log length, so only entries written during this test are read
		// afterwards.
		long log = proxyLogLength();
		try (CheckClient client = session("it_ide")) {
			id = insert(client, "src/", "Main.java", "class Main {}").get("CONTENT_ID");
			Map<String, String> refused = insert(client, "src/", "Main.java", "again");
			// A second insert of the same file name into the same folder is refused and adds no
			// row.
			assertEquals("ERROR duplicate_content", refused.get("COMMAND") + " " + refused.get("MESSAGE"));
			assertEquals("1", value("SELECT COUNT(*) FROM WCM_CONTENT WHERE CATEGORY_ID=? AND FILE_NAME='Main.java'", folder("src")));

			refused = checkin(client, "CONTENT", id, "Main.java", "class Main { }");
			// A check-in without a check-out is refused, and the version stays 1.0.
			assertEquals("ERROR not_locked_content", refused.get("COMMAND") + " " + refused.get("MESSAGE"));
			assertEquals("1.0", value("SELECT VERSION FROM WCM_CONTENT WHERE CONTENT_ID=?", id));

			client.send("COMMAND", "ECLIPSE_CHECK_OUT", "CONTENT_ID", id, "DRIVER", "C", "DATA_PATH", "/ws", "VERSION", "1.0", "IS_MODIFIED", "N");
			// The reply is read but not checked; what matters is that it_ide now holds the lock.
			client.read();
		}
		// the insert alone deployed: neither refusal sent a content
		String sent = proxyLogSince(log, 1).toString();
		// There is no entry for a null content, and the content id appears exactly once, since
		// indexOf equals lastIndexOf.
		assertFalse(sent, sent.contains("contents=[null]"));
		assertEquals(sent, sent.indexOf("contents=[" + id + "]"), sent.lastIndexOf("contents=[" + id + "]"));
		try (CheckClient other = session("it_ide2")) {
			other.send("COMMAND", "ECLIPSE_CHECK_OUT", "CONTENT_ID", id, "DRIVER", "D", "DATA_PATH", "/other", "VERSION", "1.0", "IS_MODIFIED", "N");
			Map<String, String> refused = other.read();
			// A second user's check-out of the locked content is refused.
			assertEquals("ERROR content_locked", refused.get("COMMAND") + " " + refused.get("MESSAGE"));
		}
		// Only one lock row remains, the first user's.
		assertEquals("9761 C:/ws", value("SELECT GROUP_CONCAT(CONCAT_WS(' ', USER_ID, DATA_PATH)) FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
	}
}
