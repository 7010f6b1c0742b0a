/*
 * Runs the IDE plug-in protocol against a live server through CheckClient, one socket per session.
 * Before each test, the setup clears every row and content folder left under site 9751. It then
 * recreates the user, that user's group, the site, a WRITE grant for the group and a TEST server
 * for the site. The browsing test inserts two files so that the server creates the folders proj
 * and proj/src, and then walks the list and data commands in order on that one socket. The second
 * test checks refused log-ins and how an empty site id ends an accepted session.
 */
package elletia.web.controller.plugin;

import static elletia.ItSupport.column;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import elletia.web.controller.content.CheckClient;

/**
 * The IDE plug-in's session over CheckServer (COMMAND: ECLIPSE_PLUGIN): log-in, then sites,
 * folders, contents, a content's file, the locked list and a lock release on the same socket.
 */
public class PluginControllerIT {
	/**
	 * Separators the server puts into LIST answers: FS between the fields of one record, RS
	 * between records.
	 */
	static final String FS = "\u001c", RS = "\u001b";

	@Before
	public void rows() throws Exception {
		CheckClient.baseRows(); // a new folder takes the first entry template there is
		// Selects every content in any category of site 9751; the statements below reuse it as a
		// subquery suffix.
		String ofSite = " IN (SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID IN (SELECT CATEGORY_ID FROM WCM_CATEGORY WHERE SITE_ID=9751))";
		// Versions, attachments, grants and locks go before WCM_CONTENT, because this subquery
		// finds them through the content rows they refer to.
		sql("DELETE FROM WCM_VERSION WHERE DATA_TYPE='CONTENT' AND DATA_ID" + ofSite);
		sql("DELETE FROM WCM_ATTACH_FILE WHERE DATA_TYPE='CONTENT' AND DATA_ID" + ofSite);
		sql("DELETE FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE='CONTENT' AND DATA_ID" + ofSite);
		sql("DELETE FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID" + ofSite);
		sql("DELETE FROM WCM_CONTENT WHERE CONTENT_ID" + ofSite);
		// The folders on disk are removed while the category rows still exist, since their names
		// come from this query.
		for (String category : column("SELECT CATEGORY_ID FROM WCM_CATEGORY WHERE SITE_ID=9751")) delete(new File("work/content/" + category));
		String ofCategories = " IN (SELECT CATEGORY_ID FROM WCM_CATEGORY WHERE SITE_ID=9751)";
		// Grants, entry links and folder maps of the site's categories are deleted before the
		// categories that this subquery selects.
		sql("DELETE FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE='CATEGORY' AND DATA_ID" + ofCategories);
		sql("DELETE FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID" + ofCategories);
		sql("DELETE FROM WCM_FOLDER_MAP WHERE CATEGORY_ID" + ofCategories);
		sql("DELETE FROM WCM_CATEGORY WHERE SITE_ID=9751");
		sql("DELETE FROM WCM_USER WHERE USER_ID=9751");
		// The log-ins below send the password "secret"; the differently cased "Secret" in the
		// second test must fail against this row.
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9751, 'it_eclipse', 'c2VjcmV0', 'IT eclipse', 'AUTHOR', 'A')");
		sql("DELETE FROM WCM_GROUP_USER WHERE USER_ID=9751");
		// Group 9751 is the group that the site-level WRITE grant below names, so this user may
		// insert into the site.
		sql("INSERT INTO WCM_GROUP_USER (GROUP_ID, USER_ID) VALUES (9751, 9751)");
		sql("DELETE FROM WCM_SITE WHERE SITE_ID=9751");
		sql("INSERT INTO WCM_SITE (SITE_ID, NAME, STATUS) VALUES (9751, 'it eclipse site', 'A')");
		// the user's group may write to the site (an id far above the ones the program gives)
		sql("DELETE FROM WCM_ACCESS_CONTROL WHERE ACCESS_CONTROL_ID=97510001");
		sql("INSERT INTO WCM_ACCESS_CONTROL (ACCESS_CONTROL_ID, DATA_ID, DATA_TYPE, GROUP_ID, USER_ID, ACCESS_TYPE) VALUES (97510001, 9751, 'SITE', 9751, 0, 'WRITE')");
		sql("DELETE FROM WCM_SERVER WHERE SERVER_ID=9751");
		// A TEST server of the site; its folder map for proj is later pointed at the site root.
		sql("INSERT INTO WCM_SERVER (SERVER_ID, SITE_ID, SERVER_NAME, SERVER_GROUP, SERVER_TYPE, IP, PORT, STATUS) VALUES (9751, 9751, 'it test', 'TEST', 'WEB', '127.0.0.1', '9100', 'A')");
	}

	/**
	 * Deletes depth first, because a directory is only removed once it is empty; listFiles gives
	 * null for a plain file or a missing path, so the recursion stops there.
	 */
	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) for (File child : children) delete(child);
		file.delete();
	}

	/** A new file into the site at path, as the plug-in inserts it; returns the answer. */
	static Map<String, String> insert(CheckClient client, String path, String name, String body) throws Exception {
		// The command goes out first; readSendingFile then carries out the file transfer and
		// returns the server's answer, which holds CONTENT_ID.
		client.send("COMMAND", "ECLIPSE_INSERT_CONTENT", "SITE_ID", "9751", "PATH", path, "FILE_NAME", name);
		return client.readSendingFile(name, body);
	}

	static String folder(String path) throws Exception {
		// Gives the id of the site's folder with the given full path, or null if there is none.
		return value("SELECT CATEGORY_ID FROM WCM_CATEGORY WHERE SITE_ID=9751 AND FULL_PATH=?", path);
	}

	@Test
	public void aSessionBrowsesSitesFoldersAndContentsAndReleasesALock() throws Exception {
		try (CheckClient client = new CheckClient("COMMAND", "ECLIPSE_PLUGIN", "LOGIN_ID", "it_eclipse", "PASSWORD", "secret")) {
			Map<String, String> login = client.read();
			// A successful log-in answers COMMAND MESSAGE with MSG LOGIN_OK and the user's site
			// id.
			assertEquals("MESSAGE LOGIN_OK 9751", login.get("COMMAND") + " " + login.get("MSG") + " " + login.get("SITE_ID"));

			// Inserting under a path creates the missing folders, so after these two calls proj
			// and proj/src exist.
			String a = insert(client, "proj/src/", "A.java", "class A {}").get("CONTENT_ID");
			String root = insert(client, "proj/", "Root.java", "class Root {}").get("CONTENT_ID");
			String proj = folder("proj"), src = folder("proj/src");
			// the project folder is the site's root on its server
			sql("UPDATE WCM_FOLDER_MAP SET TARGET_PATH='/' WHERE CATEGORY_ID=? AND SERVER_ID=9751", proj);

			client.send("COMMAND", "ECLIPSE_SITE_LIST");
			assertEquals("SITE_LIST", client.read().get("COMMAND"));
			client.send("COMMAND", "ECLIPSE_SITE_DATA", "SITE_ID", "9751");
			assertEquals("it eclipse site", client.read().get("NAME"));

			client.send("COMMAND", "ECLIPSE_CATEGORY_LIST", "SITE_ID", "9751");
			// With a site id only the top folder proj comes back, as COUNT 1 and one record of id
			// FS full path.
			assertEquals("1 " + proj + FS + "proj", list(client.read()));
			client.send("COMMAND", "ECLIPSE_CATEGORY_LIST", "CATEGORY_ID", proj, "PARENT_TYPE", "CATEGORY");
			assertEquals("1 " + src + FS + "proj/src", list(client.read()));
			// The recursive form lists the folder itself followed by its descendants, with the two
			// records joined by RS.
			client.send("COMMAND", "ECLIPSE_CATEGORY_LIST", "CATEGORY_ID", proj, "IS_RECURSIVE", "TRUE");
			assertEquals("2 " + proj + FS + "proj" + RS + src + FS + "proj/src", list(client.read()));
			client.send("COMMAND", "ECLIPSE_CATEGORY_DATA", "CATEGORY_ID", src);
			assertEquals("proj/src", client.read().get("FULL_PATH"));

			client.send("COMMAND", "ECLIPSE_CONTENT_LIST", "CATEGORY_ID", src);
			assertEquals("1 " + a + FS + "A.java" + FS + "1.0", list(client.read()));
			client.send("COMMAND", "ECLIPSE_CONTENT_LIST", "SITE_ID", "9751");
			// With only a site id, the listing holds Root.java alone, the content of the folder
			// mapped to the root; A.java in proj/src is left out.
			assertEquals("1 " + root + FS + "Root.java" + FS + "1.0", list(client.read()));

			client.send("COMMAND", "ECLIPSE_CONTENT_DATA", "CONTENT_ID", a);
			Map<String, String> data = client.read();
			assertEquals("CONTENT_DATA A.java 1.0 " + src, data.get("COMMAND") + " " + data.get("FILE_NAME") + " " + data.get("VERSION") + " " + data.get("CATEGORY_ID"));
			// A second message announces the file, and its LENGTH gives how many bytes follow once
			// the client answers RESULT 1.
			Map<String, String> file = client.read();
			client.send("RESULT", "1");
			assertEquals("class A {}", new String(client.in.readNBytes(Integer.parseInt(file.get("LENGTH"))), "UTF-8"));
			// NEXT TRUE closes this transfer, so that the socket is ready for the next command.
			client.send("NEXT", "TRUE");

			// a check-out of the current version takes the lock; the list shows it and its owner releases it
			client.send("COMMAND", "ECLIPSE_CHECK_OUT", "CONTENT_ID", a, "DRIVER", "C", "DATA_PATH", "/ws/proj/src", "VERSION", "1.0", "IS_MODIFIED", "N");
			assertEquals("CHECK_OUT_END", client.read().get("COMMAND"));
			client.send("COMMAND", "ECLIPSE_LOCKED_LIST", "SITE_ID", "9751");
			Map<String, String> locked = client.read();
			assertEquals("1", locked.get("SIZE"));
			assertEquals("FULL_PATH\u001dproj/src/A.java" + FS + "LOGIN_ID\u001dit_eclipse" + FS + "USER_NAME\u001dIT eclipse" + FS + "USER_ID\u001d9751" + FS
					+ "IS_CHECK_OUT\u001dTRUE" + FS + "LOCK_DATE", locked.get("LIST").substring(0, locked.get("LIST").lastIndexOf("LOCK_DATE") + 9));
			client.send("COMMAND", "ECLIPSE_RELEASE_LOCK", "CONTENT_ID", a);
			assertEquals("TRUE", client.read().get("COMMAND"));
			// The release deletes the WCM_LOCK row, so the lookup gives null.
			assertNull(value("SELECT LOCK_ID FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", a));

			client.send("COMMAND", "ECLIPSE_END");
			// After ECLIPSE_END the server closes the socket and read gives null.
			assertNull(client.read());
		}
	}

	/** COUNT and LIST of a list answer, the list without its last record mark. */
	static String list(Map<String, String> reply) {
		// Joins COUNT and LIST with a space, e.g. "1 " + id + FS + "proj".
		return reply.get("COUNT") + " " + reply.get("LIST");
	}

	@Test
	public void wrongPasswordsAreRefusedAndAnEmptyIdEndsTheSession() throws Exception {
		// A password that differs only in case, a wrong super-admin password and an unknown log-in
		// id must all fail the same way.
		for (String[] login : new String[][] { { "it_eclipse", "Secret" }, { "SUPER_ADMIN", "wrong" }, { "nobody", "secret" } }) {
			try (CheckClient client = new CheckClient("COMMAND", "ECLIPSE_PLUGIN", "LOGIN_ID", login[0], "PASSWORD", login[1])) {
				Map<String, String> refused = client.read();
				assertEquals(login[0], "ERROR LOGIN_FAIL", refused.get("COMMAND") + " " + refused.get("MSG"));
			}
		}
		try (CheckClient client = new CheckClient("COMMAND", "ECLIPSE_PLUGIN", "LOGIN_ID", "SUPER_ADMIN", "PASSWORD", "admin")) {
			assertEquals("LOGIN_OK", client.read().get("MSG"));
			client.send("COMMAND", "ECLIPSE_SITE_DATA", "SITE_ID", "");
			// A site-data request with an empty SITE_ID gets no answer; the session ends and read
			// gives null.
			assertNull(client.read());
		}
	}
}
