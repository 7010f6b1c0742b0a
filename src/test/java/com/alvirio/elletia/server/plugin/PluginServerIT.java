/*
 * Drives the plug-in server on port 9400 through PluginClient the way the IDE plug-in does, then
 * checks the replies as well as the database rows and content files the server leaves behind.
 * Before each test, rows() deletes everything tied to site 9741, inserts fixed users, a group, the
 * site, an entry template and a test server, and registers First.java so that the folders itplug
 * and itplug/src exist. Every exchange runs in the same order: send, read the reply of the
 * expected code, then ready() for the closing header 14. Skipping ready() leaves that header
 * unread, and the next code check fails. SQL and deploy-log reads go through the ItSupport
 * helpers.
 */
package com.alvirio.elletia.server.plugin;

import static com.alvirio.elletia.server.plugin.PluginClient.FS;
import static com.alvirio.elletia.server.plugin.PluginClient.KV;
import static com.alvirio.elletia.server.plugin.PluginClient.RS;
import static com.alvirio.elletia.server.plugin.PluginClient.fields;
import static elletia.ItSupport.column;
import static elletia.ItSupport.proxyLogLength;
import static elletia.ItSupport.proxyLogSince;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;

/**
 * The IDE plug-in server on 9400, spoken to as the plug-in does: log in, browse sites, categories
 * and contents, register a file, check it out, in and in-and-compile, and release its lock.
 */
public class PluginServerIT {
	/**
	 * USER and OTHER match the two WCM_USER rows inserted in rows(). Only USER is put into group
	 * 9741, which is the group the server grants WRITE on new folders.
	 */
	static final String SITE = "9741", USER = "9741", OTHER = "9742";

	/**
	 * The deletes run children first: versions, attachments, access rules and locks of the site's
	 * contents before the contents, then the category-level rows before WCM_CATEGORY. Each
	 * subquery needs the category rows to still exist when it runs.
	 */
	@Before
	public void rows() throws Exception {
		String ofSite = " IN (SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID IN (SELECT CATEGORY_ID FROM WCM_CATEGORY WHERE SITE_ID=9741))";
		sql("DELETE FROM WCM_VERSION WHERE DATA_TYPE='CONTENT' AND DATA_ID" + ofSite);
		sql("DELETE FROM WCM_ATTACH_FILE WHERE DATA_TYPE='CONTENT' AND DATA_ID" + ofSite);
		sql("DELETE FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE='CONTENT' AND DATA_ID" + ofSite);
		sql("DELETE FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID" + ofSite);
		sql("DELETE FROM WCM_CONTENT WHERE CONTENT_ID" + ofSite);
		for (String category : column("SELECT CATEGORY_ID FROM WCM_CATEGORY WHERE SITE_ID=9741")) delete(new File("work/content/" + category));
		String ofCategories = " IN (SELECT CATEGORY_ID FROM WCM_CATEGORY WHERE SITE_ID=9741)";
		sql("DELETE FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE='CATEGORY' AND DATA_ID" + ofCategories);
		sql("DELETE FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID" + ofCategories);
		sql("DELETE FROM WCM_FOLDER_MAP WHERE CATEGORY_ID" + ofCategories);
		sql("DELETE FROM WCM_CATEGORY WHERE SITE_ID=9741");
		sql("DELETE FROM WCM_SERVER WHERE SERVER_ID=9741");
		sql("DELETE FROM WCM_USER WHERE USER_ID IN (9741, 9742)");
		// Both users share one stored PASSWORD value. The tests log in to both with "secret".
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9741, 'it_plugin', 'c2VjcmV0', 'IT plug-in', 'AUTHOR', 'A'),"
				+ " (9742, 'it_plugin2', 'c2VjcmV0', 'IT other', 'AUTHOR', 'A')");
		sql("DELETE FROM WCM_GROUP_USER WHERE USER_ID=9741");
		sql("INSERT INTO WCM_GROUP_USER (GROUP_ID, USER_ID) VALUES (9741, 9741)");
		sql("DELETE FROM WCM_SITE WHERE SITE_ID=9741");
		sql("INSERT INTO WCM_SITE (SITE_ID, NAME, STATUS) VALUES (9741, 'it plug site', 'A')");
		sql("DELETE FROM WCM_ENTRY_TEMPLATE WHERE ENTRY_TEMPLATE_ID=9741");
		sql("INSERT INTO WCM_ENTRY_TEMPLATE (ENTRY_TEMPLATE_ID, NAME) VALUES (9741, 'it plug entry')");
		sql("INSERT INTO WCM_SERVER (SERVER_ID, SITE_ID, SERVER_NAME, SERVER_GROUP, SERVER_TYPE, IP, PORT, STATUS) VALUES (9741, 9741, 'it test', 'TEST', 'WEB', '127.0.0.1', '9100', 'A')");
		// the project folder itplug and its sub-folder src, made by the plug-in's first file
		try (PluginClient client = new PluginClient()) {
			// The PATH ends with a slash and names two folders that do not exist yet, so this one
			// registration creates both folders.
			register(client, "itplug/src/", "First.java", "class First {}");
		}
		// Read back after registration because the server assigns the folder id.
		src = folder("itplug/src");
	}

	/**
	 * Category id of itplug/src, set anew for each test by rows().
	 */
	String src;

	/** The id of the test site's folder at that path. */
	static String folder(String path) throws Exception {
		// FULL_PATH is stored without the trailing slash that register() sends in PATH.
		return value("SELECT CATEGORY_ID FROM WCM_CATEGORY WHERE SITE_ID=9741 AND FULL_PATH=?", path);
	}

	/**
	 * Children are deleted first because File.delete fails on a non-empty directory. listFiles
	 * gives null for a missing path or a plain file, so the recursion stops there.
	 */
	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) for (File child : children) delete(child);
		file.delete();
	}

	/**
	 * The body is login id, 0x1C, password. Reply 20 carries the user id, "LOGIN_FAIL", or "0" for
	 * SUPER_ADMIN.
	 */
	static String login(PluginClient client, String id, String password) throws Exception {
		client.send(20, (id + FS + password).getBytes("UTF-8"));
		String reply = client.reply(20);
		client.ready();
		return reply;
	}

	/** Registers a file as the plug-in does: request, SEND_FILE, the file, the result. */
	static Map<String, String> register(PluginClient client, String path, String name, String body) throws Exception {
		client.send(22, "USER_ID", USER, "SITE_ID", SITE, "PATH", path, "FILE_NAME", name);
		Map<String, String> reply = fields(client.reply(22));
		if ("SEND_FILE".equals(reply.get("COMMAND"))) {
			client.sendFile(body.getBytes("UTF-8"));
			reply = fields(client.reply(22));
		}
		client.ready();
		return reply;
	}

	/** A check-in of one of the codes 23-25 (all answered with code 23) sending body as the new file. */
	static Map<String, String> checkin(PluginClient client, int code, String contentID, String body, String... more) throws Exception {
		String[] request = new String[6 + more.length];
		System.arraycopy(new String[] { "CONTENT_ID", contentID, "USER_ID", USER, "VERSION_UPDATE_TYPE", "L1" }, 0, request, 0, 6);
		System.arraycopy(more, 0, request, 6, more.length);
		client.send(code, request);
		// Codes 24 and 25 are answered with code 23 as well, so the expected code is fixed here.
		Map<String, String> reply = fields(client.reply(23));
		if ("SEND_FILE".equals(reply.get("COMMAND"))) {
			client.sendFile(body.getBytes("UTF-8"));
			reply = fields(client.reply(23));
		}
		client.ready();
		return reply;
	}

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	@Test
	public void logInAndBrowseSitesCategoriesAndTheRootFolder() throws Exception {
		try (PluginClient client = new PluginClient()) {
			assertEquals(USER, login(client, "it_plugin", "secret"));
			// The password check is case-sensitive: "Secret" fails where "secret" passed.
			assertEquals("LOGIN_FAIL", login(client, "it_plugin", "Secret"));
			assertEquals("LOGIN_FAIL", login(client, "SUPER_ADMIN", "wrong"));
			assertEquals("0", login(client, "SUPER_ADMIN", "admin"));

			// The site list takes an empty body. Each site is id, 0x1C, name, ended by 0x1B.
			client.send(10, new byte[0]);
			assertTrue(client.reply(10).contains(SITE + FS + "it plug site" + RS));
			client.ready();

			client.send(12, 9741);
			String xml = client.reply(12);
			client.ready();
			String project = folder("itplug");
			assertTrue(xml, xml.contains("<CATEGORY id=\"" + project + "\"><NAME><![CDATA[itplug]]></NAME>"));
			assertTrue(xml, xml.contains("<CATEGORY id=\"" + src + "\"><NAME><![CDATA[src]]></NAME><ID><![CDATA[" + src
					+ "]]></ID><FULL_PATH><![CDATA[itplug/src]]></FULL_PATH></CATEGORY></CATEGORY>"));
		}
		try (PluginClient client = new PluginClient()) {
			// the project folder is the site's root on its server
			String project = folder("itplug");
			// Mapping the project folder to '/' on server 9741 makes it the site root. Code 28
			// then answers with a code 11 listing, followed by a code 13 header and a zip of the
			// files.
			sql("UPDATE WCM_FOLDER_MAP SET TARGET_PATH='/' WHERE CATEGORY_ID=? AND SERVER_ID=9741", project);
			Map<String, String> added = register(client, "itplug/", "Root.java", "class Root {}");
			client.send(28, 9741);
			// One record per content: id, name, category id, file name and version, separated by
			// 0x1C and ended by 0x1B.
			assertEquals(added.get("CONTENT_ID") + FS + "Root.java" + FS + project + FS + "Root.java" + FS + "1.0" + RS, client.reply(11));
			// The size in this header is read and dropped. file() then reads its own length prefix
			// and the decimal size.
			client.header(13);
			assertEquals("class Root {}", unzip(client.file(), "Root.java"));
			client.ready();
		}
		try (PluginClient client = new PluginClient()) {
			// a code the server does not serve ends the session
			client.send(99, new byte[0]);
			assertEquals(-1, client.in.read());
		}
	}

	/**
	 * Returns the named entry's text, or null when the zip has no entry of that name.
	 */
	static String unzip(byte[] zip, String name) throws Exception {
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				if (entry.getName().equals(name)) return new String(in.readAllBytes(), "UTF-8");
			}
		}
		return null;
	}

	@Test
	public void registerIntoANewFolderAndFetchTheFile() throws Exception {
		try (PluginClient client = new PluginClient()) {
			Map<String, String> added = register(client, "itplug/src/util/", "Util.java", "class Util {}");
			String id = added.get("CONTENT_ID");
			Map<String, String> refused;
			String folder = value("SELECT CATEGORY_ID FROM WCM_CATEGORY WHERE SITE_ID=9741 AND FULL_PATH='itplug/src/util'");
			// CATEGORY_LIST gives the new folder as name, 0x1D, id, closed by 0x1E. Here that is
			// "util", 0x1D, the folder id, 0x1E.
			assertEquals("TRUE 1.0 util" + KV + folder + "\u001e", added.get("INSERT_CONTENT_RESULT") + " " + added.get("VERSION") + " " + added.get("CATEGORY_LIST"));
			// The folder made on the fly is a child of src, with FOLDER_TYPE P and STATUS A.
			assertEquals(src + " P A", value("SELECT CONCAT_WS(' ', PARENT_ID, FOLDER_TYPE, STATUS) FROM WCM_CATEGORY WHERE CATEGORY_ID=?", folder));
			assertEquals("9741 WRITE", value("SELECT CONCAT_WS(' ', GROUP_ID, ACCESS_TYPE) FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE='CATEGORY' AND DATA_ID=?", folder));
			// GROUP_CONCAT would show a duplicate map as comma-joined paths, so an exact match
			// proves there is exactly one row.
			assertEquals("itplug/src/util", value("SELECT GROUP_CONCAT(TARGET_PATH) FROM WCM_FOLDER_MAP WHERE CATEGORY_ID=? AND SERVER_ID=9741", folder));
			assertEquals(folder + " Util.java Util.java 1.0 A", value("SELECT CONCAT_WS(' ', CATEGORY_ID, NAME, FILE_NAME, VERSION, STATUS) FROM WCM_CONTENT WHERE CONTENT_ID=?", id));
			assertEquals("class Util {}", read("work/content/" + folder + "/" + id + "/1.0/Util.java"));
			// Registering takes no lock.
			assertNull(value("SELECT LOCK_ID FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));

			// Code 11 with a folder id lists that folder's contents, then sends them zipped.
			client.send(11, Integer.parseInt(folder));
			assertEquals(id + FS + "Util.java" + FS + folder + FS + "Util.java" + FS + "1.0" + RS, client.reply(11));
			client.header(13);
			assertEquals("class Util {}", unzip(client.file(), "Util.java"));
			client.ready();

			// Code 16 sends the raw file with no header in front and no zip.
			client.send(16, Integer.parseInt(id));
			assertArrayEquals("class Util {}".getBytes("UTF-8"), client.file());
			client.ready();

			// The body is folder, name and content id. The reply is name and version, or
			// FILE_NOT_FOUND for an unknown id.
			client.send(17, (folder + FS + "Util.java" + FS + id).getBytes("UTF-8"));
			assertEquals("Util.java" + FS + "1.0", client.reply(17));
			client.ready();
			client.send(17, (folder + FS + "Gone.java" + FS + "97419741").getBytes("UTF-8"));
			assertEquals("FILE_NOT_FOUND", client.reply(17));
			client.ready();

			// the same file again into the same folder is refused, sends for no file and deploys nothing
			long log = proxyLogLength();
			client.send(22, "USER_ID", USER, "SITE_ID", SITE, "PATH", "itplug/src/util/", "FILE_NAME", "Util.java");
			refused = fields(client.reply(22));
			assertEquals("ERROR duplicate_content", refused.get("COMMAND") + " " + refused.get("MESSAGE"));
			client.ready();
			assertEquals("1", value("SELECT COUNT(*) FROM WCM_CONTENT WHERE CATEGORY_ID=? AND FILE_NAME='Util.java'", folder));
			assertFalse(proxyLogSince(log, 0).toString().contains("contents=[null]"));
		}
	}

	@Test
	public void checkOutCheckInAndReleaseTheLock() throws Exception {
		try (PluginClient client = new PluginClient()) {
			String id = register(client, "itplug/src/", "Main.java", "class Main {}").get("CONTENT_ID");

			// the plug-in's copy is older: the content and its file come with the lock
			client.send(18, "CONTENT_ID", id, "USER_ID", USER, "DRIVER", "C", "DATA_PATH", "/ws/itplug/src", "VERSION", "0.9", "IS_MODIFIED", "N");
			Map<String, String> data = fields(client.reply(18));
			assertEquals("CONTENT_DATA Main.java 1.0 " + src, data.get("COMMAND") + " " + data.get("FILE_NAME") + " " + data.get("VERSION") + " " + data.get("CATEGORY_ID"));
			assertEquals("class Main {}", new String(client.file(), "UTF-8"));
			client.ready();
			assertEquals("9741 C:/ws/itplug/src", value("SELECT CONCAT_WS(' ', USER_ID, DATA_PATH) FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));

			// another plug-in user finds it locked
			client.send(18, "CONTENT_ID", id, "USER_ID", OTHER, "DRIVER", "D", "DATA_PATH", "/x", "VERSION", "1.0", "IS_MODIFIED", "N");
			Map<String, String> refused = fields(client.reply(18));
			assertEquals("ERROR content_locked", refused.get("COMMAND") + " " + refused.get("MESSAGE"));
			client.ready();

			// the lock lists of the site, the content and the category
			String lock = "FULL_PATH" + KV + "itplug/src/Main.java" + FS + "LOGIN_ID" + KV + "it_plugin" + FS + "USER_NAME" + KV + "IT plug-in" + FS
					+ "USER_ID" + KV + USER + FS + "IS_CHECK_OUT" + KV + "TRUE" + FS + "LOCK_DATE" + KV;
			// Pairs of request code and id: 21 takes the site id, 26 the content id, 27 the
			// category id.
			int[][] lists = { { 21, 9741 }, { 26, Integer.parseInt(id) }, { 27, Integer.parseInt(src) } };
			for (int[] list : lists) {
				client.send(list[0], list[1]);
				assertTrue(list[0] + "", client.reply(list[0]).startsWith(lock));
				client.ready();
			}

			// update keeps the lock, check-in releases it
			Map<String, String> in = checkin(client, 24, id, "class Main { int v; }");
			assertEquals("TRUE 1.1", in.get("CHECK_IN_RESULT") + " " + in.get("VERSION"));
			assertEquals("class Main { int v; }", read("work/content/" + src + "/" + id + "/1.1/Main.java"));
			assertEquals("1", value("SELECT COUNT(*) FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
			in = checkin(client, 23, id, "class Main { int w; }");
			assertEquals("TRUE 1.2", in.get("CHECK_IN_RESULT") + " " + in.get("VERSION"));
			assertEquals("1.2 WIP", value("SELECT CONCAT_WS(' ', VERSION, CONTENT_STATE) FROM WCM_CONTENT WHERE CONTENT_ID=?", id));
			assertEquals("class Main { int w; }", read("work/content/" + src + "/" + id + "/1.2/Main.java"));
			assertEquals("0", value("SELECT COUNT(*) FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));

			// a check-in of a content nobody checked out is refused: no version is made, nothing deployed
			long log = proxyLogLength();
			client.send(23, "CONTENT_ID", id, "USER_ID", USER, "VERSION_UPDATE_TYPE", "L1");
			refused = fields(client.reply(23));
			assertEquals("ERROR not_locked_content", refused.get("COMMAND") + " " + refused.get("MESSAGE"));
			client.ready();
			assertEquals("1.2", value("SELECT VERSION FROM WCM_CONTENT WHERE CONTENT_ID=?", id));
			assertFalse(proxyLogSince(log, 0).toString().contains("contents=[" + id + "]"));

			// same version, nothing changed: the lock and no file; released by its owner only
			client.send(18, "CONTENT_ID", id, "USER_ID", USER, "DRIVER", "C", "DATA_PATH", "/ws", "VERSION", "1.2", "IS_MODIFIED", "N");
			data = fields(client.reply(18));
			assertEquals("CHECK_OUT_END SUCCESS", data.get("COMMAND") + " " + data.get("RESULT"));
			client.ready();
			client.send(19, "CONTENT_ID", id, "USER_ID", OTHER);
			assertEquals("FALSE", fields(client.reply(19)).get("COMMAND"));
			client.ready();
			client.send(19, "CONTENT_ID", id, "USER_ID", USER);
			assertEquals("TRUE", fields(client.reply(19)).get("COMMAND"));
			client.ready();
			assertEquals("0", value("SELECT COUNT(*) FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
		}
	}

	@Test
	public void anUpdateOfAContentNobodyCheckedOutIsRefusedOnce() throws Exception {
		try (PluginClient client = new PluginClient()) {
			String id = register(client, "itplug/src/", "Upd.java", "class Upd {}").get("CONTENT_ID");
			long log = proxyLogLength();
			// An update (code 24) without a prior check-out is refused in the code 23 reply, and
			// the content stays at 1.0.
			client.send(24, "CONTENT_ID", id, "USER_ID", USER, "VERSION_UPDATE_TYPE", "L1");
			Map<String, String> refused = fields(client.reply(23));
			assertEquals("ERROR not_locked_content", refused.get("COMMAND") + " " + refused.get("MESSAGE"));
			client.ready();
			assertEquals("1.0", value("SELECT VERSION FROM WCM_CONTENT WHERE CONTENT_ID=?", id));
			assertFalse(proxyLogSince(log, 0).toString().contains("contents=[" + id + "]"));
		}
	}

	@Test
	public void aCheckOutWithoutTheModifiedFlagOfTheSameVersionEnds() throws Exception {
		try (PluginClient client = new PluginClient()) {
			String id = register(client, "itplug/src/", "Flag.java", "class Flag {}").get("CONTENT_ID");
			// With IS_MODIFIED left out and the same version 1.0, the check-out ends without a
			// file but still records the lock "C:/ws".
			client.send(18, "CONTENT_ID", id, "USER_ID", USER, "DRIVER", "C", "DATA_PATH", "/ws", "VERSION", "1.0");
			Map<String, String> data = fields(client.reply(18));
			assertEquals("CHECK_OUT_END SUCCESS", data.get("COMMAND") + " " + data.get("RESULT"));
			client.ready();
			assertEquals("9741 C:/ws", value("SELECT CONCAT_WS(' ', USER_ID, DATA_PATH) FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
		}
	}

	@Test
	public void checkInAndCompileHasTheDeployProxyCallThePluginBack() throws Exception {
		// The ServerSocket on a free port plays the plug-in waiting for the compile result.
		try (PluginClient client = new PluginClient(); ServerSocket plugin = new ServerSocket(0)) {
			plugin.setSoTimeout(20000);
			String id = register(client, "itplug/src/", "App.java", "class App {}").get("CONTENT_ID");
			client.send(18, "CONTENT_ID", id, "USER_ID", USER, "DRIVER", "C", "DATA_PATH", "/ws", "VERSION", "1.0", "IS_MODIFIED", "N");
			client.reply(18);
			client.ready();

			Map<String, String> in = checkin(client, 25, id, "class App { }", "USER_IP", "127.0.0.1", "USER_PORT", "" + plugin.getLocalPort());
			assertEquals("TRUE 1.1", in.get("CHECK_IN_RESULT") + " " + in.get("VERSION"));
			try (Socket result = plugin.accept()) {
				// readAllBytes returns once the caller closes the connection. The text starts with
				// a "CONTENT_ID: <id>" line and carries "RESULT: 1".
				String header = new String(result.getInputStream().readAllBytes(), "UTF-8");
				assertTrue(header, header.startsWith("CONTENT_ID: " + id + "\n") && header.contains("RESULT: 1"));
			}
			assertEquals("9741 127.0.0.1 " + plugin.getLocalPort(), value("SELECT CONCAT_WS(' ', USER_ID, USER_IP, USER_PORT) FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
			assertEquals("class App { }", read("work/content/" + src + "/" + id + "/1.1/App.java"));
		}
	}

	@Test
	public void twoPluginsOnOneHostEachGetTheirOwnReplies() throws Exception {
		try (PluginClient first = new PluginClient(); PluginClient second = new PluginClient()) {
			// Logins alternate between two open sessions. Each session must get back its own user
			// id, never the other's.
			assertEquals(OTHER, login(second, "it_plugin2", "secret"));
			assertEquals(USER, login(first, "it_plugin", "secret"));
			assertEquals(OTHER, login(second, "it_plugin2", "secret"));
			assertEquals(USER, login(first, "it_plugin", "secret"));
		}
	}

	@Test
	public void droppedConnectionsGiveTheirDatabaseConnectionsBack() throws Exception {
		// more plug-ins that vanish without a word than the program's pool has connections
		for (int i = 0; i < 12; i++) {
			// Each socket connects and closes without sending a header. The login and SELECT 1
			// afterwards must still get a database connection.
			Socket dropped = new Socket("localhost", 9400);
			dropped.close();
		}
		try (PluginClient client = new PluginClient()) {
			assertEquals(USER, login(client, "it_plugin", "secret"));
		}
		assertEquals("1", value("SELECT 1"));
	}
}
